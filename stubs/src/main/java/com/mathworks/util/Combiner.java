package com.mathworks.util;

import java.util.List;

/*
 * Stand-in for the host's util library (com.mathworks.util.Combiner), not served by any registry:
 * merges a batch of requests into one.
 */
public interface Combiner<F, T> {
    T combine(List<F> values);
}
