/*
 * Runs a ShellCommand on a remote host over an exec channel of a leased JSch session.
 * createJSchShellFuture joins the command words, takes a lease from
 * JSchSessionLeaseSource.INSTANCE, opens the channel in the constructor and starts a thread that
 * executes run(). run() attaches the stdout and stderr buffers, connects the channel, waits for
 * both streams to end and for the channel to close, and then disconnects, releases the lease and
 * signals completion. The stream getters block until the background thread has given the buffers a
 * source. Status and exit code queries go to the shared JSchFutureHelper.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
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

/**
 * Runs a shell command on an exec channel of a leased JSch session, buffering the
 * command's standard output and standard error streams.
 */
final class JSchShellFuture implements ShellFuture, Runnable {

   private final JSchFutureHelper fHelper;

   private final SignalingBufferedInputStream fStdOut;
   private final SignalingBufferedInputStream fStdErr;

   /**
    * The lease is released here only if construction or thread start fails. Once the thread has
    * started, run() owns the release.
    */
   static JSchShellFuture createJSchShellFuture(ShellCommand aCommand, String aHostname,
         ParameterMap aParameterMap) throws DispatchException {
      final String commandString = createCommandString(aCommand);
      final String logIDString = aHostname + " " + commandString;

      boolean started = false;
      Lease<JSchLeasableSession> lease = null;
      try {
         lease = JSchSessionLeaseSource.INSTANCE.getLease(aHostname, aParameterMap);
         final JSchShellFuture shellFuture =
               new JSchShellFuture(aCommand, lease, commandString, logIDString);
         JSchFutureHelper.startThread(shellFuture, logIDString);
         started = true;
         Logger.LOGGER.fine(logIDString + ": started");
         return shellFuture;
      } finally {
         if (!started && lease != null) {
            lease.release();
         }
      }
   }

   /**
    * Words are joined with single spaces and no quoting, so ["ls", "-l", "/tmp"] becomes "ls -l
    * /tmp". An empty command gives "".
    */
   private static String createCommandString(ShellCommand aCommand) {
      final List<String> stringCommandParts = aCommand.getCommand();
      final StringBuilder buffer = new StringBuilder();
      for (Iterator<String> it = stringCommandParts.iterator(); it.hasNext();) {
         buffer.append(it.next());
         if (it.hasNext()) {
            buffer.append(" ");
         }
      }
      return buffer.toString();
   }

   /**
    * A JSchException from opening the channel is reported with the command text. The buffers are
    * created after the helper because their names use its log ID.
    */
   private JSchShellFuture(ShellCommand aCommand, Lease<JSchLeasableSession> aLease,
         String aCommandString, String aLogIDString) throws ProtocolDispatchException {

      try {
         final Session session = aLease.getLeasedConnection().getSession();
         final ChannelExec channel =
               createChannelExec(session, aCommandString, aLogIDString);
         this.fHelper = new JSchFutureHelper(aLease, channel, aLogIDString);
      } catch (JSchException e) {
         throw new OpenChannelJschShellException(aCommandString, e);
      }

      this.fStdOut = new SignalingBufferedInputStream(fHelper.getLogIDString() + " out");
      this.fStdErr = new SignalingBufferedInputStream(fHelper.getLogIDString() + " err");
   }

   private static final class OpenChannelJschShellException extends ProtocolDispatchException {
      private final String fCommandString;

      OpenChannelJschShellException(String aCommandString, JSchException aCause) {
         super(aCause);
         this.fCommandString = aCommandString;
      }

      protected BaseMsgID getFilledMessage() {
         return new remote.OpenChannelJSchShell(fCommandString, getCause().getMessage());
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return new remote.OpenChannelJSchShell(fCommandString, getCause().getLocalizedMessage());
      }
   }

   /**
    * The channel is opened and given its command but not connected; run() connects it after the
    * stream buffers are attached.
    */
   private static ChannelExec createChannelExec(Session aSession, String aCommand, String aLogIDString)
         throws JSchException {
      final ChannelExec channel = (ChannelExec) aSession.openChannel("exec");
      channel.setCommand(aCommand);

      Logger.LOGGER.finest(aLogIDString + " " + aCommand);
      return channel;
   }

   /**
    * Closing failures are only logged, so fHelper.cancel() always runs even if a buffer fails to
    * close.
    */
   public void cancel() {

      try {
         fStdErr.close();
      } catch (IOException e) {
         Logger.LOGGER.log(Level.WARNING, fHelper.getLogIDString()
               + ": while closing a remote stderr", e);
      }

      try {
         fStdOut.close();
      } catch (IOException e) {
         Logger.LOGGER.log(Level.WARNING, fHelper.getLogIDString()
               + ": while closing a remote stdout", e);
      }

      fHelper.cancel();
   }

