package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.util.Executor;

/**
 * Keep track of the commands sent to the labs.  This means both command window
 * output and command execution status.  This class is stateful and must be 
 * informed of the arrival of command window output or execution statuses.
 */
class LabsStateTrackerImpl implements LabsStateTracker {
    /** Command sequence number on the labs; -1 means we're idle, anything else means we're running a command. */ 
    private long fSequenceNumber;
    /** Keeps track of which labs have responded to the current command. */
    private LabsResponseVector fCommandResponses;
    /** A vector that keeps track of the returned results on the labs; this should all be the same. */
    private RawMatlabStatusTracker fExecStatus;
    /** The listener to call when we get status from all labs. */
    private LabsStateListener fIdleListener;
    /** The executor on which the idle listener is called. */
    private Executor fListenerExec;
    /** The error handler that points errors that are obtained from the listener executor back to the session. */
    private ErrorHandler fErrorHandler;
    /** Sequence number value denoting that there are currently no commands running on the labs. */
    private static final int NO_COMMAND_RUNNING = -1;
    
    /**
     * The constructor for the LabsStateTrackerImpl.
     * 
     * @param service
     * @param numLabs
     */
    public LabsStateTrackerImpl(final SessionService service, final int numLabs) {
        // Get the executor used to call the idle listener after the exec status
        // has arrived from all labs.
        fListenerExec = service.getListenerExecutor();
        // Used to report to the session when the listener executor rejects work.
        fErrorHandler = service.getErrorHandler();
        
        // The int constant is widened to a long for comparison with sequence numbers.
        fSequenceNumber = NO_COMMAND_RUNNING;
        fExecStatus = new RawMatlabStatusTracker(numLabs);
        fIdleListener = null;
        fCommandResponses = new LabsResponseVector(numLabs);
    }

    /**
     * Notification that a new command is starting on the labs.
     */
    public synchronized void cmdStarting(final long seqNum) {
        // This check is an assertion only; with assertions disabled, a second command silently
        // replaces the tracked one.
        assert fSequenceNumber == NO_COMMAND_RUNNING :
            "Cannot execute two commands simultaneously on the labs.";
        fSequenceNumber = seqNum;
        // Responses and statuses from the previous command are discarded.
        fCommandResponses.clearAll();
        fExecStatus.clearAll();
    }
    
    /**
     * Notification that an interrupt of the labs is starting.
     */
    public synchronized void interruptStarting() {
        if (fSequenceNumber != NO_COMMAND_RUNNING) {
            // With no command running, an interrupt leaves no record.
            fExecStatus.setPossiblyInterrupted();
        } 
    }

    /**
     * A message from the labs that they have sent command window output to us.
     *
     * @param seqNum the command sequence number.
     * @param source the lab that sent the output
     */
    public synchronized void outputArrived(long seqNum, ProcessInstance source) {
        // Output only checks the sequence number; it does not count as a response.
        assert fSequenceNumber == seqNum : 
            "Received command window output from lab " + source + " for an unknown command " + seqNum + ".\n";
    }

    /**
     * A message that a lab has returned a command execution status to us.  If we get a 
     * message from all labs that they've finished then we call an observer that indicates 
     * this fact to the outside world.
     *
     * @param status the raw status returned by MATLAB.
     * @param seqNum the command sequence number
     * @param source the lab that returned the status
     */
    public synchronized void statusArrived(int status, long seqNum, ProcessInstance source) {
        assert fSequenceNumber == seqNum : 
            "Received command execution status from lab " + source + " for an unknown command " + seqNum + ".\n";
        
        // Mark that we received a command execution status for this lab.
        fCommandResponses.receivedResponse(source);
        // The response is recorded before the completeness check, so the last lab's status is
        // included in the consistency test.
        fExecStatus.setStatus(status, source);
        
        // When we get to this point we're done and can fire the labsAreIdle() method off
        // in the listener thread.
        if (fCommandResponses.hasAllResponses()) {
            // Reset before the listener is queued, so a command started from the listener passes
            // the cmdStarting assertion.
            fSequenceNumber = NO_COMMAND_RUNNING;
            fCommandResponses.clearAll();            
            // An inconsistent status is logged and asserted, but the labs are still reported idle.
            if (!fExecStatus.isOK()) {
                String msg = "Command execution status is inconsistent across the labs:\n" + fExecStatus.toString();
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, msg);
                assert false : msg;
            }
            
            // With no listener set, this idle transition is not delivered later.
            if (fIdleListener != null) {
                runIdleListener();
            }
        }
    }

    /**
     * Set the IdleListener to which we will notify if we get a message from
     * every lab that a command has been completed.
     *
     * @param listener
     */
    public synchronized void setIdleListener(LabsStateListener listener) {
        // The listener may be set only once.
        assert fIdleListener == null : "Setting the idle listener twice.";
        fIdleListener = listener;
    }    

    /**
     * Queue up the idle listener in a special executor.
     * 
     * Leaves the LabStateTrackerImpl state unchanged.
     */
    private void runIdleListener() {
        try {
            fListenerExec.execute(new Runnable() {
                // The listener is captured when queued, so the executor runs the listener that was
                // set at that moment.
                final LabsStateListener fListener = fIdleListener;
                public void run() {
                    try {
                        // Runs on the executor thread outside this object's lock, so the listener
                        // may call back into this tracker.
                        fListener.labsAreIdle();
                    } 
                    catch (Throwable t) {
                        // We don't know what problems the client of this callback can have,
                        // so just log the exception.
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "LabsStateListener threw a Throwable.", t);
                    }
                }
            });
        } 
        catch (Executor.ExecutorDestroyedException ede) {
            // This should never happen.  But if it does, reach out to the
            // communication layer and scrap the session.
            fErrorHandler.executorError(ede);
        }
        // Don't throw a generic catch Throwable block here; namely it could invoke
        // the integrity handler on many spurious errors.  Furthermore, the run
        // method bears all the responsibility for executing a good quality listener. 
    }
}
