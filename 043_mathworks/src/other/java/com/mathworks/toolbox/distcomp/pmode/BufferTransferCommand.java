/*
 * Base for dispatchable commands that carry one ByteBufferHandle outside normal serialization. The
 * buffer field is transient, and the BufferTransferrable methods hand it out and take it back as a
 * one-element array. Subclasses supply dispatch and can save the buffer with writeBufferToFile.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Intended to allow commands to transfer byte buffers. 
 */

public abstract class BufferTransferCommand extends MDispatchableCommand
    implements BufferTransferrable {
    
    /**
     * Transient, so default serialization skips it; the buffer travels only through getByteBuffers
     * and setByteBuffers.
     */
    protected transient ByteBufferHandle fBuffer;

    public BufferTransferCommand(ByteBufferHandle buf) {
        fBuffer = buf;
    }

    /*
     *  BufferTransferrable methods
     */
    public ByteBufferHandle[] getByteBuffers() {
        // Always exactly one element, even when fBuffer is null, which matches the length check in
        // setByteBuffers.
        return new ByteBufferHandle[] { fBuffer };
    }

    public void setByteBuffers(ByteBufferHandle[] bufs) {
        String errMsg = null;
        // A null or wrong-length array is logged and ignored, and fBuffer keeps its old value; for
        // example, a two-element array logs "buffer length 2".
        if(bufs == null) {
            errMsg = "Invalid attempt to setByteBuffers on a " +
            "BufferTransferCommand with null buffer length ";

        } else if(bufs.length != 1) {
            errMsg = "Invalid attempt to setByteBuffers on a " +
            "BufferTransferCommand with buffer length " + bufs.length;
        } 
        if(errMsg != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, errMsg);
        } else {
            fBuffer = bufs[0];
        }
    }

    /**
     * Internal routine; to copy fBuffer to a file named localFile.
     * @param localFile must be non-null.
     * @throws IOException
     */
    final protected void writeBufferToFile(File localFile) throws IOException {
        assert (localFile != null) : "localFile input must not be null";
        assert (fBuffer != null) : "fBuffer must not be null";
        try {
            FileOutputStream fostream = new FileOutputStream(localFile);
            try {
                FileChannel fchannel = fostream.getChannel();
                fchannel.write(fBuffer.get());
                fchannel.close();
            } finally {
                // Closed in finally so the file handle is released even when the write throws.
                fostream.close();
	        }
        } catch (IOException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "IOException caught during write to file", ex);
            // Logged and then rethrown, so callers still see the failure.
            throw ex;
	    }
    }
    
    // This method should be implemented by the classes that extend
    // BufferTransferCommand; here, we simply enforce the method declaration.
    public abstract void dispatch(ReturnGroup returnGroup, 
            ProcessInstance originLabProcess, Session session);
}
