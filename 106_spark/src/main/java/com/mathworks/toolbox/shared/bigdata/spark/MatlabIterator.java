package com.mathworks.toolbox.shared.bigdata.spark;

import java.util.Iterator;

/**
 * Closeable iterator created by a MATLAB worker.
 * 
 * @param <T> Type of the output of iterator.
 */
public interface MatlabIterator<T> extends Iterator<T>, AutoCloseable {
}
