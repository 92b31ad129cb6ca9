package com.mathworks.mwt.undo;

import com.mathworks.util.ObjBuffer;

import java.util.Enumeration;
import java.util.Vector;

/**
* This class manages a list of UndoableEdits, providing a way
* to undo or redo the appropriate edits.
*
* @see UndoableEdit
*
*/
public class UndoManager implements UndoListener {

    //---------------------------------------------------------------------------
    // Internal data
    //---------------------------------------------------------------------------
    private ObjBuffer fHistory = new ObjBuffer();
    /**
     * Number of edits currently applied. Edits below this index can be undone; those at or above
     * it can be redone.
     */
    private int fThePresent;
    private Vector fListeners;
    /**
     * Value of fThePresent when last marked clean, or -1 when no reachable position is clean. It
     * starts at 0, so a new manager is not dirty.
     */
    private int fCleanMarker;

    //---------------------------------------------------------------------------
    /**
    * Adds an UndoableEdit to the current history of edits.
    * @param anEdit The UndoableEdit to add to this history.
    */
    public synchronized void addEdit(UndoableEdit anEdit) {
        // The snapshot must come before any change so notifyListenersIfChanged can compare old and
        // new flags.
        recordUndoMgrState();
        if(canRedo()) {
            // Throw away items on the redo stack
            fHistory.delete(fThePresent, fHistory.length()); // $ ES
           // The clean point was among the discarded redo edits, so no position can reach it
           // again. For example, with present 2 and marker 3, the append below makes present 3,
           // which would otherwise read as clean.
           if(fCleanMarker > fThePresent) { // If on the Dirty side or not marked...
                fCleanMarker = -1; // Never set to clean
            }
        }
        fHistory.append(anEdit); // $ ES
        fThePresent++;
        notifyListenersIfChanged();
    }

    //---------------------------------------------------------------------------
    /**
    * Marks the current position in the history list as the "clean" point.
    */
    public synchronized void setCleanMarkerHere() {
        recordUndoMgrState();
        fCleanMarker = fThePresent;
        notifyListenersIfChanged();
    }

    //---------------------------------------------------------------------------
    /**
    * Indicates whether this UndoManager is "dirty," that is, whether
    * its current backing object is different than it was last time
    * it was marked "clean."
    */
    public boolean isDirty() {
        // A marker of -1 never equals fThePresent, which stays at or above 0.
        return fCleanMarker != fThePresent;
    }

    //---------------------------------------------------------------------------
    /**
    * Clears all pending undoable actions and redoable actions on the history stack.
    */
    public synchronized void clearUndoHistory() {
        recordUndoMgrState();
        fHistory.delete(0, fHistory.length());
        fThePresent = 0;
        fCleanMarker = 0;
        notifyListenersIfChanged();
    }

    //---------------------------------------------------------------------------
    /**
    * Indicates whether the current state of the object can be undone to
    * some prior state.
    */
    public boolean canUndo() {
        return fThePresent > 0;
    }
    //---------------------------------------------------------------------------
    /**
    * Undoes the most recent edit, changing the state of the
    * object being edited.
    * <br>
    * Precondition: canUndo() returned true at the time this method was invoked.
    */
    public synchronized void undo() {
        if(!canUndo()) {
            throw new IllegalStateException("Called undo() when canUndo() returned false");
        }
        recordUndoMgrState();
        // Decrement first so the edit undone is the last applied one, at index present-1.
        fThePresent--;
        getPresentEdit().undo();  // View gets notified as PresentEdit gets undone
        notifyListenersIfChanged();
    }

    //---------------------------------------------------------------------------
    /**
    * Indicates whether the state of the object can be redone to
    * some later state.
    */
    public boolean canRedo() {
        return fThePresent < fHistory.length(); // $ ES
    }

    //---------------------------------------------------------------------------
    /**
    * Re-does the most recent undo operation.
    * <br>
    * Precondition: canRedo() returned true at the time this method was invoked.
    */
    public synchronized void redo() {
        if(!canRedo()) {
            throw new IllegalStateException("Called redo() when canRedo() returned false");
        }
        recordUndoMgrState();
        // Mirror of undo(): redo the edit at present, then advance past it.
        getPresentEdit().redo();  // View gets notified as PresentEdit gets redone
        fThePresent++;
        notifyListenersIfChanged();
    }

