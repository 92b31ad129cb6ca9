package com.mathworks.toolbox.slproject.project.util.graph.layouts.balloon;

import edu.uci.ics.jung.graph.Tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.TreeMap;

/**
 * The engine performs some key computations on a tree, whose results
 * will be reused several times in the execution of the layout algorithm
 */
public class TreeStructuralPropertiesCache<V, E> implements BoxBasedCoordinateManager.TreeLayoutTools<V>
{
    // The input
    private Tree<V, E> fTree;

    // The end results of the computation
    /** Map vertex -> map offspring count -> child nodes */
    private Map<V, NavigableMap<Integer, List<V>>> fOffspringSortedChildren = new HashMap<V, NavigableMap<Integer, List<V>>>();
    /** Map: node <-> offspring count */
    private Map<V, Integer> fOffspring = new HashMap<V, Integer>();
    /** Map: node <-> average children offspring count */
    private Map<V, Double> fAverageChildrenOffspring = new HashMap<V, Double>();
    
    /**
     * All maps are filled eagerly. Only vertices reachable from the root get entries, so lookups
     * for any other vertex throw NullPointerException.
     */
    public TreeStructuralPropertiesCache(final Tree<V, E> tree)
    {
        this.fTree = tree;
        computeMaxChildren();
        fOffspring.put(fTree.getRoot(), 0); // the root starts the recursion
        computeOffspringBasedProperties(fTree.getRoot()); // initialize the maps
    }
    
    // Implementation of the interface methods  /////////////////////////////////////////
    
    public double getOffspringCount(final V vertex)
    {
        // 0 for a leaf, otherwise the size of the subtree including the vertex. A vertex with two
        // leaf children gives 3.
        return fOffspring.get(vertex);
    }
    
    public double getAverageOffspring(final V vertex)
    {
        // This is the subtree size divided by the child count, not the mean of the children's
        // counts; for example, 3 / 2 = 1.5. Leaves give 0.0.
        return fAverageChildrenOffspring.get(vertex);
    }
    
    /**
     * Returns the sorted list of children in the order starting from the
     * node that has the most offspring number to the node that has the lowest one
     *
     * @param vertex the vertex whose children need to be sorted
     * @return the sorted list of such children
     */
    public Collection<V> getSortedChildren(final V vertex)
    {
        final List<V> result = new ArrayList<V>();
        // The largest key comes first. Children with equal keys keep the order in which
        // getChildren returned them. A leaf yields an empty list.
        final NavigableSet<Integer> rankSet = fOffspringSortedChildren.get(vertex).descendingKeySet();
        for (final Integer rank : rankSet)
        {
            result.addAll(fOffspringSortedChildren.get(vertex).get(rank));
        }
        return result;
    }

    // Private: tree properties pre-computations  ///////////////////////////

    /**
     * Places the child into the map offspring -> children of its parent node.
     * The map's parent entry must already have been initialised.
     *
     * @param child a child of some parent node
     * @param offspring the offspring value used as the key for the child
     */
    private void addChildToSortedMap(final V child, final int offspring)
    {
        // The parent's map already exists, because a vertex's map is created before its children
        // are visited. Keys are subtree sizes, so a leaf child is filed under 1 rather than its
        // stored 0.
        final Map<Integer, List<V>> sortedMap = fOffspringSortedChildren.get(fTree.getParent(child));
        if (sortedMap.containsKey(offspring))
        {
            sortedMap.get(offspring).add(child);
        }
        else
        {
            final List<V> newOffspringNodes = new ArrayList<V>();
            newOffspringNodes.add(child);
            sortedMap.put(offspring, newOffspringNodes);
        }
    }
    
    private void computeMaxChildren()
    {
        double result = 0.0;
        for (final V vertex : fTree.getVertices())
        {
            result = Math.max(result, fTree.getChildCount(vertex));
        }
    }
    
    /**
     * Computes the offspring count for each node
     * of the tree, as well as mapping the nodes to their children
     * grouped by offspring count
     *
     * @param root the starting point of the computation
     * @return the number of nodes in the subtree rooted at the given vertex
     */
    private int computeOffspringBasedProperties(final V root)
    {
        // The TreeMap is ascending; getSortedChildren reads it through descendingKeySet.
        fOffspringSortedChildren.put(root, new TreeMap<Integer, List<V>>()); // the order will be reversed later, anyway
        
        // A leaf doesn't have offspring
        if (fTree.getChildren(root).isEmpty())
        {
            fOffspring.put(root, 0);
            fAverageChildrenOffspring.put(root, 0.0);
            // Counts as subtree size 1, although the stored offspring count of a leaf is 0.
            return 1; // 1 = just this node
        }
        
        // A non-terminal node will have a number of offspring
        int offSum = 0; // sum over all children of the sizes of their subtrees
        for (final V child : fTree.getChildren(root))
        {
            // Recursion depth equals the tree height.
            final int childOffspring = computeOffspringBasedProperties(child);
            addChildToSortedMap(child, childOffspring);
            offSum += childOffspring;
        }
        
        fOffspring.put(root, offSum + 1);
        // The child count is at least 1 here, so there is no division by zero.
        fAverageChildrenOffspring.put(root, fOffspring.get(root) / (double)(fTree.getChildCount(root)));
        
        return offSum + 1;
    }
}
