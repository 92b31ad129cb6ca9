package com.mathworks.toolbox.distcomp.pmode;

/**
 * Told by the language constructs (parfor, spmd, the task queue) how many workers they have
 * acquired and released, so that the session can keep its count of busy workers.
 */
public interface SessionWorkerNotifier {

    void notifyAcquiredWorkers(int numAcquired);

    void notifyReleasedWorkers(int numReleased);
}
