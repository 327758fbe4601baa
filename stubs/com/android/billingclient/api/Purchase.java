// Stand-in for Play Billing's Purchase (com.android.billingclient.api): one purchase read from its
// JSON (orderId, productId, purchaseTime, purchaseToken, purchaseState, acknowledged,
// autoRenewing, obfuscatedAccountId, obfuscatedProfileId).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final JSONObject json;

    public Purchase(String originalJson) throws JSONException {
        json = new JSONObject(originalJson);
    }

    /** Account identifiers, or null when the purchase carries neither. */
    public AccountIdentifiers a() {
        String account = json.optString("obfuscatedAccountId", null);
        String profile = json.optString("obfuscatedProfileId", null);
        return account == null && profile == null ? null : new AccountIdentifiers(account, profile);
    }

    public String b() {
        return json.optString("orderId", null);
    }

    public List<String> d() {
        return Collections.singletonList(json.optString("productId"));
    }

    /** Purchase state: 1 purchased (the default), 2 pending. */
    public int e() {
        // Returns the stored value as is. Play Billing maps a stored 4 to pending (2) and any
        // other value to purchased (1).
        return json.optInt("purchaseState", 1);
    }

    public long f() {
        return json.optLong("purchaseTime");
    }

    public String g() {
        return json.optString("purchaseToken");
    }

    public boolean i() {
        return json.optBoolean("acknowledged");
    }

    public boolean j() {
        return json.optBoolean("autoRenewing");
    }

    public String getOriginalJson() {
        return json.toString();
    }

    /** Called by the stand-in client when it acknowledges the purchase. */
    public void setAcknowledged() {
        try {
            json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class AccountIdentifiers {
        private final String accountId;
        private final String profileId;

        AccountIdentifiers(String accountId, String profileId) {
            this.accountId = accountId;
            this.profileId = profileId;
        }

        public String a() {
            return accountId;
        }

        public String b() {
            return profileId;
        }
    }
}
