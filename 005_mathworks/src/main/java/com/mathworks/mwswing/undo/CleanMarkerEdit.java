package com.mathworks.mwswing.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Marks the place in an MUndoManager's history where the document was saved. Alone it changes
 * nothing and is not significant; when it replaces the edit before the save point (see
 * MUndoManager.setCleanMarker), it undoes and redoes that edit. Undoing it leaves the saved state
 * (dirty), redoing it returns there (clean).
 */
class CleanMarkerEdit extends AbstractUndoableEdit {
    private final MUndoManager fManager;
    private UndoableEdit fDelegate = null;

    CleanMarkerEdit(MUndoManager manager) {
        fManager = manager;
        fManager.fCurrentSaveEdit = this;
        fManager.fCurrentBeforeModEdit = null; // the edit after an earlier save point no longer leads to the saved state
    }

    public boolean replaceEdit(UndoableEdit anEdit) {
        fDelegate = anEdit;
        return true;
    }

    public boolean isSignificant() {
        return fDelegate != null && fDelegate.isSignificant();
    }

    public String getPresentationName() {
        return fDelegate != null ? fDelegate.getPresentationName() : super.getPresentationName();
    }

    public void undo() {
        super.undo();
        if (fDelegate != null) {
            fDelegate.undo();
        }
        fManager.cleanStatusChanged(false, this);
    }

    public void redo() {
        super.redo();
        if (fDelegate != null) {
            fDelegate.redo();
        }
        fManager.cleanStatusChanged(true, this);
    }

    public void die() {
        super.die();
        if (fDelegate != null) {
            fDelegate.die();
        }
    }
}
