/*
 * Runs one shell command on a remote host over a leased peer message session and presents it as a
 * ShellFuture. The static factory takes a lease, and the constructor sends a command message
 * tagged with a sequence number, with this object as the observer. The factory then blocks until a
 * start confirmation or a dispatch error arrives. Replies come in through completed(): output
 * segments go into the stdout and stderr input streams, while exit status and exceptions are
 * recorded, and bytes written to stdin are sent back as segment messages. The run ends when the
 * exit status is set and both output streams reach EOF, on a fulfillment exception, or on
 * cancel(). Ending releases the lease once, and a single lock with two conditions guards the start
 * and end state.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io.StreamSegment;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io.StreamSegmentInputStream;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io.StreamSegmentOutputStream;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.ExceptionReturnMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.ExitStatusReturnMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCancelMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.StreamSegmentMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.StreamSegmentReturnMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.SuccessfulDispatchMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.AbstractMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.LocalShellSender;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * Registers itself with its own streams: the input streams report EOF back through reachedEoF and
 * the stdin stream hands written segments to putStreamSegment.
 */
public final class PeerSCShellFuture extends AbstractMessageObserver implements ShellFuture, StreamSegmentInputStream.EoFListener, StreamSegmentOutputStream.StreamSegmentSink {

    /**
     * Creates a PeerSCShellFuture, starts the command.
     * Blocks until the start of the command has been confirmed or has failed.
     */
    static
    PeerSCShellFuture createPeerSCShellFuture(
        final ShellCommand command,
        final String hostName,
        final ParameterMap parameterMap) throws DispatchException {
        // The port is read here only to build the log identifier.
        final int port = parameterMap.getOrSuggest(PeerSCShellSender.PeerSCParameter.PORT).intValue();
        final String logIdString = createLogId(command, hostName, port);
        Lease<PeerMessageSession> sessionLease = null;
        // Stays false until start is confirmed, so the finally block releases the lease on every
        // failure path; after success the lease belongs to the future and is released in
        // signalEnd.
        boolean started = false; 
        try {
    
            final PeerSCHostParameterKey hostParameterKey = new PeerSCHostParameterKey(hostName,
                                                                                       parameterMap);

            // If getLease throws, sessionLease is still null and the finally block has nothing to
            // release.
            sessionLease = PeerMessageSessionLeaseSource.INSTANCE.getLease(hostParameterKey);
            Log.LOGGER.finest(logIdString + ": " + "claimed lease " + sessionLease);
            final PeerSCShellFuture peerSCShellFuture = new PeerSCShellFuture(command,
                                                 parameterMap,
                                                 logIdString,
                                                 sessionLease);

            // Throws ProtocolDispatchException when the remote side reported a dispatch failure or
            // the wait was interrupted.
            peerSCShellFuture.awaitConfirmStart();
            started = true;
            Log.LOGGER.fine(logIdString + ": " + "started");
            return peerSCShellFuture;
        } finally {
            if ((!started) &&
                (sessionLease != null)) {
                sessionLease.release();
                Log.LOGGER.finest(logIdString + ": " + "released lease " + sessionLease);
            }
        }
    }

    /**
     * Joins the command words with single spaces and prefixes host and port; for host "h", port
     * 1234 and words ls and -l the result is "h:1234 ls -l", and an empty command gives "h:1234 "
     * with a trailing space.
     */
    private static
    String createLogId(ShellCommand command,
                       String hostName,
                       int port) {
        List<String> commandWords = command.getCommand();
        StringBuilder stringBuilder = new StringBuilder();
        for (Iterator<String> iterator = commandWords.iterator(); iterator.hasNext();) {
            String commandWord = iterator.next();
            stringBuilder.append(commandWord);
            if (iterator.hasNext()) {
                stringBuilder.append(" ");
            }
        }
        String commandLine = stringBuilder.toString();
        return hostName + ":" + port + " " + commandLine;
    }
    
    
    /**
     * Unique identifier for this shell future.
     * Used to associate return messages with the correct shell future.
     */
    private final long fSequenceNumber;

    /**
     * Held from construction until signalEnd releases it.
     */
    private final Lease<PeerMessageSession> fSessionLease;
    private final String fLogIdString;

    /*
     *  Streams
     */
    private final StreamSegmentInputStream fStdErr =
        new StreamSegmentInputStream("stderr", this);
    /**
     * The names "stderr" and "stdout" must match the names that handleStreamSegmentReturnMessage
     * checks when routing incoming segments.
     */
    private final StreamSegmentInputStream fStdOut =
        new StreamSegmentInputStream("stdout", this);
    /**
     * Each segment written to stdin reaches putStreamSegment and is sent to the remote side.
     */
    private final StreamSegmentOutputStream fStdIn =
        new StreamSegmentOutputStream("stdin", this);
    
