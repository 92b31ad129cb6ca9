/*
 * Keeps a loop state for the whole lab group alongside one state per lab, plus counts of labs that
 * have started, finished sending and finished receiving. Callers report each lab's progress
 * through setState(instance, state), which records it and decides whether the group state moves as
 * well, while setState(state) sets the group state directly. Every method is synchronized on the
 * tracker, so the counts and the group state change together.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LoopStateTracker {

    private LoopState fLoopState;
    private Map<ProcessInstance, LoopState> fInstanceToState
        = Collections.synchronizedMap(new HashMap<ProcessInstance, LoopState>());
    
    private int fNumStarted;
    private int fNumSendComplete;
    private int fNumReceiveComplete;
    
    /**
     * Each lab given here starts in Initialized, and the map's size is later the number of labs
     * that must report before the group moves.
     */
    LoopStateTracker(List<ProcessInstance> labInstances) {
        if (labInstances != null) {
            for (ProcessInstance instance : labInstances)
                fInstanceToState.put(instance, LoopState.Initialized);
        }
        
        fLoopState = LoopState.Initialized;
        fNumStarted = 0;
        fNumSendComplete = 0;
        fNumReceiveComplete = 0;
    }
    
    public synchronized LoopState getState() {
        return fLoopState;
    }
    
    public synchronized LoopState getState(ProcessInstance instance) {
        return fInstanceToState.get(instance);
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
    
    synchronized void setState(LoopState state) {
        assert (state.ordinal() >= fLoopState.ordinal()) :
            "LoopState must increase";
        
        fLoopState = state;
    }
    
    /**
     * A lab's state must strictly rise, so each lab adds at most once to each count while
     * assertions are on.
     */
    synchronized void setState(ProcessInstance instance, LoopState state) {
        assert (state.ordinal() > getState(instance).ordinal()) :
            "LoopState must increase";
        
        fInstanceToState.put(instance, state);
        
        boolean labsFinished = false;
        
        // Started moves the group on the first lab to report it, and Acquired moves it whenever
        // the group is still earlier than Acquired. SendComplete and ReceiveComplete move it only
        // once every tracked lab has reported: with four labs, the third SendComplete leaves the
        // group state alone and the fourth sets it. Any other state changes only that lab's entry.
        switch (state) {
        case Acquired:
            labsFinished = (fLoopState.ordinal() < state.ordinal());
            break;
        case Started:
            fNumStarted++;
            labsFinished = (fLoopState != state);
            break;
        case SendComplete:
            fNumSendComplete++;
            labsFinished = (fNumSendComplete == fInstanceToState.size());
            break;
        case ReceiveComplete:
            fNumReceiveComplete++;
            labsFinished = (fNumReceiveComplete == fInstanceToState.size());
            break;
        }
        
        if (labsFinished)
            fLoopState = state;
    }
    
}
