package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.RequestFilter), not served by any
 * registry: requests made before the runnable gets to run (within the delay, when one is given)
 * are answered by one run, on a worker thread; pending requests can be cancelled.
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

    public RequestFilter(Runnable runnable, int delayMillis) {
        fRunnable = runnable;
        fDelay = delayMillis;
    }

    public synchronized void setName(String name) {
        fName = name;
    }

    public synchronized void cancelPendingRequests() {
        fPending = false;
        fGeneration++;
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
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                synchronized (RequestFilter.this) {
                    if (generation != fGeneration || !fPending) {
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
