package billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface PurchaseResponseListener {
    /**
     * PurchaseResponseListener.java
     */
    void onPurchasesResult(int status, @Nullable String orderId, @Nullable List<ProductDetails> productDetails);
}
