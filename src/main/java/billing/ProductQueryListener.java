package billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface ProductQueryListener {
    /**
     * ProductQueryListener.java
     */
    void onPurchasesUpdated(List<ProductDetails> productDetails);
    void onError(String error);
}
