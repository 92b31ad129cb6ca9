/*
 * Selection source that scans every vertex of the dependency manager's current graph. It keeps
 * those for which the problem manager reports at least one hidden problem.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;

import java.util.Collection;
import java.util.LinkedList;

public class ExternalFilesSelectionType implements SelectionType {

    private final DependencyManager fDependencyManager;
    private final ProblemManager    fProblemManager;

    public ExternalFilesSelectionType(final DependencyManager dependencyManager, final ProblemManager problemManager) {
        fDependencyManager = dependencyManager;
        fProblemManager = problemManager;
    }

    public Collection<DependencyVertex> getSelected() {
        final Collection<DependencyVertex> selected = new LinkedList<DependencyVertex>();

        // The graph is fetched on every call, so the selection reflects the graph as it is at call
        // time, not at construction.
        for (final DependencyVertex vertex : fDependencyManager.getDependencyGraph().getAllVertices()) {
            if (!fProblemManager.getHiddenProblems(vertex).isEmpty()) {
                selected.add(vertex);
            }
        }
        // Order follows the graph's vertex iteration, and an empty list means no vertex had hidden
        // problems.
        return selected;
    }
}
