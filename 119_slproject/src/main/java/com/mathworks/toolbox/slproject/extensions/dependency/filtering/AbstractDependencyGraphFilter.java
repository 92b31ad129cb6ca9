/*
 * Binds the generic graph filter to dependency graphs, so filtered results are assembled by a
 * DependencyGraphBuilder and come out as DependencyGraph instances.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.filtering;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.util.graph.graph.AbstractGraphFilter;

public abstract class AbstractDependencyGraphFilter extends AbstractGraphFilter<DependencyGraphBuilder, DependencyGraph, DependencyVertex, DependencyEdge> {

    /**
     * Each call creates a new builder, so its component map starts empty.
     */
    @Override
    protected DependencyGraphBuilder createBuilder() {
        return new DependencyGraphBuilder();
    }

}
