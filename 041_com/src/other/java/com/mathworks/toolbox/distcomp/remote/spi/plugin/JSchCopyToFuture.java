package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * {@code JSchCopyToFuture} is a {@code CopyFuture} implementation that uses a JSch {@code Session} to SCP files up
 * to a remote location.
 */
final class JSchCopyToFuture implements CopyFuture, Runnable {
    /** Helper instance used to execute common Future functionality. */
    private final JSchFutureHelper fHelper;
    private final CopySingleFileToRemoteCommand fCommand;
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Leases a session, builds the future and starts its thread. Once the thread is running, the
     * future owns the lease and releases it at the end of run().
     */
    static JSchCopyToFuture createJschCopyToFuture(final CopySingleFileToRemoteCommand command,
                                                   final String machineName,
                                                   final ParameterMap parameterMap,
                                                   final String logIDString)
            throws DispatchException {

        // Stays false until the future has been handed back, so the finally block releases the
        // lease only on a failure path. Releasing it after a successful start would release it
        // twice, because run() releases it too.
        boolean success = false;
        Lease<JSchLeasableSession> lease = null;
        try {
            lease = JSchSessionLeaseSource.INSTANCE.getLease(machineName, parameterMap);
            final JSchCopyToFuture copyFuture;
            copyFuture = new JSchCopyToFuture(command, lease, logIDString);
            JSchFutureHelper.startThread(copyFuture, logIDString);
            success = true;
            return copyFuture;
        } finally {
            if (!success && lease != null) {
                lease.release();
            }
        }
    }

    /**
     * Opens the exec channel but does not connect it; the connection is made in run(). A
     * JSchException from opening the channel is wrapped as a connection failure.
     */
    private JSchCopyToFuture(final CopySingleFileToRemoteCommand command,
                             final Lease<JSchLeasableSession> lease,
                             final String logIDString)
            throws ProtocolDispatchException {

        try {
            // Must be set before createScpCommand runs, because getLocalFile and getRemoteFile
            // read it.
            fCommand = command;
            final String scpCommand = createScpCommand(getLocalFile(), getRemoteFile());
            final ChannelExec channelExec = createChannelExec(lease.getLeasedConnection().getSession(), scpCommand, logIDString);

            fHelper = new JSchFutureHelper(lease, channelExec, logIDString);

        } catch (final JSchException channelException) {
            throw new CouldNotConnectJSchChannelException(logIDString, channelException);
        }
    }

    private File getLocalFile() {
        return fCommand.getLocalFile();
    }

    private String getRemoteFile() {
        return fCommand.getRemoteFile();
    }

    /**
     * Starts the remote scp as a sink (-t) that receives records on its standard input. For
     * example, a local directory with target /tmp/x gives: scp -d -r -t "/tmp/x". The quotes keep
     * a target with spaces as one argument to the remote shell.
     */
    private static String createScpCommand(final File sourcePath, final String targetPath) {
        final StringBuilder commandBuilder = new StringBuilder();
        commandBuilder.append("scp ");

        if (sourcePath.isDirectory()) {
            commandBuilder.append("-d -r ");
        }

        commandBuilder.append("-t ");
        commandBuilder.append("\"");
        commandBuilder.append(targetPath.replaceAll("([\"$`\\\\])", "\\\\$1"));
        commandBuilder.append("\"");

        return commandBuilder.toString();
    }

    /**
     * The command is only recorded here; the channel is not connected.
     */
    private static ChannelExec createChannelExec(Session session, String scpCommand, String logIDString) throws JSchException {
        final ChannelExec channelExec = (ChannelExec) session.openChannel("exec");

        channelExec.setCommand(scpCommand);
        Logger.LOGGER.finest(logIDString + " " + scpCommand);
        return channelExec;
    }

    @Override
    public void cancel() {
        fHelper.cancel();
    }

    @Override
    public boolean isRunning() {
        return fHelper.isRunning();
    }

