package di.internal;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * A provider that simply returns the instance passed in.
 */
public final class InstanceFactory implements InstanceProvider {

  /**
   * Shared provider that returns null; of() rejects null, so this is the only way to get one.
   */
  private static final InstanceFactory NULL_INSTANCE = new InstanceFactory(null);

  private final Object instance;

  private InstanceFactory(Object instance) {
    this.instance = instance;
  }

  /** Returns a provider that returns the given non-null instance when {@link y4.a_2#get()} is invoked. */
  public static InstanceProvider of(Object instance) {
    // Fails fast on null so get() never returns null from a provider built here.
    return new InstanceFactory(
        Preconditions.checkNotNull(instance, "instance cannot be null"));
  }

  @Override
  public Object get() {
    return instance;
  }
}
