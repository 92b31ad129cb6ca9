/*
 * Runs incremental analysis by deciding which stored files must be rescanned. These are requested
 * files new to the graph, and file vertices whose stored checksum is missing or differs, or whose
 * folder is neither on the MATLAB path nor the current folder. Vertices flagged by the
 * derived-file check are added, along with the files upstream of any changed vertex. All other
 * vertices are copied from the old graph into the builder the base class merges into. If the
 * stored analysis options or MATLAB release differ from the current ones, the stored data is
 * ignored and a full basic analysis runs instead.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.AnalysisOptionDataFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.CRC32Data;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.MatlabReleaseData;
import com.mathworks.toolbox.slproject.project.matlab.DerivedFilesUtils;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.util.graph.graph.VertexBasedFilter;
import com.mathworks.toolbox.slproject.project.util.termination.PollTerminator;
import com.mathworks.util.Pair;

import java.io.File;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.collections15.Factory;

/**
 * {@link DependencyAnalyzer} implementation which performs incremental dependency analysis.
 */
public class IncrementalDependencyAnalyzer extends AbstractIncrementalDependencyAnalyzer
{
    /**
     * Rescans are always done by a basic analyzer.
     */
    public IncrementalDependencyAnalyzer(Factory<GraphContainer> factory)
    {
        super(factory,new BasicDependencyAnalyzer());
    }

    @Override
    public GraphContainer analyze(DependencyAnalysisRequest request,
                                  DependencyAnalyzerListener listener,
                                  PollTerminator terminator) throws ProjectException
    {
        final DependencyAnalyzer analyzer;
        // The stored data is read here only to compare options; the base class reads it again from
        // the factory.
        final GraphContainer existingData = fFactory.create();
        if (haveAnalysisOptionsChanged(existingData,request))
        {
            analyzer = fBaseAnalyzer;
            return analyzer.analyze(request, listener, terminator);
        }
        else
        {
            return super.analyze(request, listener, terminator);
        }
    }

    @Override
    protected Pair<Collection<File>, DependencyGraphBuilder> analyzeDifferences(final GraphContainer existingData,
                                                                                final DependencyAnalysisRequest request) throws ProjectException
    {
        final DependencyGraph graph = existingData.getDependencyGraph();
        final Collection<File> requestedFiles = request.getFiles();

        final Collection<File> addedFiles = getAdded(graph, requestedFiles);
        // Old vertices are those of requested files already present in the stored graph.
        final Collection<DependencyVertex> oldVertices = getOld(graph, requestedFiles, addedFiles);
        final Collection<DependencyVertex> modifiedVertices = getModified(existingData, oldVertices);

        // Worked example: with requested {a, b, n}, stored {a, b}, b modified and a upstream of b,
        // the rescan set is {n, b, a}.
        final Collection<File> filesToAnalyze = getFilesToAnalyze(graph, addedFiles, modifiedVertices);
        final DependencyGraphBuilder builder = new DependencyGraphBuilder();
        final Collection<DependencyVertex> trimmedVertices = getTrimmed(graph, modifiedVertices);
        // Only the subgraph selected by a filter on the unmodified vertices is kept, so modified
        // vertices leave the reused graph entirely.
        builder.addSubGraph(graph, new VertexBasedFilter<>(trimmedVertices));

        return new Pair<Collection<File>, DependencyGraphBuilder>(filesToAnalyze, builder);
    }

    /**
     * Requested files not present in the stored graph; with an empty stored graph, every requested
     * file counts as added.
     */
    private static Collection<File> getAdded(final DependencyGraph graph, 
                                             final Collection<File> requestedFiles)
    {
        final Collection<File> addedFiles = new HashSet<File>(requestedFiles);
        addedFiles.removeAll(graph.getAllFiles());
        return addedFiles;
    }

    private static Collection<DependencyVertex> getOld(final DependencyGraph graph,
                                                       final Collection<File> requestedFiles,
                                                       final Collection<File> addedFiles)
    {
        final Collection<File> oldFiles = new HashSet<File>(requestedFiles);
        oldFiles.removeAll(addedFiles);
        return GraphUtils.getVertices(graph, oldFiles);
    }

