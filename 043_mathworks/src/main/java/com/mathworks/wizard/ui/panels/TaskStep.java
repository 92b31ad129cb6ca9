/*
 * Wraps a panel step so that a forward visit shows the panel, runs the background task on the
 * executor, and moves the wizard forward once the task reports DONE. A reverse visit does nothing.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.command.BackgroundTask;
import com.mathworks.wizard.command.TaskState;
import com.mathworks.wizard.command.TaskStateObserver;

import java.util.concurrent.ExecutorService;

public class TaskStep implements Step
{
	private Step panelStep;
	private final BackgroundTask task;
	private final ExecutorService executorService;

	public TaskStep(final Step panelStep, final BackgroundTask task, final ExecutorService executorService)
	{
		this.panelStep = panelStep;
		this.task = task;
		this.executorService = executorService;
	}

	public void reverseVisitStep(final StepCallback context)
	{
	}

	public void forwardVisitStep(final StepCallback callback)
	{
		panelStep.forwardVisitStep(callback);
		// The observer is added before the task is submitted, so a DONE state that the running
		// task reports reaches it.
		task.addStateObserver(new TaskStateObserver()
		{
			public void updateState(TaskState state)
			{
				if(state == TaskState.DONE)
					callback.stepForward();
			}
		});
		// The task runs on the executor's thread, so this method returns without waiting for it.
		executorService.submit(task);
	}
}
