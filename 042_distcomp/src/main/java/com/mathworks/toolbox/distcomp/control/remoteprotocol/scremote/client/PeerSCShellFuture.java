package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.ScRemoteErrorCode;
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
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.AbstractMessageObserver;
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
 * Future corresponding to a command that was sent to run on the specified remote host
 * through a leased {@link PeerMessageSession}.
 * 
 * fStdIn, fStdOut and fStdErr ({@link StreamSegmentOutputStream}, 
 * {@link StreamSegmentInputStream}, {@link StreamSegmentInputStream}) represent
 * the standard streams of the remote process.
 */
public final class PeerSCShellFuture extends AbstractMessageObserver implements ShellFuture, StreamSegmentInputStream.EoFListener, StreamSegmentOutputStream.StreamSegmentSink {

    /**
     * Source of sequence numbers, shared by all instances of {@link PeerSCShellFuture}.
     */
    private static final AtomicLong SEQUENCE_NUMBER_SOURCE = new AtomicLong(0);

    /**
     * Creates a {@link PeerSCShellFuture} for the command on the given host and waits
     * until the remote side confirms that it started.
     * @param command
     * @param hostName
     * @param parameterMap
     * @return instance of {@link PeerSCShellFuture}
     * @throws DispatchException
     */
    static PeerSCShellFuture createPeerSCShellFuture(ShellCommand command, String hostName, ParameterMap parameterMap)
            throws DispatchException {
        // The port is used here only for the log ID, and the cast assumes the parameter holds an
        // Integer.
        final String logIdString = createLogId(command, hostName, parameterMap.getOrSuggest(PeerSCShellSender.PeerSCParameter.PORT).intValue());
        // The lease belongs to this method until start is confirmed, and on any failure the
        // finally block releases it. On success the future owns it and releases it in signalEnd.
        boolean started = false;
        Lease<PeerMessageSession> leaseOfClientApi = null;
        try {
            PeerSCHostParameterKey key = new PeerSCHostParameterKey(hostName, parameterMap);
            leaseOfClientApi = PeerMessageSessionLeaseSource.INSTANCE.getLease(key);
            Log.LOGGER.finest(logIdString + ": claimed lease " + leaseOfClientApi);
            PeerSCShellFuture peerSCShellFuture = new PeerSCShellFuture(command, parameterMap, logIdString, leaseOfClientApi);
            peerSCShellFuture.awaitConfirmStart();
            started = true;
            Log.LOGGER.fine(logIdString + ": started");
            return peerSCShellFuture;
        } finally {
            if (!started && leaseOfClientApi != null) {
                leaseOfClientApi.release();
                Log.LOGGER.finest(logIdString + ": released lease " + leaseOfClientApi);
            }
        }
    }
    
    /**
     * Builds the log prefix from the host, the port and the command parts joined by single spaces.
     * Example: host "h", port 1234 and command [matlab, -r, x] give "h:1234 matlab -r x". An empty
     * command leaves a trailing space.
     */
    private static String createLogId(ShellCommand command, String hostName, int port) {
        final List<String> commandParts = command.getCommand();
        final StringBuilder commandBuilder = new StringBuilder();
        for (Iterator<String> iter = commandParts.iterator(); iter.hasNext();) {
            commandBuilder.append(iter.next());
            if (iter.hasNext()) {
                commandBuilder.append(" ");
            }
        }
        final String commandString = commandBuilder.toString();
        return hostName + ":" + port + " " + commandString;
    }

    /**
     * Sequence number of this {@link PeerSCShellFuture}.
     */
    private final long fSequenceNumber;

    /**
     * Command that's run by remote host. fCommand is final since it is set 
     * in the constructor.
     */    
    private final ShellCommand fCommand;

    /**
     * Lease on a {@link PeerMessageSession} that corresponds to the remote host,
     * derived from the {@link PeerSCShellSender}'s parameter map
     */
    private final Lease<PeerMessageSession> fSessionLease;
    
    /**
     * Log ID string.
     */
    private final String fLogIdString;