    /*
     * Start state.
     */
    private final Lock fLock = new ReentrantLock();
    
    /**
     * A start counts as confirmed both on success and on a dispatch failure; a non-null
     * fDispatchException marks the failure.
     */
    private final Condition fConfirmStarted = fLock.newCondition();
    private boolean fHasConfirmedStart = false;
    private DispatchException fDispatchException = null;
    
    /*
     * End state.
     */
    private final Condition fEnded = fLock.newCondition();
    /**
     * fExitStatus is only meaningful when fExitStatusSet is true.
     */
    private boolean fHasEnded = false;
    private int fExitStatus;
    private boolean fExitStatusSet = false;
    private FulfillmentException fFulfillmentException = null;
    
    /**
     * Called only by createPeerSCShellFuture().
     */
    private PeerSCShellFuture(
        final ShellCommand command,
        final ParameterMap parameterMap,
        final String logIdString,
        final Lease<PeerMessageSession> sessionLease) throws ProtocolDispatchException {
        fLogIdString = logIdString;
        fSessionLease = sessionLease;
        // The same sequence number goes into the command, cancel and stdin segment messages so the
        // remote side can tie them to this run.
        fSequenceNumber = ObservableMessage.SequenceGenerator.nextID();
        // Only the parameters in the local parameter set are copied into the command message.
        final ParameterMap localParameterMap =
            parameterMap.createCopyRetaining(LocalShellSender.LOCAL_PARAMETER_SET);
        final RemoteExecutionCommandMessage commandMessage =
            new RemoteExecutionCommandMessage(command,
                                              localParameterMap,
                                              fSequenceNumber);

        Log.LOGGER.finest(fLogIdString + ": about to send command "
            +
            commandMessage);
        // Passing this as the observer routes every reply for the command into completed().
        fSessionLease.getLeasedConnection().sendCommandMessage(commandMessage, this);
        Log.LOGGER.finest(fLogIdString + ": sent command " +
            commandMessage);
    }

