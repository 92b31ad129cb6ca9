/*
 * Runs one file-system command over an SFTP channel on a worker thread. The command is one of:
 * upload a file tree, download one, list remote attributes, remove remote paths, or make a remote
 * directory. The static factory leases a session, the constructor opens an unconnected channel on
 * it, and the started thread's run method connects, dispatches on the command's type, then
 * disconnects, releases the lease and signals completion, in that order. Results gather in an
 * ordered attributes map and in sets of missing and removed paths; the public getters first wait
 * for the run to end, then return read-only views under a shared lock. Cancellation is polled
 * between files and between buffer-sized chunks, so a cancel takes effect at the next check rather
 * than at once.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesCommand;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture.FileAttributes;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryCommand;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.remote.RemoveFileCommand;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * Future that carries out copy, list, remove and make-directory commands over SFTP.
 */
final class JSchSFTPCopyFuture implements FileSystemManipulatorFuture, Runnable {
    /**
     * The size of the buffer that will hold file data when copying files.
     */
    private static final int BUFFER_SIZE = 16384;

    /**
     * The command fixed at construction; interpretCommand picks the operation by its runtime type,
     * and several helpers cast it back to a concrete command type, so those helpers rely on that
     * dispatch having matched.
     */
    private final Command fCommand;
    /**
     * Holds the lease, the current channel, cancellation state, error reporting and the completion
     * signal; every lifecycle step in run goes through it.
     */
    private final JSchFutureHelper fHelper;
    /**
     * Counts uploaded files only; incrementCounterAndPossiblyReplaceChannel swaps in a fresh
     * channel each time it reaches a multiple of 100. Only the worker thread touches it.
     */
    private int fFileCounter = 0;

    /**
     * Held by the three result getters and by addRemovedFile and addMissingFile while they touch
     * the result collections.
     */
    private final Lock fLock = new ReentrantLock();
    /**
     * Keyed by remote path; the linked map keeps the order in which paths were visited, so a walk
     * lists a directory before its contents. A second entry for the same path replaces the first.
     */
    private final Map<String, FileAttributes> fFileNamesToAttributes = new LinkedHashMap<String, FileAttributes>();
    /**
     * Paths that a list or remove command found absent (SSH_FX_NO_SUCH_FILE) instead of failing on
     * them, in the order met.
     */
    private final Set<String> fMissingFiles = new LinkedHashSet<String>();
    /**
     * Every remote file and directory deleted, in deletion order, so a directory appears after the
     * entries inside it.
     */
    private final Set<String> fRemovedFiles = new LinkedHashSet<String>();


    /**
     * Leases a session for the connection string, builds the future and starts its worker thread.
     * The flag becomes true only after the thread has started; if the lease, the constructor or
     * the thread start throws, the finally block sees it false and releases any lease obtained,
     * since no run method will do so. Once the thread is running, the lease is released at the end
     * of run instead.
     */
    static JSchSFTPCopyFuture createJschSFTPCopyFuture(final Command command,
                                                       final String connectionString,
                                                       final ParameterMap args,
                                                       final String logIDString) throws DispatchException {
        final JSchSFTPCopyFuture retValue;
        boolean exceptionThrown = false;
        Lease<JSchLeasableSession> sessionLease = null;
        try {
            sessionLease = JSchSessionLeaseSource.INSTANCE.getLease(connectionString, args);
            retValue = new JSchSFTPCopyFuture(command, sessionLease, logIDString);
            JSchFutureHelper.startThread(retValue, logIDString);
            exceptionThrown = true;
        } finally {
            if (!exceptionThrown) {
                if (sessionLease != null) {
                    sessionLease.release();
                }
            }
        }

        return retValue;
    }

    /**
     * The channel is opened but not connected here; connecting happens on the worker thread in
     * run. A JSchException from opening becomes CouldNotConnectJSchChannelException, and the
     * factory then releases the lease.
     */
    private JSchSFTPCopyFuture(final Command command,
                               final Lease<JSchLeasableSession> sessionLease,
                               final String logIDString) throws ProtocolDispatchException {
        try {
            fCommand = command;
            final ChannelSftp newChannel = createChannel(sessionLease.getLeasedConnection().getSession());
            fHelper = new JSchFutureHelper(sessionLease, newChannel, logIDString);
        } catch (final JSchException e) {
            throw new CouldNotConnectJSchChannelException(logIDString, e);
        }
    }

    /**
     * Returns a new SFTP channel on the session; used both at construction and when the upload
     * counter asks for a replacement channel.
     */
    private ChannelSftp createChannel(final Session session) throws JSchException {
        return (ChannelSftp) session.openChannel("sftp");
    }

    /**
     * Delegates to the helper; the worker notices only at its next hasBeenCancelled check, such as
     * between files or between buffer chunks of one file.
     */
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
     * Always true for this future, whatever command ran; the exit status itself comes from the
     * helper.
     */
    public boolean isExitStatusOfRemoteCommand() {
        return true;
    }

    public int getExitStatus() throws InterruptedException, FulfillmentException {
        return fHelper.getExitStatus();
    }

