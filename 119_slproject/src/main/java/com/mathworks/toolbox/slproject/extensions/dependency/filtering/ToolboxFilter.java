/*
 * A vertex filter over dependency graphs that rejects vertices of toolbox types and builds its
 * result with a new DependencyGraphBuilder.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.filtering;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices.ToolboxVertex;
import com.mathworks.toolbox.slproject.project.util.graph.graph.AbstractVertexFilter;

public class ToolboxFilter extends AbstractVertexFilter<DependencyGraphBuilder, DependencyGraph, DependencyVertex, DependencyEdge> {

    @Override
    protected DependencyGraphBuilder createBuilder() {
        return new DependencyGraphBuilder();
    }

    /**
     * Returns false exactly when the vertex's whole type object is contained in
     * ToolboxVertex.TYPES. Every other vertex is accepted.
     */
    @Override
    protected boolean accept(DependencyVertex vertex) {
        return !ToolboxVertex.TYPES.contains(vertex.getType());
    }
}
