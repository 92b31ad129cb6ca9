package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The implementation of the Labs interface through which M code and interrupt
 * requests are sent to the labs.
 */
public class LabsImpl implements Labs {
    /** The send destination. */
    private final OutputGroup fOutGroup;

    /** A list of pending commands in the queue; the labs could currently be busy. */
    private final List<PendingCommand> fPendingQueue;

    /** Are the labs currently busy running M code? */
    private final AtomicBoolean fLabsAreBusy;

    /** The main entity that keeps track of the labs state and calls an interested observer when labs are not-busy. */
    private final LabsStateTracker fLabsStateTracker;
    
    /** The object that handles M code results. */
    private final RemoteResultsHandler fResultsHandler;
    
    /**
     * LabsImpl created objects are not valid until this call completes.
     * 
     * @param service
     * @param sendDest
     * @return a pointer to a LabsImpl object
     */
    public static LabsImpl create(final SessionService service, final OutputGroup sendDest) {
        final LabsImpl retObj = new LabsImpl(service, sendDest);
        retObj.init();
        return retObj;
    }

    /** The real constructor for this object. */
    private LabsImpl(final SessionService service, final OutputGroup sendDest) {
        fOutGroup = sendDest;
        // Commands wait here in order of arrival and are removed from the head.
        fPendingQueue = Collections.synchronizedList(new LinkedList<PendingCommand>());
        fLabsAreBusy = new AtomicBoolean(false);

        // The tracker expects a status from every destination before it reports the labs idle.
        fLabsStateTracker = new LabsStateTrackerImpl(service, fOutGroup.getNumDestinations());
        // Built after the tracker it reports into.
        fResultsHandler = new RemoteResultsHandlerImpl(service, fLabsStateTracker);
    }

    /**
     * In the second phase of construction:
     *  1. Set the IdleListener for the Labs state tracker to the internal Listener.
     */
    private void init() {
        // IMPORTANT: You must make this call after all other objects (fPendingQueue,
        // fLabsAreBusy) are initialized.
        fLabsStateTracker.setIdleListener(new LabsStateListener() {
            // Called on the listener executor. onLabsAreIdle is synchronized on this, so it cannot
            // interleave with eval or the interrupt methods.
            public void labsAreIdle() {
                onLabsAreIdle();
            }
        });
    }

    /**
     * Perform M code on the labs without a completion observer.
     * 
     * Evaluation requests are queued if the labs are already busy and processed in order of arrival.
     * 
     * @param mcode
     */
    public synchronized void eval(final String mcode) {
        // A null observer means results are not passed to any caller-supplied observer.
        eval(mcode, null);
    }
    
    /**
     * Perform M code on the labs and print the console output.  These completion observer
     * methods are called only for M code.  The interrupt method has an equivalent completion 
     * observer method.
     * 
     * @param mcode
     */
    public synchronized void evalConsoleOutput(final String mcode) {
        eval(mcode, new LabsCompletionObserver() {
            public void handleOutput(final String output, final ProcessInstance source) {
                // Output is printed exactly as received, with no newline or lab prefix added.
                System.out.print(output);
            }
            
            // Execution statuses are deliberately ignored for console evaluation.
            public void handleExecStatus(final int status, final ProcessInstance source) {
                
            }
        });
    }
    
    /**
     * The M code to run on the labs.  The completion observer receives the console output
     * and execution status from each lab, so we know which lab gave what.
     * 
     * Evaluation requests are queued if the labs are already busy and processed in order of arrival.
     * 
     * @see com.mathworks.toolbox.distcomp.pmode.Labs#eval(String, LabsCompletionObserver)
     */
    public synchronized void eval(final String mcode, final LabsCompletionObserver resultsObserver) {
        assert mcode != null : "M command string must not be null.";

        // If the labs are busy we must wait in a queue ...
        if (fLabsAreBusy.get()) {
            // The busy check and the enqueue are under the same lock as onLabsAreIdle, so a
            // command cannot be lost between the labs going idle and being queued.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Adding command to pending queue: " + mcode);
            fPendingQueue.add(new PendingCommand(mcode, resultsObserver));
        } 
        // ... otherwise we just run the command on the labs.
        else {
            // Runs immediately only when nothing is running; the queue is already empty in that
            // case because onLabsAreIdle drains it whenever the labs go idle.
            runCommand(mcode, resultsObserver);
        }
    }

