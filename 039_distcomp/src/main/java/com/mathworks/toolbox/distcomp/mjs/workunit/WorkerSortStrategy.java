package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.worker.Worker;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Each constant sorts the given array in place and returns nothing, so callers must pass an array
 * they are free to reorder.
 */
public enum WorkerSortStrategy {
    NO_SORT( new WorkerSorter() {
        @Override public void sort(Worker[] workers) {
            // Do nothing sort
        }
    } ),
    BY_HOSTNAME( new WorkerSorter() {
        @Override public void sort(Worker[] workers) {
            Arrays.sort(workers, new HostnameComparator());
        }
    } ),
    /**
     * Puts workers on the busiest hosts first. For example, hosts a:3, b:1 and c:2 give the three
     * a workers, then the two c workers, then the b worker.
     */
    FEWEST_MACHINES( new WorkerSorter() {
        @Override
        public void sort(Worker[] workers) {
            // The comparator counts hosts from this same array, so every worker it compares has an
            // entry in the count map.
            Arrays.sort(workers, new FewestMachinesComparator(workers));
        }
    });

    private WorkerSorter fWorkerSorter;

    private WorkerSortStrategy(WorkerSorter workerSorter) {
        this.fWorkerSorter = workerSorter;
    }

    public void sort(Worker[] workers) {
        this.fWorkerSorter.sort(workers);
    }

    private interface WorkerSorter {
        void sort(Worker[] workers);
    }

    // This comparator sorts by hostname, and then by worker name to (somewhat) ensure a consistent
    // ordered set of workers.
    private static class HostnameComparator implements Comparator<Worker>, Serializable {
        private static final long serialVersionUID = 3248072838244724750L;

        // Sort workers by hostname, with "alice" coming before "bob".  If hostnames are equal,
        // sort by worker name.
        @Override
        public int compare(Worker worker1, Worker worker2) {
            // Case-insensitive, so "Alice" and "alice" count as one host. Worker names break ties,
            // giving a repeatable order for the same set of workers.
            int compareValue = String.CASE_INSENSITIVE_ORDER.compare(getHostName(worker1), getHostName(worker2));
            if (compareValue == 0) {
                // Compare on worker name which ensures matching workers are kept in the same order
                // for different sorts of similar workers
                compareValue = String.CASE_INSENSITIVE_ORDER.compare(getName(worker1), getName(worker2));
            }
            return compareValue;
        }
    }

    private static class FewestMachinesComparator extends HostnameComparator {
        private static final long serialVersionUID = -5746708936013676968L;

        private Map<String, Integer> fHostCountMap;

        private FewestMachinesComparator(final Worker[] workers) {
            fHostCountMap = new HashMap<String, Integer>();
            for (Worker worker : workers) {
                String hostName = getHostName(worker);
                Integer count = fHostCountMap.get(hostName);
                // Hostname keys use exact case, so "Alice" and "alice" get separate counts here
                // even though the base comparator treats them as equal.
                fHostCountMap.put(hostName, (count == null) ? 1 : (count+1));
            }
        }

        @Override
        public int compare(Worker worker1, Worker worker2) {
            // To sort from most number of workers to least number of workers, we need to compare the
            // hostname counts of worker2 to worker1
            int compareValue = fHostCountMap.get(getHostName(worker2)).compareTo(fHostCountMap.get(getHostName(worker1)));
            if (compareValue == 0) {
                // When counts are equal, fall back to hostname and then worker name, so hosts with
                // the same count stay grouped together.
                compareValue = super.compare(worker1, worker2);
            }
            return compareValue;
        }
    }

    private static String getHostName(Worker worker) {
        try {
            // A null worker sorts as the empty hostname, which puts it before any named host.
            return (worker == null) ? "" : worker.getHostName();
        } catch (RemoteException e) {
            // This should not happen.
            assert false;
            return null;
        }
    }

    private static String getName(Worker worker) {
        try {
            // A null worker sorts as the empty name.
            return (worker == null) ? "" : worker.getName();
        } catch (RemoteException e) {
            // This should not happen.
            assert false;
            return null;
        }
    }
}
