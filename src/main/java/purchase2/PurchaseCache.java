/*
 * Converts Purchase objects into PurchaseRecord values and keeps each converted purchase under its
 * order id until takePurchase removes it, so a consumed record can be matched back to its
 * Purchase.
 */
package purchase2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import purchase3.PurchaseRecord;

public class PurchaseCache {
    public Map<String, Purchase> purchaseMap = new HashMap();
    public Map<String, SkuDetails> skuDetailsMap = new HashMap();

    // converts the purchases and remembers each one by its order id
    public List<PurchaseRecord> toPurchaseRecords(List<Purchase> list) {
        ArrayList arrayList = new ArrayList();
        // Null or empty input gives an empty list, never null.
        if (list != null && list.size() != 0) {
            for (Purchase purchase : list) {
                PurchaseRecord.PurchaseRecordBuilder builder = new PurchaseRecord.PurchaseRecordBuilder();
                PurchaseRecord.PurchaseRecordBuilder autoRenewing = builder.setOrderId(purchase.b()).setProductId(purchase.d().get(0)).setPurchaseTime(purchase.f()).setPurchaseToken(purchase.g()).setPurchaseState(purchase.e()).setAutoRenewing(purchase.j());
                if (purchase.a() != null) {
                    autoRenewing.setObfuscatedAccountId(purchase.a().a()).setObfuscatedProfileId(purchase.a().b());
                }
                arrayList.add(autoRenewing.build());
                // A repeated order id overwrites the earlier entry.
                this.purchaseMap.put(purchase.b(), purchase);
            }
        }
        return arrayList;
    }

    public Purchase takePurchase(String orderId) {
        // Returns null for an unknown id, and a second take of the same id also returns null.
        return this.purchaseMap.remove(orderId);
    }
}
