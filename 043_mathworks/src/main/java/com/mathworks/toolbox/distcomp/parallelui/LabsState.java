package com.mathworks.toolbox.distcomp.parallelui;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * LabsState maintains details about the state of each lab with the intention
 * of sending change notifications to any listeners attached.
 * Clients using more than one thread must invoke external synchronization.
 */
class LabsState {

    enum State {IDLE, BUSY, TRANSMIT, RECEIVE, STOPPED }


    /**
     * Master store of information about every lab index
     * in a parallel job.
     * For convenience this is indexed by the 1-based value of
     * the spmd index. Index 0 is not used.
     */
    private LabData[] fLabData;

    /**
     * Sets of labs which are in a particular state.
     * This is a map from state to the set for that state.
     */
    private EnumMap<State,IntSet> fLabsInState
        = new EnumMap<State,IntSet>(State.class);


    /** List of listeners to receive change events */

    private List<ChangeListener> fListeners;

    /** Single event object used for all change notifications */
    private ChangeEvent fChangeEvent;


    /**
     * Create a LabsState that has each lab on the specified job
     * in an IDLE state.
     *
     * @param numLabs total number of labs in the job.
     */
    LabsState(final int numLabs) {
        // Initially all labs are IDLE
        fLabsInState.put(State.IDLE, new IntSet(1, numLabs));
        // Every state gets a set, so the lookups in setState never return null.
        for (State state : State.values()) {
            if (state != State.IDLE) {
                fLabsInState.put(state, new IntSet());
            }
        }

        // The extra slot lets a lab number be used directly as the array index. With numLabs 4 the
        // length is 5, slots 1..4 are filled, and slot 0 stays null.
        fLabData = new LabData[numLabs + 1];
        for (int i = 1; i < fLabData.length; i++) {   // Label index starts with 1
            fLabData[i] = new LabData(i);
        }

    }


    /**
     * @return the state of the specified lab
     */
    State getState(final int label) {
        // label must be 1..numLabs. A label of 0 hits the null slot, and larger values throw
        // ArrayIndexOutOfBoundsException.
        return fLabData[label].iState;
    }


    /**
     * @return the state prior to the most recent change of state.
     * If the state has never been changed, the
     * returned state is {@code IDLE}.
     */
    State getPreviousState(final int label) {
        return fLabData[label].iPreviousState;
    }


    /**
     * @return the set of all labs which are in the specified state.
     * The returned set should not be altered by the caller.
     */
    IntSet getLabsInState(State state) {
        // This is the live set, so later setState calls change it.
        return fLabsInState.get(state);
    }


    /**
     * Set the state for the specified lab and notify any listeners.
     * If the state is being set to STOPPED then the stopLocation is
     * retained.
     *
     * @param label lab number
     * @param newState new state for the lab
     * @param stopLocation last known location of the lab if stopped,
     * null otherwise
     */
    void setState(final int label, final State newState,
                  final String stopLocation) {

        boolean stateUpdated = false;
        // Setting the current state again changes nothing here, so the previous state always
        // differs from the current one after a real change.
        if (newState != fLabData[label].iState) {
            State previousState = fLabData[label].iState;
            fLabData[label].iPreviousState = previousState;
            fLabData[label].iState = newState;
            // Removing before adding keeps each lab in exactly one state set.
            fLabsInState.get(previousState).remove(label);
            fLabsInState.get(newState).add(label);
            stateUpdated = true;
        }

        // Repeating STOPPED with a new location still notifies listeners. The stop location is
        // never cleared when the lab leaves STOPPED.
        if (newState == State.STOPPED) {
            fLabData[label].iStopLocation = stopLocation;
            stateUpdated = true;
        }

        // If this call to setState did nothing then don't bother sending
        // any notification
        if (stateUpdated && fListeners != null) {
            // Listeners run synchronously in the order they were added and share one event. Adding
            // or removing a listener from inside a callback throws
            // ConcurrentModificationException.
            for (ChangeListener listener : fListeners) {
                listener.stateChanged(fChangeEvent);
            }
        }
    }


    /**
     * Add a ChangeListener for notification of any future state changes.
     *
     * @param listener to be added to the list of listeners
     */
    void addListener(ChangeListener listener) {
        // The list and the event are created on first registration. Until then setState sends no
        // notifications.
        if (fListeners == null) {
            fListeners = new ArrayList<ChangeListener>();
            fChangeEvent = new ChangeEvent(this);
        }
        fListeners.add(listener);
    }


    /**
     * Remove a ChangeListener.
     * It is safe to call this with a listener which is no longer or never
     * was on the list.
     * @param listener to be removed from the list of listeners.
     */
    void removeListener(ChangeListener listener) {
        if (fListeners != null) {
            // ArrayList.remove drops only the first equal entry, so a listener added twice needs
            // two removals.
            fListeners.remove(listener);
        }
    }





    /**
     * Represents the state of a lab, along with its previous state
     * prior to its current state.
     */
    private class LabData {
        int iLab;
        State iState;
        State iPreviousState;
        String iStopLocation;

        /**
         * @param lab the SPMD index of the lab whose state is to be set
         */
        LabData(int lab) {
            iLab = lab;
            iState = State.IDLE;                // All labs start in IDLE state
            iPreviousState = State.IDLE;        // And at this stage, the same applies to the
                                                // previous state
        }
    }



}
