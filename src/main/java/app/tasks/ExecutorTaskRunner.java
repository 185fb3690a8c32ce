/*
 * Implements TaskRunner over any Executor: all three methods end in execute. execute runs the work
 * on the executor and posts the result to the main looper.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

public class ExecutorTaskRunner implements TaskRunner {
    private final Executor executor;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ExecutorTaskRunner(Executor executor) {
        this.executor = executor;
    }

    @Override
    public <T> void execute(Callable<T> work, Consumer<T> onResult) {
        executor.execute(() -> {
            T result;
            try {
                result = work.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // A checked exception is rethrown unchecked on the executor's thread, and onResult
                // is then never called.
                throw new RuntimeException(e);
            }
            if (onResult != null) {
                // The result is posted even when it is null; only a null callback skips the post.
                main.post(() -> onResult.accept(result));
            }
        });
    }

    @Override
    public <T> void run(Callable<T> work, Consumer<T> onResult) {
        execute(work, onResult);
    }

    @Override
    public <I, O> void runWith(Function<I, O> work, I input, Consumer<O> onResult) {
        // The input is captured now and applied on the executor thread.
        execute(() -> work.apply(input), onResult);
    }
}
