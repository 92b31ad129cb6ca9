/*
 * Handles failures with broker peers by dropping all of the failing instance's state from the
 * dispatcher and logging at FINER. Executor errors are only logged, and activate and deactivate do
 * nothing.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

import java.io.EOFException;
import java.util.logging.Level;

import static com.mathworks.toolbox.distcomp.pmode.io.broker.Log.LOGGER;

/**
 * A simple error handler that gracefully removes record of a given instance
 * if any error/failure from it is encountered.
 */
public final class BrokerConnectInfoErrorHandler implements ErrorHandler {
    private static final String LOG_PREFIX = "NonFatalErrorHandler: ";
    private final BrokerConnectInfoDispatcher fBrokerConnectInfoDispatcher;

    public BrokerConnectInfoErrorHandler(final BrokerConnectInfoDispatcher brokerConnectInfoDispatcher) {
        fBrokerConnectInfoDispatcher = brokerConnectInfoDispatcher;
    }

    @Override
    public void readError(final Instance instance, final Throwable readError) {
        // Read, write and lost-communication errors all end in the same removeInstance call, which
        // can also release pending port replies to other peers whose groups are now complete.
        fBrokerConnectInfoDispatcher.removeInstance(instance);
        LOGGER.log(Level.FINER, LOG_PREFIX + "readError from " + instance, readError);
    }

    @Override
    public void writeError(final Instance instance, final Throwable writeError) {
        fBrokerConnectInfoDispatcher.removeInstance(instance);
        LOGGER.log(Level.FINER,LOG_PREFIX + "writeError to " + instance, writeError);
    }

    @Override
    public void lostCommunication(final Instance instance, final Throwable lostCommunication) {
        fBrokerConnectInfoDispatcher.removeInstance(instance);
        // An EOFException is logged without its throwable; any other cause is logged with it.
        if (lostCommunication instanceof EOFException) {
            LOGGER.log(Level.FINER, LOG_PREFIX + "lostCommunication to " + instance + " due to EOF");
        } else {
            LOGGER.log(Level.FINER, LOG_PREFIX + "lostCommunication to " + instance, lostCommunication);
        }
    }

    @Override
    public void executorError(final Throwable throwable) {
        LOGGER.log(Level.FINER, LOG_PREFIX + "executorError.", throwable);
    }

    @Override
    public void activate(final ShutdownHandler shutdownHandler) {}

    @Override
    public void deactivate() {}
}
