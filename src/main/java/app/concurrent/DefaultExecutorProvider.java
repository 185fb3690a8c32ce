/*
 * Supplies the executors used by the app. It keeps three of them: a SerialExecutor built around
 * the delegate passed to the constructor, a scope made from that serial executor, and a
 * main-thread executor. executeSerially goes through ExecutorDispatch, which sends the command to
 * the same SerialExecutor that getSerialExecutor returns.
 */
package app.concurrent;

import tasks.SerialExecutor;

import dispatch.ExecutorScope;
import dispatch.ExecutorScopes;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The default ExecutorProvider which wraps a given Executor.
 */
public class DefaultExecutorProvider implements ExecutorProvider {

    private final SerialExecutor serialExecutor;
    /**
     * Created when the provider is constructed and bound to the main looper, so every task posted
     * through it runs on the main thread's loop.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainExecutor = new Executor() {
		@Override
		public void execute(final Runnable task) {
			// post always queues the task, even when the caller is already on the main thread, so
			// the task never runs inline.
			mainHandler.post(task);
		}
	};
	private final ExecutorScope scope;

    public DefaultExecutorProvider(final Executor delegateExecutor) {
    	super();

    	serialExecutor = new SerialExecutor(delegateExecutor);
    	// Made from serialExecutor, not the raw delegate, so work sent through the scope takes the
    	// same route as executeSerially.
    	scope = ExecutorScopes.fromExecutor(serialExecutor);
    }

	@Override
	public ExecutorScope getScope() {
		return scope;
	}

	@Override
    public Executor getMainExecutor() {
		return mainExecutor;
    }

	@Override
	public void executeSerially(final Runnable command) {
		ExecutorDispatch.execute(this, command);
	}

	@Override
	public SerialExecutor getSerialExecutor() {
		return serialExecutor;
	}

}