    /**
     * Waits through awaitEnd first, so no view is handed out while the worker can still add
     * entries; the view wraps the live map, which the finished worker no longer changes.
     */
    @Override
    public Map<String, FileAttributes> getFileAttributes() throws InterruptedException, FulfillmentException {
        fHelper.awaitEnd();
        fLock.lock();
        try {
            return Collections.unmodifiableMap(fFileNamesToAttributes);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Same wait-then-view pattern as getFileAttributes, for paths reported absent by a list or
     * remove command.
     */
    @Override
    public Set<String> getMissingFileNames() throws InterruptedException, FulfillmentException {
        fHelper.awaitEnd();
        fLock.lock();
        try {
            return Collections.unmodifiableSet(fMissingFiles);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Same wait-then-view pattern, for paths actually deleted by a remove command.
     */
    @Override
    public Set<String> getRemovedFileNames() throws InterruptedException, FulfillmentException {
        fHelper.awaitEnd();
        fLock.lock();
        try {
            return Collections.unmodifiableSet(fRemovedFiles);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Nesting fixes the cleanup order: the channel is disconnected first, the lease released next,
     * and completion signalled last, so waiters in awaitEnd wake only after the connection is
     * given back. The inner finally runs signalCompleted even if releaseLease throws. If
     * cancellation came before the thread ran, nothing connects but cleanup still runs.
     */
    @Override
    public void run() {
        try {
            try {
                if (!fHelper.hasBeenCancelled()) {
                    fHelper.connectToChannel();
                    interpretCommand();
                    Logger.LOGGER.fine(fHelper.getLogIDString() + ": completed ");
                }
            } catch (final Exception e) {
                // Every failure, including an unsupported command type, goes to handleException
                // rather than escaping the thread.
                handleException(e);
            } finally {
                fHelper.disconnectFromChannel();
            }
        } finally {
            try {
                fHelper.releaseLease();
            } finally {
                fHelper.signalCompleted();
            }
        }
    }

    /**
     * Dispatches on the command's runtime type; each branch reads that command's own arguments.
     * Any other command type throws UnsupportedOperationException, which run then reports like any
     * other failure.
     */
    private void interpretCommand() throws ProtocolFulfillmentException {
        if (fCommand instanceof CopyToRemoteCommand) {
            final CopyToRemoteCommand typedCommand = (CopyToRemoteCommand) fCommand;
            copyFilesTo(typedCommand.getLocalFile(), typedCommand.getRemoteFile());
        } else if (fCommand instanceof CopyFromRemoteCommand) {
            final CopyFromRemoteCommand typedCommand = (CopyFromRemoteCommand) fCommand;
            copyFilesFrom(typedCommand.getLocalFile(), typedCommand.getRemoteFile());
        } else if (fCommand instanceof ListFileAttributesCommand) {
            final ListFileAttributesCommand typedCommand = (ListFileAttributesCommand) fCommand;
            listFilePaths(typedCommand.getRemotePaths());
        }else if (fCommand instanceof RemoveFileCommand) {
            final RemoveFileCommand typedCommand = (RemoveFileCommand) fCommand;
            removeFilePaths(typedCommand.getRemotePaths());
        } else if (fCommand instanceof MakeDirectoryCommand) {
            final MakeDirectoryCommand typedCommand = (MakeDirectoryCommand) fCommand;
            makeRemoteDirectory(typedCommand.getRemotePath(), typedCommand.getMakeMissingParentDirectories());
        } else {
            throw new UnsupportedOperationException(fCommand.getClass().getName() + " is not supported by " + getClass().getName());
        }
    }

    /**
     * A JSchException whose message SftpExtraBytesFromShellException.isExtraBytesMessage
     * recognises is thrown again as that more specific exception and caught locally, so the helper
     * receives the specific one; anything else goes straight to the helper. If the helper's
     * handling itself throws, that second exception is handed to the helper too.
     */
    private void handleException(final Exception e) {
        try {
            if ((e instanceof JSchException) && SftpExtraBytesFromShellException.isExtraBytesMessage(e.getMessage())) {
                throw new SftpExtraBytesFromShellException(e);
            } else {
                fHelper.handleException(e);
            }
        } catch (final Exception e1) {
            fHelper.handleException(e1);
        }
    }

    /**
     * Fetched on every use instead of being cached, because
     * incrementCounterAndPossiblyReplaceChannel can swap the helper's channel mid-upload.
     */
    private ChannelSftp getChannel() {
        return (ChannelSftp) fHelper.getChannel();
    }

    /**
     * Recursive upload. A regular file is sent, chmodded, then recorded; a directory is created
     * remotely, chmodded and recorded before its children are copied to remoteFile + "/" + name,
     * so parents exist first. Recorded entries use the local length, an mTime of 0 and host
     * "localhost". An SftpException is wrapped as JSchSFTPException at the level where it arises;
     * outer levels let the wrapped one pass since it is no longer an SftpException.
     */
    private void copyFilesTo(final File localFile, final String remoteFile) throws ProtocolFulfillmentException {
        try {
            if (!fHelper.hasBeenCancelled()) {
                Logger.LOGGER.finest(fHelper.getLogIDString() + ": started copying from " + localFile + " to " + remoteFile);

                //should we continue?
                if (!((CopyToRemoteCommand) fCommand).isExcluded(localFile)) {
                    if (localFile.isFile()) {
                        copyFileTo(localFile, remoteFile);
                        setRemoteFilePermissions(localFile, remoteFile);
                        putInResults(remoteFile, localFile.length(), 0l, localFile.isDirectory(), "localhost");

                    } else if (localFile.isDirectory()) {
                        makeRemoteDirectory(remoteFile);
                        setRemoteFilePermissions(localFile, remoteFile);
                        putInResults(remoteFile, localFile.length(), 0l, localFile.isDirectory(), "localhost");
                        final File[] localSubfiles = localFile.listFiles();
                        // listFiles gives null on an I/O error, in which case the directory stays
                        // recorded but its children are skipped without error.
                        if (localSubfiles != null) {
                            for (final File localSubfile : localSubfiles) {
                                copyFilesTo(localSubfile, remoteFile + "/" + localSubfile.getName());
                            }
                        }
                    } else {
                        // A path that is neither file nor directory fails the whole command,
                        // unless its string is exactly "." or "..", which is only logged.
                        if (!isMagicDotFileName(localFile.toString())) {
                            throw new LocalFileMissingException(fHelper.getLogIDString(), localFile.toString());
                        }
                        Logger.LOGGER.finest(fHelper.getLogIDString() + ": will not copy .. or . , was asked to copy " + localFile);
                    }
                    Logger.LOGGER.finest(fHelper.getLogIDString() + ": finished copying from " + localFile + " to " + remoteFile);
                } else {
                    Logger.LOGGER.finest(fHelper.getLogIDString() + ": " + localFile + " was excluded");
                }
            }
        } catch (final SftpException e) {
            throw new JSchSFTPException (fHelper.getLogIDString(), localFile.toString(), remoteFile, e);
        }
    }

    /**
     * Message arguments are the log ID and the local path, in that order.
     */
    private static final class LocalFileMissingException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fLocalFileName;

        LocalFileMissingException(final String logIDString, final String localFileName) {
            super(SpiRemoteErrorCode.LocalFileMissing);
            fLogIDString = logIDString;
            fLocalFileName = localFileName;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fLocalFileName};
        }
    }

    /**
     * Wraps an SftpException raised while uploading; arguments are log ID, local path and remote
     * path.
     */
    private static final class JSchSFTPException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fLocalFileName;
        private final String fRemoteFilePath;

        JSchSFTPException(final String logIDString,
                          final String localFileName,
                          final String remoteFilePath,
                          final SftpException cause) {
            super(SpiRemoteErrorCode.JSchSFTP, cause);
            fLogIDString = logIDString;
            fLocalFileName = localFileName;
            fRemoteFilePath = remoteFilePath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fLocalFileName, fRemoteFilePath};
        }
    }

    /**
     * Streams one local file to a remote path. The remote stream is opened before the local file,
     * so a missing local file still leaves the remote output to be closed in the finally block.
     * The first failure wins: a read or write IOException, else an input close failure, else an
     * output close failure, and only that one is thrown, after both closes have been attempted.
     */
    private void copyFileTo(final File localFile, final String remoteFile) throws SftpException, ProtocolFulfillmentException {
        // Counted before the put so that every hundredth upload runs on a fresh channel, which
        // getChannel on the next line then returns. Example: the 100th and 200th files open new
        // channels, the 101st does not.
        incrementCounterAndPossiblyReplaceChannel();
        final OutputStream remoteStream = getChannel().put(remoteFile);
        final BufferedOutputStream output = new BufferedOutputStream(remoteStream, BUFFER_SIZE);
        boolean cancelled = false;
        InputStream input = null;
        ProtocolFulfillmentException exceptionThrownOnClose = null;
        try {
            final int bufferSize = BUFFER_SIZE;
            input = new BufferedInputStream(new FileInputStream(localFile), bufferSize);
            final byte[] buffer = new byte[bufferSize];
            int readByteCount;
            do {
                // read returns -1 at end of file, which ends the loop.
                readByteCount = input.read(buffer, 0, buffer.length);
                if (readByteCount > 0) {
                    output.write(buffer, 0, readByteCount);
                }
                // Checked after each chunk, so a cancel stops the copy within one more buffer of
                // 16384 bytes; the partial remote file is flushed and closed, not removed.
                cancelled = fHelper.hasBeenCancelled();
            } while ((readByteCount > 0) && !cancelled);
            output.flush();
            if (cancelled) {
                Logger.LOGGER.warning(fHelper.getLogIDString() + ": cancelled part way through sending "  + localFile);
            }
        } catch (final IOException e) {
            exceptionThrownOnClose = new JSchIOException(fHelper.getLogIDString(), localFile.toString(), remoteFile, e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (final IOException e) {
                    if (exceptionThrownOnClose == null) {
                    exceptionThrownOnClose = new CouldNotCloseInputStreamException(fHelper.getLogIDString(), localFile.toString(), remoteFile, e);
                    }
                }
            }
            try {
                output.close();
            } catch (final IOException e) {
                if (exceptionThrownOnClose == null) {
                    exceptionThrownOnClose = new CouldNotCloseOutputStreamException(fHelper.getLogIDString(), localFile.toString(), remoteFile, e);
                }
            }
            if (exceptionThrownOnClose != null) {
                throw exceptionThrownOnClose;
            }
        }
    }

    /**
     * Wraps an IOException during a transfer; the first path argument is the copy's source and the
     * second its destination.
     */
    private static final class JSchIOException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fLocalFileName;
        private final String fRemoteFilePath;

        JSchIOException(final String logIDString, final String localFileName, final String remoteFilePath, final IOException cause) {
            super(SpiRemoteErrorCode.JSchIO, cause);
            fLogIDString = logIDString;
            fLocalFileName = localFileName;
            fRemoteFilePath = remoteFilePath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fLocalFileName, fRemoteFilePath};
        }
    }

