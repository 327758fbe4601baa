package gid;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static class JsonWrapperImpl implements JsonWrapper {
        public final JSONObject json;

        public JsonWrapperImpl(JSONObject jSONObject) {
            this.json = jSONObject;
        }

        /**
         * The lock is released before returning, so callers using the object bypass the wrapper's
         * synchronization.
         */
        public JSONObject get() {
            JSONObject jSONObject;
            synchronized (this.json) {
                jSONObject = this.json;
            }
            return jSONObject;
        }

        public String toString() {
            String jSONObject;
            synchronized (this.json) {
                jSONObject = this.json.toString();
            }
            return jSONObject;
        }

        /**
         * Null values are stored as "" so the key is kept.
         */
        public JsonWrapper put(String str, String str2) {
            if (str2 == null) {
                str2 = "";
            }
            try {
                synchronized (this.json) {
                    this.json.put(str, str2);
                }
            } catch (JSONException e) {
                // Put failures are logged and swallowed; the wrapper is returned for chaining
                // either way.
                warnPutFailure(str, str2);
            }
            return this;
        }

        public double getDouble(String str, double d) {
            double optDouble;
            synchronized (this.json) {
                optDouble = this.json.optDouble(str, d);
            }
            return optDouble;
        }

        public boolean getBoolean(String str, boolean z) {
            boolean optBoolean;
            synchronized (this.json) {
                optBoolean = this.json.optBoolean(str, z);
            }
            return optBoolean;
        }

        public int getInt(String str, int i) {
            int optInt;
            synchronized (this.json) {
                optInt = this.json.optInt(str, i);
            }
            return optInt;
        }

        public long getLong(String str, long j) {
            long optLong;
            synchronized (this.json) {
                optLong = this.json.optLong(str, j);
            }
            return optLong;
        }

        /**
         * Each read takes the object's lock and falls back to the given default when the key is
         * absent or of the wrong type.
         */
        public String getString(String str, String str2) {
            String optString;
            synchronized (this.json) {
                optString = this.json.optString(str, str2);
            }
            return optString;
        }

        public JsonWrapper putBoolean(String str, boolean z) {
            try {
                synchronized (this.json) {
                    this.json.put(str, z);
                }
            } catch (JSONException e) {
                warnPutFailure(str, Boolean.valueOf(z));
            }
            return this;
        }

        public JsonWrapper putInt(String str, int i) {
            try {
                synchronized (this.json) {
                    this.json.put(str, i);
                }
            } catch (JSONException e) {
                warnPutFailure(str, Integer.valueOf(i));
            }
            return this;
        }

        public JsonWrapper putLong(String str, long j) {
            try {
                synchronized (this.json) {
                    this.json.put(str, j);
                }
            } catch (JSONException e) {
                warnPutFailure(str, Long.valueOf(j));
            }
            return this;
        }

        public JsonWrapper putJson(String str, JSONObject jSONObject) {
            try {
                synchronized (this.json) {
                    this.json.put(str, jSONObject);
                }
            } catch (JSONException e) {
                warnPutFailure(str, jSONObject);
            }
            return this;
        }
    }

    public interface JsonWrapper {
        JsonWrapper put(String str, String str2);

        JsonWrapper putBoolean(String str, boolean z);

        JsonWrapper putInt(String str, int i);

        JsonWrapper putLong(String str, long j);

        JsonWrapper putJson(String str, JSONObject jSONObject);

        double getDouble(String str, double d);

        JSONObject get();

        boolean getBoolean(String str, boolean z);

        int getInt(String str, int i);

        long getLong(String str, long j);

        String getString(String str, String str2);

        @Override
        String toString();
    }

    public static void warnPutFailure(String str, Object obj) {
        logPutFailure(str, obj);
    }

    public static void logPutFailure(String str, Object obj) {
        Log2.logErrorf("JsonUtil", "Failed put json: %s = %s ", str, obj);
    }

    public static JsonWrapper wrap(JSONObject jSONObject) {
        return new JsonWrapperImpl(jSONObject);
    }

    /**
     * Unparsable input yields an empty object instead of an exception.
     */
    public static JsonWrapper parse(String str) {
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(str);
        } catch (JSONException e) {
            jSONObject = new JSONObject();
        }
        return wrap(jSONObject);
    }
}
