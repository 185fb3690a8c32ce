package transport;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** ExecutorFactory creates the executor used for background tasks. */
abstract class ExecutorFactory {

  /**
   * Creates a new single-thread executor that logs failures of its tasks.
   *
   * @return the new {@link Executor}.
   */
  static Executor create() {
    // One thread, so tasks run one at a time in submission order. Each task is wrapped so that its
    // exceptions are logged.
    return new LoggingExecutor(Executors.newSingleThreadExecutor());
  }
}
