/*
 * Uploads one job's data and state files to a cluster host over the sftp protocol, then tells the
 * file mirror control to start mirroring that job. runChore calls sendFiles, which first creates
 * the remote data location when that is requested, then sends each data file path and then each
 * state file path. Each step is started with performRemoteCommand and waited on with
 * awaitEndOfFuture before the next one begins. Cancellation is checked before every step, and a
 * canceled chore returns false without starting the mirror. Each failure is wrapped in an
 * exception that carries the job id, the path or location, and the cause's localized message.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryCommand;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;

import java.util.Set;

/**
 * Sends files to the cluster filesystem and instructs the File Mirror Control to start a mirror.
 */
final class UploadFilesChore extends OneTimeChore {
    /**
     * Supplies the job id, the local and remote data locations, the file lists and the upload
     * exclusions. It is also changed here, because awaitEndOfSendingFile adds each completed
     * transfer's file keys to it.
     */
    private final MirrorFilesInfo fMirrorFilesInfo;

    UploadFilesChore(final MirrorFilesInfo mirrorFilesInfo, final String pathToKeyFile,
                     final ParameterMap sshConfig, final FileMirrorControl control) {
        super(pathToKeyFile, sshConfig, control);
        fMirrorFilesInfo = mirrorFilesInfo;
    }

