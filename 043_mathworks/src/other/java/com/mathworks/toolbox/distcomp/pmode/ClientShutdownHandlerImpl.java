package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

/**
 * Shutdown handler for the client MATLAB.
 */
class ClientShutdownHandlerImpl implements ShutdownHandler {
    
    // Sessions out-going command group of labs
    private OutputGroup fOutGroup;

    // ErrorHandler for this session
    private ErrorHandler fErrorHandler;

    // A latch for recording ACKs from the labs
    private LabsResponseVector fShutdownACKFromLabFromLabs;

    // Flag indicating shutdown is under way
    private SyncBoolean fHasShutdown;

    /**
     * An object used to close session IO connections and
     * stop executors for this process.
     */
    private ClosableSessionConnections fClosableConnections;

    public ClientShutdownHandlerImpl(SessionService ss, 
                                     OutputGroup outGroup,
                                     ClosableSessionConnections closableConnections) {
        fHasShutdown = new SyncBoolean(false);
        fOutGroup = outGroup;
        // The ACK latch is sized from the destination count at construction, so "all responses"
        // means one ACK per destination counted then.
        fShutdownACKFromLabFromLabs = new LabsResponseVector(fOutGroup.getNumDestinations());
        fClosableConnections = closableConnections;
        fErrorHandler = ss.getErrorHandler();
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending shutdown cancellation message.");
    }


    /**
     * Causes the session to terminate normally (as opposed to an abnormal shutdown):
     * tells all labs to shut down, waits for their ACKs and then closes
     * the client's connections.
     *
     * Returns true if ACKs have been received from all labs.
     */
    public boolean normalShutdown() {
      //Only one of the ShutdownHandlers need to initiate the actual shutdown, so return
      //prematurely if we are currently shutting down.
      if(fHasShutdown.setValueGetOldValue(true)){
    	  // A later caller returns at once with the current ACK state, which can still be
    	  // incomplete while the first caller is waiting for ACKs.
    	  return fShutdownACKFromLabFromLabs.hasAllResponses();
      }

      PackageInfo.LOGGER.log(DistcompLevel.TWO, "Initiating a shutdown.");

      // Tell the error handler to stop reporting errors.
      fErrorHandler.deactivate();

      // Labs are told to shut down and waited on before the client's IO is closed; closing first
      // would leave no connection to send on or to receive ACKs over.
      tellLabsToShutdown();
      shutdownClient();
      // False when the wait timed out; the client has shut down either way.
      return fShutdownACKFromLabFromLabs.hasAllResponses();
    }


    /**
     * Shuts down without waiting for the labs and then raises the given error.
     * */
    public void forceShutdown(final String errorID, final String errorMsg) {
        // Shares the flag with normalShutdown, so whichever runs first acts and the other returns
        // without doing anything.
        if(fHasShutdown.setValueGetOldValue(true)){
          //Only one of the ShutdownHandlers need to initiate the actual shutdown,
    	  //so return prematurely if we are currently shutting down.
          return;
        }
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Initiating a forced shutdown.");
        // Tell the error handler to stop reporting errors.
        fErrorHandler.deactivate();

        // No shutdown request is sent to the labs and no ACKs are awaited.
        shutdownClient();

        // Runs after the connections are closed. The MATLAB work is only queued, and this method
        // returns without waiting for it.
        cleanupStateInMatlabAndError(errorID, errorMsg);
    }

    public void dispatch(Shutdown shutdownInfo, ProcessInstance lab) {
        // Only ShutdownACKFromLab is expected; with assertions disabled, anything else is ignored.
        if (shutdownInfo instanceof ShutdownACKFromLab) {
            fShutdownACKFromLabFromLabs.receivedResponse(lab);
        } else {
            String errMsg = "Received an unexpected class " +
                shutdownInfo.getClass().getName();
            assert (false): errMsg;
        }
    }

    public void sessionStartupComplete() {
        // Nothing to do here.
    }

    public boolean hasShutdownBegun() {
        return fHasShutdown.getValue();
    }


    private void shutdownClient() {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Did we receive ACK from all labs: "
             + fShutdownACKFromLabFromLabs.hasAllResponses());
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closing IO and stopping executors.");
        try {
            // Any Throwable from closing is caught and only asserted, so callers of shutdown never
            // see it.
            fClosableConnections.run();
        } catch (Throwable t){
            String errMsg =
                "Caught a throwable when calling Runnable to close " +
                 "IO and stop executors.";
            assert (false): errMsg + t.getClass().getName();
        }
    }

    /**
     * Sends a termination request to all labs.
     *
     * Postcondition: waits (for a max amount of time specified by
     * SessionConstants.sMAX_WAIT_FOR_ACK) until it receives acknowledgements from
     * each of the labs.
     */
    private void tellLabsToShutdown() {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending shutdown to all labs.");
        fOutGroup.sendToAll(new InitiateLabShutdown());
        // Bounded wait: returns after sMAX_WAIT_FOR_ACK even if some labs never answer.
        fShutdownACKFromLabFromLabs.waitTillHasAllResponses(SessionConstants.sMAX_WAIT_FOR_ACK);
    }

    /**
     * Closes the matlabpool (leaving the GUI open) and then raises the given
     * error in the client MATLAB.
     *
     * @param errorID  - the error ID of the problem
     * @param errorMsg - the error message detailing the problem
     */
    private void cleanupStateInMatlabAndError(final String errorID,
                                              final String errorMsg) {
        MatlabWorker mWorker = new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                // Each MATLAB call has its own try, so failing to close the pool does not stop the
                // error from being raised.
                try {
                    // Attempt to close all open matlabpools (leaving the GUI open).
                    eval("matlabpool exitleaveguiopen;");
                } catch (MatlabException e) {
                    // Ignore if we fail to exit.
                }
                
                // Issue the error to the MATLAB output at the client.
                try {
                    this.feval("error", new Object[] { errorID, errorMsg }, 0, true);
                } catch (MatlabException e) {
                    // Ignore since the Client is going down
                }

                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                // Do nothing.
            }
        };

        // Returns at once; runOnMatlabThread runs later on the MATLAB thread.
        mWorker.start();
    }
}
