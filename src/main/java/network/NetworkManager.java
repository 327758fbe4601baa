package network;

import okhttp3.OkHttpClient;

/**
 * Holds the HTTP client that PurchaseApi.init builds and makes ApiClient send through it.
 */
public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    public NetworkCallback callback;

    public static NetworkManager init(OkHttpClient client) {
        // Every call replaces ApiClient's client, so the last init wins.
        ApiClient.getInstance().httpClient = client;
        // Returns the one shared instance so that setCallback can be chained.
        return INSTANCE;
    }

    public void setCallback(NetworkCallback callback) {
        this.callback = callback;
    }
}
