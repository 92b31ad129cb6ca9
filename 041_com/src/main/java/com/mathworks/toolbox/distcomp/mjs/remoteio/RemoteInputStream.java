package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.mjs.TransferableIOException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Client-side InputStream over a ReadableRemoteStream stub. It is serializable, so it can be sent
 * to another process along with the stub it holds.
 */
public class RemoteInputStream extends InputStream implements Serializable {
    /**
     * Used to keep track of the serialized/deserialized object version for
     * backward/forward compatibility.
     */
    private static final long serialVersionUID = 8094081477045499364L;

    // The stub for the remote readable stream.
    private ReadableRemoteStream fRemoteStream;

    // Used to indicate if this stream is in EOF mode or not.
    private final boolean fIsEOFStream;
    
    // Closed state.
    private AtomicBoolean fClosed = new AtomicBoolean(false);

    /**
     * Constructor which creates the stream in EOF mode, i.e. it relies on the
     * byte count returned by the server to detect when EOF is reached.
     * 
     * @param stub the stub for the remote stream.
     */
    public RemoteInputStream(ReadableRemoteStream stub) {
        // This constructor always sets EOF mode, so read(byte[], int, int) goes to readEOF.
        fRemoteStream = stub;
        fIsEOFStream = true;
    }

    /**
     * Reads a single byte from the remote stream.
     * 
     * @return the next byte of data, or -1 if the end of the stream is reached.
     */
    @Override
    public int read() throws IOException {
        try {
            // Read one byte and unwrap it; an empty array means end of stream.
            byte[] oneByte = fRemoteStream.read(1);
            // The mask maps the byte to 0..255, so a data byte of 0xFF is not returned as -1 and
            // mistaken for end of stream.
            return oneByte.length == 0 ? -1 : oneByte[0] & 0xFF;
        } catch(TransferableIOException tioe) {
            // The failure is logged on this side with the stack trace from the remote side, then
            // rethrown unchanged.
            Log.LOGGER.log(DistcompLevel.ONE, "Error reading from remote stream: " + tioe.getMessage()
                    + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }

    /**
     * Reads some bytes from the remote.
     * 
     * @param bytes the buffer into which the data is read.
     * @return the actual number of bytes read, or -1 if the end of the remote
     *         stream is reached.
     * @throws IOException an I/O error occurs.
     */
    @Override
    public int read(@NotNull byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }


    /**
     * Reads some bytes from the remote.
     * 
     * @param bytes the buffer into which the data is read.
     * @param off the start offset in array b at which the data is written...
     * @param len the maximum number of bytes to read.
     * @return the actual number of bytes read, or -1 if the end of the remote
     *         stream is reached.
     * @throws IOException an I/O error occurs.
     */
    @Override
    public int read(@NotNull byte[] bytes, int off, int len) throws IOException {
        try {
            if(fIsEOFStream) {            
                return readEOF(bytes, off, len);
            } else {
                // Returns 0, never -1, when the remote side is at end of stream. It is only
                // reached when fIsEOFStream is false, which this class's constructor never sets.
                return readNonEOF(bytes, off, len);
            } 
        } catch(TransferableIOException tioe) {
            // Log the exception before rethrowing.
            Log.LOGGER.log(DistcompLevel.ONE, "Error reading from remote stream: " + tioe.getMessage()
                    + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;            
        }
    }
 
    /**
     * Reads some bytes from the remote stream, relying on the byte count
     * returned by the remote stream to detect EOF.
     * 
     * @param bytes the buffer into which the data is read.
     * @param off the start offset in array b at which the data is written...
     * @param len the maximum number of bytes to read.
     * @return the actual number of bytes read, or -1 if the end of the remote
     *         stream is reached.
     * @throws IOException an I/O error occurs.
     */
    private int readEOF(@NotNull byte[] bytes, int off, int len) throws IOException {
        // The reply holds at most len bytes, so it fits at off as long as off + len <=
        // bytes.length. Otherwise arraycopy throws IndexOutOfBoundsException.
        ByteArrayAndCount bAndC = fRemoteStream.readCounted(len);
        
        // At end of stream the array is empty, so nothing is copied.
        System.arraycopy(bAndC.getBytes(), 0, bytes, off, bAndC.getBytes().length);

        // The count, not the array length, is returned, so -1 reaches the caller at end of stream.
        return bAndC.getByteCount();
    }
    

    /**
     * Reads some bytes from the remote stream, using the length of the
     * returned array as the number of bytes read.
     * 
     * @param bytes the buffer into which the data is read.
     * @param off the start offset in array b at which the data is written...
     * @param len the maximum number of bytes to read.
     * @return the number of bytes read, which is 0 if the remote stream
     *         returned an empty array.
     * @throws IOException an I/O error occurs.
     */
    private int readNonEOF(@NotNull byte[] bytes, int off, int len) throws IOException {
        // Requests up to len bytes. The reply has the same bound as in readEOF.
        byte[] bytes2 = fRemoteStream.read(len);

        System.arraycopy(bytes2, 0, bytes, off, bytes2.length);

        return bytes2.length;
    }

    /**
     * Closes the input stream.
     */
    @Override
    public void close() throws IOException {
        try {
            // Only the first close reaches the remote side. Each deserialized copy has its own
            // flag, so a second copy's close also reaches the server, whose own guard makes that
            // close do nothing.
            if (! fClosed.getAndSet(true)) {
                // Only the first one in actually closes.
                fRemoteStream.close();
                super.close();
            }
        } catch(TransferableIOException tioe) {
            // Log the exception before rethrowing. 
            Log.LOGGER.log(DistcompLevel.ONE, "Error closing remote stream: " + tioe.getMessage()
                    + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }
}
