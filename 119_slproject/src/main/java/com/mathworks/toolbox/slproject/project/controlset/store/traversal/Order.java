/*
 * Traversal orders that a CollectingProcessor can be given at construction.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.traversal;

public enum Order {
    DEPTH_FIRST,
    BREADTH_FIRST
}
