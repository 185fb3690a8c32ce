package util;

import android.app.Activity;

/** Called before the system file picker opens (Navigator.openFilePicker). */
public final class FilePicking {
    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private FilePicking() {
    }

    /** Nothing in the code says what it prepares; it prepares nothing. */
    public static void beforeOpen(Activity activity) {
    }
}
