package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

/**
 * Called when a feval has completed.
 */
public interface FevalCompleteCallback {

    /**
     * Completed.
     * @param success - true if feval succeeded - otherwise false
     * @param exception - if feval encountered an error, this exception instance
     *                    will be non-null.
     */
    public void complete(boolean success, Exception exception) ;

}
