package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * A command that carries byte buffers alongside its serialized form.
 */
public abstract class BufferTransferCommand extends MDispatchableCommand implements BufferTransferrable {

    private static final long serialVersionUID = 701131057197276880L;

    //--------------------------------------------------------------------------
    //                     Transient instance variables
    //--------------------------------------------------------------------------

    /** A place maker until the ByteBuffer is sent as a part of this command */
    transient ByteBufferHandle[] fBuffers;

    //--------------------------------------------------------------------------
    //
    //                               PUBLIC METHODS
    //
    //--------------------------------------------------------------------------
    /**
     * There is no public constructor that takes a buffer; subclasses supply the buffers.
     */
    BufferTransferCommand(ByteBufferHandle[] buffers) {
        fBuffers = buffers;
    }

    /**
     * Get the buffer carried by this command.
     * @return Carried buffer.  This is handed-off.
     */
    @Override
    public ByteBufferHandle[] getByteBuffers() {
        return fBuffers;
    }

    /**
     * Set the buffer carried by this comamnd.
     * @param buffers New buffer.  This is not copied
     */
    @Override
    public void setByteBuffers(ByteBufferHandle[] buffers) {
        // A null array is logged and ignored, and the current buffers are kept. An empty array is
        // accepted.
        if (buffers == null) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Invalid attempt to setByteBuffers on a BufferTransferCommand with null buffer length ");
            return;
        }
        fBuffers = buffers;
    }

    /**
     * Convenience method to write this command's contents to a localFile.
     *
     * @param localFile The file to write to.
     * @throws java.io.IOException .
     */
    final void writeBufferToFile(File localFile) throws IOException {
        // Asserts run only with -ea; without it a null fBuffers fails with a NullPointerException
        // at the loop.
        assert localFile != null : "localFile input must not be null";
        assert fBuffers != null : "fBuffers must not be null";

        try {

            // Opening the stream truncates an existing file. The buffers are written in array
            // order, so the file holds their contents end to end.
            FileOutputStream outputStream = new FileOutputStream(localFile);
            try {
                FileChannel channel = outputStream.getChannel();
                for (ByteBufferHandle fBuffer : fBuffers) {

                    channel.write(fBuffer.get());
                }
                channel.close();
            } finally {
                // This close sits in finally so the file is released even when a write throws and
                // the channel close above is skipped.
                outputStream.close();
            }
        }
        catch (IOException e) {
            // The exception is logged and then rethrown unchanged, so callers still see the
            // failure.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "IOException caught during write to file", e);
            throw e;
        }
    }
}
