/*
 * Tracks the available resources of a single type, grouped by the node they sit on, so selectors
 * can draw from chosen nodes. Each node is indexed twice: in a sorted map keyed by its current
 * number of available resources, and in a priority queue ordered by emptiness. Selection takes a
 * node out of both indexes, removes resources from it, and puts it back only if it still has some,
 * so both indexes stay consistent. The static comparators rank whole groups and are used by the
 * selectors to pick which group to draw from.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.ArraySet;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Summarizes and manages resources that are of the same resource type.
 */
class ResourceGroup {

    /**
     * Sorts by enum ordinal, so group order is deterministic when other comparators tie.
     */
    static final Comparator<ResourceGroup> BY_TYPE = Comparator.comparingInt(group -> group.getType().ordinal());
    static final Comparator<ResourceGroup> BY_SIZE = Comparator.comparingInt(ResourceGroup::size);
    /**
     * Walks both groups' node buckets from the largest count down. A group with a larger bucket
     * key comes first; at equal keys, the group with more nodes comes first. Example: A = {4:[n1]}
     * and B = {4:[n2], 2:[n3]} tie on the first bucket, then A runs out, so sizes 4 and 6 are
     * compared and B comes first.
     */
    static final Comparator<ResourceGroup> BY_LARGEST_NODES = (ResourceGroup o1, ResourceGroup o2) -> {
        Iterator<Map.Entry<Integer, TreeSet<ResourceNode>>> nodeMapItr1 = o1.fResourceNodeMap.descendingMap().entrySet().iterator();
        Iterator<Map.Entry<Integer, TreeSet<ResourceNode>>> nodeMapItr2 = o2.fResourceNodeMap.descendingMap().entrySet().iterator();

        while (nodeMapItr1.hasNext() && nodeMapItr2.hasNext()) {
            Map.Entry<Integer, TreeSet<ResourceNode>> entry1 = nodeMapItr1.next();
            Map.Entry<Integer, TreeSet<ResourceNode>> entry2 = nodeMapItr2.next();
            int numResourceComparison = Integer.compare(entry2.getKey(), entry1.getKey());
            if (numResourceComparison != 0) {
                return numResourceComparison;
            }

            numResourceComparison = Integer.compare(entry2.getValue().size(), entry1.getValue().size());
            if (numResourceComparison != 0) {
                return numResourceComparison;
            }
        }

        // Fall back to comparing the total size of the groups
        return Integer.compare(o2.size(), o1.size());
    };
    /**
     * Compares the head of each group's emptiest-node queue, so each group compared needs at least
     * one node.
     */
    static final Comparator<ResourceGroup> BY_EMPTIEST_NODE = Comparator.comparing(group -> group.fEmptiestNodes.peek(), ResourceNode.BY_EMPTINESS.reversed());

    private final Enum<?> fType;
    
    // Maps each number of resources -> resource nodes with those many resources
    // The TreeSets are ordered by node name to make sure that
    // selection is deterministic.
    private final TreeMap<Integer,TreeSet<ResourceNode>> fResourceNodeMap = new TreeMap<>();
    // Keeps track of the emptiest nodes in the event we need to load balance
    private final PriorityQueue<ResourceNode> fEmptiestNodes = new PriorityQueue<>(
            ResourceNode.BY_EMPTINESS.reversed()
            .thenComparing(ResourceNode.BY_NAME));
    /**
     * Counts only available resources; unavailable ones count toward node capacity, not toward
     * this total.
     */
    private int fNumResources;
    
    ResourceGroup(Enum<?> type, ArraySet<Resource> resources, Set<Resource> unavailable) {
        fType = type;

        // Group the resources by node. The capacity of each node counts both its
        // available and its unavailable resources.
        Map<String, ArraySet<Resource>> resourcesByNode = resources.stream()
                .collect(Collectors.groupingBy(Resource::getNode, ArraySet.ofUnique()));
        // Nodes are created only from available resources, so a node whose resources are all
        // unavailable gets no entry here.
        Map<String, Long> unavailableResourceCountsByNode = unavailable.stream()
                .collect(Collectors.groupingBy(Resource::getNode, Collectors.counting()));

        resourcesByNode.forEach((nodeName, nodeResources) -> {
            // A node with 3 available and 1 unavailable resource gets capacity 4.
            int size = nodeResources.size() + unavailableResourceCountsByNode.getOrDefault(nodeName, 0L).intValue();
            ResourceNode node = new ResourceNode(nodeName, nodeResources, size);
            add(node);
        });
        fNumResources += resources.size();
    }
    
