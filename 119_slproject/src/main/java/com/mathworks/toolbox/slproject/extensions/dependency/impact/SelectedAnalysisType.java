/*
 * Analysis type that treats the selection itself as the impact, so analyze does no traversal. Its
 * label is the "selected" resource message with the vertex list text inserted.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.util.Collection;

public class SelectedAnalysisType implements AnalysisType {

    public String getFilterDescription(final String vertices) {
        //noinspection HardCodedStringLiteral
        return DependencyResources.getString("impact.type.filter.selected", vertices);
    }

    public Collection<DependencyVertex> analyze(final DependencyGraph graph, final Collection<DependencyVertex> vertices) {
        // The caller's collection is returned as is, and ImpactFilter's constructor copies it, so
        // the filter does not share it.
        return vertices;
    }
}
