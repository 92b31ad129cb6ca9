package com.mathworks.toolbox.slproject.extensions.dependency.problems;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.util.Set;

/**
 * Detects problems on the vertices of a dependency graph.
 */
public interface ProblemAnalyzer {
    /**
     * Detect problems for the given vertex.
     *
     * @param vertex the vertex to analyze
     * @return the analyzer output (problems)
     * @throws ProjectException if there is a problem in the analyzer
     */
    Set<ProblemDescription> analyze(DependencyVertex vertex) throws ProjectException;

    /**
     * @return every kind of problem this analyzer can report, which a user can hide
     */
    Set<ProblemDescription> getDescriptions();

    /** The listener hears when the problems of vertices change. */
    void addListener(ProblemListener listener);

    void removeListener(ProblemListener listener);

    void dispose();
}
