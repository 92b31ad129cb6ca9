package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.RequestFilter), not served by any
 * registry: requests made before the runnable gets to run are answered by one run, on a worker
 * thread, after the delay given (none by default); a cancelled request does not run.
 */
public class RequestFilter {
    private final Runnable fRunnable;
    private final int fDelay;
    private boolean fPending;
    private int fGeneration;
    private String fName = "RequestFilter";

    public RequestFilter(Runnable runnable) {
        this(runnable, 0);
    }

    /** @param delay milliseconds between a request and the run */
    public RequestFilter(Runnable runnable, int delay) {
        fRunnable = runnable;
        fDelay = delay;
    }

    public synchronized void setName(String name) {
        fName = name;
    }

    /** The requests not run yet are dropped. */
    public synchronized void cancelPendingRequests() {
        fGeneration++;
        fPending = false;
    }

    public synchronized void request() {
        if (fPending) {
            return;
        }
        fPending = true;
        final int generation = fGeneration;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                if (fDelay > 0) {
                    try {
                        Thread.sleep(fDelay);
                    } catch (InterruptedException x) {
                        return;
                    }
                }
                synchronized (RequestFilter.this) {
                    if (generation != fGeneration) {
                        return;
                    }
                    fPending = false;
                }
                fRunnable.run();
            }
        }, fName);
        worker.setDaemon(true);
        worker.start();
    }
}
