/*
 * Stand-in for the host comparison tool's record of which differences are resolved
 * (com.mathworks.comparisons.merge.Resolvable).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.util.ChangeListener;

import java.util.Collection;

public interface Resolvable<D> {
    void addListener(ChangeListener<D> listener);

    void removeListener(ChangeListener<D> listener);

    void setResolved(D difference);

    void unsetResolved(D difference);

    boolean isResolved(D difference);

    Collection<D> getResolved();
}
