/*
 * Stand-in for the host comparison tool's graph of differences (com.mathworks.comparisons.difference.GraphModel):
 * its roots, and each difference's children.
 */
package com.mathworks.comparisons.difference;

public interface GraphModel<D> {
    Iterable<D> getRoots();

    Iterable<D> getChildren(D difference);
}
