/*
 * Runs one ShellCommand on a remote host through a leased PeerMessageSession and presents it as a
 * ShellFuture. The factory claims a lease for the host and parameters, and the constructor sends a
 * command message tagged with a unique sequence number, with this object as the observer for its
 * replies. The factory then blocks in awaitConfirmStart until a SuccessfulDispatchMessage or a
 * dispatch exception arrives. Replies reach completed(): stream segments are routed to the stdout
 * and stderr input streams, and exit status or exception messages drive the end state. Writes to
 * stdin return as putStreamSegment calls and are sent back as StreamSegmentMessages. Start and end
 * state share fLock and its two conditions. The future ends on cancel, on a fulfillment exception,
 * or once the exit status and EoF on both output streams have all arrived. Ending releases the
 * lease exactly once.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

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
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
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
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * Manages the remote execution of a ShellCommand.
 */
public final class PeerSCShellFuture implements ShellFuture, MessageObserver, StreamSegmentInputStream.EoFListener,
        StreamSegmentOutputStream.StreamSegmentSink {
    /**
     * Counter, starting at zero, that gives each command sent to the server
     * a unique sequence number.
     */
    private static final AtomicLong SEQUENCE_NUMBER_SOURCE = new AtomicLong(0);

    /**
     * Identifies this command on the wire; the command, cancel and stdin segment messages all
     * carry it.
     */
    private final long fSequenceNumber;
    
    private final ShellCommand fCommand;
    
    /**
     * Released exactly once: by signalEnd() after a successful start, or by the factory's finally
     * block if starting fails.
     */
    private final Lease<PeerMessageSession> fSessionLease;
    
    /**
     * Factory static method to create PeerSCShellFuture
     * @param command
     * @param hostname
     * @param parameterMap
     * @return PeerSCShellFuture
     * @throws DispatchException 
     */
    static PeerSCShellFuture createPeerSCShellFuture(ShellCommand command,
            String hostname, ParameterMap parameterMap) throws DispatchException {
        // The port is read only to build the log id.
        final int port = parameterMap.getOrSuggest(PeerSCShellSender.PeerSCParameter.PORT).intValue();
        final String logIdString = createLogId(command, hostname, port);
        // If the constructor or awaitConfirmStart throws, including on interruption, success stays
        // false and the finally block gives the lease back.
        boolean success = false;
        Lease<PeerMessageSession> lease = null;
        try {
            final PeerSCHostParameterKey key = new PeerSCHostParameterKey(hostname, parameterMap);
            lease = PeerMessageSessionLeaseSource.INSTANCE.getLease(key);
            Log.LOGGER.finest(logIdString + ": claimed lease " + lease);
            final PeerSCShellFuture result =
                new PeerSCShellFuture(command, parameterMap, logIdString, lease);
            result.awaitConfirmStart();
            success = true;
            Log.LOGGER.fine(logIdString + ": started");
            return result;
        } finally {
            if (!success) {
                if (lease != null) {
                    lease.release();
                    Log.LOGGER.finest(logIdString + ": released lease " + lease);
                }
            }
        }
    }
    
    /**
     * Joins the command words with single spaces after "host:port", e.g. host "node1", port 27350
     * and command ["ls", "-l"] give "node1:27350 ls -l". An empty command list leaves only
     * "node1:27350 " with its trailing space.
     */
    private static String createLogId(final ShellCommand command,
            final String hostname,
            final int port) {
        final List commandStrings = command.getCommand();
        final StringBuilder commandStringBuilder = new StringBuilder();
        for (final Iterator iter = commandStrings.iterator(); iter.hasNext();) {
            final String commandWord = (String) iter.next();
            commandStringBuilder.append(commandWord);
            if (iter.hasNext()) {
                commandStringBuilder.append(" ");
            }
        }
        final String commandString = commandStringBuilder.toString();
        
        return hostname + ":" + port + " " + commandString;
    }

    // Streams:
    private final StreamSegmentInputStream fStdErr = new StreamSegmentInputStream("stderr", this);
    /**
     * The names "stderr" and "stdout" must match the stream names tested in
     * handleStreamSegmentReturnMessage, or segments would not be routed.
     */
    private final StreamSegmentInputStream fStdOut = new StreamSegmentInputStream("stdout", this);
    /**
     * This object is the sink for stdin, so bytes written to it come back through
     * putStreamSegment.
     */
    private final StreamSegmentOutputStream fStdIn = new StreamSegmentOutputStream("stdin", this);
    
    // Lock state management:
    private final Lock fLock = new ReentrantLock();
    
    // StartupState:
    private final Condition fConfirmStarted = fLock.newCondition();
    /**
     * Guarded by fLock. It is set once, by signalConfirmStart, on success and on failure alike;
     * fDispatchException is non-null only in the failure case.
     */
    private boolean fHasConfirmedStart = false;
    private DispatchException fDispatchException = null;
    
    // End state:
    private final Condition fEnded = fLock.newCondition();
    /**
     * Guarded by fLock; once true it never reverts, which makes signalEnd idempotent.
     */
    private boolean fHasEnded = false;

    
    // After we have ended normally, we are ready to start providing answers:
    private int fExitStatus;
    /**
     * Becomes true when an exit status message arrives; checkEnded requires it before the future
     * can end normally.
     */
    private boolean fExitStatusSet = false;
    
    private FulfillmentException fFulfillmentException = null;
    
    private PeerSCShellFuture(final ShellCommand command,
            final ParameterMap parameterMap,
            final String logIdString,
            final Lease<PeerMessageSession> sessionLease) 
          throws ProtocolDispatchException {
        fCommand = command;
        fLogIdString = logIdString;
        fSessionLease = sessionLease;
        // getAndIncrement hands out 0, 1, 2, ... so no two futures in the same JVM share a number.
        fSequenceNumber = SEQUENCE_NUMBER_SOURCE.getAndIncrement();
        
        // Only the local shell parameters travel with the command; PORT and the MATLAB root are
        // used on the client side only.
        final ParameterMap executionParameterMap =
            parameterMap.createCopyRetaining(LocalShellSender.LOCAL_PARAMETER_SET);
        final RemoteExecutionCommandMessage commandMessage =
            new RemoteExecutionCommandMessage(command, executionParameterMap, fSequenceNumber);
        Log.LOGGER.finest(logIdString + ": about to send command " + commandMessage);
        // Registers this future as the reply observer, so remote replies for the command are
        // delivered to completed().
        fSessionLease.getLeasedConnection().sendCommandMessage(commandMessage, this);
        Log.LOGGER.finest(logIdString + ": sent command "  + commandMessage);
    }
    
    
    /**
     * Blocks until:
     * We are confident that our invocation is successfuly started.
     * We have received from the other end a message indicating unsuccessful dispatch.
     */
    private void awaitConfirmStart() throws ProtocolDispatchException {
        try {
            fLock.lock();
            // The loop re-checks the flag after every wake-up, so only signalConfirmStart can end
            // the wait.
            while (!fHasConfirmedStart) {
                Log.LOGGER.finest(fLogIdString + ": start awaiting confirm start ");
                fConfirmStarted.await();
                Log.LOGGER.finest(fLogIdString + ": finish awaiting confirm start ");
            }
            // The start was confirmed as a failure; the remote dispatch exception is wrapped and
            // rethrown to the factory.
            if (fDispatchException != null) {
                throw new ProtocolDispatchException(fDispatchException);
            }
        } catch (InterruptedException e) {
            // Interruption is reported as a dispatch failure, which makes the factory release the
            // lease.
            throw new ProtocolDispatchException(fLogIdString + ": While awaiting confirm start", e);
        } finally {
            fLock.unlock();
        }
    }
    
    private final String fLogIdString;
    
    /**
     * Marks the start as confirmed, successful or not, and wakes up awaitConfirmStart.
     */
    private void signalConfirmStart() {
        try {
            fLock.lock();
            // Start confirmation is a one-time transition: a success message or a dispatch
            // exception, never both.
            assert(!fHasConfirmedStart) : "signalConfirmStart() should be called exactly once.";
            fHasConfirmedStart = true;
            fConfirmStarted.signalAll();
            Log.LOGGER.finest(fLogIdString + ": confirmed start signaled to stop waiting.");
        } finally {
            fLock.unlock();
        }
    }
    
    
    private void setDispatchExceptionAndFailToStart(DispatchException dispatchException) {
        try {
            fLock.lock();
            // The exception is stored before signalling, so a woken awaitConfirmStart sees it and
            // throws instead of returning.
            fDispatchException = dispatchException;
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": During dispatch: ", fDispatchException);
            signalConfirmStart();
        } finally {
            fLock.unlock();
        }
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void cancel() {
        
        Log.LOGGER.finest(fLogIdString + ": cancel procedure started");
            
        // Tells the remote side to cancel the command with this sequence number before the local
        // streams are closed.
        final RemoteExecutionCancelMessage cancelMessage = new RemoteExecutionCancelMessage(fSequenceNumber);
        fSessionLease.getLeasedConnection().sendMessage(cancelMessage);
        Log.LOGGER.finest(fLogIdString + ": cancel message sent.");
                
        // Each stream is closed in its own try, so a failure on one is logged and the others are
        // still closed.
        try {
            fStdIn.close();
        } catch (final IOException ioe) {
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": while closing stdin.", ioe);
        }
        
        try {
            fStdOut.close();
        } catch (final IOException ioe) {
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": while closing stdout.", ioe);
        }
        
        try {
            fStdErr.close();
        } catch (final IOException ioe) {
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": while closing stderr.", ioe);
        }
        
        // Ends the future and releases the lease; since signalEnd ignores repeat calls, later
        // replies cannot release the lease a second time.
        signalEnd();
        
        Log.LOGGER.fine(fLogIdString + ": canceled");
    }


    /**
     * {@inheritDoc}
     */
    public boolean isRunning() {
        try {
            fLock.lock();
            return !fHasEnded;
        } finally {
            fLock.unlock();
        }
    }


    /**
     * {@inheritDoc}
     */
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        try {
            fLock.lock();
            // Waits until signalEnd has run, whether through a normal end, a fulfillment exception
            // or cancel.
            while (!fHasEnded) {
                Log.LOGGER.finest(fLogIdString + ": started awaiting end.");
                fEnded.await();
                Log.LOGGER.finest(fLogIdString + ": finished awaiting end.");
            }
            // A fulfillment exception ends the future with an error; a cancel or a normal end
            // returns without throwing.
            if (fFulfillmentException != null) {
                throw new ProtocolFulfillmentException(fFulfillmentException);
            }
        } finally {
            fLock.unlock();
        }
    }
    
    
    /**
     * Marks this future as ended, releases the session lease and wakes up awaitEnd.
     */
    private void signalEnd() {
        try {
            fLock.lock();
            // A repeat call returns here, so the lease is released only once, for example when
            // cancel and a final message race.
            if (fHasEnded) {
                return;
            }
            fHasEnded = true;
            // The lease is released under the lock, before waiters are woken.
            fSessionLease.release();
            fEnded.signalAll();
            Log.LOGGER.finest(fLogIdString + ": signalled end.");
        } finally {
            fLock.unlock();
        }
    }
    
    

    /**
     * Called when we receive the ExitStatusReturnMessage.
     * @param exitStatus
     */
    private void setExitStatus(final int exitStatus) {
        try {
            fLock.lock();
            fExitStatus = exitStatus;
            fExitStatusSet = true;
            Log.LOGGER.finest(fLogIdString + ": exit status set to " + fExitStatus);
        } finally {
            fLock.unlock();
        }
        
        // Called after the lock is released; checkEnded takes it again itself.
        checkEnded();
    }

    /**
     * Our method, checkEnded, can be called from any of three different circumstances:
     * When the exitStatus is set.
     * When stdout reaches EOF
     * When stderr reaches EOF
     * 
     * This method makes the check based on information gathered from all three sources.
     */
    private void checkEnded() {
        Log.LOGGER.finest(fLogIdString + ": checking ended start");
        // The EoF flags are read from the streams before fLock is taken, then combined with the
        // exit status flag under the lock.
        final boolean hasErrReachedEoF = fStdErr.isAtEoF();
        final boolean hasOutReachedEoF = fStdOut.isAtEoF();
        try {
            fLock.lock();
            Log.LOGGER.finest(fLogIdString + ": checking ended with exit status " + fExitStatusSet +
                    " stderr " + hasErrReachedEoF +
                    " stdout " + hasOutReachedEoF);
            // Each of the three arrivals calls this check, e.g. exit status first (false, stdout
            // EoF pending), then stdout EoF (stderr still pending), then stderr EoF: only the last
            // call ends the future.
            if (fExitStatusSet && hasErrReachedEoF && hasOutReachedEoF) {
                signalEnd();
            }
        } finally {
            fLock.unlock();
        }
    }
    
    
    private void setFulfillmentExceptionAndEnd(FulfillmentException fulfillmentException) {
        try {
            fLock.lock();
            fFulfillmentException = fulfillmentException;
            // A fulfillment exception ends the future at once, without waiting for EoF on stdout
            // or stderr.
            signalEnd();
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": During fulfillment: ", fFulfillmentException);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isExitStatusOfRemoteCommand() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public int getExitStatus() throws InterruptedException, FulfillmentException {
        try {
            fLock.lock();
            // awaitEnd rethrows any fulfillment exception. If the end came from cancel before an
            // exit status arrived, fExitStatus still holds the int default of 0.
            awaitEnd();
            return fExitStatus;
        } finally {
            fLock.unlock();
        }
        
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getErrorStream() throws RemoteStreamException {
        return fStdErr;
    }

    /**
     * {@inheritDoc}
     */
    public OutputStream getOutputStream() throws RemoteStreamException {
        // The command's stdin is exposed as this future's output stream.
        return fStdIn;
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getInputStream() throws RemoteStreamException {
        // The command's stdout is exposed as this future's input stream.
        return fStdOut;
    }
    
    /**
     * {@inheritDoc}
     * Now we have reached the end of either the stderr, or the stdout, stream.
     * Perhaps this is our final signal before the process exits?
     * Either we already have received the exitStatus message, or we are still waiting.
     */
    public void reachedEoF() {
        // Both input streams call this on EoF; the end is decided only when all three conditions
        // hold.
        checkEnded();
    }

    /**
     * {@inheritDoc}
     */
    public void putStreamSegment(StreamSegment streamSegment) {
        // Each stdin segment is tagged with this command's sequence number and sent without an
        // observer.
        final StreamSegmentMessage returnMessage = new StreamSegmentMessage(fSequenceNumber, streamSegment);
        fSessionLease.getLeasedConnection().sendMessage(returnMessage);
        Log.LOGGER.finest(fLogIdString + ": sent " + returnMessage);
    }

    /**
     * Handles the messages returned by the remote side for this command.
     */
    public void completed(ReturnMessage message, ProcessInstance sourceProcess) {
        Log.LOGGER.finest(fLogIdString + ":received " + message);
        // Final messages are checked first; they carry either the exit status or a remote
        // exception.
        if (message instanceof FinalReturnMessage) {
            final FinalReturnMessage finalMessage = (FinalReturnMessage) message;
            handleFinalReturnMessage(finalMessage);
        } else if (message instanceof SuccessfulDispatchMessage) {
            // Confirms a successful start, which releases the factory blocked in
            // awaitConfirmStart.
            signalConfirmStart();
        } else if (message instanceof StreamSegmentReturnMessage) {
            final StreamSegmentReturnMessage returnMessage = (StreamSegmentReturnMessage) message;
            handleStreamSegmentReturnMessage(returnMessage);
        } else {
            Log.LOGGER.warning(fLogIdString + ": Don't understand " + message + " " + message.getClass());
            assert(false) : "Don't understand " + message + " " + message.getClass();
        }
    }


    private void handleFinalReturnMessage(final FinalReturnMessage message) {
        if (message instanceof ExitStatusReturnMessage) {
            final ExitStatusReturnMessage returnMessage = (ExitStatusReturnMessage) message;
            setExitStatus(returnMessage.getExitStatus());
        } else if (message instanceof ExceptionReturnMessage) {
            final ExceptionReturnMessage exceptionMessage = (ExceptionReturnMessage) message;
            handleExceptionReturnMessage(exceptionMessage);
        } else {
            Log.LOGGER.warning(fLogIdString + ": Don't understand " + message + " " + message.getClass());
            assert(false) : "Don't understand " + message + " " + message.getClass();
        }
    }


    private void handleExceptionReturnMessage(
            ExceptionReturnMessage message) {
        final RemoteExecutionException exception = message.getException();
        // A FulfillmentException means the command failed while running, and it ends the future; a
        // DispatchException means it never started, and it fails the start wait.
        if (exception instanceof FulfillmentException) {
            final FulfillmentException fulfillmentException = (FulfillmentException) exception;
            setFulfillmentExceptionAndEnd(fulfillmentException);
        } else if (exception instanceof DispatchException) {
            final DispatchException dispatchException = (DispatchException) exception;
            setDispatchExceptionAndFailToStart(dispatchException);
        } else {
            Log.LOGGER.warning(fLogIdString + ": Don't understand " + message + " " + message.getClass());
            assert(false) : "Don't understand " + message + " " + message.getClass() + " " + exception.getClass();
        }
    }


    private void handleStreamSegmentReturnMessage(StreamSegmentReturnMessage returnMessage) {
        final StreamSegment streamSegment = returnMessage.getStreamSegment();
        // Segments are routed by stream name; stdin is absent because it flows only from client to
        // remote.
        if ("stderr".equals(streamSegment.getStreamName())) {
            fStdErr.putStreamSegment(streamSegment);
        } else if ("stdout".equals(streamSegment.getStreamName())) {
            fStdOut.putStreamSegment(streamSegment);
        } else {
            Log.LOGGER.warning(fLogIdString + ": Don't know how to route streamSegment with name "
                    + streamSegment.getStreamName());
            assert(false) : "Don't know how to route streamSegment with name "
                + streamSegment.getStreamName();
        }
    }
}
