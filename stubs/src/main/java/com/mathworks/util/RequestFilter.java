package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.RequestFilter), not served by any
 * registry: requests made before the runnable gets to run are answered by one run, on a worker
 * thread.
 */
public class RequestFilter {
    private final Runnable fRunnable;
    private boolean fPending;

    public RequestFilter(Runnable runnable) {
        fRunnable = runnable;
    }

    public synchronized void request() {
        if (fPending) {
            return;
        }
        fPending = true;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (RequestFilter.this) {
                    fPending = false;
                }
                fRunnable.run();
            }
        }, "RequestFilter");
        worker.setDaemon(true);
        worker.start();
    }
}
