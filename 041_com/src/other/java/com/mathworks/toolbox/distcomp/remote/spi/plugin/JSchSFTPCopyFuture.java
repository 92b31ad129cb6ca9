/*
 * Runs one file-system command against a remote host over an SFTP channel on a background thread.
 * The command can be an upload or download of a file or tree, a batch copy optionally bundled into
 * an archive, an attribute listing, a recursive removal, or a directory creation. The static
 * factory leases an SSH session, builds the future (which opens an SFTP channel on that session)
 * and starts the thread. run then asks the helper to connect, dispatches on the command's runtime
 * type, and always disconnects, releases the lease and signals completion, in that order. Results
 * collect in a path-to-attributes map and in sets of missing and removed paths, which the getters
 * read only after waiting for the run to end. Archive transfers build the archive on one side,
 * move it with a single SFTP transfer, unpack it on the other side, and delete both temporary
 * copies.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import static com.mathworks.toolbox.distcomp.remote.Logger.LOGGER;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyMultipleFilesCommand;
import com.mathworks.toolbox.distcomp.remote.CopyMultipleFilesFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyMultipleFilesToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileArchiveType;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesCommand;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture.FileAttributes;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryCommand;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.remote.RemoveFileCommand;
import com.mathworks.toolbox.distcomp.remote.ShellFutureHandler;
import com.mathworks.toolbox.distcomp.remote.SimpleShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;
import com.mathworks.toolbox.distcomp.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * The constructor is private, so the static factory is the only way to build an instance, and it
 * hands each new instance to JSchFutureHelper.startThread straight away.
 */
final class JSchSFTPCopyFuture implements FileSystemManipulatorFuture, Runnable {

    /**
     * The command to carry out. interpretCommand picks the operation from its runtime class, and
     * the copy methods cast it again to reach exclusion rules, archive type and root directories.
     */
    private final Command fCommand;

    /**
     * Counts uploads made through copyFileTo over the life of this future; every hundredth upload
     * opens a fresh SFTP channel. It is touched only by methods reached from run.
     */
    private int fFileCounter = 0;
    /**
     * Size in bytes of each read chunk and of every buffered stream wrapper, in both transfer
     * directions.
     */
    private static final int BUFFER_SIZE = 16384;

    /**
     * Held by the three result getters and by addRemovedFile and addMissingFile around their use
     * of the result collections.
     */
    private final Lock fLock;
    /**
     * Remote path to recorded attributes, in insertion order; recording the same path again
     * overwrites the earlier entry.
     */
    private final Map<String, FileAttributes> fFileNamesToAttributes;
    /**
     * Paths whose stat reported no such file during a listing or removal command.
     */
    private final Set<String> fMissingFiles;
    /**
     * Each file and directory actually deleted by a remove command, in deletion order; a directory
     * appears after all of its contents.
     */
    private final Set<String> fRemovedFiles;
    /**
     * Connection parameters reused whenever a separate shell future is opened to run archive,
     * extraction or touch commands.
     */
    private final ParameterMap fParameterMap;
    /**
     * Every lifecycle, cancellation, channel, hostname and error-reporting call in this class goes
     * through this helper.
     */
    private final JSchFutureHelper fHelper;

    /**
     * Ownership rule for the lease: if building the future or starting its thread throws, the
     * lease is released here; once the thread has started, run releases it instead.
     */
    static JSchSFTPCopyFuture createJschSFTPCopyFuture(final Command command, final String host, final ParameterMap parameterMap, final String logIDString) throws DispatchException {
        // Set only after the thread has started, so the finally block can tell success from
        // failure without catching anything.
        boolean successful = false;
        Lease<JSchLeasableSession> lease = null;
        try {
            lease = JSchSessionLeaseSource.INSTANCE.getLease(host, parameterMap);
            // The constructor opens the channel here, so a failure to open it surfaces before any
            // thread exists and is handled by the finally block below.
            final JSchSFTPCopyFuture command_sftp = new JSchSFTPCopyFuture(command, lease, logIDString, parameterMap);
            JSchFutureHelper.startThread(command_sftp, logIDString);
            successful = true;
            return command_sftp;
        } finally {
            // lease is still null when getLease itself threw, leaving nothing to release.
            if (!successful && (lease != null))
                lease.release();
        }
    }

    /**
     * Creates the result collections and opens, but does not connect, an SFTP channel on the
     * leased session; connecting happens later on the worker thread. A JSchException from opening
     * the channel becomes CouldNotConnectJSchChannelException, and the factory responds by
     * releasing the lease.
     */
    private JSchSFTPCopyFuture(final Command command, final Lease<JSchLeasableSession> lease, final String logIDString, final ParameterMap parameterMap) throws ProtocolDispatchException {
        fLock = new ReentrantLock();
        fFileNamesToAttributes = new LinkedHashMap<String, FileAttributes>();
        fMissingFiles = new LinkedHashSet<String>();
        fRemovedFiles = new LinkedHashSet<String>();
        try {
            fCommand = command;
            final ChannelSftp channelSFTP = createChannel(lease.getLeasedConnection().getSession());
            fHelper = new JSchFutureHelper(lease, channelSFTP, logIDString);
            fParameterMap = parameterMap;
        } catch (JSchException cause) {
            throw new CouldNotConnectJSchChannelException(logIDString, cause);
        }
    }

