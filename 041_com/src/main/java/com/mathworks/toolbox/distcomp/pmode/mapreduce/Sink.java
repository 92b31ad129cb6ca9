package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * The receiver of the key-value data that MapReduce messages carry.
 */
public interface Sink {

    void add(ByteBufferHandle[] buffers);

    void flush() throws InterruptedException;
}
