package com.mathworks.toolbox.distcomp.mjs.remoteio;

import java.io.IOException;
import java.rmi.Remote;

/**
 * An output stream that can be written from another process.
 */
public interface RemoteOutputStream extends Remote {

    void write(int b) throws IOException;

    void write(byte[] bytes) throws IOException;

    void write(byte[] bytes, int offset, int length) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;
}
