/*
 * Extends the Swing undo manager so that it tracks whether the document sits at its saved point,
 * and reports changes in undo ability, redo ability and dirty state to listeners. Save points are
 * kept as marker edits inside the edit list. The first edit made while the document is clean is
 * wrapped in a before-modification edit, and setCleanMarker moves or appends the marker. A dirty
 * flag set by setDirtyMarker freezes the clean status until the next setCleanMarker. Listeners are
 * called directly on the event dispatch thread, and from any other thread the call is queued onto
 * it.
 */
package com.mathworks.mwswing.undo;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class MUndoManager extends UndoManager {
    /**
     * Created lazily by the first added listener and set back to null once the last one is
     * removed, so each fire method can skip its work on a null check.
     */
    private EventListenerList fEventListenerList = null;
    /**
     * Volatile because isClean reads it without the lock, so callers on other threads see the
     * latest value.
     */
    private volatile boolean fIsClean = true;
    /**
     * The last undo and redo values sent to listeners, which checkUndoRedoStatus compares against
     * to report only transitions.
     */
    private boolean fCanUndo = false;
    private boolean fCanRedo = false; 
    /**
     * Package-visible identities that cleanStatusChanged compares marker edits against; this class
     * only reads them.
     */
    UndoableEdit    fCurrentSaveEdit = null;
    UndoableEdit    fCurrentBeforeModEdit = null;
   
    // This flag is set when undoManager internal state is in unknown state
    // That would force the clean status to false - cleanStatusChanged has
    // no effect until setCleanMarker clears this flag
    private boolean fDirtyFlag = false;

    /**
     * The history starts with a clean marker, so undoing back to the start returns to a save
     * point; the marker passes through unwrapped because of its type.
     */
    public MUndoManager() {
        undoableEditHappened(new UndoableEditEvent(this, new CleanMarkerEdit(this)));
    }

    public synchronized void addUndoManagerListener(UndoManagerListener aListener) {
        if (fEventListenerList == null) { 
            fEventListenerList = new EventListenerList();
        } 
        // Listeners are stored under the interface's Class object, which the fire methods use to
        // pick out matching entries.
        fEventListenerList.add(undoManagerListenerClass == null ? (undoManagerListenerClass = loadClass("com.mathworks.mwswing.undo.UndoManagerListener")) : undoManagerListenerClass, aListener);
    }
    
    public synchronized void removeUndoManagerListener(UndoManagerListener aListener) {
        if (fEventListenerList != null && aListener != null ) {
            fEventListenerList.remove(undoManagerListenerClass == null ? (undoManagerListenerClass = loadClass("com.mathworks.mwswing.undo.UndoManagerListener")) : undoManagerListenerClass, aListener);
        }
        // Removing a null listener still runs this check, so an already empty list is released.
        if (fEventListenerList != null && fEventListenerList.getListenerCount()==0) {
             fEventListenerList = null;
        }
    }
    
    /**
     * Maps each dirty-state listener to its adapter so that removeDirtyStateChangeListener can
     * find what to unregister.
     */
    private final java.util.Map<com.mathworks.mwswing.api.DirtyStateChangeListener, UndoManagerListener> fDirtyStateListeners =
            new java.util.HashMap<com.mathworks.mwswing.api.DirtyStateChangeListener, UndoManagerListener>();

    /** Hears each change of the dirty state, as the undo manager listeners do. */
    public synchronized void addDirtyStateChangeListener(final com.mathworks.mwswing.api.DirtyStateChangeListener listener) {
        // Adapter that forwards only dirty-state changes and ignores undo and redo ability events.
        UndoManagerListener adapter = new UndoManagerListener() {
            public void undoabilityChanged(boolean canUndo) {
            }

            public void redoabilityChanged(boolean canRedo) {
            }

            public void dirtyStateChanged(boolean isDirty) {
                listener.dirtyStateChanged(isDirty);
            }
        };
        fDirtyStateListeners.put(listener, adapter);
        addUndoManagerListener(adapter);
    }

    public synchronized void removeDirtyStateChangeListener(com.mathworks.mwswing.api.DirtyStateChangeListener listener) {
        // An unknown listener gives null here, which removeUndoManagerListener skips.
        removeUndoManagerListener(fDirtyStateListeners.remove(listener));
    }

    public synchronized void setCleanMarker() {
        fDirtyFlag = false;
        UndoableEdit cleanMarker = new CleanMarkerEdit(this);
         UndoableEdit currentRedo = editToBeRedone();
         UndoableEdit currentUndo = editToBeUndone();
         // Reuse the existing positions when there is both an undo and a redo edit, or a redo edit
         // directly after an old marker; otherwise a new marker is appended.
         if ( (currentRedo != null) && (currentUndo!=null || edits.indexOf(currentRedo) > 0 && edits.get( edits.indexOf(currentRedo) - 1 ) instanceof CleanMarkerEdit )) {
             //replace the clean marker from the last save, with the new one
             int redoIdx = edits.indexOf(currentRedo);
             if (currentUndo!=null) {  //replace this with the clean marker
                cleanMarker.replaceEdit(currentUndo);
                // Every remove here is paired with an insert at the same index, so the list length
                // and the base class's next-add position stay unchanged.
                int undoIdx = edits.indexOf(currentUndo);
                edits.remove(undoIdx);
                edits.insertElementAt(cleanMarker, undoIdx);
             } else { // replace the first cleanmarker with the latest one.
                 edits.remove( redoIdx - 1);
                 edits.insertElementAt(cleanMarker, redoIdx - 1);
            }
            //Used to check if during the modification, the editToBeRedone is same as the following one.
            edits.remove(redoIdx);
            // The redo edit is wrapped so that redoing past the new save point marks the document
            // dirty again.
            edits.insertElementAt(new BeforeModificationEdit(this,currentRedo), redoIdx);
        }
        else {  // add a new cleanMarker
	        // Appending through the standard add path drops any edits that were waiting to be
	        // redone.
	        undoableEditHappened(new UndoableEditEvent(this, cleanMarker)); 
        }
        // The clean status changes only if this marker matches a tracked edit, and the listeners
        // are then told about the undo and redo state.
        cleanStatusChanged(true, cleanMarker);
        checkUndoRedoStatus() ; //notify listener
    }
    
    public synchronized void setDirtyMarker() {
    	// Must come before the flag is set, because cleanStatusChanged ignores every call while
    	// fDirtyFlag is true.
    	cleanStatusChanged(false, null);
        fDirtyFlag = true;
    }

    public boolean isClean() {
        return fIsClean;
    }

    public synchronized void undoableEditHappened(UndoableEditEvent e) {
    	// Read before the edit is added. Clean markers never mark the document dirty; any other
    	// edit on a clean document does, and is kept as the edit after the save point, so undoing
    	// it makes the document clean again and redoing it dirty.
    	boolean fireCleanStateChangedEvent = !(e.getEdit() instanceof CleanMarkerEdit) && isClean();
		super.undoableEditHappened(fireCleanStateChangedEvent ? new UndoableEditEvent(e.getSource(), new BeforeModificationEdit(this, e.getEdit())) : e);
        if (fireCleanStateChangedEvent) {
            cleanStatusChanged(false, null);
        }
		checkUndoRedoStatus();
    }
    
    public synchronized void undo() {
        super.undo();
        checkUndoRedoStatus();
    }
    
    public synchronized void redo() {
        super.redo();
        checkUndoRedoStatus();        
    }
    
    public synchronized void discardAllEdits() {
        super.discardAllEdits();
        UndoableEditEvent e = new UndoableEditEvent(this, new CleanMarkerEdit(this));
        undoableEditHappened(e);      
        cleanStatusChanged(true, e.getEdit());
        checkUndoRedoStatus();        
    }

    /**
     * A null edit updates the status unconditionally (unless the dirty flag is set); a non-null
     * edit updates it only when it is one of the two tracked edits. For example, setDirtyMarker
     * passes null and so always marks dirty when unflagged.
     */
    void cleanStatusChanged(boolean isClean, UndoableEdit edit) {
    	if (!fDirtyFlag &&
    	    (edit == null ||edit != null && 
    	    	                            ((edit == fCurrentSaveEdit) || 
    	    	                             (edit == fCurrentBeforeModEdit)))) {
    		fIsClean = isClean;
    		fireCleanStateChanged(fIsClean);
    	}
    }
    
	/**
	 * Redo is checked before undo, so when both change the redo event is sent first.
	 */
	private void checkUndoRedoStatus() {
        if (fCanRedo != canRedo()) {
            fCanRedo = canRedo();
            fireRedoabilityChanged(fCanRedo);
        }
        if (fCanUndo != canUndo()) {
            fCanUndo = canUndo();
            fireUndoabilityChanged(fCanUndo);
        }
	}
	
    private void fireUndoabilityChanged(final boolean canUndo) {
        if (fEventListenerList != null ) {
            final Object[] listeners = fEventListenerList.getListenerList();
            if (SwingUtilities.isEventDispatchThread()) {
                // The listener array holds pairs of class and listener, so stepping back by two
                // from the end visits the listeners in reverse order of registration.
                for (int i = listeners.length-2; i>=0; i-=2) {
                    if (listeners[i]==(undoManagerListenerClass == null ? (undoManagerListenerClass = loadClass("com.mathworks.mwswing.undo.UndoManagerListener")) : undoManagerListenerClass)) {
                         ((UndoManagerListener)listeners[i+1]).undoabilityChanged(canUndo);
                    }
                }    
            } else {
                //Safe generic array copy.
                final Object[] listCopy = new Object[listeners.length];
                System.arraycopy(listeners, 0, listCopy, 0, listCopy.length);
                // Off the event dispatch thread the notification is deferred, so listeners may run
                // after the caller has moved on, with the value captured at this point.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        for (int i = listCopy.length-2; i>=0; i-=2) {
                            if (listCopy[i]==(undoManagerListenerClass == null ? (undoManagerListenerClass = loadClass("com.mathworks.mwswing.undo.UndoManagerListener")) : undoManagerListenerClass)) {
                                 ((UndoManagerListener)listCopy[i+1]).undoabilityChanged(canUndo);
                            }
                        }
                    }
                });
            }
         } 
    }

    private void fireRedoabilityChanged(final boolean canRedo) {
        if (fEventListenerList != null ) {
            final Object[] listeners = fEventListenerList.getListenerList();
            if (SwingUtilities.isEventDispatchThread()) {
                for (int i = listeners.length-2; i>=0; i-=2) {
                    if (listeners[i]==(undoManagerListenerClass == null ? (undoManagerListenerClass = loadClass("com.mathworks.mwswing.undo.UndoManagerListener")) : undoManagerListenerClass)) {
                         ((UndoManagerListener)listeners[i+1]).redoabilityChanged(canRedo);
                    }
                }    
            } else {
                 //Safe generic array copy.
                final Object[] listCopy = new Object[listeners.length];
                System.arraycopy(listeners, 0, listCopy, 0, listCopy.length);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        for (int i = listCopy.length-2; i>=0; i-=2) {
                            if (listCopy[i]==(undoManagerListenerClass == null ? (undoManagerListenerClass = loadClass("com.mathworks.mwswing.undo.UndoManagerListener")) : undoManagerListenerClass)) {
                                 ((UndoManagerListener)listCopy[i+1]).redoabilityChanged(canRedo);
                            }
                        }
                    }
                });                
            }
         } 
    }

    private void fireCleanStateChanged(final boolean isClean) {
        if (fEventListenerList != null ) {
            final Object[] listeners = fEventListenerList.getListenerList();
            if (SwingUtilities.isEventDispatchThread()) {
                for (int i = listeners.length-2; i>=0; i-=2) {
                    if (listeners[i]==(undoManagerListenerClass == null ? (undoManagerListenerClass = loadClass("com.mathworks.mwswing.undo.UndoManagerListener")) : undoManagerListenerClass)) {
                         ((UndoManagerListener)listeners[i+1]).dirtyStateChanged(!isClean);
                    }
                }    
            } else {
                //Safe generic array copy.
                final Object[] listCopy = new Object[listeners.length];
                System.arraycopy(listeners, 0, listCopy, 0, listCopy.length);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        for (int i = listCopy.length-2; i>=0; i-=2) {
                            if (listCopy[i]==(undoManagerListenerClass == null ? (undoManagerListenerClass = loadClass("com.mathworks.mwswing.undo.UndoManagerListener")) : undoManagerListenerClass)) {
                                 ((UndoManagerListener)listCopy[i+1]).dirtyStateChanged(!isClean);
                            }
                        }
                    }
                });                               
            }
         } 
    }
    
    static Class undoManagerListenerClass;
/**
 * Resolves the listener interface by name for the cached key and turns a missing class into an
 * Error rather than a checked exception.
 */
static Class loadClass(String nm) {
        try {
            return Class.forName(nm);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
}




}
