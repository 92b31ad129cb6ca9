/*
 * Serializable flat-map body, returning an iterator of results and free to throw.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility;

import java.io.Serializable;
import java.util.Iterator;

public interface FlatMapFunctionInterface<T, R> extends Serializable {
    Iterator<R> wrappedCall(T input) throws Exception;
}
