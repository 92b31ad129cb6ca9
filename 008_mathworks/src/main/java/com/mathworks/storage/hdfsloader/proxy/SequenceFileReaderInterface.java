/*
 * Sequence-file reader contract: key and value class names, position, filling caller-supplied
 * Writables via next, sync, and close.
 */
package com.mathworks.storage.hdfsloader.proxy;

import java.io.Closeable;
import java.io.IOException;

public interface SequenceFileReaderInterface extends HdfsObjectProxy, Closeable {
    String getKeyClassName();

    String getValueClassName();

    long getPosition() throws IOException;

    boolean next(WritableInterface key, WritableInterface value) throws IOException;

    void sync(long position) throws IOException;
}
