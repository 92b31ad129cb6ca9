package com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.ArraySet;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

/**
 * Defines custom functionality to override the logic for selecting resources
 * for a given scheduling strategy.
 */
public interface ResourceSelector {
    
    /**
     * Default selector that uses a best fit approach that selects from the smallest resource
     * groups available first.
     */
    ResourceSelector STANDARD = new ResourceSelector() {

        // Groups are taken whole or in part, smallest first. Ties go to groups with smaller
        // largest nodes, then to type. Relies on numToSelect not exceeding the total; otherwise
        // next() throws NoSuchElementException.
        @Override
        public Set<Resource> select(int numToSelect, ArraySet<ResourceGroup> resourceGroups) {
            // Best fit with smallest groups first, preferring groups with smaller resource nodes.
            // Within each group the smallest resource nodes are chosen first.
            Collection<Resource> selectedResources = new ArrayList<>(numToSelect);
            Iterator<ResourceGroup> groupItr = resourceGroups.sorted(
                    ResourceGroup.BY_SIZE.thenComparing(ResourceGroup.BY_LARGEST_NODES.reversed())
                    .thenComparing(ResourceGroup.BY_TYPE)).iterator();
            do {
                ResourceGroup group = groupItr.next();
                int numToWithdraw = Math.min(numToSelect - selectedResources.size(), group.size());
                selectedResources.addAll(group.select(numToWithdraw, SelectionStrategy.SMALLEST_NODE_FIRST));
            } while (selectedResources.size() < numToSelect);
    
            return ArraySet.ofUnique(selectedResources);
        }
        
        // Every group passed in can hold numToSelect. The smallest is picked, preferring larger
        // nodes, and it draws from its largest nodes first so fewer nodes are used.
        @Override
        public Set<Resource> selectSameType(int numToSelect, ArraySet<ResourceGroup> resourceGroups) {
            // Best fit with smallest buckets and larger resource nodes first
            return Collections.min(resourceGroups, ResourceGroup.BY_SIZE
                    .thenComparing(ResourceGroup.BY_LARGEST_NODES)
                    .thenComparing(ResourceGroup.BY_TYPE))
                    .select(numToSelect, SelectionStrategy.LARGEST_NODE_FIRST);
        }
        
    };

    /**
     * Selector aimed at providing an approximation to load balancing of selected
     * workers within the context of resources available at any given processing cycle.
     * <p>
     * This selector prioritizes the selection of workers from the emptiest nodes
     * of each resource type while taking the total size of each resource group into 
     * secondary consideration.
     */
    ResourceSelector LOAD_BALANCING = new ResourceSelector() {
        
        // Each resource may come from a different group. Picking the minimum again per resource
        // follows the emptiest node as it changes.
        @Override
        public Set<Resource> select(int numToSelect, ArraySet<ResourceGroup> resourceGroups) {
            Collection<Resource> selectedResources = new ArrayList<>(numToSelect);
            
            Comparator<ResourceGroup> comparator = ResourceGroup.BY_EMPTIEST_NODE
                    .thenComparing(ResourceGroup.BY_SIZE)
                    .thenComparing(ResourceGroup.BY_LARGEST_NODES.reversed())
                    .thenComparing(ResourceGroup.BY_TYPE);
            
            // Take one at a time from the group with the emptiest node.
            // The group needs to be re-evaluated again for each resource selection since the emptiest
            // node will change each time.
            for (int i = 0; i < numToSelect; i++) {
                selectedResources.addAll(
                            Collections.min(resourceGroups, comparator)
                        .select(1, SelectionStrategy.EMPTIEST_NODE_FIRST_DYNAMICALLY));
            }
            
            return ArraySet.ofUnique(selectedResources);
        }
        
        // All resources come from one group, the one whose emptiest node is emptiest, and are
        // spread across that group's nodes one at a time.
        @Override
        public Set<Resource> selectSameType(int numToSelect, ArraySet<ResourceGroup> resourceGroups) {
            return Collections.min(resourceGroups, ResourceGroup.BY_EMPTIEST_NODE
                    .thenComparing(ResourceGroup.BY_SIZE)
                    .thenComparing(ResourceGroup.BY_LARGEST_NODES)
                    .thenComparing(ResourceGroup.BY_TYPE))
                    .select(numToSelect, SelectionStrategy.EMPTIEST_NODE_FIRST_DYNAMICALLY);
        }
        
        };
    
    /**
     * Selects the requested number of resources from the given set of resource groups.
     * This number is guaranteed to be less than or equal to the total number of resources
     * available in all groups combined.
     */
    Set<Resource> select(int numToSelect, ArraySet<ResourceGroup> resourceGroups);
    
    /**
     * Selects the requested number of resources from a single resource group.
     * This number is guaranteed to be less than or equal to the number of resources
     * in each of the given groups.
     */
    Set<Resource> selectSameType(int numToSelect, ArraySet<ResourceGroup> resourceGroups);
    
}
