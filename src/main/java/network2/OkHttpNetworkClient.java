package network2;

import df.t_2;
import df.u_2;
import df.x_2;
import df.y_2;
import df.z_2;

import gid.Log2;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class OkHttpNetworkClient extends HttpClient {

    public final String TAG = "OkHttpNetworkClient";

    /**
     * Request bodies are sent as application/octet-stream.
     */
    public static final t_2 JSON_MEDIA_TYPE = t_2.c("application/octet-stream");

    public u_2 client;

    public OkHttpNetworkClient(u_2 client) {
        this.client = client;
    }

    @Override
    public HttpResponse send(String url, byte[] jsonData) {

        byte[] postBody = jsonData;
        // A null payload becomes an empty body, so a POST is still sent.
        if (postBody == null) {
            postBody = new byte[0];
        }

        Log2.logDebug(TAG, "post url: " + url);
        x_2 request = new x_2.a_2().i(url)
                .f(y_2.d(JSON_MEDIA_TYPE, postBody)).a();

        return execute(request);
    }


    public final HttpResponse execute(x_2 request) {
        x_2 acturalRequest = request;
        HttpResponse httpResponse = new HttpResponse();
        // Stays -1 on any exception thrown before a response is read.
        httpResponse.code = -1;
        try {
            z_2 response = client.z(acturalRequest).f();

            // Set for any status code, so callers must check code themselves. If reading the body
            // then throws, success stays true while errorKind becomes 2.
            httpResponse.success = true;
            httpResponse.code = response.e();
            httpResponse.errorKind = 0;
            httpResponse.body = response.a().a();
        } catch (Exception e) {
            e.printStackTrace();

            Log2.logDebug(TAG, e.toString());
            // Default for any other exception. Only ConnectException resets success.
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
