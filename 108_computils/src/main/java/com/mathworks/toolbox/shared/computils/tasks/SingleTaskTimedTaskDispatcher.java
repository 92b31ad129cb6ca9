/*
 * Keeps at most one pending task. Each submit schedules the new task through a
 * BasicTimedTaskDispatcher, then cancels the task submitted just before it. For example, if A is
 * submitted and B follows within the delay, A is cancelled and only B runs. Cancelling a task that
 * has already run has no effect.
 */
package com.mathworks.toolbox.shared.computils.tasks;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A single task timed task dispatcher
 */

public class SingleTaskTimedTaskDispatcher implements TimedTaskDispatcher {
    
    private final AtomicReference<TimerTask> fTimerTask;
    private final TimedTaskDispatcher fTimedTaskDispatcher;
    
    public SingleTaskTimedTaskDispatcher(final long millisecondDelay) {
        fTimerTask = new AtomicReference<>();
        fTimedTaskDispatcher = new BasicTimedTaskDispatcher(millisecondDelay);
    }
    
    public SingleTaskTimedTaskDispatcher() {
        fTimerTask = new AtomicReference<>();
        fTimedTaskDispatcher = new BasicTimedTaskDispatcher();
    }

    @Override
    public TimerTask submit(final Runnable runnable) {
        return replaceTimerTask(fTimedTaskDispatcher.submit(runnable));
    }

    @Override
    public TimerTask submit(final Runnable runnable, final long millisecondDelay) {
        return replaceTimerTask(fTimedTaskDispatcher.submit(runnable, millisecondDelay));
    }
    
    private TimerTask replaceTimerTask(final TimerTask timerTask) {
        
        //atomically sets to the given value and returns the previous value.
        final TimerTask oldTimerTask = fTimerTask.getAndSet(timerTask);
        
        if (oldTimerTask != null) {
            oldTimerTask.cancel();
        }
        
        return timerTask;
    }

}
