/*
 * Defines the hooks a caller supplies for a request. parseResponse turns a successful HTTP
 * response into the model. ApiClient reports each outcome through onSuccess or onFailure, and
 * first stores in traceId the trace id of any response it received.
 */
package network;

import db.BaseResponseModel;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ApiCallback<T extends BaseResponseModel> {
    public String traceId;

    public abstract void onFailure(Call call, Exception e, String traceId);

    public abstract void onRawResponse(String traceId, String body);

    public abstract void onSuccess(String url, T response);

    public abstract void onResult(T result);

    /**
     * Parse server response
     */
    public abstract T parseResponse(Response response) throws IllegalAccessException, InstantiationException;
}
