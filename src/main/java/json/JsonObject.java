/*
 * Wraps a JSONObject for the project's JSON code. Every typed put funnels into put, which passes
 * values through unwrap, so the org.json tree holds only org.json types even when the caller nests
 * JsonObject or JsonArray wrappers. getJsonArray wraps the stored array again on the way back.
 * Strict getters catch org.json's checked exception and rethrow it as the unchecked one. The
 * fallback getters and the opt methods pass straight through to org.json's opt methods and never
 * throw.
 */
package json;

import com.gartetec.speedadjuster.myjson.JSONException;

import org.json.JSONObject;

/**
 * org.json's JSONObject with the project's unchecked JSONException: a missing key or a value of
 * the wrong type throws from get*, while opt* and get*(key, fallback) give the fallback.
 */
public class JsonObject {
    /**
     * Package-visible so that JsonArray can wrap and unwrap objects without copying them.
     */
    final JSONObject json;

    public JsonObject() {
        json = new JSONObject();
    }

    public JsonObject(String text) {
        try {
            json = new JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    /**
     * A null value removes the key, as org.json's put does. A NaN or infinite number throws
     * JSONException.
     */
    public JsonObject put(String key, Object value) {
        try {
            json.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JsonObject putString(String key, String value) {
        return put(key, value);
    }

    public JsonObject putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public JsonObject putInt(String key, int value) {
        return put(key, value);
    }

    public JsonObject putLong(String key, long value) {
        return put(key, value);
    }

    public JsonObject putDouble(String key, double value) {
        return put(key, value);
    }

    public boolean has(String key) {
        return json.has(key);
    }

    /**
     * org.json coerces here: a number stored under the key comes back as its text, for example 42
     * gives "42", rather than throwing.
     */
    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean getBoolean(String key) {
        try {
            return json.getBoolean(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * A numeric string is accepted, and a fractional value is truncated, for example 3.9 gives 3.
     */
    public int getInt(String key) {
        try {
            return json.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public long getLong(String key) {
        try {
            return json.getLong(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public double getDouble(String key) {
        try {
            return json.getDouble(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean getBoolean(String key, boolean fallback) {
        return json.optBoolean(key, fallback);
    }

    public int getInt(String key, int fallback) {
        return json.optInt(key, fallback);
    }

    public double getDouble(String key, double fallback) {
        return json.optDouble(key, fallback);
    }

    public JsonArray getJsonArray(String key) {
        try {
            return new JsonArray(json.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /** null when the key is missing or JSON null. */
    public String optString(String key) {
        // Any other value goes through optString's coercion, so a stored 5 gives "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    public String optString(String key, String fallback) {
        return json.optString(key, fallback);
    }

    /**
     * With no fallback, a missing or non-numeric value gives 0.
     */
    public int optInt(String key) {
        return json.optInt(key);
    }

    public int optInt(String key, int fallback) {
        return json.optInt(key, fallback);
    }

    /**
     * With no fallback, a missing or non-numeric value gives 0L.
     */
    public long optLong(String key) {
        return json.optLong(key);
    }

    public long optLong(String key, long fallback) {
        return json.optLong(key, fallback);
    }

    public double optDouble(String key, double fallback) {
        return json.optDouble(key, fallback);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return json.optBoolean(key, fallback);
    }

    /**
     * Replaces a project wrapper with the org.json object it holds; any other value passes through
     * as it is.
     */
    static Object unwrap(Object value) {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).json;
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).json;
        }
        return value;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
