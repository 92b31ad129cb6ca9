/*
 * Tracks a loop's overall phase alongside each lab's own phase, and derives the overall phase from
 * per-lab transitions reported through setState(int, LoopState). Every accessor and mutator is
 * synchronized on the tracker, so the counters and states are read and changed together.
 */
package com.mathworks.toolbox.distcomp.pmode;

class LoopStateTracker {
    
    private LoopState fLoopState;
    private LoopState[] fLabLoopState;
    private int fNumStarted;
    private int fNumSendComplete;
    private int fNumReceiveComplete;
    
    LoopStateTracker(int labCount) {
        fLabLoopState = new LoopState[labCount];
        for (int i = 0; i < labCount; i++) {
            fLabLoopState[i] = LoopState.Initialized;
        }
        fLoopState = LoopState.Initialized;
        fNumStarted = 0;
        fNumSendComplete = 0;
        fNumReceiveComplete = 0;
    }
    
    public synchronized LoopState getState() {
        return fLoopState;
    }
    
    public synchronized LoopState getState(int labIndex) {
        return fLabLoopState[labIndex];
    }
    
    public synchronized int getNumStarted() {
        return fNumStarted;
    }
    
    public synchronized int getNumSendComplete() {
        return fNumSendComplete;
    }
    
    public synchronized int getNumReceiveComplete() {
        return fNumReceiveComplete;
    }
    
    synchronized void setState(LoopState newState) {
        assert newState.ordinal() >= fLoopState.ordinal() : "LoopState must increase";
        fLoopState = newState;
    }
    
    synchronized void setState(int labIndex, LoopState newState) {
        // With assertions on, per-lab states must strictly increase, so each lab enters each phase
        // at most once and each counter counts distinct labs.
        assert newState.ordinal() > fLabLoopState[labIndex].ordinal() : "LoopState must increase";
        fLabLoopState[labIndex] = newState;
        boolean stateChanged = false;
        switch (newState) {
        case Acquired:
            // Acquired advances the overall state only from Initialized; it never pulls it back
            // from a later phase.
            stateChanged = (fLoopState.ordinal() < newState.ordinal());
            break;
        case Started:
            fNumStarted++;
            // Any lab starting sets the overall state to Started unless it already is.
            stateChanged = (fLoopState != newState);
            break;
        case SendComplete:
            fNumSendComplete++;
            // The overall state moves only when every lab has reported; with 4 labs, it moves on
            // the fourth SendComplete.
            stateChanged = (fNumSendComplete == fLabLoopState.length);
            break;
        case ReceiveComplete:
            fNumReceiveComplete++;
            stateChanged = (fNumReceiveComplete == fLabLoopState.length);
            break;
        }
        
        if (stateChanged) {
            fLoopState = newState;
        }
    }
    
}
