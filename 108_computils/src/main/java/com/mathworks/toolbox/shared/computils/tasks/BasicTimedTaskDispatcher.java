package com.mathworks.toolbox.shared.computils.tasks;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple/basic Timer task dispatcher.
 */

public class BasicTimedTaskDispatcher implements TimedTaskDispatcher {

	/**
	 * Used by the no-argument constructor: one second.
	 */
	private static final long DEFAULT_DELAY_IN_MILLISECONDS = 1000L;

	private final long fMillisecondDelay;
	private final Timer fTimer;

    public BasicTimedTaskDispatcher(final long millisecondDelay) {
        fMillisecondDelay = millisecondDelay;
        // A daemon thread does not keep the JVM alive, so tasks still pending at exit never run.
        // All tasks share this one thread and run one at a time.
        fTimer = new Timer("TimedTaskDispatcher", true);
    }

	public BasicTimedTaskDispatcher() {
		this(DEFAULT_DELAY_IN_MILLISECONDS);
	}

	@Override
	public TimerTask submit(final Runnable runnable) {
		// Submit the task with the default delay
		return submit(runnable, fMillisecondDelay);
	}

	@Override
	public TimerTask submit(final Runnable runnable, final long delay) {
		// Submit the task with the desired delay
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// An exception escaping here ends the Timer thread, after which every later submit
				// throws IllegalStateException.
				runnable.run();
			}
		};
		
		//Schedules the specified task for execution after the specified delay.
		fTimer.schedule(task, delay);
		
		// The caller may cancel the returned task before it runs.
		return task;
	}

}
