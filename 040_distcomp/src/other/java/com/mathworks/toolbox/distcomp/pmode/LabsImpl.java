/*
 * Runs interactive commands on all connected lab processes one at a time. eval starts a command at
 * once when the labs are idle and otherwise queues it. runCommand marks the labs busy, registers
 * the command's sequence number with the results handler and state tracker, then broadcasts it
 * through the role output group. Replies return through a RoleMessageObserver to
 * RemoteResultsHandler, and when LabsStateTracker reports the labs idle, onLabsAreIdle clears the
 * busy flag and starts the next queued command. The public entry points synchronize on this
 * instance, so queueing, dispatch and connection changes do not interleave.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.AbstractRoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

/**
 * LabsImpl knows how to start asynchronous commands on the labs and
 * to interrupt commands that are running.
 */
public class LabsImpl implements Labs, CommunicationObserver {

    /** Queue of commands waiting to be evaluated. */
    private final List<PendingCommand> fPendingQueue;

    /** Atomic reference indicating whether the labs are busy with a command. */
    private final AtomicBoolean fLabsAreBusy;

    /** Maps communication instances to process roles. */
    private final SessionRoleMapping fRoleMapping;

    /** Helper for sending commands to the labs. */
    private final RoleOutputGroup fOutGroup;

    /** Handles results returned from the labs. */
    private final RemoteResultsHandler fResultsHandler;

    /** Helper class to track worker state. */
    private final LabsStateTracker fLabsStateTracker;

    /** List of labs that are connected (not dead). */
    private final List<ProcessInstance> fLabInstances;

    /**
     * The idle listener is attached in init, after construction, so the anonymous class capturing
     * this is not published from the constructor.
     */
    public static LabsImpl create(final SessionService service) {
        final LabsImpl impl = new LabsImpl(service);
        impl.init();
        return impl;
    }

    /**
     * Order matters: the lab list must exist before the state tracker that receives it, and the
     * tracker before the results handler built on it.
     */
    private LabsImpl(final SessionService service) {
        fOutGroup = service.getRoleCommGroup();
        fPendingQueue = Collections.synchronizedList(new LinkedList<>());
        fLabsAreBusy = new AtomicBoolean(false);
        // This list is mutated later by communicationLost and communicationEstablished;
        // getLabInstances hands out copies.
        fLabInstances = fOutGroup.getConnectedProcessInstances();
        fLabsStateTracker = new LabsStateTrackerImpl(service, fLabInstances);
        fResultsHandler = new RemoteResultsHandlerImpl(service, fLabsStateTracker);
        fRoleMapping = service.getRoleMapping();
    }

    private void init() {
        fLabsStateTracker.setIdleListener(new LabsStateListener() {
            @Override
            public void labsAreIdle() { onLabsAreIdle(); }
        });
    }

    public synchronized void eval(final String command) {
        this.eval(command, null);
    }

    /**
     * Prints each lab's output to standard output and ignores the lab list, exec status and abort
     * callbacks.
     */
    public synchronized void evalConsoleOutput(final String command) {
        this.eval(command, new LabsCompletionObserver() {
            public void handleLabList(final List<ProcessInstance> instances) { }
            public void handleOutput(final String output, final ProcessInstance instance) {
                System.out.print(output);
            }
            public void handleExecStatus(final int execStatus, final ProcessInstance instance) { }
            public void handleLabAborted(final ProcessInstance instance) { }
        });
    }

    @Override
    public synchronized void eval(final String command, final @Nullable LabsCompletionObserver observer) {
        assert command != null : "M command string must not be null.";

        // While a command is running, new commands are appended and later run in arrival order,
        // one per idle notification. With A running, B then C wait, and C starts only after B
        // finishes.
        if (fLabsAreBusy.get()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Adding command to pending queue: " + command);
            fPendingQueue.add(new PendingCommand(command, observer));
        } else {
            runCommand(command, observer);
        }
    }

