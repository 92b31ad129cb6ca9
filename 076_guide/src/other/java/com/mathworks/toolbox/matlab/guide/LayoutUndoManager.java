package com.mathworks.toolbox.matlab.guide;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.undo.UndoManager;

/*** LayoutUndoManager ******************************************************
 *
 * This UndoManager is used by LayoutEditor to prevent undoing and redoing while the
 * LayoutArea is busy with MATLAB.
 *
 ****************************************************************************/
public class LayoutUndoManager extends UndoManager
{
    private LayoutEditor fLayoutEditor;
    private boolean fBusy;

    public LayoutUndoManager(LayoutEditor lo)
    {
        fLayoutEditor = lo;
        // Undo and Redo are enabled.
        fBusy = false;

    }

    // Gets called after every undo or redo
    private void begin()
    {
        // Layout area is ready to go... Undo and redo are enabled
        fBusy = false;
        // MATLAB is asked to track the undo only when the editor has a handle. Otherwise undo and
        // redo stay enabled at once.
        if (fLayoutEditor.getHandle() != null)
        {
            // Layout area is busy... Undo and redo are disabled
            fBusy = true;
            // Ask MATLAB to track the undo/redo; the observer is notified
            // when it is done so that undo and redo can be enabled again
            LayoutLooper.executeInM("trackUndoRedo", new UndoRedoCompleted());
        }
        // Client determines wether or not canUndo and canRedo will display as disabled
        fLayoutEditor.updateUndoRedoCommand();
    }

    // Gets called when the MATLAB call completes
    private void finish()
    {
        // The layoutEditor knows its safe to enable
        // Undo button and redo button
        fBusy = false;
        fLayoutEditor.updateUndoRedoCommand();
    }

    // LayoutEditor is busy... lie to client and say no Undo or redo
    private boolean isBusy()
    {
        return fBusy;
    }

    /**
     * Determines if there is an undoable edit. Returns true if there is a edit and if the LayoutEditor is not busy
     * @return true if an undo is available
     */
    @Override
    public synchronized boolean canUndo()
    {
        // While busy, this reports no undo even if edits are waiting on the stack.
        return super.canUndo() && !isBusy();
    }

    /**
     * Determines if there is a redoable edit. Returns true if there is a edit and if the LayoutEditor is not busy
     * @return true if an redo is available
     */
    @Override
    public synchronized boolean canRedo()
    {
        return super.canRedo() && !isBusy();
    }

    /**
     * Undo the last edit
     */
    @Override
    public synchronized void undo()
    {
        // Perform Edit request from client
        super.undo();
        // Assume that we will be going into a busy state
        begin();
    }

    /**
     * Redo the last edit
     */
    @Override
    public synchronized void redo()
    {
        // Perform Edit request from client
        super.redo();
        // Assume that we will be going into a busy state
        begin();
    }

    class UndoRedoCompleted implements CompletionObserver
    {
        public void completed(int status, Object result)
        {
            // Any completion status ends the busy state and re-enables undo and redo.
            finish();
        }
    }

}
