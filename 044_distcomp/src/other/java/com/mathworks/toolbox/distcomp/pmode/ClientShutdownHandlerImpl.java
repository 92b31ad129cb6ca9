package com.mathworks.toolbox.distcomp.pmode;

import static com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;

import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

/*
 * A shutdown handler to use on the client side.
 */

class ClientShutdownHandlerImpl implements ShutdownHandler {

    // An output group for communicating between the client and labs
    private OutputGroup fOutGroup;
    // The error handler, deactivated once the shutdown begins
    private ErrorHandler fErrorHandler;
    // We receive an ACK from all labs if they know we are going to a shutdown
    private LabsResponseVector fShutdownACKFromLabFromLabs;
    // whether we've begun the shutdown process
    private SyncBoolean fHasShutdown;
    // How to close streams and stop executors
    private ClosableSessionConnections fClosableConnections;
    
    /**
     * Initialise a ClientShutdownHandlerImpl.
     * 
     * @param sessionService the session service providing the error handler
     * @param outGroup the output group to notify labs about the shutdown
     * @param closableConnections which connections to close, and what to stop during shutdown
     */
    public ClientShutdownHandlerImpl(final SessionService sessionService,
                                     final OutputGroup outGroup,
                                     final ClosableSessionConnections closableConnections) {
        // Shared by normal and forced shutdown, so whichever one sets it first runs the shutdown
        // and every later call takes the early branch.
        fHasShutdown = new SyncBoolean(false);
        
        fOutGroup = outGroup;
        // One slot per destination, so hasAllResponses is true only once every lab has sent its
        // ACK.
        fShutdownACKFromLabFromLabs = new LabsResponseVector(fOutGroup.getNumDestinations());
        fClosableConnections = closableConnections;
        fErrorHandler = sessionService.getErrorHandler();

        LOGGER.log(DistcompLevel.THREE, "Sending shutdown cancellation message.");
    }
    
    public boolean normalShutdown() {
        // Only the first caller sees false here. A repeat call sends nothing again and just
        // reports whether all ACKs have arrived by now.
        if ( fHasShutdown.setValueGetOldValue(true) ) {
            return fShutdownACKFromLabFromLabs.hasAllResponses();
        } else {
            LOGGER.log(DistcompLevel.TWO, "Initiating a shutdown.");
            // Deactivated before any messages go out, so errors caused by closing streams during
            // the shutdown are not reported as new fatal errors.
            fErrorHandler.deactivate();
            tellLabsToShutdown();
            shutdownClient(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.NORMAL));
            // False when some lab did not ACK within the wait in tellLabsToShutdown; the client
            // side has been shut down either way.
            return fShutdownACKFromLabFromLabs.hasAllResponses();
        }
    }
    
    public void forceShutdown(final String errorID,
                              final String errorMsg) {
        // A forced shutdown that loses the race to any earlier shutdown returns without touching
        // MATLAB.
        if ( fHasShutdown.setValueGetOldValue(true) ) {
            return;
        } else {
            LOGGER.log(DistcompLevel.ONE, "Initiating a forced shutdown.");
            fErrorHandler.deactivate(); // deactivate it early so we don't get spurious errors
            // Unlike a normal shutdown, no message is sent to the labs and no ACKs are awaited.
            shutdownClient(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.ERROR, errorMsg));
        }
        // Reached only by the first caller, after connections are closed, so the MATLAB-side
        // cleanup and error run with the session already torn down.
        cleanupStateInMatlabAndError(errorID, errorMsg);
    }
    
    public void dispatch(final Shutdown shutdown, final Instance lab) {
        if (shutdown instanceof ShutdownACKFromLab) {
            // Each lab's ACK fills its slot; any other Shutdown type is reported only by an
            // assertion.
            fShutdownACKFromLabFromLabs.receivedResponse(lab);
        } else {
            final String msg = "Received an unexpected class " + shutdown.getClass().getName();
            assert false : msg;
        }
    }
    
    public boolean hasShutdownBegun() {
        return fHasShutdown.getValue();
    }
    
    public void sessionStartupComplete() {
        // Nothing to do on the client side
    }
    
    //----------------------------------------------------------------------------------------------
    // Helpers
    //----------------------------------------------------------------------------------------------
    
    /**
     * Shutdown the client system.
     */
    private void shutdownClient(final SessionShutdownEvent shutdownEvent) {
        LOGGER.log(DistcompLevel.THREE, "Did we receive ACK from all labs: " + fShutdownACKFromLabFromLabs.hasAllResponses());
        LOGGER.log(DistcompLevel.THREE, "Closing IO and stopping executors.");
        
        try {
            // Any Throwable is contained here so the shutdown call still returns. It surfaces only
            // as an assertion failure when assertions are enabled.
            fClosableConnections.run(shutdownEvent);
        } catch ( Throwable T ) {
            final String msg = "Caught a Throwable when calling Runnable to close IO and stop executors." + T.getClass().getName();
            assert false : msg;
        }
    }
    
    /**
     * Let the labs know that they can shutdown.
     */
    private void tellLabsToShutdown() {
        LOGGER.log(DistcompLevel.THREE, "Sending shutdown to all labs.");
        
        fOutGroup.sendToAll(new InitiateLabShutdown());
        // Blocks for at most sMAX_WAIT_FOR_ACK, so an unresponsive lab cannot stall the shutdown
        // indefinitely.
        fShutdownACKFromLabFromLabs.waitTillHasAllResponses(SessionConstants.sMAX_WAIT_FOR_ACK);
    }
    
    /**
     * When we have an error we need to cleanup any state within matlab and then
     * display an error message.  This has to happen within MATLAB so that
     * any call to pmode starts normally.
     */
    private void cleanupStateInMatlabAndError(final String errorID, final String errorMsg) {
        // Run the cleanup and the error on the MATLAB thread
        final MatlabWorker matlabWorker = new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                try {
                    this.eval("matlabpool exitleaveguiopen;");
                } catch (final MatlabException M) {
                    // This is okay to swallow since we are shutting down.
                }
                
                final int nlhs = 0;
                final Object[] rhs = new Object[] { errorID, errorMsg };
                final boolean waitForOutput = true;
                try {
                    // With nlhs 0, error raises the given ID and message in MATLAB. The resulting
                    // MatlabException is expected and ignored.
                    this.feval("error", rhs, nlhs, waitForOutput);
                } catch (final MatlabException M) {
                    // Again we are deliberately swallowing this exception.
                }
                
                return null; // the second stage callback doesn't need any arguments
            }
            
            public void runOnAWTEventDispatchThread(final Object arg) {
                // Do nothing with the second stage
            }
        };
        // Both evaluations run later on the MATLAB thread. This method returns without waiting for
        // them.
        matlabWorker.start();
    }
}
