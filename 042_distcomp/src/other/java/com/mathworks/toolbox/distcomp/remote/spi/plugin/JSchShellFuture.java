/*
 * Runs one shell command on a remote host over a JSch exec channel and exposes it as a
 * ShellFuture. The static factory leases a pooled session, builds the future and starts a thread
 * that runs run(). run() connects the channel, starts buffering stdout and stderr, waits for both
 * to end and for the channel to close, and then disconnects, releases the lease and signals
 * completion. Lifecycle state and exit status sit in the shared JSchFutureHelper. Stream getters
 * block until run() has attached the remote streams.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

final class JSchShellFuture implements ShellFuture, Runnable {
    
    static JSchShellFuture createJSchShellFuture(final ShellCommand aShellCommand,
                                                 final String aLogId,
                                                 final ParameterMap aParameters)
        throws DispatchException {
        
        final String commandString = createCommandString(aShellCommand);
        final String logId = aLogId + " " + commandString;
        // Until the thread starts, this method owns the lease. After the thread starts, run()
        // releases it.
        Lease<JSchLeasableSession> lease = null;
        boolean success = false;
        try {
            lease =
                JSchSessionLeaseSource.INSTANCE.getLease(aLogId, aParameters);
            JSchShellFuture jschShellFuture = new JSchShellFuture(aShellCommand, 
                                                                  lease,
                                                                  commandString,
                                                                  logId);
            JSchFutureHelper.startThread(jschShellFuture, logId);
            success = true;
            Logger.LOGGER.fine(logId + ": started");
            return jschShellFuture;
        } finally {
            // Releases the lease if leasing succeeded but construction or thread start threw, so a
            // failed start does not hold a pooled channel slot.
            if (!success && lease != null) {
                lease.release();
            }
        }
        
    }
    
    /**
     * Joins the arguments with single spaces and adds no quoting. For example ["ls", "-l", "/tmp"]
     * gives "ls -l /tmp", and an empty list gives "".
     */
    private static String createCommandString(final ShellCommand aShellCommand) {
        final List<String> arguments =
            aShellCommand.getCommand();
        final StringBuilder command = new StringBuilder();
        for (Iterator<String> i = arguments.iterator(); i.hasNext(); ) {
            String argument = i.next();
            command.append(argument);
            if (i.hasNext()) {
                command.append(" ");
            }
        }
        final String commandString =
            command.toString();
        return commandString;
    }

    private final JSchFutureHelper fHelper;
    /**
     * Created here without a source; run() attaches the channel streams later through
     * startStreamBuffers.
     */
    private final SignalingBufferedInputStream fStdOut;
    private final SignalingBufferedInputStream fStdErr;

    private JSchShellFuture(final ShellCommand aShellCommand,
                            final Lease<JSchLeasableSession> aLease,
                            final String aCommandString,
                            final String aLogId) throws ProtocolDispatchException {
        // Only opens the channel and sets the command. Connecting is left to run(), on the worker
        // thread.
        final ChannelExec channel;
        try {
            channel = 
                createChannelExec(aLease.getLeasedConnection().getSession(), 
                                  aCommandString, aLogId);
            fHelper =
                new JSchFutureHelper(aLease, channel, aLogId);
        } catch (JSchException e) {
            throw new OpenChannelJschShellException(aCommandString, e);
        }
        fStdOut =
            new SignalingBufferedInputStream(fHelper.getLogIDString() + " out");
        fStdErr =
            new SignalingBufferedInputStream(fHelper.getLogIDString() + " err");
    }

    private static final class OpenChannelJschShellException 
        extends ProtocolDispatchException {
        
        private final String fCommandString;

        OpenChannelJschShellException(final String aCommandString, 
                                      final JSchException aCause ) {
            super(SpiRemoteErrorCode.OpenChannelJSchShell, aCause);
            fCommandString = aCommandString;
        }
        
        protected Object[] getMessageArguments() {
            final JSchException tmpJSchException =
                ((JSchException) getCause()); 
            return new Object[] { fCommandString, 
                                  tmpJSchException.getLocalizedMessage() };
        }
    }

    private static ChannelExec createChannelExec(final Session session, 
                                                 final String aCommandString,
                                                 final String aLogId) throws JSchException {
        ChannelExec channel =  
          (ChannelExec) session.openChannel("exec");

          // The command must be set before the channel connects.
          channel.setCommand(aCommandString);
          
          Logger.LOGGER.finest(aLogId + " " + aCommandString);

          return channel;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.ShellFuture#cancel()
     */
    public void cancel() {
        try {
            fStdErr.close();
        } catch (IOException e) {
            Logger.LOGGER.log(Level.WARNING,
                              fHelper.getLogIDString() + ": while closing a remote stderr",
                              e);
        }
        try {
            fStdOut.close();
        } catch (IOException e) {
            Logger.LOGGER.log(Level.WARNING,
                              fHelper.getLogIDString() + ": while closing a remote stdout",
                              e);
        }
        fHelper.cancel();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.ShellFuture#isRunning()
     */
    public boolean isRunning() {
        return fHelper.isRunning();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.ShellFuture#awaitEnd()
     */
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fHelper.awaitEnd();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.ShellFuture#isExitStatusOfRemoteCommand()
     */
    public boolean isExitStatusOfRemoteCommand() {
        return fHelper.isExitStatusOfRemoteCommand();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.ShellFuture#getExitStatus()
     */
    public int getExitStatus() throws InterruptedException, FulfillmentException {
        return fHelper.getExitStatus();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.ShellFuture#getErrorStream()
     */
    public InputStream getErrorStream() throws RemoteStreamException {
        try {
            // Blocks until run() attaches stderr. A false result means no stream will arrive.
            if (!fStdErr.awaitInputStreamAvailable()) {
                throw new RemoteStreamUnavailableException();
            }
            return fStdErr;
        } catch (InterruptedException e) {
            throw new RemoteStreamInterruptedException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.ShellFuture#getOutputStream()
     */
    public OutputStream getOutputStream() throws RemoteStreamException {
        try {
            // Waits for the channel to connect first, so the helper has a live stream to return.
            fHelper.delayUntilConnected();
            return fHelper.getOutputStream();
        } catch (InterruptedException e) {
            throw new RemoteStreamInterruptedException(e);
        } catch (IOException e) {
            throw new RemoteStreamIOException(e);
        }
    }

    private static final class RemoteStreamInterruptedException 
        extends RemoteStreamException {
        
        private static final Object[] OBJECTS = new Object[0];
        
        RemoteStreamInterruptedException(final InterruptedException aException) {
            super(SpiRemoteErrorCode.RemoteStreamInterrupted, aException);
        }
        
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }
    
    private static final class RemoteStreamIOException 
    extends RemoteStreamException {
    
        private static final Object[] OBJECTS = new Object[0];
        
        RemoteStreamIOException(final IOException aException) {
            super(SpiRemoteErrorCode.RemoteStreamIO, aException);
        }
    
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.ShellFuture#getInputStream()
     */
    public InputStream getInputStream() throws RemoteStreamException {
        try {
            if (!fStdOut.awaitInputStreamAvailable()) {
                throw new RemoteStreamUnavailableException();
            }
            return fStdOut;
        } catch (InterruptedException e) {
            throw new RemoteStreamInterruptedException(e);
        }
    }
    
    private static final class RemoteStreamUnavailableException 
        extends RemoteStreamException {
        
        private static final Object[] OBJECTS = new Object[0];
        
        RemoteStreamUnavailableException() {
            super(SpiRemoteErrorCode.RemoteStreamUnavailable);
        }
        
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }

    /**
     * Stdout comes from the helper's channel input stream, and stderr from the exec channel's
     * error stream. Both buffers start reading here, which lets the blocked stream getters return.
     */
    private void startStreamBuffers() throws IOException {
        fStdOut.setInputStreamAndStart(fHelper.getInputStream());
        final ChannelExec channel = 
            (ChannelExec) fHelper.getChannel();
        fStdErr.setInputStreamAndStart(channel.getErrStream());
    }

    /**
     * Waits for stdout and then stderr to reach end of input, so both buffers hold the full output
     * before run() waits for the channel to close.
     */
    private void waitForStreamsToReachEnd() throws InterruptedException {
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": Waiting for InputStream to end.");
        fStdOut.awaitReachedEndOfInput();
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": Finished waiting for InputStream to end.");
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": Waiting for ErrStream to end.");
        fStdErr.awaitReachedEndOfInput();
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": Finished waiting for ErrStream to end.");
    }

    /**
     * The nested finally blocks run, in order, even when an earlier step throws: disconnect from
     * the channel, release the lease, then signal completion. Waiters therefore see completion
     * only after the pooled resources are returned.
     */
    public void run() {
        try {
            try {
                try {
                    // A future cancelled before its thread runs skips connecting but still runs
                    // the cleanup below.
                    if (!fHelper.hasBeenCancelled()) {
                        fHelper.connectToChannel();
                        startStreamBuffers();
                        waitForStreamsToReachEnd();
                        fHelper.waitForChannelToClose();
                        Logger.LOGGER.fine(fHelper.getLogIDString() + ": completed ");
                    }
                } catch (InterruptedException e) {
                    // Interruption is logged at fine and not handed to handleException. Other
                    // exceptions go to the helper.
                    Logger.LOGGER.log(Level.FINE,
                                      fHelper.getLogIDString() + ": interrupted",
                                      e);
                } catch (Exception e) {
                    fHelper.handleException(e);
                } finally {
                    fHelper.disconnectFromChannel();
                }
            } finally {
                fHelper.releaseLease();
            }
        } finally {
            fHelper.signalCompleted();
        }
    }
    

}
