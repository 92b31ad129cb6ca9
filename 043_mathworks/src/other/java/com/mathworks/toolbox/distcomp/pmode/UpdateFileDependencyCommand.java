package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;

/**
 * Command used to inform all {@link Gateway}s that they should update a 
 * {@link FileDependency}.
 */
public final class UpdateFileDependencyCommand extends BufferTransferCommand {

    /** The clear command used to reset internal state  */
    private static final String CLEAR_COMMAND = "clear";
 
    /**
     * File path being updated as a java.io.file. Must start with the {@link #fDependencyStr}
     * path.
     */
    private transient File fChangedFile;
    
    /**
     * File dependency containing the changed file. This is marked transient and the string
     * is used during serialization.
     */
    private transient File fDependency;
    
    /** The fDependency as a String for serialization. */
    private final String fDependencyStr;
    
    /** The fChangedFile as a String for serialization. */
    private final String fChangedFileStr;
    
    /**
     * Constructor providing access to the details of the file being updated.
     * @param data The ByteBuffer containing the file's data.
     * @param file file being updated as a java.io.file. Must start with the dependency
     *      path.
     * @param dependency file dependency to be modified by this update
     */
    public UpdateFileDependencyCommand(final ByteBufferHandle data, final File file, final File dependency) {
        super(data);
        // Assert that they have a proper relationship for later usage with assistant. The file
        // must always be in a subtree relative to the dependency, so it can go into a 
        // matching local subtree.
        fChangedFile = file;
        // The File fields are transient, so these strings are what get serialized. readResolve
        // rebuilds the Files from them.
        fChangedFileStr = file.getPath();
        // This relation is checked only when assertions are enabled. It is a plain string prefix
        // test on the two paths.
        assert fChangedFile.getPath().startsWith(dependency.getPath()): "File MUST begin with the same string as provided"
            + " to find it in dependency list";
        fDependency = dependency;
        fDependencyStr = dependency.getPath();
    }

    /**
     * Helper to find the target file on the local side via the assistant. If the local file
     * doesn't exist, it will be created. If the local file isn't writeable, this fails.
     * 
     * @param assistant dependency manager able to provide translation.
     * @return the local file to be updated.
     * @throws IOException if file is unwriteable
     */
    private File getLocalFile(final FileDependenciesAssistant assistant) throws IOException {
        // If the file doesn't exist, the user asked for an update so we'll create it.
        final File returnFile = assistant.getLocalFileFromRemoteFile(fChangedFile, fDependency);
        // A missing file, and any missing parent directories, are created before the writability
        // check.
        if(!returnFile.exists()) {
            FileUtils.createNewFileAndParent(returnFile);
        }
        
        // Now check it is writeable.
        if(!returnFile.canWrite()) {
            // This is caught in dispatch and carried back to the sender inside the result.
            throw new IOException(returnFile.getPath() + " is not writeable");
        }
        
        return returnFile;
    }

// -----------------------------------------------------------------------
//  Dispatch Logic
// -----------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void dispatch(final ReturnGroup returns, final ProcessInstance sourceProcess, 
        final Session session) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Dispatch of UpdateFileDependencyCommand for fChangedFile: " + fChangedFile
            + " in fDependency: " + fDependency);
        
        // The result is created before the try, so the finally block can always return it, whether
        // with or without an exception.
        final DependencyCommandResult result = new DependencyCommandResult(getSequenceNumber());
        
        try {
            // Try to get data from buffer
            assert fBuffer != null: "Input ByteBuffer was null";

            // Get a local file - throws IOException on failure
            final File localFile = getLocalFile(session.getFileDependenciesAssistant());

            // Clear MATLAB's memories using the clear command
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdateFileDependencyCommand: localFile: " + localFile);
            // The clear runs before the new bytes are written, so MATLAB drops anything it holds
            // for this path before the file changes.
            MatlabRefStore.getMatlabRef().fevalNoOutput(CLEAR_COMMAND, new Object[] {localFile.getPath()});
            
            // Write the data we got from the buffer
            writeBufferToFile(localFile);
        } catch (final Throwable t) {
            // This catches any Throwable, errors included. The return still runs the finally
            // block, so the buffer is freed and the result is sent exactly once.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Throwable caught during dispatch.", t);
            result.setException(t);
            return;
        } finally {
            // Always free the buffer and return the result
            if (fBuffer != null) {
                // The buffer is freed on success and on failure alike.
                fBuffer.free();
            }
            
            returns.returnTo(getSourceProcess(), result);
        }
    }

// -----------------------------------------------------------------------
//  Serialization support
// -----------------------------------------------------------------------

    /** Rebuild the File fields on read. */
    private Object readResolve() throws ObjectStreamException {
        // Default deserialization is sufficient except for this.
        fDependency = new File(fDependencyStr);
        // Only the transient Files need rebuilding here. The same instance is returned.
        fChangedFile = new File(fChangedFileStr);
        
        return this;
    }
}
