/*
 * Holds a replaceable PathEntryTree and tells registered listeners what changed each time the set
 * of paths is replaced. update builds a new tree under the same root and diffs the old and new
 * trees' entry lists. It then trims each side to the topmost changed entries, swaps the new tree
 * in and calls every listener. Child and root lookups read whichever tree is current.
 */
package com.mathworks.toolbox.cmlinkutils.trees.path;

import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionComparator;
import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionDifference;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.TreeTraversal;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdatablePathEntryTree<T> implements TreeTraversal.ChildLocator<PathEntry<T>,Exception> {

    public interface Listener<T> {

        /**
         *
         * Called when the tree is updated.
         *
         * @param additions - The paths added to the tree.
         * @param deletions - The paths removed from the tree.
         *
         */
        public void treeChanged(Collection<PathEntry<T>> additions, Collection<PathEntry<T>> deletions);

    }

    /**
     * Copy-on-write lets listeners be added or removed while a broadcast is iterating, without
     * affecting that broadcast.
     */
    private final CopyOnWriteArrayList<Listener<T>> fListeners;

    /**
     * Volatile so lookups on other threads see the tree swapped in by update.
     */
    private volatile PathEntryTree<T> fCurrentTree;

    private UpdatablePathEntryTree(PathEntryTree<T> tree){

        fCurrentTree = tree;
        fListeners = new CopyOnWriteArrayList<Listener<T>>();

    }

    public void update(Collection<PathEntry<T>> newPaths){

        PathEntryTree<T> oldTree = fCurrentTree;

        PathEntryTree<T> newTree = PathEntryTree.generateFor(newPaths, fCurrentTree.getRoot());

        Collection<PathEntry<T>> oldTreePaths = oldTree.getAllPaths();
        Collection<PathEntry<T>> newTreePaths = newTree.getAllPaths();

        CollectionDifference<PathEntry<T>> entryDiff = CollectionComparator.compare(oldTreePaths, newTreePaths);

        // Trimming drops entries whose parent changed in the same way; for example, if a and a/b
        // are both new, only a is reported as added.
        Collection<PathEntry<T>> additions = trimChildEntries(entryDiff.getAdditions());
        Collection<PathEntry<T>> deletions = trimChildEntries(entryDiff.getDeletions());

        // The new tree is swapped in before listeners run, so a listener that calls getChildren
        // sees the updated structure.
        fCurrentTree = newTree;

        broadcastChange(additions, deletions);

    }

    private void broadcastChange(Collection<PathEntry<T>> additions, Collection<PathEntry<T>> deletions) {

        for(Listener<T> listener : fListeners) {

            listener.treeChanged(additions, deletions);

        }

    }

    public void addListener(Listener<T> listener){

        fListeners.add(listener);

    }

    public void removeListener(Listener<T> listener){

        fListeners.remove(listener);

    }

    // Keeps only the entries whose parent is not itself in the collection.
    private static <T> Collection<PathEntry<T>> trimChildEntries(Collection<PathEntry<T>> additions) {

        final HashSet<PathEntry<T>> parentLookup = new HashSet<PathEntry<T>>(additions);

        return ListTransformer.transform(additions, new SafeListFilter<PathEntry<T>>() {
            @Override
            public boolean accept(PathEntry<T> obj) {

                // An entry is kept when its parent is not in the set; this always holds when the
                // parent is the root, because getAllPaths never returns the root.
                return !parentLookup.contains(obj.getParent());

            }
        });

    }

    @Override
    public Collection<PathEntry<T>> getChildren(PathEntry<T> thisPath) {

        return fCurrentTree.getChildren(thisPath);

    }

    public PathEntry<T> getRoot(){

        return fCurrentTree.getRoot();

    }

    public static <T> UpdatablePathEntryTree<T> generateFor(Collection<PathEntry<T>> paths, PathEntry<T> root){

        PathEntryTree<T> tree = PathEntryTree.generateFor(paths, root);

        return new UpdatablePathEntryTree<T>(tree);

    }

}
