package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.UUID;

/**
 * A {@code Command} that deals with a dependency added on the client
 * which is a directory. It will be transmitted to the workers
 * and recursively added as a file dependency. The directory arrives
 * compressed in the buffer, which is written to a zip file and handed
 * to MATLAB to be unpacked into the dependency directory.
 */
public final class NewDirectoryDependencyCommand extends BufferTransferCommand {
    
    /**
     * MATLAB function run through feval with the four arguments built below.
     */
    private static final String ADD_COMMAND = "distcomp.pAddDependenciesFromZipfile";
    
    // file which we recursively want to add as a dependency
    private transient File fClientDir;

    // Store the path explicitly, since the File field is transient.
    private final String fClientDirStr;

    private final String fRemoteName;
    
    public NewDirectoryDependencyCommand(final ByteBufferHandle buffer, final File clientDir, final String remoteName) {
        super(buffer);
        assert clientDir.isDirectory() : "Must be constructed with a directory.";
        fClientDir = clientDir;
        fClientDirStr = fClientDir.getPath();
        fRemoteName = remoteName;
    }
    
    public void dispatch(final ReturnGroup returnGroup, final Instance instance, final Session session) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Dispatch of NewDirectoryDependencyCommand for fClientDir: " + fClientDir + " with fRemoteName: " + fRemoteName + ".");
        final DependencyCommandResult result = new DependencyCommandResult(getSequenceNumber());
        try {
            assert (fBuffer != null) : "Input ByteBuffer was null";
            final FileDependenciesAssistant fileDepsAssistant = session.getFileDependenciesAssistant();
            // Rejects a directory that is already registered before any temporary file is written.
            if (fileDepsAssistant.dependencyExists(fClientDir)) {
                throw new DependencyExistsException(fClientDir.getPath() + " is already added as a FileDependency.");
            }
            // Resolved before the zip is created, so a remote name that leads outside the
            // dependency directory fails before anything is written.
            final File localFile = resolveUnderDependencyDir(fileDepsAssistant.getDependencyDir(), fRemoteName);
            
            // Create the temporary zipfile to write the buffer out to.
            final File zipFile = File.createTempFile(UUID.randomUUID().toString(), ".zip");
            try {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: zipFile ( " + zipFile + ") created.");
            writeBufferToFile(zipFile);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: buffer written to " + zipFile + ".");
            
            // Add this zip file to the MVM.
            final MVM mvm = MatlabRefStore.getMVMRef();
            // The order must match the parameters of ADD_COMMAND; the trailing labels name each
            // slot.
            final Object[] poutVect = new Object[4];
            poutVect[0] = zipFile.getPath();           // fullZipFileName
            poutVect[1] = fClientDir.getPath();        // clientFullDir
            poutVect[2] = fRemoteName;                   // clientDirName
            poutVect[3] = fileDepsAssistant.getDependencyDir().getPath(); // remoteFullDir

            final MatlabFevalRequest req = new MatlabFevalRequest(ADD_COMMAND, 0, poutVect); 
            // get() blocks until MATLAB has finished unpacking. Errors raised inside MATLAB arrive
            // at the MvmExecutionException handler below.
            mvm.getExecutor().submit(req).get();
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: finished feval into MATLAB for " + zipFile + ".");
            } finally {
            zipFile.delete();
            }
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: " + zipFile + " deleted.");
            // Tell the fileDependenciesAssistant about the new dependency.
            if (!fileDepsAssistant.addDependency(fClientDir, localFile)) {
                throw new DependencyExistsException(fClientDir.getPath() + " : unexpectedly failed to add as a FileDependency");
            }
        } catch (final MvmExecutionException e) {
            // Prefers the MATLAB-side cause and falls back to the ordinary cause.
            final Throwable t;
            if (e.getMvmCause() != null) {
                t = e.getMvmCause();
            } else {
                t = e.getCause();
            }
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "MVM error caught during dispatch.", t);
            result.setException(t);
        } catch (final Throwable e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Throwable caught during dispatch.", e);
            result.setException(e);
        } finally {
            // Runs on every path, so the buffer is always freed and the source process always gets
            // exactly one result, with or without an exception.
            if (fBuffer != null) {
                fBuffer.free();
            }
            // Return the result.
            returnGroup.returnTo(getSourceProcess(), result);
        }
    }

    /**
     * Compares canonical paths, so "..", symlinks and redundant separators are resolved first. The
     * trailing separator keeps siblings out: with base /tmp/deps, "../deps2/a" becomes
     * /tmp/deps2/a, which fails against /tmp/deps/. A name that resolves to the base itself ("" or
     * ".") is rejected too.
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

    // Rebuild the transient File from the stored path after deserialization.
    private Object readResolve() throws ObjectStreamException {
        fClientDir = new File(fClientDirStr);
        return this;
    }
}
