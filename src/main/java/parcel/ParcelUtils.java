/*
 * Stores a VersionedParcelable in a Bundle by wrapping it in a ParcelImpl inside a nested Bundle
 * under the key "a", and reads it back the same way. writeToBundle skips null items, and
 * readFromBundle returns null when the key is absent or any RuntimeException occurs.
 */
package parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

public abstract class ParcelUtils {
    /**
     * Anything that isn't a ParcelImpl, null included, throws IllegalArgumentException.
     */
    public static VersionedParcelable unwrap(Parcelable parcel) {
        if (parcel instanceof ParcelImpl) {
            return ((ParcelImpl) parcel).getVersionedParcel();
        }

        throw new IllegalArgumentException("Invalid parcel");
    }

    @Nullable
    public static VersionedParcelable readFromBundle(Bundle bundle, String key) {
        VersionedParcelable result = null;

        try {
            final Bundle data = bundle.getParcelable(key);
            if (data != null) {
                data.setClassLoader(ParcelUtils.class.getClassLoader());
                // A value under "a" that isn't a ParcelImpl makes unwrap throw, and the catch
                // below turns that into null.
                result = ParcelUtils.unwrap(data.getParcelable("a"));
            }
        } catch (RuntimeException re) {
            result = null;
        }

        return result;
    }

    public static void writeToBundle(Bundle bundle, String key, VersionedParcelable item) {
        if (item == null) {
            return;
        }

        final Bundle data = new Bundle();
        data.putParcelable("a", wrap(item));
        bundle.putParcelable(key, data);
    }

    public static Parcelable wrap(VersionedParcelable item) {
        return new ParcelImpl(item);
    }
}
