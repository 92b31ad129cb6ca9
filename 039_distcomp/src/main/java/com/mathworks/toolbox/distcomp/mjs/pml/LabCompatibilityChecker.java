package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.worker.Worker;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups platform names. Two workers are compatible only when both names fall in the same group.
 */
public final class LabCompatibilityChecker {

    /**
     * This is a listing of the groups of workers that always are compatible
     */
    private static final String[][] COMPATIBLE_COMPUTER_GROUPS = {
        {
            "GLNXA64",
            "MACI64"
        },
        {
            "PCWIN64"
        },
        {
            "GLNX86",
            "MACI"
        },
        {
            "PCWIN"
        },
        {
            "MAC"
        },
        {
            "SOL64"
        }
    };

    //private constructor since this is a singleton;
    private LabCompatibilityChecker() {
        // A name's group number is the index of its group in COMPATIBLE_COMPUTER_GROUPS: "MACI64"
        // maps to 0 and "PCWIN" maps to 3. The map is static but filled here, so it stays empty
        // until instance() first runs. A name listed twice would keep its later index.
        for(int computerID=0; computerID<COMPATIBLE_COMPUTER_GROUPS.length; computerID++) {
            for(int i=0; i<COMPATIBLE_COMPUTER_GROUPS[computerID].length; i++) {
                sComputerToGroupMap.put(COMPATIBLE_COMPUTER_GROUPS[computerID][i], computerID);
            }
        }
    }

    private static LabCompatibilityChecker sLabCompatibilityChecker = null;

    private static Map<String, Integer> sComputerToGroupMap = new HashMap<String, Integer>();

    /**
     * Are the given computers compatible with each other
     */
    public boolean areComputersCompatible(String name1, String name2) {
        Integer group1 = getWorkerGroupNumber(name1);
        Integer group2 = getWorkerGroupNumber(name2);

        //If either of these are null, that means they weren't found in the hash i.e. unknown worker type
        //this is not compatible with anything
        if (group1 == null || group2 == null) {
            // An unknown or null type is never compatible, not even with itself.
            return false;
        }

        //simply check that these groups are equal;
        return group1.equals(group2);
    }

    // Class methods --------------------------

    /**
     * Maintain only one instance of this class.
     *
     * @return the single instance of this class
     */
    public static synchronized LabCompatibilityChecker instance() {
        // Synchronized so that the constructor, which fills the shared map, runs at most once.
        if (sLabCompatibilityChecker == null) {
            sLabCompatibilityChecker = new LabCompatibilityChecker();
        }
        return sLabCompatibilityChecker;
    }

    /**
     * Given a list of workers, return arrays of workers that are all compatible.
     *
     * @param workersToGroup an array of workers to be checked
     * @return an array of arrays of workers - each inner array contains workers that are all known to be compatible with each other
     */
    Worker[][] getCompatibleLabs(Worker[] workersToGroup) {
        //maintain a map of groups of workers - keyed by the group #
        TreeMap<Integer, List<Worker>> workerGroupsTreap = new TreeMap<Integer, List<Worker>>();

        //loop over the array of workers
        for (Worker worker : workersToGroup) {
            addWorkerToMap(workerGroupsTreap, worker);
        }

        // There is one inner array per distinct group number. The TreeMap orders groups by that
        // number.
        Worker[][] workerGroups = new Worker[workerGroupsTreap.size()][];

        int i = 0;
        //fill the worker groups array
        for (List<Worker> currentLabGroup : workerGroupsTreap.values()) {
            // Within each group, workers keep the order they had in the input array.
            workerGroups[i] = currentLabGroup.toArray(new Worker[currentLabGroup.size()]);
            i++;
        }

        return workerGroups;
    }

    private void addWorkerToMap(TreeMap<Integer, List<Worker>> workerGroupsTreap, Worker worker) {
        String computerType = null;
        try {
            computerType = worker.getComputerMLType();
        } catch (RemoteException e) {
            //ignore this exception; the worker gets a group of its own below
        }
        Integer groupNumber = getWorkerGroupNumber(computerType);
        if (groupNumber == null) {
            // An unknown type is compatible with nothing, so the worker gets a group of its own.
            groupNumber = Math.max(COMPATIBLE_COMPUTER_GROUPS.length,
                    workerGroupsTreap.isEmpty() ? 0 : workerGroupsTreap.lastKey() + 1);
        }
        List<Worker> currentWorkerGroup = workersInGroup(workerGroupsTreap, groupNumber);
        currentWorkerGroup.add(worker);
    }

    private Integer getWorkerGroupNumber(String computerType) {
        return sComputerToGroupMap.get(computerType);
    }

    /**
     * @return the list of workers in a given group
     */
    private List<Worker> workersInGroup(TreeMap<Integer, List<Worker>> workerGroupsTreap, Integer groupNumber) {
        List<Worker> currentLabGroup = workerGroupsTreap.get(groupNumber);
        if (currentLabGroup == null) {
            workerGroupsTreap.put(groupNumber, new ArrayList<Worker>());
            currentLabGroup = workerGroupsTreap.get(groupNumber);
        }
        return currentLabGroup;
    }
}
