/*
 * Wraps each submitted task so that an exception it throws is logged, instead of escaping on the
 * delegate executor's thread.
 */
package transport;

import java.util.concurrent.Executor;

import logging.Logging;

/** Decorates an executor with basic error and failure logging. */
class LoggingExecutor implements Executor {
  private final Executor delegate;

  LoggingExecutor(Executor delegate) {
    this.delegate = delegate;
  }

  @Override
  public void execute(Runnable runnable) {
    delegate.execute(new LoggingRunnable(runnable));
  }

  static class LoggingRunnable implements Runnable {
    private final Runnable delegate;

    LoggingRunnable(Runnable delegate) {
      this.delegate = delegate;
    }

    @Override
    public void run() {
      try {
        delegate.run();
      } catch (Exception e) {
        Logging.error("Executor", "Background execution failure.", e);
      }
    }
  }
}