    /**
     * Run a feval on a specific lab.
     * 
     * @return a queue that will contain the return messages
     */
    public synchronized BlockingQueue<ReturnMessage> fevalOnLab(final int labIndex,
                                                                 final String functionString,
                                                                 final Object[] inputs,
                                                                 final int nlhs) {
        assert functionString != null : "Function string must not be null.";
        // Lab indices are 1-based: valid values run from 1 to getNumLabs().
        assert labIndex > 0 && labIndex <= getNumLabs() : "labindex must be between 1 and numlabs.";
        assert nlhs >= 0 : "nlhs cannot be less than zero";
        // Unbounded, so put never blocks the messaging callback. The caller takes from this queue
        // to wait for results.
        final LinkedBlockingQueue<ReturnMessage> results = new LinkedBlockingQueue<ReturnMessage>();
        final MFevalCommand command = new MFevalCommand(functionString, inputs, nlhs, MFevalCommand.ConsoleOutput.Return);
        final MessageObserver blockingMatlabEvalObserver = new MessageObserver() {
            public void completed(final ReturnMessage message, final ProcessInstance source) {
                try {
                    // Every message, output included, is queued for the caller. Output is also
                    // echoed to the console.
                    results.put(message);
                } catch (InterruptedException ie) {
                    // Ignored.
                }
                
                if (message instanceof CmdWinOutput) {
                    CmdWinOutput output = (CmdWinOutput) message;
                    for (String outString : output.getStrings()) {
                        System.out.print(outString);
                    }
                }
            }            
        };
        // Bypasses the busy flag, the pending queue and the state tracker, so it runs regardless
        // of any command in progress.
        fOutGroup.sendTo(ProcessInstance.getLabInstance(labIndex), command, blockingMatlabEvalObserver);
        return results;
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.pmode.Labs#getNumLabs()
     */
    public int getNumLabs() {
        // The number of labs is the number of destinations in the output group.
        return fOutGroup.getNumDestinations();
    }
    
    /**
     * Return the number of commands pending for execution.
     * 
     * @return the number of commands pending
     */
    public int getNumPending() {
        return fPendingQueue.size();
    }
    
    /**
     * Is the lab set of machines busy executing a command ?
     * 
     * @return true if the answer is yes
     */
    public boolean isRunningCommand() {
        return fLabsAreBusy.get();
    }
    
    /**
     * See the comments for the equivalent method in Labs.java.
     * @see com.mathworks.toolbox.distcomp.pmode.Labs#interrupt()
     */    
    public synchronized void interrupt() {
        // No observer: interrupt results are discarded.
        interrupt(null);
    }

    /**
     * See the comments for the equivalent method in Labs.java.
     * @see com.mathworks.toolbox.distcomp.pmode.Labs#interrupt(LabsCompletionObserver)
     */    
    public synchronized void interrupt(final LabsCompletionObserver resultsObserver) {
        doInterrupt(resultsObserver);
    }

    /**
     * See the comments for the equivalent method in Labs.java.
     * @see com.mathworks.toolbox.distcomp.pmode.Labs#interruptAndRemovePendingCommands()
     */    
    public synchronized void interruptAndRemovePendingCommands() {
        interruptAndRemovePendingCommands(null);
    }

    /**
     * See the comments for the equivalent method in Labs.java.
     * @see com.mathworks.toolbox.distcomp.pmode.Labs#interruptAndRemovePendingCommands(LabsCompletionObserver)
     */    
    public synchronized void interruptAndRemovePendingCommands(final LabsCompletionObserver resultsObserver) {
        // Cleared before interrupting, so when the interrupted command finishes and the labs go
        // idle there is nothing left to run.
        fPendingQueue.clear();
        doInterrupt(resultsObserver);
    }
    
    /**
     * Method used internally to send an interrupt request to all the labs.
     * 
     * @param observer the LabsCompletionObserver whose methods will be called back after this interrupt operation completes.
     */
    private void doInterrupt(final LabsCompletionObserver observer) {
        final MInteractiveInterrupt message = new MInteractiveInterrupt();
        // The tracker is told before the message is sent, so a running command's statuses are
        // marked as possibly interrupted.
        fLabsStateTracker.interruptStarting();
        if (observer == null) {
            // Without an observer, no callback handles the interrupt results.
            fOutGroup.sendToAll(message);
        } else {
            MessageObserver sendMessageObserver = new MessageObserver() {
                public void completed(final ReturnMessage result, final ProcessInstance source) {
                    // Only interrupt results are forwarded; other return messages are ignored.
                    if (result instanceof MInterruptResult) {
                        final MInterruptResult exec = (MInterruptResult) result;
                        observer.handleExecStatus(exec.getRawStatus(), source);
                    }
                }
            }; 
            fOutGroup.sendToAll(message, sendMessageObserver);
        }
    }
    
    /**
     * Dequeue a pending command and eval it on the labs.  This method is called
     * when the labs have become idle.
     */
    private void evalNextCommand() {
        // Is there work in the queue?
        if(!fPendingQueue.isEmpty()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Evaluating a pending command.");
            // Removing index 0 takes the oldest command first.
            final PendingCommand pendingCommand = fPendingQueue.remove(0);
            
            // Fetch and run the next command.
            runCommand(pendingCommand.fCommand, pendingCommand.fObserver);
        }
    }

    
    /**
     * Run an M code message on all the labs and pass the results of the command on
     * to the results handler.
     * 
     * @param mcode the M code string to evaluate.
     * @param resultsObserver a completion observer object which will be called back when the labs go idle.
     */
    private void runCommand(final String mcode, final LabsCompletionObserver resultsObserver) {
        // Callers must clear the busy flag first; onLabsAreIdle does this before evalNextCommand.
        assert fLabsAreBusy.get() == false : "In runCommand while labs are busy.";
        
        final MCommand command = new MInteractiveEvalCommand(mcode);
        // The sequence number ties returned output and statuses to this command.
        final long sequenceNumber = command.getSequenceNumber();

        // Register the command with the results handler before it is sent.
        fResultsHandler.setCurrentCommand(sequenceNumber, resultsObserver);
        
        // Set the busy flag to true and do the other stuff which needs to
        // indicate that we're running a command.
        fLabsAreBusy.set(true);
        // The tracker must hold this sequence number before any lab can reply, because it asserts
        // that every status matches.
        fLabsStateTracker.cmdStarting(sequenceNumber);
        
        final MessageObserver resultsHandler = new MessageObserver() {
            public void completed(final ReturnMessage result, final ProcessInstance source) {
                // Runs on whatever thread delivers the message, without the lock on this.
                handleReturnMessage(result, source);
            }};
        
        // Send the M code off to the labs for remote execution.
        fOutGroup.sendToAll(command, resultsHandler);
    }
    
    /**
     * The callback function that handles any messages that are returned
     * from the labs to the client.
     * 
     * @param result a return message (either output or command execution status)
     * @param source the lab that returned it.
     */
    private void handleReturnMessage(final ReturnMessage result, final ProcessInstance source) {
        if (result instanceof CmdWinOutput) {
            CmdWinOutput output = (CmdWinOutput) result;
            fResultsHandler.handleOutput(output, source);
        } else if (result instanceof CmdExecResults)  {
            if (fResultsHandler == null) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Should not receive command execution results on the labs.");
                assert false : "Should not receive command execution results on the labs.";
            }
            
            CmdExecResults execResults = (CmdExecResults) result;
            fResultsHandler.handleExecStatus(execResults, source);
        }
    }
    
    /**
     * Callback function that is called when the labs are done running M code.  
     * It does two things:
     *  1. Set the fLabsAreBusy flag to false.
     *  2. Run the next command if there are any commands to run.
     */
    private synchronized void onLabsAreIdle() {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "LabsImpl informed us that labs became idle.");
        
        // Cleared before evalNextCommand because runCommand asserts the labs are not busy. It is
        // set again if a queued command is started.
        fLabsAreBusy.set(false);

        // This call should be done last in this function since it sends the next M code to the labs.
        evalNextCommand();
    }


}