    /**
     * Returns true only when sending ended without cancellation and the mirror was started. If the
     * chore is canceled partway, files already sent stay on the remote side and false is returned.
     * Any send or mkdir exception propagates before the mirror is started.
     */
    @Override
    public boolean runChore() throws CouldNotSendJobFilesException, CouldNotMakeRemoteDataLocationException,
                                     JobAlreadyMirroredException {
        sendFiles();
        if (!hasBeenCanceled()) {
            getFileMirrorControl().startMirrorForJob(fMirrorFilesInfo);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Narrows the inherited future so awaitEndOfSendingFile can read getFileAttributes. The cast
     * throws ClassCastException if the current future is of any other type.
     */
    @Override
    FileSystemManipulatorFuture getFuture() throws InterruptedException {
        return (FileSystemManipulatorFuture)super.getFuture();
    }

    private void sendFiles() throws CouldNotSendJobFilesException, CouldNotMakeRemoteDataLocationException {
        try {
            final ProtocolProvider protocolProvider = ProtocolProvider.getInstance();
            // The protocol is looked up by the fixed type "sftp" and cast to
            // FileSystemManipulator, so every remote step in this chore goes through that one
            // manipulator.
            final FileSystemManipulator fsManip = (FileSystemManipulator)
                protocolProvider.getProtocolByType("sftp");

            // The directory is made before any file is sent, so copies have a target when the
            // remote location does not exist yet.
            if (fMirrorFilesInfo.getMakeRemoteDataLocationOnFirstUse()) {
                makeRemoteDataLocation(fsManip);
            }

            // All data files are sent before any state file, one at a time. The first failure
            // throws out of the loop, and no later file is attempted.
            for (final SharedPath path : fMirrorFilesInfo.getDataFilePaths()) {
                sendFile(path, fsManip);
            }

            for (final SharedPath path : fMirrorFilesInfo.getStateFilePaths()) {
                sendFile(path, fsManip);
            }
        } catch (final NoSuchProtocolException e) {
            // A missing sftp protocol is treated as an internal invariant failure rather than a
            // reportable job error. initCause attaches the lookup exception so that its trace is
            // kept.
            final AssertionError error =
                new AssertionError("Someone's removed sftp from the ProtocolProvider");
            error.initCause(e);
            throw error;
        }
    }

    private void makeRemoteDataLocation(final FileSystemManipulator fsManip)
        throws CouldNotMakeRemoteDataLocationException {
        // A chore canceled before this point issues no mkdir command at all.
        if (!hasBeenCanceled()) {
            final MakeDirectoryCommand command =
                new MakeDirectoryCommand(fMirrorFilesInfo.getRemoteDataLocation(), true);
            Logger.LOGGER.finest(logPrefix() + "About to make " +
                                 fMirrorFilesInfo.getRemoteDataLocation() + " if it does not exist");

            try {
                // A DispatchException here means the command could not be started. A failure while
                // it runs is reported later from awaitEndOfMakingDirectory as a fulfilment or
                // interruption error.
                performRemoteCommand(command, fsManip, "Started making " +
                                     fMirrorFilesInfo.getRemoteDataLocation() + " for job " +
                                     fMirrorFilesInfo.getJobId());
            } catch (final DispatchException e) {
                throw new CouldNotMakeRemoteDataLocationDispatchException(
                    fMirrorFilesInfo.getJobId(), fMirrorFilesInfo.getRemoteDataLocation(), e);
            }
            awaitEndOfMakingDirectory();
        }
    }

    /**
     * Common base for failures to create the remote data location. It keeps the location so that
     * each subclass can put it in its message arguments next to the job id.
     */
    private static abstract class CouldNotMakeRemoteDataLocationException
        extends FileMirrorControlException {
        private final String fRemoteDataLocation;

        CouldNotMakeRemoteDataLocationException(final ClusterAccessErrorCode errorCode,
                                                final int jobId, final String remoteDataLocation,
                                                final Exception cause) {
            super(errorCode, jobId, cause);
            fRemoteDataLocation = remoteDataLocation;
        }

        protected String getRemoteDataLocation() {
            return fRemoteDataLocation;
        }
    }

    private static final class CouldNotMakeRemoteDataLocationDispatchException
        extends CouldNotMakeRemoteDataLocationException {
        /**
         * The caller passes a DispatchException, which the declared RemoteExecutionException
         * parameter accepts.
         */
        CouldNotMakeRemoteDataLocationDispatchException(final int jobId,
                                                        final String remoteDataLocation,
                                                        final RemoteExecutionException cause) {
            super(ClusterAccessErrorCode.CouldNotMakeRemoteDataLocationDispatch, jobId,
                  remoteDataLocation, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            // The message arguments are, in order, job id, remote data location and the cause's
            // localized message. The cause is never null, because every constructor call passes
            // the caught exception.
            return new Object[] {getJobId(),
                                 getRemoteDataLocation(),
                                 getCause().getLocalizedMessage(),};
        }
    }

    /**
     * Cancellation is checked again here, so a chore canceled after dispatch neither waits for the
     * future nor logs completion.
     */
    private void awaitEndOfMakingDirectory() throws CouldNotMakeRemoteDataLocationException {
        try {
            if (!hasBeenCanceled()) {
                awaitEndOfFuture();
                Logger.LOGGER.finer(logPrefix() + "Finished making " + fMirrorFilesInfo.getRemoteDataLocation());
            }
        } catch (final FulfillmentException e) {
            throw new CouldNotMakeRemoteDataLocationFulfilmentException(fMirrorFilesInfo.getJobId(),
                                                                        fMirrorFilesInfo.getRemoteDataLocation(),
                                                                        e);
        } catch (final InterruptedException e) {
            throw new CouldNotMakeRemoteDataLocationInterruptedException(fMirrorFilesInfo.getJobId(),
                                                                         fMirrorFilesInfo.getRemoteDataLocation(),
                                                                         e);
        }
    }

    private static final class CouldNotMakeRemoteDataLocationFulfilmentException
        extends CouldNotMakeRemoteDataLocationException {
        CouldNotMakeRemoteDataLocationFulfilmentException(final int jobId,
                                                          final String remoteDataLocation,
                                                          final FulfillmentException cause) {
            super(ClusterAccessErrorCode.CouldNotMakeRemoteDataLocationFulfillment, jobId,
                  remoteDataLocation, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(),
                                 getRemoteDataLocation(),
                                 getCause().getLocalizedMessage(),};
        }
    }

    private static final class CouldNotMakeRemoteDataLocationInterruptedException
        extends CouldNotMakeRemoteDataLocationException {
        CouldNotMakeRemoteDataLocationInterruptedException(final int jobId,
                                                           final String remoteDataLocation,
                                                           final InterruptedException cause) {
            super(ClusterAccessErrorCode.CouldNotMakeRemoteDataLocationInterrupted, jobId,
                  remoteDataLocation, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(),
                                 getRemoteDataLocation(),
                                 getCause().getLocalizedMessage(),};
        }
    }

    private void sendFile(final SharedPath path, final FileSystemManipulator fsManip)
        throws CouldNotSendJobFilesException {
        if (!hasBeenCanceled()) {
            // The exclusion set is rebuilt for every path. Each excluded shared path is resolved
            // against the local data location so that it matches the local files the copy command
            // walks.
            final Set localExcludes =
                SharedPath.sharedPathsToLocalFiles(fMirrorFilesInfo.getExcludeFromUpload(),
                                                   fMirrorFilesInfo.getLocalDataLocation());
            // The same SharedPath is resolved twice: once against the local data location for the
            // source, and once against the remote data location for the destination.
            final CopyToRemoteCommand command =
                new CopyToRemoteCommand(path.getLocalPath(fMirrorFilesInfo.getLocalDataLocation()),
                                        path.getRemotePath(fMirrorFilesInfo.getRemoteDataLocation()),
                                        localExcludes);

            Logger.LOGGER.finest(logPrefix() + "About to start to send " +
                                 path.getLocalPath(fMirrorFilesInfo.getLocalDataLocation()) +
                                 " to " + getHostname() + ":" +
                                 path.getRemotePath(fMirrorFilesInfo.getRemoteDataLocation()));

            try {
                // The description string is passed to performRemoteCommand along with the command.
                performRemoteCommand(command, fsManip, "Started sending " + path + " for job " +
                                     fMirrorFilesInfo.getJobId());
            } catch (final DispatchException e) {
                throw new CouldNotSendJobFilesDispatchException(fMirrorFilesInfo.getJobId(), path, e);
            }
            // Waiting here keeps the transfers strictly sequential, because the next sendFile call
            // replaces the chore's current future.
            awaitEndOfSendingFile(path);
        }
    }

    private static final class CouldNotSendJobFilesDispatchException
        extends CouldNotSendJobFilesException {
        CouldNotSendJobFilesDispatchException(final int jobId, final SharedPath path,
                                              final DispatchException cause) {
            super(ClusterAccessErrorCode.CouldNotSendJobFilesDispatch, jobId, path, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(),
                                 getSharedPath(),
                                 getCause().getLocalizedMessage(),};
        }
    }
    
    /**
     * On normal completion the copied files' remote path keys are converted to shared path keys
     * relative to the remote data location and recorded as sent. A canceled chore records nothing.
     */
    private void awaitEndOfSendingFile(final SharedPath path) throws CouldNotSendJobFilesException {
        try {
            if (!hasBeenCanceled()) {
                awaitEndOfFuture();
                // getFuture is read only after awaitEndOfFuture returns, so the attributes belong
                // to the finished copy of this path.
                fMirrorFilesInfo.addToSentFiles(SharedPath.remotePathKeysToSharedPathKeys(getFuture().getFileAttributes(),
                                                                                          fMirrorFilesInfo.getRemoteDataLocation()));
                Logger.LOGGER.finer(logPrefix() + "Finished sending " +
                                    path.getLocalPath(fMirrorFilesInfo.getLocalDataLocation()) +
                                    " to " + getHostname() + ":" +
                                    path.getRemotePath(fMirrorFilesInfo.getRemoteDataLocation()));
            }
        } catch (final FulfillmentException e) {
            // Both failure kinds keep the SharedPath that was being sent, so the message names the
            // file rather than only the job.
            throw new CouldNotSendJobFilesFulfillmentException(fMirrorFilesInfo.getJobId(), path, e);
        } catch (final InterruptedException e) {
            throw new CouldNotSendJobFilesInterruptedException(fMirrorFilesInfo.getJobId(), path, e);            
        }
    }

    private static final class CouldNotSendJobFilesFulfillmentException
        extends CouldNotSendJobFilesException {
        CouldNotSendJobFilesFulfillmentException(final int jobId, final SharedPath path,
                                                 final FulfillmentException cause) {
            super(ClusterAccessErrorCode.CouldNotSendJobFilesFulfillment, jobId, path, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(),
                                 getSharedPath(),
                                 getCause().getLocalizedMessage(),};
        }
    }

    private static final class CouldNotSendJobFilesInterruptedException
        extends CouldNotSendJobFilesException {
        CouldNotSendJobFilesInterruptedException(final int jobId, final SharedPath path,
                                                 final InterruptedException cause) {
            super(ClusterAccessErrorCode.CouldNotSendJobFilesInterrupted, jobId, path, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(),
                                 getSharedPath(),
                                 getCause().getLocalizedMessage(),};
        }
    }

    /**
     * Every log line in this chore starts with this prefix, which names the job and the target
     * host.
     */
    @Override
    public String logPrefix() {
        return "Upload files for job " + fMirrorFilesInfo.getJobId() + " to " + getHostname() + ": ";
    }
}
