package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

import java.util.logging.Level;

/**
 * Respond to errors discovered while communicating with the broker's clients by dropping their outstanding requests.
 */
public final class BrokerConnectInfoErrorHandler implements ErrorHandler {
    /**
     * Any failure tied to a client drops that client's outstanding request. Later lab replies for
     * its group are then logged and discarded instead of being sent to it.
     */
    private final BrokerConnectInfoDispatcher fBrokerConnectInfoDispatcher;

    public BrokerConnectInfoErrorHandler(final BrokerConnectInfoDispatcher brokerConnectInfoDispatcher) {
        fBrokerConnectInfoDispatcher = brokerConnectInfoDispatcher;
    }


    @Override
    public void readError(final Instance instance, final Throwable t) {
        fBrokerConnectInfoDispatcher.removeInstance(instance);
        Log.LOGGER.log(Level.FINER, "NonFatalErrorHandler: readError from " + instance, t);
    }

    @Override
    public void writeError(final Instance instance, final Throwable t) {
        // We need to remove the instance from the map in the dispatcher, and not reuse it
        fBrokerConnectInfoDispatcher.removeInstance(instance);
        Log.LOGGER.log(Level.FINER, "NonFatalErrorHandler: writeError to " + instance, t);
    }

    @Override
    public void lostCommunication(final Instance instance, final Throwable t) {
        fBrokerConnectInfoDispatcher.removeInstance(instance);
        Log.LOGGER.log(Level.FINER, "NonFatalErrorHandler: lostCommunication to " + instance, t);
    }

    @Override
    public void executorError(final Throwable t) {
        // No instance is known for an executor failure, so no request can be dropped. The error is
        // only logged.
        Log.LOGGER.log(Level.FINER, "NonFatalErrorHandler: executorError.", t);
    }

    @Override
    public void activate(final ShutdownHandler shutdownHandler) {
        // This error handler is pretty much a NOP
    }

    @Override
    public void deactivate() {
        // This error handler is pretty much a NOP
    }
}
