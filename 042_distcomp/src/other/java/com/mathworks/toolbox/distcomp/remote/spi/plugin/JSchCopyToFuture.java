/*
 * Copies a local file or directory tree to a remote host by starting scp in sink mode ("-t") on an
 * exec channel of a leased JSch session, then speaking the scp record protocol over that channel's
 * streams. The static factory leases a session and builds the future, which composes the command
 * and opens the channel. It then starts run on a thread through JSchFutureHelper. Every C, D or E
 * record is written, flushed and answered by one status byte, which checkAck turns into a typed
 * exception. If the first send fails with "No such file or directory", the copy is tried once more
 * against the parent of the remote path. Cancellation is polled through the helper before each
 * entry and after each buffer.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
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
 * A file copy implementation using a JSch session.
 *
 */
final class JSchCopyToFuture implements CopyFuture, Runnable {

    /**
     * Create and return a JSchCopyToFuture. The future will either return successfully or have thrown 
     * DispatchException. If DispatchException is thrown any opened connections will be closed.
     * 
     * @return a copy future 
     */
    static JSchCopyToFuture createJschCopyToFuture(final CopyToRemoteCommand command, 
            final String sessionName, final ParameterMap parameterMap,
            final String logIDString) throws DispatchException {
        // successfulStartup lets the finally block release the lease only when construction or
        // thread start threw. On success the lease belongs to the helper, and run releases it.
        JSchCopyToFuture future = null;
        boolean successfulStartup = false;
        Lease<JSchLeasableSession> sessionLease = null;
        try {
            // If getLease itself throws, sessionLease stays null and there is nothing to release.
            sessionLease = JSchSessionLeaseSource.INSTANCE.getLease(sessionName, parameterMap);
            future = new JSchCopyToFuture(command, sessionLease, logIDString);
            final  JSchCopyToFuture okFuture = future;
            JSchFutureHelper.startThread(okFuture, logIDString); 
            // Set only after startThread returns, so an exception from the constructor or the
            // thread start leaves it false.
            successfulStartup = true;
            return okFuture;
        } finally {
            if (!successfulStartup && null != sessionLease) {
                sessionLease.release();
            }
        }
    }


    private final JSchFutureHelper fHelper;     // helper for the JSch communication
    private final CopyToRemoteCommand     fCommand;  // details about the copy

    private File getLocalFile() {
        return fCommand.getLocalFile();
    }

    private String getRemoteFile() {
        return fCommand.getRemoteFile();
    }

    /**
     * The command and exec channel are built here, before any thread exists. A JSchException while
     * opening the channel therefore reaches the factory's caller as
     * CouldNotConnectJSchChannelException, not the running copy.
     */
    private JSchCopyToFuture(final CopyToRemoteCommand command, 
            final Lease<JSchLeasableSession> sessionLease,
            final String logIDString) throws ProtocolDispatchException {
        final ChannelExec channel;
        try {

            fCommand = command;

            // Built from the requested remote path. A retry in createRemoteDirectoryAndCopy builds
            // a second command for the parent path.
            final String transferCommand = createScpCommand(command.getLocalFile(), command.getRemoteFile());
            channel = createChannelExec(sessionLease.getLeasedConnection().getSession(),
                    transferCommand, logIDString);
            fHelper = new JSchFutureHelper(sessionLease, channel, logIDString);
        } catch (final JSchException ex) {
            throw new CouldNotConnectJSchChannelException(logIDString, ex);
        }
    }

    /**
     * Builds the sink command. Example: local directory and remote /tmp/my dir give scp -d -r -t
     * "/tmp/my dir". A plain local file gives scp -t "/tmp/my dir".
     */
    private static String createScpCommand(final File localFile, final String remoteFile) {
        final StringBuilder scpBuilder = new StringBuilder();
        scpBuilder.append("scp ");
        // add recursive flag if file is a directory
        if (localFile.isDirectory()) {
            // -r lets the remote sink accept the D and E records that copyFiles sends for
            // directories.
            scpBuilder.append("-d -r ");
        }
        scpBuilder.append("-t ");
        // Enclose the name of the remote file in quotes in order to handle potential
        // spaces in directory name.
        scpBuilder.append("\"");
        // Inside the double quotes, each ", $, ` and backslash gets a backslash in front so the
        // remote shell reads it literally. For example, a$b becomes a\$b.
        scpBuilder.append(remoteFile.replaceAll("([\"$`\\\\])", "\\\\$1"));
        scpBuilder.append("\"");

        return scpBuilder.toString();
    }