    private void add(ResourceNode node) {
        assert !node.isEmpty() : "Should not be inserting an empty node into the map";
        // The map key is the node's current size, so a node must be removed before its size
        // changes and re-added afterwards, or it stays in a stale bucket.
        fResourceNodeMap.compute(node.size(), (size, nodes) ->
                nodes == null ? addTo(new TreeSet<>(ResourceNode.BY_NAME), node) : addTo(nodes, node));
        fEmptiestNodes.add(node);
    }
    private static <E> TreeSet<E> addTo(TreeSet<E> set, E item) {
        set.add(item);
        return set;
    }
    private void remove(ResourceNode node) {
        assert !node.isEmpty() : "Should not be removing empty node fromhe map";
        fResourceNodeMap.compute(node.size(), (size, nodes) -> {
            assert nodes != null : "Should not have node map entry with empty set of nodes";
            // Returning null from compute deletes the bucket, so no empty set is left and
            // firstEntry or lastEntry in select always has a node.
            return nodes.size() > 1 ? removeFrom(nodes, node) : null;
                });
        // PriorityQueue does not reorder an element whose ordering changes, so the node must leave
        // the queue before resources are taken from it.
        fEmptiestNodes.remove(node);
    }
    private static <E> TreeSet<E> removeFrom(TreeSet<E> set, E item) {
        set.remove(item);
        return set;
    }

    Enum<?> getType() {
        return fType;
    }
    
    int size() {
        return fNumResources;
    }
    
    boolean isEmpty() {
        return fNumResources == 0;
    }
    
    Set<Resource> select(int numToSelect, SelectionStrategy selectionStrategy) {
        switch (selectionStrategy) {
            case SMALLEST_NODE_FIRST:
                // Picks the name-first node in the smallest-size bucket; LARGEST_NODE_FIRST uses
                // the largest bucket instead.
                return doSelect(numToSelect, () -> fResourceNodeMap.firstEntry().getValue().first(), true);
            case LARGEST_NODE_FIRST:
                return doSelect(numToSelect, () -> fResourceNodeMap.lastEntry().getValue().first(), true);
            case EMPTIEST_NODE_FIRST_DYNAMICALLY:
                // Passing false takes one resource per pass, so the queue picks the emptiest node
                // again after every single pick.
                return doSelect(numToSelect, fEmptiestNodes::peek, false);
            default:
                assert false : "Unknown selection strategy: " + selectionStrategy;
                return Collections.emptySet();
        }
    }
    
    /**
     * Selects the requested number of resources from this group.
     */
    private Set<Resource> doSelect(int numToSelect, Supplier<ResourceNode> nodeSelector, boolean resetEachNode) {
        assert 0 < numToSelect && numToSelect <= fNumResources : "Not enough resources to perform selection";
        
        Collection<Resource> selectedResources = new ArrayList<>(numToSelect);
        do {
            ResourceNode resourceNode = nodeSelector.get();
            
            // Remove from the map, select, and then add back if it still has resources.
            // This ensures that the map is always properly sorted.
            remove(resourceNode);
            // When resetEachNode is true, the node gives as many resources as are still needed, up
            // to its size. Example: if 5 are needed and the node holds 3, it gives 3 and the loop
            // moves to the next node for the other 2.
            selectedResources.addAll(resourceNode.select(resetEachNode ? Math.min(numToSelect - selectedResources.size(), resourceNode.size()) : 1));
            if (!resourceNode.isEmpty()) {
                add(resourceNode);
            }
        } while (selectedResources.size() < numToSelect);
        
        assert selectedResources.size() == numToSelect : "Failed to select enough resources";
        
        // The group total is reduced once, after the loop; node sizes were already updated inside
        // it.
        fNumResources -= selectedResources.size();
        return ArraySet.ofUnique(selectedResources);
    }

}
