/*
 * Runs an incremental dependency analysis as a fixed sequence of steps. A subclass compares the
 * stored graph with the request and returns the files to rescan, plus a builder preloaded with the
 * reusable part of the old graph. The base analyzer then scans only those files, and its fresh
 * results are merged into that builder. Vertices no longer reachable from the requested files are
 * pruned, and checksum data is built from both old and new results. The stored data read at the
 * start feeds the difference, change request and merge steps, so all three refer to the same
 * stored graph.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.CRC32Data;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.util.termination.PollTerminator;
import com.mathworks.util.Pair;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.collections15.Factory;

abstract class AbstractIncrementalDependencyAnalyzer implements DependencyAnalyzer
{
    /**
     * Supplies the previously stored analysis data; create() is called at the start of analyze to
     * obtain it.
     */
    protected final Factory<GraphContainer> fFactory;
    /**
     * Performs the actual scan of the files the difference step selects; its result is merged into
     * the reused graph.
     */
    protected final DependencyAnalyzer fBaseAnalyzer;

    AbstractIncrementalDependencyAnalyzer(Factory<GraphContainer> factory, DependencyAnalyzer baseAnalyzer)
    {
        fFactory = factory;
        fBaseAnalyzer = baseAnalyzer;
    }

    @Override
    public GraphContainer analyze(DependencyAnalysisRequest request,
                                  DependencyAnalyzerListener listener,
                                  PollTerminator terminator) throws ProjectException
    {
        GraphContainer existingData = fFactory.create();
        listener.statusUpdated(DependencyResources.getString("analysis.differencing"));
        final Pair<Collection<File>, DependencyGraphBuilder> difference = analyzeDifferences(existingData, request);
        // The change request keeps the original options but lists only the files to rescan, and
        // excludes every other file the stored graph already knows.
        final DependencyAnalysisRequest changeRequest = createChangeRequest(existingData, request, difference.getFirst());
        GraphContainer newData = fBaseAnalyzer.analyze(changeRequest, listener, terminator);
        
        // If the scan was stopped, the partial new result is returned as is and no merge with the
        // stored graph is attempted.
        if (terminator.isTerminated()) {
            return newData;
        }

        listener.statusUpdated(DependencyResources.getString("analysis.updating"));
        // The builder from the difference step is passed along, so the merge adds onto exactly the
        // old subgraph that the subclass chose to keep.
        return updateGraph(existingData, request, newData, changeRequest, difference.getSecond());
    }

    /**
     * Returns the files that must be rescanned as the first element, and a builder already holding
     * the still-valid part of the old graph as the second; each subclass decides what counts as
     * changed.
     */
    protected abstract Pair<Collection<File>, DependencyGraphBuilder> analyzeDifferences(GraphContainer existingData,
                                                                                         DependencyAnalysisRequest request) throws ProjectException;

    private static DependencyAnalysisRequest createChangeRequest(final GraphContainer existingData,
                                                                        final DependencyAnalysisRequest originalRequest,
                                                                        final Collection<File> filesToAnalyze)
    {
        // Every stored file that is not being rescanned is excluded. For example, stored {a, b, c}
        // with rescan {b, d} excludes {a, c}, while d is new and simply scanned.
        final Collection<File> deletions = new HashSet<File>(existingData.getDependencyGraph().getAllFiles());
        deletions.removeAll(filesToAnalyze);
        return new RequestBuilder(originalRequest).setFiles(filesToAnalyze)
                                                  .setExcludedFiles(deletions)
                                                  .create();
    }

    private static GraphContainer updateGraph(final GraphContainer existingData,
                                                     final DependencyAnalysisRequest originalRequest,
                                                     final GraphContainer newData,
                                                     final DependencyAnalysisRequest changeRequest,
                                                     final DependencyGraphBuilder builder)
    {
        // The fresh scan results are added on top of the reused old subgraph before pruning, so
        // reachability is judged on the merged graph.
        builder.addAll(newData.getDependencyGraph());
        // The graph is built once to find orphans, and built again below after they are removed to
        // give the final graph.
        builder.removeVertices(findOrphanedVertices(builder.build(), originalRequest.getFiles()));
        final DependencyGraph graph = builder.build();

        // The result carries the merged graph, the new scan's data, and checksum data made from
        // the old and new containers together with the files the rescan excluded.
        return new SimpleGraphContainer(graph).addData(newData)
                                              .addData(new CRC32Data(existingData, newData, changeRequest.getExcludedFiles()));
    }

    /**
     * Returns every vertex not in the set GraphUtils.getAllDownstreamVertices gives for the
     * requested files' vertices, so parts of the graph that only unrequested files lead to are
     * dropped.
     */
    private static Collection<DependencyVertex> findOrphanedVertices(final DependencyGraph graph,
                                                                     final Collection<File> requestedFiles)
    {
        final Collection<DependencyVertex> requestedFilesAndDownstream = GraphUtils.getAllDownstreamVertices(graph, GraphUtils.getVertices(graph, requestedFiles));
        final Collection<DependencyVertex> orphanedVertices = new HashSet<DependencyVertex>(graph.getAllVertices());
        orphanedVertices.removeAll(requestedFilesAndDownstream);
        return orphanedVertices;
    }
}
