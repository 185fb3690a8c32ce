package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The result of work running on an executor. onSuccess/onError/onComplete call back on the main
 * thread once the work has finished (at once if it already has).
 */
public class Task<T> {
    public interface Transform<T, R> {
        R apply(Task<T> task) throws Exception;
    }

    public interface CompletionListener<T> {
        void onComplete(Task<T> task);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    final CompletableFuture<T> future;

    Task(CompletableFuture<T> future) {
        this.future = future;
    }

    /** Waits for the work; its failure comes as an ExecutionException with the cause. */
    public T get() throws ExecutionException, InterruptedException {
        return future.get();
    }

    public boolean isSuccessful() {
        // false while running and for a cancelled task.
        return future.isDone() && !future.isCompletedExceptionally();
    }

    /** Runs {@code action} on the value of a successful task, in the worker thread; the new task fails if this one does. */
    public Task<T> thenAccept(Consumer<? super T> action) {
        // If this task is already done, action runs on the calling thread.
        return new Task<>(future.thenApply(value -> {
            action.accept(value);
            return value;
        }));
    }

    /** Runs {@code transform} on {@code executor} after this task finished, successful or not. */
    public <R> Task<R> transform(Executor executor, Transform<T, R> transform) {
        CompletableFuture<R> next = new CompletableFuture<>();
        future.whenCompleteAsync((value, error) -> {
            try {
                // The transform gets this task and usually calls get; an ExecutionException is
                // unwrapped so the new task fails with the work's own cause.
                next.complete(transform.apply(this));
            } catch (ExecutionException e) {
                next.completeExceptionally(e.getCause());
            } catch (Throwable e) {
                next.completeExceptionally(e);
            }
        }, executor);
        return new Task<>(next);
    }

    public Task<T> onSuccess(Consumer<? super T> listener) {
        future.whenComplete((value, error) -> {
            if (error == null) {
                MAIN.post(() -> listener.accept(value));
            }
        });
        return this;
    }

    public Task<T> onError(Consumer<Exception> listener) {
        future.whenComplete((value, error) -> {
            if (error != null) {
                // whenComplete on a derived task hands a CompletionException; the listener gets
                // the cause inside it.
                Throwable cause = error instanceof java.util.concurrent.CompletionException && error.getCause() != null
                        ? error.getCause() : error;
                // A Throwable that is not an Exception is wrapped in an ExecutionException to fit
                // the listener.
                Exception e = cause instanceof Exception ? (Exception) cause : new ExecutionException(cause);
                MAIN.post(() -> listener.accept(e));
            }
        });
        return this;
    }

    public Task<T> onComplete(CompletionListener<T> listener) {
        // Called on success and failure alike; the listener checks the task itself.
        future.whenComplete((value, error) -> MAIN.post(() -> listener.onComplete(this)));
        return this;
    }
}
