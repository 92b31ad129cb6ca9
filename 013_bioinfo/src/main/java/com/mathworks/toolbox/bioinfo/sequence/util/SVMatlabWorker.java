package com.mathworks.toolbox.bioinfo.sequence.util;

import com.mathworks.jmi.MatlabWorker;

/**
 * Work for the engine in two steps: construct() on the engine's thread, then finished() on the
 * event dispatch thread.
 */
public abstract class SVMatlabWorker {

    public abstract void construct();

    public abstract void finished();

    public void start() {
        new MatlabWorker() {
            public Object runOnMatlabThread() {
                construct();
                return null;
            }

            public void runOnAWTEventDispatchThread(Object result) {
                finished();
            }
        }.start();
    }
}
