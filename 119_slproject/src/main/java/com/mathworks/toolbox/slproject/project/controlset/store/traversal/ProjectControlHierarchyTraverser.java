/*
 * Orders the projects reachable from a set of roots through a parent-to-children map, then hands
 * each one to a processor. The constructor does all the ordering with a breadth-first walk of
 * explore nodes, each carrying its ancestor set. This fills a process queue in which a project is
 * moved to the end whenever it is reached again, so it lands behind every parent that reaches it.
 * run drains that queue from the front for breadth-first processors and from the back for
 * depth-first ones, so depth-first sees children before parents.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.traversal;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;

public class ProjectControlHierarchyTraverser {

    /**
     * This is the walk frontier, and each node carries the ancestors on the path that reached it.
     */
    private final Deque<ExploreNode> fExploreQueue = new ArrayDeque<>();
    /**
     * Final processing order, filled during construction and emptied by run.
     */
    private final Deque<LoadedProject> fProcessQueue = new ArrayDeque<>();

    /**
     * The constructor needs to know the rules of the hierarchy and a collection of
     * LoadedProject graph roots. It will set up the Explore- and Process- queues.
     *
     * @param cxRules - map of LoadedProject to its children (the rules);
     * @param roots - collection of LoadedProject roots.
     */
    public ProjectControlHierarchyTraverser(final Map<LoadedProject, Collection<LoadedProject>> cxRules,
                                            Collection<LoadedProject> roots) throws ProjectException {

        fExploreQueue.addAll(ListTransformer.transform(roots, new SafeTransformer<LoadedProject, ExploreNode>() {
            @Override
            public ExploreNode transform(LoadedProject plp) {
                return new ExploreNode(plp, new ArrayList<LoadedProject>());
            }
        }));
        fProcessQueue.addAll(roots);

        while (!fExploreQueue.isEmpty()) {
            ExploreNode exploreNode = fExploreQueue.removeFirst();
            if (exploreNode == null) { continue; }
            final Collection<LoadedProject> children = cxRules.get(exploreNode.getLoadedProject());
            if (children != null) {
                process(children, exploreNode.makeParent());
            }
        }
    }

    private void process(Collection<LoadedProject> children, Collection<LoadedProject> parentage) {
        for (LoadedProject child : children) {
            // A child that is already an ancestor on this path is skipped, so cycles in the rules
            // end instead of looping.
            if (parentage.contains(child)) { continue; }
            // Moving an already queued project to the end keeps it behind each parent. With A ->
            // C, B and B -> C, the queue goes A, C, B and then A, B, C.
            if (fProcessQueue.contains(child)) { fProcessQueue.remove(child); }
            fProcessQueue.addLast(child);
            fExploreQueue.addLast(new ExploreNode(child, parentage));
        }
    }

    /**
     * Once constructed the hierarchy is traversed based on this {@link Processor}
     */
    public void run(final Processor processor) throws ProjectException {
        while (!fProcessQueue.isEmpty()) {
            // The queue is consumed, so a second run on the same instance processes nothing. A
            // ProjectException stops the run and leaves the remaining projects queued.
            execute((processor.isDepthFirst() ? fProcessQueue.removeLast() : fProcessQueue.removeFirst()), processor);
        }
    }


    private static void execute(LoadedProject lp, Processor processor) throws ProjectException {
        if (lp != null) {
            processor.process(lp);
        }
    }

    private static class ExploreNode {
        private final LoadedProject fLoadedProject;
        private final Collection<LoadedProject> fParents;

        private ExploreNode(LoadedProject loadedProject, final Collection<LoadedProject> parents) {
            fLoadedProject = loadedProject;
            fParents = new HashSet<>(parents);
        }

        private LoadedProject getLoadedProject() {
            return fLoadedProject;
        }

        private Collection<LoadedProject> getParents() {
            return fParents;
        }

        /**
         * Ancestor set for this node's children: a copy of its own ancestors plus itself.
         */
        private Collection<LoadedProject> makeParent() {
            Collection<LoadedProject> childParents = new HashSet<>(getParents());
            childParents.add(getLoadedProject());
            return childParents;
        }
    }
}
