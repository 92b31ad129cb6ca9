package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.mjs.TransferableIOException;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.server.ExportException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Server side over a local InputStream. Remote callers hold the stub returned by export(), not
 * this object.
 */
public class ReadableRemoteStreamImpl implements ReadableRemoteStream {
    /**
     * A static instance of Byte[] that used to indicate that we have reached the
     * end of the stream.
     */
    private static final byte[] EMPTY_BYTES = {};
    
    // The underlying local input stream that will be read from. 
    private InputStream fLocalStream;
    
    // The exporter.
    private Exporter fExporter;
    
    // Closed state.
    private final AtomicBoolean fClosed = new AtomicBoolean(false);
    
    /**
     * Nothing is exported here. export() must be called before any remote caller can reach this
     * object.
     */
    public ReadableRemoteStreamImpl(InputStream localStream, Exporter exp) throws ExportException {
        fLocalStream = localStream;
        fExporter = exp;
    }
    
    /**
     * @return ReadableRemoteStream This stream.
     * @throws ExportException If an exception happens during export.
     */
    public ReadableRemoteStream export() throws ExportException {
        // Each read or close on the returned stub runs on this object.
        return (ReadableRemoteStream)fExporter.export(this);
    }
    /**
     * Reads at most 'x' bytes from remote input stream. This method blocks until
     * input data is available, end of file is detected, or an exception is
     * thrown. The number of bytes read might be smaller than the number
     * requested.
     * 
     * @throws IOException If the first byte cannot be read for any reason, including
     * the stream being closed, a non-existent file, or some other IO error.
     * @param x number of bytes to read.
     * @return byte[] the bytes read, or an empty array if the end of the stream is reached.
     */
    @Override
    public byte[] read(int x) throws IOException {
        // End of stream yields EMPTY_BYTES, so callers of read see an empty array rather than -1.
        return readCounted(x).getBytes(); 
    }
    
    /**
     * Reads at most 'x' bytes from remote input stream. This method blocks until
     * input data is available, end of file is detected, or an exception is
     * thrown. The number of bytes read might be smaller than the number
     * requested.
     * 
     * @throws IOException If the first byte cannot be read for any reason, including
     * the stream being closed, a non-existent file, or some other IO error.
     * @param x number of bytes to read.
     * @return ByteArrayAndCount an object containing the actual number of bytes read and the byte array.
     */
    @Override
    public ByteArrayAndCount readCounted(int x) throws IOException{
        try {
            // Checked only with -ea. Without it, x of 0 returns a count of 0 with an empty array.
            // A negative x throws NegativeArraySizeException, which is wrapped below.
            assert (x > 0) : "Number of bytes to read cannot be 0";
            // A buffer of x bytes is allocated on every call, so x bounds the memory used per
            // request.
            byte[] bytesOld = new byte[x];
            int bytesRead = fLocalStream.read(bytesOld);
            
            // The negative count is passed through unchanged, so the caller's read returns -1.
            if (bytesRead < 0) {
                // We've reached the end.
                return new ByteArrayAndCount(bytesRead, EMPTY_BYTES);
            } else if(bytesRead < bytesOld.length) {
                // Since we may have read less bytes we need to copy it to a new
                // Byte Array that is properly sized.
                byte[] bytesNew = new byte[bytesRead];
                // For example, with x = 8192 and only 100 bytes available, a 100-byte array is
                // returned instead of the full buffer.
                System.arraycopy(bytesOld, 0, bytesNew, 0, bytesNew.length);
                return new ByteArrayAndCount(bytesRead, bytesNew);
            } else {
                // The buffer was filled completely, so it is returned without a copy.
                return new ByteArrayAndCount(bytesRead, bytesOld);
            }
        } catch (final Throwable oErr) {
            // Any Throwable, including errors and runtime exceptions, reaches the caller as the
            // exception built by createException.
            throw TransferableIOException.createException(oErr);
        }
    }
    
    /**
     * Closes the remote stream.
     * @throws IOException If unexporting or closing the local stream fails.
     */
    @Override
    public void close() throws IOException {
        try {
            // getAndSet lets only the first of any number of concurrent callers unexport and
            // close. Later calls return without doing anything.
            if (! fClosed.getAndSet(true)) {
                // We are the first to close.
                fExporter.unexport(true);
                // Runs after unexport, so no new remote read can arrive once the local stream is
                // closed. If unexport throws, this line is skipped.
                fLocalStream.close();
            }
        } catch (final Throwable oErr) {
            throw TransferableIOException.createException(oErr);
        }
    }
}
