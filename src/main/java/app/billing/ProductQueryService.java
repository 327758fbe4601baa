/*
 * Combines listener registration with a request for product details of one type, reported through
 * a response callback.
 */
package app.billing;

import java.util.List;

import app.billing3.ListenerRegistry;

import billing.PurchaseResponseListener;

public interface ProductQueryService extends ListenerRegistry {

    void requestDetails(String productType, List<String> ids, PurchaseResponseListener listener);
}
