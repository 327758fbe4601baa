package interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import purchase.UserConfig;

import java.io.IOException;
import java.util.Map;

/**
 * Adds UserConfig's user params (app id, api key, uid, package, channel, device ids) to every
 * request as headers of the same names; unset values are left out.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // The params are read on every request, so a later setUid changes the header from the next
        // call on.
        for (Map.Entry<String, Object> header : UserConfig.getInstance().getUserParams().entrySet()) {
            // Null values are skipped because String.valueOf would send the text "null".
            if (header.getValue() != null) {
                // header replaces any header of the same name the request already had.
                builder.header(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        return chain.proceed(builder.build());
    }
}
