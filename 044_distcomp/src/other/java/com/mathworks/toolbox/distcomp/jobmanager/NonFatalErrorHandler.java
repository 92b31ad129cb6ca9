/*
 * Handles peer-session errors by logging only: activate and deactivate do nothing, and read,
 * write, lost-communication and executor errors are each logged at level FIVE with their
 * throwable, so nothing here stops the session.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

class NonFatalErrorHandler implements ErrorHandler {

    /**
     * The shutdown handler is neither used nor kept, so this handler has no way to shut anything
     * down.
     */
    @Override
    public void activate(final ShutdownHandler shutdownHandler) {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void readError(final Instance instance, final Throwable throwable) {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "NonFatalErrorHandler: readError from " + instance, throwable);
    }

    @Override
    public void writeError(final Instance instance, Throwable throwable) {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "NonFatalErrorHandler: writeError to " + instance, throwable);
    }

    @Override
    public void lostCommunication(final Instance instance, final Throwable throwable) {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "NonFatalErrorHandler: lostCommunication to " + instance, throwable);
    }

    @Override
    public void executorError(final Throwable throwable) {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "NonFatalErrorHandler: executorError.", throwable);
    }
}
