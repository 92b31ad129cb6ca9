package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

/**
 * Interface to support pinging something, generally a service presence or port.
 * We fully expect this to absorb and handle all exceptions itself and to just
 * return a boolean indicating the result.
 */
public interface Pinger {
    /**
     * ProcessWatcher polls this once a second until it returns true, so it should not throw.
     */
    public boolean ping() ;
}
