package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

import java.io.EOFException;
import java.util.logging.Level;

/**
 * An ErrorHandler that cleans up any BrokerConnectInfo objects associated with the Instance.
 */
public final class BrokerConnectInfoErrorHandler implements ErrorHandler {
    
    /**
     * This prefix appears at the start of every log message from this handler.
     */
    private static final String LOG_PREFIX = "NonFatalErrorHandler: ";
    
    private final BrokerConnectInfoDispatcher fBrokerConnectInfoDispatcher;
    
    /**
     * Constructor
     */
    public BrokerConnectInfoErrorHandler(BrokerConnectInfoDispatcher brokerConnectInfoDispatcher) {
        fBrokerConnectInfoDispatcher = brokerConnectInfoDispatcher;
    }
    
    /**
     * Does nothing and does not keep the shutdown handler, so no error reported here can start a
     * shutdown.
     */
    @Override
    public void activate(ShutdownHandler shutdownHandler) {
    }
    
    @Override
    public void deactivate() {
        // Never goes active, so don't have anything to deactivate
    }
    
    @Override
    public void readError(Instance instance, Throwable throwable) {
        /*
         * Although this is a non-fatal error, since it occurred on a connection
         * for an instance, it means the connection is now dead, so we need to
         * remove information we're holding about the connection.
         */
        fBrokerConnectInfoDispatcher.removeInstance(instance);
        Log.LOGGER.log(Level.FINER, LOG_PREFIX + "readError from " + instance, throwable);
    }
    
    @Override
    public void writeError(Instance instance, Throwable throwable) {
        /*
         * Although this is a non-fatal error, since it occurred on a connection
         * for an instance, it means the connection is now dead, so we need to
         * remove information we're holding about the connection.
         */
        fBrokerConnectInfoDispatcher.removeInstance(instance);
        Log.LOGGER.log(Level.FINER, LOG_PREFIX + "writeError to " + instance, throwable);
    }
    
    @Override
    public void lostCommunication(Instance instance, Throwable throwable) {
        /*
         * Although this is a non-fatal error, since it occurred on a connection
         * for an instance, it means the connection is now dead, so we need to
         * remove information we're holding about the connection.
         */
        fBrokerConnectInfoDispatcher.removeInstance(instance);
        // An EOFException is logged as a plain message without its stack trace. Any other cause is
        // logged with the throwable attached.
        if (throwable instanceof EOFException) {
            Log.LOGGER.log(Level.FINER, LOG_PREFIX + "lostCommunication to " + instance + " due to EOF");
        } else {
            Log.LOGGER.log(Level.FINER, LOG_PREFIX + "lostCommunication to " + instance, throwable);
        }
    }
    
    /**
     * No Instance is given, so no connection info is removed. The error is only logged.
     */
    @Override
    public void executorError(Throwable throwable) {
        Log.LOGGER.log(Level.FINER, LOG_PREFIX + "executorError.", throwable);
    }
    
    /**
     * This is the only method that logs at SEVERE. It removes nothing because no Instance is
     * given.
     */
    @Override
    public void communicationError(Error e) {
        Log.LOGGER.log(Level.SEVERE, LOG_PREFIX + "communicationError.", e);
    }
    
    @Override
    public Throwable hasErrored() {
        // Always null, because no method in this class records an error.
        return null; // Never goes active
    }
}
