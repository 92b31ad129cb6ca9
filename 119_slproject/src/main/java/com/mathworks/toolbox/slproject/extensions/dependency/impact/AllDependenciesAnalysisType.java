/*
 * Impact analysis that returns every vertex found either upstream or downstream of the starting
 * vertices. It merges the two GraphUtils traversals into one set, and its label is the "all"
 * resource message with the vertex list text inserted.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.util.Collection;
import java.util.HashSet;

public class AllDependenciesAnalysisType implements AnalysisType {

    public String getFilterDescription(final String vertices) {
        //noinspection HardCodedStringLiteral
        return DependencyResources.getString("impact.type.filter.all", vertices);
    }

    public Collection<DependencyVertex> analyze(final DependencyGraph graph, final Collection<DependencyVertex> vertices) {
        // A HashSet is used so that a vertex found in both directions appears only once in the
        // result.
        final Collection<DependencyVertex> impacted = new HashSet<DependencyVertex>();

        impacted.addAll(GraphUtils.getAllUpstreamVertices(graph, vertices));
        impacted.addAll(GraphUtils.getAllDownstreamVertices(graph, vertices));

        return impacted;
    }
}
