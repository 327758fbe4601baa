package network;

/**
 * Listener that PurchaseApi.init hands to NetworkManager; NoOpCallback is its default.
 */
public interface NetworkCallback {
}
