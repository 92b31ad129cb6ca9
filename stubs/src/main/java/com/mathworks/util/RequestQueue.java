package com.mathworks.util;

import java.util.concurrent.ExecutorService;

/*
 * Stand-in for the host's util library (com.mathworks.util.RequestQueue), not served by any
 * registry: runs the requests one after another, in the order they came, on one daemon thread.
 */
public class RequestQueue {
    private final ExecutorService fExecutor;

    public RequestQueue(String name) {
        fExecutor = ThreadUtils.newSingleDaemonThreadExecutor(name);
    }

    public void request(final Runnable request) {
        fExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    request.run();
                } catch (RuntimeException x) {
                    Log.logException(x);
                }
            }
        });
    }

    public void dispose() {
        fExecutor.shutdown();
    }
}
