/*
 * Provider that builds a new single-thread logging executor on every request; one shared provider
 * instance is held by a lazily loaded holder class.
 */
package transport;

import di.internal.InstanceProvider;
import di.internal.Preconditions;

import java.util.concurrent.Executor;

/** Provides the executor used for background tasks. */
public final class ExecutorProvider implements InstanceProvider {

  private abstract static class ExecutorProviderHolder {
    /**
     * Created on first access to the holder class, which the JVM does once and in a thread-safe
     * way.
     */
    private static final ExecutorProvider INSTANCE = new ExecutorProvider();
  }

  public static ExecutorProvider create() {
    return ExecutorProviderHolder.INSTANCE;
  }

  public static Executor provideExecutor() {
    return (Executor) Preconditions.checkNotNull(
        ExecutorFactory.create(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Executor get() {
    return provideExecutor();
  }
}
