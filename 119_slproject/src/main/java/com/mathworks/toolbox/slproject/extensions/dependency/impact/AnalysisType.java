/*
 * Contract for one kind of impact analysis. The analyze method turns a graph and its starting
 * vertices into the affected vertices. The getFilterDescription method turns preformatted vertex
 * list text into a label, and ImpactFilter calls both.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.util.Collection;

public interface AnalysisType {

    public String getFilterDescription(final String vertices);

    public Collection<DependencyVertex> analyze(final DependencyGraph graph, final Collection<DependencyVertex> vertices);
}
