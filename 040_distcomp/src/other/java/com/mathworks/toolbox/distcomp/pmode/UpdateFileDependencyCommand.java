/*
 * Carries file bytes from a client to a worker and writes them to a path under the worker's
 * dependency directory. dispatch resolves the target, rejects paths that canonicalise outside that
 * directory, creates the file if needed, then asks MATLAB to run clear on the path. The write, the
 * buffer release and the reply to the source process happen in the clear's completion callback, or
 * at once in the catch block if an earlier step throws.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.IOException;

/**
 * Command for updating a dependency file in the worker's dependency directory.
 */
public final class UpdateFileDependencyCommand extends BufferTransferCommand {

    private static final long serialVersionUID = -7856395416567461869L;

    /**
     * Name of the MATLAB function called with the worker file path before the buffers are written
     * over it.
     */
    private static final String CLEAR_COMMAND = "clear";
    
    /**
     * Kept as the client-side path string and used only in logging, never to locate the file on
     * the worker.
     */
    private final String fClientFile;

    private final String fRelativeWorkerPath;

    /**
     * Construct an {@link UpdateFileDependencyCommand}
     * @param dataBuffers Buffers containing file data
     * @param clientFile Client side file from which the ByteBuffers were extracted
     * @param relativeWorkerPath Path on the worker, relative to the dependency directory
     */
    UpdateFileDependencyCommand(
            final ByteBufferHandle[] dataBuffers,
            final File clientFile, 
            final String relativeWorkerPath) {
        super( dataBuffers );
        fClientFile = clientFile.getPath();

        fRelativeWorkerPath = relativeWorkerPath;
    }

    @Override
    public void dispatch(ReturnGroup returnAddress, Instance myAddress,
            SessionService session) {
        PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                "Dispatch of UpdateFileDependencyCommand for "
                        + "fClientFile: " + fClientFile
                        + " and fRelativeWorkerPath: " + fRelativeWorkerPath);

        // Created before the try so both the catch block and the clear callback can attach an
        // exception to it before sending it back.
        final DependencyCommandResult result = new DependencyCommandResult(
                this.getSequenceNumber() );
        try {
            assert fBuffers != null : "Input ByteBuffer was null";
            final FileDependenciesAssistant fileDependenciesAssistant = session.getFileDependenciesAssistant();
            // Worker file is local to the worker OS
            final File workerFile = new File(fileDependenciesAssistant
                    .getDependencyDir(), this.fRelativeWorkerPath);
            // An empty child name resolves to the dependency directory itself, giving a File to
            // canonicalise for the containment check.
            final File dependencyDir = new File(fileDependenciesAssistant
                    .getDependencyDir(), "");
            // Example: a relative path of ../x gives dir/../x, whose canonical path lies beside
            // dir, so the prefix test fails and this IOException is returned instead of a write.
            if ( !isWithinDirectory( dependencyDir, workerFile ) ) {
                throw new IOException(workerFile.getPath()
                        + " is not inside the dependency directory");
            }

            // create the file and parent dir if they don't already exist
            if ( !workerFile.exists() ) {
                FileUtils.createNewFileAndParent(workerFile);
            }
            // Check we can write to the workerFile.
            if ( !workerFile.canWrite() ) {
                // An existing read-only file is reported as a failure here rather than inside the
                // asynchronous write.
                throw new IOException(workerFile.getPath() + " is not writeable");
            }

            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                    "UpdateFileDependencyCommand: workerFile: " + workerFile);

            // This call returns immediately; the observer writes the file
            // once the clear has completed.
            MatlabRefStore.getMatlabRef().feval( CLEAR_COMMAND, new Object[] { workerFile.getPath() },
                    ( ignoredValue, failure ) -> {
                // The failure argument is not inspected, so the write is attempted whatever the
                // outcome of the clear.
                try {
                    PackageInfo.LOGGER.log( DistcompLevel.ONE,
                            "MATLAB clear complete, about to write file." );
                    writeBufferToFile( workerFile );

                } catch (final Throwable t) {
                    PackageInfo.LOGGER.log( DistcompLevel.ONE,
                            "Throwable caught during completion observer execution.",
                            t);
                    result.setException( t );
                } finally {
                    // Buffers are freed and the result returned whether or not the write
                    // succeeded.
                    ByteBufferHandle.freeBuffers( fBuffers );
                    returnAddress.returnTo( getSourceProcess(), result );
                }
            } );

            RehashNotificationCommand.incrementRehashRequestCount();
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log( DistcompLevel.ONE, "Throwable caught during dispatch.", t);
            result.setException( t );
            // Failures before the callback takes over free the buffers and return the result
            // directly.
            ByteBufferHandle.freeBuffers( fBuffers );
            returnAddress.returnTo( getSourceProcess(), result );
        }
    }

    /**
     * Canonical paths resolve '..' segments before comparing. The trailing separator stops /w/deps
     * from matching /w/deps2/f, and the length check rejects the directory itself. Example: dir
     * /w/deps and file /w/deps/a.m give the prefix /w/deps/ and return true.
     */
    private static boolean isWithinDirectory(final File dir, final File file) throws IOException {
        final String dirPath = dir.getCanonicalPath();
        final String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        final String filePath = file.getCanonicalPath();
        return filePath.startsWith(prefix) && filePath.length() > prefix.length();
    }
}
