/*
 * Declares one fetch that takes request headers and a Continuation, then calls onSuccess with a
 * JSONObject or onFailure with a String.
 */
package sessions;

import java.util.Map;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface SettingsFetcher {
    Object fetch(Map<String, String> requestHeaders, Function2<? super JSONObject, ? super Continuation<? super Unit>, ? extends Object> onSuccess, Function2<? super String, ? super Continuation<? super Unit>, ? extends Object> onFailure, Continuation<? super Unit> continuation);
}
