package app.concurrent;

import kotlinx.coroutines.CoroutineDispatcher;

import java.util.concurrent.Executor;

/**
 * Supplies the executors the app uses: a serial one for background work and one for the main
 * thread.
 */
public interface ExecutorProvider {

	CoroutineDispatcher getScope();

	/**
	 * @return an Executor whose execute() method will send code to the
	 * application's main (UI event loop) thread.
	 */
	Executor getMainExecutor();

	void executeSerially(Runnable command);

	/**
	 * Tasks given to this executor run one at a time in submission order.
	 */
	TaskExecutor getSerialExecutor();

}
