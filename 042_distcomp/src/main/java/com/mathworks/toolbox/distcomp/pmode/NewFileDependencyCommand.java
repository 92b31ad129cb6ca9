package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;

/**
 * A {@code Command} that deals with a file dependency on the client
 * which will be transmitted to all workers. It will be written
 * under the dependencies directory and its folder added to the path.
 */
public final class NewFileDependencyCommand extends BufferTransferCommand {
    
    private static final String ADD_COMMAND = "addpath";
    
    // file which we want to add as a dependency
    private transient File fClientFile;

    // Store the path explicitly, since the File field is transient.
    private final String fClientFileStr;

    private final String fRemoteName;
    
    public NewFileDependencyCommand(final ByteBufferHandle buffer, final File clientFile, final String remoteName) {
        super(buffer);
        // A relative clientFile names the file under the client's base folder, not the working
        // folder, so only a folder is refused here.
        assert !clientFile.isDirectory() : "Must be constructed with a file.";
        fClientFile = clientFile;
        fClientFileStr = fClientFile.getPath();
        fRemoteName = remoteName;
    }
    
    /**
     * Creates the local file for the given client file under the dependency directory
     * and registers it as a dependency. Checks that no dependency already exists for
     * the client file, and that the local file location does not already exist.
     * 
     * @param fileAssistant the assistant holding the session's file dependencies
     * @return the newly created local file
     * @throws IOException if the file cannot be created or the dependency already exists
     */
    private File createLocalFile(final FileDependenciesAssistant fileAssistant) throws IOException {
        // Check order: client file not yet registered, target inside the dependency directory,
        // target not present on disk. Only then is the file created and registered.
        if (fileAssistant.dependencyExists(fClientFile)) {
            throw new DependencyExistsException(fClientFile.getPath() + " is already added as a FileDependency");
        }
        final File dependencyFile = resolveUnderDependencyDir(fileAssistant.getDependencyDir(), fRemoteName);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewFileDependencyCommand: localFile: " + dependencyFile);
        
        // Refuses to overwrite, e.g. when two client files map to the same remote name.
        if (dependencyFile.exists()) {
            throw new DependencyExistsException(dependencyFile.getPath() + " appears to already exist");
        }
        // The empty file is created and registered here; its contents are written later, in
        // dispatch.
        FileUtils.createNewFileAndParent(dependencyFile);
        if (!fileAssistant.addDependency(fClientFile, dependencyFile)) {
            throw new DependencyExistsException(fClientFile.getPath() + " : unexpectedly failed to add as a FileDependency");
        }
        
        return dependencyFile;
    }

    /**
     * Canonical comparison against the base path plus a trailing separator. With base /tmp/deps,
     * "../x" becomes /tmp/x and a sibling such as /tmp/deps2 also fails. A name resolving to the
     * base itself is rejected.
     */
    private static File resolveUnderDependencyDir(final File dependencyDir, final String remoteName) throws IOException {
        final File candidate = new File(dependencyDir, FileUtils.convertToLocalSeparators(remoteName));
        final String basePath = dependencyDir.getCanonicalPath();
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!candidate.getCanonicalPath().startsWith(prefix)) {
            throw new IOException(remoteName + " does not resolve to a location inside " + dependencyDir.getPath());
        }
        return candidate;
    }
    
    public void dispatch(final ReturnGroup returnGroup, final Instance instance, final Session session) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Dispatch of NewFileDependencyCommand for fClientFile: " + fClientFile + " with fRemoteName: " + fRemoteName);
        final DependencyCommandResult result = new DependencyCommandResult(getSequenceNumber());
        try {
            assert (fBuffer != null) : "Input ByteBuffer was null";
            final FileDependenciesAssistant fileDepsAssistant = session.getFileDependenciesAssistant();
            
            final File localFile = createLocalFile(fileDepsAssistant);
            
            // Add the dependency to the worker path, as required.
            MatlabRefStore.getMatlabRef().fevalNoOutput(ADD_COMMAND, new Object[]{localFile.getParent()});
            
            // The contents are written only after the file is registered and its folder is on the
            // path.
            writeBufferToFile(localFile);
        } catch (final Throwable e) {
            // We've caught an exception, return the fact to the user.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Throwable caught during dispatch.", e);
            result.setException(e);
        } finally {
            if (fBuffer != null) {
                // Ensure we free the buffer.
                fBuffer.free();
            }
            // Return the result.
            returnGroup.returnTo(getSourceProcess(), result);
        }
    }
    
    // Rebuild the transient File from the stored path after deserialization.
    private Object readResolve() throws ObjectStreamException {
        fClientFile = new File(fClientFileStr);
        return this;
    }
}
