package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The MATLAB-side (client) implementation of the Labs interface.  This class 
 * provides simultaneous execution of many Matlab commands across the group of 
 * labs.
 */
public class LabsImpl implements Labs {

    // The lab-facing device.
    private final RoleOutputGroup fOutGroup;
    // Commands that have arrived while the labs are working, by arrival order.
    private final List<PendingCommand> fPendingQueue;
    // True if the labs are running a command.
    private final AtomicBoolean fLabsAreBusy;
    // The tracker of labs state, measuring work being done.
    private final LabsStateTracker fLabsStateTracker;
    // Handler of thread to collect Matlab evaluation return information.
    private final RemoteResultsHandler fResultsHandler;
    // The lab instances associated with this PMode session.
    private final List<ProcessInstance> fLabInstances;
    
    /**
     * @param out The lab-facing group of outputs.
     * @return A new instance of the LabImpl.
     */
    public static LabsImpl create(SessionService service, RoleOutputGroup out) {
        // The idle listener is registered only after the constructor has returned, so the tracker
        // never holds a partly built LabsImpl.
        LabsImpl labs = new LabsImpl(service, out);
        labs.init();
        return labs;
    }

    private LabsImpl(SessionService service, RoleOutputGroup out) {
        fOutGroup = out;
        fPendingQueue = Collections.synchronizedList(new LinkedList<PendingCommand>());
        fLabsAreBusy = new AtomicBoolean(false);
        // The lab set is fixed at creation; getNumLabs and every broadcast use only the labs
        // connected at this point.
        fLabInstances = fOutGroup.getConnectedProcessInstances();
        fLabsStateTracker = new LabsStateTrackerImpl(service, fLabInstances);
        fResultsHandler = new RemoteResultsHandlerImpl(service,
                                                       fLabsStateTracker);
    }
    
    private void init() {
        // Set the LabsStateTracker to invoke our listener when the labs are idle.
        fLabsStateTracker.setIdleListener(new LabsStateListener() {
                @Override public void labsAreIdle() {
                    onLabsAreIdle();
                }
        });
    }
    
    /**
     * Fire and forget: with no observer, output and status for this command reach no caller.
     */
    public synchronized void eval(String mstatement) {
        eval(mstatement, null);
    }
    
    /**
     * Output from every lab is printed to standard output as it arrives; the execution status is
     * ignored.
     */
    public synchronized void evalConsoleOutput(final String mstatement) {
        eval(mstatement, new LabsCompletionObserver() {
           public void handleOutput(String output, ProcessInstance source) {
               System.out.print(output); 
           }
           public void handleExecStatus(int rawStatus, ProcessInstance source) { }
        });
    }
    
    @Override
    public synchronized void eval(String mstatement, LabsCompletionObserver callback) {
        assert (mstatement != null) : "M command string must not be null.";
        
        // Only one command runs on the labs at a time. Later commands wait in arrival order and
        // are started by onLabsAreIdle.
        if (fLabsAreBusy.get()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Adding command to pending queue: " + mstatement);
            fPendingQueue.add(new PendingCommand(mstatement, callback));
        } else {
            runCommand(mstatement, callback);
        }
    }
    
    /**
     * This bypasses the pending queue and the busy flag, so it can reach a lab while an eval is
     * still running there.
     */
    public synchronized BlockingQueue<ReturnMessage> fevalOnLab(
            int labIndex, String function, Object[] inputArguments, int nlhs) {
        assert (function != null) : "Function string must not be null.";
        // Lab indices are 1-based: for 4 labs, the valid range is 1 to 4.
        assert ((labIndex > 0) && (labIndex <= this.getNumLabs())) 
                : "labindex must be between 1 and numlabs.";
        assert (nlhs >= 0) : "nlhs cannot be less than zero";
        
        final BlockingQueue<ReturnMessage> queue = new LinkedBlockingQueue<ReturnMessage>();
        MFevalCommand command = new MFevalCommand(function, 
                                                  inputArguments, 
                                                  nlhs,
                                                  MFevalCommand.ConsoleOutput.Return);
        // Every return message from the lab lands in the queue, including command window output.
        // The queue is unbounded, so put does not wait for a reader.
        RoleMessageObserver observer = new RoleMessageObserver() {
            @Override public void completed(ReturnMessage result, ProcessInstance source) {
                try {
                    // Put the returned value into the queue.
                    queue.put(result);
                } catch (InterruptedException e) {
                    // Interrupted while waiting to place the result in the queue.
                }
                
                // Console output is printed here as well as being queued.
                if (result instanceof CmdWinOutput) {
                    for (String s : ((CmdWinOutput) result).getStrings()) {
                        System.out.print(s);
                    }
                }
            }
        };
        // Send the eval to the requested labindex.
        fOutGroup.sendTo(ProcessInstance.getLabInstance(labIndex), command,
                         observer);
        return queue;
    }
    

