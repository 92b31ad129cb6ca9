package com.mathworks.mwswing.undo;

import javax.swing.undo.UndoableEdit;

/**
 * An edit that wraps another and passes every call on to it; subclasses change what they need.
 */
public class FilterUndoableEdit implements UndoableEdit {
    private final UndoableEdit fDelegate;

    public FilterUndoableEdit(UndoableEdit delegate) {
        fDelegate = delegate;
    }

    public UndoableEdit getDelegate() {
        return fDelegate;
    }

    public void undo() {
        fDelegate.undo();
    }

    public boolean canUndo() {
        return fDelegate.canUndo();
    }

    public void redo() {
        fDelegate.redo();
    }

    public boolean canRedo() {
        return fDelegate.canRedo();
    }

    public void die() {
        fDelegate.die();
    }

    public boolean addEdit(UndoableEdit anEdit) {
        return fDelegate.addEdit(anEdit);
    }

    public boolean replaceEdit(UndoableEdit anEdit) {
        return fDelegate.replaceEdit(anEdit);
    }

    public boolean isSignificant() {
        return fDelegate.isSignificant();
    }

    public String getPresentationName() {
        return fDelegate.getPresentationName();
    }

    public String getUndoPresentationName() {
        return fDelegate.getUndoPresentationName();
    }

    public String getRedoPresentationName() {
        return fDelegate.getRedoPresentationName();
    }
}
