/*
 * Impact analysis that returns the vertices downstream of the starting vertices, as computed by
 * GraphUtils.getAllDownstreamVertices. Its label is the "downstream" resource message with the
 * vertex list text inserted.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.util.Collection;

public class DownstreamAnalysisType implements AnalysisType {

    public String getFilterDescription(final String vertices) {
        //noinspection HardCodedStringLiteral
        return DependencyResources.getString("impact.type.filter.downstream", vertices);
    }

    public Collection<DependencyVertex> analyze(final DependencyGraph graph, final Collection<DependencyVertex> vertices) {
        // The traversal result is returned directly, with no copy or merge, unlike the
        // all-dependencies type.
        return GraphUtils.getAllDownstreamVertices(graph, vertices);
    }
}
