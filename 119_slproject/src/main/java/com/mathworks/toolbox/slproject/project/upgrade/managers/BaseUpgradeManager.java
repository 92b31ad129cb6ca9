/*
 * Drives the upgrade of files in a dependency graph and collects every outcome in one
 * UpgradeResultBuilder. Construction finds the file vertices the check runner applies to and
 * orders them by a greedy linear ordering of the graph. It then enables all of those files and
 * every check. analyze and upgrade walk the selected files in that order. Once no remaining
 * selected file is upstream of a file just processed, the runner's cleanUp is called on the
 * selected files downstream of it. cancel makes later files get not-run results, and final actions
 * are wrapped so they report into the same builder.
 */
package com.mathworks.toolbox.slproject.project.upgrade.managers;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.project.upgrade.DelegateRunner;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeResultBuilder;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.AutomaticFinalAction;
import com.mathworks.toolbox.slproject.project.upgrade.util.CheckRunnerGroupListener;
import com.mathworks.toolbox.slproject.project.upgrade.util.ExceptionFilteringRunner;
import com.mathworks.toolbox.slproject.project.upgrade.util.Utils;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.GreedyLinearOrdering;
import com.mathworks.toolbox.slproject.project.util.graph.management.JUNGGraphAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseUpgradeManager implements UpgradeManager {
    private final DependencyGraph fGraph;
    /**
     * Upgradable vertices in processing order, rebuilt by setUpgradeRoots; it is copy-on-write, so
     * iteration works on a snapshot even if the list is replaced meanwhile.
     */
    private final List<DependencyVertex> fVertices = new CopyOnWriteArrayList<DependencyVertex>();
    /**
     * Per-file selection flag; getSelectedFiles treats a file missing from this map the same as
     * one mapped to false.
     */
    private final Map<File, Boolean> fFilesToUpgrade = new ConcurrentHashMap<File, Boolean>();
    private final CheckRunner fCheckRunner;
    /**
     * Used by this class itself to announce ranAnalysisOn after each analysis pass.
     */
    private final CheckRunnerGroupListener fRunnerListeners = new CheckRunnerGroupListener();
    private final UpgradeResultBuilder fUpgradeResultBuilder;
    /**
     * Maps each check to whether it is enabled; LinkedHashMap keeps the order in which checks were
     * added, and every access is guarded by synchronizing on this map.
     */
    private final Map<Check, Boolean> fChecks = new LinkedHashMap<Check, Boolean>();
    /**
     * Set when runAnalysis finds a file needing neither pre-analysis nor post-fix analysis; from
     * then on fix uses FIX_AFTER_ANALYSIS_MODE, and nothing in this class sets it back to false.
     */
    private final AtomicBoolean fUpgradeResumed = new AtomicBoolean(false);
    /**
     * Read once per file in analyze and upgrade, so a cancel lets the current file finish.
     */
    private final AtomicBoolean fCancelAnalysis = new AtomicBoolean(false);

    public BaseUpgradeManager(DependencyGraph graph) throws ProjectException {
        this(graph, new DelegateRunner());
    }

    public BaseUpgradeManager(DependencyGraph graph, CheckRunner checkRunner) {
        fGraph = graph;
        // The wrapper gets the same vertex list and selection map that this class fills and
        // updates.
        fCheckRunner = new ExceptionFilteringRunner(checkRunner, Utils.createFileSelector(fVertices, fFilesToUpgrade));
        fUpgradeResultBuilder = new UpgradeResultBuilder();
        fCancelAnalysis.set(false);
        // Both setup calls query fCheckRunner, so they must follow its assignment above.
        setUpgradeRoots(true);
        storeAndSelectAllChecks(true);
    }

    @Override
    public void analyze(Collection<File> selectedFiles) throws Exception {
        // Two separate ordered lists are used: this one shrinks as cleanup removes processed
        // files, while the loop iterates a fresh copy that those removals do not touch.
        Collection<File> selectedFilesInGraphOrder = getGraphOrderedListOf(selectedFiles);
        for (File currentFile : getGraphOrderedListOf(selectedFiles)) {
            if (analysisCancelled()) {
                // Only enabled checks that apply to this file are recorded as not run.
                Collection<Check> checks = getChecks(currentFile);
                fUpgradeResultBuilder.addNotRunResult(currentFile, checks);
            } else {
                runAnalysis(currentFile, CheckRunner.State.ANALYSIS_ONLY);

                //once no remaining file is upstream of the current file, clean up its downstream subgraph
                cleanupFullyProcessedSubGraph(selectedFilesInGraphOrder, currentFile);
            }
        }
    }

    private void runAnalysis(File file, CheckRunner.State state) throws Exception {
        // Three cases: if pre-analysis is needed, all enabled applicable checks run; if fixes have
        // run, only checks the builder lists for post-analysis run; otherwise the check list stays
        // empty and the upgrade is marked resumed.
        boolean preCheckNeedsRunning = fUpgradeResultBuilder.preAnalysisNeedsRunning(file);
        boolean fixesHaveRun = fUpgradeResultBuilder.fixesHaveRun(file);

        Collection<Check> checks = new ArrayList<Check>();
        if (preCheckNeedsRunning) {
            checks.addAll(getChecks(file)); // all selected checks
        } else if (fixesHaveRun) {
            checks.addAll(fUpgradeResultBuilder.getChecksRequiringPostAnalysis(file));
        } else {
            fUpgradeResumed.set(true);
        }

        // Runs even with an empty check list, so results are still added and listeners still hear
        // about the file.
        Map<Check, Result<Result.OfCheck>> checkResults = fCheckRunner.runChecks(checks, file, state, fGraph);
        fUpgradeResultBuilder.addCheckResult(file, checkResults);
        // Listeners are told only after the results are stored, so they can read them from the
        // builder.
        fRunnerListeners.ranAnalysisOn(file);
    }

    @Override
    public void upgrade(Collection<File> selectedFiles) throws Exception {
        Collection<File> selectedFilesInGraphOrder = getGraphOrderedListOf(selectedFiles);
        for (File currentFile : getGraphOrderedListOf(selectedFiles)) {
            if (analysisCancelled()) {
                Collection<Check> checks = getChecks(currentFile);
                fUpgradeResultBuilder.addNotRunResult(currentFile, checks);
            } else {
                // The order matters: pre-fix analysis fills the results that getChecksToFix reads,
                // and post-fix analysis then sees fixesHaveRun and runs only the post-analysis
                // checks.
                runAnalysis(currentFile, CheckRunner.State.PRE_FIX_ANALYSIS);
                fix(currentFile);
                runAnalysis(currentFile, CheckRunner.State.POST_FIX_ANALYSIS);

                //once no remaining file is upstream of the current file, clean up its downstream subgraph
                cleanupFullyProcessedSubGraph(selectedFilesInGraphOrder, currentFile);
            }
        }
    }

    private void fix(File file) throws Exception {
        // Once any file was found needing no analysis, fixes for this and all later files use
        // FIX_AFTER_ANALYSIS_MODE.
        CheckRunner.State state = fUpgradeResumed.get() ? CheckRunner.State.FIX_AFTER_ANALYSIS_MODE : CheckRunner.State.FIX;
        Collection<Check> checksToFix = fUpgradeResultBuilder.getChecksToFix(file);
        Map<Check, Result<Result.OfFix>> fixResults = fCheckRunner.fix(checksToFix, file, state, fGraph);
        fUpgradeResultBuilder.addFixResult(file, fixResults);
    }

    private List<File> getGraphOrderedListOf(Collection<File> files) {
        // getUpgradableFiles is already in processing order, and retainAll keeps that order while
        // dropping unselected files; passed files that are not upgradable are ignored.
        List<File> filesInGraphOrder = getUpgradableFiles();
        filesInGraphOrder.retainAll(files);
        return filesInGraphOrder;
    }

    private void cleanupFullyProcessedSubGraph(Collection<File> filesInGraphOrder, File currentFile) {
        // The collection holds the files still to be processed in this pass, so removing the
        // current file leaves only those still pending.
        filesInGraphOrder.remove(currentFile);
        DependencyVertex vertex = fGraph.findVertex(currentFile);

        // Cleanup waits while any pending file is upstream of this one, since processing that file
        // could still need it. For example, if pending X is upstream of current C, nothing is
        // cleaned now, and C is covered later by the cleanup of X's downstream subgraph.
        if (isIntersectionSubGraphEmpty(vertex, filesInGraphOrder)) {
            cleanupSubGraphOf(vertex);
        }
    }

    private boolean isIntersectionSubGraphEmpty(DependencyVertex vertex, Collection<File> referredFiles) {
        Collection<DependencyVertex> referredSubGraphVertices = GraphUtils.getVertices(fGraph, referredFiles);
        Collection<DependencyVertex> upgradeUpstream = GraphUtils.getAllUpstreamVertices(fGraph, Arrays.asList(vertex));
        // Leaves only the upstream vertices that are still pending files; empty means nothing
        // pending depends on this vertex.
        upgradeUpstream.retainAll(referredSubGraphVertices);

        return upgradeUpstream.isEmpty();
    }

    private void cleanupSubGraphOf(DependencyVertex vertex) {
        Collection<DependencyVertex> upgradeSubGraphVertices = GraphUtils.getAllDownstreamVertices(fGraph, Arrays.asList(vertex));
        // Restricts cleanup to selected files; vertices that are not files are also dropped.
        retainFilesInVertices(upgradeSubGraphVertices, getSelectedFiles());

        //clean up the files which are no longer needed to refer to
        for (DependencyVertex vertexToUpdate : new HashSet<DependencyVertex>(upgradeSubGraphVertices)) {
            fCheckRunner.cleanUp(vertexToUpdate.getFile());
        }
    }

    // Remove all vertices that are not files in filesToRetainByVertex from allReachableFilesFromVertex
    private static void retainFilesInVertices(Collection<DependencyVertex> allReachableFilesFromVertex, Collection<File> filesToRetainByVertex) {
        // Iterates a copy because removing from the collection while iterating it directly would
        // fail.
        for (DependencyVertex vertex : new ArrayList<DependencyVertex>(allReachableFilesFromVertex)) {
            if (!vertex.isFile() || !filesToRetainByVertex.contains(vertex.getFile())) {
                allReachableFilesFromVertex.remove(vertex);
            }
        }
    }

    @Override
    public UpgradeResult getResults() {
        return fUpgradeResultBuilder.build();
    }

    @Override
    public Collection<Check> getChecks() {
        Collection<Check> allChecks;
        synchronized (fChecks) {
            allChecks = fChecks.keySet();
        }
        return allChecks;
    }

    @Override
    public Collection<Check> getEnabledChecks() {
        Collection<Check> enabledChecks;
        synchronized (fChecks) {
            // Enabled checks pass through unchanged and disabled ones map to null; the unboxing is
            // safe because every key came from setCheck with a primitive boolean.
            enabledChecks = ListTransformer.transform(fChecks.keySet(), new SafeTransformer<Check, Check>() {
                @Override
                public Check transform(Check check) {
                    return fChecks.get(check) ? check : null;
                }
            });
        }
        return enabledChecks;
    }

    private Collection<Check> getChecks(File file) throws Exception {
        // Intersects the runner's checks for this file with the enabled ones using equals, so
        // representation checks match by ID; retainAll changes the collection the runner returned.
        Collection<Check> applicableChecks = fCheckRunner.getChecks(file);
        applicableChecks.retainAll(getEnabledChecks());
        return applicableChecks;
    }

    @Override
    public boolean isCheckEnabled(Check check) {
        boolean enabled;
        synchronized (fChecks) {
            // The containsKey test stops an unknown check from unboxing a null value.
            enabled = fChecks.keySet().contains(check) && fChecks.get(check);
        }
        return enabled;
    }

    @Override
    public void setCheck(Check check, boolean enabled) {
        synchronized (fChecks) {
            fChecks.put(check, enabled);
        }
    }

    @Override
    public void setFile(File fileToSet, boolean enabled) {
        // ConcurrentHashMap rejects null keys, so a null file throws NullPointerException.
        fFilesToUpgrade.put(fileToSet, enabled);
    }

    private void setAllVertices(List<DependencyVertex> vertices, boolean fClearPrevious) {
        for (DependencyVertex vertex : vertices) {
            // With fClearPrevious true every file is enabled again; with false only files not yet
            // in the map are added, so existing choices are kept.
            if (!fFilesToUpgrade.containsKey(vertex.getFile()) || fClearPrevious) {
                setFile(vertex.getFile(), true);
            }
        }
    }

    @Override
    public List<File> getSelectedFiles() {
        List<File> files = new ArrayList<File>();
        for (File file : getUpgradableFiles()) {
            // A file that is missing or mapped to false is skipped; the result keeps the
            // processing order of getUpgradableFiles.
            if (!fFilesToUpgrade.containsKey(file) || !fFilesToUpgrade.get(file)) {
                continue;
            }
            files.add(file);
        }
        return files;
    }

    @Override
    public List<File> getUpgradableFiles() {
        List<File> files = new ArrayList<File>();
        for (DependencyVertex vertex : fVertices) {
            if (vertex.isFile()) {
                files.add(vertex.getFile());
            }
        }
        return files;
    }

    private void setUpgradeRoots(boolean fClearPrevious) {
        Collection<DependencyVertex> vertices = fGraph.getAllVertices();
        Set<DependencyVertex> upgradeRoots = new HashSet<DependencyVertex>();

        for (DependencyVertex vertex : vertices) {
            // A vertex is chosen when it is a file the runner applies to; its downstream vertices
            // that pass the same test are also added, and the set removes duplicates.
            if (vertex.isFile() && fCheckRunner.isApplicable(vertex.getFile())) {
                upgradeRoots.add(vertex);
                addDownstreamApplicableVertices(upgradeRoots, vertex);
            }
        }

        JUNGGraphAdapter<DependencyVertex, DependencyEdge> gadapter = new JUNGGraphAdapter<DependencyVertex, DependencyEdge>(fGraph);
        final GreedyLinearOrdering<DependencyVertex, DependencyEdge> orderer =
                new GreedyLinearOrdering<DependencyVertex, DependencyEdge>();

        // The ordering covers the whole graph, not just the chosen vertices, so every chosen
        // vertex has a position to sort by.
        final Map<DependencyVertex, Integer> ordering = orderer.createOrdering(gadapter)
                .getLinearOrdering();

        ArrayList<DependencyVertex> roots = new ArrayList<DependencyVertex>(upgradeRoots);
        Collections.sort(roots, new Comparator<DependencyVertex>() {
            @Override
            public int compare(DependencyVertex vertex1, DependencyVertex vertex2) {
                int vertex1Order = ordering.get(vertex1);
                int vertex2Order = ordering.get(vertex2);
                // Arguments are swapped, so the sort is descending: a vertex at position 3 comes
                // before one at position 1.
                return Integer.compare(vertex2Order, vertex1Order);
            }
        });

        fVertices.clear();
        fVertices.addAll(roots);

        // Called after fVertices is refilled so that the selection map covers the new vertex list.
        setAllVertices(roots, fClearPrevious);
    }

    private void storeAndSelectAllChecks(boolean fClearPrevious) {
        for (Check check : fCheckRunner.getChecks()) {
            // Same rule as setAllVertices: fClearPrevious true enables every check, false adds
            // only new ones enabled.
            if (!fChecks.containsKey(check) || fClearPrevious) {
                setCheck(check, true);
            }
        }
    }

    @Override
    public void addListener(UpgradeManager.Listener listener) {
        //no-op
    }

    @Override
    public void removeListener(UpgradeManager.Listener listener) {
        //no-op
    }

    @Override
    public void addRunnerListener(CheckRunner.Listener listener) {
        // Registered in both places: the group listener gets this class's ranAnalysisOn calls, and
        // the runner delivers its own events.
        fRunnerListeners.addListener(listener);
        fCheckRunner.addListener(listener);
    }

    @Override
    public void removeRunnerListener(CheckRunner.Listener listener) {
        fRunnerListeners.removeListener(listener);
        fCheckRunner.removeListener(listener);
    }

    @Override
    public List<AutomaticFinalAction> getFinalActions() {
        List<AutomaticFinalAction> finalActions = new ArrayList<AutomaticFinalAction>();
        List<AutomaticFinalAction> originalFinalActions = fCheckRunner.getFinalActions();
        for (AutomaticFinalAction finalAction : originalFinalActions) {
            // Each runner action is wrapped with the shared builder, so manual actions it later
            // produces, and cross-file info it adds, appear in getResults.
            finalActions.add(finalAction.createReportingFinalAction(fUpgradeResultBuilder));
        }
        return finalActions;
    }

    private void addDownstreamApplicableVertices(Collection<DependencyVertex> roots, DependencyVertex root) {
        // Only vertices the graph returns as downstream of root are considered, each tested for
        // being a file the runner applies to.
        Collection<DependencyVertex> downstreamVertices = fGraph.getDownstreamVertices(root);
        for (DependencyVertex vertex : downstreamVertices) {
            if (vertex.isFile() && fCheckRunner.isApplicable(vertex.getFile())) {
                roots.add(vertex);
            }
        }
    }

    private boolean analysisCancelled() {
        return fCancelAnalysis.get();
    }

    @Override
    public void cancel() {
        // Only sets the flag; analyze and upgrade check it before each file, so work already
        // started on a file completes.
        fCancelAnalysis.set(true);
    }
}
