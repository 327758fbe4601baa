package serializer;

import com.google.gson.Gson;

/**
 * Turns an event or info object into the JSON text a broadcast carries.
 */
public final class EventSerializer {
    /**
     * Gson instances are thread-safe, so one shared instance serves every caller.
     */
    public static final Gson GSON = new Gson();

    public static String serialize(Object value) {
        return GSON.toJson(value);
    }
}
