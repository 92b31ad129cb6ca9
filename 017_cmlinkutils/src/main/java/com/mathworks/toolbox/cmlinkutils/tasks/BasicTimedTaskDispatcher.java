/*
 * Runs each submitted Runnable once, after a delay, on a single daemon Timer thread owned by the
 * instance. Tasks therefore run one after another, and the thread never keeps the JVM alive. The
 * returned TimerTask lets the caller cancel a task before it fires.
 */
package com.mathworks.toolbox.cmlinkutils.tasks;

import java.util.Timer;
import java.util.TimerTask;

public class BasicTimedTaskDispatcher implements TimedTaskDispatcher
{
    private final static long DEFAULT_DELAY_IN_MILLISECONDS = 1000;

    private final long fMillisecondDelay;
    private final Timer fTimer;

    public BasicTimedTaskDispatcher( long millisecondDelay)
    {
        fMillisecondDelay = millisecondDelay;
        fTimer = new Timer( "TimedTaskDispatcher", true);
    }

    public BasicTimedTaskDispatcher()
    {
        this( DEFAULT_DELAY_IN_MILLISECONDS);
    }

    @Override
    public TimerTask submit(final Runnable runnable)
    {
        return submit(runnable, fMillisecondDelay);
    }

    @Override
    public TimerTask submit(final Runnable runnable, long delay)
    {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run()
            {
                runnable.run();
            }
        };

        // Per java.util.Timer, a negative delay throws IllegalArgumentException.
        fTimer.schedule(timerTask, delay);

        return timerTask;
    }
}
