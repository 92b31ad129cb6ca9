/*
 * Serializable, version-neutral accumulator handle to add to, reset and read.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility;

import java.io.Serializable;

public interface AccumulatorAdaptor<IN, OUT> extends Serializable {
    void add(IN value);
    void reset();
    OUT value();
}