    /**
     * Every file vertex of the stored graph is checked, not only the requested ones. A file counts
     * as modified unless it has a stored checksum, its folder is on the path, and its current
     * checksum matches.
     */
    private static Collection<DependencyVertex> getModified(final GraphContainer existingData,
                                                            final Collection<DependencyVertex> oldVertices) throws ProjectException
    {
        final Collection<DependencyVertex> modifiedVertices = new HashSet<DependencyVertex>();
        final Collection<DependencyVertex> allVertices = existingData.getDependencyGraph().getAllVertices();

        // Only query the MATLAB path when there are vertices to check.
        if (!allVertices.isEmpty()) {

            // The current folder is added so that files in it count as being on the path.
            final Collection<String> matlabPath = MatlabUtils.getMatlabPath();
            matlabPath.add(MatlabPath.getCWD());

            final Map<DependencyVertex,Long> oldData = CRC32Data.read(existingData);
            for (DependencyVertex sourceVertex : allVertices) {
                final Long checksum = oldData.get(sourceVertex);
                // Non-file vertices are never marked here. Because && short-circuits, the current
                // checksum is computed only when a stored one exists and the file is on the path.
                if (sourceVertex.isFile() &&
                    !(checksum != null &&
                      isOnPath(matlabPath, sourceVertex) &&
                      checksum.equals(CRC32Data.getChecksum(sourceVertex)))) {
                    modifiedVertices.add(sourceVertex);
                }
            }
        }

        try {
            // Vertices both downstream and upstream of the old vertices are passed to the
            // derived-files check, and whatever it returns is marked as modified.
            Collection<DependencyVertex> downstreamVertices =
                GraphUtils.getAllDownstreamVertices(existingData.getDependencyGraph(), oldVertices);
            downstreamVertices.addAll(GraphUtils.getAllUpstreamVertices(existingData.getDependencyGraph(), oldVertices));

            modifiedVertices.addAll(DerivedFilesUtils.getSourcesOrDerivedWithCounterpartNowAvailable(existingData.getDependencyGraph(), downstreamVertices));
        } catch (ProjectException ex) {
            // If that check throws, the error is logged and all old vertices are marked as
            // modified, so they get rescanned.
            ProjectExceptionHandler.logException(ex);
            modifiedVertices.addAll(oldVertices);
        }

        return modifiedVertices;
    }

    /**
     * Takes the valid path-entry parent of the file's folder and looks for its absolute path among
     * the collected entries, using exact string matching.
     */
    private static boolean isOnPath(final Collection<String> matlabPath, final DependencyVertex vertex)
    {
        if (!vertex.isFile()) {
            return false;
        }

        final File source = vertex.getFile();
        final File path = source.getParentFile();
        final String adjustedPath = MatlabPath.getValidPathEntryParent(path).getAbsolutePath();
        return matlabPath.contains(adjustedPath);
    }

    /**
     * All stored vertices except the modified ones; these survive into the reused graph.
     */
    private static Collection<DependencyVertex> getTrimmed(final DependencyGraph graph,
                                                           final Collection<DependencyVertex> modified)
    {
        final Collection<DependencyVertex> trimmed = new HashSet<DependencyVertex>(graph.getAllVertices());
        trimmed.removeAll(modified);
        return trimmed;
    }

    private static Collection<File> getFilesToAnalyze(final DependencyGraph graph,
                                                      final Collection<File> addedFiles,
                                                      final Collection<DependencyVertex> modified)
    {
        final Collection<File> filesToAnalyze = new HashSet<File>();

        filesToAnalyze.addAll(addedFiles);
        filesToAnalyze.addAll(GraphUtils.getFiles(modified));
        // The trimmed graph drops modified vertices together with the edges into them, so files
        // upstream of them are rescanned to restore those edges.
        filesToAnalyze.addAll(GraphUtils.getFiles(GraphUtils.getUpstreamVertices(graph, modified)));

        return filesToAnalyze;
    }

    private static boolean haveAnalysisOptionsChanged(final GraphContainer data,
                                                      final DependencyAnalysisRequest request)
    {
        // Starts from every option and removes the four below; each remaining option must match
        // the value stored with the old data.
        final Collection<DependencyAnalysisOption> serializedOptions = EnumSet.allOf(DependencyAnalysisOption.class);
        
        // Options that are not compared against the stored data.
        serializedOptions.remove(DependencyAnalysisOption.INCREMENTAL_ANALYSIS);
        serializedOptions.remove(DependencyAnalysisOption.PARTIAL_ANALYSIS);
        serializedOptions.remove(DependencyAnalysisOption.SUPPRESS_OUTPUT);
        serializedOptions.remove(DependencyAnalysisOption.USER_REQUESTED);

        for( DependencyAnalysisOption option : serializedOptions)
        {
            // Any single mismatch forces a full analysis.
            if(AnalysisOptionDataFactory.read(data, option) != request.getOption(option))
            {
                return true;
            }
        }
        
        // If the MATLAB release differs from the stored one, discard the old data
        // and redo basic dependency analysis.
        if (!MatlabReleaseData.isCurrentReleaseEqualTo(data)) {
            return true;
        }

        return false;
    }
}
