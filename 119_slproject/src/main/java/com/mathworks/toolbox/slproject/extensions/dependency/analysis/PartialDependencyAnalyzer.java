/*
 * Runs partial incremental analysis that keeps the whole stored graph, minus vertices matching
 * excluded files by base name. Modified files lose their downstream edges so the rescan can supply
 * new ones. Files to rescan are new requested files, and files whose checksum changed. A file
 * whose checksum cannot be computed is also rescanned when it is upstream of an excluded file, as
 * are files upstream of removed vertices. A second constructor accepts any base analyzer to do the
 * scans.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.CRC32Data;
import com.mathworks.util.Pair;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.collections15.Factory;
import org.apache.commons.io.FilenameUtils;

/**
 * {@link DependencyAnalyzer} implementation which performs partial incremental dependency
 * analysis, reusing the existing graph and only rescanning added, modified and
 * affected files.
 */
public class PartialDependencyAnalyzer extends AbstractIncrementalDependencyAnalyzer
{
    public PartialDependencyAnalyzer(Factory<GraphContainer> factory)
    {
        super(factory,new BasicDependencyAnalyzer());
    }

    /**
     * Lets callers supply the analyzer that performs the rescans in place of a basic one.
     */
    public PartialDependencyAnalyzer(Factory<GraphContainer> factory, DependencyAnalyzer baseAnalyzer)
    {
        super(factory,baseAnalyzer);
    }

    @Override
    protected Pair<Collection<File>, DependencyGraphBuilder> analyzeDifferences(final GraphContainer existingData,
                                                                                final DependencyAnalysisRequest request) throws ProjectException
    {
        final DependencyGraph graph = existingData.getDependencyGraph();
        final Collection<File> requestedFiles = request.getFiles();
        // Excluded files drive both the missing-vertex check and the checksum check.
        final Collection<File> excludedFiles = request.getExcludedFiles();

        final Collection<File> addedFiles = getAdded(graph, requestedFiles);
        final Collection<DependencyVertex> modifiedVertices = getModified(existingData, excludedFiles);
        final Collection<DependencyVertex> missingVertices = getMissing(graph, excludedFiles);

        final Collection<File> filesToAnalyze = getFilesToAnalyze(graph, addedFiles, modifiedVertices, missingVertices);
        final DependencyGraphBuilder builder = new DependencyGraphBuilder();
        builder.addAll(graph);
        // Missing vertices are dropped, and files upstream of them are put in the rescan set so
        // their remaining edges are rebuilt.
        builder.removeVertices(missingVertices);

        // remove all downstream edges for any modified files.
        for (DependencyVertex modifiedVertex : modifiedVertices) {
            // Edges are looked up in the stored graph and removed from the builder; the vertex
            // itself stays, and its rescan supplies the new edges.
            builder.removeEdges(graph.getDownstreamEdges(modifiedVertex));
        }

        return new Pair<Collection<File>, DependencyGraphBuilder>(filesToAnalyze, builder);
    }

    private static Collection<File> getAdded(final DependencyGraph graph,
                                             final Collection<File> requestedFiles)
    {
        final Collection<File> addedFiles = new HashSet<File>(requestedFiles);
        addedFiles.removeAll(graph.getAllFiles());
        return addedFiles;
    }

    /**
     * Every vertex with a computable checksum is compared, and a missing stored checksum counts as
     * changed, because equals(null) is false. For example, stored 10 with current 12 is marked,
     * and no stored value with current 12 is marked. A current null is marked only when the vertex
     * is upstream of an excluded file.
     */
    private static Collection<DependencyVertex> getModified(final GraphContainer existingData,
                                                            final Collection<File> excludedFiles) throws ProjectException
    {
        final Collection<DependencyVertex> modifiedVertices = new HashSet<DependencyVertex>();
        final DependencyGraph graph = existingData.getDependencyGraph();
        final Collection<DependencyVertex> allVertices = graph.getAllVertices();
        final Collection<DependencyVertex> upstream =
            GraphUtils.getUpstreamVertices(graph,
                                           GraphUtils.getVertices(graph, excludedFiles));

        // An empty stored graph yields no modified vertices, and stored checksums are not read for
        // it.
        if (!allVertices.isEmpty()) {
            final Map<DependencyVertex,Long> oldData = CRC32Data.read(existingData);
            for (DependencyVertex sourceVertex : allVertices) {
                final Long storedChecksum = oldData.get(sourceVertex);
                final Long checksum = CRC32Data.getChecksum(sourceVertex);

                // Modified if the checksum is unavailable for a vertex upstream of an
                // excluded file, or if it differs from the stored checksum.
                if ((checksum == null && upstream.contains(sourceVertex)) || (checksum != null && !checksum.equals(storedChecksum))) {
                    modifiedVertices.add(sourceVertex);
                }
            }
        }

        return modifiedVertices;
    }

    /**
     * Matches on base name only, ignoring folder and extension: an excluded dir/foo.a removes any
     * relative file vertex with base name foo, such as foo.b. Absolute file vertices are never
     * removed here.
     */
    private static Collection<DependencyVertex> getMissing(final DependencyGraph graph,
                                                           final Collection<File> excludedFiles)
    {
        final Collection<String> filesInSLP = new HashSet<String>();
        for (File excludedFile : excludedFiles) {
            filesInSLP.add(FilenameUtils.getBaseName(excludedFile.getPath()));
        }

        final Collection<DependencyVertex> missingVertices = new HashSet<DependencyVertex>();
        for (DependencyVertex vertex : graph.getAllVertices()) {
            if (vertex.isFile() &&
                !vertex.getFile().isAbsolute() &&
                filesInSLP.contains(FilenameUtils.getBaseName(vertex.getPath()))) {
                missingVertices.add(vertex);
            }
        }

        return missingVertices;
    }

    /**
     * Union of added files, modified files and files upstream of missing vertices; the set
     * collapses duplicates.
     */
    private static Collection<File> getFilesToAnalyze(final DependencyGraph graph,
                                                      final Collection<File> addedFiles,
                                                      final Collection<DependencyVertex> modifiedVertices,
                                                      final Collection<DependencyVertex> missingVertices)
    {
        final Collection<File> filesToAnalyze = new HashSet<File>();
        filesToAnalyze.addAll(addedFiles);
        filesToAnalyze.addAll(GraphUtils.getFiles(modifiedVertices));
        filesToAnalyze.addAll(GraphUtils.getFiles(GraphUtils.getUpstreamVertices(graph, missingVertices)));
        return filesToAnalyze;
    }
}
