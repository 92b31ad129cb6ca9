package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

/**
 * Defines an interface to handle logging errors when a worker is lost.
 *
 */
public interface LostWorkerErrorLogger {

    /**
     * Log an error indicating that a worker has been lost.
     * @param instance the worker that has been lost
     * @param error the fatal error that caused this worker to become lost
     */
    void logWorkerLostError(final Instance instance, final AbstractErrorHandler.FatalError error);

}
