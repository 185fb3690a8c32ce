/*
 * Static helper that passes a command to a provider's serial executor.
 */
package app.concurrent;

public abstract class ExecutorDispatch {

	public static void execute(final ExecutorProvider executorProvider, final Runnable command) {
		final TaskExecutor executor = executorProvider.getSerialExecutor();

		executor.execute(command);
	}

}
