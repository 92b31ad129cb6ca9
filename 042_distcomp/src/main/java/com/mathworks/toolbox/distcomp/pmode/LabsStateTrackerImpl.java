package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Tracks one command at a time. The labs count as idle once every lab has reported an execution
 * status for the current sequence number.
 */
class LabsStateTrackerImpl implements LabsStateTracker {
 
    // Sequence number of the current command, or NO_COMMAND_RUNNING if there isn't one.
    private long fSequenceNumber;
    // Command results received from the various labs for this command.
    private LabsResponseVector fCommandResponses;
    // Execution status the labs have reported.
    private RawMatlabStatusTracker fExecStatus;    
    // Callback notified when the labs become idle.
    private LabsStateListener fIdleListener;
    // Handles running of the idle listener off of the responding thread.
    private ExecutorService fListenerExec;
    // Handles executor errors.
    private ErrorHandler fErrorHandler;
    // A constant used to indicate when there's no command running on the pool.
    private static final int NO_COMMAND_RUNNING = -1;
    
    /**
     * Creates a new LabsStateTracker that will keep track of command output across 
     * the lab group.
     * @param labInstances The ProcessInstances of the labs connected to this device.
     */
    public LabsStateTrackerImpl(SessionService service, List<ProcessInstance> labInstances) {
        fListenerExec = service.getListenerExecutor();
        fErrorHandler = service.getErrorHandler();
        // -1 marks "no command"; real sequence numbers are assumed never to take this value.
        fSequenceNumber = (long) NO_COMMAND_RUNNING;
        fExecStatus = new RawMatlabStatusTracker(labInstances);
        fIdleListener = null;
        fCommandResponses = new LabsResponseVector<ProcessInstance>(labInstances);
    }

    /**
     * Precondition: the previous command has completed. Responses and status from the last command
     * are discarded.
     */
    public synchronized void cmdStarting(long sn) {
        assert (fSequenceNumber == NO_COMMAND_RUNNING) :
            "Cannot execute two commands simultaneously on the labs.";

        fSequenceNumber = sn;
        fCommandResponses.clearAll();
        fExecStatus.prepareForNewCommand();
    }
    
    /**
     * Only flags the status tracker. The sequence number and the responses collected so far are
     * left unchanged.
     */
    public synchronized void interruptStarting() {
        fExecStatus.setPossiblyInterrupted();
    }

    /**
     * Output only checks the sequence number; it never counts toward completion, and only
     * statusArrived does.
     */
    public synchronized void outputArrived(long sn, ProcessInstance source) {
        assert (fSequenceNumber == sn) : "Received command window output from lab " 
                                         + source + " for an unknown command " 
                                         + sn + ".\n";
    }
    
    public synchronized void statusArrived(int status, long sn, ProcessInstance source) {
        assert (fSequenceNumber == sn) : "Received command execution status from lab " 
                                         + source + " for an unknown command " 
                                         + sn + ".\n";
        
        // Receive the status as is.
        fCommandResponses.receivedResponse(source);
        fExecStatus.setStatus(status, source);
        
        if (fCommandResponses.hasAllResponses()) {
            // The labs have completed this command.
            fSequenceNumber = (long) NO_COMMAND_RUNNING;
            fCommandResponses.clearAll();
            
            // Inconsistent statuses are only logged, and asserted when assertions are on. The idle
            // listener still runs.
            if (!fExecStatus.isOK()) {
                String errMesg = "Command execution status for command " + sn +  
                    " is inconsistent across the labs:\n" + fExecStatus.toString();
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, errMesg);
                assert (false) : errMesg;
            }
            
            if (fIdleListener != null) {
                runIdleListener();
            }
        }
    }
    
    public synchronized void setIdleListener(LabsStateListener l) {
        assert (fIdleListener == null) : "Setting the idle listener twice.";

        fIdleListener = l;
    }
    
    private void runIdleListener() {
        // Notify the idle listener on the listener executor so that the thread
        // that's receiving output is not held up.  Any Throwable from the
        // listener is caught and logged.
        try {
            // The listener runs on another thread, so it may run after this method and the lock
            // have been released.
            fListenerExec.execute(new Runnable() {
                // Save the fIdleListener in case it is reset.
                final LabsStateListener fListener = fIdleListener;
                public void run() {
                    try {
                        fListener.labsAreIdle();
                    } catch (Throwable t) {
                        // Log anything the listener throws.
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "LabsStateListener threw a Throwable.", t);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // The executor rejected the task, e.g. because it is shutting down.
            fErrorHandler.executorError(e);
        }
    }
    
}
