/*
 * Copies a remote file or directory tree to the local disk by running scp in source mode (-f) over
 * a JSch exec channel and acting as the scp sink on that channel's streams. The static factory
 * leases an SSH session, builds the future around a new exec channel and starts a thread that
 * calls run(). The CopyFuture methods delegate to a JSchFutureHelper that is given the lease and
 * channel and reports cancellation, running state and exit status. run() connects, then
 * copyFilesFrom walks the protocol stream recursively: C records become files, D and E records
 * open and close directories, and each step is answered with a one-byte acknowledgement. Excluded
 * paths are still read from the stream so it stays in step, but nothing is written for them, and
 * each protocol or read failure surfaces as one of the nested message-ID exceptions.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.logging.Level;

final class JSchCopyFromFuture implements CopyFuture, Runnable {

    /**
     * Largest chunk, 16384 bytes, read from the channel per loop in receiveFile and
     * drainBitsOfFile.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Creates the future and starts its worker thread. The lease is owned here until the thread
     * has started; from then on run() is responsible for releasing it.
     */
    static JSchCopyFromFuture createJschCopyFromFuture(final CopySingleFileFromRemoteCommand command,
            final String hostName, final ParameterMap parameters, final String logIDString) throws DispatchException {
        // Set only after startThread returns, so the finally block can tell a normal return from a
        // thrown exception.
        boolean ok = false;
        Lease<JSchLeasableSession> lease = null;
        try {
            lease = JSchSessionLeaseSource.INSTANCE.getLease(hostName, parameters);
            final JSchCopyFromFuture future = new JSchCopyFromFuture(command, lease, logIDString);

            JSchFutureHelper.startThread(future, logIDString);
            ok = true;
            return future;
        } finally {
            // If leasing, channel creation or thread start threw, the lease would otherwise never
            // be released, because run() will not execute for this future.
            if (!ok) {
                if (lease != null) {
                    lease.release();
                }
            }
        }
    }

    /**
     * Supplies the remote path, the local target and the exclusion test used while receiving.
     */
    private final CopySingleFileFromRemoteCommand fCommand;
    /**
     * Holds the lease and channel this future was built with, and is the single place the
     * CopyFuture methods, run() and the copy loops read cancellation and completion from.
     */
    private final JSchFutureHelper fHelper;

    /**
     * Opens the exec channel and sets its command but does not connect it; connecting happens in
     * run() on the worker thread. A JSchException from opening the channel is rethrown as
     * CouldNotConnectJSchChannelException.
     */
    private JSchCopyFromFuture(final CopySingleFileFromRemoteCommand command,
            final Lease<JSchLeasableSession> lease, final String logIDString) throws ProtocolDispatchException {
        try {
            fCommand = command;

            final String scpCommand = createScpCommand(fCommand.getRemoteFile());
            final ChannelExec channel = createChannelExec(lease.getLeasedConnection().getSession(), scpCommand, logIDString);

            fHelper = new JSchFutureHelper(lease, channel, logIDString);
        } catch (JSchException ex) {
            throw new CouldNotConnectJSchChannelException(logIDString, ex);
        }
    }

    /**
     * Builds the remote scp command line. Inside the double quotes each ", $, ` and backslash is
     * preceded by a backslash so the remote shell takes the path literally; for example the path
     * a"b$c becomes "a\"b\$c" in the command.
     */
    private static String createScpCommand(final String remoteFile) {
        final StringBuilder result = new StringBuilder();
        result.append("scp ");

        // Source options:
        //    -d directory (for ensuring any directories, including empty ones are created)
        //    -r recursive (for sending files contained in directories)
        //    -f from (sending from the remote host)
        result.append("-d -r -f ");

        // Append the remoteFile in quotation marks
        result.append("\"").append(remoteFile.replaceAll("([\"$`\\\\])", "\\\\$1")).append("\"");

        return result.toString();
    }

    /**
     * The command is only stored on the channel here; it runs on the remote host once the channel
     * is connected.
     */
    private static ChannelExec createChannelExec(final Session session, final String scpCommand, final String logIDString) throws JSchException {
        final ChannelExec result = (ChannelExec) session.openChannel("exec");
        result.setCommand(scpCommand);
        Logger.LOGGER.finest(logIDString + " " + scpCommand);

        return result;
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
     * Delegates to the helper to report whether an exit status from the remote command is
     * available.
     */
    public boolean isExitStatusOfRemoteCommand() {
        return fHelper.isExitStatusOfRemoteCommand();
    }

    public int getExitStatus() throws InterruptedException, FulfillmentException {
        return fHelper.getExitStatus();
    }

    /**
     * Body of the worker thread. The nested finally blocks fix the shutdown order: disconnect the
     * channel, then release the lease, then signal completion, so anyone waiting in awaitEnd is
     * woken only after the session has been handed back.
     */
    @Override
    public void run() {
        try {
            try {
                try {
                    // A cancel that arrives before the thread runs skips connecting entirely, but
                    // the finally blocks still release the lease and signal completion.
                    if (!fHelper.hasBeenCancelled()) {
                        fHelper.connectToChannel();

                        copyFilesFrom();
                    }
                } catch (InterruptedException ex) {
                    Logger.LOGGER.log(Level.FINE, fHelper.getLogIDString() + ": interrupted", ex);
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // code later on this thread can still see it.
                    Thread.currentThread().interrupt();
                } catch (Exception ex) {
                    // Every other failure, including protocol exceptions and unchecked ones such
                    // as NumberFormatException from setFilePermissions, is handed to the helper
                    // rather than thrown out of the thread.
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
     * Runs the whole sink side of the transfer, then waits for the channel to close once both
     * streams are closed. Streams are closed in reverse order of opening, and each is closed even
     * if the copy throws.
     */
    private void copyFilesFrom() throws IOException, InterruptedException, JSchSCPAcknowledgeException, JSchSCPCommandException {
        final File localDirectory = findTargetDirectory();

        OutputStream out = null;
        try {
            out = fHelper.getOutputStream();
            InputStream in = null;
            try {
                in = fHelper.getInputStream();

                copyFilesFrom(true, localDirectory, in, out);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }

        fHelper.waitForChannelToClose();

        Logger.LOGGER.fine(fHelper.getLogIDString() + ": completed ");
    }

    /**
     * Chooses the local directory that receives the top-level entry. If the local file is an
     * existing directory the entry goes into it; otherwise it goes into the parent. For example, a
     * local target /tmp/out that does not exist yields /tmp, and the top-level entry is later
     * renamed to out.
     */
    private File findTargetDirectory() {
        File localDirectory = getLocalFile().getAbsoluteFile().getParentFile();

        // If the remote location is a folder, we keep the name because the directory structure on
        // the local system must parallel the directory structure on the remote system.
        if (getLocalFile().isDirectory()) {
            localDirectory = getLocalFile().getAbsoluteFile();
        }

        return localDirectory;
    }

    private File getLocalFile() {
        return fCommand.getLocalFile();
    }

    /**
     * On cancellation this writes a 2 acknowledgement (the scp fatal-error code) so the remote scp
     * stops sending, and returns true so the caller can stop its loop.
     */
    private boolean checkCancelled(final OutputStream out) throws IOException {
        final boolean cancelled = fHelper.hasBeenCancelled();
        if (cancelled) {
            sendAck(2, out);
        }
        return cancelled;
    }

    /**
     * Reads records for one directory level until an E record ends it, or until end of stream at
     * the top level. Recursion through copyDirectoryFrom handles nested directories, each call
     * getting its own localDirectory.
     */
    private void copyFilesFrom(final boolean topLevel, final File localDirectory, final InputStream in, final OutputStream out) throws IOException, JSchSCPAcknowledgeException, JSchSCPCommandException {
        if (topLevel) {
            // The initial 0 byte tells the remote scp source to start sending; only the outermost
            // call sends it.
            sendAck(0, out);
        }

        boolean done = false;
        do {
            // Cancellation is checked before each record; when set, the loop ends quietly after
            // the 2 acknowledgement.
            if (!checkCancelled(out)) {
                final int cc = in.read();
                if (cc == 'C') { // this is a file
                    copyFileFrom(topLevel, localDirectory, in, out);
                } else if (cc == 'D') { // this is a directory
                    copyDirectoryFrom(topLevel, localDirectory, in, out);
                } else if (cc == 'E') { // this is the end of a directory
                    receiveLine(in); // read the contents of the line and throw them away
                    sendAck(0, out);
                    done = true;
                } else if (cc == 'T') { // accepted but ignored
                    receiveLine(in); // read the contents of the line and throw them away
                    Logger.LOGGER.warning(fHelper.getLogIDString() + ": T not supported. Can not preserve access and modifications times.");
                } else if (cc == -1) { // end of stream
                    // End of stream is the normal finish only at the top level; inside a directory
                    // it means the E record never arrived.
                    if (!topLevel) {
                        throw new JSchSCPEOFException(fHelper.getLogIDString());
                    }
                    done = true;
                } else if (cc == 1 || cc == 2) { // This may be a block of error text
                    final String msg = receiveLine(in);
                    throw new JSchSCPCommandErrorException(cc, msg);
                } else {
                    // Any other leading byte is not a record this sink understands, so the
                    // transfer stops instead of reading the data out of step.
                    final String msg = receiveLine(in);
                    throw new JSchSCPCommandInterpretationException(cc, msg);
                }
            } else {
                done = true;
            }
        } while (!done);
    }

    /**
     * Raised when the stream ends inside a directory; both message getters return the same message
     * ID built from the log ID.
     */
    private static final class JSchSCPEOFException extends JSchSCPCommandException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPEOFException(final String logIDString) {
            fBaseMsgID = new remote.JSchSCPEOF(logIDString);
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
     * Carries an error code byte from the remote scp, 1 or 2, together with the text that followed
     * it.
     */
    private static final class JSchSCPCommandErrorException extends JSchSCPCommandException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPCommandErrorException(final Integer code, final String msg) {
            fBaseMsgID = new remote.JSchSCPCommandError(Integer.toString(code), msg);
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
     * Reports a record byte or record line that could not be interpreted, with the offending code
     * and text.
     */
    private static final class JSchSCPCommandInterpretationException extends JSchSCPCommandException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPCommandInterpretationException(final Integer code, final String msg) {
            fBaseMsgID = new remote.JSchSCPCommandInterpretation(Integer.toString(code), msg);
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
     * Applies permissions from the mode field of a C or D record. oBuffer holds the 5 bytes after
     * the record letter, a four-digit octal mode and a space, such as "0754 "; index 1 is the
     * owner digit and index 3 the last digit. A non-digit there makes Byte.parseByte throw
     * NumberFormatException.
     */
    private void setFilePermissions(final byte[] oBuffer, final File fileOrDirectory) {
        final byte[] permBytes = { oBuffer[1] };
        final byte[] groupBytes = { oBuffer[3] };
        final byte perms = Byte.parseByte(new String(permBytes));
        final byte group = Byte.parseByte(new String(groupBytes));

        // In an octal mode digit, bit 0 is execute, bit 1 write and bit 2 read. For the digit 7
        // all three flags are true; for 4 only the bit-2 flag is. The first three arguments come
        // from index 1 and the last three from index 3, each in the order bit 0, bit 2, bit 1.
        final FilePermissions fileP = new FilePermissions((perms & 1 << 0) != 0,
                                                          (perms & 1 << 2) != 0,
                                                          (perms & 1 << 1) != 0,
                                                          (group & 1 << 0) != 0,
                                                          (group & 1 << 2) != 0,
                                                          (group & 1 << 1) != 0);
        fileP.setPermisions(fileOrDirectory, fHelper.getLogIDString());
    }

    /**
     * Handles a D record such as "D0755 0 name": creates the local directory, acknowledges,
     * receives its contents recursively, and applies permissions last.
     */
    private void copyDirectoryFrom(final boolean topLevelCopy,
                                   final File localDirectory,
                                   final InputStream in,
                                   final OutputStream out) throws IOException, JSchSCPAcknowledgeException, JSchSCPCommandException {
        // Consumes the mode digits and the following space; what remains on the line is the length
        // and the name.
        final byte[] oBuffer = receiveBytes(5, in);

        final String directoryString = receiveLine(in);

        final String lengthString = directoryString.substring(0, directoryString.indexOf(' '));
        try {
            final long length = Long.parseLong(lengthString);
            // A directory record must carry length 0. The length exception is not a
            // NumberFormatException, so it passes through the catch below unchanged.
            if (length != 0) {
                throw new JSchSCPDirectoryFileLengthException(length);
            }
        } catch (NumberFormatException ex) {
            throw new JSchSCPDirectoryFormatException(directoryString, ex);
        }

        String name = directoryString.substring(directoryString.indexOf(' ') + 1, directoryString.length());
        // The top-level directory takes the local target's name, so a remote dir can land as a
        // differently named local directory. Nested names must be a single component so each entry
        // is created directly inside localDirectory.
        if (topLevelCopy) {
            name = getLocalFile().getName();
        } else if (!isSingleNameComponent(name)) {
            throw new JSchSCPCommandInterpretationException((int) 'D', directoryString);
        }

        final File directory;
        // True only when the local target already existed as a directory, since
        // findTargetDirectory then returned it itself. For an existing /tmp/out the contents go
        // straight into /tmp/out rather than /tmp/out/out.
        if (topLevelCopy && getLocalFile().getAbsoluteFile().equals(localDirectory) ) {
            directory = localDirectory;
        } else {
            directory = new File(localDirectory, name);
        }

        // The exclusion test works on the remote-side path, which is rebuilt from the local path.
        final String remotePath = createRemotePath(directory);
        if (!fCommand.isExcluded(remotePath)) {

            // Checked before mkdir because mkdir returns false for a directory that already
            // exists; only a directory that neither existed nor could be made is an error.
            final boolean existedOnDiskAlready = directory.exists() && directory.isDirectory();
            final boolean createdSuccessfully = directory.mkdir();
            if (!existedOnDiskAlready && !createdSuccessfully) {
                throw new JSchDirectoryMissingException(fHelper.getLogIDString(), directory);
            }

            Logger.LOGGER.finest(fHelper.getLogIDString() + ": created directory " + directory);
        }

        // send ack (success) before proceeding to copy files in the new directory
        sendAck(0, out);

        // This does not send an EOF if an exception is thrown
        copyFilesFrom(false, directory, in, out);

        // Set only once the contents are written, so a read-only directory can still be filled.
        if (!fCommand.isExcluded(remotePath)) {
            setFilePermissions(oBuffer, directory);
        }
    }

    /**
     * Reports a D record whose length field parsed as a number other than zero.
     */
    private static final class JSchSCPDirectoryFileLengthException extends JSchSCPCommandException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPDirectoryFileLengthException(final long length) {
            fBaseMsgID = new remote.JSchSCPDirectoryFormat(Long.toString(length));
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
     * Reports a D record whose length field is not a number, keeping the NumberFormatException as
     * the cause.
     */
    private static final class JSchSCPDirectoryFormatException extends JSchSCPCommandException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPDirectoryFormatException(final String data, final NumberFormatException cause) {
            super(cause);
            fBaseMsgID = new remote.JSchSCPDirectoryFormat(data);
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
     * Handles a C record such as "C0644 1234 name": validates it, acknowledges so the sender
     * starts the data, receives or discards exactly the stated number of bytes, then reads the
     * sender's status byte and acknowledges it.
     */
    private void copyFileFrom(final boolean topLevelCopy,
                              final File localDirectory,
                              final InputStream in,
                              final OutputStream out) throws IOException, JSchSCPAcknowledgeException, JSchSCPCommandException {
        // Consumes the mode digits and trailing space; the rest of the line is the size and the
        // name.
        final byte[] oBuffer = receiveBytes(5, in);

        final String fileArgumentString = receiveLine(in);
        final String lengthString = fileArgumentString.substring(0, fileArgumentString.indexOf(' '));

        final long fileSize;
        try {
            fileSize = Long.parseLong(lengthString);
            // A negative size is rejected; zero is allowed and produces an empty file.
            if (fileSize < 0) {
                throw new JSchSCPFileLengthException(fileSize);
            }
        } catch (final NumberFormatException ex) {
            throw new JSchSCPFileFormatException(fileArgumentString, ex);
        }

        String filename = fileArgumentString.substring(fileArgumentString.indexOf(' ') + 1, fileArgumentString.length());
        // A single remote file copied to a local target that is not a directory is saved under the
        // target's name; in every other case the remote name is used but must be a single
        // component.
        if (topLevelCopy && !getLocalFile().isDirectory()) {
            filename = getLocalFile().getName();
        } else if (!isSingleNameComponent(filename)) {
            throw new JSchSCPCommandInterpretationException((int) 'C', fileArgumentString);
        }

        // Acknowledging here is what makes the sender begin streaming the file's bytes.
        sendAck(0, out);

        Logger.LOGGER.finest(fHelper.getLogIDString() + " about to receive : size=" + fileSize  + ", name=" + filename);

        final File file = new File(localDirectory, filename);
        final String remotePath = createRemotePath(file);
        // Excluded files are still read off the stream, since the next record starts right after
        // the data.
        if (!fCommand.isExcluded(remotePath)) {
            receiveFile(file, fileSize, in, out);

            setFilePermissions(oBuffer, file);
        } else {
            drainBitsOfFile(fileSize, in, out);
        }

        // After the data the sender writes a status byte; 0 means the file was sent successfully
        // and any error code throws from checkAck.
        checkAck(in);
        sendAck(0, out);

        Logger.LOGGER.finest(fHelper.getLogIDString() + " received : file size=" + fileSize + ", file=" + filename);
    }

    /**
     * Reports a C record whose size parsed as a negative number.
     */
    private static final class JSchSCPFileLengthException extends JSchSCPCommandException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPFileLengthException(final long length) {
            fBaseMsgID = new remote.JSchSCPFileLength(Long.toString(length));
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
     * Reports a C record whose size field is not a number, keeping the NumberFormatException as
     * the cause.
     */
    private static final class JSchSCPFileFormatException extends JSchSCPCommandException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPFileFormatException(final String args, final NumberFormatException cause) {
            super(cause);
            fBaseMsgID = new remote.JSchSCPFileFormat(args);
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
     * Rejects names that are empty, "." or "..", that contain a slash or the platform's separator,
     * or that form an absolute path.
     */
    private static boolean isSingleNameComponent(final String name) {
        return !name.isEmpty()
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf(File.separatorChar) < 0
                && !new File(name).isAbsolute();
    }

    /**
     * Maps a local path back to the remote side by taking its path relative to the local target
     * and appending it to the remote file. For local target /tmp/out (an existing directory) and
     * /tmp/out/a/b.txt, the relative part is a/b.txt and the result is the remote file plus
     * /a/b.txt.
     */
    private String createRemotePath(final File fullLocalPath) {
        final URI startDirURI = fCommand.getLocalFile().toURI();
        final URI fullURI     = fullLocalPath.toURI();

        final String relativePath = startDirURI.relativize(fullURI).getPath();

        // The local target itself relativizes to an empty path, so it maps to the remote file
        // without a trailing slash.
        if ("".equals(relativePath)) { // This is true in the case of the root directory
            return fCommand.getRemoteFile();
        } else {
            return fCommand.getRemoteFile() + "/" + relativePath;
        }
    }

    /**
     * Reads one acknowledgement byte. 0 and end of stream are returned to the caller; any other
     * code is followed by a message line, which is read fully before throwing.
     */
    private int checkAck(final InputStream in) throws IOException, JSchSCPAcknowledgeException {
        final int b = in.read();

        if (b == 0 || b == -1) {
            return b;
        }

        int bufferChar;
        final StringBuilder sb = new StringBuilder();
        do {
            bufferChar = in.read();
            sb.append((char) bufferChar);
        } while (bufferChar != '\n' && bufferChar != -1);

        // 1 is an scp warning and 2 a fatal error; any other value is reported with the code
        // itself.
        if (b == 1) { // error
            throw new JSchSCPErrorException(sb.toString(), b);
        } else if (b == 2) { // fatal error
            throw new JSchSCPFatalErrorException(sb.toString(), b);
        } else {
            throw new JSchSCPUnknownCodeException(sb.toString(), b);
        }
    }

    /**
     * Built only for acknowledgement code 1; any other code is rejected with
     * IllegalArgumentException.
     */
    private static final class JSchSCPErrorException extends JSchSCPAcknowledgeException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPErrorException(final String message, final int ack) {
            super(message, ack);
            if (ack != 1) {
                throw new IllegalArgumentException("ack must be 1 but is " + ack);
            }
            fBaseMsgID = new remote.JSchSCPAckError(getRawMessage());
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
     * Built only for acknowledgement code 2; any other code is rejected with
     * IllegalArgumentException.
     */
    private static final class JSchSCPFatalErrorException extends JSchSCPAcknowledgeException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPFatalErrorException(final String message, final int ack) {
            super(message, ack);
            if (ack != 2) {
                throw new IllegalArgumentException("ack must be 2 but is " + ack);
            }
            fBaseMsgID = new remote.JSchSCPFatalAckError(getRawMessage());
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
     * Accepts any code and puts both the code and the raw text in the message.
     */
    private static final class JSchSCPUnknownCodeException extends JSchSCPAcknowledgeException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPUnknownCodeException(final String message, final int ack) {
            super(message, ack);
            fBaseMsgID = new remote.JSchSCPUnknownAck(getAckAsString(), getRawMessage());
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
     * Each acknowledgement is a single byte flushed at once, so the remote side receives it
     * without waiting for more output to fill a buffer.
     */
    private void sendAck(final int ack, final OutputStream out) throws IOException {
        out.write(ack);
        out.flush();
    }

    /**
     * Reads exactly length bytes, looping because read may return fewer than asked. A return of 0
     * simply reads again; end of stream before the count is reached throws with the expected and
     * received counts.
     */
    private byte[] receiveBytes(final int length, final InputStream in) throws IOException, JSchSCPCommandException {
        final byte[] buffer = new byte[length];

        int readVal = 0;
        int n = 0;
        while (readVal < length && n >= 0) {
            n = in.read(buffer, readVal, length - readVal);
            if (n > 0) readVal += n;
        }
        if (readVal != length) {
            throw new JSchSCPBytesReadException(length, readVal);
        }

        return buffer;
    }

    private static final class JSchSCPBytesReadException extends JSchSCPCommandException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPBytesReadException(final int expected, final int received) {
            fBaseMsgID = new remote.JSchSCPBytesRead(Integer.toString(expected), Integer.toString(received));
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
     * Returns the text up to a newline or end of stream, without the newline; each byte is turned
     * into one char on its own.
     */
    private String receiveLine(final InputStream in) throws IOException {
        final StringBuilder stringBuilder = new StringBuilder();

        int bufferChar;
        do {
            bufferChar = in.read();

            if (bufferChar != -1 && bufferChar != '\n') {
                stringBuilder.append((char) bufferChar);
            }
        } while (bufferChar != -1 && bufferChar != '\n');

        return stringBuilder.toString();
    }

    /**
     * Copies exactly fileSize bytes from the channel into the file, in chunks, checking for
     * cancellation after each chunk. Reading no further than fileSize leaves the sender's trailing
     * status byte for checkAck.
     */
    private void receiveFile(final File file, final long fileSize, final InputStream in, final OutputStream out) throws IOException, JSchSCPCommandException {
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(file));

            final byte[] buffer = new byte[BUFFER_SIZE];
            long totalBytesRead = 0;
            int bytesToReadInThisLoop = buffer.length;
            boolean cancelled;

            // Every time we send an ACK or we've read in all the bytes we may, we break out of the
            // byte reading loop
            while (true) {
                // Caps the read at the bytes still owed. For fileSize 40000 the reads ask for
                // 16384, 16384 and then 7232. For fileSize 0 the request becomes 0 and the loop
                // ends after one pass with an empty file.
                if (bytesToReadInThisLoop >= (fileSize - totalBytesRead)) {
                    bytesToReadInThisLoop = (int) (fileSize - totalBytesRead);
                }

                final int bytesRead = in.read(buffer, 0, bytesToReadInThisLoop);

                if (bytesRead != bytesToReadInThisLoop) {
                    // It's possible to receive less data than were requested. See InputStream
                    // "The number of bytes actually read is returned as an integer. This method
                    //  blocks until input data is available, end of file is detected, or an
                    //  exception is thrown."
                    Logger.LOGGER.finest(fHelper.getLogIDString() + ": expected to read " + bytesToReadInThisLoop + " for " + file + " but received " + bytesRead);
                }

                if (bytesRead > 0) {
                    fileOutputStream.write(buffer, 0, bytesRead); // write this data to the file
                } else {
                    // End of stream before fileSize bytes have arrived means the transfer was cut
                    // short.
                    if (bytesRead == -1) { // end of stream
                        throw new PrematureEOFException(fileSize, file, totalBytesRead); // an EOF before reading to the end of the file indicates a problem
                    } else if (bytesToReadInThisLoop > 0 && bytesRead == 0) { // read only 0 bytes
                        throw new IllegalStateException(fHelper.getLogIDString() + ": received unexpected value from read() " + bytesRead + " while receiving " + file);
                    }
                }

                totalBytesRead += bytesRead;

                // A cancel stops the loop with the file partly written; checkCancelled has already
                // sent the 2 acknowledgement.
                cancelled = checkCancelled(out);
                if (totalBytesRead >= fileSize || cancelled) {
                    break;
                }
            }

            if (cancelled) {
                Logger.LOGGER.warning(fHelper.getLogIDString() + ": cancelled after receiving " + totalBytesRead + " bytes of " + file);
            }
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * An EOFException, and therefore an IOException, whose message text and message ID come from
     * the same message ID holding the expected size, the file and the bytes received.
     */
    private static final class PrematureEOFException extends EOFException implements I18nMatlabIdentifiedException {

        private final XMLMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fBaseMsgID;

        PrematureEOFException(final long expectedBytes, final File fileBeingReceived, final long bytesReceived) {
            fBaseMsgID = new remote.PrematureEOF(Long.toString(expectedBytes),
                                                      fileBeingReceived.toString(),
                                                      Long.toString(bytesReceived));
        }

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fBaseMsgID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fBaseMsgID);
        }
        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(fBaseMsgID);
        }
    }

    /**
     * Reads and discards exactly fileSize bytes of an excluded file so the next record is read at
     * the right position, with the same chunking and cancellation checks as receiveFile.
     */
    private void drainBitsOfFile(final long fileSize, final InputStream in, final OutputStream out) throws IOException, JSchSCPCommandException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        long totalBytesRead = 0;
        int bytesToReadInThisLoop = buffer.length;
        boolean cancelled;

        // Every time we send an ACK or we've read in all the bytes we may, we break out
        // of the byte reading loop
        while (true) {
            if (bytesToReadInThisLoop > (fileSize - totalBytesRead)) {
                bytesToReadInThisLoop = (int) (fileSize - totalBytesRead);
            }

            final int bytesRead = in.read(buffer, 0, bytesToReadInThisLoop);

            // End of stream, or a zero-byte read when bytes were still owed, stops the drain with
            // the requested and returned counts.
            if (bytesRead < 0 || (bytesRead == 0 && bytesToReadInThisLoop > 0)) {
                throw new JSchSCPCommandBitsReadException(bytesToReadInThisLoop, bytesRead);
            }

            totalBytesRead += bytesRead;

            cancelled = checkCancelled(out);
            if (totalBytesRead >= fileSize || cancelled) {
                break;
            }
        }

        if (cancelled) {
            Logger.LOGGER.warning(fHelper.getLogIDString() + ": cancelled after receiving " + totalBytesRead + " bytes");
        }
    }

    /**
     * Reports a failed read while discarding file data, with the requested and returned counts.
     */
    private static final class JSchSCPCommandBitsReadException extends JSchSCPCommandException {

        private final BaseMsgID fBaseMsgID;

        JSchSCPCommandBitsReadException(final int expected, final int received) {
            fBaseMsgID = new remote.JSchSCPBytesRead(Integer.toString(expected), Integer.toString(received));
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
}
