package com.mathworks.toolbox.distcomp.mjs.core.task;

import com.mathworks.toolbox.distcomp.mjs.core.util.Cancellable;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;

/**
 * A task represents a single unit of work that can be executed.
 */
public interface Task extends Cancellable {

	/**
	 * Gets the state of the task.
	 *
	 * @return The state of the task.
	 */
	State getState();

	/**
	 * Records that this task has started execution on the specified worker.
	 *
	 * @param worker The worker on which the execution has started.
	 */
	void executionStarted(Worker worker);

	/**
	 * Records that this task has finished and notifies anyone interested.
	 *
	 * @param result The result of executing this task.
	 */
	void executionFinished(Result result);

	/**
	 * Indicates that this task has failed and notifies anyone interested.
	 *
	 * @param error The error message.
	 */
	void executionFailed(String error);
}