    /**
     * Field initializers run before this body even though they are declared below. This covers
     * fLock, the conditions and the three streams, so replies arriving during the send find them
     * ready.
     */
    private PeerSCShellFuture(ShellCommand command, ParameterMap parameterMap, String logIdString, Lease<PeerMessageSession> sessionLease)
            throws ProtocolDispatchException {
        fCommand = command;
        fLogIdString = logIdString;
        fSessionLease = sessionLease;
        // Assigned before the command is built, since the command, cancel and stdin messages all
        // carry this number.
        fSequenceNumber = SEQUENCE_NUMBER_SOURCE.getAndIncrement();        
        // Only the parameters in LocalShellSender.LOCAL_PARAMETER_SET are sent with the command.
        ParameterMap dp = parameterMap.createCopyRetaining(LocalShellSender.LOCAL_PARAMETER_SET);
        RemoteExecutionCommandMessage cmd = new RemoteExecutionCommandMessage(fCommand, dp, fSequenceNumber);
        Log.LOGGER.finest(fLogIdString + ": about to send command " + cmd);
        // Significant: Command sent on designated connection
        fSessionLease.getLeasedConnection().sendCommandMessage(cmd, this);
        Log.LOGGER.finest(fLogIdString + ": sent command " + cmd);

    }
    
    /**
     * Lock to protect fHasConfirmedStart and fDispatchException,
     * fHasEnded and fExitStatus.
     */
    private final Lock fLock = new ReentrantLock();
    
    /**
     * Has this shell been confirmed started?
     * Init false.
     */
    private boolean fHasConfirmedStart = false;
    
    /**
     * Dispatch exception observed during starting. Iff this is non-null when fHasConfirmedStart
     * becomes true, then the shell failed to start.
     */
    private DispatchException fDispatchException = null;
    
    /**
     * Condition that's signalled once the start has been confirmed, either by a
     * successful dispatch or by a dispatch exception.
     */
    private final Condition fConfirmStarted = fLock.newCondition();
    
    /**
     * <p>Waits until property "confirm started" is true, and then throws an 
     * exception iff dispatch did not succeed.</p>
     * <p>This is used by createPeerSCShellFuture() alone, and so is private.</p>
     * @throws ProtocolDispatchException rethrows DispatchException
     */
    private void awaitConfirmStart() throws ProtocolDispatchException {
        fLock.lock();
        try {
            // The flag is tested before waiting because the confirmation may already have arrived
            // during the constructor.
            while (!fHasConfirmedStart) {
                // spurious wakeups possible, so recheck using while.
                Log.LOGGER.finest(fLogIdString + ": start awaiting confirm start ");
                fConfirmStarted.await();
                Log.LOGGER.finest(fLogIdString + ": finish awaiting confirm start ");
            }
            // A dispatch exception also counts as confirmation, and it is turned into a failure
            // here.
            if (fDispatchException != null) {
                throw new PeerSCCouldNotConfirmStartException(fLogIdString, fDispatchException);
            }
        } catch (InterruptedException e) {
            // Interruption becomes a dispatch exception, so createPeerSCShellFuture releases the
            // lease.
            throw new PeerSCShellFutureInterruptedException(fLogIdString, e);
        } finally {
            fLock.unlock();
        }
    }

    private static final class PeerSCCouldNotConfirmStartException
            extends ProtocolDispatchException {

        private final String fLogIdString;

        PeerSCCouldNotConfirmStartException(String logIdString, DispatchException dispatchException) {
            super(ScRemoteErrorCode.PeerSCCouldNotConfirmStart, dispatchException);
            fLogIdString = logIdString;
        }

        protected Object[] getMessageArguments() {
            return new Object[]{ fLogIdString };
        }
    }

    private static final class PeerSCShellFutureInterruptedException
            extends ProtocolDispatchException {

        private final String fLogIdString;

        PeerSCShellFutureInterruptedException(String logIdString, InterruptedException interruptedException) {
            super(ScRemoteErrorCode.PeerSCShellFutureInterrupted, interruptedException);
            fLogIdString = logIdString;
        }

        protected Object[] getMessageArguments() {
            return new Object[]{ fLogIdString };
        }
    }
    
