package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import static com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.ClosableSessionConnections;
import com.mathworks.toolbox.distcomp.pmode.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The handler that shuts down a PeerSession object, running its close action at most once.
 */
class PeerShutdownHandlerImpl implements ShutdownHandler {
    
    private final ErrorHandler fErrorHandler;
    /**
     * Shared by normal and forced shutdown, so the close action runs at most once, whichever comes
     * first.
     */
    private final AtomicBoolean fHasShutdown = new AtomicBoolean(false);
    private final ClosableSessionConnections fClosableConnections;

    public PeerShutdownHandlerImpl(final ErrorHandler errorHandler,
                                   final ClosableSessionConnections closableConnections)
    {
        fClosableConnections = closableConnections;
        fErrorHandler = errorHandler;
        LOGGER.log(DistcompLevel.THREE, "Sending shutdown cancellation message.");
    }

    /**
     * Initiates a normal shutdown by the handler
     */
    public boolean normalShutdown() {
        // A repeated call returns true without repeating teardown.
        if (fHasShutdown.getAndSet(true)) {
            return true;
        }

        LOGGER.log(DistcompLevel.TWO, "Initiating a shutdown.");
        // Deactivating first means I/O errors raised while connections close do not start a forced
        // shutdown.
        fErrorHandler.deactivate();
        shutdownPeer(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.NORMAL));
        return true;
    }

    /**
     * Initiates a forced shutdown as a result of an error
     */
    public void forceShutdown(final String errorID, final String errorMsg) {
        if (fHasShutdown.getAndSet(true)) {
            return;
        }

        LOGGER.log(DistcompLevel.ONE, "Initiating a forced shutdown.");
        // Deactivated before closing for the same reason as in normalShutdown.
        fErrorHandler.deactivate();
        shutdownPeer(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.ERROR, errorMsg));
    }

    public void dispatch(Shutdown aMessage, Instance aFromInstance) {
        String message = "Received an unexpected class " + aMessage.getClass().getName();
        // Shutdown messages are not expected here; with assertions disabled the call is ignored.
        assert false : message;
    }

    public boolean hasShutdownBegun() {
        return fHasShutdown.get();
    }

    public void sessionStartupComplete() {
    	// Nothing to do when the session has completed startup
	}
    
    /**
     * Shuts down the peer by running the session's close action with the given event.
     */
    private void shutdownPeer(SessionShutdownEvent anEvent) {
        LOGGER.log(DistcompLevel.THREE, "Closing IO and stopping executors.");

        try {
            // Runs on the calling thread. A failure is logged, and with assertions enabled an
            // AssertionError propagates.
            fClosableConnections.run(anEvent);
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ONE, "Caught a Throwable when calling Runnable to close IO and stop executors.", t);
            assert (false) : "Caught a Throwable when calling Runnable to close IO and stop executors." +
                             t.getClass().getName();
        }
    }
}
