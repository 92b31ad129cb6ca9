package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;

import java.io.File;
import java.util.Set;

/**
 * Executes several CopyToRemoteCommands with a filesystem manipulator. 
 */
final class UploadFilesChore extends OneTimeChore {

    /**
     * The files to upload.
     */
    private final MirrorFilesInfo fMirrorFilesInfo;

    /**
     * Creates a new task for transferring files.
     * 
     * @param mirrorFilesInfo The parameters describing what to upload.
     * @param hostname The remote machine to upload to.
     * @param parameterMap Parameters for building up the connection to the remote machine.
     * @param fileMirrorControl The object to inform when this chore is done.
     */
    UploadFilesChore(final MirrorFilesInfo mirrorFilesInfo, final String hostname,
        final ParameterMap parameterMap,
        final FileMirrorControl fileMirrorControl) {
    
        super(hostname, parameterMap, fileMirrorControl);

        fMirrorFilesInfo = mirrorFilesInfo;
    }

    /**
     * Transfers files from the local machine to the remote one, then starts
     * mirroring the job unless canceled. Does not perform any checks.
     */
    public boolean runChore() throws CouldNotSendJobFilesException, JobAlreadyMirroredException,
        CouldNotConnectException {
        // startMirrorForJob runs only after every file was sent and no cancel was seen. A failed
        // send throws out before mirroring starts.
        sendFiles();
        if (!hasBeenCanceled()) {
            // runChore overrides a method declaring RemoteMachineException, so any checked
            // exception listed here is a RemoteMachineException subtype that run records.
            getFileMirrorControl().startMirrorForJob(fMirrorFilesInfo);
            return true;
        } else {
            return false;
        }
    }

    /*-----------------------------------------------------------------*/
    /*                  Overridden Methods                             */
    /*-----------------------------------------------------------------*/

    @Override
    FileSystemManipulatorFuture getFuture() throws InterruptedException {
        // Use co-variance
        return (FileSystemManipulatorFuture) super.getFuture();
    }

    /*-----------------------------------------------------------------------*/
    /*                      Remote task utilities.                           */
    /*-----------------------------------------------------------------------*/

    /**
     * Send the files, first the data files followed by the state files.
     * 
     * @throws CouldNotSendJobFilesException
     *             If the files cannot be sent.
     */
    private void sendFiles() throws CouldNotSendJobFilesException {
        try {
            // The cast relies on the sftp protocol being a FileSystemManipulator. Any other type
            // throws ClassCastException.
            final FileSystemManipulator fileSystemManipulator = (FileSystemManipulator) ProtocolProvider
                .getInstance().getProtocolByType("sftp");
            // Data files go first, then state files, the reverse of RemoveFilesChore. Each file is
            // a separate command awaited before the next, so a cancel takes effect between files.
            for (final SharedPath dataFile : fMirrorFilesInfo.getDataFilePaths()) {
                sendFile(dataFile, fileSystemManipulator);
            }
            for (final SharedPath stateFile : fMirrorFilesInfo.getStateFilePaths()) {
                sendFile(stateFile, fileSystemManipulator);
            }
        } catch (final NoSuchProtocolException e) {
            // Since the protocol is internal, this wouldn't happen unless
            // we changed the protocols and didn't notice this class.
            final AssertionError err = new AssertionError(
                "Someone's removed sftp from the ProtocolProvider");
            err.initCause(e);
            throw err;
        }
    }

    /**
     * Sends the file specified by sharedPath using the given manipulator.
     * 
     * @param sharedPath
     *            File to send to the remote host.
     * @param fileSystemManipulator
     *            The object that can copy the files.
     * @throws CouldNotSendJobFilesException
     *             If the file cannot be sent.
     */
    private void sendFile(final SharedPath sharedPath,
        final FileSystemManipulator fileSystemManipulator)
        throws CouldNotSendJobFilesException {
        
        if (!hasBeenCanceled()) {

            // The exclusions are rebuilt on every call, resolved against the same local root as
            // the source path.
            final Set<File> excludeFromUpload = SharedPath.sharedPathsToLocalFiles(
                fMirrorFilesInfo.getExcludeFromUpload(),
                fMirrorFilesInfo.getLocalDataLocation());
            
            // The source is the local root plus the relative path in local separators. The
            // destination is the remote root, "/" and the relative path.
            final CopyToRemoteCommand command = new CopyToRemoteCommand(sharedPath.getLocalPath(
                fMirrorFilesInfo.getLocalDataLocation()),
                sharedPath.getRemotePath(fMirrorFilesInfo.getRemoteDataLocation()), excludeFromUpload);
            
            Logger.LOGGER.finest(logPrefix() + "About to start to send "
                + sharedPath.getLocalPath(fMirrorFilesInfo.getLocalDataLocation()) + " to "
                + getHostname() + ":"
                + sharedPath.getRemotePath(fMirrorFilesInfo.getRemoteDataLocation()));
            try {
                performRemoteCommand(command, fileSystemManipulator,
                    "Started sending " + sharedPath + " for job " + fMirrorFilesInfo.getJobId());
            } catch (final DispatchException e) {
                throw new CouldNotSendJobFilesException(fMirrorFilesInfo.getJobId(), sharedPath, e);
            }
            // Waiting here keeps at most one copy in flight, so getFuture during the wait refers
            // to this file's command.
            awaitEndOfSendingFile(sharedPath);
        }
    }

    /**
     * Blocks until task is complete or fails. If the task was canceled, or
     * completed properly, then the method returns normally. If a problem
     * stopped the task, then the corresponding exception is thrown.
     * 
     * @param sharedPath
     *            The file that was to be sent.
     * @throws CouldNotSendJobFilesException
     *             If the file sending failed.
     */
    private void awaitEndOfSendingFile(final SharedPath sharedPath)
    throws CouldNotSendJobFilesException {
        
        try {
            // A cancel after dispatch skips the wait and records nothing for this file.
            if (!hasBeenCanceled()) {
                // After the wait, this file's future supplies the attributes recorded in
                // fSentFiles. Their keys must lie under the remote data location to convert to
                // shared paths.
                awaitEndOfFuture();
                
                // Record the attributes of the files just sent.
                fMirrorFilesInfo.addToSentFiles(SharedPath.remotePathKeysToSharedPathKeys(getFuture()
                    .getFileAttributes(), fMirrorFilesInfo.getRemoteDataLocation()));
                
                Logger.LOGGER.finer(logPrefix() + "Finished sending "
                    + sharedPath.getLocalPath(fMirrorFilesInfo.getLocalDataLocation()) + " to "
                    + getHostname() + ":"
                    + sharedPath.getRemotePath(fMirrorFilesInfo.getRemoteDataLocation()));
            }
        } catch (final FulfillmentException fulfillmentException) {
            // Failures are reported per file. Files sent earlier stay sent and their attributes
            // stay recorded.
            throw new CouldNotSendJobFilesException(fMirrorFilesInfo.getJobId(), sharedPath,
                fulfillmentException);
        } catch (final InterruptedException interruptedException) {
            // An interrupt during the wait is reported as a send failure for this file.
            throw new CouldNotSendJobFilesException(fMirrorFilesInfo.getJobId(), sharedPath,
                interruptedException);
        }
    }

    /*-----------------------------------------------------------------------*/
    /*                                Logging.                               */
    /*-----------------------------------------------------------------------*/

    /**
     * The prefix to be put on each logging message.
     * @return The prefix.
     */
    public String logPrefix() {
        return "Upload files for job " + fMirrorFilesInfo.getJobId() + " to "
            + getHostname() + ": ";
    }
}
