package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FileSystemManipulatorFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoveFileCommand;
import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;

import java.util.Set;

/**
 * Executes a RemoveFileCommand with a filesystem manipulator 
 */
final class RemoveFilesChore extends OneTimeChore {


    private final MirrorFilesInfo fMirrorFilesInfo;

    /**
     * Creates a new task for removing files.
     * 
     * @param mirrorFilesInfo The parameters describing what to remove.
     * @param hostname The remote machine to remove the files from.
     * @param parameterMap Parameters for building up the connection to the remote machine.
     * @param fileMirrorControl The object to inform when this chore is done.
     */
    RemoveFilesChore(final MirrorFilesInfo mirrorFilesInfo,
        final String hostname, final ParameterMap parameterMap,
        final FileMirrorControl fileMirrorControl) {

        super(hostname, parameterMap, fileMirrorControl);

        fMirrorFilesInfo = mirrorFilesInfo;
    }

    /**
     * Removes the job's files from the remote machine. Does not
     * perform any checks.
     */
    public boolean runChore() throws CouldNotRemoveJobFilesException {
        // Returns false after a cancel even if both removals finished. Exceptions propagate to
        // run, which records them.
        deleteFiles();
        return !hasBeenCanceled();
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
     * Remove the files, first the state files followed by the data files.
     * @throws CouldNotRemoveJobFilesException    If the files cannot be removed.
     */
    private void deleteFiles() throws CouldNotRemoveJobFilesException {
        try {
            // The cast relies on the sftp protocol being a FileSystemManipulator. Any other type
            // throws ClassCastException.
            final FileSystemManipulator fileSystemManipulator = (FileSystemManipulator)
                ProtocolProvider.getInstance().getProtocolByType("sftp");
            // State files are removed first, then data files. A cancel between the two leaves the
            // data files in place.
            deleteFiles(fMirrorFilesInfo.getStateFilePaths(), fileSystemManipulator);
            deleteFiles(fMirrorFilesInfo.getDataFilePaths(), fileSystemManipulator);
        } catch (final NoSuchProtocolException e) {
            // Since the protocol is internal, this wouldn't happen unless
            // we changed the protocols and didn't notice this class.
            final AssertionError err = new AssertionError(
                "Someone's removed sftp from the ProtocolProvider");
            // AssertionError is an Error, so none of run's catch blocks handle it. Only the
            // completion callback in run's finally still happens.
            err.initCause(e);
            throw err;
        }
    }

    /**
     * Remove files specified by sharedPaths using the given manipulator.
     * @param sharedPaths Files to delete on the remote host.
     * @param fileSystemManipulator      The object that can remove the files.
     * @throws CouldNotRemoveJobFilesException       If the files cannot be removed.
     */
    private void deleteFiles(final Set<SharedPath> sharedPaths,
        final FileSystemManipulator fileSystemManipulator)
        throws CouldNotRemoveJobFilesException {
        
        if (!hasBeenCanceled()) {

            // Convert paths to their absolute locations.
            final Set<String> remoteFiles = SharedPath.sharedPathsToRemotePaths(
                sharedPaths, fMirrorFilesInfo.getRemoteDataLocation());

            // All paths of one set go into a single command, one remote call per set. An empty set
            // still dispatches a command.
            final RemoveFileCommand removeFileCommand = new RemoveFileCommand(remoteFiles);
            Logger.LOGGER.finest(logPrefix() + "About to start to remove " + remoteFiles);
            try {
                performRemoteCommand(
                    removeFileCommand, 
                    fileSystemManipulator, 
                    "Started removing " + sharedPaths + " for job " + fMirrorFilesInfo.getJobId());
            } catch (final DispatchException e) {
                // Dispatch failures and the wait failures below are all reported as
                // CouldNotRemoveJobFilesException naming the whole set.
                throw new CouldNotRemoveJobFilesException(fMirrorFilesInfo.getJobId(), sharedPaths, e);
            }

            awaitEndOfRemovingFiles(sharedPaths);
        }
    }
    
    /**
     * Blocks until task is complete or fails. If the task was canceled, or
     * completed properly, then the method returns normally. If a problem
     * stopped the task, then the corresponding exception is thrown.
     * 
     * @param sharedPaths
     *            The paths that were to be removed.
     * @throws CouldNotRemoveJobFilesException
     *             If the file removal failed.
     */
    private void awaitEndOfRemovingFiles(final Set<SharedPath> sharedPaths)
    throws CouldNotRemoveJobFilesException {
        try {
            // Checked again because a cancel can arrive after dispatch. In that case the pending
            // removal is not awaited.
            if (!hasBeenCanceled()) {
                awaitEndOfFuture();
                Logger.LOGGER.finer(logPrefix() + "Finished removing " + sharedPaths);
            }
        } catch (final FulfillmentException fulfillmentException) {
            throw new CouldNotRemoveJobFilesException(fMirrorFilesInfo.getJobId(), sharedPaths,
                fulfillmentException);
        } catch (final InterruptedException interruptedException) {
            // An interrupt during the wait is reported as a removal failure for the set.
            throw new CouldNotRemoveJobFilesException(fMirrorFilesInfo.getJobId(), sharedPaths,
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
        return "Remove files for job " + fMirrorFilesInfo.getJobId() + " from "
            + getHostname() + ": ";
    }
}
