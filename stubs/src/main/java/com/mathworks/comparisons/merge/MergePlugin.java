/*
 * Stand-in for the host comparison tool's plug-in of a kind of comparison that makes its comparisons
 * mergeable (com.mathworks.comparisons.merge.MergePlugin); nothing here asks it for a merge.
 */
package com.mathworks.comparisons.merge;

public interface MergePlugin<S, D> {
}
