package com.mathworks.toolbox.slproject.project.hierarchy;

import com.mathworks.util.ReturnRunnable;

/**
 * Polled before each node's children and each sibling, so run() may be called many times.
 */
public interface TraversalTerminator extends ReturnRunnable<Boolean>
{
    // Returns true to halt traversal;
    // false to continue traversal
}
