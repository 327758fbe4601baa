package billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.d_2;

import java.util.List;

public interface PurchaseResponseListener {
    /**
     * PurchaseResponseListener.java
     */
    void onPurchasesResult(int status, @Nullable String orderId, @Nullable List<d_2> productDetails);
}
