package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ListMapper {
    private ListMapper() {
    }

    public static <T, R> List<R> map(Collection<T> items, Function<? super T, ? extends R> mapper) {
        // Presized to the input; the result keeps the collection's iteration order, one entry per
        // item.
        List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(mapper.apply(item));
        }
        return result;
    }

    public static <T> List<T> filter(Collection<T> items, Predicate<? super T> predicate) {
        // Not presized, since how many items pass is unknown; order is kept.
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** Takes the item at {@code from} out and puts it back at {@code to}; the items between shift by one. */
    public static <T> void move(List<T> items, int from, int to) {
        // The remove runs first and shifts later items left, so to indexes the shortened list:
        // moving 0 to 2 in [a,b,c,d] gives [b,c,a,d].
        items.add(to, items.remove(from));
    }
}
