/*
 * Stand-in for the host comparison tool's difference of a two-way merge
 * (com.mathworks.comparisons.difference.two.TwoWayMergeDifference).
 */
package com.mathworks.comparisons.difference.two;

import com.mathworks.comparisons.difference.Mergeable;

public interface TwoWayMergeDifference<S> extends TwoSourceDifference<S>, Mergeable<S> {
}
