package com.mathworks.toolbox.slproject.extensions.dependency.problems;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

/**
 * Factory interface that is used to create problem analyzer
 */
public interface ProblemAnalyzerFactory {

    /**
     * Create analyzers for dependency graph and project manager set.
     *
     * @param fileSystem project manager set
     * @param graph                dependency graph
     * @return the problem analyzer
     */
    ProblemAnalyzer create(ProjectManagementSet fileSystem, DependencyGraph graph);
}
