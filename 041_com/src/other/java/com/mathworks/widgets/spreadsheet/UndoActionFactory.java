/*
 * Builds undo and redo actions for a spreadsheet. Each getter turns a provider into its undo
 * manager, then picks an implementation. With a manager, the action calls undo or redo on it and
 * is enabled only while the caller allows it and the manager can undo or redo. Without a manager,
 * the action stays disabled and does nothing. Managed actions listen to their manager and
 * recompute their enabled state on the event dispatch thread whenever undoability or redoability
 * changes.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.api.UndoabilityChangeListener;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.widgets.action.AbstractRedoAction;
import com.mathworks.widgets.action.AbstractUndoAction;

import java.awt.event.ActionEvent;

/**
 * This util attempts to abstract away the construction of the undo and redo actions.
 */
public class UndoActionFactory
{
    private UndoActionFactory()
    {
    }

    public static MJAbstractAction getUndoAction(IUndoManagerProvider provider)
    {
        if (provider != null) {
            return getUndoAction(provider.getUndoManager());
        }
        else {
            // The cast selects the MUndoManager overload, because a bare null would match both
            // overloads and not compile. A null provider therefore yields an action that is always
            // disabled.
            return getUndoAction((MUndoManager) null);
        }
    }

    public static MJAbstractAction getRedoAction(IUndoManagerProvider provider)
    {
        if (provider != null) {
            return getRedoAction(provider.getUndoManager());
        }
        else {
            return getRedoAction((MUndoManager) null);
        }
    }

    public static MJAbstractAction getUndoAction(MUndoManager undoManager)
    {
        if (undoManager != null) {
            return new ManagedUndoAction(undoManager);
        }
        else {
            return new UnmanagedUndoAction();
        }
    }

    public static MJAbstractAction getRedoAction(MUndoManager undoManager)
    {
        if (undoManager != null) {
            return new ManagedRedoAction(undoManager);
        }
        else {
            return new UnmanagedRedoAction();
        }
    }

    private static class ManagedUndoAction extends AbstractUndoAction
    {
        private MUndoManager lManager;
        /**
         * Holds the last value a caller passed to setEnabled, so manager notifications can
         * recompute the state without undoing a caller's explicit disable.
         */
        private boolean lExternalEnablingFlag;

        ManagedUndoAction(MUndoManager undoManager)
        {
            // lManager must be assigned before setEnabled runs, because the override reads it to
            // call canUndo.
            lManager = undoManager;
            setEnabled(true);
            lManager.addUndoabilityChangeListener(new UML());
        }

        @Override
        public void setEnabled(boolean enabled)
        {
            lExternalEnablingFlag = enabled;
            // Example: if the caller enabled the action but the manager has nothing to undo, the
            // action is disabled. Once an undoable edit arrives, the listener reruns this with the
            // stored flag true and the action becomes enabled.
            super.setEnabled(lExternalEnablingFlag && lManager.canUndo());
        }

        public void actionPerformed(ActionEvent e)
        {
            lManager.undo();
        }

        private class UML implements UndoabilityChangeListener
        {
            public void undoabilityChanged(boolean undoability)
            {
                // The recomputation is handed to the event dispatch thread, so the Swing enabled
                // state changes there no matter which thread notifies the listener.
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    public void run()
                    {
                        // The undoability argument is ignored; setEnabled asks canUndo again and
                        // combines it with the stored caller flag.
                        ManagedUndoAction.this.setEnabled(lExternalEnablingFlag);
                    }
                });
            }

            public void redoabilityChanged(boolean redoability)
            {
                // Do nothing
            }

            public void dirtyStateChanged(boolean dirty)
            {
                // Do nothing.
            }
        }
    }

    private static class UnmanagedUndoAction extends AbstractUndoAction
    {
        UnmanagedUndoAction()
        {
            super.setEnabled(false);
        }

        @Override
        public void setEnabled(boolean enabled)
        {
            // The argument is ignored, so an action without a manager can never be enabled.
            super.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Do nothing.
        }
    }

    private static class ManagedRedoAction extends AbstractRedoAction
    {
        private MUndoManager lManager;
        private boolean lExternalEnablingFlag;

        ManagedRedoAction(MUndoManager undoManager)
        {
            lManager = undoManager;
            setEnabled(true);
            // Redo registers through the same listener interface as undo but reacts only to
            // redoability changes.
            lManager.addUndoabilityChangeListener(new UML());
        }

        @Override
        public void setEnabled(boolean enabled)
        {
            lExternalEnablingFlag = enabled;
            // Same rule as the undo action, using canRedo instead of canUndo.
            super.setEnabled(lExternalEnablingFlag && lManager.canRedo());
        }

        public void actionPerformed(ActionEvent e)
        {
            lManager.redo();
        }

        private class UML implements UndoabilityChangeListener
        {
            public void undoabilityChanged(boolean undoability)
            {
                // Do nothing.
            }

            public void redoabilityChanged(boolean redoability)
            {
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    public void run()
                    {
                        // Reapplies the stored caller flag so canRedo is read again after the
                        // manager's change.
                        ManagedRedoAction.this.setEnabled(lExternalEnablingFlag);
                    }
                });
            }
        }
    }

    private static class UnmanagedRedoAction extends AbstractRedoAction
    {
        UnmanagedRedoAction()
        {
            super.setEnabled(false);
        }

        @Override
        public void setEnabled(boolean enabled)
        {
            // The argument is ignored, so the redo action stays disabled without a manager.
            super.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Do nothing.
        }
    }

}
