/*
 * Analysis type that makes one call to graph.getUpstreamVertices for each starting vertex and
 * unions the results. This differs from the GraphUtils.getAllUpstreamVertices traversal used by
 * the upstream type. Its label uses a resource key chosen by whoever constructs it.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.util.Collection;
import java.util.HashSet;

public class UsagesAnalysisType implements AnalysisType {

    /**
     * Resource key for the label, which is looked up with the vertex list text as its single
     * argument.
     */
    private final String fDescriptionKey;

    public UsagesAnalysisType(final String descriptionKey) {
        fDescriptionKey = descriptionKey;
    }

    public String getFilterDescription(final String vertices) {
        return DependencyResources.getString(fDescriptionKey, vertices);
    }

    public Collection<DependencyVertex> analyze(final DependencyGraph graph, final Collection<DependencyVertex> vertices) {
        final Collection<DependencyVertex> upstream = new HashSet<DependencyVertex>();

        // A vertex reached from several starting vertices is stored once in the HashSet, and an
        // empty selection yields an empty set.
        for (final DependencyVertex vertex : vertices) {
            upstream.addAll(graph.getUpstreamVertices(vertex));
        }
        return upstream;
    }
}
