package network;

import gid.Log2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The last step in building the purchase HTTP clients (ApiClient, PurchaseApi.createClient): adds
 * a debug log line for each call, written when debug logging is on (AwSdk.setDebug).
 */
public class ClientConfigurator {
    public static final String TAG = "ClientConfigurator";

    public static void configure(OkHttpClient.Builder builder) {
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            // The log line is written after proceed so it can include the reply code. A call that
            // throws logs nothing.
            Response response = chain.proceed(request);
            Log2.debug(TAG, request.method() + " " + request.url() + " -> " + response.code());
            return response;
        });
    }
}
