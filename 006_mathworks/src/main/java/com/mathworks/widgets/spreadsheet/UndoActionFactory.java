/*
 * Builds Swing undo and redo actions tied to an MUndoManager, which is given directly or taken
 * from an IUndoManagerProvider. With a manager, each action is enabled only when the caller's last
 * setEnabled request is true and the manager can currently undo (or redo). A listener registered
 * on the manager re-applies that rule whenever undoability or redoability changes. actionPerformed
 * simply forwards to the manager. With no manager, from a null provider or a provider that returns
 * null, the action stays disabled whatever setEnabled receives, and clicking it does nothing.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.action.AbstractRedoAction;
import com.mathworks.mwswing.action.AbstractUndoAction;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.mwswing.undo.UndoManagerListener;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class UndoActionFactory {

    private UndoActionFactory() { }
    
    public static Action getUndoAction(IUndoManagerProvider undoManagerProvider) {
    	if(undoManagerProvider != null) {
	    	return getUndoAction(undoManagerProvider.getUndoManager());
    	} else {
	    	// The cast is needed because a bare null would match both the provider and the manager
	    	// overloads, and the call could not compile.
	    	return getUndoAction((MUndoManager) null);
    	}
    }
    
    public static Action getRedoAction(IUndoManagerProvider undoManagerProvider) {
    	if(undoManagerProvider != null) {
	    	return getRedoAction(undoManagerProvider.getUndoManager());
    	} else {
	    	return getRedoAction((MUndoManager) null);
    	}
    }

    public static Action getUndoAction(MUndoManager mUndoManager) {
        if(mUndoManager != null) {
            return new ManagedUndoAction(mUndoManager);
        }
        return new UnmanagedUndoAction();
    }

    public static Action getRedoAction(MUndoManager undoManager) {
        if(undoManager != null) {
            return new ManagedRedoAction(undoManager);
        }
        return new UnmanagedRedoAction();
    }

    
    private static class ManagedUndoAction extends AbstractUndoAction {
        private MUndoManager lManager;
        /**
         * Remembers what the caller last asked for, so the listener can re-apply it when the
         * manager's undo state changes.
         */
        private boolean lExternalEnablingFlag;
        
        ManagedUndoAction(MUndoManager undoManager) {
            lManager = undoManager;
            // Must come after the manager is assigned, because the overriding setEnabled calls
            // lManager.canUndo().
            setEnabled(true);
            // The inner listener holds a reference to this action, so the manager keeps the action
            // reachable for as long as the manager itself is reachable.
            undoManager.addUndoManagerListener(new UML());
        }

        @Override
        public void setEnabled(boolean enabledFlag) {
            lExternalEnablingFlag = enabledFlag;
            // For example, after setEnabled(true) with an empty history the action is disabled.
            // Once an edit makes canUndo() true, the listener calls this again with the stored
            // true, and the action becomes enabled.
            super.setEnabled(lExternalEnablingFlag && lManager.canUndo());
        }

        public void actionPerformed(ActionEvent e) {
            lManager.undo();
        }

        private class UML implements UndoManagerListener {
            public void dirtyStateChanged(boolean isDirty) { }

            public void undoabilityChanged(boolean isUndoable) {
                // Passes the stored caller flag rather than isUndoable, so canUndo() decides the
                // result and an action the caller disabled stays disabled.
                ManagedUndoAction.this.setEnabled(lExternalEnablingFlag);
            }
            
            public void redoabilityChanged(boolean isRedoable) {  }
        }
    }
    
    private static class UnmanagedUndoAction extends AbstractUndoAction {
        UnmanagedUndoAction() {
            // Goes straight to the superclass; the override below would force false anyway.
            super.setEnabled(false);
        }

        @Override
        public void setEnabled(boolean enabledFlag) {
            // Ignores the argument, so no caller can enable an action that has no manager behind
            // it.
            super.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) { }
    }

    private static class ManagedRedoAction extends AbstractRedoAction {
        private MUndoManager lManager;
        private boolean lExternalEnablingFlag;

        ManagedRedoAction(MUndoManager undoManager) {
            lManager = undoManager;
            setEnabled(true);
            lManager.addUndoManagerListener(new UML());
        }

        @Override
        public void setEnabled(boolean enabledFlag) {
            lExternalEnablingFlag = enabledFlag;
            // Same rule as the undo action, but gated on canRedo(). Only redoability events re-run
            // it.
            super.setEnabled(lExternalEnablingFlag && lManager.canRedo());
        }

        public void actionPerformed(ActionEvent e) {
            lManager.redo();
        }

        private class UML implements UndoManagerListener {
            public void dirtyStateChanged(boolean isDirty) { }
            public void undoabilityChanged(boolean isUndoable) { }
            public void redoabilityChanged(boolean isRedoable) {
                ManagedRedoAction.this.setEnabled(lExternalEnablingFlag);
            }
        }
    }
    
    private static class UnmanagedRedoAction extends AbstractRedoAction {
        UnmanagedRedoAction() {
            super.setEnabled(false);
        }

        @Override
        public void setEnabled(boolean enabledFlag) {
            super.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) { }
    }
}
