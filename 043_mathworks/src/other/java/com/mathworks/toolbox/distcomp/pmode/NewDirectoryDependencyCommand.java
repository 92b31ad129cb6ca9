/*
 * Runs on a lab to receive a client folder, shipped as a zip archive in the inherited buffer, and
 * register it as a file dependency. The constructor records the client path and works out the name
 * the folder takes under the session's dependency folder. dispatch writes the buffer to a
 * temporary zip and hands it to a MATLAB function by asynchronous feval. It then waits on a latch
 * until that call completes and only then records the client-to-local mapping. Every path frees
 * the buffer and returns a DependencyCommandResult, carrying any Throwable, to the source process.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public final class NewDirectoryDependencyCommand extends BufferTransferCommand
{
    /**
     * MATLAB function called with three arguments in this order: the zip path, the client folder
     * path and the dependency folder path.
     */
    private static final String ADD_COMMAND = "distcomp.pAddDependenciesFromZipfile"; //$NON-NLS-1$

    /**
     * Not serialized; readResolve rebuilds it from fClientDirStr after deserialization.
     */
    private transient File fClientDir;
    private final String fClientDirStr;
    private final boolean fIsAbsolute;
    private final String fRemoteName;
    
    public NewDirectoryDependencyCommand(ByteBufferHandle byteBufferHandle, File clientDir ) 
    {
        super(byteBufferHandle);
        
        assert clientDir.isDirectory() : "Must be constructed with a directory."; //$NON-NLS-1$
        fClientDir = clientDir;
        fClientDirStr = fClientDir.getPath();
        fIsAbsolute = fClientDir.isAbsolute();
        // An absolute client path keeps only its last element, so /home/u/data lands as data under
        // the dependency folder, while a relative path such as lib/util keeps all of its elements.
        if(fIsAbsolute)
        {
            fRemoteName = fClientDir.getName();
        }
        else
        {
            fRemoteName = fClientDir.getPath();
        }
    }

    public void dispatch(ReturnGroup returnGroup,
                         ProcessInstance sourceProcess, Session session)
    {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Dispatch of NewDirectoryDependencyCommand for fClientDir: " + //$NON-NLS-1$
                               fClientDir + " with fRemoteName: " + fRemoteName + " and fIsAbsolute: " + fIsAbsolute + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        DependencyCommandResult result =
            new DependencyCommandResult(getSequenceNumber());
        try {
            assert fBuffer != null: "Input ByteBuffer was null"; //$NON-NLS-1$
            
            FileDependenciesAssistant fileDependenciesAssistant = session.getFileDependenciesAssistant();
            // A folder that is already registered is refused before any file is written.
            if(fileDependenciesAssistant.dependencyExists(fClientDir))
            {
                throw new DependencyExistsException(fClientDir.getPath() + " is already added as a FileDependency."); //$NON-NLS-1$
            }
            File localDirectory = new File(fileDependenciesAssistant.getDependencyDir(),
                                           FileUtils.convertToLocalSeparators(fRemoteName));
            // The canonical check rejects a relative name such as ../x that would resolve outside
            // the dependency folder; its IOException ends up as the result's exception.
            checkInsideDirectory(fileDependenciesAssistant.getDependencyDir(), localDirectory);
            // The random UUID prefix gives each dispatch its own file in the default temporary
            // folder.
            File zipFile = File.createTempFile(UUID.randomUUID().toString(), ".zip" ); //$NON-NLS-1$
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: zipFile ( " + zipFile + ") created." ); //$NON-NLS-1$ //$NON-NLS-2$
            
            // Counted down by the completion observer, so dispatch can wait for the asynchronous
            // feval before it registers the dependency.
            final CountDownLatch latch = new CountDownLatch(1);
            try {
            writeBufferToFile( zipFile );
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: buffer written to " + zipFile + "." ); //$NON-NLS-1$ //$NON-NLS-2$
            
            MatlabMCR matlabRef = MatlabRefStore.getMatlabRef();
            // Runs when the MATLAB call finishes: it first releases the waiting dispatch thread
            // and then removes the zip.
            CompletionObserver observer = new CompletionObserver() {
                @Override
                public void completed(int nlhs, Object holdFevalResultLater) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: completion observer triggered for " + zipFile + "." ); //$NON-NLS-1$ //$NON-NLS-2$
                    // The MATLAB command has finished with the zipfile at this
                    // point, so we can delete it.
                    latch.countDown();
                    zipFile.delete();
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: " + zipFile + " deleted." ); //$NON-NLS-1$ //$NON-NLS-2$
                }
            };
            matlabRef.feval(ADD_COMMAND,
                        new Object[] { zipFile.getPath(), fClientDir.getPath(), fileDependenciesAssistant.getDependencyDir().getPath() },
                        0,
                        observer);
            } catch (Throwable t) {
                // No completion will delete the zip, so it is deleted here.
                zipFile.delete();
                // Rethrown so the outer catch stores it in the result; the latch is never awaited
                // on this path.
                throw t;
            }
            // Blocks until the observer fires; an interrupt here raises InterruptedException,
            // which is reported in the result.
            latch.await();
            
            // Registration happens only after MATLAB has finished with the archive; a false return
            // is reported as a DependencyExistsException.
            if(!fileDependenciesAssistant.addDependency(fClientDir, localDirectory))
            {
                throw new DependencyExistsException(fClientDir.getPath() + " : unexpectedly failed to add as a FileDependency"); //$NON-NLS-1$
            }
        } catch(Throwable t) {
            // Catch all the exceptions so that a result is always returned
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Throwable caught during dispatch.", t); //$NON-NLS-1$
            result.setException(t);
        } finally {
            // Freed on success and on failure alike.
            if(fBuffer != null) {
                fBuffer.free();
            }
            // Runs on every path, so the caller receives exactly one result for this sequence
            // number.
            returnGroup.returnTo(getSourceProcess(), result);
        }
    }

    private void unzipFileAndAddToPath(File zipFile, File clientDir)
    {
    }
    
    private static void checkInsideDirectory(File baseDir, File target) throws IOException
    {
        // Canonical forms resolve .. and symbolic links, so the comparison is made on the real
        // locations.
        String base = baseDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // Appending the separator stops a sibling such as /deps2 from passing as inside /deps.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // The base itself counts as inside: with base /deps, the target /deps/a/b passes and
        // /deps/../etc fails.
        if(!path.equals(base) && !path.startsWith(prefix))
        {
            throw new IOException(target.getPath() + " is not inside " + baseDir.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private Object readResolve() throws ObjectStreamException
    {
        // Rebuilds the transient field after deserialization; returning this keeps the
        // deserialized instance.
        fClientDir = new File(fClientDirStr);
        
        return this;
    }
}
