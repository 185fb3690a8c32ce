package app.tasks;

import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;

/** Runs work off the main thread and hands its result to a callback on the main thread (none if null). */
public interface TaskRunner {
    <T> void execute(Callable<T> work, Consumer<T> onResult);

    <T> void run(Callable<T> work, Consumer<T> onResult);

    <I, O> void runWith(Function<I, O> work, I input, Consumer<O> onResult);
}
