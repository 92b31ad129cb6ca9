/*
 * Builds a parent-to-children index from a flat collection of path entries, filling in every
 * ancestor up to the given root, and answers child lookups for a tree traversal. generateFor
 * inserts each entry. An insert records the entry under its parent, then recurses on that parent
 * the first time the parent is seen.
 */
package com.mathworks.toolbox.cmlinkutils.trees.path;

import com.mathworks.toolbox.shared.computils.collections.TreeTraversal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PathEntryTree<T> implements TreeTraversal.ChildLocator<PathEntry<T>,Exception> {

    private final Map<PathEntry<T>, Collection<PathEntry<T>>> fChildRegistry;
    /**
     * Parents whose own chain up to the root has already been inserted; this stops the recursion
     * from walking the same chain twice.
     */
    private final Collection<PathEntry<T>> fAnalyzedParents;
    private final PathEntry<T> fRoot;

    private PathEntryTree(PathEntry<T> root){

        fChildRegistry = new HashMap<PathEntry<T>, Collection<PathEntry<T>>>();
        fAnalyzedParents = new HashSet<PathEntry<T>>();
        fRoot = root;

    }

    private void insert(PathEntry<T> pathEntry){

        // Reaching the root ends the upward walk, and the root itself is never recorded as a
        // child.
        if(pathEntry.equals(fRoot)){

            return;

        }

        PathEntry<T> parent = pathEntry.getParent();

        Collection<PathEntry<T>> childSet = fChildRegistry.get(parent);

        if(childSet == null){

            childSet = new HashSet<PathEntry<T>>();

        }

        childSet.add(pathEntry);

        fChildRegistry.put(parent, childSet);

        if(!fAnalyzedParents.contains(parent)){

            fAnalyzedParents.add(parent);

            insert(parent);

        }

    }

    /**
     * Returns every entry registered as a child, so the root is never included; a tree built from
     * only the root gives an empty list.
     */
    Collection<PathEntry<T>> getAllPaths() {

        Collection<PathEntry<T>> tempEntries = new ArrayList<PathEntry<T>>();

        for(Collection<PathEntry<T>> paths : fChildRegistry.values()) {

            tempEntries.addAll(paths);

        }

        return tempEntries;

    }

    public PathEntry<T> getRoot() {

        return fRoot;

    }

    @Override
    public Collection<PathEntry<T>> getChildren(PathEntry<T> thisPath) {

        Collection<PathEntry<T>> paths = fChildRegistry.get(thisPath);

        if(paths == null){

            paths = new ArrayList<PathEntry<T>>();

        }

        return paths;
    }

    public static <T> PathEntryTree<T> generateFor(Collection<PathEntry<T>> paths, PathEntry<T> root){

        PathEntryTree<T> tree = new PathEntryTree<T>(root);

        for(PathEntry<T> path : paths){

            tree.insert(path);

        }

        return tree;

    }

}
