package org.netbeans.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.undo.UndoableEdit;

/**
 * Stands in for the early NetBeans editor library's BaseDocumentEvent: the change event of a
 * BaseDocument, which knows the changed text and line, and may merge with the next edit.
 */
public class BaseDocumentEvent extends AbstractDocument.DefaultDocumentEvent {
    private final BaseDocument doc;
    private String text;
    private int line;
    private AttributeSet attributeSet;
    /** The edit this one replaced (merged), if any. */
    protected UndoableEdit previous;

    public BaseDocumentEvent(BaseDocument doc, int offset, int length, DocumentEvent.EventType type) {
        doc.super(offset, length, type);
        this.doc = doc;
        this.line = doc.getDefaultRootElement().getElementIndex(offset);
    }

    void setText(String text) {
        this.text = text;
    }

    public BaseDocument getDocument() {
        return doc;
    }

    /** The inserted or removed text. */
    public String getText() {
        if (text == null) {
            try {
                text = doc.getText(getOffset(), getLength());
            } catch (javax.swing.text.BadLocationException e) {
                text = "";
            }
        }
        return text;
    }

    public char[] getChars() {
        return getText().toCharArray();
    }

    /** The line of the change's offset. */
    public int getLine() {
        return line;
    }

    /** The number of line feeds in the changed text. */
    public int getLFCount() {
        String t = getText();
        int n = 0;
        for (int i = 0; i < t.length(); i++) {
            if (t.charAt(i) == '\n') n++;
        }
        return n;
    }

    public boolean isInsert() {
        return getType() == DocumentEvent.EventType.INSERT;
    }

    public boolean isRemove() {
        return getType() == DocumentEvent.EventType.REMOVE;
    }

    public AttributeSet getAttributeSet() {
        return attributeSet;
    }

    void setAttributeSet(AttributeSet attributeSet) {
        this.attributeSet = attributeSet;
    }

    /** Whether this edit may be merged with the one before it (no: each stays a step). */
    public boolean canMerge(BaseDocumentEvent evt) {
        return false;
    }

    public boolean replaceEdit(UndoableEdit anEdit) {
        UndoableEdit e = doc.editDelegate(anEdit);
        if (!doc.undoMergeReset && e instanceof BaseDocumentEvent && canMerge((BaseDocumentEvent) e)) {
            previous = anEdit;
            return true;
        }
        return false;
    }

    private boolean undone;
    /** Whether this event tells of an undo (the document fires it while undoing an edit). */
    boolean inUndo;

    public boolean isInUndo() {
        return inUndo;
    }

    public boolean canUndo() {
        return !isInProgress() && !undone;
    }

    public boolean canRedo() {
        return !isInProgress() && undone;
    }

    /** The edits this event holds (content and element changes), oldest first. */
    java.util.List<UndoableEdit> getEdits() {
        return new java.util.ArrayList<UndoableEdit>(edits);
    }

    /** Undoes the change; listeners hear of it as a BaseDocumentEvent too. */
    public void undo() {
        if (!canUndo()) throw new javax.swing.undo.CannotUndoException();
        doc.undoRedo(this, true);
        undone = true;
        if (previous != null) previous.undo();
    }

    public void redo() {
        if (!canRedo()) throw new javax.swing.undo.CannotRedoException();
        if (previous != null) previous.redo();
        doc.undoRedo(this, false);
        undone = false;
    }

    public String getPresentationName() {
        return isInsert() ? "Typing" : (isRemove() ? "Deletion" : "Change");
    }
}
