/*
 * Sorts an array of workers in place by one of three strategies: keep the given order, order by
 * host name then worker name ignoring case, or put workers whose host has the most workers first.
 * Each constant holds a WorkerSorter, and the public sort method delegates to it. Host and worker
 * names come from remote calls. A null worker or a RemoteException yields an empty string, so such
 * workers sort before named ones.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.worker.Worker;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public enum WorkerSortStrategy {
    
    NO_SORT(new WorkerSorter() {
        @Override
        public void sort(Worker[] pWorkers) {
            // no-op
        }
    }),
    
    BY_HOSTNAME(new WorkerSorter() {
        @Override
        public void sort(Worker[] pWorkers) {
            Arrays.sort(pWorkers, new HostnameComparator());
        }
    }),
    
    FEWEST_MACHINES(new WorkerSorter() {
        @Override
        public void sort(Worker[] pWorkers) {
            // The comparator counts workers per host from this same array before sorting begins,
            // so the counts reflect only this array.
            Arrays.sort(pWorkers, new FewestMachinesComparator(pWorkers));
        }
    });
    
    private WorkerSorter fWorkerSorter;
    
    private WorkerSortStrategy(WorkerSorter sorter) {
        fWorkerSorter = sorter;
    }
    
    public void sort(Worker[] pWorkers) {
        fWorkerSorter.sort(pWorkers);
    }
    
    private interface WorkerSorter {
        void sort(Worker[] pWorkers);
    }
    
    private static class HostnameComparator implements Comparator<Worker>, Serializable {
        public int compare(Worker w1, Worker w2) {
            // Host names that differ only in case, such as alpha and Alpha, compare equal, and
            // such ties fall back to the worker name.
            int result = String.CASE_INSENSITIVE_ORDER.compare(getHostName(w1), getHostName(w2));
            if (result == 0) {
                result = String.CASE_INSENSITIVE_ORDER.compare(getName(w1), getName(w2));
            }
            return result;
        }
    }
    
    private static class FewestMachinesComparator extends HostnameComparator {
        private Map<String, Integer> fHostCountMap;
        
        private FewestMachinesComparator(Worker[] pWorkers) {
            fHostCountMap = new HashMap<String, Integer>();
            
            // count the number of workers per host
            for (Worker w : pWorkers) {
                String hostname = getHostName(w);
                Integer count = fHostCountMap.get(hostname);
                // A host seen for the first time gets 1, and each repeat adds one. Null workers
                // are counted under the empty host name.
                fHostCountMap.put(hostname, count == null ? 1 : count + 1);
            }
        }
        
        @Override
        public int compare(Worker w1, Worker w2) {
            // The reversed subtraction puts hosts with more workers first: if host A has 3 workers
            // and host B has 1, then compare(a, b) gives 1 - 3 = -2, so a sorts before b.
            int result = getCount(w2) - getCount(w1);
            
            // hosts have same number of workers, so further sort by hostname
            if (result == 0) {
                result = super.compare(w1, w2);
            }
            return result;
        }
        
        private int getCount(Worker pWorker) {
            Integer count = fHostCountMap.get(getHostName(pWorker));
            // A host that is missing from the map counts as zero, as happens for a worker that was
            // not in the constructor's array.
            return count == null ? 0 : count;
        }
    }
    
    private static String getHostName(Worker pWorker) {
        try {
            return pWorker == null ? "" : pWorker.getHostName(); //$NON-NLS-1$
        } catch (RemoteException re) {
            // With assertions enabled, a remote failure raises an AssertionError; otherwise the
            // empty string is used.
            assert(false);
            return ""; //$NON-NLS-1$
        }
    }
    
    private static String getName(Worker pWorker) {
        try {
            return pWorker == null ? "" : pWorker.getName(); //$NON-NLS-1$
        } catch (RemoteException re) {
            assert(false);
            return ""; //$NON-NLS-1$
        }
    }
}
