/*
 * Impact analysis that returns the vertices upstream of the starting vertices, as computed by
 * GraphUtils.getAllUpstreamVertices. Its label is the "upstream" resource message with the vertex
 * list text inserted.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.util.Collection;

public class UpstreamAnalysisType implements AnalysisType {

    public String getFilterDescription(final String vertices) {
        //noinspection HardCodedStringLiteral
        return DependencyResources.getString("impact.type.filter.upstream", vertices);
    }

    public Collection<DependencyVertex> analyze(final DependencyGraph graph, final Collection<DependencyVertex> vertices) {
        // The traversal result is returned directly, with no copy, in the same way as the
        // downstream type.
        return GraphUtils.getAllUpstreamVertices(graph, vertices);
    }
}
