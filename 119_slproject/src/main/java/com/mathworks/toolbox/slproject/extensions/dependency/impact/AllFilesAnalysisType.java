/*
 * Analysis type whose label is the "all" resource message looked up with no arguments. The vertex
 * list text passed to getFilterDescription therefore never appears in the description.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.util.Collection;

public class AllFilesAnalysisType implements AnalysisType {

    public String getFilterDescription(final String vertices) {
        //noinspection HardCodedStringLiteral
        return DependencyResources.getString("impact.type.filter.all");
    }

    public Collection<DependencyVertex> analyze(final DependencyGraph graph, final Collection<DependencyVertex> vertices) {
        return null;
    }
}
