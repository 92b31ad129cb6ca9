/*
 * Batches work on a repeating Swing Timer. request adds an item under a lock and starts the timer
 * if it is stopped. Each tick empties the queue into a copy for the processor, and a tick that
 * finds the queue empty stops the timer. force delivers pending items at once. dispose and
 * cancelPendingRequests stop the timer.
 */
package com.mathworks.toolbox.coder.proj.logui;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ParameterRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.Timer;

/**
 * Collects incoming requests and passes them as a batch to a processor on the
 * Swing event-dispatch thread, once per timer period while requests are pending.
 */
final class SwingAggregator<T> {
    private final ParameterRunnable<List<T>> fProcessor;
    private final Timer fTimer;
    private final Queue<T> fQueue;
    private final Object fLock;
    /**
     * Volatile so that request on any thread sees dispose without holding the lock.
     */
    private volatile boolean fDisposed;

    SwingAggregator(final int argDelay,
                    final ParameterRunnable<List<T>> argProcessor) {
        fProcessor = argProcessor;

        fQueue = new LinkedList<T>();
        fLock = new Object();
        
        fTimer = new Timer(argDelay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                process();
            }
        });
        fTimer.setRepeats(true);
    }

    /**
     * Checked before the lock. After dispose, any remaining ticks or force calls deliver nothing.
     */
    private void process() {
        if (fDisposed) {
            return;
        }

        final List<T> currentRequests;
        synchronized (fLock) {
            if (fQueue.isEmpty()) {
                fTimer.stop();
                return;
            }

            // The processor gets a copy, so requests made while it runs cannot change its list.
            // Those requests wait for the next tick.
            currentRequests = new LinkedList<T>(fQueue);
            fQueue.clear();
        }

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fProcessor.run(currentRequests);
            }
        });
    }

    public void request(T argNextItem) {
        if (fDisposed) {
            throw new IllegalStateException("Aggregator has already been disposed");
        }

        synchronized (fLock) {
            fQueue.offer(argNextItem);
            // The timer is started only when it is stopped, so a steady stream of requests does
            // not keep pushing back the first delivery.
            if (!fTimer.isRunning() && !fDisposed) {
                fTimer.start();
            }
        }
    }

    public void dispose() {
        fDisposed = true;
        synchronized (fLock) {
            fTimer.stop();
        }
    }

    /**
     * Stopping the timer first avoids a tick racing with this call. If the queue is empty, process
     * simply returns. The timer then stays off until the next request.
     */
    public void force() {
        synchronized (fLock) {
            fTimer.stop();
        }

        process();
    }

    public void cancelPendingRequests() {
        synchronized (fLock) {
            fQueue.clear();
            fTimer.stop();
        }
    }
}
