// Stand-in for Flutter's MethodCall (io.flutter.plugin.common): a method name and its arguments,
// a map of named values or one bare value.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The named argument, or null when there are no arguments or the name is absent; the arguments
     * must be a map.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        // JSONObject arguments throw here, unlike Flutter's.
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
