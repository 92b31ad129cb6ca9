package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.IOException;

/**
 * NewFileDependencyCommand is sent to all labs if the user adds a new file.
 * On the labs it will cause this new file to be created in their MATLAB and
 * added to it's attached files.
 */
public final class NewFileDependencyCommand extends BufferTransferCommand {

    private static final String ADD_COMMAND =
        "parallel.internal.apishared.AttachedFiles.addAttachedFileToPath";

    private static final long serialVersionUID = -2059554079052668970L;

    /** The local name of the file containing this dependency. */
    private final String fClientFile;
    /** The path on workers where this file should be added. */
    private final String fRelativeWorkerPath;

    NewFileDependencyCommand(final ByteBufferHandle[] buffers,
                             final File dependencyAbsoluteFile,
                             final String relativeWorkerPath) {
        super(buffers);

        assert dependencyAbsoluteFile.isFile() : "Must be constructed with a file.";
        assert dependencyAbsoluteFile.isAbsolute() : "Dependency must be an absolute path";

        fClientFile = dependencyAbsoluteFile.getPath();
        fRelativeWorkerPath = relativeWorkerPath;
    }

    @Override
    public void dispatch(final ReturnGroup returnGroup,
                         final Instance instance,
                         final SessionService session) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Dispatch of NewFileDependencyCommand for "
                                           + "fClientFile: " + fClientFile + " with "
                                           + "fRelativeWorkerPath: " + fRelativeWorkerPath);
        DependencyCommandResult result = new DependencyCommandResult(getSequenceNumber());

        try {
            assert fBuffers != null : "Input ByteBuffer was null";

            final FileDependenciesAssistant fda = session.getFileDependenciesAssistant();
            // The worker file is resolved under the session's dependency directory, with the
            // relative path converted to local separators.
            final File workerFile = new File(fda.getDependencyDir(),
                                             FileUtils.convertToLocalSeparators(fRelativeWorkerPath));
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewFileDependencyCommand: workerFile: " + workerFile);

            // An existing file is never overwritten; it is reported to the client as a failure.
            if (workerFile.exists()) {
                throw new IOException(workerFile.getPath() + " appears to already exist");
            }
            
            // Creates the file and any missing parent directories before MATLAB is told about it.
            FileUtils.createNewFileAndParent(workerFile);

            // Register the new file with the attached files of the worker's MATLAB session.
            final MatlabMCR matlab = MatlabRefStore.getMatlabRef();
            // The file is registered with MATLAB before its contents are written.
            matlab.fevalNoOutput(ADD_COMMAND, new Object[] {workerFile, fClientFile});

            writeBufferToFile(workerFile);
        } catch (Throwable e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Throwable caught during dispatch.", e);
            result.setException(e);
        } finally {
            // Buffers are always freed and exactly one result is always returned.
            ByteBufferHandle.freeBuffers(fBuffers);
            returnGroup.returnTo(getSourceProcess(), result);
        }
    }
}
