package purchase;

import com.google.gson.Gson;

import db.BaseResponseModel;
import gid.Log2;

import network.ApiCallback;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

/**
 * Result of one purchase server call. The reply body is parsed into the type argument of the
 * anonymous subclass, e.g. new OrderCallback&lt;AWOrderInfo&gt;() {...}. Any failure, a non-2xx
 * reply included, reaches onFailure with code "-1" and the cause.
 */
public abstract class OrderCallback<T extends BaseResponseModel> extends ApiCallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onFailure(String errorCode, String message);

    @Override
    public void onFailure(Call call, Exception e, String traceId) {
        // Every transport, status or parse failure reaches the two-argument onFailure with code
        // "-1" and the exception's text.
        onFailure("-1", e.toString());
    }

    @Override
    public void onRawResponse(String traceId, String body) {
        Log2.debug(PurchaseApi.TAG, "traceId = " + traceId + " body = " + body);
    }

    @Override
    public void onSuccess(String url, T response) {
        onResult(response);
    }

    @Override
    public void onResult(T result) {
        onSuccess(result);
    }

    @Override
    public T parseResponse(Response response) {
        String body;
        try {
            // Rethrown unchecked because parseResponse declares no checked exception.
            body = response.body().string();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The raw body is logged before parsing, so a reply that fails to parse is still visible.
        onRawResponse(traceId, body);
        // Works only when this class is the direct superclass with a concrete type argument. A
        // deeper subclass or a type variable breaks the cast or the lookup.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        // Gson gives null for an empty body, and onSuccess then receives null.
        return new Gson().fromJson(body, type.getActualTypeArguments()[0]);
    }
}
