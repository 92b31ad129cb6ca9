/*
 * Contract for tracking problems on dependency graph vertices. update recomputes them,
 * getDescriptions lists every known problem kind, and the per-vertex queries separate shown from
 * hidden problems. hide and show suppress or restore chosen problems for given vertices, and
 * registered listeners hear about changes.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.util.Collection;
import java.util.Set;

public interface ProblemManager
{
    void update() throws ProjectException;

    Set<ProblemDescription> getDescriptions();
    Set<ProblemDescription> getProblems(DependencyVertex vertex);
    Set<ProblemDescription> getHiddenProblems(DependencyVertex vertex);

    void hide(Collection<DependencyVertex> vertices, Collection<ProblemDescription> problems) throws ProjectException;
    void show(Collection<DependencyVertex> vertices, Collection<ProblemDescription> problems) throws ProjectException;

    void addListener(ProblemListener listener);
    void removeListener(ProblemListener listener);
}
