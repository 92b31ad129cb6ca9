package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.InputStream;

/**
 * Large data that can be handed from one process to another: its size in bytes, and a stream
 * of its bytes.
 */
public interface TransferableData extends LargeData {

    InputStream getInputStream();
}