    /**
     * Raised when closing the reading side of a transfer fails and no earlier error was recorded.
     */
    private static final class CouldNotCloseInputStreamException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fLocalFileName;
        private final String fRemoteFilePath;

        CouldNotCloseInputStreamException(final String logIDString, final String localFileName, final String remoteFilePath, final IOException cause) {
            super(SpiRemoteErrorCode.CouldNotCloseInputStream, cause);
            fLogIDString = logIDString;
            fLocalFileName = localFileName;
            fRemoteFilePath = remoteFilePath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fLocalFileName, fRemoteFilePath};
        }
    }

    /**
     * Every upload increments the counter; on multiples of 100 the helper gets a newly opened
     * channel from the same session. A JSchException while opening it becomes
     * CouldNotReplaceChannelException. Downloads never call this, so they keep one channel
     * throughout.
     */
    private void incrementCounterAndPossiblyReplaceChannel() throws ProtocolFulfillmentException {
        try {
            fFileCounter++;
            if ((fFileCounter) % 100 == 0) {
                fHelper.replaceCommandAndChannel(createChannel(fHelper.getSession()));
            }
        } catch (final JSchException e) {
            throw new CouldNotReplaceChannelException(fHelper.getLogIDString(), e);
        }
    }

    /**
     * The message takes the cause's localized message, so this exception is always built with a
     * non-null cause.
     */
    private static final class CouldNotReplaceChannelException extends ProtocolFulfillmentException {
        private final String fLogIDString;

        CouldNotReplaceChannelException(final String logIDString, final JSchException cause) {
            super(SpiRemoteErrorCode.ReplacementChannel, cause);
            fLogIDString = logIDString;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, getCause().getLocalizedMessage()};
        }
    }

    /**
     * Applies owner bits derived from the local file to the remote path with chmod, logging the
     * mode in octal; group and other bits end up clear. Example: a readable, writable,
     * non-executable file gives 0600.
     */
    private void setRemoteFilePermissions(final File localFile, final String remoteFile) throws ProtocolFulfillmentException {
        final int perms = findLocalFilePermissions(localFile);
        try {
            getChannel().chmod(perms, remoteFile);
            Logger.LOGGER.finest(fHelper.getLogIDString() + ": completed chmod " + Integer.toOctalString(perms) + " " + remoteFile);
        } catch (final SftpException e) {
            throw new CouldNotChmodException(fHelper.getLogIDString(), Integer.toOctalString(perms), remoteFile, e);
        }
    }

    /**
     * Carries the octal mode string and the remote path of a failed chmod.
     */
    private static final class CouldNotChmodException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fLocalFilePermissions;
        private final String fRemoteFilePath;

        CouldNotChmodException(final String logIDString,
                               final String localFilePermissions,
                               final String remoteFilePath,
                               final SftpException cause) {
            super(SpiRemoteErrorCode.CouldNotChmod, cause);
            fLogIDString = logIDString;
            fLocalFilePermissions = localFilePermissions;
            fRemoteFilePath = remoteFilePath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fLocalFilePermissions, fRemoteFilePath};
        }
    }

    /**
     * Builds owner permission bits from what this process can do with the local file: 0x40 is
     * octal 0100, 0x80 is 0200, 0x100 is 0400. Directories always get execute so they stay
     * traversable remotely. Example: a readable, writable directory gives 0x1C0, octal 0700; a
     * file that is neither readable nor writable nor executable gives 0.
     */
    private int findLocalFilePermissions(final File localFile) {
        int perms = 0;
        if (localFile.isDirectory() || localFile.canExecute()) {
            perms = perms + 0x40; //execute
        }
        if (localFile.canWrite()) {
            perms = perms + 0x80; //write
        }
        if (localFile.canRead()) {
            perms = perms + 0x100; //read
        }
        return perms;
    }

    /**
     * Entry for downloads: stats the remote root and starts the recursive copy with its
     * attributes. A failed stat of the root becomes RemoteFileLsException.
     */
    private void copyFilesFrom(final File localFile, final String remoteFile) throws ProtocolFulfillmentException {
        try {
            copyFilesFrom(localFile, remoteFile, getAttributes(remoteFile));
        } catch (final SftpException e) {
            throw new RemoteFileLsException(fHelper.getLogIDString(), remoteFile, e);
        }
    }

    /**
     * Raised when the remote root of a download cannot be stat'ed; arguments are log ID and remote
     * path.
     */
    private static final class RemoteFileLsException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fRemoteFilePath;

        RemoteFileLsException(final String logIDString,
                              final String remoteFilePath,
                              final SftpException cause) {
            super(SpiRemoteErrorCode.RemoteFileLs, cause);
            fLogIDString = logIDString;
            fRemoteFilePath = remoteFilePath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fRemoteFilePath};
        }
    }

    /**
     * Recursive download. Files are fetched and recorded with their remote size, mTime and the
     * helper's hostname; directories get a matching local directory, are recorded, then each ls
     * entry is copied into it unless shouldRecurse rejects it. Children reuse the attributes from
     * ls, so they are not stat'ed again. Exclusion is tested on the remote path, and an
     * SftpException is wrapped as CopyToRemoteException with that level's remote path.
     */
    private void copyFilesFrom(final File localFile, final String remoteFile, final SftpATTRS attrs) throws ProtocolFulfillmentException {
        try {
            if (!fHelper.hasBeenCancelled()) {
                Logger.LOGGER.finest(fHelper.getLogIDString() + ": started copying from " + remoteFile + " to " + localFile);

                //should we continue?
                if (!((CopyFromRemoteCommand) fCommand).isExcluded(remoteFile)) {
                    if (isFile(attrs)) {
                        copyFileFrom(localFile, remoteFile, attrs);
                        putInResults(remoteFile, attrs, fHelper.getHostname());
                    } else if (isDir(attrs)) {
                        // Chooses the local directory's name from the remote path; see
                        // localFileForRemote for how.
                        final File localDir = localFileForRemote(localFile, remoteFile);
                        Logger.LOGGER.finest("localDir is " + localDir);
                        createLocalDirectoryIfNeeded(localDir, attrs);
                        putInResults(remoteFile, attrs, fHelper.getHostname());
                        for (final LsEntry lsEntry : getRemoteLsEntries(remoteFile)) {
                            if (shouldRecurse(lsEntry.getFilename(), lsEntry.getAttrs())) {
                                copyFilesFrom(localDir, remoteFile + "/" + lsEntry.getFilename(), lsEntry.getAttrs());
                            }
                        }
                    }
                    Logger.LOGGER.finest(fHelper.getLogIDString() + ": finished copying from " + remoteFile + " to " + localFile);
                } else {
                    Logger.LOGGER.finest(fHelper.getLogIDString() + ": " + remoteFile + " was excluded.");
                }
            }
        } catch (final SftpException e) {
            throw new CopyToRemoteException(fHelper.getLogIDString(), remoteFile, e);
        }
    }

    /**
     * Used for SftpExceptions during a download; arguments are log ID and remote path.
     */
    private static final class CopyToRemoteException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fRemoteFilePath;

        CopyToRemoteException(final String logIDString,
                              final String remoteFilePath,
                              final SftpException cause) {
            super(SpiRemoteErrorCode.CopyToRemote, cause);
            fLogIDString = logIDString;
            fRemoteFilePath = remoteFilePath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fRemoteFilePath};
        }
    }

    /**
     * Streams one remote file into the local file chosen by getFileToCopyInto, mirroring
     * copyFileTo: the remote input is opened first and always closed, the first failure is kept
     * and thrown after both closes, and a cancel leaves a partial local file. Permissions are
     * copied from the remote attributes only when nothing was thrown, which includes a cancelled
     * copy.
     */
    private void copyFileFrom(final File localFile, final String remoteFile, final SftpATTRS attrs) throws SftpException, ProtocolFulfillmentException {
        final File actualLocalFile = getFileToCopyInto(localFile, remoteFile);
        final InputStream remoteStream = new BufferedInputStream(getChannel().get(remoteFile), BUFFER_SIZE);
        boolean cancelled = false;
        OutputStream output = null;
        ProtocolFulfillmentException exceptionThrownOnClose = null;
        try {
            final int bufferSize = BUFFER_SIZE;
            output = new BufferedOutputStream(new FileOutputStream(actualLocalFile), bufferSize);
            final byte[] buffer = new byte[bufferSize];
            int readByteCount;
            do {
                readByteCount = remoteStream.read(buffer, 0, buffer.length);
                if (readByteCount > 0) {
                    output.write(buffer, 0, readByteCount);
                }
                cancelled = fHelper.hasBeenCancelled();
            } while ((readByteCount > 0) && !cancelled);
            output.flush();
            if (cancelled) {
                Logger.LOGGER.warning(fHelper.getLogIDString() + ": cancelled part way through sending "  + localFile);
            }
        } catch (final IOException e) {
            // The remote path goes first and the local path second, so in both directions the
            // first path argument is the copy's source.
            exceptionThrownOnClose = new JSchIOException(fHelper.getLogIDString(), remoteFile, localFile.toString(), e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (final IOException e) {
                    if (exceptionThrownOnClose == null) {
                        exceptionThrownOnClose = new CouldNotCloseOutputStreamException(fHelper.getLogIDString(), remoteFile, localFile.toString(), e);
                    }
                }
            }
            try {
                remoteStream.close();
            } catch (final IOException e) {
                if (exceptionThrownOnClose == null) {
                    exceptionThrownOnClose = new CouldNotCloseInputStreamException(fHelper.getLogIDString(), remoteFile, localFile.toString(), e);
                }
            }
            if (exceptionThrownOnClose != null) {
                throw exceptionThrownOnClose;
            }
        }
        setLocalFilePermissions(actualLocalFile, attrs);
    }

    /**
     * Raised when closing the writing side of a transfer fails and no earlier error was recorded.
     */
    private static final class CouldNotCloseOutputStreamException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fLocalFileName;
        private final String fRemoteFilePath;

        CouldNotCloseOutputStreamException(final String logIDString, final String localFileName, final String remoteFilePath, final IOException cause) {
            super(SpiRemoteErrorCode.CouldNotCloseOutputStream, cause);
            fLogIDString = logIDString;
            fLocalFileName = localFileName;
            fRemoteFilePath = remoteFilePath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fLocalFileName, fRemoteFilePath};
        }
    }

    /**
     * When the local target is a directory, the file keeps the remote base name inside it;
     * otherwise the local path is used as is. Example: local directory "out" and remote
     * "/data/run/log.txt" give out/log.txt; a remote "log.txt" with no slash keeps the whole name.
     */
    private File getFileToCopyInto(final File localFile, final String remoteFile) {
        if (localFile.isDirectory()) {
            final int lastSlash = remoteFile.lastIndexOf('/');
            final String remoteFilename;
            if (lastSlash == -1) {
                remoteFilename = remoteFile;
            } else {
                remoteFilename = remoteFile.substring(lastSlash + 1);
            }
            return new File(localFile, remoteFilename);
        } else {
            return localFile;
        }
    }

    /**
     * Maps the remote mode's owner and other read, write and execute bits onto FilePermissions;
     * group bits are not read. Example: octal 0755 sets all three owner flags plus other read and
     * execute, leaving other write off.
     */
    private void setLocalFilePermissions(final File localFile, final SftpATTRS attrs) {
        final int perms = attrs.getPermissions();
        final boolean ownerExecute = (perms & 0x40) != 0;
        final boolean ownerRead = (perms & 0x100) != 0;
        final boolean ownerWrite = (perms & 0x80) != 0;
        final boolean otherExecute = (perms & 0x1) != 0;
        final boolean otherRead = (perms & 0x4) != 0;
        final boolean otherWrite = (perms & 0x2) != 0;
        final FilePermissions filePerms = new FilePermissions(ownerExecute, ownerRead, ownerWrite, otherExecute, otherRead, otherWrite);
        filePerms.setPermisions(localFile, fHelper.getLogIDString());
    }

    /**
     * Deletes the first literal occurrence of the command's remote root from the path and keeps
     * the last "/"-separated piece as the name under localFile. Example: root "/data" and
     * "/data/a/b" leave "/a/b", split into "", "a", "b", so the result is localFile/b. For the
     * root itself the remainder is empty, so the name is the empty string.
     */
    private File localFileForRemote(final File localFile, final String remoteSubFile) {
        final String[] dirs = remoteSubFile.replaceFirst(Pattern.quote(((CopyCommand) fCommand).getRemoteFile()), "").split("/");
        final String relativeFile = dirs[dirs.length - 1];
        final File localDir = new File(localFile, relativeFile);
        return localDir;
    }

    /**
     * mkdir is tried even when the directory already exists, where it just returns false; an error
     * arises only if the path was not a directory before and could not be created, for example
     * because a plain file is in the way. Remote permissions are applied in either case.
     */
    private void createLocalDirectoryIfNeeded(final File localDir, final SftpATTRS attrs) throws ProtocolFulfillmentException {
        final boolean dirExists = localDir.exists() && localDir.isDirectory();
        final boolean dirCreated = localDir.mkdir();

        if (!dirExists && !dirCreated) {
            throw new JSchDirectoryMissingException(fHelper.getLogIDString(), localDir);
        }
        if (dirCreated) {
            Logger.LOGGER.finest("created directory " + localDir + " " + localDir.exists());
        }
        setLocalFilePermissions(localDir, attrs);
    }

    /**
     * Lists each requested path in the set's iteration order; cancellation is checked here and
     * again per path, but not inside a directory walk.
     */
    private void listFilePaths(final Set<String> remotePaths) throws ProtocolFulfillmentException {
        if (!fHelper.hasBeenCancelled()) {
            for (final String remotePath : remotePaths) {
                listFilePath(remotePath);
            }
        }
    }

    /**
     * Stats the path, records it, and walks it if it is a directory. A path that does not exist
     * goes into the missing set and the run continues with the next path; any other SftpException
     * fails the command as RemoteFilePathException.
     */
    private void listFilePath(final String remotePath) throws ProtocolFulfillmentException {
        if (!fHelper.hasBeenCancelled()) {
            try {
                final SftpATTRS attrs = getAttributes(remotePath);
                putInResults(remotePath, attrs, fHelper.getHostname());
                if (isDir(attrs)) {
                    listDirPath(remotePath);
                }
            } catch (final SftpException e) {
                if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                    throw new RemoteFilePathException(fHelper.getLogIDString(), remotePath, e);
                } else {
                    addMissingFile(remotePath);
                }
            }
        }
    }

    private static final class RemoteFilePathException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fRemoteFilePath;

        RemoteFilePathException(final String logIDString,
                                 final String remoteFilePath,
                                 final SftpException cause) {
            super(SpiRemoteErrorCode.RemoteFilePath, cause);
            fLogIDString = logIDString;
            fRemoteFilePath = remoteFilePath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fRemoteFilePath};
        }
    }

    /**
     * Records every entry under remotePath recursively. Files are recorded directly;
     * subdirectories are recorded and walked only if shouldRecurse accepts them, so the dot
     * entries from ls and linked directories neither loop nor repeat. Listing errors become
     * RemoteDirectoryPathException for the directory being listed.
     */
    private void listDirPath(final String remotePath) throws ProtocolFulfillmentException {
        try {
            for (final LsEntry lsEntry : getRemoteLsEntries(remotePath)) {
                final String childRemotePath = remotePath + "/" + lsEntry.getFilename();
                if (isFile(lsEntry.getAttrs())) {
                    putInResults(childRemotePath, lsEntry.getAttrs(), fHelper.getHostname());
                } else if (isDir(lsEntry.getAttrs())) {
                    if (shouldRecurse(lsEntry.getFilename(), lsEntry.getAttrs())) {
                        putInResults(childRemotePath, lsEntry.getAttrs(), fHelper.getHostname());
                        listDirPath(childRemotePath);
                    }
                } else {
                    Logger.LOGGER.warning(lsEntry.toString() + " is not a file or a directory.");
                }
            }
        } catch (final SftpException e) {
            throw new RemoteDirectoryPathException(fHelper.getLogIDString(), remotePath, e);
        }
    }

    /**
     * Raised for failures listing, emptying or creating a remote directory; arguments are log ID
     * and directory path.
     */
    private static final class RemoteDirectoryPathException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fRemoteDirPath;

        RemoteDirectoryPathException(final String logIDString,
                                     final String remoteDirPath,
                                     final SftpException cause) {
            super(SpiRemoteErrorCode.RemoteDirPath, cause);
            fLogIDString = logIDString;
            fRemoteDirPath = remoteDirPath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fRemoteDirPath};
        }
    }

    /**
     * Uses stat, so a link is resolved to its target's attributes.
     */
    private SftpATTRS getAttributes(final String fileName) throws SftpException {
        return getChannel().stat(fileName);
    }

    /**
     * Anything that is not a directory counts as a file, so this and isDir always disagree.
     */
    private boolean isFile(final SftpATTRS attrs) {
        return !(attrs.isDir());
    }

    private boolean isDir(final SftpATTRS attrs) {
        return attrs.isDir();
    }

    private boolean isLink(final SftpATTRS attrs) {
        return attrs.isLink();
    }

    /**
     * The JSch ls result is a raw List, hence the unchecked suppression; its entries can include
     * "." and "..".
     */
    @SuppressWarnings("unchecked")
    private List<LsEntry> getRemoteLsEntries(final String remotePath) throws SftpException {
        return getChannel().ls(remotePath);
    }

    /**
     * Refuses "." , ".." and links, so recursive walks neither revisit a directory nor follow
     * links out of the tree.
     */
    private boolean shouldRecurse(final String fileName, final SftpATTRS attrs) {
        if (isMagicDotFileName(fileName)) {
            return false;
        }
        if (isLink(attrs)) {
            return false;
        }
        return true;
    }

    /**
     * Exact string match only; paths such as "./" or "a/.." do not count.
     */
    private boolean isMagicDotFileName(final String filename) {
        if (".".equals(filename)) {
            return true;
        }
        if ("..".equals(filename)) {
            return true;
        }
        return false;
    }

    private void putInResults(final String remotePath, final SftpATTRS attrs, final String hostString) {
        putInResults(remotePath, attrs.getSize(), attrs.getMTime(), attrs.isDir(), hostString);
    }

    /**
     * The linked map keeps a path's first position even when a repeat replaces its value; the
     * repeat is logged as a warning rather than rejected.
     */
    private void putInResults(final String remotePath, final long size, final long mTime, final boolean isDir, final String hostString) {
        final FileAttributes myAttrs = new FileAttributes(remotePath, size, mTime, isDir, hostString);
        final FileAttributes putReturn = fFileNamesToAttributes.put(remotePath, myAttrs);
        if (putReturn != null) {
            Logger.LOGGER.warning("An extra call to getAttributes() may have been made for " + remotePath);
        }
    }

    /**
     * Removes each requested path in the set's iteration order; cancellation is checked here and
     * per path, not inside a directory walk.
     */
    private void removeFilePaths(final Set<String> remotePaths) throws ProtocolFulfillmentException {
        if (!fHelper.hasBeenCancelled()) {
            for (final String remotePath : remotePaths) {
                removeFilePath(remotePath);
            }
        }
    }

    /**
     * Stats the path and removes it either as one file or as a whole directory tree. A missing
     * path goes into the missing set rather than failing; other SftpExceptions fail as
     * RemoteFilePathException.
     */
    private void removeFilePath(final String remotePath) throws ProtocolFulfillmentException {
        if (!fHelper.hasBeenCancelled()) {
            try {
                final SftpATTRS attrs = getAttributes(remotePath);

                if (isFile(attrs)) {
                    removeFile(remotePath);
                }
                if (isDir(attrs)) {
                    if (shouldRecurse(remotePath, attrs)) { //not strictly true - what if we get a link to a link etc. No big deal...
                        removeDirPath(remotePath);
                    }
                }
            } catch (final SftpException e) {
                if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                    throw new RemoteFilePathException(fHelper.getLogIDString(), remotePath, e);
                } else {
                    addMissingFile(remotePath);
                }
            }
        }
    }

    /**
     * Depth-first delete: files inside are removed and subdirectories emptied recursively, and
     * only then is the directory itself removed, since rmdir needs an empty directory. Dot entries
     * and linked directories fall into the last branch and are only logged. A listing error
     * becomes RemoteDirectoryPathException; a failed rm or rmdir keeps its own exception type.
     */
    private void removeDirPath(final String remotePath) throws ProtocolFulfillmentException {
        try {
            for (final LsEntry lsEntry : getRemoteLsEntries(remotePath)) {
                final String childRemotePath = remotePath + "/" + lsEntry.getFilename();
                if (isFile(lsEntry.getAttrs())) {
                    removeFile(childRemotePath);
                } else if (isDir(lsEntry.getAttrs()) && shouldRecurse(lsEntry.getFilename(), lsEntry.getAttrs())) {
                    removeDirPath(childRemotePath);
                } else {
                    Logger.LOGGER.warning(lsEntry.toString() + " is not a file or a directory.");
                }
            }
            removeDir(remotePath);
        } catch (final SftpException e) {
            throw new RemoteDirectoryPathException(fHelper.getLogIDString(), remotePath, e);
        }
    }

    /**
     * Records the path as removed only after rm succeeds.
     */
    private void removeFile(final String remotePath) throws ProtocolFulfillmentException {
        try {
            getChannel().rm(remotePath);
            addRemovedFile(remotePath);
        } catch (final SftpException e) {
            throw new CouldNotRemoveFileException(fHelper.getLogIDString(), remotePath, e);
        }
    }

    /**
     * Records the directory only after rmdir succeeds, so it enters the removed set after
     * everything inside it.
     */
    private void removeDir(final String remotePath) throws ProtocolFulfillmentException {
        try {
            getChannel().rmdir(remotePath);
            addRemovedFile(remotePath);
        } catch (final SftpException e) {
            throw new CouldNotRemoveDirectoryException(fHelper.getLogIDString(), remotePath, e);
        }
    }

    /**
     * Arguments are log ID and the full remote path that rm rejected.
     */
    private static final class CouldNotRemoveFileException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fFullPath;

        CouldNotRemoveFileException(final String logIDString,
                                  final String fullPath,
                                  final SftpException cause) {
            super(SpiRemoteErrorCode.CouldNotRemoveFile, cause);
            fLogIDString = logIDString;
            fFullPath = fullPath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fFullPath};
        }
    }

    /**
     * Arguments are log ID and the full remote path that rmdir rejected.
     */
    private static final class CouldNotRemoveDirectoryException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fFullPath;

        CouldNotRemoveDirectoryException(final String logIDString,
                                  final String fullPath,
                                  final SftpException cause) {
            super(SpiRemoteErrorCode.CouldNotRemoveDirectory, cause);
            fLogIDString = logIDString;
            fFullPath = fullPath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fFullPath};
        }
    }

    /**
     * Adds under the lock the getters take; logging happens after the lock is released.
     */
    private void addRemovedFile(final String remotePath) {
        fLock.lock();
        try {
            fRemovedFiles.add(remotePath);
        } finally {
            fLock.unlock();
        }
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": removed " + remotePath);
    }

    private void addMissingFile(final String remotePath) {
        fLock.lock();
        try {
            fMissingFiles.add(remotePath);
        } finally {
            fLock.unlock();
        }
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": missing " + remotePath);
    }


    /**
     * makeMissingParents chooses between creating only the last directory, whose parent must
     * already exist, and creating every missing ancestor first. SftpExceptions become
     * RemoteDirectoryPathException for the requested path.
     */
    private void makeRemoteDirectory(final String dirPath, final boolean makeMissingParents) throws ProtocolFulfillmentException {
        if (!fHelper.hasBeenCancelled()) {
            try {
                if (!makeMissingParents) {
                    makeRemoteDirectory(dirPath);
                } else {
                    recursiveMakeRemoteDirectory(dirPath);
                }
            } catch (final SftpException e) {
                throw new RemoteDirectoryPathException(fHelper.getLogIDString(), dirPath, e);
            }
        }
    }

    /**
     * Walks up by trimming the last "/" piece until an existing directory is found, then creates
     * the missing ones on the way back down. Example: for "/a/b/c" with only "/a" existing, it
     * checks "/a/b/c", recurses to "/a/b", finds "/a", then creates "/a/b" and "/a/b/c". A missing
     * top-level path such as "/a", or a relative one without a slash, throws
     * RemoteDirectoryNoPathException, so the first component is never created here.
     */
    private void recursiveMakeRemoteDirectory(final String dirPath) throws SftpException, ProtocolFulfillmentException {
        if (!remoteDirectoryExists(dirPath)) {
            final int lastDirSeparatorIndex = dirPath.lastIndexOf("/");
            if ((lastDirSeparatorIndex == -1) || (lastDirSeparatorIndex == 0)) {
                throw new RemoteDirectoryNoPathException(fHelper.getLogIDString());
            }
            final String parentDirPath = dirPath.substring(0, lastDirSeparatorIndex);
            recursiveMakeRemoteDirectory(parentDirPath);
            makeRemoteDirectory(dirPath);
        }
    }

    /**
     * Raised when the path runs out before an existing ancestor is found; the only message
     * argument is the log ID.
     */
    private static final class RemoteDirectoryNoPathException extends ProtocolFulfillmentException {
       private final String fLogIDString;

       RemoteDirectoryNoPathException(final String logIDString) {
           super(SpiRemoteErrorCode.RemoteDirNoPath);
           fLogIDString = logIDString;
       }

       @Override
       protected Object[] getMessageArguments() {
           return new Object[] {fLogIDString};
       }
    }

    /**
     * Creates the directory only when absent; an existing directory is accepted silently, and an
     * existing non-directory makes remoteDirectoryExists throw before mkdir.
     */
    private void makeRemoteDirectory(final String dirPath) throws SftpException, ProtocolFulfillmentException {
        if (!remoteDirectoryExists(dirPath)) {
            getChannel().mkdir(dirPath);
            Logger.LOGGER.finest(fHelper.getLogIDString() + ": remote mkdir " + dirPath + " completed");
        }
    }

    /**
     * Returns true for an existing directory and false only when stat reports SSH_FX_NO_SUCH_FILE;
     * it throws RemoteDirectoryExistsException when the path exists but is not a directory, and
     * rethrows any other SftpException.
     */
    private boolean remoteDirectoryExists(final String dirPath) throws SftpException, ProtocolFulfillmentException {
        boolean dirExists = false;
        try {
            final SftpATTRS attrs = getAttributes(dirPath);
            if (!attrs.isDir()) {
                throw new RemoteDirectoryExistsException(fHelper.getLogIDString(), dirPath);
            } else {
                dirExists = true;
            }
        } catch (final SftpException e) {
            if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                throw e;
            }
        }
        return dirExists;
    }

    /**
     * Message arguments are the log ID and the path that exists as a non-directory.
     */
    private static final class RemoteDirectoryExistsException extends ProtocolFulfillmentException {
        private final String fLogIDString;
        private final String fRemoteDirectoryPath;

        RemoteDirectoryExistsException(final String logIDString,
                                       final String remoteDirectoryPath) {
            super(SpiRemoteErrorCode.RemoteDirectoryExists);
            fLogIDString = logIDString;
            fRemoteDirectoryPath = remoteDirectoryPath;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIDString, fRemoteDirectoryPath};
        }
    }
}
