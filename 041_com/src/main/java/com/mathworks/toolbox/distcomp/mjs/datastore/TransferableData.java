package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.InputStream;

/**
 * Data that can be handed from one process to another: its size in bytes, and a stream of its
 * bytes.
 */
public interface TransferableData {

    long getNumBytes();

    InputStream getInputStream();
}
