/*
 * Schedules a Runnable to run after a delay and returns the TimerTask so callers can cancel it.
 */
package com.mathworks.toolbox.shared.computils.tasks;

import java.util.TimerTask;

/**
 * Timed task dispatcher interface.
 */

public interface TimedTaskDispatcher {

    public TimerTask submit(Runnable runnable);

    public TimerTask submit(Runnable runnable, long delay);

}
