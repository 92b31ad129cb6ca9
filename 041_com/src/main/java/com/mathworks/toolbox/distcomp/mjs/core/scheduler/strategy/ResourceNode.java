package com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.ArraySet;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;

import java.util.Comparator;
import java.util.Set;

/**
 * Represents a node that contains a subset of resources belonging to the same resource group.
 */
class ResourceNode {
    
    static final Comparator<ResourceNode> BY_NAME = Comparator.comparing(ResourceNode::getName);
    static final Comparator<ResourceNode> BY_SIZE = Comparator.comparingInt(ResourceNode::size);
    /**
     * Emptier means a larger (free - 1) / capacity. It is compared by cross-multiplying in long to
     * avoid division. Example: free 3 of 4 gives 2/4, free 4 of 8 gives 3/8, so the first node is
     * emptier. Ties go to the larger capacity.
     */
    static final Comparator<ResourceNode> BY_EMPTINESS = (o1, o2) -> {
        // Emptiness is defined by capacity available.
        // A node is considered emptier if adding a single extra worker results in lower capacity
        // utilization if it were fully utilized.

        // Compare capacity utilization if adding one additional worker
        int comparison = Long.compare(o2.fCapacity * (o1.fResources.size()-1),
                o1.fCapacity * (o2.fResources.size()-1));
        if (comparison == 0) {
            // Compare by fixed capacity
            comparison = Long.compare(o1.fCapacity, o2.fCapacity);
        }
        return comparison;
    };
    
    private final String fName;
    
    private ArraySet<Resource> fResources;
    
    private long fCapacity;
    
    ResourceNode(String name, ArraySet<Resource> resources, int maxCapacity) {
        fName = name;
        // Sorted by name, so select() always removes the lowest-named resources first. Capacity
        // stays fixed while resources are removed.
        fResources = resources.sorted(Comparator.comparing(Resource::getName));
        fCapacity = maxCapacity;
    }

    String getName() {
        return fName;
    }
    
    int size() {
        return fResources.size();
    }
    
    boolean isEmpty() {
        return fResources.isEmpty();
    }
    
    /**
     * Removes the given number of resources from this node.
     * The resources are chosen in order of resource name.
     */
    Set<Resource> select(int numToSelect) {
        assert numToSelect > 0 : "Should always select a non-trivial number of resources";
        // Requires numToSelect <= size(). The first numToSelect resources by name are taken.
        ArraySet<Resource> selectedResources = fResources.subset(0, numToSelect);
        
        // Only keep the unselected resources in the set.
        fResources = fResources.subset(numToSelect, size());
        return selectedResources;
    }

}
