/*
 * Runs on a lab to receive one client file in the inherited buffer and place it under the
 * session's dependency folder. createLocalFile checks for duplicates, resolves and bounds-checks
 * the target path, creates the empty file with its parent folders, and registers the
 * client-to-local mapping. dispatch then adds the file's folder to the MATLAB path with addpath
 * and writes the buffer into the file. Any Throwable is stored in the DependencyCommandResult. On
 * every path the buffer is freed and the result is returned.
 */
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

public final class NewFileDependencyCommand extends BufferTransferCommand
{
    /**
     * MATLAB function called with the local file's parent folder.
     */
    private static final String ADD_COMMAND = "addpath"; //$NON-NLS-1$

    private transient File fClientFile;
    private final String fClientFileStr;
    private final boolean fIsAbsolute;
    private final String fRemoteName;

    public NewFileDependencyCommand(ByteBufferHandle byteBufferHandle,
                                    File clientFile)
    {
        super(byteBufferHandle);
        
        // A relative clientFile names the file under the client's source root, not the working
        // folder, so only a folder is refused here.
        assert !clientFile.isDirectory() : "Must be constructed with a file."; //$NON-NLS-1$
        fClientFile = clientFile;
        fClientFileStr = fClientFile.getPath();
        fIsAbsolute = clientFile.isAbsolute();
        // Same naming rule as for folders: /tmp/a.m becomes a.m, while sub/a.m keeps its
        // subfolder.
        if(fIsAbsolute)
        {
            fRemoteName = fClientFile.getName();
        }
        else
        {
            fRemoteName = fClientFile.getPath();
        }
    }

    /**
     * Each check runs before anything is created, so a call refused by the duplicate, bounds or
     * existence checks leaves no file behind.
     */
    private File createLocalFile(FileDependenciesAssistant fileDependenciesAssistant) throws IOException
    {
        if(fileDependenciesAssistant.dependencyExists(fClientFile))
        {
            throw new DependencyExistsException(fClientFile.getPath() + " is already added as a FileDependency"); //$NON-NLS-1$
        }

        File localFile = new File(fileDependenciesAssistant.getDependencyDir(),
                                  FileUtils.convertToLocalSeparators(fRemoteName));
        checkInsideDirectory(fileDependenciesAssistant.getDependencyDir(), localFile);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewFileDependencyCommand: localFile: " + localFile); //$NON-NLS-1$
        // Refuses to overwrite a file already on disk, even one that is not recorded as a
        // dependency.
        if(localFile.exists())
        {
            throw new DependencyExistsException(localFile.getPath() + " appears to already exist"); //$NON-NLS-1$
        }
        FileUtils.createNewFileAndParent(localFile);

        // The mapping is recorded here, before dispatch writes the contents into the file.
        if(!fileDependenciesAssistant.addDependency(fClientFile, localFile))
        {
            throw new DependencyExistsException(fClientFile.getPath() + " : unexpectedly failed to add as a FileDependency"); //$NON-NLS-1$
        }
        return localFile;
    }

    public void dispatch(ReturnGroup returnGroup,
                         ProcessInstance sourceProcess, Session session)
    {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Dispatch of NewFileDependencyCommand for fClientFile: " + //$NON-NLS-1$
                               fClientFile + " with fRemoteName: " + fRemoteName + " and fIsAbsolute: " + fIsAbsolute); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        DependencyCommandResult result =
            new DependencyCommandResult(getSequenceNumber());
        try {
            assert fBuffer != null: "Input ByteBuffer was null"; //$NON-NLS-1$

            FileDependenciesAssistant fileDependenciesAssistant = session.getFileDependenciesAssistant();
            File localFile = createLocalFile(fileDependenciesAssistant);
            // The parent folder goes on the MATLAB path before the file's contents are written.
            MatlabRefStore.getMatlabRef().fevalNoOutput(ADD_COMMAND, new Object[] { localFile.getParent() });

            // Write the file to disk on the lab
            writeBufferToFile( localFile );
        } catch(Throwable t) {
            // Catch all the exceptions so that a result is always returned
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Throwable caught during dispatch.", t); //$NON-NLS-1$
            result.setException(t);
        } finally {
            // Freed on every path, whether or not the write happened.
            if(fBuffer != null) {
                fBuffer.free();
            }
            // Runs on every path, so exactly one result goes back for this sequence number.
            returnGroup.returnTo(getSourceProcess(), result);
        }
    }
    
    private static void checkInsideDirectory(File baseDir, File target) throws IOException
    {
        String base = baseDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // The trailing separator keeps /deps2/x from matching the base /deps.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if(!path.equals(base) && !path.startsWith(prefix))
        {
            throw new IOException(target.getPath() + " is not inside " + baseDir.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private Object readResolve() throws ObjectStreamException
    {
        // Rebuilds the transient field after deserialization; returning this keeps the
        // deserialized instance.
        fClientFile = new File(fClientFileStr);
        
        return this;
    }
}
