/*
 * Stand-in for the host comparison tool's element comparator (com.mathworks.comparisons.algorithms.CompareFunction).
 */
package com.mathworks.comparisons.algorithms;

import java.util.List;

public interface CompareFunction<T> {
    boolean equals(T left, T right);

    double score(T left, T right);

    void removeFromCache(List<T> invalidationClosure);

    void clearCache();

    void dispose();
}
