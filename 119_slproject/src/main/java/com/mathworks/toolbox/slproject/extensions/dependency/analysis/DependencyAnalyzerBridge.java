/*
 * Chooses a dependency analyzer for each request and forwards the call to it. Partial analysis
 * wins if both the partial and incremental options are set, and basic analysis is used when
 * neither is.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.project.util.termination.PollTerminator;

import org.apache.commons.collections15.Factory;

/**
 * Delegates to one of the {@link DependencyAnalyzer} implementations,
 * chosen by the request's analysis options.
 */
public class DependencyAnalyzerBridge implements DependencyAnalyzer
{
    /**
     * Source of stored analysis data, handed to whichever incremental analyzer is created.
     */
    private final Factory<GraphContainer> fGraphFactory;

    public DependencyAnalyzerBridge(Factory<GraphContainer> factory)
    {
        fGraphFactory = factory;
    }

    @Override
    public GraphContainer analyze(DependencyAnalysisRequest request,
                                  DependencyAnalyzerListener listener,
                                  PollTerminator terminator) throws ProjectException
    {
        final DependencyAnalyzer analyzer;
        if (request.getOption(DependencyAnalysisOption.PARTIAL_ANALYSIS)) {
            // A new analyzer is created for each call, so no analyzer state carries over between
            // analyses.
            analyzer = new PartialDependencyAnalyzer(fGraphFactory);
        } else if (request.getOption(DependencyAnalysisOption.INCREMENTAL_ANALYSIS)) {
            analyzer = new IncrementalDependencyAnalyzer(fGraphFactory);
        } else {
            analyzer = new BasicDependencyAnalyzer();
        }

        return analyzer.analyze(request, listener, terminator);
    }
}
