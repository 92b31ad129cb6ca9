/*
 * Sequence-file writer contract: append key/value Writables, sync, and close, plus the inherited
 * getRaw.
 */
package com.mathworks.storage.hdfsloader.proxy;

import java.io.Closeable;
import java.io.IOException;

public interface SequenceFileWriterInterface extends HdfsObjectProxy, Closeable {
    void append(WritableInterface key, WritableInterface value) throws IOException;

    void sync() throws IOException;
}
