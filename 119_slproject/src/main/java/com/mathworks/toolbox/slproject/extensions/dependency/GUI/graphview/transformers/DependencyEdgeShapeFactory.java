/*
 * Picks the geometry for each dependency edge by passing the call to one of two shape factories
 * held in fields. Edges whose relationship type equals Types.DERIVED are drawn as a straight line,
 * and every other edge is drawn as a cubic curve.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.project.util.graph.components.renderers.EdgeRenderer;

import java.awt.Shape;

/**
 * Creates the shapes used to represent dependency edges in the graph view.
 * The shape depends on the relationship represented by the edge.
 */
public class DependencyEdgeShapeFactory<V> implements EdgeRenderer.EdgeShapeFactory<V, DependencyEdge> {
    private final EdgeRenderer.EdgeShapeFactory<V, DependencyEdge> fLineFactory = new EdgeRenderer.LineShapeFactory<V, DependencyEdge>();
    private final EdgeRenderer.EdgeShapeFactory<V, DependencyEdge> fCubicFactory = new EdgeRenderer.CubicShapeFactory<V, DependencyEdge>();
    
    @Override
    public Shape create(DependencyEdge edge, EdgeRenderer.VertexInfo<V> source, EdgeRenderer.VertexInfo<V> dest) {
        // The comparison uses equals, so an edge whose relationship type has any value other than
        // DERIVED takes the cubic branch.
        if (edge.getRelationshipType().equals(Types.DERIVED)) {
            return fLineFactory.create(edge, source, dest);
        } else {
            return fCubicFactory.create(edge, source, dest);
        }
    }
}