    //---------------------------------------------------------------------------
    /**
    * Adds the edit carried by an UndoEvent to the current history of edits,
    * unless it can be combined with the previous edit.
    * @param anEvent The UndoEvent whose edit is recorded.
    */
    public synchronized void undoableEditHappened(UndoEvent anEvent) {

        recordUndoMgrState();
        if(canRedo()) {
            fHistory.delete(fThePresent, fHistory.length()); // $ ES
            if(fCleanMarker > fThePresent) { // If on the Dirty side or not marked...
                fCleanMarker = -1; // Never set to clean
            }
        }
        // At the clean point the new edit is appended rather than merged. Merging would change
        // content while present stayed equal to the marker, so isDirty would wrongly stay false.
        if(!canUndo() || // If there's nothing to combine with,
        !isDirty() || // or nothing dirty to combine with,
        !anEvent.combineWith(getPrevEdit())) { // or it can't be combined with the last one
            fHistory.append(anEvent.getEdit()); // $ ES
            fThePresent++;
        }
        notifyListenersIfChanged();
    }

    //---------------------------------------------------------------------------
    // Accessors to our history and array indexes
    //---------------------------------------------------------------------------
    private UndoableEdit getPresentEdit() {
        return getEditAt(fThePresent);
    }

    private UndoableEdit getPrevEdit() {
        // Valid only when canUndo() is true.
        return getEditAt(fThePresent-1);
    }

    private UndoableEdit getEditAt(int i) {
        return (UndoableEdit)fHistory.getAt(i); // $ ES
    }

    //---------------------------------------------------------------------------
    // Listener-notification code
    //---------------------------------------------------------------------------
    private boolean fOldCanUndo;
    private boolean fOldCanRedo;
    private boolean fOldIsDirty;

    /**
     * Always paired with notifyListenersIfChanged after the state change.
     */
    private void recordUndoMgrState() {
        fOldCanUndo = canUndo();
        fOldCanRedo = canRedo();
        fOldIsDirty = isDirty();
    }
    /**
     * Sends one event per flag that flipped, in the order dirtiness, undoability, redoability.
     */
    private void notifyListenersIfChanged() {
        if(fListeners == null || fListeners.isEmpty()) {
            return;
        }

        // Event types: 2 = dirtiness changed, 3 = undoability changed, 4 = redoability changed
        if(fOldIsDirty != isDirty()) {
            notifyListeners(new UndoEvent(this, 2));
        }
        if(fOldCanUndo != canUndo()) {
            notifyListeners(new UndoEvent(this, 3));
        }
        if(fOldCanRedo != canRedo()) {
            notifyListeners(new UndoEvent(this, 4));
        }
    }

    //---------------------------------------------------------------------------
    /**
    * Registers interest in receiving UndoEvents.
    */
    public synchronized void addUndoManagerListener(UndoManagerListener l) {
        // Null listeners are rejected, so notifyListeners never gets a null element.
        if(l == null) {
            throw new IllegalArgumentException();
        }
        if(fListeners == null) {
            fListeners = new Vector();
        }
        fListeners.addElement(l);
    }

    //---------------------------------------------------------------------------
    /**
    * Deregisters interest in receiving UndoEvents.
    */
    public synchronized boolean removeUndoManagerListener(UndoManagerListener l) {
        if(l == null) {
            throw new IllegalArgumentException();
        }
        if(fListeners == null)
            return false;

        return fListeners.removeElement(l);
    }

    private void notifyListeners(UndoEvent e) {
        Enumeration listeners = fListeners.elements();
        while(listeners.hasMoreElements()) {
            UndoManagerListener current =
            (UndoManagerListener)listeners.nextElement();
            switch(e.getType()) {
            case 2:
                current.dirtyStateChanged(e);
                break;
            case 3:
                current.undoabilityChanged(e);
                break;
            case 4:
                current.redoabilityChanged(e);
                break;
            }
        }
    }

    //---------------------------------------------------------------------------
    public String toString() {
        String dump = "[Undo History - "+fHistory.length()+" items, present="+fThePresent+"\n"; // $ ES
        for(int ii=0; ii<fHistory.length(); ii++) {
            // "*" marks the entry at the clean index. A marker equal to the length, or -1, shows
            // no star.
            dump += " "+((ii==fCleanMarker)?"*":" ")+getEditAt(ii).toString()+"\n"; // $ ES
        }
        dump += "]";
        return dump;
    }

}
