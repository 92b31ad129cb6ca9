package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import static com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.ClosableSessionConnections;
import com.mathworks.toolbox.distcomp.pmode.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Deals with delivering <code>Shutdown</code> messages to the process
 * responsible for decoding the scheduler messages.
 */
class PeerShutdownHandlerImpl implements ShutdownHandler {
    /** Listen to errors, and let us cancel error's intent to exit. */
    private final ErrorHandler fErrorHandler;
    /** Set to true once process shutdown has begun. */
    private final AtomicBoolean fHasShutdown = new AtomicBoolean(false);
    /** Closes the session's IO and stops its executors. */
    private final ClosableSessionConnections fClosableConnections;

    /**
     * Build a new shutdown handler that deactivates errorHandler on shutdown
     * and uses closeSessionConnections to close the session.
     */
    public PeerShutdownHandlerImpl(ErrorHandler errorHandler,
                                   ClosableSessionConnections closeSessionConnections) {
        fClosableConnections = closeSessionConnections;
        fErrorHandler = errorHandler;
        LOGGER.log(DistcompLevel.THREE, "Sending shutdown cancellation message.");
        
    }

    /**
     * With assertions disabled, any Throwable from closing is swallowed, so shutdown calls never
     * throw.
     */
    private void shutdownPeer(SessionShutdownEvent event) {
        LOGGER.log(DistcompLevel.THREE, "Closing IO and stopping executors.");
        try {
            fClosableConnections.run(event);
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ONE, "Caught a Throwable when calling Runnable to close IO and stop executors.", t);
            assert (false): "Caught a Throwable when calling Runnable to close IO and stop executors."+t.getClass().getName();
        }
    }

    /** Execute the Runnable process shutdown if it hasn't started already. */
    @Override
    public boolean normalShutdown(){
        // Do nothing if we've started normal shutdown already:
        if (fHasShutdown.getAndSet(true)) {
            // getAndSet makes only the first normalShutdown or forceShutdown call, on any thread,
            // run the shutdown; every later normalShutdown call still returns true.
            return true;
        }
        // Log INFO-level message about our shutdown:
        LOGGER.log(DistcompLevel.TWO, "Initiating a shutdown.");

        // Disable the error handler for the duration of our shutdown:
        fErrorHandler.deactivate();

        // Close the session's connections:
        shutdownPeer(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.NORMAL));
        return true;
    }

    /**
     * The arrival of a shutdown command while we're doing unexpected stuff is bad.
     */
    @Override
    public void forceShutdown(String reason, String shortMessage){
        // Do nothing if we've started shutdown already.
        if (fHasShutdown.getAndSet(true)) {
            // Also returns when a normal shutdown has already begun, so a late forced shutdown
            // never sends listeners an ERROR event.
            return;
        }

        // Log a warning message about our abnormal shutdown since this scenario is unlikely.
        LOGGER.log(DistcompLevel.ONE, "Initiating a forced shutdown.");

        // Disable the error handler for the duration of our shutdown:
        fErrorHandler.deactivate();
        
        // ERROR state makes session listeners receive sessionErrored rather than sessionClosed.
        shutdownPeer(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.ERROR, shortMessage));
    }

    /**
     * The dispatcher should only dispatch Shutdown messages to us.
     */
    @Override
    public void dispatch(Shutdown msg, ProcessInstance from) {
        String errMessage = "Received an unexpected class " + msg.getClass().getName();
        assert (false):errMessage;
    }

    /**
     * True from the first shutdown call onward, even while the connections are still being closed.
     */
    @Override
    public boolean hasShutdownBegun() {
        return fHasShutdown.get();
    }

    @Override
    public void sessionStartupComplete() {};
}
