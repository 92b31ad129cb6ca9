package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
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
 * Class which transfers a buffer from the server side to the remote side. It only starts writing to file
 * after the clear command has been executed against that file.
 */
public final class UpdateFileDependencyCommand extends BufferTransferCommand {
    /** Constant string **/
    private static final String CLEAR_COMMAND = "clear";

    /** The dependency for the file, i.e. the topmost directory. **/
    private transient File fDependency;
    /** The file that has been changed specifically. **/
    private transient File fChangedFile;
    
    /**
     * String forms of the files, used to restore them after deserialization.
     */
    private final String fDependencyStr;
    private final String fChangedFileStr;

    /**
     * Constructs a new UpdateFileDependencyCommand.
     * 
     * @param bb
     *            A ByteBufferHandle containing the file data.
     * @param changedFile
     *            The rooted file that has been updated and on which file updates will occur.
     * @param dependency
     *            A dependency root that defines where the file will be updated.
     */
    public UpdateFileDependencyCommand( final ByteBufferHandle bb, final File changedFile, final File dependency ) {
        super(bb);

        fChangedFile = changedFile;
        // The File fields are transient, so only these strings survive serialization. readResolve
        // rebuilds the Files from them.
        fChangedFileStr = fChangedFile.getPath();
        assert fChangedFile.getPath().startsWith(dependency.getPath()) 
                : "File MUST begin with the same string as provided to find it in dependency list";
        
        fDependency = dependency;
        fDependencyStr = fDependency.getPath();
    }

    /**
     * Private helper method to return the File that should be referenced inside the specified dependency fDependency.
     * 
     * @param assistant The {@link FileDependenciesAssistant} that is currently active within the session.
     * @return The local equivalent of the {@link #fChangedFile} relative to the passed {@link #fDependency}.
     * @throws IOException On any issues getting the File from the tree.
     */
    private File getLocalFile( FileDependenciesAssistant assistant ) throws IOException {
        // A missing file is created together with its parents, so the clear and the write have a
        // target. A read-only file fails here, and dispatch reports the exception to the client.
        File result = assistant.getLocalFileFromRemoteFile( fChangedFile, fDependency );
        if ( !result.exists() ) {
            FileUtils.createNewFileAndParent(result);
        }
        
        if ( !result.canWrite() ) {
            throw new IOException( result.getPath() + " is not writeable");
        }
        return result;
    }

    @Override
    public void dispatch( final ReturnGroup returnGroup, final Instance fromInstance, final Session session ) {

        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "Dispatch of UpdateFileDependencyCommand for fChangedFile: " + fChangedFile +
                " in fDependency: " + fDependency);
        final DependencyCommandResult result = new DependencyCommandResult( getSequenceNumber() );
        // The buffer is freed exactly once: in the observer's finally block, or in the catch below
        // if the clear was never issued. On success, the reply is sent asynchronously after this
        // method returns.
        try {
            assert fBuffer != null : "Input ByteBuffer was null";

            // Get the local file and check it against the client file information.
            final File localFile = getLocalFile( session.getFileDependenciesAssistant() );
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,"UpdateFileDependencyCommand: localFile: " + localFile);
            
            // Issue the clear call on the given file against the MATLAB. When this is complete, we will
            // then start writing to the file.
            MatlabRefStore.getMatlabRef().feval(CLEAR_COMMAND, new Object[] { localFile.getPath() },
                    new CompletionObserver() {
                        public void completed( final int id, final Object output ) {
                            try {
                                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                        "MATLAB clear complete, about to write file.");
                                writeBufferToFile(localFile);
                                
                            } catch (Throwable t) {
                                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                        "Throwable caught during completion observer execution.",
                                        t);
                                // The failure travels back on the result instead of being thrown
                                // out of the MATLAB callback.
                                result.setException(t);
                            } finally {
                                // In finally, so that every command gets exactly one reply and
                                // releases its buffer, even when the write fails.
                                returnGroup.returnTo(getSourceProcess(), result);
                                fBuffer.free();
                            }
                        }
                    });
            
        } catch ( final Throwable t ) {
            // Send a result back to the client with the
            // exception.
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                    "Throwable caught during dispatch.",
                    t);
            // This covers failures before the clear is issued, such as the assistant lookup or
            // creating the file. The client still gets one reply.
            result.setException(t);
            returnGroup.returnTo(getSourceProcess(), result);
            fBuffer.free();
        }

    }
    
    /** Serialization. */
    private Object readResolve() throws ObjectStreamException {
        // The same instance is returned, with both transient Files restored before dispatch uses
        // them.
        fDependency = new File(fDependencyStr);
        fChangedFile = new File(fChangedFileStr);
        return this;
    }

}
