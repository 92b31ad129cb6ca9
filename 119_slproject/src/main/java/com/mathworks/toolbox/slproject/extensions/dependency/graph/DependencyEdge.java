/*
 * A dependency between two components, carrying a relationship type and a reference type.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph;

public interface DependencyEdge {
    DependencyComponent getUpstreamComponent();
    DependencyComponent getDownstreamComponent();
    DependencyType getRelationshipType();
    DependencyType getReferenceType();
}