    /**
     * Sends one feval to a single lab, indexed from 1, outside the busy flag and pending queue.
     * Each reply is put on the returned queue for the caller to take, and command-window text is
     * also printed.
     */
    public synchronized BlockingQueue<ReturnMessage> fevalOnLab(final int lab, final String commandString,
                                                                final Object[] varToEvaluate, final int nargout) {
        assert commandString != null : "Function string must not be null.";
        assert lab > 0 && lab <= getNumLabs() : "labindex must be between 1 and numlabs.";
        assert nargout >= 0 : "nlhs cannot be less than zero";

        final BlockingQueue<ReturnMessage> queue = new LinkedBlockingQueue<>();
        final MFevalCommand command = new MFevalCommand(commandString, varToEvaluate, nargout, MFevalCommand.ConsoleOutput.Return);
        final AbstractRoleMessageObserver o = new AbstractRoleMessageObserver() {
            @Override
            public void completed(final ReturnMessage returnMessage, final ProcessInstance instance) {
                try {
                    // The queue is unbounded, so put does not wait for space; on interrupt the
                    // thread's interrupt flag is restored rather than lost.
                    queue.put(returnMessage);
                } catch (InterruptedException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Interrupted while adding message to queue");
                    Thread.currentThread().interrupt();
                }
                if (returnMessage instanceof CmdWinOutput) {
                    for(final String s : ((CmdWinOutput) returnMessage).getStrings()){
                        System.out.print(s);
                    }
                }
            }
        };
        fOutGroup.sendTo(ProcessInstance.getLabInstance(lab), command, o);
        return queue;
    }

    /** {@inheritDoc} */
    public int getNumLabs() {
        // Counts only currently connected labs, so it shrinks and grows with communicationLost and
        // communicationEstablished.
        return fLabInstances.size();
    }

    /** {@inheritDoc} */
    public List<ProcessInstance> getLabInstances() {
        return new ArrayList<>(fLabInstances);
    }

    /**
     * Not synchronized on this; the count comes from the synchronized list and may already be
     * stale when returned.
     */
    public int getNumPending() {
        return fPendingQueue.size();
    }

    public boolean isRunningCommand() {
        return fLabsAreBusy.get();
    }

    @Override
    public synchronized void interrupt() {
        this.interrupt(null);
    }

    @Override
    public synchronized void interrupt(final @Nullable LabsCompletionObserver observer) {
        doInterrupt(observer);
    }

    @Override
    public synchronized void interruptAndRemovePendingCommands() {
        this.interruptAndRemovePendingCommands(null);
    }

    @Override
    public synchronized void interruptAndRemovePendingCommands(
        final @Nullable LabsCompletionObserver observer)
    {
        // Clearing first means that when the interrupted command finishes and the labs go idle, no
        // queued command is started.
        fPendingQueue.clear();
        doInterrupt(observer);
    }

    /**
     * The tracker is told before the interrupt is sent. Without an observer, replies are not
     * watched; with one, MInterruptResult replies become exec statuses, and aborts and the
     * expected lab list are forwarded.
     */
    private void doInterrupt(final @Nullable LabsCompletionObserver observer) {
        final MInteractiveInterrupt interrupt = new MInteractiveInterrupt();
        fLabsStateTracker.interruptStarting();
        if (observer == null) {
            fOutGroup.sendTo(fLabInstances, interrupt);
        } else {
            final RoleMessageObserver o = new RoleMessageObserver() {
                @Override
                public void completed(final ReturnMessage returnMessage, final ProcessInstance instance) {
                    if (returnMessage instanceof MInterruptResult) {
                        final MInterruptResult result = (MInterruptResult) returnMessage;
                        observer.handleExecStatus(result.getRawStatus(), instance);
                    }
                }

                @Override
                public void aborted(final long sequenceNumber, final ProcessInstance instance) {
                    observer.handleLabAborted(instance);
                }

                @Override
                public void expectReturnsFrom(final long sequenceNumber, final List<ProcessInstance> labs) {
                    observer.handleLabList(labs);
                }
            };
            fOutGroup.sendTo(fLabInstances, interrupt, o);
        }
    }

