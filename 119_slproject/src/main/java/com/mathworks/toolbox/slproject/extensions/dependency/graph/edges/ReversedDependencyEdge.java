/*
 * Wraps an edge and swaps its upstream and downstream components. The relationship type, the
 * reference type and equality all pass through to the base decorator unchanged.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph.edges;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;

/**
 * Wrapper class that switches the upstream and downstream vertices
 * of a DependencyEdge instance.
 */
public class ReversedDependencyEdge extends DependencyEdgeDecorator {
    public ReversedDependencyEdge(DependencyEdge edge) {
        // Passing false makes equals and hashCode delegate to the wrapped edge, so
        // reversed.equals(original) is true.
        super(edge, false);
    }

    public ReversedDependencyEdge(DependencyEdge edge, boolean isNewEdge) {
        // Passing true switches to identity equality instead.
        super(edge, isNewEdge);
    }

    @Override
    public DependencyComponent getUpstreamComponent() {
        return super.getDownstreamComponent();
    }

    @Override
    public DependencyComponent getDownstreamComponent() {
        return super.getUpstreamComponent();
    }
}