    /**
     * Called only by createPeerSCShellFuture(...)
     */
    private void awaitConfirmStart() throws ProtocolDispatchException {
        fLock.lock();
        try {
            // The loop guards against spurious wakeups; a recorded dispatch exception is only
            // checked once the confirmed flag is set.
            while (!fHasConfirmedStart) {
                Log.LOGGER.finest(fLogIdString + ": " +
                    "start awaiting confirm start ");
                fConfirmStarted.await();
                Log.LOGGER.finest(fLogIdString + ": " +
                    "finish awaiting confirm start ");
            }
            if (fDispatchException != null) {
                throw new PeerSCCouldNotConfirmStartException(fLogIdString, fDispatchException);
            }
        } catch (final InterruptedException exception) {
            throw new PeerSCShellFutureInterruptedException(fLogIdString, exception);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Wraps the remote dispatch failure with a message ID naming this run's log identifier.
     */
    private final static class PeerSCCouldNotConfirmStartException extends ProtocolDispatchException {
        private final BaseMsgID fBaseMsgID;
        
        PeerSCCouldNotConfirmStartException(final String logIdString,
                                            final DispatchException cause) {
            super(cause);
            fBaseMsgID = new remote.PeerSCCouldNotConfirmStart(logIdString);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Converts an interrupt during the start wait into a ProtocolDispatchException so the factory
     * has a single failure type.
     */
    private final static class PeerSCShellFutureInterruptedException extends ProtocolDispatchException {
        private final BaseMsgID fBaseMsgID;
        
        PeerSCShellFutureInterruptedException(final String logIdString,
                                              final InterruptedException cause) {
            super(cause);
            fBaseMsgID = new remote.PeerSCShellFutureInterrupted(logIdString);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Called both on a SuccessfulDispatchMessage and after a dispatch exception; the assert only
     * checks that the call happens once when assertions are enabled.
     */
    private void signalConfirmStart() {
        fLock.lock();
        try {
            assert !fHasConfirmedStart :
                "signalConfirmStart() should be called exactly once.";
            fHasConfirmedStart = true;
            fConfirmStarted.signalAll();
            Log.LOGGER.finest(fLogIdString + ": "
                +
                "confirmed start signaled to stop waiting.");
        } finally {
            fLock.unlock();
        }
    }

    private void setDispatchExceptionAndFailToStart(final DispatchException dispatchException) {
        fLock.lock();
        try {
            // The exception is stored before signalConfirmStart wakes the waiter, so
            // awaitConfirmStart sees it.
            fDispatchException = dispatchException;
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": " + "During dispatch: ", fDispatchException);
            signalConfirmStart();
        } finally {
            fLock.unlock();
        }
    }
    
    
    @Override
    public void cancel() {
        
        Log.LOGGER.finest(fLogIdString + ": " +
            "cancel procedure started");
        
        final PeerMessageSession peerSCMessageSession = fSessionLease.getLeasedConnection();
        final RemoteExecutionCancelMessage cancelMessage =
            new RemoteExecutionCancelMessage(fSequenceNumber);

        peerSCMessageSession.sendMessage(cancelMessage);
        
        Log.LOGGER.finest(fLogIdString + ": " +
            "cancel message sent.");
        
        try {
            fStdIn.close();
        } catch (final IOException exception) {
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": " + "while closing stdout.", exception);
        }
        try {
            fStdOut.close();
        } catch (final IOException exception) {
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": " + "while closing stdout.", exception);
        }
        try {
            fStdErr.close();
        } catch (final IOException exception) {
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": " + "while closing stderr.", exception);
        }

        signalEnd();
        Log.LOGGER.fine(fLogIdString + ": " + "canceled");
    }
    
    @Override
    public boolean isRunning() {
        fLock.lock();
        try {
            return !fHasEnded;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Loops until the run has ended, then wraps any stored fulfillment exception in a new
     * PeerSCShellFutureFulfillmentException on each call.
     */
    @Override
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fLock.lock();
        try {
            while (!fHasEnded) {
                Log.LOGGER.finest(fLogIdString + ": " + "started awaiting end.");
                fEnded.await();
                Log.LOGGER.finest(fLogIdString + ": " + "finished awaiting end.");
            }
            if (fFulfillmentException != null) {
                throw new PeerSCShellFutureFulfillmentException(fLogIdString, fFulfillmentException);
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Builds a new message ID on every call from the stored log identifier.
     */
    private final static class PeerSCShellFutureFulfillmentException  extends ProtocolFulfillmentException {
        private final String fLogIDString;
        
        PeerSCShellFutureFulfillmentException(String logIDString, Throwable cause) {
            super(cause);
            fLogIDString = logIDString; 
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.PeerSCShellFutureFulfillment(fLogIDString);
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.PeerSCShellFutureFulfillment(fLogIDString);
        }
        
    }

    private void signalEnd() {
        fLock.lock();
        try {
            // The early return makes ending idempotent, so the lease is released at most once even
            // if cancel, a fulfillment error and normal completion all reach this point.
            if (fHasEnded) {
                return;
            }
            fHasEnded = true;
            fSessionLease.release();
            fEnded.signalAll();
            Log.LOGGER.finest(fLogIdString + ": " + "signalled end.");
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Stores the exit status under the lock, then calls checkEnded after releasing it.
     */
    private void setExitStatus(final int exitStatus) {
        fLock.lock();
        try {
            fExitStatus = exitStatus;
            fExitStatusSet = true;
            Log.LOGGER.finest(fLogIdString + ": " + "exit status set to " + fExitStatus);
        } finally {
            fLock.unlock();
        }
        checkEnded();
    }

    /**
     * Called after the exit status is set and whenever either output stream reaches EOF; whichever
     * call finds all three conditions true ends the run. For example, exit status first, then
     * stdout EOF, then stderr EOF: only the third call ends it.
     */
    private void checkEnded() {
        Log.LOGGER.finest(fLogIdString + ": " + "checking ended start");

        // Both EOF flags are read from the streams before fLock is taken.
        final boolean isStdErrAtEoF = fStdErr.isAtEoF();
        final boolean isStdOutAtEoF = fStdOut.isAtEoF();
        fLock.lock();
        try {
            Log.LOGGER.finest(fLogIdString + ": " + "checking ended with exit status " + fExitStatusSet +
                " stderr "
                +
                isStdErrAtEoF +
                " stdout "
                +
                isStdOutAtEoF);
            if (fExitStatusSet &&
                isStdErrAtEoF &&
                isStdOutAtEoF) {
                signalEnd();
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Ends the run right away, without waiting for the exit status or stream EOF.
     */
    private void setFulfillmentExceptionAndEnd(final FulfillmentException fulfillmentException) {
        fLock.lock();
        try {
            fFulfillmentException = fulfillmentException;
            signalEnd();
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": " + "During fulfillment: ", fFulfillmentException);
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public boolean isExitStatusOfRemoteCommand() {
        return true;
    }

    /**
     * Waits for the end through awaitEnd while holding the lock, which the condition wait
     * releases. It returns the stored status, which stays 0 if the run ended without one, as after
     * cancel.
     */
    @Override
    public int getExitStatus() throws InterruptedException, FulfillmentException {
        fLock.lock();
        try {
            awaitEnd();
            return fExitStatus;
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public InputStream getErrorStream() throws RemoteStreamException {
        return fStdErr;
    }

    @Override
    public OutputStream getOutputStream() throws RemoteStreamException {
        return fStdIn;
    }

    @Override
    public InputStream getInputStream() throws RemoteStreamException {
        return fStdOut;
    }

    /**
     * Called by either output stream when it reaches EOF.
     */
    @Override
    public void reachedEoF() {
        checkEnded();
    }

    /**
     * Tags each stdin segment with this run's sequence number before sending it.
     */
    @Override
    public void putStreamSegment(final StreamSegment streamSegment) {
        
        final StreamSegmentMessage streamSegmentMessage = 
            new StreamSegmentMessage(fSequenceNumber, streamSegment);
        final PeerMessageSession peerSCMessageSession = fSessionLease.getLeasedConnection();
        peerSCMessageSession.sendMessage(streamSegmentMessage);
        Log.LOGGER.finest(fLogIdString + ": " + "sent " + streamSegmentMessage);
    }

    @Override
    public void completed(
        final ReturnMessage returnMessage,
        final Instance instance) {
        Log.LOGGER.finest(fLogIdString + ":" +
            "received " +
            returnMessage);
        // FinalReturnMessage is tested first; any other message type is logged and trips the
        // assert when assertions are enabled.
        if (returnMessage instanceof FinalReturnMessage) {
            handleFinalReturnMessage((FinalReturnMessage) returnMessage);
        } else if (returnMessage instanceof SuccessfulDispatchMessage) {
            signalConfirmStart();
        } else if (returnMessage instanceof StreamSegmentReturnMessage) {
            handleStreamSegmentReturnMessage((StreamSegmentReturnMessage) returnMessage);
        } else {
            Log.LOGGER.warning(fLogIdString + ": " + "Don't understand " + returnMessage + " "
                +
                returnMessage.getClass());
            assert false : "Don't understand " + returnMessage + " "
                +
                returnMessage.getClass();
        }
    }

    private void handleFinalReturnMessage(final FinalReturnMessage returnMessage) {
        // An exit status feeds the normal end check, and an exception return is sorted by its
        // kind.
        if (returnMessage instanceof ExitStatusReturnMessage) {
            final ExitStatusReturnMessage exitStatusReturnMessage =
                (ExitStatusReturnMessage) returnMessage;
            setExitStatus(exitStatusReturnMessage.getExitStatus());
        } else if (returnMessage instanceof ExceptionReturnMessage) {
            handleExceptionReturnMessage((ExceptionReturnMessage) returnMessage);
        } else {
            Log.LOGGER.warning(fLogIdString + ": " + "Don't understand " + returnMessage + " "
                +
                returnMessage.getClass());
            assert false : "Don't understand " + returnMessage + " "
                +
                returnMessage.getClass();
        }
    }

    private void handleExceptionReturnMessage(final ExceptionReturnMessage exceptionReturnMessage) {
        final RemoteExecutionException remoteException = exceptionReturnMessage.getException();
        // FulfillmentException is checked before DispatchException: a fulfillment failure ends the
        // run, while a dispatch failure wakes the start waiter with an error.
        if (remoteException instanceof FulfillmentException) {
            final FulfillmentException fulfillmentException =
                (FulfillmentException) remoteException;
            setFulfillmentExceptionAndEnd(fulfillmentException);
        } else if (remoteException instanceof DispatchException) {
            DispatchException dispatchException =
                (DispatchException) remoteException;
            setDispatchExceptionAndFailToStart(dispatchException);
        } else {
            Log.LOGGER.warning(fLogIdString + ": " + "Don't understand " + exceptionReturnMessage + " "
                +
                exceptionReturnMessage.getClass());
            assert false : "Don't understand " + exceptionReturnMessage + " "
                +
                exceptionReturnMessage.getClass()
                + " "
                + remoteException.getClass();
        }
    }

    private void handleStreamSegmentReturnMessage(final StreamSegmentReturnMessage streamSegmentReturnMessage) {
        final StreamSegment streamSegment = streamSegmentReturnMessage.getStreamSegment();
        // Routes incoming segments by stream name into the matching input stream; any other name
        // is logged and asserted.
        if ("stderr".equals(streamSegment.getStreamName())) {
            fStdErr.putStreamSegment(streamSegment);
        } else if ("stdout".equals(streamSegment.getStreamName())) {
            fStdOut.putStreamSegment(streamSegment);
        } else {
            Log.LOGGER.warning(fLogIdString + ": "
                +
                "Don't know how to route streamSegment with name "
                +
                streamSegment.getStreamName());
            assert false : "Don't know how to route streamSegment with name "
                +
                streamSegment.getStreamName();
        }
    }
}
