/*
 * Base for processors that always ask for depth-first traversal and leave process to subclasses.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.traversal;

public abstract class DepthFirstProcessor implements Processor {
    @Override
    public boolean isDepthFirst() { return true; }
}
