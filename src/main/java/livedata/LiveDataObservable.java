/*
 * Adapts a LiveData to the app's Observable. map and compose build new LiveData through
 * Transformations. subscribe ties an observer to the LifecycleOwner carried in a Scope, so the
 * Request passed in must be a Scope made by scopeOf or lifecycleOf. compose works only when its
 * transform returns a LiveDataObservable, either bare or inside a ValueWrapper.
 */
package livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.library.ListObservable;
import app.library.Observable;
import app.library.ValueWrapper;

/** app.library.Observable over a LiveData; subscribers follow the lifecycle of their Scope. */
public class LiveDataObservable<T> implements Observable {
    /** The lifecycle a subscription lives in. */
    public static class Scope implements Observable.Request {
        final LifecycleOwner owner;

        Scope(LifecycleOwner owner) {
            this.owner = owner;
        }
    }

    /**
     * The source of values; map and compose derive new LiveData from it and leave this one
     * unchanged.
     */
    private final LiveData<T> data;

    public LiveDataObservable(LiveData<T> data) {
        this.data = data;
    }

    public static <T> LiveDataObservable<T> of(LiveData<T> data) {
        return new LiveDataObservable<>(data);
    }

    public static ListObservable wrapList(LiveData<?> data) {
        return new ValueWrapper(new LiveDataObservable<>(data));
    }

    public static Scope scopeOf(LifecycleOwner owner) {
        return new Scope(owner);
    }

    public static Scope lifecycleOf(LifecycleOwner owner) {
        return scopeOf(owner);
    }

    @Override
    public Observable map(Transform transform) {
        // The transform runs on the main thread each time the source emits while the derived
        // LiveData has an active observer.
        return new LiveDataObservable<>(Transformations.map(data, transform::apply));
    }

    /** The transform gives an Observable per value; the result follows the latest one. */
    @Override
    public Observable compose(Transform transform) {
        // If the transform returns any other kind of Observable, toLiveData throws
        // IllegalArgumentException from inside switchMap.
        return new LiveDataObservable<>(Transformations.switchMap(data,
                value -> toLiveData((Observable) transform.apply(value))));
    }

    public Observable switchMap(Transform transform) {
        return compose(transform);
    }

    @Override
    public void subscribe(Request request, Observer observer) {
        // Any Request other than a Scope throws ClassCastException. The observer gets values only
        // while the owner is at least started and is removed when the owner is destroyed.
        data.observe(((Scope) request).owner, observer::accept);
    }

    public void observe(Scope scope, Observer observer) {
        subscribe(scope, observer);
    }

    @Override
    public T getValue() {
        // Null until the LiveData holds a value. A derived LiveData with no active observer does
        // not update it.
        return data.getValue();
    }

    /**
     * Peels one ValueWrapper level, then takes the LiveData out of a LiveDataObservable.
     */
    private static LiveData<Object> toLiveData(Observable observable) {
        if (observable instanceof ValueWrapper) {
            observable = ((ValueWrapper) observable).getDelegate();
        }
        if (observable instanceof LiveDataObservable) {
            @SuppressWarnings("unchecked")
            LiveData<Object> live = ((LiveDataObservable<Object>) observable).data;
            return live;
        }
        throw new IllegalArgumentException("Not a LiveDataObservable: " + observable);
    }
}
