package com.mathworks.hg.util;

import com.mathworks.jmi.MatlabLooper;

import java.awt.EventQueue;

/**
 * Work done in two steps: construct() on the engine thread, then finished() with its result on
 * the event dispatch thread.
 */
public abstract class MatlabWorker {

    public MatlabWorker() {
    }

    public abstract Object construct();

    public void finished(Object result) {
    }

    /** Queues construct() on the engine thread; its result goes on to finished(). */
    public void start() {
        new MatlabLooper().postMatlabRequest(new Runnable() {
            public void run() {
                final Object result = construct();
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        finished(result);
                    }
                });
            }
        });
    }
}
