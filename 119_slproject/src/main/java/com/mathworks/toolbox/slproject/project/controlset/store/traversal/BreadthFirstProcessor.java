/*
 * Base for processors that always ask for breadth-first traversal and leave process to subclasses.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.traversal;

public abstract class BreadthFirstProcessor implements Processor {
    @Override
    public boolean isDepthFirst() { return false; }
}