    /**
     * Sets fHasConfirmedStart to true, and signals fConfirmStarted.
     * To be called exactly once.
     */
    private void signalConfirmStart() {
        fLock.lock();
        try {
            assert !fHasConfirmedStart : "signalConfirmStart() should be called exactly once.";
            fHasConfirmedStart = true;
            fConfirmStarted.signalAll();
            Log.LOGGER.finest(fLogIdString + ": confirmed start signaled to stop waiting.");
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Sets fDispatchException to de, sets fHasConfirmedStart to true, and signals
     * fConfirmStarted.
     * @param de
     */
    private void setDispatchExceptionAndFailToStart(DispatchException de) {
        fLock.lock();
        try {
            // Set before signalling so that the woken waiter sees the exception. Calling
            // signalConfirmStart while already holding fLock relies on the lock being reentrant.
            fDispatchException = de;
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": During dispatch: ", fDispatchException);
            signalConfirmStart();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Sends a cancellation message to the remote side, closes all streams and
     * signals the end locally.
     */
    public void cancel() {
        // Order: notify the remote side first, then close the local streams to release any reader
        // or writer blocked on them, then end locally, which releases the lease. Close failures
        // are only logged so the remaining steps still run.
        Log.LOGGER.finest(fLogIdString + ": cancel procedure started");

        //send a cancel message to the remote process
        RemoteExecutionCancelMessage cancelMsg = new RemoteExecutionCancelMessage(fSequenceNumber);
        fSessionLease.getLeasedConnection().sendMessage(cancelMsg);
        
        Log.LOGGER.finest(fLogIdString + ": cancel message sent.");
        
        // close all threads which may be waiting on stdout / stderr, or trying to write to stdin
        try {
            fStdIn.close();
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": while closing stdout.", ex);
        }

        try {
            fStdOut.close();
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": while closing stdout.", ex);
        }

        try {
            fStdErr.close();
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": while closing stderr.", ex);
        }

        // locally signal end
        signalEnd();
        Log.LOGGER.fine(fLogIdString + ": canceled");
    }

