/*
 * Static helpers over java.util.Objects for null-aware equality, hashing, null checks and toString
 * with a fallback.
 */
package app.util2;

import java.util.Objects;

public abstract class ObjectUtils {
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hashAll(Object... objects) {
        // Hashes the array's contents, so hashAll(a, b) equals Arrays.hashCode(new Object[]{a,
        // b}).
        return Objects.hash(objects);
    }

    /**
     * Returns its argument unchanged so the check can be used inline.
     */
    public static Object requireNonNullValue(Object in) {
        if (in != null) {
            return in;
        } else {
            throw new NullPointerException();
        }
    }

    public static Object requireNonNull(Object in, String message) {
        if (in != null) {
            return in;
        } else {
            throw new NullPointerException(message);
        }
    }

    public static String toStringOrDefault(Object obj, String fallback) {
        return obj != null ? obj.toString() : fallback;
    }
}
