package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.UUID;

/**
 * Processes a buffer containing a dependency directory zipped into a ZIP file.
 * 
 *
 */
public final class NewDirectoryDependencyCommand extends BufferTransferCommand {
    
    /**
     * The command we issue to expand the directory into the remote pathname.
     * This unzips the dependency file.
     */
    private static final String ADD_COMMAND =
        "distcomp.pAddDependenciesFromZipfile"; //$NON-NLS-1$
    
    private static final long serialVersionUID = -2413202537507896240L;
    
    /**
     * The original name of the directory, as it appears on the client.
     */
    private final String fClientDirStr;
    
    /**
     * The remote name of the root dependency file to add onto the MATLAB path.
     */
    private final String fRemoteName;
    
    /**
     * List of paths that need to be added to the client side of the MATLAB path
     */
    private final String[] fClientPaths;
    
    /**
     * List of paths that need to be added to the worker side of the MATLAB path
     */
    private final String[] fWorkerPaths;

    /**
     * File object representing the source directory. This is not serialized, but reverted to
     * a File pointer in the readResolve() method.
     */
    private transient File fClientDir;
    

    
    /**
     * Constructor.
     * @param buffer
     *  the buffer to process.
     * @param clientDir
     *  the base of the directory on the client end.
     * @param remoteName
     *  the name of the root directory on the worker end.
     * @param clientPaths
     *  list of paths that need to be added to the client side of the MATLAB path
     * @param workerPaths
     *  list of paths that need to be added to the worker side of the MATLAB path
     */
    public NewDirectoryDependencyCommand( ByteBufferHandle buffer, File clientDir, String remoteName, String[] clientPaths, String[] workerPaths ) {
        super( buffer );
        // Checked only when assertions are on. A null clientDir fails on getPath below in any
        // case.
        assert clientDir.isDirectory() : "Must be constructed with a directory."; //$NON-NLS-1$
        fClientDir = clientDir;
        // The path string is kept because fClientDir is transient; readResolve rebuilds the File
        // from it.
        fClientDirStr = clientDir.getPath();
        fRemoteName = remoteName;
        fClientPaths = clientPaths;
        fWorkerPaths = workerPaths;
    }
    
    public void dispatch( ReturnGroup returnGroup, Instance source, SessionService sessionService ) {
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Dispatch of NewDirectoryDependencyCommand for fClientDir: " + fClientDir + " with fRemoteName: " + fRemoteName + "." );
        // The same result object is returned for success and failure. An exception is set on it
        // only when a failure occurs.
        DependencyCommandResult errorResult = new DependencyCommandResult( getSequenceNumber() );
        try {
            addDependenciesFromZipFile( sessionService.getFileDependenciesAssistant() );
        } catch ( MvmExecutionException e ) {
            final Throwable cause;
            // The MVM cause is preferred, falling back to the Java cause when it is null.
            if ( e.getMvmCause() != null ) {
                cause = e.getMvmCause();
            } else {
                cause = e.getCause();
            }
            PackageInfo.LOGGER.log( DistcompLevel.ONE, "MVM error caught during dispatch.", cause );
            errorResult.setException( cause );
            // The return still runs the finally block, so the buffer is freed and exactly one
            // result reaches the source.
            return;
        } catch ( Throwable e ) {
            PackageInfo.LOGGER.log( DistcompLevel.ONE, "Throwable caught during dispatch.", e );
            errorResult.setException( e );
            return;
        } finally {
            if ( fBuffer != null ) {
                fBuffer.free();
            }
            
            // This runs on every path, so each dispatch returns exactly one result.
            returnGroup.returnTo( getSourceProcess(), errorResult );
        }
    }
    
    /**
     * Coordinator method to expand the buffer into a zip file and then add it as a dependency.
     * <p/>
     * 
     * This method does NOT free its ByteBuffer reference.
     * 
     * @param dependencies
     *  the assistant with which we'll add the dependencies.
     * @throws IOException
     *  if writing the file goes awry.
     * @throws InterruptedException
     *  if the MATLAB thread gets interrupted.
     * @throws MvmExecutionException
     *  if the feval into MATLAB fails.
     */
    private void addDependenciesFromZipFile( FileDependenciesAssistant dependencies )
        throws IOException, InterruptedException, MvmExecutionException {
        assert fBuffer != null : "Input ByteBuffer was null";
        // Checked before anything is written, so an existing dependency creates no temporary ZIP.
        if ( dependencies.dependencyExists( fClientDir ) ) {
            // The directory must not already be a dependency.
            throw new DependencyExistsException( fClientDir.getPath() + 
                    " is already added as a FileDependency." );
        }
        
        // The random UUID prefix keeps concurrent commands from sharing a file name in the
        // temporary directory.
        File zipFile = File.createTempFile( UUID.randomUUID().toString(), ".zip" ); //$NON-NLS-1$
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "NewDirectoryDependencyCommand: zipFile ( " + zipFile + ") created." ); //$NON-NLS-1$
        try {
        writeBufferToFile( zipFile );
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "NewDirectoryDependencyCommand: buffer written to " + zipFile + "." ); //$NON-NLS-1$
        
        MVM mvmRef = MatlabRefStore.getMVMRef();
        MatlabFevalRequest request = new MatlabFevalRequest(
                NewDirectoryDependencyCommand.ADD_COMMAND, 
                Integer.valueOf( 0 ), 
                new Object[] { zipFile.getPath(), fClientPaths, fWorkerPaths, dependencies.getDependencyDir().getPath() } );
        // The feval unzips the ZIP file in MATLAB and adds the paths,
        // so we wait for it to complete.
        mvmRef.getExecutor().submit( request ).get();
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "NewDirectoryDependencyCommand: finished feval into MATLAB for " + zipFile + "." ); //$NON-NLS-1$
        
        } finally {
        // Deleted once the feval has finished or failed. A failed delete is only logged.
        boolean fileDeleted = zipFile.delete();
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "NewDirectoryDependencyCommand: " + zipFile + " deleted, result: " + fileDeleted ); //$NON-NLS-1$
        }
        
        // fRemoteName is converted to local separators before being resolved under the dependency
        // directory.
        File remoteFile = new File( dependencies.getDependencyDir(), FileUtils.convertToLocalSeparators( fRemoteName ) );
        // Existence was checked at the start, but a false return here is still reported as a
        // DependencyExistsException.
        boolean addFailed = !dependencies.addDependency( fClientDir, remoteFile );
        if ( addFailed ) {
            throw new DependencyExistsException( fClientDir.getPath() + " : unexpectedly failed to add as a FileDependency" ); //$NON-NLS-1$
        }
    }
    
    private Object readResolve() throws ObjectStreamException {
        // Rebuilds the transient File after deserialization, so dispatch can pass it to
        // dependencyExists and addDependency.
        fClientDir = new File( fClientDirStr );
        return this;
    }

}
