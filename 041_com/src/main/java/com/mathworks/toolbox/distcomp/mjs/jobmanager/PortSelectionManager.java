/*
 * Gives each worker a stable non-negative index and wraps it in PortSelectionInformation. When
 * workers are removed, the smallest freed index is handed out again.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.worker.WorkerService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of which workers have been assigned which index.
 */
public final class PortSelectionManager {
    private final Object fLock = new Object();

    private final Map<WorkerService, Integer> fIndices = new HashMap<>();
    
    public PortSelectionInformation getPortSelectionInformation(WorkerService worker, int numWorkersOnHost) {
        final int index = getOrAssignIndex(worker);
        // When true, the worker shares the job manager's host name, and the
        // PortSelectionInformation constructor adds two to the port offset of 2 ×
        // numWorkersOnHost.
        boolean sameHostName = worker.getHostName().equals(worker.getJobManager().getHostName());
        return new PortSelectionInformation(index, numWorkersOnHost, sameHostName);
    }
    
    public void remove(final WorkerService worker) {
        synchronized (fLock) {
            fIndices.keySet().remove(worker);
        }
    }
    
    public void clear() {
        synchronized (fLock) {
            fIndices.clear();
        }
    }

    private int getOrAssignIndex(final WorkerService worker) {
        synchronized (fLock) {
            // computeIfAbsent runs under fLock, so two workers cannot receive the same index. A
            // worker already in the map keeps its index.
            return fIndices.computeIfAbsent(worker, key -> getSmallestNonNegativeInteger(fIndices.values()));
        }
    }
    
    /**
     * Return the smallest non-negative integer that is not a member of integers
     * @param integers the integers
     * @return the smallest non-negative non-member
     */
    private static int getSmallestNonNegativeInteger(final Collection<Integer> integers) {
        // Among n values at least one of 0..n is missing, so only values below n need marking. For
        // example, {0,2,1} marks all three slots and returns 3; {0,5} marks only 0 and returns 1.
        final boolean[] mark = new boolean[integers.size()];

        for (int i : integers) {
            if (i >= 0 && i < integers.size()) {
                mark[i] = true;
            }
        }

        for (int i = 0; i < mark.length; i++) {
            if (!mark[i]) {
                return i;
            }
        }
        
        return mark.length;
    }
}
