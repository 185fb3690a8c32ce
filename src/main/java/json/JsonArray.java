/*
 * Every checked org.json.JSONException from parsing, adding or a typed get is caught and rethrown
 * wrapped. Stored values go through JsonObject.unwrap, so nested wrappers are kept as their inner
 * org.json objects. get wraps such values again on the way out. The json field is package-visible
 * so that JsonObject can unwrap arrays and build wrappers around them.
 */
package json;

import com.gartetec.speedadjuster.myjson.JSONException;

import org.json.JSONArray;
import org.json.JSONObject;

/** org.json's JSONArray with the project's unchecked JSONException. */
public class JsonArray {
    final JSONArray json;

    public JsonArray() {
        json = new JSONArray();
    }

    public JsonArray(String text) {
        try {
            json = new JSONArray(text);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Each value goes through add, so a NaN or infinite value makes org.json throw, and that
     * surfaces as JSONException.
     */
    public JsonArray(double[] values) {
        json = new JSONArray();
        for (double value : values) {
            add(value);
        }
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    /**
     * Appends by putting at index length(), the first slot past the end.
     */
    public JsonArray add(Object value) {
        try {
            json.put(json.length(), JsonObject.unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JsonArray put(Object value) {
        return add(value);
    }

    public int size() {
        return json.length();
    }

    public int length() {
        return json.length();
    }

    /**
     * A nested object or array comes back in a new wrapper over the same org.json instance, so
     * changes made through it show in this array. An index out of range throws JSONException.
     */
    public Object get(int index) {
        try {
            Object value = json.get(index);
            if (value instanceof JSONObject) {
                return new JsonObject((JSONObject) value);
            }
            if (value instanceof JSONArray) {
                return new JsonArray((JSONArray) value);
            }
            return value;
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JsonObject getObject(int index) {
        try {
            return new JsonObject(json.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JsonObject getJsonObject(int index) {
        return getObject(index);
    }

    public double getDouble(int index) {
        try {
            return json.getDouble(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Gives the fallback when the index is out of range or the value can't be read as a number.
     */
    public double getDouble(int index, double fallback) {
        return json.optDouble(index, fallback);
    }

    /**
     * Nothing is wrapped here: a nested object comes back as a raw org.json object, and an index
     * out of range gives null.
     */
    public Object remove(int index) {
        return json.remove(index);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
