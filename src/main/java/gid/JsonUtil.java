/*
 * Wraps an org.json JSONObject behind JsonWrapper so that every read and write locks on the
 * wrapped object, letting threads share one wrapper. Writes return the wrapper for chaining. A
 * JSONException during a write is logged at error level through Log2 and leaves the object
 * unchanged. Reads use the opt* lookups, so a missing or unconvertible key yields the caller's
 * default, and parse turns invalid text into an empty object instead of failing.
 */
package gid;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static class JsonWrapperImpl implements JsonWrapper {
        public final JSONObject json;

        public JsonWrapperImpl(JSONObject json) {
            this.json = json;
        }

        /**
         * Returns the wrapped object itself, not a copy; the lock is held only while the reference
         * is read.
         */
        public JSONObject get() {
            JSONObject jSONObject;
            synchronized (this.json) {
                jSONObject = this.json;
            }
            return jSONObject;
        }

        /**
         * Serialises under the lock, so a concurrent put cannot change the object partway through.
         */
        public String toString() {
            String text;
            synchronized (this.json) {
                text = this.json.toString();
            }
            return text;
        }

        public JsonWrapper put(String key, String value) {
            // Null becomes an empty string, so the key is stored rather than removed, as
            // JSONObject.put would do for a null value.
            if (value == null) {
                value = "";
            }
            try {
                synchronized (this.json) {
                    this.json.put(key, value);
                }
            } catch (JSONException e) {
                // A failed put, for example with a null key, is only logged and the object stays
                // as it was.
                warnPutFailure(key, value);
            }
            return this;
        }

        /**
         * optDouble returns the default for a missing key or a value that cannot be read as a
         * number. Numeric strings such as "2.5" are converted.
         */
        public double getDouble(String key, double defaultValue) {
            double optDouble;
            synchronized (this.json) {
                optDouble = this.json.optDouble(key, defaultValue);
            }
            return optDouble;
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            boolean optBoolean;
            synchronized (this.json) {
                optBoolean = this.json.optBoolean(key, defaultValue);
            }
            return optBoolean;
        }

        /**
         * Doubles are truncated, so a stored 3.9 reads as 3.
         */
        public int getInt(String key, int defaultValue) {
            int optInt;
            synchronized (this.json) {
                optInt = this.json.optInt(key, defaultValue);
            }
            return optInt;
        }

        public long getLong(String key, long defaultValue) {
            long optLong;
            synchronized (this.json) {
                optLong = this.json.optLong(key, defaultValue);
            }
            return optLong;
        }

        public String getString(String key, String defaultValue) {
            String optString;
            synchronized (this.json) {
                optString = this.json.optString(key, defaultValue);
            }
            return optString;
        }

        public JsonWrapper putBoolean(String key, boolean value) {
            try {
                synchronized (this.json) {
                    this.json.put(key, value);
                }
            } catch (JSONException e) {
                warnPutFailure(key, value);
            }
            return this;
        }

        public JsonWrapper putInt(String key, int value) {
            try {
                synchronized (this.json) {
                    this.json.put(key, value);
                }
            } catch (JSONException e) {
                warnPutFailure(key, value);
            }
            return this;
        }

        public JsonWrapper putLong(String key, long value) {
            try {
                synchronized (this.json) {
                    this.json.put(key, value);
                }
            } catch (JSONException e) {
                warnPutFailure(key, value);
            }
            return this;
        }

        public JsonWrapper putJson(String key, JSONObject value) {
            try {
                synchronized (this.json) {
                    this.json.put(key, value);
                }
            } catch (JSONException e) {
                warnPutFailure(key, value);
            }
            return this;
        }
    }

    /**
     * Chainable writes and default-taking reads over one JSON object.
     */
    public interface JsonWrapper {
        JsonWrapper put(String key, String value);

        JsonWrapper putBoolean(String key, boolean value);

        JsonWrapper putInt(String key, int value);

        JsonWrapper putLong(String key, long value);

        JsonWrapper putJson(String key, JSONObject value);

        double getDouble(String key, double defaultValue);

        JSONObject get();

        boolean getBoolean(String key, boolean defaultValue);

        int getInt(String key, int defaultValue);

        long getLong(String key, long defaultValue);

        String getString(String key, String defaultValue);

        @Override
        String toString();
    }

    /**
     * Both helpers end in a single error log that shows the key and the value.
     */
    public static void warnPutFailure(String key, Object value) {
        logPutFailure(key, value);
    }

    public static void logPutFailure(String key, Object value) {
        Log2.logErrorf("JsonUtil", "Failed put json: %s = %s ", key, value);
    }

    public static JsonWrapper wrap(JSONObject json) {
        return new JsonWrapperImpl(json);
    }

    /**
     * Invalid text such as "not json" yields an empty object, so every later get returns its
     * default. Text "{\"a\":1}" gives a wrapper where getInt("a", 0) is 1.
     */
    public static JsonWrapper parse(String text) {
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(text);
        } catch (JSONException e) {
            jSONObject = new JSONObject();
        }
        return wrap(jSONObject);
    }
}