    private ChannelSftp createChannel(final Session session) throws JSchException {
        // openChannel returns a general Channel; the cast holds because the channel type requested
        // is sftp.
        return (ChannelSftp) session.openChannel("sftp");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        // Work does not stop at once: the transfer loops and the per-path operations poll
        // hasBeenCancelled, so they stop at the next chunk, level or path.
        fHelper.cancel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRunning() {
        return fHelper.isRunning();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fHelper.awaitEnd();
    }

    /**
     * Constant true, so callers treat the status from getExitStatus as that of a remote command.
     */
    public boolean isExitStatusOfRemoteCommand() {
        return true;
    }

    public int getExitStatus() throws InterruptedException, FulfillmentException {
        return fHelper.getExitStatus();
    }

    @Override
    public Map<String, FileAttributes> getFileAttributes() throws InterruptedException, FulfillmentException {
        // Waits for the worker to finish before reading, so the map is complete when it is
        // wrapped.
        fHelper.awaitEnd();
        fLock.lock();
        try {
            // The result is a read-only view over the live map, not a copy.
            return Collections.unmodifiableMap(fFileNamesToAttributes);
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public Set<String> getMissingFileNames() throws InterruptedException, FulfillmentException {
        // Same pattern as getFileAttributes: wait for the end of the run, then return a read-only
        // view of the set.
        fHelper.awaitEnd();
        fLock.lock();
        try {
            return Collections.unmodifiableSet(fMissingFiles);
        } finally {
            fLock.unlock();
        }
    }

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

    @Override
    public void run() {
        // The three nested finally blocks fix the shutdown order: the channel is disconnected,
        // then the lease is returned, then completion is signalled. As a result, anyone woken from
        // awaitEnd finds the lease already released.
        try {
            try {
                try {

                    // If cancellation came before the thread got going, connecting and the command
                    // are skipped, but all three finally blocks still run.
                    if (!fHelper.hasBeenCancelled()) {
                        fHelper.connectToChannel();
                        interpretCommand();
                        LOGGER.fine(fHelper.getLogIDString() + ": completed ");
                    }
                } catch (Exception any) {
                    // Every failure, including one from connecting, is reported through
                    // handleException and does not escape the thread.
                    handleException(any);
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
     * Chooses the operation from the command's runtime class; the first matching instanceof wins.
     * A command of any other type throws UnsupportedOperationException, which run reports through
     * handleException.
     */
    private void interpretCommand() throws ProtocolFulfillmentException, InterruptedException {
        if (fCommand instanceof CopySingleFileToRemoteCommand) {
            final CopySingleFileToRemoteCommand copyCommand = (CopySingleFileToRemoteCommand) fCommand;
            copySingleFileTo(copyCommand.getLocalFile(), copyCommand.getRemoteFile());
        } else if (fCommand instanceof CopySingleFileFromRemoteCommand) {
            final CopySingleFileFromRemoteCommand copyCommand = (CopySingleFileFromRemoteCommand) fCommand;
            copySingleFileFrom(copyCommand.getLocalFile(), copyCommand.getRemoteFile());
        } else if (fCommand instanceof CopyMultipleFilesToRemoteCommand) {
            final CopyMultipleFilesToRemoteCommand copyCommand = (CopyMultipleFilesToRemoteCommand) fCommand;
            copyMultipleFilesTo(copyCommand.getLocalFilesToRemotePathsMap());
        } else if (fCommand instanceof CopyMultipleFilesFromRemoteCommand) {
            final CopyMultipleFilesFromRemoteCommand copyCommand = (CopyMultipleFilesFromRemoteCommand) fCommand;
            copyMultipleFilesFrom(copyCommand.getLocalFilesToRemotePathsMap());
        } else if (fCommand instanceof ListFileAttributesCommand) {
            final ListFileAttributesCommand listCommand = (ListFileAttributesCommand) fCommand;
            listFilePaths(listCommand.getRemotePaths());
        } else if (fCommand instanceof RemoveFileCommand) {
            final RemoveFileCommand removeCommand = (RemoveFileCommand) fCommand;
            removeFilePaths(removeCommand.getRemotePaths());
        } else if (fCommand instanceof MakeDirectoryCommand) {
            final MakeDirectoryCommand makeDirCommand = (MakeDirectoryCommand) fCommand;
            makeRemoteDirectory(makeDirCommand.getRemotePath(), makeDirCommand.getMakeMissingParentDirectories());
        } else {
            throw new UnsupportedOperationException(fCommand.getClass().getName()
                + " is not supported by "
                + this.getClass().getName());
        }
    }

    /**
     * A JSchException whose message SftpExtraBytesFromShellException recognises is rethrown
     * wrapped in that type, so the catch below hands the wrapped form to the helper. If the
     * helper's own handling throws, that second exception is passed to the helper once more
     * instead of escaping run.
     */
    private void handleException(final Exception any) {
        try {
            if ((any instanceof JSchException) && SftpExtraBytesFromShellException.isExtraBytesMessage(any.getMessage())) {
                throw new SftpExtraBytesFromShellException(any);
            }
            fHelper.handleException(any);
        } catch (Exception otherExceptionFromHandling) {
            fHelper.handleException(otherExceptionFromHandling);
        }
    }

    private ChannelSftp getChannel() {
        // Always fetches the current channel from the helper, because
        // incrementCounterAndPossiblyReplaceChannel can swap channels in the middle of a command;
        // a channel kept in a field would be the replaced one.
        return (ChannelSftp) fHelper.getChannel();
    }

    /**
     * Recursively uploads a file or directory tree, checking cancellation and exclusion at every
     * level. A regular file is streamed, given owner permission bits, and recorded with the local
     * length and a modification time of 0. A directory is created remotely if missing, given
     * permissions and recorded, and then each child is copied to remoteFile/childName; a null
     * listFiles result counts as no children.
     */
    private void copySingleFileTo(final File localFile, final String remoteFile) throws ProtocolFulfillmentException {

        try {
            if (!fHelper.hasBeenCancelled()) {
                LOGGER.finest(fHelper.getLogIDString() + ": started copying from " + localFile + " to " + remoteFile);
                final CopyToRemoteCommand command = (CopyToRemoteCommand) fCommand;
                // Exclusion is tested on the local File, so an excluded directory skips its whole
                // subtree.
                if (command.isExcluded(localFile)) {
                    LOGGER.finest(fHelper.getLogIDString() + ": " + localFile + " was excluded");
                } else {
                    if (localFile.isFile()) {
                        copyFileTo(localFile, remoteFile);
                        setRemoteFilePermissions(localFile, remoteFile);
                        putInResults(remoteFile, localFile.length(), 0, localFile.isDirectory(), fHelper.getHostname());
                    } else if (localFile.isDirectory()) {
                        makeRemoteDirectory(remoteFile);
                        setRemoteFilePermissions(localFile, remoteFile);
                        putInResults(remoteFile, localFile.length(), 0, localFile.isDirectory(), fHelper.getHostname());
                        // Children are visited in whatever order listFiles returns them.
                        final File[] files = localFile.listFiles();
                        if (files != null) {
                            for (final File file : files) {
                                final String remoteChild = remoteFile + "/" + file.getName();
                                copySingleFileTo(file, remoteChild);
                            }
                        }
                    } else if (!isMagicDotFileName(localFile.toString())) {
                        // can't find file, not magic dot file, throw
                        throw new LocalFileMissingException(localFile.toString());
                    } else {
                        // Only a path whose string is exactly . or .. reaches this branch; it is
                        // logged and skipped.
                        LOGGER.finest(fHelper.getLogIDString() + ": will not copy .. or . , was asked to copy " + localFile);
                    }
                    LOGGER.finest(fHelper.getLogIDString() + ": finished copying from " + localFile + " to " + remoteFile);
                }
            }
        } catch (SftpException unknown) {
            // Only SFTP errors raised at this level arrive here, because recursive calls have
            // already converted theirs, so the exception names the paths of the level that failed.
            throw new JSchSFTPException(fHelper.getLogIDString(), localFile.toString(), remoteFile, unknown);
        }
    }

    /**
     * With archive type NONE, each map entry goes through copySingleFileTo in the map's iteration
     * order; any other type packs everything into one archive.
     */
    private void copyMultipleFilesTo(final Map<File, String> localFilesToRemotePathsMap) throws ProtocolFulfillmentException {
        if (!fHelper.hasBeenCancelled()) {
            final CopyMultipleFilesToRemoteCommand copyMultipleFilesCommand = (CopyMultipleFilesToRemoteCommand) fCommand;
            LOGGER.finest(fHelper.getLogIDString() + ": Started copy.");

            final FileArchiveType fileArchiveType = copyMultipleFilesCommand.getFileArchiveType();
            if (fileArchiveType.equals(FileArchiveType.NONE)) {
                LOGGER.finest(fHelper.getLogIDString() + ": FileArchiveType set to NONE.  Files will be transferred individually.");
                for (Map.Entry<File, String> fileToRemotePathAsEntry : localFilesToRemotePathsMap.entrySet()) {
                    copySingleFileTo(fileToRemotePathAsEntry.getKey(), fileToRemotePathAsEntry.getValue());
                }
            } else {
                LOGGER.finest(fHelper.getLogIDString() + ": FileArchiveType set to " + fileArchiveType.name() + ".  Transferring as " + fileArchiveType.getFileExtension() + " archive.");
                copyMultipleFilesToAsArchive(localFilesToRemotePathsMap, fileArchiveType);
            }

            LOGGER.finest(fHelper.getLogIDString() + ": Finished copy.");
        }
    }

    /**
     * Expands the requested paths into a complete file-to-remote-path map and packs the local
     * files into a temporary archive relative to the local root. The archive is uploaded into the
     * remote root under the same file name, and the local copy is deleted. The remote copy is then
     * extracted and deleted, and only after that are results recorded. Example: with remote root
     * /r and a temporary file named T, the remote archive is /r/T.
     */
    private void copyMultipleFilesToAsArchive(final Map<File, String> localFilesToRemotePathsMap, final FileArchiveType fileArchiveType) throws ProtocolFulfillmentException {
        final CopyMultipleFilesToRemoteCommand copyMultipleFilesCommand = (CopyMultipleFilesToRemoteCommand) fCommand;

        // Get the files to copy recursively
        final Map<File, String> completeLocalFilesToRemotePathsMap = new HashMap<File, String>();
        for (Map.Entry<File, String> fileToRemotePathAsEntry : localFilesToRemotePathsMap.entrySet()) {
            getFilesToCopyRecursively(fileToRemotePathAsEntry.getKey(), fileToRemotePathAsEntry.getValue(), completeLocalFilesToRemotePathsMap, copyMultipleFilesCommand);
        }

        // Create a temporary archive file on the local machine
        final File localZipFile;
        try {
            // createTempFile puts a unique middle part between the prefix and the extension suffix
            // in the default temporary directory, so two copies running at once get different
            // archive names.
            localZipFile = File.createTempFile("FilesToCopy", fileArchiveType.getFileExtension());
        } catch (IOException cause) {
            throw new CouldNotCreateArchiveOnLocalMachineException(completeLocalFilesToRemotePathsMap.keySet().toString(), cause);
        }
        final String localZipFileName = localZipFile.getName();

        // Define the name of the archive on the remote machine
        final String remoteFilesRootDirectory = copyMultipleFilesCommand.getRemoteFilesRootDirectory();
        // The remote archive reuses the local temporary file's name, placed directly inside the
        // remote root directory.
        final String remoteZipFilePath = remoteFilesRootDirectory + "/" + localZipFileName;

        try {
            // Package all of the local files into an archive
            LOGGER.finest(fHelper.getLogIDString() + ": Creating archive " + localZipFile.toString() + " of the files to be copied.");
            // The key set includes directories as well as files, because getFilesToCopyRecursively
            // records each directory before its children.
            fileArchiveType.createLocalArchive(completeLocalFilesToRemotePathsMap.keySet(),
                localZipFile,
                copyMultipleFilesCommand.getLocalFilesRootDirectory(),
                false);

            // Transfer the local archive onto the remote machine
            copyFileTo(localZipFile, remoteZipFilePath);

        } catch (IOException cause) {
            throw new CouldNotCreateArchiveOnLocalMachineException(completeLocalFilesToRemotePathsMap.keySet().toString(), cause);
        } catch (SftpException cause) {
            throw new JSchSFTPException(fHelper.getLogIDString(), localZipFile.toString(), remoteZipFilePath, cause);
        } finally {
            // Always delete local archive file regardless of exception throwing/usage
            try {
                LOGGER.finest(fHelper.getLogIDString() + ": Deleting " + localZipFile.toString());
                // deleteIfExists copes with an archive that was never written, and a delete
                // failure is only logged, so it cannot replace the exception that is already
                // propagating.
                Files.deleteIfExists(localZipFile.toPath());
            } catch (IOException cause) {
                LOGGER.log(Level.WARNING, fHelper.getLogIDString() + ": IOException occurred when trying to delete" + localZipFile.toString(), cause);
            }
        }

        // Extract the remote archive on the remote machine
        extractRemoteArchive(remoteZipFilePath, fileArchiveType);

        // Get metadata on all of the copied files
        for (Map.Entry<File, String> compleatFileEntry : completeLocalFilesToRemotePathsMap.entrySet()) {
            // Reached only after extraction succeeded; sizes come from the local files and the
            // modification time is recorded as 0.
            final File file = compleatFileEntry.getKey();
            putInResults(compleatFileEntry.getValue(), file.length(), 0, file.isDirectory(), fHelper.getHostname());
        }
    }

    /**
     * The archive type builds the extraction command from the archive path and the remote root as
     * destination; the command runs through a separate shell future, not the SFTP channel.
     */
    private void extractRemoteArchive(final String remoteZipFilePath, final FileArchiveType fileArchiveType) throws CouldNotExtractArchiveOnRemoteMachineException {
        final String extractRemoteArchiveCommand = fileArchiveType.getExtractArchiveOnRemoteCommand(remoteZipFilePath, ((CopyMultipleFilesCommand) fCommand).getRemoteFilesRootDirectory());
        LOGGER.finest(fHelper.getLogIDString() + ": Extracting " + remoteZipFilePath + " on " + fHelper.getHostname() + " using command \"" + extractRemoteArchiveCommand + "\".");

        try {
            executeRemoteCommand(extractRemoteArchiveCommand);
            LOGGER.finest(fHelper.getLogIDString() + ": Completed extraction of archive" + remoteZipFilePath + " on " + fHelper.getHostname() + ".");

        } catch (FulfillmentException | DispatchException cause) {
            throw new CouldNotExtractArchiveOnRemoteMachineException(remoteZipFilePath, fHelper.getHostname(), cause);
        } catch (InterruptedException cause) {
            // Restores the interrupt flag before wrapping, so code further up the stack can still
            // see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new CouldNotExtractArchiveOnRemoteMachineException(remoteZipFilePath, fHelper.getHostname(), cause);
        } finally {
            // Always delete remote archive file regardless of exception throwing/usage
            LOGGER.finest(fHelper.getLogIDString() + ": Deleting " + remoteZipFilePath + " on " + fHelper.getHostname() + ".");
            // Runs on success and on failure; a removal failure is only logged, so the outcome of
            // the extraction decides what is thrown.
            try {
                // Remove the remote zip file
                removeFile(remoteZipFilePath);
            } catch (ProtocolFulfillmentException cause) {
                LOGGER.log(Level.WARNING, fHelper.getLogIDString() + ": IOException occurred when trying to delete" + remoteZipFilePath + " on " + fHelper.getHostname(), cause);
            }
        }
    }

    /**
     * Executes a command on the remote host through a new shell future.
     *
     * @param command the command to execute.
     * @throws DispatchException If there are issues dispatching a ShellCommand to the SSH channel.
     * @throws FulfillmentException If there are issues running a ShellCommand on the SSH channel.
     * @throws InterruptedException If the thread is interrupted while waiting for the command to finish on the SSH
     *            channel.
     */

    private void executeRemoteCommand(final String command) throws DispatchException, FulfillmentException, InterruptedException {
        // Each call builds a new shell future for the same host and parameters rather than using
        // the SFTP channel held by this future.
        final JSchShellFuture future = JSchShellFuture.createJSchShellFuture(new SimpleShellCommand(command), fHelper.getHostname(), fParameterMap);
        final ShellFutureHandler handler = new ShellFutureHandler(future, command);
        handler.bufferStreamsAwaitEndAndSetValues();
        // Any non-zero status fails the call, and the command text, the status and stderr all go
        // into the exception.
        if (handler.getExitStatus() != 0) {
            //bytes to string conversion here is fine, we don't know what encoding the error message will be in anyway.
            String stdErrStr = new String(handler.getStdErr());
            if (stdErrStr.endsWith("\n")) { //fix formatting for error message, if there's an extra newline don't display it
                // At most one trailing newline is dropped: a 12-character stderr ending in a
                // newline becomes its first 11 characters, while a second newline before it would
                // stay.
                stdErrStr = stdErrStr.substring(0, stdErrStr.length() - 1);
            }
            throw new RemoteCommandExitStatusException(command, handler.getExitStatus(), stdErrStr);
        }
    }

    /**
     * Builds the local-file-to-remote-path map for an archive upload, using the same exclusion and
     * dot-name rules as copySingleFileTo. Each directory is added before its children, whose
     * remote paths are parentPath/childName. Example: directory /src mapped to /r/src with child
     * a.txt yields /src to /r/src and /src/a.txt to /r/src/a.txt.
     */
    private void getFilesToCopyRecursively(final File file, final String remoteChildPath, final Map<File, String> completeFileList, final CopyToRemoteCommand command) {
        if (command.isExcluded(file)) {
            LOGGER.finest(fHelper.getLogIDString() + ": " + file + " was excluded");
        } else if (isMagicDotFileName(file.toString())) {
            LOGGER.finest(fHelper.getLogIDString() + ": will not copy .. or . , was asked to copy " + file);
        } else {
            completeFileList.put(file, remoteChildPath);
            if (file.isDirectory()) {
                final File[] files = file.listFiles();
                if (files != null) {
                    for (final File childFile : files) {
                        final String remoteChild = remoteChildPath + "/" + childFile.getName();
                        getFilesToCopyRecursively(childFile, remoteChild, completeFileList, command);
                    }
                }
            }
        }
    }

    /**
     * Thrown when a helper shell command exits non-zero; both message forms carry the command, the
     * decimal exit status and the trimmed stderr, and no cause is attached.
     */
    private static final class RemoteCommandExitStatusException extends ProtocolFulfillmentException {

        private static final long serialVersionUID = -6555369967298434329L;
        private final String fCommand;
        private final int fExitStatus;
        private final String fStdErr;

        RemoteCommandExitStatusException(final String command, final int exitStatus, final String stdErr) {
            fCommand = command;
            fExitStatus = exitStatus;
            fStdErr = stdErr;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.RemoteCommandExitStatus(fCommand, Integer.toString(fExitStatus), fStdErr);
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.RemoteCommandExitStatus(fCommand, Integer.toString(fExitStatus), fStdErr);
        }
    }

    /**
     * Wraps any failure of the remote extraction step; the plain message uses the cause's
     * getMessage and the localized message uses its getLocalizedMessage.
     */
    private static final class CouldNotExtractArchiveOnRemoteMachineException extends ProtocolFulfillmentException {

        private static final long serialVersionUID = 5543007236350535206L;
        private final String fArchiveFileName;
        private final String fHostname;
        private final Exception fCause;

        CouldNotExtractArchiveOnRemoteMachineException(final String archiveFileName, final String hostname, final Exception cause) {
            super(cause);
            fArchiveFileName = archiveFileName;
            fHostname = hostname;
            fCause = cause;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotExtractArchiveOnRemoteMachine(fArchiveFileName, fHostname, fCause.getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotExtractArchiveOnRemoteMachine(fArchiveFileName, fHostname, fCause.getLocalizedMessage());
        }
    }

    /**
     * Raised when the temporary file cannot be created and when packing the archive fails with an
     * IOException; the file list shown is the key set's toString.
     */
    private static final class CouldNotCreateArchiveOnLocalMachineException extends ProtocolFulfillmentException {
        private static final long serialVersionUID = -5995623555279008126L;
        private final String fFiles;
        private final Exception fCause;

        CouldNotCreateArchiveOnLocalMachineException(final String files, final Exception cause) {
            super(cause);
            fFiles = files;
            fCause = cause;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotCreateArchiveOnLocalMachine(fFiles, fCause.getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotCreateArchiveOnLocalMachine(fFiles, fCause.getLocalizedMessage());
        }
    }

    /**
     * Raised when a local path to upload is neither a file nor a directory; it has no cause.
     */
    private static final class LocalFileMissingException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        LocalFileMissingException(final String filePath) {
            super();
            fBaseMsgID = new remote.LocalFileMissing(filePath);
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
     * Wraps an SftpException from a transfer together with the log id and both paths, keeping the
     * original as the cause.
     */
    private static final class JSchSFTPException extends ProtocolFulfillmentException {

        private final BaseMsgID fBaseMsgID;

        JSchSFTPException(final String logIDString, final String filePath, final String remoteFile, final SftpException cause) {
            super(cause);
            fBaseMsgID = new remote.JSchSFTP(logIDString, filePath, remoteFile);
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
     * Streams one local file to remoteFile over the current channel in BUFFER_SIZE chunks. The
     * counter is advanced first, so the hundredth upload already runs on the fresh channel.
     * Cancellation is checked after every chunk, and a cancelled upload stops early, leaving the
     * bytes already sent.
     */
    private void copyFileTo(final File localFile, final String remoteFile) throws SftpException, ProtocolFulfillmentException {
        incrementCounterAndPossiblyReplaceChannel();
        // An SftpException from opening the remote stream propagates unwrapped, and the caller
        // wraps it with its own paths.
        final OutputStream os0 = getChannel().put(remoteFile);
        final BufferedOutputStream os = new BufferedOutputStream(os0, BUFFER_SIZE);

        InputStream is = null;
        // Holds the first stream error so that a later close failure cannot overwrite it; the
        // finally block throws it.
        ProtocolFulfillmentException streamException = null;
        try {
            is = new BufferedInputStream(new FileInputStream(localFile), BUFFER_SIZE);

            final byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            boolean cancelled;
            do {
                // read returns -1 at end of file, which ends the loop; a 40000-byte file normally
                // goes as chunks of 16384, 16384 and 7232 bytes.
                n = is.read(buffer, 0, buffer.length);
                if (n > 0) {
                    os.write(buffer, 0, n);
                }
                cancelled = fHelper.hasBeenCancelled();
            } while (n > 0 && !cancelled);
            // Pushes the last buffered bytes into the SFTP stream, including when the loop ended
            // because of cancellation.
            os.flush();
            if (cancelled) {
                LOGGER.warning(fHelper.getLogIDString() + ": cancelled part way through sending " + localFile);
            }
        } catch (IOException cause) {
            // Covers a missing or unreadable local file, thrown by the FileInputStream
            // constructor, as well as read and write errors.
            streamException = new JSchIOException(fHelper.getLogIDString(), localFile.toString(), remoteFile, cause);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException cause) {
                    // A close failure is reported only when nothing failed earlier.
                    if (streamException == null) {
                        streamException = new CouldNotCloseInputStreamException(fHelper.getLogIDString(), localFile.toString(), remoteFile, cause);
                    }
                }
            }
            if (streamException != null) {
                throw streamException;
            }
        }
    }

    /**
     * Wraps an IOException during a stream copy; in both transfer directions the two path
     * arguments are source first, destination second.
     */
    private static final class JSchIOException extends ProtocolFulfillmentException {

        private final BaseMsgID fBaseMsgID;

        JSchIOException(final String logIDString, final String filePath, final String remoteFile, final IOException cause) {
            super(cause);
            fBaseMsgID = new remote.JSchIO(logIDString, filePath, remoteFile);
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
     * Raised only when closing the local input fails after an otherwise error-free upload.
     */
    private static final class CouldNotCloseInputStreamException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        CouldNotCloseInputStreamException(final String logIDString, final String filePath, final String remoteFile, final IOException cause) {
            super(cause);
            fBaseMsgID = new remote.CouldNotCloseInputStream(logIDString, filePath, remoteFile);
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
     * Counts uploads and, on every hundredth one (100, 200, ...), opens a new SFTP channel on the
     * same session and passes it to fHelper.replaceCommandAndChannel. Downloads and other
     * operations do not advance the counter.
     */
    private void incrementCounterAndPossiblyReplaceChannel() throws ProtocolFulfillmentException {
        try {
            fFileCounter++;
            // replace the channel every 100 files
            if (fFileCounter % 100 == 0) {
                final ChannelSftp channel = createChannel(fHelper.getSession());
                fHelper.replaceCommandAndChannel(channel);
            }
        } catch (JSchException cause) {
            // A failure to open the replacement channel aborts the whole command.
            throw new CouldNotReplaceChannelException(fHelper.getLogIDString(), cause);
        }
    }

    /**
     * Builds both messages at message time from the JSchException reached through getCause.
     */
    private static final class CouldNotReplaceChannelException extends ProtocolFulfillmentException {

        private final String fLogIDString;

        CouldNotReplaceChannelException(final String logIDString, final JSchException cause) {
            super(cause);
            fLogIDString = logIDString;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.ReplacementChannel(fLogIDString, getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.ReplacementChannel(fLogIDString, getCause().getLocalizedMessage());
        }
    }

    /**
     * Sets the remote mode to the owner-only value computed from the local file, so the remote
     * group and other bits end up cleared. Example: a readable, writable, non-executable file
     * gives 0600.
     */
    private void setRemoteFilePermissions(final File localFile, final String remoteFile) throws ProtocolFulfillmentException {
        final int permissions = findLocalFilePermissions(localFile);
        try {
            getChannel().chmod(permissions, remoteFile);
            LOGGER.finest(fHelper.getLogIDString() + ": completed chmod " + Integer.toOctalString(permissions) + " " + remoteFile);
        } catch (SftpException cause) {
            throw new CouldNotChmodException(fHelper.getLogIDString(), Integer.toOctalString(permissions), remoteFile, cause);
        }
    }

    private static final class CouldNotChmodException extends ProtocolFulfillmentException {

        private final BaseMsgID fBaseMsgID;

        CouldNotChmodException(final String logIDString, final String permissions, final String remoteFile, final SftpException cause) {
            super(cause);
            fBaseMsgID = new remote.CouldNotChmod(logIDString, permissions, remoteFile);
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
     * Builds an owner-only mode from java.io.File checks, and directories always get the execute
     * bit so they can be entered. Example: a readable, writable directory gives 0100 + 0200 + 0400
     * = 0700.
     */
    private int findLocalFilePermissions(final File localFile) {
        int permissions = 0;

        final boolean ownerCanExecute = localFile.isDirectory() || localFile.canExecute();
        if (ownerCanExecute) {
            permissions += 0100;
        }
        if (localFile.canWrite()) {
            permissions += 0200;
        }
        if (localFile.canRead()) {
            permissions += 0400;
        }
        return permissions;
    }

    /**
     * Starting point for one download: stats the top-level remote path once and hands its
     * attributes to the recursive overload. Only a failure of that first stat is reported as
     * RemoteFileLsException.
     */
    private void copySingleFileFrom(final File localFile, final String remoteFile) throws ProtocolFulfillmentException {
        try {
            final SftpATTRS attrs = getAttributes(remoteFile);
            copySingleFileFrom(localFile, remoteFile, attrs);
        } catch (SftpException cause) {
            throw new RemoteFileLsException(fHelper.getLogIDString(), remoteFile, cause);
        }
    }

    /**
     * Raised when a stat fails for the top-level path of a download, for any path expanded for an
     * archive download, or for the downloaded archive itself.
     */
    private static final class RemoteFileLsException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        RemoteFileLsException(final String logIDString, final String remoteFile, final SftpException cause) {
            super(cause);
            fBaseMsgID = new remote.RemoteFileLs(logIDString, remoteFile);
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
     * Recursive download driven by attributes already in hand, so children use the attributes from
     * their directory listing and are not stat'ed again. Anything that is not a directory is
     * streamed and gets its permission bits copied. A directory is created locally first and
     * recorded, and then each accepted child is downloaded into localFile/childName. Exclusion is
     * tested on the remote path string, and cancellation is rechecked at every level.
     */
    private void copySingleFileFrom(final File localFile, final String remoteFile, final SftpATTRS attrs) throws ProtocolFulfillmentException {
        try {
            if (!fHelper.hasBeenCancelled()) {
                LOGGER.finest(fHelper.getLogIDString() + ": started copying from " + remoteFile + " to " + localFile);
                final CopyFromRemoteCommand command = (CopyFromRemoteCommand) fCommand;
                if (command.isExcluded(remoteFile)) {
                    LOGGER.finest(fHelper.getLogIDString() + ": " + remoteFile + " was excluded.");
                } else {
                    if (isFile(attrs)) {
                        copyFileFrom(localFile, remoteFile, attrs);
                        putInResults(remoteFile, attrs, fHelper.getHostname());
                    } else if (isDir(attrs)) {
                        createLocalDirectoryIfNeeded(localFile, attrs);
                        putInResults(remoteFile, attrs, fHelper.getHostname());
                        final List<LsEntry> files = getRemoteLsEntries(remoteFile);
                        for (final LsEntry file : files) {
                            final String filename = file.getFilename();
                            // Skips the . and .. entries and symbolic links from the listing, so
                            // recursion neither climbs back up nor follows links.
                            if (shouldRecurse(filename, file.getAttrs())) {
                                final String remoteChild = remoteFile + "/" + filename;
                                final File localChild = new File(localFile, filename);
                                copySingleFileFrom(localChild, remoteChild, file.getAttrs());
                            }
                        }
                    }
                    LOGGER.finest(fHelper.getLogIDString() + ": finished copying from " + remoteFile + " to " + localFile);
                }
            }
        } catch (SftpException cause) {
            // As in the upload path, only this level's SftpExceptions arrive here, because deeper
            // levels wrap their own.
            throw new CopyToRemoteException(fHelper.getLogIDString(), remoteFile, cause);
        }
    }

    /**
     * With archive type NONE, each entry is downloaded on its own through copySingleFileFrom in
     * the map's iteration order; otherwise the whole set comes back as one archive.
     */
    private void copyMultipleFilesFrom(final Map<File, String> localFilesToRemotePathsMap) throws ProtocolFulfillmentException {
        final CopyMultipleFilesFromRemoteCommand copyMultipleFilesCommand = (CopyMultipleFilesFromRemoteCommand) fCommand;
        LOGGER.finest(fHelper.getLogIDString() + ": Started copy.");

        final FileArchiveType fileArchiveType = copyMultipleFilesCommand.getFileArchiveType();
        if (fileArchiveType.equals(FileArchiveType.NONE)) {
            LOGGER.finest(fHelper.getLogIDString() + ": FileArchiveType set to NONE.  Files will be transferred individually.");
            for (Map.Entry<File, String> fileToRemotePathAsEntry : localFilesToRemotePathsMap.entrySet()) {
                copySingleFileFrom(fileToRemotePathAsEntry.getKey(), fileToRemotePathAsEntry.getValue());
            }
        } else {
            LOGGER.finest(fHelper.getLogIDString() + ": FileArchiveType set to " + fileArchiveType.name() + ".  Transferring as " + fileArchiveType.getFileExtension() + " archive.");
            copyMultipleFilesFromAsArchive(localFilesToRemotePathsMap, fileArchiveType);
        }

        LOGGER.finest(fHelper.getLogIDString() + ": Finished copy.");
    }

    /**
     * Archive download: expands the requested remote paths by stat and listing, and has the remote
     * host archive them relative to the remote root. The archive is downloaded into a local
     * temporary file of the same name, and the remote copy is deleted. The local copy is then
     * extracted into the local root and deleted. Results are recorded last, from the attributes
     * gathered during expansion.
     */
    private void copyMultipleFilesFromAsArchive(final Map<File, String> localFilesToRemotePathsMap, final FileArchiveType fileArchiveType) throws ProtocolFulfillmentException {
        final CopyMultipleFilesFromRemoteCommand copyMultipleFilesCommand = (CopyMultipleFilesFromRemoteCommand) fCommand;

        // Build a Map of Files to Copy, which is complete and recursive
        final Map<File, String> completeLocalFilesToRemotePathsMap = new HashMap<File, String>();
        // Remote path to its stat result, filled during expansion, so the recorded results hold
        // remote sizes and times taken before the archive was built.
        final Map<String, SftpATTRS> sftpAttributesMap = new HashMap<String, SftpATTRS>();
        for (Map.Entry<File, String> fileToRemotePathAsEntry : localFilesToRemotePathsMap.entrySet()) {
            final File localFileToCopy = fileToRemotePathAsEntry.getKey();
            final String remotePathToCopy = fileToRemotePathAsEntry.getValue();
            getFilesToCopyRecursively(remotePathToCopy, localFileToCopy, completeLocalFilesToRemotePathsMap, sftpAttributesMap, copyMultipleFilesCommand);
        }

        // Create a temporary archive file on the local machine
        final File localZipFile;
        try {
            localZipFile = File.createTempFile("FilesToCopy", fileArchiveType.getFileExtension());
        } catch (IOException cause) {
            throw new CouldNotCreateArchiveOnLocalMachineException(completeLocalFilesToRemotePathsMap.keySet().toString(), cause);
        }
        final String localZipFileName = localZipFile.getName();

        // Define the name of the archive on the remote machine
        final String remoteFilesRootDirectory = copyMultipleFilesCommand.getRemoteFilesRootDirectory();
        final String remoteZipFilePath = remoteFilesRootDirectory + "/" + localZipFileName;

        try {
            // Create an archive of all of the files to copy on the remote machine
            LOGGER.finest(fHelper.getLogIDString() + ": Creating archive " + remoteZipFilePath + " on " + fHelper.getHostname() + " of the files to be copied.");
            // Only the remote full paths are passed; createRemoteArchive reduces them to paths
            // relative to the remote root for the command.
            createRemoteArchive(remoteZipFilePath, completeLocalFilesToRemotePathsMap.values(), copyMultipleFilesCommand.getRemoteFilesRootDirectory(), fileArchiveType);

            // Copy created archive back to the local machine
            final SftpATTRS attrs;
            try {
                // The archive's attributes are needed because copyFileFrom copies their permission
                // bits onto the local temporary file.
                attrs = getAttributes(remoteZipFilePath);
            } catch (SftpException cause) {
                throw new RemoteFileLsException(fHelper.getLogIDString(), remoteZipFilePath, cause);
            }
            copyFileFrom(localZipFile, remoteZipFilePath, attrs);

        } catch (SftpException cause) {
            throw new JSchSFTPException(fHelper.getLogIDString(), localZipFile.toString(), remoteZipFilePath, cause);
        } finally {
            // Always delete remote archive file regardless of exception throwing/usage
            LOGGER.finest(fHelper.getLogIDString() + ": Deleting " + remoteZipFilePath + " on " + fHelper.getHostname() + ".");
            // Runs even when creating the archive failed; removing an archive that does not exist
            // then only logs a warning.
            try {
                // Remove the remote zip file
                removeFile(remoteZipFilePath);
            } catch (ProtocolFulfillmentException cause) {
                LOGGER.log(Level.WARNING, fHelper.getLogIDString() + ": IOException occurred when trying to delete" + remoteZipFilePath + " on " + fHelper.getHostname(), cause);
            }
        }

        // Extract the local archive on the local machine
        try {
            LOGGER.finest(fHelper.getLogIDString() + ": Extracting archive " + localZipFile.toString() + " of the files copied from the remote machine.");
            // Reached only if the download succeeded, since any exception above leaves the method
            // right after the remote cleanup.
            fileArchiveType.extractLocalArchive(localZipFile, copyMultipleFilesCommand.getLocalFilesRootDirectory());
        } catch (IOException cause) {
            throw new CouldNotExtractArchiveOnLocalMachineException(localZipFile.getAbsolutePath(), cause);
        } finally {
            // Always delete local archive file regardless of exception throwing/usage
            try {
                LOGGER.finest(fHelper.getLogIDString() + ": Deleting " + localZipFile.toString());
                // The local archive is deleted whether or not extraction succeeded, and a delete
                // failure is only logged.
                Files.deleteIfExists(localZipFile.toPath());
            } catch (IOException cause) {
                LOGGER.log(Level.WARNING, fHelper.getLogIDString() + ": IOException occurred when trying to delete" + localZipFile.toString(), cause);
            }
        }

        // Get metadata on all of the copied files
        for (String remotePath : completeLocalFilesToRemotePathsMap.values()) {
            // Every path was stat'ed during expansion, and a failed stat would have thrown before
            // this point, so each lookup here finds an entry.
            putInResults(remotePath, sftpAttributesMap.get(remotePath), fHelper.getHostname());
        }
    }

    /**
     * Remote counterpart of the local expansion: records each included path with its stat result
     * and lists directories, where shouldRecurse drops . , .. and links. Excluded paths leave out
     * their whole subtree. Example: remote /r/d with child f, requested as local D, yields D to
     * /r/d and D/f to /r/d/f.
     */
    private void getFilesToCopyRecursively(final String remotePath, final File localFile, final Map<File, String> completeFileList, final Map<String, SftpATTRS> sftpAttributesMap, final CopyFromRemoteCommand command) throws RemoteFileLsException {
        if (command.isExcluded(remotePath)) {
            LOGGER.finest(fHelper.getLogIDString() + ": " + remotePath + " was excluded.");
        } else if (isMagicDotFileName(localFile.toString())) {
            LOGGER.finest(fHelper.getLogIDString() + ": will not copy .. or . , was asked to copy " + remotePath);
        } else {
            completeFileList.put(localFile, remotePath);
            try {
                final SftpATTRS attrs = getAttributes(remotePath);
                sftpAttributesMap.put(remotePath, attrs);
                if (isDir(attrs)) {
                    final List<LsEntry> files = getRemoteLsEntries(remotePath);
                    for (final LsEntry file : files) {
                        final String filename = file.getFilename();
                        if (shouldRecurse(filename, file.getAttrs())) {
                            final String remoteChild = remotePath + "/" + filename;
                            final File localChild = new File(localFile, filename);
                            getFilesToCopyRecursively(remoteChild, localChild, completeFileList, sftpAttributesMap, command);
                        }
                    }
                }
            } catch (SftpException cause) {
                // A stat or listing error at any depth surfaces as RemoteFileLsException naming
                // the path that failed; nested calls already throw that type, so it passes through
                // untouched.
                throw new RemoteFileLsException(fHelper.getLogIDString(), remotePath, cause);
            }
        }
    }

    /**
     * Turns absolute remote paths into root-relative ones, asks the archive type for the matching
     * create command, and runs it in a separate shell. Example: root /r and path /r/d/f give d/f.
     */
    private void createRemoteArchive(final String remoteZipFilePath, final Collection<String> remoteFilesFullPaths, final String remoteFilesRootDirectory, final FileArchiveType fileArchiveType) throws CouldNotCreateArchiveOnRemoteMachineException {
        // Make all paths relative to the root directory
        final Set<String> remoteFilesRelativePaths = new HashSet<String>();
        for (String absolutePath : remoteFilesFullPaths) {
            // Pattern.quote makes characters in the root, such as dots, match literally, and
            // replaceFirst removes only the first occurrence of root plus slash. The set keeps
            // just one copy when two inputs reduce to the same relative path.
            final String relativePath = absolutePath.replaceFirst(Pattern.quote(remoteFilesRootDirectory + "/"), "");
            remoteFilesRelativePaths.add(relativePath);
        }
        final String createRemoteArchiveCommand = fileArchiveType.getCreateArchiveOnRemoteCommand(remoteZipFilePath, remoteFilesRelativePaths, remoteFilesRootDirectory, false);
        LOGGER.finest(fHelper.getLogIDString() + ": Creating " + remoteZipFilePath + " on " + fHelper.getHostname() + " using command \"" + createRemoteArchiveCommand + "\".");

        try {
            executeRemoteCommand(createRemoteArchiveCommand);
            LOGGER.finest(fHelper.getLogIDString() + ": Completed creation of archive" + remoteZipFilePath + " on " + fHelper.getHostname() + ".");

        } catch (FulfillmentException | DispatchException cause) {
            throw new CouldNotCreateArchiveOnRemoteMachineException(remoteFilesFullPaths.toString(), fHelper.getHostname(), cause);
        } catch (InterruptedException cause) {
            // Restores the interrupt flag before wrapping, as extractRemoteArchive does.
            Thread.currentThread().interrupt();
            throw new CouldNotCreateArchiveOnRemoteMachineException(remoteFilesFullPaths.toString(), fHelper.getHostname(), cause);
        }

    }

    /**
     * Names the full remote path list, not the relative forms that went into the command.
     */
    private static final class CouldNotCreateArchiveOnRemoteMachineException extends ProtocolFulfillmentException {

        private static final long serialVersionUID = 8248388787215181896L;
        private final String fFiles;
        private final String fHostname;
        private final Exception fCause;

        CouldNotCreateArchiveOnRemoteMachineException(final String files, final String hostname, final Exception cause) {
            super(cause);
            fFiles = files;
            fHostname = hostname;
            fCause = cause;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotCreateArchiveOnRemoteMachine(fFiles, fHostname, fCause.getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotCreateArchiveOnRemoteMachine(fFiles, fHostname, fCause.getLocalizedMessage());
        }
    }

    /**
     * Wraps an IOException from unpacking the downloaded archive and names the archive by its
     * absolute path.
     */
    private static final class CouldNotExtractArchiveOnLocalMachineException extends ProtocolFulfillmentException {
        private static final long serialVersionUID = -3414001682530490130L;
        private final String fArchiveFileName;
        private final Exception fCause;

        CouldNotExtractArchiveOnLocalMachineException(final String archiveFileName, final Exception cause) {
            super(cause);
            fArchiveFileName = archiveFileName;
            fCause = cause;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotExtractArchiveOnLocalMachine(fArchiveFileName, fCause.getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotExtractArchiveOnLocalMachine(fArchiveFileName, fCause.getLocalizedMessage());
        }
    }

    /**
     * Raised by the recursive download when an SFTP call at one level fails; it names only the
     * remote path.
     */
    private static final class CopyToRemoteException extends ProtocolFulfillmentException {

        private final BaseMsgID fBaseMsgID;

        CopyToRemoteException(final String logIDString, final String remoteFile, final SftpException cause) {
            super(cause);
            fBaseMsgID = new remote.CopyToRemote(logIDString, remoteFile);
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
     * Streams remoteFile to the local target in BUFFER_SIZE chunks, checking cancellation after
     * each chunk, then applies permission bits from attrs. If localFile is an existing directory,
     * the data goes into a child of it named after the remote file. A cancelled download still
     * gets its permissions set, because only a stream error stops the method before that step.
     */
    private void copyFileFrom(final File localFile, final String remoteFile, final SftpATTRS attrs) throws SftpException, ProtocolFulfillmentException {

        final File fileToCopyInto = getFileToCopyInto(localFile, remoteFile);

        // The remote stream is opened before the local output file, and this path does not advance
        // the channel-replacement counter.
        final InputStream is = new BufferedInputStream(getChannel().get(remoteFile), BUFFER_SIZE);

        OutputStream os = null;

        ProtocolFulfillmentException streamException = null;
        try {
            // FileOutputStream truncates an existing target or creates a new one; a missing parent
            // directory makes it throw, which is reported as JSchIOException.
            os = new BufferedOutputStream(new FileOutputStream(fileToCopyInto), BUFFER_SIZE);

            final byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            boolean cancelled;
            do {
                n = is.read(buffer, 0, buffer.length);
                if (n > 0) {
                    os.write(buffer, 0, n);
                }
                cancelled = fHelper.hasBeenCancelled();
            } while (n > 0 && !cancelled);
            os.flush();
            if (cancelled) {
                LOGGER.warning(fHelper.getLogIDString() + ": cancelled part way through sending " + localFile);
            }
        } catch (IOException cause) {
            // Source comes first and destination second, so here the remote path precedes the
            // local one, the reverse of copyFileTo.
            streamException = new JSchIOException(fHelper.getLogIDString(), remoteFile, localFile.toString(), cause);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException cause) {
                    if (streamException == null) {
                        // A close failure is reported only when no earlier error was recorded.
                        streamException = new CouldNotCloseOutputStreamException(fHelper.getLogIDString(), remoteFile, localFile.toString(), cause);
                    }
                }
            }
            if (streamException != null) {
                throw streamException;
            }
        }

        // Reached only when the copy raised no stream error.
        setLocalFilePermissions(fileToCopyInto, attrs);
    }

    /**
     * Raised only when closing the local output fails after an otherwise error-free download.
     */
    private static final class CouldNotCloseOutputStreamException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        CouldNotCloseOutputStreamException(final String logIDString, final String filePath, final String remoteFile, final IOException cause) {
            super(cause);
            fBaseMsgID = new remote.CouldNotCloseOutputStream(logIDString, filePath, remoteFile);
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
     * Works out where a download lands: an existing local directory receives a child named after
     * the last segment of remoteFile, and anything else is the target itself. Example: directory
     * /tmp/out with remote /home/u/a.txt gives /tmp/out/a.txt, and a remote a.txt with no slash
     * gives the same.
     */
    private File getFileToCopyInto(final File localFile, final String remoteFile) {
        if (localFile.isDirectory()) {
            final int lastSeperator = remoteFile.lastIndexOf('/');
            final String remoteName;
            if (lastSeperator == -1) {
                remoteName = remoteFile;
            } else {
                remoteName = remoteFile.substring(lastSeperator + 1);
            }
            final File fileToCopyInto = new File(localFile, remoteName);
            return fileToCopyInto;
        }
        return localFile;
    }

    /**
     * Maps the owner and other bits of the remote mode onto local flags; group bits are not used.
     * Example: mode 0754 gives owner read, write and execute, and other read only.
     */
    private void setLocalFilePermissions(final File localFile, final SftpATTRS attrs) {
        final int permissions = attrs.getPermissions();
        final FilePermissions filePermissions = new FilePermissions(
            (permissions & 0100) != 0,   //xuser
            (permissions & 0400) != 0,   //ruser
            (permissions & 0200) != 0,   //wuser
            (permissions & 01) != 0,     //xother
            (permissions & 04) != 0,     //rother
            (permissions & 02) != 0      //wother
        );
        filePermissions.setPermisions(localFile, fHelper.getLogIDString());
    }

    /**
     * mkdir is always attempted and returns false for a directory that is already there, so the
     * check passes when the directory either existed or now does. Only the last path component is
     * created, so its parent must already exist. Permissions from the remote directory are applied
     * in both cases.
     */
    private void createLocalDirectoryIfNeeded(final File localFile, final SftpATTRS attrs) throws ProtocolFulfillmentException {
        // A plain file at this path does not count as existing, and mkdir fails on it as well, so
        // that case throws.
        final boolean exists = localFile.exists() && localFile.isDirectory();
        final boolean created = localFile.mkdir();
        if (!exists && !created) {
            // directory is missing and could not be created
            throw new JSchDirectoryMissingException(fHelper.getLogIDString(), localFile);
        }
        if (created) {
            LOGGER.finest("created directory " + localFile + " " + localFile.exists());
        }
        setLocalFilePermissions(localFile, attrs);
    }

    /**
     * Touches the access times of all requested paths with one shell command, then stats each
     * path, recording it and, for a directory, everything beneath it.
     */
    private void listFilePaths(final Set<String> remoteFilePaths) throws ProtocolFulfillmentException, InterruptedException {
        if (!fHelper.hasBeenCancelled()) {
            // A failed touch is only logged, so listing goes ahead; an InterruptedException from
            // it propagates to run.
            refreshRemoteFileMetadata(remoteFilePaths);
            for (final String remotePath : remoteFilePaths) {
                listFilePath(remotePath);
            }
        }
    }

    /**
     * A path that does not exist is added to the missing set instead of failing the command, while
     * any other stat error aborts the command.
     */
    private void listFilePath(final String remotePath) throws ProtocolFulfillmentException {
        if (!fHelper.hasBeenCancelled()) {
            try {
                final SftpATTRS attributes = getAttributes(remotePath);
                // The requested path itself is recorded before any of its contents.
                putInResults(remotePath, attributes, fHelper.getHostname());
                if (isDir(attributes)) {
                    listDirPath(remotePath);
                }
            } catch (SftpException cause) {
                // 2 is file not found
                if (cause.id != 2) {
                    throw new RemoteFilePathException(fHelper.getLogIDString(), remotePath, cause);
                }
                addMissingFile(remotePath);
            }
        }
    }

    /*
     * The following method refreshes the access times for a set of given remote files
     */
    private void refreshRemoteFileMetadata(final Set<String> remoteFilePaths) throws InterruptedException {
        // quote each path so the remote shell treats it literally
        final Set<String> quotedPaths = new LinkedHashSet<String>();
        for (final String remotePath : remoteFilePaths) {
            // Example: a/it's becomes 'a/it'\''s', which closes the quote, adds an escaped quote
            // and reopens. String.valueOf turns a null element into the text null.
            quotedPaths.add("'" + String.valueOf(remotePath).replace("'", "'\\''") + "'");
        }
        // Joins the quoted paths with single spaces, giving touch one argument per path.
        final String files = StringUtils.convertStringSetToString(quotedPaths, " ");
        // -a changes only the access time, and --no-create leaves missing paths uncreated, so the
        // stat that follows still reports them as missing.
        final String touchRemoteFilesCommand = "touch -a --no-create " + files;
        LOGGER.finest(fHelper.getLogIDString() + ": Refreshing file metadata for " + remoteFilePaths + " on " + fHelper.getHostname() + " using command \"" + touchRemoteFilesCommand + "\".");

        try {
            executeRemoteCommand(touchRemoteFilesCommand);
            LOGGER.finest(fHelper.getLogIDString() + ": Finished refreshing file metadata for " + remoteFilePaths + " on " + fHelper.getHostname() + ".");

        } catch (FulfillmentException | DispatchException cause) {
            LOGGER.log(Level.WARNING, fHelper.getLogIDString() + ": Exception occurred when trying to refresh remote file metadata for " + remoteFilePaths + " on " + fHelper.getHostname(), cause);
        }
    }

    private static final class RemoteFilePathException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        RemoteFilePathException(final String logIDString, final String remotePath, final SftpException cause) {
            super(cause);
            fBaseMsgID = new remote.RemoteFilePath(logIDString, remotePath);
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
     * Records every entry beneath remoteDirPath depth-first, each as remoteDirPath/name, using
     * attributes from the listing rather than a separate stat. Directories are recorded and
     * descended into only when shouldRecurse accepts them, which leaves out . and .. and entries
     * marked as links.
     */
    private void listDirPath(final String remoteDirPath) throws ProtocolFulfillmentException {
        try {
            final List<LsEntry> remoteLsEntries = getRemoteLsEntries(remoteDirPath);
            for (final LsEntry lsEntry : remoteLsEntries) {
                final String filename = lsEntry.getFilename();
                final String remotePath = remoteDirPath + "/" + filename;
                final SftpATTRS attrs = lsEntry.getAttrs();
                // isFile is the negation of isDir, so every entry that is not a directory is
                // recorded here.
                if (isFile(attrs)) {
                    putInResults(remotePath, lsEntry.getAttrs(), fHelper.getHostname());
                } else if (isDir(attrs)) {
                    if (shouldRecurse(lsEntry.getFilename(), lsEntry.getAttrs())) {
                        putInResults(remotePath, lsEntry.getAttrs(), fHelper.getHostname());
                        listDirPath(remotePath);
                    }
                } else {
                    LOGGER.warning(lsEntry.toString() + " is not a file or a directory.");
                }
            }
        } catch (SftpException cause) {
            // Errors at any depth name the directory being listed at the failing level, because
            // nested levels wrap their own errors first.
            throw new RemoteDirectoryPathException(fHelper.getLogIDString(), remoteDirPath, cause);
        }
    }

    /**
     * Raised for listing and removal failures under a directory, and for mkdir failures in
     * makeRemoteDirectory.
     */
    private static final class RemoteDirectoryPathException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        RemoteDirectoryPathException(final String logIDString, final String remotePath, final SftpException cause) {
            super(cause);
            fBaseMsgID = new remote.RemoteDirPath(logIDString, remotePath);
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

    private SftpATTRS getAttributes(final String remoteFile) throws SftpException {
        // SFTP stat follows symbolic links, in contrast to lstat, so a link to a directory reports
        // as a directory here.
        final SftpATTRS attrs = getChannel().stat(remoteFile);
        return attrs;
    }

    private boolean isFile(final SftpATTRS attrs) {
        // Anything that is not a directory counts as a file, links and special files included.
        return !attrs.isDir();
    }

    private boolean isDir(final SftpATTRS attrs) {
        return attrs.isDir();
    }

    private boolean isLink(final SftpATTRS attrs) {
        return attrs.isLink();
    }

    @SuppressWarnings({ "unchecked" })
    private List<LsEntry> getRemoteLsEntries(final String remoteFile) throws SftpException {
        // JSch returns a raw list of LsEntry objects, hence the unchecked suppression on this
        // method.
        final List<LsEntry> files = getChannel().ls(remoteFile);
        return files;
    }

    /**
     * Rejects . , .. and symbolic links; the recursive walks use it so they neither revisit the
     * current or parent directory nor descend through links.
     */
    private boolean shouldRecurse(final String filename, final SftpATTRS attrs) {
        if (isMagicDotFileName(filename)) {
            return false;
        } else if (isLink(attrs)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Exact string match only: x/. or ./x are not treated as dot names.
     */
    private boolean isMagicDotFileName(final String filename) {
        if (".".equals(filename)) {
            return true;
        } else if ("..".equals(filename)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records remote size and modification time from SFTP attributes; getMTime is in seconds since
     * the epoch, unlike the 0 recorded for uploads.
     */
    private void putInResults(final String remotePath, final SftpATTRS attrs, final String hostname) {
        putInResults(remotePath, attrs.getSize(), attrs.getMTime(), attrs.isDir(), hostname);
    }

    /**
     * Called only from the worker thread. A repeated path overwrites the old entry, keeps its
     * original position in the LinkedHashMap, and logs a warning.
     */
    private void putInResults(final String remotePath, final long size, final long lastModified, final boolean isDirectory, final String hostname) {
        final FileAttributes fileAttrs = new FileAttributes(remotePath, size, lastModified, isDirectory, hostname);

        final FileAttributes previous = fFileNamesToAttributes.put(remotePath, fileAttrs);
        if (previous != null) {
            LOGGER.warning("An extra call to getAttributes() may have been made for " + remotePath);
        }
    }

    /**
     * Removes each requested path in the set's order, and removeFilePath rechecks cancellation
     * before each one.
     */
    private void removeFilePaths(final Set<String> remoteFilePaths) throws ProtocolFulfillmentException {
        if (!fHelper.hasBeenCancelled()) {
            for (final String remotePath : remoteFilePaths) {
                removeFilePath(remotePath);
            }
        }
    }

    /**
     * A file is deleted directly, and a directory is emptied recursively and then removed. A path
     * that does not exist is recorded as missing instead of raising an error.
     */
    private void removeFilePath(final String remotePath) throws ProtocolFulfillmentException {
        if (!fHelper.hasBeenCancelled()) {
            try {
                final SftpATTRS attributes = getAttributes(remotePath);
                if (isFile(attributes)) {
                    removeFile(remotePath);
                    addRemovedFile(remotePath);
                }
                if (isDir(attributes) && shouldRecurse(remotePath, attributes)) {
                    removeDirPath(remotePath);

                }
            } catch (SftpException cause) {
                // 2 is file not found
                if (cause.id != 2) {
                    throw new RemoteFilePathException(fHelper.getLogIDString(), remotePath, cause);
                }
                addMissingFile(remotePath);
            }
        }
    }

    /**
     * Deletes depth-first: non-directory entries are removed and recorded, subdirectories are
     * emptied by recursion, and this directory goes last, so fRemovedFiles lists children before
     * their parent. Removals already done stay recorded if a later step throws.
     */
    private void removeDirPath(final String remoteDirPath) throws ProtocolFulfillmentException {
        try {
            final List<LsEntry> remoteLsEntries = getRemoteLsEntries(remoteDirPath);
            for (final LsEntry lsEntry : remoteLsEntries) {
                final String filename = lsEntry.getFilename();
                final String remotePath = remoteDirPath + "/" + filename;
                final SftpATTRS attrs = lsEntry.getAttrs();
                if (isFile(attrs)) {
                    removeFile(remotePath);
                    addRemovedFile(remotePath);
                } else if (isDir(attrs) && shouldRecurse(lsEntry.getFilename(), lsEntry.getAttrs())) {
                    removeDirPath(remotePath);
                } else {
                    // Because isFile is the negation of isDir, this branch is reached only by
                    // directory entries that shouldRecurse rejects, such as . and .. or entries
                    // marked as links.
                    LOGGER.warning(lsEntry.toString() + " is not a file or a directory.");
                }
            }
            // SFTP rmdir succeeds only on an empty directory, which is why the contents are
            // removed first.
            removeDir(remoteDirPath);
            addRemovedFile(remoteDirPath);
        } catch (SftpException cause) {
            throw new RemoteDirectoryPathException(fHelper.getLogIDString(), remoteDirPath, cause);
        }
    }

    /**
     * SFTP rm deletes one file; a failure is wrapped with the path and aborts the current removal.
     */
    private void removeFile(final String remoteFilePath) throws ProtocolFulfillmentException {
        try {
            getChannel().rm(remoteFilePath);
        } catch (SftpException cause) {
            throw new CouldNotRemoveFileException(fHelper.getLogIDString(), remoteFilePath, cause);
        }
    }

    private void removeDir(final String remoteDirPath) throws ProtocolFulfillmentException {
        try {
            getChannel().rmdir(remoteDirPath);
        } catch (SftpException cause) {
            throw new CouldNotRemoveDirectoryException(fHelper.getLogIDString(), remoteDirPath, cause);
        }
    }

    /**
     * Raised when rm fails; it also covers removing a leftover archive, where callers only log it.
     */
    private static final class CouldNotRemoveFileException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        CouldNotRemoveFileException(final String logIDString, final String filePath, final SftpException cause) {
            super(cause);
            fBaseMsgID = new remote.CouldNotRemoveFile(logIDString, filePath);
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

    private static final class CouldNotRemoveDirectoryException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        CouldNotRemoveDirectoryException(final String logIDString, final String filePath, final SftpException cause) {
            super(cause);
            fBaseMsgID = new remote.CouldNotRemoveDirectory(logIDString, filePath);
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
     * The LinkedHashSet keeps deletion order and ignores a path added twice; the log line is
     * written after the lock is released.
     */
    private void addRemovedFile(final String remoteFilePath) {
        fLock.lock();
        try {
            fRemovedFiles.add(remoteFilePath);
        } finally {
            fLock.unlock();
        }
        LOGGER.finest(fHelper.getLogIDString() + ": removed " + remoteFilePath);
    }

    /**
     * Like addRemovedFile: insertion order is kept, duplicates are ignored, and the log line comes
     * after the lock is released.
     */
    private void addMissingFile(final String remotePath) {
        fLock.lock();
        try {
            fMissingFiles.add(remotePath);
        } finally {
            fLock.unlock();
        }
        LOGGER.finest(fHelper.getLogIDString() + ": missing " + remotePath);
    }

    /**
     * Chooses by the parent flag; when it is false, the parent of remoteDirToMake must already
     * exist or mkdir fails. An existing directory is not an error in either mode, but an existing
     * non-directory is.
     */
    private void makeRemoteDirectory(final String remoteDirToMake, final boolean makeMissingParentDirectories) throws ProtocolFulfillmentException {

        if (!fHelper.hasBeenCancelled()) {
            try {
                if (!makeMissingParentDirectories) {
                    makeRemoteDirectory(remoteDirToMake);
                } else {
                    recursiveMakeRemoteDirectory(remoteDirToMake);
                }
            } catch (SftpException cause) {
                throw new RemoteDirectoryPathException(fHelper.getLogIDString(), remoteDirToMake, cause);
            }
        }
    }

    /**
     * Walks up by cutting at the last slash until it finds an existing directory, then creates
     * each missing level on the way back down. Example: /a/b/c with only /a present creates /a/b,
     * then /a/b/c. A missing /a throws, because its only slash is at index 0, and so does a
     * missing relative name with no slash, such as x.
     */
    private void recursiveMakeRemoteDirectory(final String remoteDirToMake) throws SftpException, ProtocolFulfillmentException {

        if (!remoteDirectoryExists(remoteDirToMake)) {
            int indexOfSlash = remoteDirToMake.lastIndexOf("/");
            if (indexOfSlash == -1 || indexOfSlash == 0) {
                //no parent path to create, or the parent is root
                throw new RemoteDirectoryNoPathException(fHelper.getLogIDString());
            }
            //recursively make parent directories
            recursiveMakeRemoteDirectory(remoteDirToMake.substring(0, indexOfSlash));
            //then make current dir
            makeRemoteDirectory(remoteDirToMake);
        }
    }

    /**
     * Raised when recursive creation reaches a missing path that has no parent it can create: a
     * top-level path or a single relative segment.
     */
    private static final class RemoteDirectoryNoPathException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        RemoteDirectoryNoPathException(final String logIDString) {
            super();
            fBaseMsgID = new remote.RemoteDirNoPath(logIDString);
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
     * Creates the directory only if it is absent, so repeating the call has no effect; the
     * existence check throws if a non-directory occupies the path.
     */
    private void makeRemoteDirectory(final String remoteDirToMake) throws SftpException, ProtocolFulfillmentException {
        if (!remoteDirectoryExists(remoteDirToMake)) {
            getChannel().mkdir(remoteDirToMake);
            LOGGER.finest(fHelper.getLogIDString() + ": remote mkdir " + remoteDirToMake + " completed");
        }
    }

    /**
     * Three outcomes: true for a directory, false when stat reports no such file, and
     * RemoteDirectoryExistsException when something other than a directory is there; any other
     * SFTP error is rethrown unchanged.
     */
    private boolean remoteDirectoryExists(final String remoteDirToMake) throws SftpException, ProtocolFulfillmentException {
        SftpATTRS attributes;
        try {
            attributes = getAttributes(remoteDirToMake);
            if (!attributes.isDir()) {
                throw new RemoteDirectoryExistsException(fHelper.getLogIDString(), remoteDirToMake);
            }
            return true;
        } catch (SftpException cause) {
            // 2 is file not found
            if (cause.id == 2) {
                return false;
            } else {
                throw cause;
            }
        }
    }

    /**
     * No cause is attached; the message names the path that is taken by a non-directory.
     */
    private static final class RemoteDirectoryExistsException extends ProtocolFulfillmentException {
        private final BaseMsgID fBaseMsgID;

        RemoteDirectoryExistsException(final String logIDString, final String remoteDirToMake) {
            fBaseMsgID = new remote.RemoteDirectoryExists(logIDString, remoteDirToMake);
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
