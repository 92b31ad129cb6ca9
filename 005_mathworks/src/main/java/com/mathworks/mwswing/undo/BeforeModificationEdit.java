package com.mathworks.mwswing.undo;

import javax.swing.undo.UndoableEdit;

/**
 * Wraps the edit right after the save point: the first edit on a clean document, or the edit still
 * to be redone when the document is saved (see MUndoManager): undoing it returns to the saved
 * state (clean), redoing it leaves that state (dirty). A document edit merged with it keeps it.
 */
class BeforeModificationEdit extends FilterUndoableEdit {
    private final MUndoManager fManager;
    private final UndoableEdit fDelegate;

    BeforeModificationEdit(MUndoManager manager, UndoableEdit delegate) {
        super(delegate);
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
        fDelegate.undo();
        fManager.cleanStatusChanged(true, this);
    }

    public void redo() {
        fDelegate.redo();
        fManager.cleanStatusChanged(false, this);
    }

    public void die() {
        fDelegate.die();
    }
}
