package com.mathworks.toolbox.distcomp.mjs.remoteio;

import java.io.IOException;
import java.rmi.Remote;

/**
 * Remote interface, so every call can also fail with a RemoteException, which is an IOException.
 * At end of stream, read gives an empty array and readCounted gives a count of -1.
 */
public interface ReadableRemoteStream extends Remote {

    /**
     * Reads at most 'x' bytes from remote input stream. This method blocks until
     * input data is available, end of file is detected, or an exception is
     * thrown. The number of bytes read might be smaller than the number
     * requested.
     * 
     * @param x number of bytes to read.
     * @return byte[] the bytes read, or an empty array if the end of the
     * remote stream is reached.
     * @throws IOException If the first byte cannot be read for any reason,
     * including the stream being closed, a non-existent file, or some other I/O
     * error.
     */
    public byte[] read(int x) throws IOException;

    /**
     * Reads at most 'x' bytes from remote input stream. This method blocks until
     * input data is available, end of file is detected, or an exception is
     * thrown. The number of bytes read might be smaller than the number
     * requested.
     * 
     * @param x number of bytes to read.
     * @return ByteArrayAndCount An object containing the actual number of
     * bytes read and the byte array.
     * @throws IOException If the first byte cannot be read for any reason,
     * including the stream being closed, a non-existent file, or some other IO
     * error.
     */
    public ByteArrayAndCount readCounted(int x) throws IOException;
    
    /**
     * Closes the remote stream.
     */
    public void close() throws IOException;
}
