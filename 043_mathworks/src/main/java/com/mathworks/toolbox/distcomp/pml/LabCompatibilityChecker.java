package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utility class for the ParallelContext to use.  This Singleton generates Worker-groups on creation,
 * and provides methods to see if two computers are compatible, and to partition workers into compatible groups.
 */
public final class LabCompatibilityChecker {
     
    /** 
     * Compatible labs groups. Computer types in the same group are considered compatible.
     */
    public static final String[][] COMPATIBLE_COMPUTER_GROUPS = {
        { "GLNXA64", "MACI64"}, 
        { "PCWIN64" }, 
        { "GLNX86", "MACI" }, 
        { "PCWIN" },  
        { "MAC" }, 
        { "SOL64" }
    };
    
    /** Singleton instance */
    private static LabCompatibilityChecker sLabCompatibilityChecker = null;
    
    /**
     * Mapping between the type of a computer and its index in COMPATIBLE_COMPUTER_GROUPS.
     */
    private static Map<String, Integer> sComputerToGroupMap  = new HashMap<String, Integer>();
    
    /** Constructor. Set up the singleton */
    private LabCompatibilityChecker(){
        // Set up map from lab types to group numbers.
        for (int ii = 0; ii < COMPATIBLE_COMPUTER_GROUPS.length; ii++) {
            // The map is static but filled here, so it is ready once the first instance exists. If
            // a type were listed in two groups, the later group's index would win, because put
            // overwrites.
            for (int jj = 0; jj < COMPATIBLE_COMPUTER_GROUPS[ii].length; jj++) {
                sComputerToGroupMap.put(COMPATIBLE_COMPUTER_GROUPS[ii][jj], new Integer(ii));
            }
        }
    }
    
    /**
     * True if the 2 computers are in the same compatible group
     * @param aComputerType the first computer type
     * @param anotherComputerType the second computer type
     * @return boolean - true if both computer types are known and in the same group
     */
    public boolean areComputersCompatible(
                String aComputerType, 
                String anotherComputerType){
        // A type missing from COMPATIBLE_COMPUTER_GROUPS has no group number. Such a type is never
        // compatible with anything, including an identical unknown type.
        if (getWorkerGroupNumber(aComputerType) == null  || getWorkerGroupNumber(anotherComputerType)  == null) {
            return false;
        }
        return getWorkerGroupNumber(aComputerType).equals(
                getWorkerGroupNumber(anotherComputerType)
        );
    }
    
    /**
     * Static utility method to get the Instance of the LabCompatibilityChecker.
     * @return LabCompatibilityChecker - instance.
     */
    public static LabCompatibilityChecker instance() {
        if (sLabCompatibilityChecker == null) {
            sLabCompatibilityChecker = new LabCompatibilityChecker();
        }
        
        return sLabCompatibilityChecker;
    }
    
    /**
     * Categorise the matlab Workers Array into separate compatible sub-arrays.
     * Compatible matlab workers are those that are in the same COMPATIBLE_COMPUTER_GROUPS subdivision.
     *   
     * @param matlabWorkers - Array of workers to select compatible labs from.
     * @return Worker[][] matlab-workers - a partition of the given matlabworkers, ordered by group number.
     */
    Worker[][] getCompatibleLabs(Worker[] matlabWorkers) {
        // A TreeMap keeps the groups in ascending group number, so PCWIN64 workers (group 1) come
        // out before GLNX86 or MACI workers (group 2).
        TreeMap<Integer, List<Worker>> groups = new TreeMap<Integer, List<Worker>>();
        
        // Form the groups of matlab workers based on their type:
        for (Worker w : matlabWorkers) {
            addWorkerToMap(groups, w);
        }
        // There is one row for each group that has at least one worker, so an empty input gives a
        // zero-length result.
        Worker[][] result = new Worker[groups.size()][];
        
        // Map the groups to arrays and add them to the result:
        int entry = 0;
        // values() follows ascending key order, so row order matches group order.
        for (List<Worker> group : groups.values()) {
            // Convert the list into an array:
            Worker[] groupArray = group.toArray(new Worker[group.size()]);
            result[entry++] = groupArray;
        }
        return result;
    }
    
    /** Get a Worker's computer type, and add it to the appropriate key within the given map. */
    private void addWorkerToMap(TreeMap<Integer, List<Worker>> tree, final Worker aWorker) {
        String type = null;
        // If the remote call fails, type stays null and is looked up like any other type.
        try {
            type = aWorker.getComputerMLType();
        } catch (RemoteException ex) {
            // Ignore as the Worker may be dead
        }
        
        Integer group = getWorkerGroupNumber(type);
        if (group == null) {
            // A type with no group is compatible with nothing, so the worker gets a group of its own
            // after all known groups.
            group = Integer.valueOf(Math.max(COMPATIBLE_COMPUTER_GROUPS.length,
                    tree.isEmpty() ? 0 : tree.lastKey().intValue() + 1));
        }
        workersInGroup(tree, group).add(aWorker);
    }
    
    
    /** Get the group number that a computer type belongs to */
    private Integer getWorkerGroupNumber(String matlabComputerType) {
        return sComputerToGroupMap.get(matlabComputerType);
    }
    
    /** Private utility method to get the list of Workers that matches the supplied labGroup,
     * creating an empty list in the map if there is none yet.
     * @param tree map from group number to workers
     * @param labGroup the group number
     * @return the list of workers in the group
     */
    private List<Worker> workersInGroup(TreeMap<Integer, List<Worker>> tree, Integer labGroup) {
        // The list is created on first use, so every list stored in the map ends up holding at
        // least one worker.
        List<Worker> groupList = tree.get(labGroup);
        if (groupList == null) {
            tree.put(labGroup, new ArrayList<Worker>());
            groupList = tree.get(labGroup);
        }
        
        return groupList;
    }
}
