/*
 * Pointer-specific JSON exception whose protected constructor leaves the message null.
 */
package com.gartetec.speedadjuster.myjson;

public class JSONPointerException extends JSONException {
    protected JSONPointerException() {
        super((String) null);
    }
}
