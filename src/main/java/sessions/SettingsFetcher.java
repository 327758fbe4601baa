package sessions;

import java.util.Map;

import org.json.JSONObject;

import wd.p_2;
import zd.d_2;

/**
 * Each callback takes a result (a JSONObject on success, a String on failure) and the
 * continuation.
 */
public interface SettingsFetcher {
    Object fetch(Map<String, String> requestHeaders, ie.p_2<? super JSONObject, ? super d_2<? super p_2>, ? extends Object> onSuccess, ie.p_2<? super String, ? super d_2<? super p_2>, ? extends Object> onFailure, d_2<? super p_2> continuation);
}
