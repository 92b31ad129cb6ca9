package com.mathworks.widgets.text;

import com.mathworks.mwswing.undo.FilterUndoableEdit;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.undo.UndoableEdit;

import org.netbeans.editor.Analyzer;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;

/**
 * NetBeans document event that can carry a transient attribute set and
 * uses its own rules for merging undoable edits.
 */

public class MWDocumentEvent extends BaseDocumentEvent{

    /** A transient attribute set that a particular document listener may need. It
     * will only be held for the lifetime of the document event and then will
     * be lost. */
    private AttributeSet fAttributes;

    /** Create new document event */
    public MWDocumentEvent(BaseDocument baseDocument, int offset, int length, EventType eventType) {
        super(baseDocument, offset, length, eventType);
    }

    /**
     * Set an attribute set that needs to be associated with this document event.
     * Note that the set is not copied and is for the life of this document event only.
     *
     * @param aAttributes Attribute set to set
     */
    public void setAttributeSet(AttributeSet aAttributes) {
        fAttributes = aAttributes;
    }



    public AttributeSet getAttributeSet() {
        return fAttributes;
    }

    /**
     * Overrides method in {@link BaseDocumentEvent}.
     * Note that this implementation is needed to ensure batch undoing works
     * even with MergeableUndo and MergeDocumentListener that may break the
     * requirement for <code>canMerge()</code> <code>true</code>.
     *
     * @param aEdit document event to check.
     * @return Whether the MWDocumentEvent can merge with the specified undoable edit
     * without losing its functionality.
     */
    public boolean canMerge(BaseDocumentEvent aEdit) {
        boolean canMerge = true;

        // Events marked with a MergeAttributeSet always merge
        if(getAttributeSet() instanceof MergeAttributeSet ||
           aEdit instanceof MWDocumentEvent && ((MWDocumentEvent)aEdit).getAttributeSet() instanceof MergeAttributeSet) {
            canMerge = true;
        } else if(getType() == DocumentEvent.EventType.INSERT && aEdit.getType() == DocumentEvent.EventType.INSERT ||
                  getType() == DocumentEvent.EventType.REMOVE && aEdit.getType() == DocumentEvent.EventType.REMOVE) {
            String text = getText();
            String editText = aEdit.getText();
            // Both edits must be a single character other than a newline, or several characters
            // that are all whitespace. Inserts merge when the earlier edit ends where this one
            // starts, e.g. offset 4, length 1, then offset 5. Removes merge for Backspace (earlier
            // offset 5, length 1, this offset 4) or for Delete (same offset).
            canMerge = (
                        ((getLength() == 1 && !text.equals("\n")) || (getLength() > 1 && Analyzer.isSpace(text))) &&  // single char other than newline, or multiple whitespace chars
                        ((aEdit.getLength() == 1 && !editText.equals("\n")) || (aEdit.getLength() > 1 && Analyzer.isSpace(editText))) &&  // same for the other edit
                            (   // Insert, Backspace or Del sequence
                            (getType() == DocumentEvent.EventType.INSERT && (aEdit.getOffset() + aEdit.getLength() == getOffset())) ||
                            (getType() == DocumentEvent.EventType.REMOVE && ((aEdit.getOffset() - getLength() == getOffset()) || (aEdit.getOffset() == getOffset())))
                            )   // sub-sequence of the events
                        );
        } else {
            // An insert next to a remove, or any other pair of types, never merges.
            canMerge = false;
        }

        return canMerge;
    }

    public boolean replaceEdit(UndoableEdit anEdit) {
        // For a filter edit, replace using its delegate and then point
        // the inherited "previous" field at the filter edit itself.
        if(anEdit instanceof FilterUndoableEdit) {
            UndoableEdit editDelegate = ((FilterUndoableEdit)anEdit).getDelegate();
            boolean retVal = super.replaceEdit(editDelegate);

            // Only a "previous" that matches the delegate is redirected; otherwise it stays as the
            // superclass left it.
            if(previous!=null && previous.equals(editDelegate))
                previous = anEdit;

            return retVal;
        }

        return super.replaceEdit(anEdit);
    }
}
