package com.mathworks.toolbox.slproject.extensions.dependency.graph.edges;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;

/**
 * Base decorator class for DependencyEdge instances.
 */
public class DependencyEdgeDecorator implements DependencyEdge {
    private final DependencyEdge fEdge;
    private final boolean fIsNewEdge;

    /**
     * CTOR.
     * @param edge the underlying edge.
     * @param isNewEdge indicates if the resulting edge is a new edge.
     */
    protected DependencyEdgeDecorator(DependencyEdge edge, boolean isNewEdge) {
        fEdge = edge;
        fIsNewEdge = isNewEdge;
    }

    /**
     * The accessors forward to the wrapped edge; subclasses override them to change the view.
     */
    @Override
    public DependencyComponent getUpstreamComponent() {
        return fEdge.getUpstreamComponent();
    }

    @Override
    public DependencyComponent getDownstreamComponent() {
        return fEdge.getDownstreamComponent();
    }

    @Override
    public DependencyType getRelationshipType() {
        return fEdge.getRelationshipType();
    }

    @Override
    public DependencyType getReferenceType() {
        return fEdge.getReferenceType();
    }

    // A new edge uses identity equality; otherwise equality is delegated
    // to the underlying edge.
    @Override
    public int hashCode() {
        return fIsNewEdge ? super.hashCode() : fEdge.hashCode();
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object that) {
        // When not new, the wrapper equals whatever the wrapped edge equals, including the bare
        // wrapped edge. The reverse comparison depends only on the wrapped edge's own equals, so
        // the relation can be asymmetric.
        return fIsNewEdge ? super.equals(that) : fEdge.equals(that);
    }
}
