/*
 * Removes a job's mirrored state files and then its data files from a remote host over the sftp
 * protocol, as one cancelable chore. Each set is filtered by the exclusion set and mapped to paths
 * under the remote data location. Each is then sent as one remove command, whose future is awaited
 * before the next set starts. Dispatch, fulfillment and interruption failures are wrapped in
 * CouldNotRemoveJobFilesException subclasses carrying the job id and the requested paths, which
 * OneTimeChore.run records as problems.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoveFileCommand;
import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;

import java.util.HashSet;
import java.util.Set;

/**
 * Real finished job cleanup. Deletes all specified files, returning false if
 * the removal is aborted.
 */
final class RemoveFilesChore extends OneTimeChore {

    private final MirrorFilesInfo fMirrorFilesInfo;

    RemoveFilesChore(final MirrorFilesInfo mirrorFilesInfo,
            final String hostname,
            final ParameterMap parameterMap,
            final FileMirrorControl fileMirrorControl) {
        super(hostname, parameterMap, fileMirrorControl);
        fMirrorFilesInfo = mirrorFilesInfo;
    }

    /**
     * Returns true only if no cancel was seen by the end. A cancel partway through skips the
     * remaining set and reports failure, while errors propagate as exceptions.
     */
    public boolean runChore() throws CouldNotRemoveJobFilesException {
        deleteFiles();
        return !hasBeenCanceled();
    }

    /**
     * Narrows the return type. The cast relies on every future here coming from the
     * FileSystemManipulator used in deleteFiles, and a null future still passes through.
     */
    @Override FileSystemManipulatorFuture getFuture() throws InterruptedException {
        return (FileSystemManipulatorFuture) super.getFuture();
    }

    private void deleteFiles() throws CouldNotRemoveJobFilesException {
        try {
            // sftp is expected to be registered and to implement FileSystemManipulator, so its
            // absence becomes an AssertionError rather than a checked failure.
            FileSystemManipulator fileSystemManipulator = (FileSystemManipulator) ProtocolProvider.getInstance().getProtocolByType("sftp");
            deleteFiles(fMirrorFilesInfo.getStateFilePaths(), fMirrorFilesInfo.getExcludeFromRemove(), fileSystemManipulator);
            deleteFiles(fMirrorFilesInfo.getDataFilePaths(), fMirrorFilesInfo.getExcludeFromRemove(), fileSystemManipulator);
        } catch (NoSuchProtocolException e) {
            AssertionError assertionError = new AssertionError("Someone's removed sftp from the ProtocolProvider");
            assertionError.initCause(e);
            throw assertionError;
        }
    }

    /**
     * Remove files, skipping those equal to an excluded path.
     */
    private void deleteFiles(final Set<SharedPath> fileNames,
            final Set<SharedPath> excludeNames,
            final FileSystemManipulator fileSystemManipulator) throws CouldNotRemoveJobFilesException {
        // Checked again before each set, so a cancel after the state files keeps the data files
        // from being started.
        if (!hasBeenCanceled()) {
            // Copied so that exclusion removes entries from a local set, not the caller's.
            // Matching is by exact relative path: files {job1/a, job1/b} with exclusions {job1/b}
            // yield only root + "/job1/a". An empty result still dispatches a command.
            Set<SharedPath> copyFileNames = new HashSet<SharedPath>(fileNames);
            copyFileNames.removeAll(excludeNames);
            Set<String> remoteFileNames = SharedPath.sharedPathsToRemotePaths(copyFileNames, fMirrorFilesInfo.getRemoteDataLocation());
            RemoveFileCommand removeFileCommand = new RemoveFileCommand(remoteFileNames);
            Logger.LOGGER.finest(logPrefix() + "About to start to remove " + remoteFileNames);
            try {
                // If cancel arrives after the check above, nothing is started, and the cancel
                // check in awaitEndOfRemovingFiles skips the wait.
                performRemoteCommand(removeFileCommand,
                        fileSystemManipulator,
                        "Started removing " + fileNames + " for job " + fMirrorFilesInfo.getJobId());
            } catch (DispatchException e) {
                // The exception names the requested paths before exclusion.
                throw new CouldNotRemoveJobFilesDispatchException(fMirrorFilesInfo.getJobId(), fileNames, e);
            }
            awaitEndOfRemovingFiles(fileNames);
        }
    }

    private static final class CouldNotRemoveJobFilesDispatchException extends CouldNotRemoveJobFilesException {

        CouldNotRemoveJobFilesDispatchException(final int jobId, final Set<SharedPath> fileNames,
                final DispatchException exception) {
            super(ClusterAccessErrorCode.CouldNotRemoveJobFilesDispatch, jobId, fileNames, exception);
        }

        /**
         * Message arguments in order: job id, requested paths, and the cause's localized message.
         */
        protected Object[] getMessageArguments() {
            return new Object[] {
                    getJobId(),
                    getPaths(),
                    getCause().getLocalizedMessage()
            };
        }

    }

    /**
     * Blocks until the remove command ends, turning its failures into the chore's checked
     * exception type.
     */
    private void awaitEndOfRemovingFiles(final Set<SharedPath> fileNames)
            throws CouldNotRemoveJobFilesException {
        try {
            if (!hasBeenCanceled()) {
                awaitEndOfFuture();
                Logger.LOGGER.finer(logPrefix() + "Finished removing " + fileNames);
            }
        } catch (FulfillmentException exception) {
            throw new CouldNotRemoveJobFilesFulfillmentException(fMirrorFilesInfo.getJobId(), fileNames,
                    exception);
        } catch (InterruptedException exception) {
            throw new CouldNotRemoveJobFilesInterruptedException(fMirrorFilesInfo.getJobId(), fileNames,
                    exception);
        }
    }

    private static final class CouldNotRemoveJobFilesFulfillmentException extends CouldNotRemoveJobFilesException {

        CouldNotRemoveJobFilesFulfillmentException(final int jobId, final Set<SharedPath> fileNames,
                final FulfillmentException exception) {
            super(ClusterAccessErrorCode.CouldNotRemoveJobFilesFulfillment, jobId, fileNames, exception);
        }

        protected Object[] getMessageArguments() {
            return new Object[] {
                    getJobId(),
                    getPaths(),
                    getCause().getLocalizedMessage()
            };
        }

    }

    private static final class CouldNotRemoveJobFilesInterruptedException extends CouldNotRemoveJobFilesException {

        CouldNotRemoveJobFilesInterruptedException(final int jobId, final Set<SharedPath> fileNames,
                final InterruptedException exception) {
            super(ClusterAccessErrorCode.CouldNotRemoveJobFilesInterrupted, jobId, fileNames, exception);
        }

        protected Object[] getMessageArguments() {
            return new Object[] {
                    getJobId(),
                    getPaths(),
                    getCause().getLocalizedMessage()
            };
        }

    }

    /**
     * Prefix for each log line of this chore, ending in a colon and space so that messages can be
     * appended directly.
     */
    public String logPrefix() {
        return ("Remove files for job " + fMirrorFilesInfo.getJobId() + " from " + getHostname() + ": ");
    }

}
