package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;

/**
 * This is where we collect and dispatch errors from various threads.
 */
public interface ErrorHandler {
    void readError(Instance culprit, Throwable error);

    void writeError(Instance culprit, Throwable error);

    void lostCommunication(Instance culprit, Throwable error);

    void executorError(Throwable error);

    /**
     * Takes an Error, whereas the other callbacks accept any Throwable.
     */
    void communicationError(Error communicationError);

    void activate(ShutdownHandler shutdownHandler);

    Serializable hasErrored();

    void deactivate();
}
