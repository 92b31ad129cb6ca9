/*
 * Performs a full dependency scan by handing the request, listener and terminator to a MATLAB
 * function through the MVM executor and taking its graph result. An empty file list skips MATLAB
 * and yields an empty graph. In both cases the result is stamped with the time taken before the
 * scan, and with checksum data for every vertex except those of excluded files.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.CRC32Data;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.TimeStampData;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.util.termination.PollTerminator;

import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Future;

public class BasicDependencyAnalyzer implements DependencyAnalyzer
{
    /**
     * MATLAB function called with one output argument; its result is cast to SimpleGraphContainer,
     * so it must return that type.
     */
    private static final String ANALYSIS_COMMAND =
            "Simulink.ModelManagement.Project.Dependency.analyze";

    @Override
    public GraphContainer analyze(DependencyAnalysisRequest request,
                                  DependencyAnalyzerListener listener,
                                  PollTerminator terminator) throws ProjectException
    {
        listener.statusUpdated(DependencyResources.getString("analysis.startingAnalysis"));

        // Time stamp taken before the analysis request is launched.
        final Date timeStamp = new Date();

        final SimpleGraphContainer analysis;
        // If no files were requested, create a blank graph without calling out
        if(request.getFiles().isEmpty())
        {
            // An empty graph lets callers such as the incremental merge proceed the same way when
            // nothing needs rescanning.
            analysis = new SimpleGraphContainer(new DependencyGraphBuilder().build());
        }
        else
        {
            // The same writer is used for both the output and the error stream of the call.
            final Writer matlabOutput = 
                request.getOption(DependencyAnalysisOption.SUPPRESS_OUTPUT) ? MatlabRequest.NULL_WRITER : null;
            
            final Object[] parameters = new Object[]{request,
                                                     listener,
                                                     terminator};
        
            final MatlabFevalRequest action = new MatlabFevalRequest(ANALYSIS_COMMAND,
                                                                 1,
                                                                 matlabOutput,
                                                                 matlabOutput,
                                                                 parameters);
            // The request is submitted to the MVM executor, and the single return value is read
            // from the future through MatlabUtils.getUserMVMResult.
            final Future<Object> future = MvmContext.get().getExecutor().submit((MatlabRequest) action);
            analysis = (SimpleGraphContainer) MatlabUtils.getUserMVMResult(future);
        }

        final DependencyGraph dependencyGraph = analysis.getDependencyGraph();

        // Record file states
        final Collection<DependencyVertex> allVertices = new HashSet<DependencyVertex>(dependencyGraph.getAllVertices());
        // Excluded files get no checksum recorded here; in incremental runs these are the stored
        // files that were not rescanned.
        allVertices.removeAll(GraphUtils.getVertices(dependencyGraph, request.getExcludedFiles()));

        // Time stamp and checksums are attached to the same container that is returned.
        return analysis.addData(new TimeStampData(timeStamp)).addData(new CRC32Data(allVertices));
    }

}