    public boolean isRunning() {
        fLock.lock();
        try {
            return !fHasEnded;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * A fulfillment exception is rethrown only after the end has been signalled. A shell that
     * ended without one returns normally.
     */
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fLock.lock();
        try {
            while (!fHasEnded) {
                Log.LOGGER.finest(fLogIdString + ": started awaiting end.");
                fEnded.await();
                Log.LOGGER.finest(fLogIdString + ": finished awaiting end.");
            }

            if (fFulfillmentException != null) {
                throw new PeerSCShellFutureFulfillmentException(fLogIdString, fFulfillmentException);
            }
        } finally {
            fLock.unlock();
        }
    }
    
    private static final class PeerSCShellFutureFulfillmentException
            extends ProtocolFulfillmentException {

        private final String fLogIdString;

        PeerSCShellFutureFulfillmentException(String logIdString, Throwable cause) {
            super(ScRemoteErrorCode.PeerSCShellFutureFulfillment, cause);
            fLogIdString = logIdString;
        }

        protected Object[] getMessageArguments() {
            return new Object[]{ fLogIdString };
        }
    }
    
    /**
     * Marks this shell as ended, releases the leased session and signals
     * everyone waiting on fEnded.
     */
    private void signalEnd() {
        // Reached from cancel, checkEnded and setFulfillmentExceptionAndEnd; only the first call
        // releases the session lease.
        fLock.lock();
        try {
            if (fHasEnded) {
                return;
            }
            fHasEnded = true;
            fSessionLease.release();
            fEnded.signalAll();
            Log.LOGGER.finest(fLogIdString + ": signalled end.");
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Has the process ended. Init false. Signalled through fEnded.
     */
    private boolean fHasEnded = false;

    /**
     * Condition that's signalled when the shell has ended.
     */
    private final Condition fEnded = fLock.newCondition();

    private int fExitStatus;
    
    /**
     * Has the exit status been set yet.
     */
    private boolean fExitStatusSet = false;

    /**
     * Fulfillment exception reported by the remote side, if any.
     */
    private FulfillmentException fFulfillmentException = null;

    /**
     * The exit status alone does not end the shell, because checkEnded also needs EoF on stdout
     * and stderr. checkEnded runs after fLock is released.
     */
    private void setExitStatus(int status) {
        fLock.lock();
        try {
            fExitStatus = status;
            fExitStatusSet = true;
            Log.LOGGER.finest(fLogIdString + ": exit status set to " + fExitStatus);
        } finally {
            fLock.unlock();
        }

        // check whether that's all the setup needed
        checkEnded();
    }
    
    /**
     * Checks whether the shell has ended, and signals end if so.
     * This waits for all of the following:
     * <ul>
     * <li>Exit status has been set.</li>
     * <li>End of file has been reached on stderr and stdout</li>
     * </ul>
     */
    private void checkEnded() {
        // Called after the exit status arrives and from each stream's EoF callback, so whichever
        // of the three comes last signals the end. The EoF states are read before fLock is taken.
        Log.LOGGER.finest(fLogIdString + ": checking ended start");
        boolean stdErrAtEoF = fStdErr.isAtEoF();
        boolean stdOutAtEoF = fStdOut.isAtEoF();
        fLock.lock();
        try {
            Log.LOGGER.finest(fLogIdString + ": checking ended with exit status " + fExitStatusSet
                                  + " stderr " + stdErrAtEoF
                                  + " stdout " + stdOutAtEoF);
            if (fExitStatusSet && stdErrAtEoF && stdOutAtEoF) {
                signalEnd();
            }
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Sets fFulfillmentException to fe and signals end.
     */
    private void setFulfillmentExceptionAndEnd(FulfillmentException fe) {
        // Ends the shell without an exit status or EoF, and awaitEnd will throw the wrapped
        // exception.
        fLock.lock();
        try {
            fFulfillmentException = fe;
            signalEnd();
            Log.LOGGER.log(Level.WARNING, fLogIdString + ": During fulfillment: ", fFulfillmentException);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Returns true, since this shell future reports the exit status of the
     * remote process.
     */
    public boolean isExitStatusOfRemoteCommand() {
        return true;
    }

    /**
     * <p>Returns the exit status of the command, waiting until the shell has ended.</p>
     * <p>Any fulfillment exception is thrown by awaitEnd.</p>
     */
    public int getExitStatus() throws InterruptedException, FulfillmentException {
        // awaitEnd takes fLock again, which relies on the lock being reentrant. If the shell was
        // cancelled before any exit status arrived, this returns the field default 0.
        fLock.lock();
        try {
            awaitEnd();
            return fExitStatus;
        } finally {
            fLock.unlock();
        }
    }
    
    // InputStream from the REMOTE PROCESS, to which we connect in our process.
    private final StreamSegmentInputStream fStdErr = new StreamSegmentInputStream("stderr", this);
    // InputStream from the REMOTE PROCESS, to which we connect in our process.
    private final StreamSegmentInputStream fStdOut = new StreamSegmentInputStream("stdout", this);
    // OutputStream to the REMOTE PROCESS, to which we connect in our process.
    private final StreamSegmentOutputStream fStdIn = new StreamSegmentOutputStream("stdin", this);

    public InputStream getErrorStream() throws RemoteStreamException {
        return fStdErr;
    }

    public OutputStream getOutputStream() throws RemoteStreamException {
        return fStdIn;
    }

    public InputStream getInputStream() throws RemoteStreamException {
        return fStdOut;
    }

    /**
     * Called by {@link StreamSegmentInputStream} when reaching end of stream
     */
    public void reachedEoF() {
        // Stream EoF may come before or after the exit status, and checkEnded decides whether
        // everything has arrived.
        checkEnded();
    }

    /**
     * Sends a segment of stdin data to the remote process over the leased session.
     * @param data
     */
    public void putStreamSegment(StreamSegment data) {
        // Stdin data carries the sequence number so that it is matched to this command.
        StreamSegmentMessage inputMessage = new StreamSegmentMessage(fSequenceNumber, data);
        fSessionLease.getLeasedConnection().sendMessage(inputMessage);
        Log.LOGGER.finest(fLogIdString + ": sent " + inputMessage);        
    }

    /**
     * Observer callback for replies to the command sent in the constructor.
     * SuccessfulDispatchMessage confirms start, final messages carry the exit status or an
     * exception, and stream segments feed stdout and stderr. Any other reply is logged and fails
     * an assertion when assertions are enabled.
     */
    public void completed(ReturnMessage response, Instance sender) {
        Log.LOGGER.finest(fLogIdString + ":received " + response);
        if (response instanceof FinalReturnMessage) {
            handleFinalReturnMessage((FinalReturnMessage) response);
        } else if (response instanceof SuccessfulDispatchMessage) {
            signalConfirmStart();
        } else if (response instanceof StreamSegmentReturnMessage) {
            handleStreamSegmentReturnMessage((StreamSegmentReturnMessage) response);
        } else {
            // respond to anything that gets past the error filter
            Log.LOGGER.warning(fLogIdString + ": Don't understand " + response + " " + response.getClass());
            
            assert false : "Don't understand " + response + " " + response.getClass();
        }
    }
    
    /**
     * Handles the final message, which carries either an exit status or an exception.
     * Asserts if the message is unknown.
     * @param fmr
     */
    private void handleFinalReturnMessage(FinalReturnMessage fmr) {
        if (fmr instanceof ExitStatusReturnMessage) {
            setExitStatus( ((ExitStatusReturnMessage) fmr).getExitStatus() );
        } else if (fmr instanceof ExceptionReturnMessage) {
            handleExceptionReturnMessage((ExceptionReturnMessage) fmr);
        } else {
            // respond to anything that gets past the error filter
            Log.LOGGER.warning(fLogIdString + ": Don't understand " + fmr + " " + fmr.getClass());
            assert false : "Don't understand " + fmr + " " + fmr.getClass();
        }
    }
    
    /**
     * Handles exception messages. Asserts if exception is unknown.
     * @param erm Not null, since {@link #handleFinalReturnMessage(FinalReturnMessage)}
     * executes this code exclusively.
     */
    private void handleExceptionReturnMessage(ExceptionReturnMessage erm) {
        RemoteExecutionException ree = erm.getException();
        // A FulfillmentException ends the shell. A DispatchException means the shell never
        // started, so it wakes awaitConfirmStart with a failure.
        if (ree instanceof FulfillmentException) {
            setFulfillmentExceptionAndEnd((FulfillmentException) ree);
        } else if (ree instanceof DispatchException) {
            setDispatchExceptionAndFailToStart((DispatchException) ree);
        } else {
            // respond to anything that gets past the error filter
            Log.LOGGER.warning(fLogIdString + ": Don't understand " + erm + " "
                          + erm.getClass());
            assert false : "Don't understand " + erm + " " + erm.getClass() + " " + ree.getClass();
        }        
    }
    
    /**
     * Executes when expected stream is present. Asserts otherwise.
     * @param srrm not null
     */
    private void handleStreamSegmentReturnMessage(StreamSegmentReturnMessage srrm) {
        StreamSegment segment = srrm.getStreamSegment();
        // if segment has std err, send to std err
        if ("stderr".equals(segment.getStreamName())) {
            fStdErr.putStreamSegment(segment);
        } else if ("stdout".equals(segment.getStreamName())) {
            fStdOut.putStreamSegment(segment);
        } else {
            // respond to anything that gets past the error filter
            Log.LOGGER.warning(fLogIdString + ": Don't know how to route streamSegment with name "
                          + segment.getStreamName());
            assert false : "Don't know how to route streamSegment with name "
                + segment.getStreamName();
        }
    }
}