    @Override
    public int getNumLabs() {
        return fLabInstances.size();
    }
    
    @Override
    public List<ProcessInstance> getLabInstances() {
        // Callers get a copy, so changing it does not alter the labs this instance sends to.
        return new ArrayList<ProcessInstance>(fLabInstances);
    }
    
    /**
     * @return The number of pending commands.
     */
    public int getNumPending() {
        // Not synchronized on this object; the list is a synchronized list, so the size read is
        // consistent.
        return fPendingQueue.size();
    }
    
    /**
     * @return True if the labs are running a command.
     */
    public boolean isRunningCommand() {
        return fLabsAreBusy.get();
    }
    
    @Override
    public synchronized void interrupt() {
        interrupt(null);
    }
    
    @Override
    public synchronized void interrupt(LabsCompletionObserver observer) {
        doInterrupt(observer);
    }

    @Override
    public synchronized void interruptAndRemovePendingCommands() {
        interruptAndRemovePendingCommands(null);
    }

    @Override
    public synchronized void interruptAndRemovePendingCommands(LabsCompletionObserver observer) {
        // The queue is emptied before the interrupt goes out. The idle callback that follows the
        // interrupted command then finds nothing left to run.
        fPendingQueue.clear();
        doInterrupt(observer);
    }

    private void doInterrupt(final LabsCompletionObserver observer) {
        MInteractiveInterrupt interrupt = new MInteractiveInterrupt();
        
        // Tell the labs state tracker that we're sending an interrupt. This is
        // because circumstances can prevent us from ever receiving an execution
        // status of interrupted.
        fLabsStateTracker.interruptStarting();
        
        if (observer == null) {
            // No reason to wait for the result.
            fOutGroup.sendTo(fLabInstances, interrupt);
        } else {
            RoleMessageObserver roleObserver = new RoleMessageObserver() {
                @Override public void completed(ReturnMessage message, ProcessInstance source) {
                    // Only interrupt results reach the observer, one call per lab; other messages
                    // are ignored.
                    if (message instanceof MInterruptResult) {
                        MInterruptResult result = (MInterruptResult) message;
                        observer.handleExecStatus(result.getRawStatus(), source);
                    }
                }
            };
            fOutGroup.sendTo(fLabInstances, interrupt, roleObserver);
        }
    }
    
    /**
     * Called only from onLabsAreIdle while the lock is held. At most one queued command starts per
     * idle event.
     */
    private void evalNextCommand() {
        // Send the next command, if there is one.
        if (!fPendingQueue.isEmpty()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Evaluating a pending command.");
            PendingCommand pendingCommand = fPendingQueue.remove(0);
            runCommand(pendingCommand.fCommand, pendingCommand.fObserver);
        }
    }
    
    private void runCommand(String mstatement, LabsCompletionObserver callback) {
        assert !fLabsAreBusy.get() : "In runCommand while labs are busy.";
        
        MCommand command = new MInteractiveEvalCommand(mstatement);
        long sn = command.getSequenceNumber();
        // The results handler and the state tracker learn the sequence number before the send. A
        // reply that arrives at once is then matched to this command and its callback.
        fResultsHandler.setCurrentCommand(sn, callback);
        
        // The labs are now busy running this command.
        fLabsAreBusy.set(true);
        // Notify the state tracker of the new command.
        fLabsStateTracker.cmdStarting(sn);
        
        // Create a message observer for sending and receiving the return
        RoleMessageObserver observer = new RoleMessageObserver() {
            @Override public void completed(ReturnMessage message, ProcessInstance source) {
                handleReturnMessage(message, source);
            }
        };
        fOutGroup.sendTo(fLabInstances, command, observer);
    }
    
    private void handleReturnMessage(ReturnMessage message, ProcessInstance source) {
        // Message types other than these two are ignored.
        if (message instanceof CmdWinOutput) {
            CmdWinOutput cmdWinOutput = (CmdWinOutput) message;
            fResultsHandler.handleOutput(cmdWinOutput, source);
        } else if (message instanceof CmdExecResults) {
            if (fResultsHandler == null) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, 
                           "Should not receive command execution results on the labs.");
                assert (false) : "Should not receive command execution results on the labs.";
            }
            CmdExecResults result = (CmdExecResults) message;
            fResultsHandler.handleExecStatus(result, source);
        }
    }

    /**
     * Runs on the listener executor thread. It is synchronized so that it does not interleave with
     * eval deciding between queueing and running.
     */
    private synchronized void onLabsAreIdle() {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "LabsImpl informed us that labs became idle.");
        // They're done, no more waiting.
        fLabsAreBusy.set(false);
        evalNextCommand();
    }
    
}
