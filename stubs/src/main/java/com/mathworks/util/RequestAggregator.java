package com.mathworks.util;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the host's util library (com.mathworks.util.RequestAggregator), not served by any
 * registry: requests that arrive within the delay of one another are gathered into one batch,
 * which the combiner merges into one runnable that a worker thread runs.
 */
public class RequestAggregator<R> {
    private final Combiner<R, ? extends Runnable> fCombiner;
    private final long fDelay;
    private final boolean fRestartDelay;
    private final long fMaxDelay;
    private final List<R> fPending = new ArrayList<R>();
    private boolean fScheduled;
    private int fRunning;

    /** Requests that are runnables: each batch runs them in the order they came. */
    public RequestAggregator(int delayMs) {
        this(new Combiner<R, Runnable>() {
            @Override
            public Runnable combine(final List<R> requests) {
                return new Runnable() {
                    @Override
                    public void run() {
                        for (R request : requests) {
                            ((Runnable) request).run();
                        }
                    }
                };
            }
        }, delayMs);
    }

    public RequestAggregator(Combiner<R, ? extends Runnable> combiner, int delayMs) {
        this(combiner, delayMs, false, delayMs);
    }

    /**
     * @param restartDelay whether each new request waits the delay again, up to maxDelayMs after
     *                     the first one of the batch
     */
    public RequestAggregator(Combiner<R, ? extends Runnable> combiner, int delayMs, boolean restartDelay, int maxDelayMs) {
        fCombiner = combiner;
        fDelay = delayMs;
        fRestartDelay = restartDelay;
        fMaxDelay = Math.max(delayMs, maxDelayMs);
    }

    public synchronized void request(R request) {
        fPending.add(request);
        notifyAll();
        if (!fScheduled) {
            fScheduled = true;
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            }, "RequestAggregator");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void flush() {
        List<R> batch;
        synchronized (this) {
            long start = System.currentTimeMillis();
            int seen = -1;
            while (seen != fPending.size() && System.currentTimeMillis() - start < fMaxDelay) {
                seen = fPending.size();
                try {
                    wait(fDelay);
                } catch (InterruptedException x) {
                    break;
                }
                if (!fRestartDelay) {
                    break;
                }
            }
            batch = new ArrayList<R>(fPending);
            fPending.clear();
            fScheduled = false;
            fRunning++;
        }
        try {
            if (!batch.isEmpty()) {
                fCombiner.combine(batch).run();
            }
        } catch (RuntimeException x) {
            Log.logException(x);
        } finally {
            synchronized (this) {
                fRunning--;
                notifyAll();
            }
        }
    }

    /** Drops the requests not yet taken into a batch. */
    public synchronized void cancelPendingRequests() {
        fPending.clear();
    }

    /** Returns once every request made so far has run. */
    public synchronized void waitForPendingRequests() {
        while (!fPending.isEmpty() || fScheduled || fRunning > 0) {
            try {
                wait(50);
            } catch (InterruptedException x) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
