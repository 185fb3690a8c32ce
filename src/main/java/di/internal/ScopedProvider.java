package di.internal;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * A provider that memoizes the value returned from a specified delegate.
 */
public final class ScopedProvider implements Provider {

  /**
   * Sentinel for "not yet computed", distinct from any value a delegate can return, including
   * null.
   */
  private static final Object UNSET = new Object();

  private volatile Provider delegate;
  /**
   * Written only under the lock; read without it first, so it must be volatile for double-checked
   * locking to publish the value.
   */
  private volatile Object value = UNSET;

  private ScopedProvider(Provider delegate) {
    this.delegate = delegate;
  }

  /** Returns the given provider if it is already scoped, otherwise a scoped provider wrapping it. */
  public static Provider of(Provider delegate) {
      Preconditions.checkNotNull(delegate);
    // Wrapping an already scoped provider would add a second, redundant memoization layer.
    return delegate instanceof ScopedProvider ? delegate : new ScopedProvider(delegate);
  }

  /**
   * Returns the resolved value. If a value had already been set and differs from the resolved one,
   * the provider was invoked recursively, most likely through a circular dependency, and an
   * exception is thrown.
   */
  public static Object resolve(Object unresolved, Object resolved) {

    // UNSET means no recursive call stored a value while the delegate ran, so the fresh result is
    // taken.
    if (unresolved != UNSET) {
      // Identity, not equals: a re-entrant call must have produced the very same instance.
      if (!(unresolved == resolved)) {
        throw new IllegalStateException(
            "Scoped provider was invoked recursively returning "
                + "different results: "
                + unresolved
                + " & "
                + resolved
                + ". This is likely due to a "
                + "circular dependency.");
      }
      return resolved;
    }
    return resolved;
  }

  @Override
  public Object get() {
    // Double-checked locking.
    Object result = value;
    if (result == UNSET) {
      synchronized (this) {
        result = value;
        if (result == UNSET) {
          // The delegate may call back into this get() on the same thread; the monitor is
          // reentrant, so that inner call also sees UNSET and stores its own result first.
          result = delegate.get();
          // Read the value only after the delegate ran, so a recursive call is detected.
          value = resolve(value, result);

          // Null out the reference to the provider. We are never going to need it again, so we
          // can make it eligible for GC.
          delegate = null;
        }
      }
    }
    // Returns the delegate's result even when an earlier recursive call stored it, since resolve
    // only passes when both are the same instance.
    return result;
  }
}
