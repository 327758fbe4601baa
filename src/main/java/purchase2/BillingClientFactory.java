/*
 * Creates the billing client, which is always a GoogleBillingClient built on the given context.
 */
package purchase2;

import android.content.Context;

public class BillingClientFactory {
    public static AbstractBillingClient create(Context context) {
        return new GoogleBillingClient(context);
    }
}
