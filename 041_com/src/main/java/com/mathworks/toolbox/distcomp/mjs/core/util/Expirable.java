package com.mathworks.toolbox.distcomp.mjs.core.util;

/**
 * TimeoutChecker removes an expired entry before calling timedOut on it.
 */
public interface Expirable {
    /**
     * Handler called when this object has timed out.
     */
    void timedOut();
}
