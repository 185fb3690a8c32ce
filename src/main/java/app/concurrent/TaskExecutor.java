/*
 * An Executor that can also answer the isExecuting status query.
 */
package app.concurrent;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {

	boolean isExecuting();

}
