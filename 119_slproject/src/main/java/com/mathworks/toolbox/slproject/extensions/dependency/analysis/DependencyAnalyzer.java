/*
 * Runs a dependency analysis for a request and returns its results as a GraphContainer, reporting
 * status to a listener and taking a PollTerminator. It also exposes its DependencyRegistry;
 * failures surface as ProjectException.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.project.util.termination.PollTerminator;

public interface DependencyAnalyzer {
    
    public DependencyRegistry getRegistry();

    public GraphContainer analyze(DependencyAnalysisRequest request, DependencyAnalyzerListener listener,
        PollTerminator terminator) throws ProjectException;
    
}
