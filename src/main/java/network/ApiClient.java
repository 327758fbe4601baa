/*
 * Sends HTTP requests through one lazily built OkHttp client and reports each outcome to an
 * ApiCallback. The map-based get and post build the URL from serverUrl() plus a path, and encode
 * the parameters as a query string or a JSON body. Both end in the low-level request, which
 * enqueues the call. On OkHttp's callback thread the response is parsed through the callback, and
 * success or failure is then handed to the task executor, so the caller's hooks run there.
 * lastServerTime and the httpClient are shared by every request sent through the same instance.
 */
package network;

import interceptor.RequestInterceptor;

import db.BaseResponseModel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import executor.TaskExecutor;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    // server time reported by the last response
    public long lastServerTime = 0;
    /**
     * Created by the first getInstance call; the constructor is public, so other instances can
     * exist, each with its own httpClient.
     */
    public static ApiClient instance;
    public OkHttpClient httpClient;
    public TaskExecutor taskExecutor;

    public ApiClient() {
        // Get the task executor instance
        taskExecutor = TaskExecutor.getInstance();
    }

    // Singleton
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Any method string other than exactly "get" becomes a POST with requestBody, so "GET" or
     * "put" are also sent as POST.
     */
    public final <T extends BaseResponseModel> void request(String
                                                 method, RequestBody requestBody, Headers headers, String
                                                 url, final ApiCallback<T> callback) {
        Request.Builder builder;
        if ("get".equals(method)) {
            builder = new Request.Builder()
                    .url(url)
                    .headers(headers)
                    .get();
        } else {
            builder = new Request.Builder()
                    .url(url)
                    .headers(headers)
                    .post(requestBody);
        }

        // enqueue returns at once; the two methods below run later on an OkHttp dispatcher thread.
        getHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(callback, call, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // 获取服务器echo的请求Trace-Id
                    String traceId = response.header("Trace-Id");
                    try {
                        // A missing or non-numeric header makes parseLong throw; the exception is
                        // swallowed, so lastServerTime keeps its previous value.
                        lastServerTime = Long.parseLong(response.header("X-Server-Time"));
                    } catch (Exception e) {
                    }
                    // Set before any outcome is posted, so both the failure hook and the success
                    // hook can read it.
                    callback.traceId = traceId;

                    // A call cancelled after its response arrived is still reported as a failure,
                    // and it carries the trace id.
                    if (call.isCanceled()) {
                        postFailure(callback, call, new IOException("Canceled!"), traceId);
                        return;
                    }

                    if (response.isSuccessful()) {
                        // parseResponse reads the body here, before the finally block closes it.
                        // Any exception it throws falls to the catch below and is reported with a
                        // null trace id.
                        T result = callback.parseResponse(response);
                        // call.request() is the request built above, so this is the URL that was
                        // asked for, not the target of any redirect.
                        String targetHttpUrl = call.request().url().url().toString();
                        postSuccess(targetHttpUrl, callback, result);
                    } else {
                        // The error body is read into the message; for example, status 500 with
                        // body "oops" gives "request failed , reponse's code is : 500,msg:oops".
                        String msg = "request failed , reponse's code is : "
                                + response.code() + ",msg:" + response.body().string();
                        postFailure(callback, call, new IOException(msg), traceId);
                    }
                } catch (Exception e) {
                    postFailure(callback, call, e, null);
                } finally {
                    // Closing the body releases the connection, whichever branch ran above.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    public final synchronized OkHttpClient getHttpClient() {
        // The method is synchronized, so concurrent first requests build a single client and share
        // it.
        if (httpClient == null) {
            // Defaults are 10 s for connect, read and write. ClientConfigurator.configure runs after
            // them and can change them.
            OkHttpClient.Builder builder =
                    new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .addInterceptor(new RequestInterceptor())
                            .writeTimeout(10, TimeUnit.SECONDS);
            ClientConfigurator.configure(builder);

            httpClient = builder.build();
        }
        return httpClient;
    }

    public <T extends BaseResponseModel> void get(String host, Headers headers,
                                    String endPoint, ApiCallback<T> callback) {
        // The body is built, but request ignores it for "get", so endPoint travels only as the
        // query string after "?".
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), endPoint);
        request("get", requestBody, headers, host + "?" + endPoint, callback);
    }

    public <T extends BaseResponseModel> void post(String host, Headers headers,
                                     String endPoint, ApiCallback<T> callback) {
        // endPoint is sent as the JSON body, and host alone is the URL.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), endPoint);
        request("post", requestBody, headers, host, callback);
    }

    /**
     * Address of the purchase server that the path forms below are sent to, e.g.
     * http://127.0.0.1:8080, taken from the "purchase.server" setting (a system property).
     */
    public static String serverUrl() {
        return System.getProperty("purchase.server", "");
    }

    /**
     * GET of serverUrl() + path with params as the query string.
     */
    public <T extends BaseResponseModel> void get(String path, Map<String, Object> params, ApiCallback<T> callback) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Keys and values are URL-encoded as UTF-8 and joined with "&"; for example {q: "a b",
            // n: 2} gives "q=a+b&n=2", in the map's iteration order.
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
        }
        // Request.Builder.url throws IllegalArgumentException for a malformed URL; it is caught
        // here and delivered through the executor like a network failure, with a null call and a
        // null trace id.
        try {
            get(serverUrl() + path, new Headers.Builder().build(), query.toString(), callback);
        } catch (IllegalArgumentException e) {
            postFailure(callback, null, e, null);
        }
    }

    public <T extends BaseResponseModel> void post(String path, Map<String, Object> params, ApiCallback<T> callback) {
        // Passes null headers, which request replaces with an empty set.
        request(path, params, null, callback);
    }

    /**
     * POST of params as a JSON body to serverUrl() + path; a bad or missing server address is
     * reported to the callback's onFailure.
     */
    public <T extends BaseResponseModel> void request(String path, Map<String, Object> params, Headers headers,
                                                      ApiCallback<T> callback) {
        try {
            // Gson writes the map as a JSON object; for example {id: 7} becomes {"id":7}.
            post(serverUrl() + path, headers == null ? new Headers.Builder().build() : headers,
                    new Gson().toJson(params), callback);
        } catch (IllegalArgumentException e) {
            postFailure(callback, null, e, null);
        }
    }

    /**
     * Deliver failure callback
     */
    public final <T extends BaseResponseModel> void postFailure(
            ApiCallback<T> callback, Call call, Exception exception, String traceId) {
        // Delivery goes through the executor, so the callback's code runs there and not on the
        // OkHttp thread or in the caller's own stack.
        taskExecutor.execute(() -> deliverFailure(callback, call, exception, traceId));
    }

    public static <T extends BaseResponseModel> void deliverFailure(
            ApiCallback<T> callback, Call call, Exception exception, String traceId) {
        callback.onFailure(call, exception, traceId);
    }

    /**
     * Deliver success callback
     */
    public <T extends BaseResponseModel> void postSuccess(String url, ApiCallback<T> callback, T response) {
        // Success is delivered through the same executor as failures.
        taskExecutor.execute(() -> deliverSuccess(callback, url, response));
    }

    public static <T extends BaseResponseModel> void deliverSuccess(
            ApiCallback<T> callback, String url, T response) {
        callback.onSuccess(url, response);
    }
}