    /**
     * Opens the exec channel and sets its command, but does not connect it. Connecting happens
     * later in run through fHelper.connectToChannel.
     */
    private static ChannelExec createChannelExec(final Session session, final String scpCommand,
            final String logIDString) throws JSchException {
        final ChannelExec channel = (ChannelExec) session.openChannel("exec");
        channel.setCommand(scpCommand);

        Logger.LOGGER.finest(logIDString + " " + scpCommand);
        return channel;
    }

    /*
     * CopyFuture implementation
     */
    /** {@inheritDoc} */
    @Override
    public void cancel() {
        fHelper.cancel();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRunning() {
        return fHelper.isRunning();
    }

    /** {@inheritDoc} */
    @Override
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fHelper.awaitEnd();
    } 

    public boolean isExitStatusOfRemoteCommand() {
        return fHelper.isExitStatusOfRemoteCommand();
    }

    public int getExitStatus() throws InterruptedException, FulfillmentException {
        return fHelper.getExitStatus();
    }

    /** {@inheritDoc} */
    @Override
    public void run() {

        // Nested try finally blocks ensure that every cleanup call gets made
        try {
            // Cleanup goes: disconnect the channel, then release the lease, then signal
            // completion. Each step sits in its own finally, so a throw from one still reaches the
            // next, and completion is signalled only after the lease is released.
            try {
                try {
                    // A cancel that arrives before the thread gets here skips connecting entirely,
                    // but the cleanup below still runs.
                    if (!fHelper.hasBeenCancelled()) {
                        fHelper.connectToChannel();
                        // The top entry is sent under the local file's own name. The remote path
                        // serves only as the scp target given on the command line.
                        try {
                            // copy the local file to the remote target
                            copyFiles(getLocalFile().getName());

                        } catch (final JSchSCPErrorOnSendException ex) {
                            // Only an error ack (code 1) whose text contains "No such file or
                            // directory" is retried. Fatal and unknown codes are other exception
                            // types; they pass this catch and reach the generic handler below.
                            if (ex.rawMessageIsNO_SUCH_FILE_OR_DIRECTORY()) {
                                createRemoteDirectoryAndCopy(ex);
                            } else {
                                throw ex;
                            }
                        }
                        // Reached only when the send, or its retry, returned without throwing.
                        // copyFiles has already closed both channel streams by this point.
                        fHelper.waitForChannelToClose();
                        Logger.LOGGER.fine(fHelper.getLogIDString() + ": completed ");
                    }
                } catch (final InterruptedException ex) {
                    // Interruption is logged at FINE and is not passed to handleException.
                    Logger.LOGGER.log(Level.FINE, fHelper.getLogIDString() + ": interrupted" , ex);
                } catch (final Exception ex) {
                    // IOException, JSchException and every scp acknowledgement exception that is
                    // not retried end up here.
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
     * Retries the copy with the parent of the remote path as the scp target, sending under the
     * remote path's last name. Example: remote "/data/out" gives target "/data" and name "out", so
     * the top directory is created as "out". If the remote path has no parent, such as plain
     * "out", or the local file is a single file, the original ack exception is rethrown.
     */
    private void createRemoteDirectoryAndCopy(final JSchSCPAcknowledgeException ex)
            throws JSchException, IOException,
            JSchSCPAcknowledgeException {

        final File existingNewDirectory = new File(getRemoteFile()).getParentFile();

        // Only a directory is retried, because only a D record can create the missing last name
        // under the parent.
        if (existingNewDirectory == null || !getLocalFile().isDirectory()) {
            throw ex;
        }

        Logger.LOGGER.finest(fHelper.getLogIDString() + ": " + ex.getMessage()
                + " Retrying, copying to " + existingNewDirectory);

        // The local file is a directory here, so the replacement command again carries -d -r, now
        // quoted around the parent path.
        final String replacementCopyCommand = createScpCommand(getLocalFile(), existingNewDirectory.toString());
        try {
            final ChannelExec channel = createChannelExec(fHelper.getSession(),
                    replacementCopyCommand, fHelper.getLogIDString());
            // The helper must hold the new channel before copyFiles runs, because copyFiles takes
            // both streams from the helper.
            fHelper.replaceCommandAndChannel(channel);
            copyFiles(new File(getRemoteFile()).getName());
        } catch (JSchException retryEx) {
            // Each catch logs the original ack exception ex, then rethrows the retry's own failure
            // unchanged.
            Logger.LOGGER.log(Level.WARNING,
                    fHelper.getLogIDString() + ": Problem while trying to copy to a new directory", ex);
            throw retryEx;
        } catch (IOException retryEx) {
            Logger.LOGGER.log(Level.WARNING,
                    fHelper.getLogIDString() + ": Problem while trying to copy to a new directory", ex);
            throw retryEx;
        } catch (JSchSCPAcknowledgeException retryEx) {
            Logger.LOGGER.log(Level.WARNING,
                    fHelper.getLogIDString() + ": Problem while trying to copy to a new directory", ex);
            throw retryEx;
        } 

    }

    /**
     * Takes both streams of the current channel from the helper and reads the sink's first status
     * byte before sending any record. It then sends the local tree with remoteFile as the name of
     * the top entry. The input stream is closed first, then the output stream, even on failure.
     */
    private void copyFiles(final String remoteFile) throws IOException, JSchException, JSchSCPAcknowledgeException 
    {
        OutputStream outputStream = null;
        try {
            outputStream = fHelper.getOutputStream();
            InputStream inputStream = null;
            try {

                inputStream = fHelper.getInputStream();
                // The returned code is not checked here, so end of stream (-1) passes at this
                // point. Any other nonzero code throws inside checkAck.
                checkAck(inputStream);
                copyFiles(getLocalFile(), remoteFile, inputStream, outputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } finally {
            if(outputStream != null) {
                outputStream.close();
            }
        }

    } 
    
    /**
     * Returns a four-digit mode string in which only the owner digit is filled in, from the local
     * file's execute, write and read bits; the other three digits stay 0. Example: a readable,
     * writable directory gives 1+2+4 = 7, so "0700". A read-only file without execute gives
     * "0400". A directory always counts as executable.
     */
    private String getFilePermissionString(final File file) {
        int permissions[] = new int[]{0,0,0,0};
        if (file.isDirectory() || file.canExecute()) {
            permissions[1] += 1;
        }
        if (file.canWrite()) {
            permissions[1] += 2;
        }
        if (file.canRead()) {
            permissions[1] += 4;
        }
        return Integer.toString(permissions[0]) + Integer.toString(permissions[1]) 
        + Integer.toString(permissions[2]) + Integer.toString(permissions[3]);
    }

    /**
     * Sends one entry depth-first. An excluded entry is skipped together with everything under it.
     * A directory is framed as "D<mode> 0 <name>", then its children under their own names, then
     * "E" to step back up. Only the top entry uses the caller's remoteFile name. Example: local
     * dir src holding a 1500-byte a.txt, sent as out, gives D0700 0 out, C0600 1500 a.txt, the
     * data, then E.
     */
    private void copyFiles(final File file, final String remoteFile,
            final InputStream inputStream, final OutputStream outputStream) 
    throws IOException, JSchSCPAcknowledgeException {
        if (!fHelper.hasBeenCancelled()) {
            if (!fCommand.isExcluded(file)) {
                if (file.isDirectory()) {
                    sendCommand("D" + getFilePermissionString(file)
                            + " 0 " + remoteFile + "\n", outputStream, inputStream);
                    Logger.LOGGER.finest(fHelper.getLogIDString() + ": created remote directory "
                            + remoteFile);
                    // listFiles returns null when the directory cannot be listed. The remote
                    // directory is then created empty, and the D/E framing stays balanced.
                    final File[] children = file.listFiles();
                    if (children != null) {
                        for (final File child : children) {
                            copyFiles(child, child.getName(), inputStream, outputStream);
                        }
                    }
                    sendCommand("E\n", outputStream, inputStream);
                } else {
                    if(file.isFile()) {
                        copyFile(file, inputStream, outputStream);
                    } else {
                        // An entry that is neither a regular file nor a directory is logged and
                        // skipped, and the copy continues with its siblings.
                        Logger.LOGGER.warning(fHelper.getLogIDString() + ":" + file + " is not a file or a directory.");
                    }
                }
            }
        }
    }    

    /**
     * Sends the header "C<mode> <size> <name>", waits for its ack, then sends the contents. The
     * size comes from File.length() before reading. Example: a readable, writable 1500-byte a.txt
     * gives "C0600 1500 a.txt".
     */
    private void copyFile(final File file, final InputStream inputStream,
            final OutputStream outputStream) throws IOException, JSchSCPAcknowledgeException {
        if (!fHelper.hasBeenCancelled()) {
            final long filesize = file.length();
            sendCommand("C" + getFilePermissionString(file) + " " + filesize + " " + file.getName() + "\n",
                    outputStream, inputStream);
            sendFile(file, outputStream, inputStream);
            Logger.LOGGER.finest(fHelper.getLogIDString() + ": copied " + file.getAbsolutePath());
        }
    }

    /**
     * Reads one status byte and returns 0 or -1 unchanged. For any other value it reads the rest
     * of the line as the message and throws the exception matching the code. The message keeps the
     * trailing '\n'. If the stream ends first, (char) -1 is appended. Example: byte 1 followed by
     * "scp: /x: No such file or directory\n" throws JSchSCPErrorOnSendException.
     */
    private int checkAck(final InputStream in) throws IOException, JSchSCPAcknowledgeException {
        final int b = in.read();
        // b may be 0 for success,
        //          1 for error,
        //          2 for fatal error,
        //          -1
        if (b == 0 || b == -1) {
            return b;
        } else {
            final StringBuilder sb = new StringBuilder();
            int c;
            do {
                c = in.read();
                sb.append((char) c);
            } while (c != '\n' && c != -1);

            final String rawMessage = sb.toString();

            if (b == 1) {
                // getRemoteFile() is the requested path, so errors raised during a retry still
                // name the original target, not its parent.
                throw new JSchSCPErrorOnSendException(rawMessage, b, getRemoteFile());
            } else if (b == 2) {
                throw new JSchSCPFatalErrorOnSendException(rawMessage, b, getRemoteFile());
            } else {
                throw new JSchSCPUnknownCodeOnSendException(rawMessage, b, getRemoteFile());
            }
        }
    }

    /**
     * Exception thrown if an SCP protocol error is encountered while sending
     * local file to remote host. 
     */
    private static abstract class JSchSCPAckOnSendException extends JSchSCPAcknowledgeException {

        /**
         * The remote path reported in the message. It comes from getRemoteFile() when checkAck
         * builds the exception.
         */
        private final String fRemoteFilePath;

        JSchSCPAckOnSendException(final SpiRemoteErrorCode errorCode, final String rawMessage, final int ack, final String remoteFilePath) {
            super(errorCode, rawMessage, ack);
            fRemoteFilePath = remoteFilePath;
        }

        String getRemoteFilePath() {
            return fRemoteFilePath;
        }
    } 

    private static final class JSchSCPErrorOnSendException extends JSchSCPAckOnSendException {

        private static final String NO_SUCH_FILE_OR_DIRECTORY = "No such file or directory";

        /**
         * Checked after super: any code other than 1 makes construction throw
         * IllegalArgumentException instead of producing this exception.
         */
        JSchSCPErrorOnSendException(final String rawMessage, final int ack, final String remoteFilePath) {
            super(SpiRemoteErrorCode.JSchSCPAckErrorOnSend, rawMessage, ack, remoteFilePath);
            if (ack != 1) {
                throw new IllegalArgumentException(
                        "ack must be 1 but is " + ack);
            }
        }

        /**
         * A substring match, so prefixes that scp puts before the reason do not matter. A null
         * message gives false.
         */
        boolean rawMessageIsNO_SUCH_FILE_OR_DIRECTORY() {
            return (getRawMessage() != null) ? 
                    getRawMessage().contains(NO_SUCH_FILE_OR_DIRECTORY) : 
                        false;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] { getRawMessage(), getRemoteFilePath() };
        }

    }

    private static final class JSchSCPFatalErrorOnSendException extends JSchSCPAckOnSendException {

        /**
         * Accepts only code 2. Any other value makes construction throw IllegalArgumentException.
         */
        JSchSCPFatalErrorOnSendException(final String rawMessage, final int ack, final String remoteFilePath) {
            super(SpiRemoteErrorCode.JSchSCPFatalAckErrorOnSend, rawMessage, ack, remoteFilePath);
            if (ack != 2) {
                throw new IllegalArgumentException(
                        "ack must be 2 but is " + ack);
            }
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] { getRawMessage(), getRemoteFilePath() };
        }

    }

    private static final class JSchSCPUnknownCodeOnSendException extends JSchSCPAckOnSendException {

        /**
         * Rejects -1 through 2, since checkAck handles those codes itself or with the two sibling
         * types.
         */
        JSchSCPUnknownCodeOnSendException(final String rawMessage, final int ack, final String remoteFilePath) {
            super(SpiRemoteErrorCode.JSchSCPUnknownAckOnSend, rawMessage, ack, remoteFilePath);
            if (ack >= -1 && ack <= 2) {
                throw new IllegalArgumentException(
                        "ack must be an unknown code but is " + ack);
            }
        }

        @Override
        protected Object[] getMessageArguments() {
            // Unlike its siblings, the raw code comes first here, because it is the only thing
            // that tells one unknown code from another.
            return new Object[] { getAck(), getRawMessage(), getRemoteFilePath() };
        }

    }

    /**
     * Writes one protocol record using the platform default charset, flushes it so the sink sees
     * it at once, and then requires a 0 ack.
     */
    private void sendCommand(final String command, final OutputStream outputStream,
            final InputStream inputStream) throws IOException,
    JSchSCPAcknowledgeException {
        outputStream.write(command.getBytes());
        outputStream.flush();
        final int ack = checkAck(inputStream);
        // End of stream after a record is an error here, although the first ack read in copyFiles
        // lets it pass.
        if (ack == -1) {
            throw new JSchSCPEndOfStreamException(null, ack);
        } else if (ack != 0) {
            throw new JSchSCPUnexpectedCodeException(null, ack);
        }
    }

    private static final class JSchSCPEndOfStreamException extends JSchSCPAcknowledgeException {

        JSchSCPEndOfStreamException(final String rawMessage, final int ack) {
            super(SpiRemoteErrorCode.JSchSCPEndOfStream, rawMessage, ack);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] { getAck() };
        }
    }

    /**
     * Exception thrown if SCP yields a different code then expected while trying to send
     * a local file to the remote host. 
     */
    private static final class JSchSCPUnexpectedCodeException extends JSchSCPAcknowledgeException {

        JSchSCPUnexpectedCodeException(final String rawMessage, final int ack) {
            super(SpiRemoteErrorCode.JSchSCPUnexpectedCode, rawMessage, ack);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] { getAck() };
        }
    }
    
    /**
     * The single zero byte is the scp marker that ends a file's data.
     */
    private void sendZero(final OutputStream outputStream) throws IOException {
        final byte[] zero = new byte[1];
        zero[0] = (byte) 0;
        outputStream.write(zero);
        outputStream.flush();
    }

    /** 
     * Send the given file down outputStream and check server response against inputStream. 
     * @throws JSchSCPAcknowledgeException 
     */
    private void sendFile(final File file, final OutputStream outputStream, final InputStream inputStream)
            throws IOException, JSchSCPAcknowledgeException {
        // The wrapper is flushed, never closed, so the channel stream stays open for the records
        // that follow.
        final BufferedOutputStream bufferedOut = new BufferedOutputStream(outputStream); 
        FileInputStream fileInputStream = null;
        try { 
            fileInputStream = new FileInputStream(file);
            // Prepare the buffer
            final byte[] bytes = new byte[BUFFER_SIZE];

            int sizeRead;
            boolean isCancelled;

            // Reads in 16 KiB chunks until read returns -1 or 0, and checks cancellation after
            // every chunk. A 40000-byte file takes three reads: 16384, 16384 and 7232 bytes.
            do {
                sizeRead = fileInputStream.read(bytes, 0, bytes.length);
                if (sizeRead > 0) {
                    bufferedOut.write(bytes, 0, sizeRead);
                }
                isCancelled = fHelper.hasBeenCancelled();
            } while (sizeRead > 0 && !isCancelled);

            if (isCancelled) {
                Logger.LOGGER.warning(fHelper.getLogIDString() + ": cancelled part way through sending " + file);
            }
        } finally { 
            if (fileInputStream != null) {
                fileInputStream.close();
            } 
        } 
        // The file is still ended with the zero byte and its ack is read even when it was
        // cancelled partway. The zero goes through bufferedOut so it follows the buffered data in
        // order.
        sendZero(bufferedOut);
        bufferedOut.flush(); 
        // The ack for the file's data. A nonzero code throws; -1 is not checked here.
        checkAck(inputStream);
    }

    // The size of the buffer used to copy files from the local host
    // to the remote host.
    private static final int BUFFER_SIZE = 16 * 1024;

}
