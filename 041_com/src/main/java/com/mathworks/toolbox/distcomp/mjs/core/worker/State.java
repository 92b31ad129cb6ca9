package com.mathworks.toolbox.distcomp.mjs.core.worker;

/** These are the potential states of the worker **/
public enum State {
    /**
     * INVALID is terminal: CoreWorker never leaves it once set.
     */
    BUSY, IDLE, INVALID
}
