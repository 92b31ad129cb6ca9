/*
 * Each submit schedules through this instance's own BasicTimedTaskDispatcher and then cancels the
 * task submitted before it. With a 1000 ms delay, three submits made 200 ms apart therefore run
 * only the third.
 */
package com.mathworks.toolbox.cmlinkutils.tasks;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

public class SingleTaskTimedTaskDispatcher implements TimedTaskDispatcher
{
    private final AtomicReference<TimerTask> fTimerTask;
    private final TimedTaskDispatcher fTimedTaskDispatcher;

    public SingleTaskTimedTaskDispatcher( long millisecondDelay)
    {
        fTimerTask = new AtomicReference<TimerTask>();
        fTimedTaskDispatcher = new BasicTimedTaskDispatcher(millisecondDelay);
    }

    public SingleTaskTimedTaskDispatcher()
    {
        fTimerTask = new AtomicReference<TimerTask>();
        fTimedTaskDispatcher = new BasicTimedTaskDispatcher();
    }

    @Override
    public TimerTask submit(Runnable runnable)
    {
        return replaceTimerTask(fTimedTaskDispatcher.submit(runnable));
    }

    @Override
    public TimerTask submit(Runnable runnable, long delay)
    {
        return replaceTimerTask(fTimedTaskDispatcher.submit(runnable, delay));
    }

    private TimerTask replaceTimerTask( TimerTask timerTask)
    {
        // getAndSet hands each replaced task to exactly one caller, so concurrent submits cancel
        // each predecessor once. Cancelling a task that has already run has no effect.
        TimerTask oldTimerTask = fTimerTask.getAndSet(timerTask);
        if(oldTimerTask != null)
        {
            oldTimerTask.cancel();
        }

        return timerTask;
    }
}