    @Override
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fHelper.awaitEnd();
    }

    /**
     * This method is only useful for dealing with running a command on a remote machine. A copy is not a command.
     */
    public boolean isExitStatusOfRemoteCommand() {
        return fHelper.isExitStatusOfRemoteCommand();
    }

    /**
     * This method is only useful for dealing with running a command on a remote machine. A copy is not a command.
     */
    public int getExitStatus() throws InterruptedException, FulfillmentException {
        return fHelper.getExitStatus();
    }

    /**
     * The nesting fixes the order: disconnect the channel, then release the lease, then signal
     * completion. awaitEnd therefore returns only after the session has been given back. If the
     * copy was cancelled before it started, nothing connects, but the lease is still released and
     * completion is still signalled.
     */
    @Override
    public void run() {
        try {
            try {
                try {
                    if (!fHelper.hasBeenCancelled()) {
                        fHelper.connectToChannel();

                        try {
                            copyFiles(getLocalFile().getName());
                        } catch (final JSchSCPErrorOnSendException receivedAck) {
                            //If there is noSuchFileOrDirectory error on the remote file, we can recover it by creating the
                            //directory on the remote file.
                            if (receivedAck.rawMessageIsNO_SUCH_FILE_OR_DIRECTORY()) {
                                // Only error code 1 with the "No such file or directory" text is
                                // retried. Fatal errors, unknown codes and other error text
                                // propagate to handleException.
                                createRemoteDirectoryAndCopy(receivedAck);
                            } else {
                                throw receivedAck;
                            }
                        }
                        fHelper.waitForChannelToClose();
                        Logger.LOGGER.fine(fHelper.getLogIDString() + ": completed ");
                    }
                } catch (final InterruptedException ie) {
                    Logger.LOGGER.log(Level.FINE, fHelper.getLogIDString() + ": interrupted", ie);
                    // Restores the interrupt flag so that whoever owns the thread can still see
                    // it.
                    Thread.currentThread().interrupt();
                } catch (final Exception ex) {
                    fHelper.handleException(ex);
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

    /**
     * Retries with the scp target moved to the parent of the remote path. For example, remote
     * "/a/b/c" becomes scp -t "/a/b" with the name "c". The new name reaches only the D record of
     * a directory, so a single file is not retried and the original error is rethrown.
     */
    private void createRemoteDirectoryAndCopy(final JSchSCPAcknowledgeException receivedAck) throws JSchException, IOException, JSchSCPAcknowledgeException {
        final File newParentDir = new File(getRemoteFile()).getParentFile();
        // A remote path with no parent cannot be moved up a level, so the original error is
        // rethrown.
        if (newParentDir == null || !getLocalFile().isDirectory()) {       //no parent directory, or a single file
            throw receivedAck;
        }
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": " + receivedAck.getMessage() + " Retrying, copying to " + newParentDir);
        final String scpCommand = createScpCommand(getLocalFile(), newParentDir.toString());
        try {
            // Opens a new channel on the same leased session and swaps it into the helper, so the
            // later waitForChannelToClose and disconnect apply to this channel.
            final ChannelExec channelExec = createChannelExec(fHelper.getSession(), scpCommand, fHelper.getLogIDString());
            fHelper.replaceCommandAndChannel(channelExec);
            copyFiles(new File(getRemoteFile()).getName());
        } catch (final JSchException e) {
            // Logs the original acknowledgement as context, then rethrows the new failure
            // unchanged.
            Logger.LOGGER.log(Level.WARNING, fHelper.getLogIDString() + ": Problem while trying to copy to a new directory", receivedAck);
            throw e;
        } catch (final IOException e) {
            Logger.LOGGER.log(Level.WARNING, fHelper.getLogIDString() + ": Problem while trying to copy to a new directory", receivedAck);
            throw e;
        } catch (final JSchSCPAcknowledgeException e) {
            Logger.LOGGER.log(Level.WARNING, fHelper.getLogIDString() + ": Problem while trying to copy to a new directory", receivedAck);
            throw e;
        }
    }

    /**
     * Both streams are closed on every exit path, the input before the output. The directory
     * retry in run depends on this method being re-entered with a fresh channel.
     */
    private void copyFiles(final String newDestinationFileName) throws IOException, JSchException, JSchSCPAcknowledgeException {
        OutputStream rawOutputToServer = null;
        try {
            /*
             * getOutputStream requires that channel be non-null. The caller should
             * ensure this is the case.
             */
            rawOutputToServer = fHelper.getOutputStream();

            InputStream responseFromServer = null;
            try {
                responseFromServer = fHelper.getInputStream();
                // The sink sends one status byte when it starts, before any record may be sent. An
                // error code here throws, just as it would for a later record.
                checkAck(responseFromServer);
                copyFiles(getLocalFile(), newDestinationFileName, responseFromServer, rawOutputToServer);
            } finally {
                if (responseFromServer != null) {
                    responseFromServer.close();
                }
            }
        } finally {
            if (rawOutputToServer != null) {
                rawOutputToServer.close();
            }
        }
    }

    /**
     * Returns a String representing the permission bits of the given file on a Unix platform.  The permission
     * string is simply the "File Mode" number used by the C library.
     * <p/>
     * If Java is ever enhanced with platform specific access bits for files then this method could be
     * updated to make use of these new capabilities.
     *
     * @param file A File
     *
     * @return The permission string.
     */
    private String getFilePermissionString(final File file) {
        // Always four digits, and only the user digit varies. For example, a readable, writable
        // file gives "0600" (4+2), and a readable, writable directory gives "0700" (4+2+1).
        int permission = 0; //not used
        int user = 0;
        int group = 0; //not used
        int others = 0; //not used

        // Directories always get the execute bit, because a Unix directory without it cannot be
        // entered.
        if (file.isDirectory() || file.canExecute()) {
            user += 1;
        }
        if (file.canWrite()) {
            user += 2;
        }
        if (file.canRead()) {
            user += 4;
        }
        return Integer.toString(permission) + Integer.toString(user) + Integer.toString(group) + Integer.toString(others);
    }

    /**
     * Attempts to issue the command for copying the source file. Will invoke itself for copying subdirectories and files.
     *
     * @param sourceFile       - source file to copy, may be a directory
     * @param destinationFile  - destination of copied file
     * @param fromServer       - stream to read acknowledgments from server
     * @param rawOutputToServer - stream to write data for the server to copy
     */
    private void copyFiles(final File sourceFile, final String destinationFile, final InputStream fromServer, final OutputStream rawOutputToServer)
            throws IOException, JSchSCPAcknowledgeException {
        // Cancelled and excluded entries are skipped without a record. Cancellation is rechecked
        // for every entry, so a directory walk stops at the next entry.
        if (!fHelper.hasBeenCancelled() && !fCommand.isExcluded(sourceFile)) {
            if (sourceFile.isDirectory()) {
                // The size field of a D record is always 0, e.g. "D0700 0 data\n". Every D must be
                // closed by the E record after its children, which returns the sink to the parent
                // directory.
                sendCommand("D" + getFilePermissionString(sourceFile) + " 0 " + destinationFile + "\n", rawOutputToServer, fromServer);
                Logger.LOGGER.finest(fHelper.getLogIDString() + ": created remote directory " + destinationFile);
                final File[] children = sourceFile.listFiles();
                if (children == null) {
                    Logger.LOGGER.warning(fHelper.getLogIDString() + ": could not list the contents of " + sourceFile);
                }
                for (final File file : children != null ? children : new File[0]) {
                    // Children are always sent under their local names; only the top level can be
                    // renamed.
                    copyFiles(file, file.getName(), fromServer, rawOutputToServer);
                }
                sendCommand("E\n", rawOutputToServer, fromServer);
            } else if (sourceFile.isFile()) {
                copyFile(sourceFile, fromServer, rawOutputToServer);
            } else {
                // Anything that is neither a file nor a directory is logged and skipped; the rest
                // of the copy continues.
                Logger.LOGGER.warning(fHelper.getLogIDString() + ":" + sourceFile + " is not a file or a directory.");
            }
        }
    }

    /**
     * Issue the command for copying the source file.
     *
     * @param sourceFile - source file to copy
     * @param fromServer - stream to read acknowledgments from server
     * @param rawOutputToServer - stream to write data for the server to copy
     */
    private void copyFile(final File sourceFile, final InputStream fromServer, final OutputStream rawOutputToServer)
            throws IOException, JSchSCPAcknowledgeException {
        if (!fHelper.hasBeenCancelled()) {
            /*
             * exec 'scp -t rfile' remotely create of the alternate command
             * "C0644 filesize filename", where filename should not include '/'
             */
            final long filesize = sourceFile.length();
            // For example, "C0600 1234 report.txt\n". The size is read before sending, and the
            // sink then expects exactly that many content bytes.
            sendCommand("C" + getFilePermissionString(sourceFile) + " " + filesize + " " + sourceFile.getName() + "\n", rawOutputToServer, fromServer);

            /*
             * send a content of file
             */
            sendFile(sourceFile, rawOutputToServer, fromServer);
            Logger.LOGGER.finest(fHelper.getLogIDString() + ": copied " + sourceFile.getAbsolutePath());
        }
    }

    /**
     * Checks the acknowledgment message coming back from the server.
     *
     * @param in The InputStream to read from.
     *
     * @return The acknowledgment code, 0 or -1.
     *
     * @throws IOException If reading from the stream fails.
     */
    private int checkAck(final InputStream in) throws IOException, JSchSCPAcknowledgeException {
        // End of stream (-1) is returned rather than thrown, so the caller decides what it means.
        // Any other nonzero code is followed by a message, which is read up to and including the
        // newline.
        final int b = in.read();
        // b may be:
        // 0 for success,
        // 1 for error
        // 2 for fatal error
        // -1
        if (b == 0 || b == -1) {
            return b;
        }

        final StringBuilder errorMessage = new StringBuilder();
        int currentMessageResponse = -1;

        do {
            currentMessageResponse = in.read();
            errorMessage.append((char) currentMessageResponse);
        } while (currentMessageResponse != '\n' && currentMessageResponse != -1);

        final String rawMessage = errorMessage.toString();

        // Code 1 is the only type run() may recover from. 2 means a fatal error, and any other
        // value gets its own exception type.
        if (b == 1) {   //error
            throw new JSchSCPErrorOnSendException(rawMessage, b, getRemoteFile());
        } else if (b == 2) {   //fatal error
            throw new JSchSCPFatalErrorOnSendException(rawMessage, b, getRemoteFile());
        } else {
            throw new JSchSCPUnknownCodeOnSendException(rawMessage, b, getRemoteFile());
        }
    }

    private static abstract class JSchSCPAckOnSendException extends JSchSCPAcknowledgeException {
        private final String fRemoteFilePath;

        JSchSCPAckOnSendException(final String rawMessage, final int ack, final String remoteFilePath) {
            super(rawMessage, ack);
            fRemoteFilePath = remoteFilePath;
        }

        String getRemoteFilePath() {
            return fRemoteFilePath;
        }
    }

    private static final class JSchSCPErrorOnSendException extends JSchSCPAckOnSendException {
        /**
         * Matched as a substring of the remote scp's own text, so the retry depends on that exact
         * English wording.
         */
        private static final String NO_SUCH_FILE_OR_DIRECTORY = "No such file or directory";

        JSchSCPErrorOnSendException(final String rawMessage, final int errorType, final String remoteFilePath) {
            super(rawMessage, errorType, remoteFilePath);
            // Ties each subclass to one code. checkAck only ever passes the matching value.
            if (errorType != 1) {
                throw new IllegalArgumentException("ack must be 1 but is " + errorType);
            }
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.JSchSCPAckErrorOnSend(getRawMessage(),
                                                    getRemoteFilePath());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.JSchSCPAckErrorOnSend(getRawMessage(),
                                                    getRemoteFilePath());
        }

        boolean rawMessageIsNO_SUCH_FILE_OR_DIRECTORY() {
            return getRawMessage() != null && getRawMessage().contains(NO_SUCH_FILE_OR_DIRECTORY);
        }
    }

    private static final class JSchSCPFatalErrorOnSendException extends JSchSCPAckOnSendException {
        JSchSCPFatalErrorOnSendException(final String rawMessage, final int errorType, final String remoteFilePath) {
            super(rawMessage, errorType, remoteFilePath);
            if (errorType != 2) {
                throw new IllegalArgumentException("ack must be 2 but is " + errorType);
            }
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.JSchSCPFatalAckErrorOnSend(getRawMessage(),
                                                         getRemoteFilePath());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.JSchSCPFatalAckErrorOnSend(getRawMessage(),
                                                         getRemoteFilePath());
        }
    }

    private static final class JSchSCPUnknownCodeOnSendException extends JSchSCPAckOnSendException {
        JSchSCPUnknownCodeOnSendException(final String rawMessage, final int errorType, final String remoteFilePath) {
            super(rawMessage, errorType, remoteFilePath);
            if (errorType == 1 || errorType == 2) {
                throw new IllegalArgumentException("ack must not be 1 or 2 but is " + errorType);
            }
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.JSchSCPUnknownAckOnSend(getAckAsString(),
                                                      getRawMessage(),
                                                      getRemoteFilePath());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.JSchSCPUnknownAckOnSend(getAckAsString(),
                                                      getRawMessage(),
                                                      getRemoteFilePath());
        }
    }

    /** Sends the command to the remote machine. */
    private void sendCommand(final String command, final OutputStream rawOutputToServer, final InputStream fromServer)throws IOException, JSchSCPAcknowledgeException {
        rawOutputToServer.write(command.getBytes());
        rawOutputToServer.flush();
        // Every record must be acknowledged before the next is written. End of stream means the
        // remote side has closed.
        final int ack = checkAck(fromServer);
        if (ack == -1) {
            throw new JSchSCPEndOfStreamException(null, ack);
        }

        if (ack != 0) {
            throw new JSchSCPUnexpectedCodeException(null, ack);
        }
    }

    private static final class JSchSCPEndOfStreamException extends JSchSCPAcknowledgeException {
        JSchSCPEndOfStreamException(final String rawMessage, final int b) {
            super(rawMessage, b);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.JSchSCPEndOfStream(getAckAsString());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.JSchSCPEndOfStream(getAckAsString());
        }
    }

    private static final class JSchSCPUnexpectedCodeException extends JSchSCPAcknowledgeException {
        JSchSCPUnexpectedCodeException(final String rawMessage, final int b) {
            super(rawMessage, b);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.JSchSCPUnexpectedCode(getAckAsString());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.JSchSCPUnexpectedCode(getAckAsString());
        }
    }

    private void sendZero(final OutputStream rawOutputToServer) throws IOException {
        // A single zero byte ends the file content in the scp protocol.
        rawOutputToServer.write(0);
        rawOutputToServer.flush();
    }

    private void sendFile(final File file, final OutputStream rawOutputToServer, final InputStream fromServer)
            throws IOException, JSchSCPAcknowledgeException {
        // Not closed here, since closing it would close the raw stream that later records still
        // use. The zero and the final flush go through this same buffer so that they follow the
        // content in order.
        final BufferedOutputStream bufferedOutputToServer = new BufferedOutputStream(rawOutputToServer);
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);

            final byte[] buf = new byte[BUFFER_SIZE];
            int len;

            boolean cancelled;
            do {
                len = fis.read(buf, 0, buf.length);
                if (len > 0) {
                    bufferedOutputToServer.write(buf, 0, len);
                }
                // Cancellation is checked after each chunk of up to 16384 bytes. A cancelled send
                // stops short of the size announced in the C record, yet it still sends the
                // terminating zero.
                cancelled = fHelper.hasBeenCancelled();
            } while (len > 0 && !cancelled);

            if (cancelled) {
                Logger.LOGGER.warning(fHelper.getLogIDString() + ": cancelled part way through sending " + file);
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        // send '\0' finally
        sendZero(bufferedOutputToServer);
        bufferedOutputToServer.flush();
        // An error code of 1, 2 or any other value throws from checkAck.
        checkAck(fromServer);
    }
}
