/*
 * Serializable accumulator contract: add inputs, merge peers, copy, reset, set and read the value.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility;

import java.io.Serializable;

public interface AccumulatorInterface<IN, OUT> extends Serializable {
    boolean isZero();
    AccumulatorInterface<IN, OUT> copy();
    void reset();
    void set(OUT value);
    void add(IN value);
    void merge(AccumulatorInterface<IN, OUT> other);
    OUT value();
}
