package com.mathworks.widgets.text;

import com.mathworks.mwswing.undo.FilterUndoableEdit;

import javax.swing.event.DocumentEvent;
import javax.swing.undo.UndoableEdit;

import org.netbeans.editor.Analyzer;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;

/**
 * Specialization of BaseDocumentEvent which allows for the merging of consecutive
 * space character INSERTs or REMOVEs.
 */
public class MWDocumentEvent extends BaseDocumentEvent {

    public MWDocumentEvent(BaseDocument doc, int offset, int length, DocumentEvent.EventType type) {
        super(doc, offset, length, type);
    }

    /**
     * Can this event merge with another?
     *
     * @param otherEvent - A BaseDocumentEvent which might be mergeable with this one.
     * @return true if this can merge in successive white space character edits
     */
    public boolean canMerge(BaseDocumentEvent otherEvent) {
        // Only an insert can merge with an insert, and only a removal with a removal.
        if ((getType() == DocumentEvent.EventType.INSERT &&
                otherEvent.getType() == DocumentEvent.EventType.INSERT) ||
                (getType() == DocumentEvent.EventType.REMOVE &&
                        otherEvent.getType() == DocumentEvent.EventType.REMOVE)) {

            String thisText = this.getText();
            String otherText = otherEvent.getText();
            // Both edits must be either one non-newline character or several characters that
            // Analyzer.isSpace accepts. As a result, a newline or pasted text always starts a
            // separate undo step.
            if (((this.getLength() == 1 && !thisText.equals("\n")) || // NON-NLS
                    (this.getLength() > 1 && Analyzer.isSpace(thisText))) && // NON-NLS
                    ((otherEvent.getLength() == 1 && !otherText.equals("\n")) || // NON-NLS
                            (otherEvent.getLength() > 1 && Analyzer.isSpace(otherText)))) { // NON-NLS
                // An insert merges when the other edit ends exactly where this one starts. A
                // removal merges when the other edit's offset minus this edit's length equals this
                // offset (backspace), or when the two offsets are equal (forward delete).
                if ((getType() == DocumentEvent.EventType.INSERT && // Appending to insert
                        otherEvent.getOffset() + otherEvent.getLength() == getOffset()) ||
                        (getType() == DocumentEvent.EventType.REMOVE && // Appending to backward removal
                                ((otherEvent.getOffset() - getLength() == getOffset()) ||
                                // Appending to del
                                otherEvent.getOffset() == getOffset()))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Replace the previous edit with the given edit. We need to override BaseDocumentEvent's
     * implementation in order to accomodate FilterUndoableEdits sent to the undo manager.
     *
     * @param anEdit the edit to replace 
     * @return true if replacement succeeded
     */
    @Override
    public boolean replaceEdit(UndoableEdit anEdit) {
        if (anEdit instanceof FilterUndoableEdit) {
            final UndoableEdit delegate = ((FilterUndoableEdit)anEdit).getDelegate();
            // The superclass compares against the wrapped delegate, because that is the object it
            // knows.
            boolean result = super.replaceEdit(delegate);
            // If the superclass linked the bare delegate as previous, the link is switched to the
            // wrapper so the undo chain keeps the edit object that was passed in.
            if (previous != null && previous.equals(delegate)) {
                previous = anEdit;
            }
            return result;
        } else {
            return super.replaceEdit(anEdit);
        }
    }
}
