/*
 * Delayed one-shot scheduling of a Runnable, returning its cancellable TimerTask.
 */
package com.mathworks.toolbox.cmlinkutils.tasks;

import java.util.TimerTask;

public interface TimedTaskDispatcher
{
    TimerTask submit(Runnable runnable);

    TimerTask submit(Runnable runnable, long delay);
}
