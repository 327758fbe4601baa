/*
 * Callback receiving queried product details on success, or an error message string.
 */
package billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface ProductQueryListener {
    void onPurchasesUpdated(List<ProductDetails> productDetails);
    void onError(String error);
}
