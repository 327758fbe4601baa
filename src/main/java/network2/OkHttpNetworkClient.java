/*
 * Posts byte payloads through a supplied OkHttpClient and turns each outcome, success or
 * exception, into an HttpResponse instead of throwing. send builds the request and execute runs it
 * synchronously on the calling thread.
 */
package network2;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import gid.Log2;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class OkHttpNetworkClient extends HttpClient {

    public final String TAG = "OkHttpNetworkClient";

    public static final MediaType OCTET_STREAM_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    public OkHttpClient client;

    public OkHttpNetworkClient(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse send(String url, byte[] jsonData) {

        byte[] postBody = jsonData;
        // A null payload is sent as an empty octet-stream body.
        if (postBody == null) {
            postBody = new byte[0];
        }

        Log2.logDebug(TAG, "post url: " + url);
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(OCTET_STREAM_MEDIA_TYPE, postBody)).build();

        return execute(request);
    }


    public final HttpResponse execute(Request request) {
        HttpResponse httpResponse = new HttpResponse();
        // The -1 stays whenever the call throws before any response arrives.
        httpResponse.code = -1;
        try {
            Response response = client.newCall(request).execute();

            // success is set before the body is read, so an exception while reading the bytes
            // leaves success true and keeps the real status code.
            httpResponse.success = true;
            httpResponse.code = response.code();
            httpResponse.errorKind = 0;
            httpResponse.body = response.body().bytes();
        } catch (Exception e) {
            e.printStackTrace();

            Log2.logDebug(TAG, e.toString());
            // Kind 2 covers every exception except the two matched below.
            httpResponse.errorKind = 2;
            if(e instanceof ConnectException){
                httpResponse.errorKind = 3;
                httpResponse.success=false;
            }else if(e instanceof SocketTimeoutException){
                httpResponse.errorKind = 4;
            }
        }

        return httpResponse;
    }

}
