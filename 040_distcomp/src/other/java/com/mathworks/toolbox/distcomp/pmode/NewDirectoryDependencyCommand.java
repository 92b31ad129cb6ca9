package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * NewDirectoryDependencyCommand is sent to all labs if the user adds a new directory.
 * On the labs it will cause this new directory to be added to their search path in their MATLAB.
 */
public final class NewDirectoryDependencyCommand extends BufferTransferCommand {

    private static final String ADD_COMMAND = "distcomp.pAddDependenciesFromZipfile";

    private static final long serialVersionUID = -2413202537507896240L;

    /** The local name of the directory containing this dependency. */
    private final String fClientDir;
    /** The path on workers where this directory should be added. */
    private final String fRelativeWorkerPath;
    /** The root of each client path which contains each corresponding worker path.*/
    private final String[] fClientPaths;
    /** The root of each worker path which is contained in the corresponding client path. */
    private final String[] fWorkerPaths;

    NewDirectoryDependencyCommand(final ByteBufferHandle[] buffers,
                                  final File dependencyAbsoluteFile,
                                  final String relativeWorkerPath,
                                  final String[] clientPaths,
                                  final String[] workerPaths) {
        super(buffers);

        // These checks run only when assertions are enabled.
        assert dependencyAbsoluteFile.isDirectory() : "Must be constructed with a directory.";
        assert dependencyAbsoluteFile.isAbsolute() : "Dependency must be an absolute path";

        fClientDir = dependencyAbsoluteFile.getPath();
        fRelativeWorkerPath = relativeWorkerPath;
        fClientPaths = clientPaths;
        fWorkerPaths = workerPaths;
    }

    @Override
    public void dispatch(final ReturnGroup returnGroup,
                         final Instance instance,
                         final SessionService session) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Dispatch of NewDirectoryDependencyCommand for "
                                           + "fClientDir: " + fClientDir + " with "
                                           + "fRelativeWorkerPath: " + fRelativeWorkerPath + ".");
        DependencyCommandResult result = new DependencyCommandResult(getSequenceNumber());

        try {
            addDependenciesFromZipFile(session.getFileDependenciesAssistant());
        } catch (MvmExecutionException e) {
            // Prefer the MVM-side cause, since it describes the MATLAB failure; fall back to the
            // Java cause.
            final Throwable cause;
            if (e.getMvmCause() != null) {
                cause = e.getMvmCause();
            } else {
                cause = e.getCause();
            }
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "MVM error caught during dispatch.", cause);
            result.setException(cause);
        } catch (Throwable e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Throwable caught during dispatch.", e);
            result.setException(e);
        } finally {
            // On every path the buffers are freed and exactly one result is returned, carrying the
            // exception if one was set.
            ByteBufferHandle.freeBuffers(fBuffers);
            returnGroup.returnTo(getSourceProcess(), result);
        }
    }

    private void addDependenciesFromZipFile(FileDependenciesAssistant fileDependenciesAssistant)
            throws IOException, InterruptedException, MvmExecutionException {
        assert fBuffers != null : "Input ByteBuffer was null";

        // Dump the buffer contents into a temp file.
        final File zipFile = File.createTempFile(UUID.randomUUID().toString(), ".zip");
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: zipFile ("
                               + zipFile + ") created.");
        try {
        // The zip must be fully on disk before MATLAB is asked to unpack it.
        writeBufferToFile(zipFile);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: "
                               + "buffer written to " + zipFile + ".");

        final MVM mvm = MatlabRefStore.getMVMRef();
        // Feval into matlab the method which will actually unzip it and add it to MATLAB's path.
        assert fClientPaths.length == fWorkerPaths.length : "Lists of client paths and "
            + "workers paths requires equal length";
        // Interleaves the pairs, which assumes both arrays have equal length. Example: client
        // {"a","b"}, worker {"x","y"} gives {"a","x","b","y"}.
        final String[] allPaths = new String[fClientPaths.length + fWorkerPaths.length];
        for (int i = 0; i < fClientPaths.length; ++i) {
            allPaths[2 * i] = fClientPaths[i];
            allPaths[2 * i + 1] = fWorkerPaths[i];
        }
        // No outputs requested. The arguments are the zip path, the interleaved path pairs and the
        // local dependency directory.
        final MatlabFevalRequest fevalRequest =
            new MatlabFevalRequest(ADD_COMMAND, 0, zipFile.getPath(), allPaths,
                                   fileDependenciesAssistant.getDependencyDir().getPath());
        // Blocks until the feval finishes, so the zip is not deleted while MATLAB is still reading
        // it. A MATLAB failure is thrown from here.
        mvm.getExecutor().submit(fevalRequest).get();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: "
                               + "finished feval into MATLAB for " + zipFile + ".");
        } finally {
        // The temp zipFile is deleted whether or not the unzip succeeded.
        final boolean deleted = zipFile.delete();
        // A failed delete is only logged and does not fail the command.
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: " + zipFile
                               + " deleted, result: " + deleted);
        }
    }
}