   public boolean isRunning() {
      return fHelper.isRunning();
   }

   public void awaitEnd() throws InterruptedException, FulfillmentException {
      fHelper.awaitEnd();
   }

   public boolean isExitStatusOfRemoteCommand() {
      return fHelper.isExitStatusOfRemoteCommand();
   }

   public int getExitStatus() throws InterruptedException, FulfillmentException {
      return fHelper.getExitStatus();
   }

   /**
    * Blocks until the background thread has attached stderr. A false result means no stream will
    * arrive. An interrupt keeps the thread's interrupt flag set before it is reported as
    * RemoteStreamInterruptedException.
    */
   public InputStream getErrorStream() throws RemoteStreamException {
      try {
         if (fStdErr.awaitInputStreamAvailable()) {
            return fStdErr;
         }
         throw new RemoteStreamUnavailableException();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new RemoteStreamInterruptedException(e);
      }
   }

   private static final class RemoteStreamInterruptedException extends RemoteStreamException {
      private final BaseMsgID fBaseMsgID;

      RemoteStreamInterruptedException(InterruptedException aCause) {
         super(aCause);
         this.fBaseMsgID = new remote.RemoteStreamInterrupted();
      }

      protected BaseMsgID getFilledMessage() {
         return fBaseMsgID;
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return fBaseMsgID;
      }
   }

   /**
    * Waits for the channel to connect before handing out its output stream.
    */
   public OutputStream getOutputStream() throws RemoteStreamException {
      try {
         fHelper.delayUntilConnected();
         return fHelper.getOutputStream();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new RemoteStreamInterruptedException(e);
      } catch (IOException e) {
         throw new RemoteStreamIOException(e);
      }
   }

   private static final class RemoteStreamIOException extends RemoteStreamException {
      private final BaseMsgID fBaseMsgID;

      RemoteStreamIOException(IOException aCause) {
         super(aCause);
         this.fBaseMsgID = new remote.RemoteStreamIO();
      }

      protected BaseMsgID getFilledMessage() {
         return fBaseMsgID;
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return fBaseMsgID;
      }
   }

   public InputStream getInputStream() throws RemoteStreamException {
      try {
         if (fStdOut.awaitInputStreamAvailable()) {
            return fStdOut;
         }
         throw new RemoteStreamUnavailableException();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new RemoteStreamInterruptedException(e);
      }
   }

   private static final class RemoteStreamUnavailableException extends RemoteStreamException {
      private final BaseMsgID fBaseMsgID;

      RemoteStreamUnavailableException() {
         super();
         this.fBaseMsgID = new remote.RemoteStreamUnavailable();
      }

      protected BaseMsgID getFilledMessage() {
         return fBaseMsgID;
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return fBaseMsgID;
      }
   }

   /**
    * Both buffers take their sources from the channel before connectToChannel, so output produced
    * right after connecting has a reader.
    */
   private void startStreamBuffers() throws IOException {
      fStdOut.setInputStreamAndStart(fHelper.getInputStream());
      final ChannelExec channelExec = (ChannelExec) fHelper.getChannel();
      fStdErr.setInputStreamAndStart(channelExec.getErrStream());
   }

   /**
    * Stdout is drained to its end before stderr is awaited. The channel close is awaited only
    * after both streams finish.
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
    * The nested finally blocks fix the cleanup order on every path: disconnect the channel,
    * release the lease, then signal completion. Waiters are woken only after the lease is back. A
    * future cancelled before this thread started skips all channel work but still runs the
    * cleanup. An interrupt is logged and the flag restored, and other exceptions go to the helper.
    */
   public void run() {
      try {
         try {
            try {
               if (!fHelper.hasBeenCancelled()) {
                  startStreamBuffers();
                  Logger.LOGGER.finest(fHelper.getLogIDString() + ": started stream buffers ");

                  fHelper.connectToChannel();
                  Logger.LOGGER.finest(fHelper.getLogIDString() + ": connected to channels ");

                  waitForStreamsToReachEnd();
                  Logger.LOGGER.finest(fHelper.getLogIDString() + ": waited for streams to reach end ");

                  fHelper.waitForChannelToClose();
                  Logger.LOGGER.fine(fHelper.getLogIDString() + ": completed ");
               }
            } catch (InterruptedException e) {
               Logger.LOGGER.log(Level.FINE, fHelper.getLogIDString() + ": interrupted", e);
               Thread.currentThread().interrupt();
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
