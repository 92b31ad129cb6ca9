/*
 * Caches, per dependency vertex, the problems an analyzer reports and the problems hidden for that
 * vertex, and keeps both caches current. The factory builds an analyzer for the current graph. The
 * analyzer's change notifications, and metadata updates to the external-files category, are queued
 * on a coalescing executor whose runnables merge vertex lists. updateProblems then re-analyzes
 * those vertices under the object lock and notifies listeners. Files listed as external keep only
 * their non-error problems, and the analyzer's other known descriptions are recorded as hidden.
 * hide and show only edit that external-files list, and the caches follow through the metadata
 * listener registered by newInstance.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems.managers;

import com.mathworks.toolbox.shared.computils.threads.CoalescingExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyMetadata;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzer;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzerFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemListener;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemType;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.util.ProblemListenerGroup;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionCategory;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;

public class ProblemManagerBase implements ProblemManager, Disposable {
    private final ProjectManagementSet fProjectSet;
    private final ProjectManager fProjectManager;
    private final ProblemAnalyzerFactory fDelegateFactory;
    private final DependencyMetadata fMetadata;

    /**
     * Lazy maps: a get on an unknown vertex creates, stores and returns an empty set, so
     * getProblems and getHiddenProblems never return null.
     */
    private final Map<DependencyVertex, Set<ProblemDescription>> fProblemCache = createLazyMap();
    private final Map<DependencyVertex, Set<ProblemDescription>> fSuppressedCache = createLazyMap();
    private final ProblemListenerGroup fListenerGroup = new ProblemListenerGroup();
    /**
     * Null until newInstance registers it, which is why dispose checks for null.
     */
    private volatile AbstractProjectEventsListener fMetadataListener;

    private final AtomicReference<DependencyGraph> fGraph = new AtomicReference<DependencyGraph>();
    private final AtomicReference<ProblemAnalyzer> fDelegate = new AtomicReference<ProblemAnalyzer>();

    /**
     * When two update runnables are combined, the combiner yields one runnable covering both
     * vertex lists, so a burst of changes becomes a single analysis pass.
     */
    private final CoalescingExecutor<UpdateRunnable> fExecutor = new CoalescingExecutor<UpdateRunnable>(
        ProjectExecutor.getInstance(),
        new CoalescingExecutor.Combiner<UpdateRunnable>() {
            @Override
            public UpdateRunnable combine(final UpdateRunnable prev, final UpdateRunnable latest) {
                return new UpdateRunnable(prev.fVertices, latest.fVertices);
            }
        }
    );

    private ProblemManagerBase(
        final ProjectManagementSet projectSet,
        final ProblemAnalyzerFactory delegateFactory,
        final DependencyGraph graph
    ) {
        fProjectSet = projectSet;
        fProjectManager = projectSet.getProjectManager();
        fDelegateFactory = delegateFactory;
        fMetadata = new DependencyMetadata(fProjectManager);

        // A failure in the first analysis is logged rather than thrown, so construction still
        // completes. The new analyzer and graph are already stored before the analysis step that
        // can throw.
        try {
            setDependencyGraph(graph);
        } catch (final ProjectException e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    public static ProblemManagerBase newInstance(
        ProjectManagementSet projectSet,
        ProblemAnalyzerFactory delegateFactory,
        DependencyGraph graph
    ) {
        ProblemManagerBase manager = new ProblemManagerBase(projectSet, delegateFactory, graph);
        // Registered here, after construction. Because the constructor is private, every instance
        // comes through this path and gets the listener.
        manager.registerMetadataUpdateListener();
        return manager;
    }

    public void setDependencyGraph(final DependencyGraph graph) throws ProjectException {
        // The new analyzer is swapped in before the old one is disposed. Then the graph is stored,
        // the caches are cleared, and every vertex is analyzed synchronously. Clearing drops
        // entries for vertices that are absent from the new graph.
        final ProblemAnalyzer analyzer = createAnalyzer(graph);
        final ProblemAnalyzer previousAnalyzer = fDelegate.getAndSet(analyzer);
        if (previousAnalyzer != null) {
            previousAnalyzer.dispose();
        }

        fGraph.set(graph);
        clearProblemCaches();
        updateProblems(graph.getAllVertices());
    }

    @Override
    public void dispose() {
        if (fMetadataListener != null) {
            fProjectManager.removeListener(fMetadataListener);
        }
        // After this the delegate is null, so update, getDescriptions and queued updates must not
        // run once the manager is disposed.
        final ProblemAnalyzer analyzer = fDelegate.getAndSet(null);
        if (analyzer != null) {
            analyzer.dispose();
        }
    }

    @Override
    public synchronized void update() throws ProjectException {
        // Re-analyzes every vertex of the current graph synchronously on the caller's thread.
        updateProblems(fGraph.get().getAllVertices());
    }

    private synchronized void clearProblemCaches() {
        fProblemCache.clear();
        fSuppressedCache.clear();
    }

    private synchronized void updateProblems(final Collection<DependencyVertex> vertices) throws ProjectException {
        final ProblemAnalyzer analyzer = fDelegate.get();
        // Read once per pass rather than once per vertex.
        final Collection<File> externalFiles = fMetadata.getExternalFiles();

        for (final DependencyVertex vertex : vertices) {
            final Set<ProblemDescription> hiddenProblems = new HashSet<ProblemDescription>();
            // Example: for an external file the analyzer reports {W warning, E error} and
            // getDescriptions returns {A, B}. The cache then holds {W}, and hidden is {A, B} minus
            // {W}, which is {A, B}. E counts as hidden only if it is among the descriptions.
            if (vertex.isFile() && externalFiles.contains(vertex.getFile())) { // Problems are hidden
                final Set<ProblemDescription> problems = filterOutErrors(analyzer.analyze(vertex));
                fProblemCache.put(vertex, problems);

                hiddenProblems.addAll(analyzer.getDescriptions());
                hiddenProblems.removeAll(problems);
                fSuppressedCache.put(vertex, hiddenProblems);
            } else {
                // A vertex that is not external keeps every reported problem and gets an empty
                // hidden set.
                fProblemCache.put(vertex, analyzer.analyze(vertex));
                fSuppressedCache.put(vertex, hiddenProblems);
            }
        }

        // Listeners receive the whole batch at once, after both caches are written and while the
        // lock is still held.
        fListenerGroup.problemsChanged(vertices);
    }

    /**
     * Keeps warnings and any type other than ERROR in a new set, leaving the input untouched.
     */
    private static Set<ProblemDescription> filterOutErrors(final Set<ProblemDescription> problems) {
        Set<ProblemDescription> result = new HashSet<ProblemDescription>();

        for (ProblemDescription problem : problems) {
            if (!problem.getType().equals(ProblemType.ERROR)) {
                result.add(problem);
            }
        }

        return result;
    }

    private void updateProblemsAsynchronously(final Collection<DependencyVertex> vertices) {
        // An empty batch is dropped, so no runnable is queued.
        if (vertices.isEmpty()) {
            return;
        }

        fExecutor.execute(new UpdateRunnable(vertices));
    }

    private ProblemAnalyzer createAnalyzer(final DependencyGraph graph) {
        final ProblemAnalyzer analyzer = fDelegateFactory.create(fProjectSet, graph);

        // Notifications go through the executor instead of calling updateProblems directly, so
        // they return at once and merge with other pending batches.
        analyzer.addListener(new ProblemListener() {
            @Override
            public void problemsChanged(final Collection<DependencyVertex> changedVertices) {
                updateProblemsAsynchronously(changedVertices);
            }
        });

        return analyzer;
    }

    @Override
    public Set<ProblemDescription> getDescriptions() {
        return fDelegate.get().getDescriptions();
    }

    @Override
    public Set<ProblemDescription> getProblems(final DependencyVertex vertex) {
        // Returns the cached set itself rather than a copy; an unseen vertex gets a new empty set.
        return fProblemCache.get(vertex);
    }

    @Override
    public Set<ProblemDescription> getHiddenProblems(final DependencyVertex vertex) {
        return fSuppressedCache.get(vertex);
    }

    @Override
    public void addListener(final ProblemListener listener) {
        fListenerGroup.addListener(listener);
    }

    @Override
    public void removeListener(final ProblemListener listener) {
        fListenerGroup.removeListener(listener);
    }

    @Override
    public void hide(final Collection<DependencyVertex> vertices, final Collection<ProblemDescription> problems) throws ProjectException {
        // Hiding works per file: the vertices' files are added to the external-files list, and the
        // caches refresh once the metadata listener fires.
        final Collection<File> files = GraphUtils.getFiles(vertices);
        fMetadata.addExternalFiles(files);
    }

    @Override
    public void show(final Collection<DependencyVertex> vertices, final Collection<ProblemDescription> problems) throws ProjectException {
        final Collection<File> files = GraphUtils.getFiles(vertices);
        fMetadata.removeExternalFiles(files);
    }

    private void registerMetadataUpdateListener() {
        fMetadataListener = new AbstractProjectEventsListener() {
            @Override
            public void extensionMetadataUpdated(final ExtensionCategory category) {
                // Only external-files updates trigger a re-analysis, and that re-analysis covers
                // the whole current graph through the executor.
                if (category.equals(DependencyMetadata.getExternalFilesCategory())) {
                    updateProblemsAsynchronously(fGraph.get().getAllVertices());
                }
            }
        };
        fProjectManager.addListener(fMetadataListener);
    }

    private static Map<DependencyVertex, Set<ProblemDescription>> createLazyMap() {
        // The synchronized wrapper puts the LazyMap's create-on-get, which writes to the map,
        // under the map's lock.
        return Collections.synchronizedMap(
            LazyMap.decorate(new HashMap<DependencyVertex, Set<ProblemDescription>>(), new Factory<Set<ProblemDescription>>() {
                @Override
                public Set<ProblemDescription> create() {
                    return new HashSet<ProblemDescription>();
                }
            })
        );
    }

    private class UpdateRunnable implements Runnable {
        private final Collection<DependencyVertex> fVertices;

        private UpdateRunnable(Collection<DependencyVertex> vertices) {
            // Copies the list, so later changes to the caller's collection don't alter the queued
            // batch and the merging constructor can append to it.
            fVertices = new ArrayList<DependencyVertex>(vertices);
        }

        private UpdateRunnable(Collection<DependencyVertex> vertices, Collection<DependencyVertex> others) {
            this(vertices);
            // Example: merging [a, b] with [b, c] gives [a, b, b, c], so b is analyzed twice.
            fVertices.addAll(others);
        }

        @Override
        public void run() {
            try {
                updateProblems(fVertices);
            } catch (ProjectException e) {
                // When a vertex fails, entries already written in this pass stay, and listeners
                // get no notification for the batch.
                ProjectExceptionHandler.logException(e);
            }
        }
    }
}
