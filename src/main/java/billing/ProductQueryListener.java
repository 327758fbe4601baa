package billing;

import com.android.billingclient.api.d_2;

import java.util.List;

public interface ProductQueryListener {
    /**
     * ProductQueryListener.java
     */
    void onPurchasesUpdated(List<d_2> productDetails);
    void onError(String error);
}
