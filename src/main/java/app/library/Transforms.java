/*
 * Wraps a Mapper as an Observable.Transform that returns null for null input instead of calling
 * the mapper.
 */
package app.library;

public abstract class Transforms {
    public interface Mapper {
        Object apply(Object original);
    }

    public static Observable.Transform nullSafe(final Mapper mapper) {
        return o -> {
            if (o == null)
                return null;
            return mapper.apply(o);
        };
    }
}
