package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 * For comments related to the shutdown protocol, please refer to the
 * ShutdownHandlerImpl class.
 */

/**
 * Lab-side specialization of the ShutdownHandler class.
 */
class LabShutdownHandlerImpl implements ShutdownHandler {
    /** The output group that sends messages to the client. */
    private final OutputGroup fOutGroup;

    /** The object which handles errors and deactivates our senders and error listeners. */
    private final ErrorHandler fErrorHandler;
    
    /** The object used to track if normal or forced shutdown has begun. */
    private final AtomicBoolean fHasShutdownSequenceStarted = new AtomicBoolean(false);

    /** Runnable that closes all the communication objects to the remote client. */
    private final ClosableSessionConnections fClosableConnections;

    /** State tracker of the client connection. */
    private final AtomicBoolean fRemoteStartupComplete;
        
    /** This thread waits for the connect timeout and forces a shutdown if startup has not completed by then. */
    private final Thread fStartupWatchdogThread;
    
    /** The object that finishes the session. */
    private LabFinishSessionWithMonitoring fFinishWithMonitoring;
    
    /**
     * A convenience method that acts as a constructor and first phase initializer.
     * 
     * @param service
     * @param sendDest
     * @param closableConnections
     * @return a pointer to an LabShutdownHandlerImpl object
     */
    public static LabShutdownHandlerImpl create(final SessionService service, final OutputGroup sendDest, final ClosableSessionConnections closableConnections) {
        // Two-phase creation: the watchdog thread is started only after the constructor has
        // assigned every field that its run method uses.
        final LabShutdownHandlerImpl retObj = new LabShutdownHandlerImpl(service, sendDest, closableConnections);
        retObj.init();
        return retObj;
    }

    private LabShutdownHandlerImpl(final SessionService service, final OutputGroup outGroup, final ClosableSessionConnections closableConnections) {
        fOutGroup = outGroup;
        fClosableConnections = closableConnections;
        fErrorHandler  = service.getErrorHandler(); 
        fRemoteStartupComplete = new AtomicBoolean(false);

        fStartupWatchdogThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Cut short by sessionStartupComplete or labShutdown. Either way the thread
                    // falls through to the flag check and then exits.
                    Thread.sleep(SessionConstants.sLAB_CONNECT_TIMEOUT);
                } catch (InterruptedException e) {
                    // ignored
                }
                // When labShutdown interrupts the sleep before startup completes, this still calls
                // forceShutdown. The shutdown-started guard makes that call return at once.
                if (!fRemoteStartupComplete.get()) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Startup failed ... shutting down.");
                    forceShutdown("distcomp:pmode:StartupFailed", "Lab failed to establish communication with the client.");
                } else {
                    PackageInfo.LOGGER.log(DistcompLevel.THREE, "Startup was successful.");
                }
            }
        };
    }

    @Override
    public void sessionStartupComplete() {
        // Set before interrupting, so the woken watchdog sees startup as complete and does not
        // force a shutdown.
        fRemoteStartupComplete.set(true);
        // don't need it anymore
        fStartupWatchdogThread.interrupt();
        
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Cancelled shutdown.");
    }

    /**
     * Initialize any chained components.
     */
    private void init() {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Starting the startup checker thread.");
        fStartupWatchdogThread.start();
    }
    
    /**
     * See the comment for ShutdownHandlerImpl::normalShutdown().
     */
    @Override
    public boolean normalShutdown() {
        // A lab should never receive a command to begin normal shutdown processing.
        assert false : "ShutdownHandlerImpl.normalShutdown called on a lab.";
        // Reached only with assertions disabled; no shutdown is started.
        return false;
    }

    /**
     * See the comment for ShutdownHandlerImpl::forceShutdown().
     */
    @Override
    public void forceShutdown(final String errorId, final String description) {
        // When false it indicates to us that it we are the 1st thread to trigger leaving.
        // When true it indicates to us that a second thread wants to leave so we exit.
        if (fHasShutdownSequenceStarted.getAndSet(Boolean.TRUE)) {
            // A second caller, or a caller after dispatch has started shutdown, does nothing.
            return;
        }

        // Input is dropped before connections are closed, so late client messages are not
        // processed during teardown.
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Initiating a forced shutdown.");
        // This throws away any input from the remote client.
        fErrorHandler.deactivate();

        labShutdown();
    }

    /**
     * Called when a shutdown message arrives.
     * 
     *    - We ensure that shutdown is only carried out once.
     *    - The receipt of the message is acknowledged to the client before the lab shuts down.
     */
    @Override
    public void dispatch(final Shutdown message, final ProcessInstance source) {
        if (message instanceof InitiateLabShutdown) {
            // Shares the guard with forceShutdown, so labShutdown runs at most once whichever path
            // starts first.
            if (fHasShutdownSequenceStarted.getAndSet(Boolean.TRUE)) {
                return;
            }
            
            // This throws away any input from the remote client.
            fErrorHandler.deactivate();
            
            // Must precede labShutdown, which closes the connection the ACK travels on.
            sendACKToClient(source);
            labShutdown();
        } else {
        	assert false : "Received an unexpected class " + message.getClass().getName();
        }
    }
    
    /**
     * Check to see if the shutdown sequence is in progress.
     *  
     * @return true if it is in progress
     */
    @Override
    public boolean hasShutdownBegun() {
        return fHasShutdownSequenceStarted.get();
    }
    
    /**
     * Perform a lab shutdown in some sort of order.
     */
    private void labShutdown() {
        try {
            // Stops the watchdog first so it does not start a second shutdown while this one runs.
            fStartupWatchdogThread.interrupt();
        } catch (Throwable e) {
        	assert false : "Caught a throwable when interrupting the startup checker thread: " + e.getClass().getName();
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closing IO and stopping executors.");
        try {
            // Each step catches Throwable so a failure here does not prevent the following steps.
            fClosableConnections.run();
        } catch (Throwable e) {
            assert false : "Caught a throwable when calling Runnable to close IO and stop executors." + e.getClass().getName();
        }
        
        // Reached even when closing the connections failed.
        fFinishWithMonitoring = LabFinishSessionWithMonitoring.create();
    }

    /**
     * Communicate the receipt of the shutdown message from the client.
     * 
     * @param source
     */
    private void sendACKToClient(final ProcessInstance source) {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Lab sending ACK to client.");
        try {
            fOutGroup.sendTo(source, new ShutdownACKFromLab());
            try {
                // The pause gives the ACK time to leave before labShutdown closes the IO.
                Thread.sleep(SessionConstants.sLAB_WAIT_BEFORE_CLOSING_IO);
            } catch (InterruptedException e) {
                // ignored
            }
        } catch (Throwable e) {
            // This happens if the client has already gone away.
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Could not send a shutdown request to the labs.", e);
        }
    }
}
