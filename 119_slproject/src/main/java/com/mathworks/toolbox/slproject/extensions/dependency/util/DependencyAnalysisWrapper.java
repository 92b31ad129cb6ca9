package com.mathworks.toolbox.slproject.extensions.dependency.util;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.file.FileLists;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.DependencyManagerBase;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.EventBroadcastingDependencyManager;
import com.mathworks.toolbox.slproject.project.FileStatusCache;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Represents the wrapper that handles the dependency analysis request
 */
public class DependencyAnalysisWrapper implements Cancellable {

    private final DependencyManager fDependencyManager;
    private final File fTopLevelFolder;
    private final File fSeedFile;
    private final CancellableFileFilter fCancellableFileFilter;

    /**
     * Creates a DependencyAnalysisWrapper for the top level folder and seed file
     *
     * @param topLevelFolder The top level folder
     * @param seedFile The seed file
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException
     */
    @ThreadCheck(access = NotEDT.class)
    public DependencyAnalysisWrapper(final File topLevelFolder, final File seedFile) throws ProjectException {
        // Every wrapper gets its own manager and a new FileStatusCache, so separate analyses share
        // no graph or cache state.
        this.fDependencyManager = new EventBroadcastingDependencyManager(new DependencyManagerBase(new FileStatusCache()));
        this.fTopLevelFolder = topLevelFolder;
        this.fSeedFile = seedFile;
        this.fCancellableFileFilter = new CancellableFileFilter();
    }

    /**
     * Gets the dependencies of the seed file
     *
     * @return A list of dependencies of the seed file
     */
    public Collection<File> getDependencies() {
        // The seed file is always part of the result, even when the analysis produced no vertex
        // for it.
        return getConnectedComponentContaining(Arrays.asList(fSeedFile));
    }

    /**
     * Gets the underlying dependency manager
     *
     * @return The dependency manager
     */
    public DependencyManager getDependencyManager() {
        return fDependencyManager;
    }

    /**
     * Performs the dependency analysis
     *
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException
     */
    public void performDependencyAnalysis() throws ProjectException {
        // Once cancelled, the filter rejects every remaining file. If cancellation happens while
        // listing, the analysis is never started.
        final Collection<File> files = FileLists.listAllChildren(fTopLevelFolder, fCancellableFileFilter);
        if (!fCancellableFileFilter.isCancelled()) {
            // Cancellation after this point relies on the manager's analysis terminator.
            fDependencyManager.analyze(RequestBuilder.newRequest(files));
        }
    }

    /**
     * Retrieves the list of all vertices for the connected component
     * considering all seed files.
     *
     * @param seeds A list of seed files
     * @return A list of all vertices reachable, directly or indirectly from the
     * supplied seeds.
     */
    private Collection<File> getConnectedComponentContaining(final Collection<File> seeds) {
        final DependencyGraph graph = fDependencyManager.getDependencyGraph();
        final Collection<DependencyVertex> seedVertices = GraphUtils.getVertices(graph, seeds);
        
        // A set, so a vertex reachable in both directions appears once.
        final Collection<DependencyVertex> vertices = new HashSet<>();
        vertices.addAll(seedVertices);
        // Both directions are collected: files the seeds depend on and files that depend on the
        // seeds.
        vertices.addAll(GraphUtils.getAllDownstreamVertices(graph, seedVertices));
        vertices.addAll(GraphUtils.getAllUpstreamVertices(graph, seedVertices));
        
        final Collection<File> result = GraphUtils.getFiles(vertices);
        // Seeds are added even if absent from the graph. This requires getFiles to return a
        // modifiable collection.
        result.addAll(seeds);
        
        return result;
    }

    @Override
    public void cancel() {
        // Both stages are stopped: the file listing through the filter, and any analysis already
        // running through the terminator.
        fCancellableFileFilter.cancel();
        fDependencyManager.getAnalysisTerminator().terminate();
    }

    public boolean isCancelled() {
        // True if either stage was cancelled.
        return fCancellableFileFilter.isCancelled() || fDependencyManager.getAnalysisTerminator().isTerminated();
    }

    private static class CancellableFileFilter implements FileFilter, Cancellable {

        /**
         * Atomic because cancel may be called from a different thread than the one running the
         * listing.
         */
        private AtomicBoolean fCancelled;

        CancellableFileFilter() {
            this.fCancelled = new AtomicBoolean(false);
        }

        @Override
        public boolean accept(final File file) {
            return !fCancelled.get();
        }

        @Override
        public void cancel() {
            fCancelled.set(true);
        }

        public boolean isCancelled() {
            return fCancelled.get();
        }

    }
}
