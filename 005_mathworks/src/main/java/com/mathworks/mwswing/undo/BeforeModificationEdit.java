package com.mathworks.mwswing.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Wraps the edit right after the save point when the document is saved with edits still to be
 * redone (see MUndoManager.setCleanMarker): undoing it returns to the saved state (clean), redoing
 * it leaves that state (dirty).
 */
class BeforeModificationEdit extends AbstractUndoableEdit {
    private final MUndoManager fManager;
    private final UndoableEdit fDelegate;

    BeforeModificationEdit(MUndoManager manager, UndoableEdit delegate) {
        fManager = manager;
        fDelegate = delegate;
        fManager.fCurrentBeforeModEdit = this;
    }

    public boolean isSignificant() {
        return fDelegate.isSignificant();
    }

    public String getPresentationName() {
        return fDelegate.getPresentationName();
    }

    public void undo() {
        super.undo();
        fDelegate.undo();
        fManager.cleanStatusChanged(true, this);
    }

    public void redo() {
        super.redo();
        fDelegate.redo();
        fManager.cleanStatusChanged(false, this);
    }

    public void die() {
        super.die();
        fDelegate.die();
    }
}
