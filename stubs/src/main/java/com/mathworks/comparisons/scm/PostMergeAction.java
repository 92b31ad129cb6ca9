/*
 * Stand-in for the host comparison tool's step after a merge (com.mathworks.comparisons.scm.PostMergeAction).
 */
package com.mathworks.comparisons.scm;

public interface PostMergeAction {
}
