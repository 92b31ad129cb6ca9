/*
 * Selection source that scans every vertex of the dependency manager's current graph. It keeps
 * those for which the problem manager reports at least one problem through getProblems, as opposed
 * to the hidden problems used by the external-files selection.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;

import java.util.Collection;
import java.util.LinkedList;

public class ProblemFilesSelectionType implements SelectionType {

    private final DependencyManager fDependencyManager;
    private final ProblemManager    fProblemManager;

    public ProblemFilesSelectionType(final DependencyManager dependencyManager,
                                     final ProblemManager problemManager) {
        fDependencyManager = dependencyManager;
        fProblemManager = problemManager;
    }

    public Collection<DependencyVertex> getSelected() {
        final Collection<DependencyVertex> selected = new LinkedList<DependencyVertex>();

        // The graph is fetched on every call, so vertices added or removed since construction are
        // taken into account.
        for (final DependencyVertex vertex : fDependencyManager.getDependencyGraph().getAllVertices()) {
            if (!fProblemManager.getProblems(vertex).isEmpty()) {
                selected.add(vertex);
            }
        }
        // The list keeps the graph's iteration order and is empty when no vertex has problems.
        return selected;
    }
}
