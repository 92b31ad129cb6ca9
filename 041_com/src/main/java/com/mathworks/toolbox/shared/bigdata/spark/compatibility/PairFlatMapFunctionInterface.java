/*
 * Serializable flat-map body emitting key/value Tuple2 pairs, free to throw.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility;

import java.io.Serializable;
import java.util.Iterator;

import scala.Tuple2;

public interface PairFlatMapFunctionInterface<T, K, V> extends Serializable {
    Iterator<Tuple2<K, V>> wrappedCall(T input) throws Exception;
}
