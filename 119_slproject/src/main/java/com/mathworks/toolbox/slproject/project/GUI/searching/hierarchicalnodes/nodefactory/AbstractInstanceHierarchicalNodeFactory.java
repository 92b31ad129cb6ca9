/*
 * Defines the two-step contract for building tree nodes: a caller asks accept whether the factory
 * handles an element, and only then calls create to build its node.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

/**
 * Creates hierarchical tree nodes for the elements it accepts.
 */
public abstract class AbstractInstanceHierarchicalNodeFactory<T extends Unique>
{
    public abstract boolean accept(final T element);
    /**
     * The handler is where failures raised while building the node go; the subclasses return the
     * node anyway.
     */
    public abstract HierarchicalNode<T, ProjectException> create(final T element, final ExceptionHandler handler);
}
