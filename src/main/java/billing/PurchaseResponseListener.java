/*
 * Callback delivering a billing response code, plus a nullable debug message and product detail
 * list.
 */
package billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface PurchaseResponseListener {
    void onPurchasesResult(int responseCode, @Nullable String debugMessage, @Nullable List<ProductDetails> productDetails);
}
