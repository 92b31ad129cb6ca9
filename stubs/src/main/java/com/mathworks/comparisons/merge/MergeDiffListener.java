/*
 * Stand-in for the host comparison tool's listener to merges
 * (com.mathworks.comparisons.merge.MergeDiffListener).
 */
package com.mathworks.comparisons.merge;

import java.util.Collection;

public interface MergeDiffListener<D> {
    void mergeStarted();

    void merged(Collection<D> differences);

    void mergeableStateChanged(Collection<D> differences);
}