    /**
     * Called only from onLabsAreIdle with the lock held; takes the head of the queue so commands
     * keep FIFO order, and does nothing when it is empty.
     */
    private void evalNextCommand() {
        if (!(fPendingQueue.isEmpty())) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Evaluating a pending command.");
            final PendingCommand command = fPendingQueue.remove(0);
            runCommand(command.fCommand, command.fObserver);
        }
    }

    private void runCommand(final String userCommandString, final @Nullable LabsCompletionObserver observer) {
        // Precondition: callers reach this only when the labs are idle, either from eval or after
        // an idle notification.
        assert (!fLabsAreBusy.get()) : "In runCommand while labs are busy.";

        final MCommand command;
        command = new MInteractiveEvalCommand(userCommandString);

        final long sequenceNumber = command.getSequenceNumber();
        // The handler and tracker learn the sequence number before the broadcast, so replies that
        // arrive quickly can already be matched to this command.
        fResultsHandler.setCurrentCommand(sequenceNumber, observer);
        fLabsAreBusy.set(true);
        fLabsStateTracker.cmdStarting(sequenceNumber);
        final RoleMessageObserver o = new RoleMessageObserver() {
            @Override
            public void completed(final ReturnMessage returnMessage, final ProcessInstance instance) {
                handleReturnMessage(returnMessage, instance);
            }

            @Override
            public void aborted(final long sequenceNumber, final ProcessInstance instance) {
                handleWorkerAborted(sequenceNumber, instance);
            }

            @Override
            public void expectReturnsFrom(final long sequenceNumber, final List<ProcessInstance> labs) {
                handleExpectReturns(sequenceNumber, labs);
            }
        };
        fOutGroup.sendTo(fLabInstances, command, o);
    }

    /**
     * Routes output text and execution results to the results handler; any other reply type is
     * ignored here.
     */
    private void handleReturnMessage(final ReturnMessage message, final ProcessInstance instance) {
        if (message instanceof CmdWinOutput) {
            final CmdWinOutput output = (CmdWinOutput) message;
            fResultsHandler.handleOutput(output, instance);
        } else if (message instanceof CmdExecResults) {
            if (fResultsHandler == null) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Should not receive command execution results on the labs.");
                assert (false) : "Should not receive command execution results on the labs.";
            }
            final CmdExecResults results = (CmdExecResults) message;
            fResultsHandler.handleExecStatus(results, instance);
        }
    }

    private void handleWorkerAborted(final long sequenceNumber, final ProcessInstance instance) {
        fResultsHandler.handleLabAborted(sequenceNumber, instance);
    }

    private void handleExpectReturns(final long sequenceNumber, final List<ProcessInstance> labs) {
        fResultsHandler.handleExpectReturns(sequenceNumber, labs);
    }

    /**
     * Synchronized so that clearing the busy flag and starting the next command happen atomically
     * relative to eval, which would otherwise see idle labs and run out of queue order.
     */
    private synchronized void onLabsAreIdle() {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "LabsImpl informed us that labs became idle.");
        fLabsAreBusy.set(false);
        evalNextCommand();
    }

    @Override
    public synchronized void communicationLost(final Instance instance, final Throwable underlyingThrowable) {
        // Maps the communication instance to its lab role, drops it from the lab list and tells
        // the tracker, so later broadcasts skip the lost lab.
        final ProcessInstance process = fRoleMapping.instanceToRole(instance);
        fLabInstances.remove(process);
        fLabsStateTracker.communicationLost(process);
    }

    @Override
    public synchronized void communicationEstablished(final Instance instance) {
        final ProcessInstance process = fRoleMapping.instanceToRole(instance);
        // A repeated notice for a lab already listed is ignored, so the list holds no duplicates
        // and the tracker is told only once.
        if (!fLabInstances.contains(process)) {
            fLabInstances.add(process);
            fLabsStateTracker.communicationEstablished(process);
        }
    }

    /**
     * Simple containing of pending command.
     */
    private static final class PendingCommand {
        private final String fCommand;
        /**
         * May be null when the command was queued through eval without an observer.
         */
        private final LabsCompletionObserver fObserver;
        PendingCommand(final String command, final LabsCompletionObserver observer) {
            fCommand = command;
            fObserver = observer;
        }
    }
}
