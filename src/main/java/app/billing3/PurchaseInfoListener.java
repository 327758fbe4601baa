/*
 * Callback contract that receives a list of purchase info records, or an error code with a
 * message.
 */
package app.billing3;

import com.nordadex.purchases.net.data.PurchaseInfo;

import java.util.List;

public interface PurchaseInfoListener {
    void onPurchases(List<PurchaseInfo> purchases);

    void onPair(String errorCode, String message);
}
