/*
 * Adapts any Observable to ListObservable by forwarding map, compose and subscribe to the wrapped
 * instance and casting its current value to a List.
 */
package app.library;

import java.util.List;

public class ValueWrapper implements ListObservable {
    private final Observable value;

    public ValueWrapper(final Observable value) {
        this.value = value;
    }

    @Override
    public Observable map(Transform transform) {
        return value.map(transform);
    }

    @Override
    public Observable compose(final Transform transform) {
        return value.compose(transform);
    }

    @Override
    public void subscribe(final Request request, Observer observer) {
        value.subscribe(request, observer);
    }

    @Override
    public List getValue() {
        // The cast throws ClassCastException when the wrapped value is not a List. A null value
        // passes through as null.
        return (List) value.getValue();
    }

    public Observable getDelegate() {
        return value;
    }

}
