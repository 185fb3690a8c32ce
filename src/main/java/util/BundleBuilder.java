/*
 * Chains puts into the Bundle passed in, so the caller's bundle is changed in place, and build
 * returns that same instance rather than a copy.
 */
package util;

import android.os.Bundle;

import java.util.ArrayList;

public final class BundleBuilder {
    private final Bundle bundle;

    public BundleBuilder(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Alias of putString; a later put with the same key replaces the earlier value.
     */
    public BundleBuilder put(String key, String value) {
        return putString(key, value);
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putStringArrayList(String key, ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
