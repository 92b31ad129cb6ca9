package com.mathworks.toolbox.distcomp.pmode.shared;

/*
 * Request-Response constraint enforcer. Keeps track of responses from a list of Labs
 * with indexes 1,2,3... Can be used in an intelligent Observer pattern.
 */

/**
 * LabsResponseVector is a component designed to help implement
 * a "Barrier" behavior. Here's how it works. When a PMODE command
 * is executed on a set of workers we can create a LabsResponseVector with size 
 * equal to the number of labs. After the command has been sent to all of the 
 * labs, the client can then wait for the labs to respond.
 *
 */
public class LabsResponseVector {
    // Each boolean value corresponds to a lab index. It is true if and only if we
    // have received a response from the corresponding lab in this round.
    private boolean[] fVec;

    /**
     * Create a new LabsResponseVector with size. The maximum size of tne label list is
     * the number of workers.
     *
     * @param sizeOfWorkerSubset the actual number of workers involved in the command.
     */
    public LabsResponseVector(int sizeOfWorkerSubset) {
        // Enforced only when assertions are enabled; with size 0 and assertions off,
        // hasAllResponses() is immediately true.
        assert sizeOfWorkerSubset > 0 : "Number of labs/sources must be > 0.";
        fVec = new boolean[sizeOfWorkerSubset];
    }

    /**
     * Notify this LabsResponseVector that a response has been received from the specified ProcessInstance
     *
     * @param source the instance to mark the response as having been received from.
     */
    public synchronized void receivedResponse(ProcessInstance source) {
        // Lab indexes are 1-based, so lab 1 maps to slot 0 and lab N to slot N-1. A second
        // response from the same lab in one round is rejected by assertion; call clearAll()
        // between rounds.
        assert source.getProcessType() == ProcessInstance.ProcessType.LAB : "Got a response from a client";
        int labIndex = source.getLabIndex() - 1;
        assert labIndex >= 0 && labIndex < fVec.length : "Invalid source index " + labIndex;
        assert !fVec[labIndex] : "Received multiple responses from source index " + labIndex;
        fVec[labIndex] = true;
    }

    /**
     * Returns an indication of whether the vector has received responses from all Workers.
     *
     * @return true if and only if all workers have responded.
     */
    public synchronized boolean hasAllResponses() {
        // This is true for every slot, so a vector whose labs have all responded stays complete
        // until clearAll() is called.
        for (int i = 0; i < fVec.length; i++) {
            if (!fVec[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clear counters for all labs
     */
    public synchronized void clearAll() {
        for (int i = 0; i < fVec.length; i++) {
            fVec[i] = false;
        }
    }

    /**
     * Wait on this object until we get a response from all labs in this round. The responses
     * include the result of the command that the client sent out earlier
     *
     * @param waitTimeMillis the maximum number of millisconds to wait for all responses to be
     * received.
     */
    public void waitTillHasAllResponses(int waitTimeMillis) {
        // This polls every 50 ms instead of waiting on a monitor, so it can overrun the limit by
        // up to about one sleep. It returns silently on timeout; callers must check
        // hasAllResponses() themselves. An interrupt ends the wait early and leaves the
        // thread's interrupt status set.
        assert (waitTimeMillis > 0) : "Wait time must be positive.";
        long startTime = System.currentTimeMillis();
        long loopTime = 0;
        while (!hasAllResponses() && (loopTime <= waitTimeMillis)) {
            // Wait a bit for all Labs to return their responses to this round.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keep the interrupt status for the caller and stop waiting.
                Thread.currentThread().interrupt();
                return;
            }
            loopTime = System.currentTimeMillis() - startTime;
        }
    }
}
