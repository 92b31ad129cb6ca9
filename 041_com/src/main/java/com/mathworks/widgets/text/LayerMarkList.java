/*
 * Keeps an ordered list of highlight marks on one editor text pane, each mark tied to a named draw
 * layer. New marks are built from the pane's editor UI and document, added to the end of the list
 * and moved to their range, which repaints them. Before a mark is added, older marks of the same
 * layer whose ends fall inside the new range get their end mark activated. Every public method
 * locks this instance, and location or mark errors are logged rather than thrown.
 */
package com.mathworks.widgets.text;

import com.mathworks.util.Log;

import java.util.List;
import java.util.Vector;

import javax.swing.text.BadLocationException;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.InvalidMarkException;

/**
 * The class is final and has no state beyond the mark list and the pane it draws on.
 */
public final class LayerMarkList {
    /**
     * A (Vector) list of interesting marks.
     */
    private final List<MarkPair> fMarks = new Vector<MarkPair>();
    private final STPBaseInterface fTextPane;

    public LayerMarkList(STPBaseInterface aTextPane) {
        // A null pane fails at construction with an IllegalArgumentException, so later calls need
        // no null checks.
        Validate.notNull(aTextPane);
        fTextPane = aTextPane;
    }

    public synchronized void clear() {
        // Each mark is removed from the document before the list forgets it.
        for (MarkPair mark : fMarks) {
            mark.remove();
        }
        fMarks.clear();
        fTextPane.getEditorUI().getComponent().repaint();
    }

    public synchronized boolean isEmpty() {
        return fMarks.isEmpty();
    }

    public synchronized void addMark(final String aLayerName, final int aStartIndex, final int aLength) {
        try {
            // The end offset is start plus length, so start 10 with length 5 gives the range 10 to
            // 15.
            addMark(new MarkPair(aLayerName, fTextPane.getEditorUI(), (BaseDocument) fTextPane.getDocument()), aStartIndex, aStartIndex + aLength);
        } catch (InvalidMarkException ex) {
            Log.logException(ex);
        } catch (BadLocationException ex) {
            Log.logException(ex);
        }
    }

    private synchronized void addMark(final MarkPair newMark, final int startOffset, final int endOffset) {
        try {
            // The scan runs from the newest mark back toward the oldest.
            for (int index = fMarks.size() - 1; index >= 0; index--) {
                final MarkPair aMark = fMarks.get(index);
                if (aMark.getLayerName().equals(newMark.getLayerName())) {
                    // A same-layer mark ending at 12 meets a new range of 10 to 20, since 12 is
                    // below 20 and not below 10.
                    if (aMark.getEndOffset() < endOffset && aMark.getEndOffset() >= startOffset) {
                        aMark.setEndMarkActive();
                    }  // end if
                } // end if

                // The scan stops at the first mark, of any layer, whose end lies before the new
                // start.
                if (aMark.getEndOffset() < startOffset) {
                    break; // no more marks could conflict
                }
            }// end for

            fMarks.add(newMark);
            newMark.moveAndRepaint(fTextPane.getEditorUI(), startOffset, endOffset);
        } catch (BadLocationException ex) {
            Log.logException(ex);
        } catch (InvalidMarkException ex) {
            Log.logException(ex);
        }
    }

    public synchronized boolean textSelectionWithinAMark() {
        final int selectionStart = fTextPane.getSelectionStart();
        final int selectionEnd = fTextPane.getSelectionEnd();

        for (MarkPair mark : fMarks) {
            try {
                // Both ends are inclusive, and a mark whose offsets cannot be read is logged and
                // skipped.
                if (selectionStart >= mark.getStartOffset() && selectionEnd <= mark.getEndOffset()) {
                    return true;
                }
            } catch (InvalidMarkException ex) {
                Log.logException(ex);
            }
        }

        return false;
    }

    public final synchronized int size() {
        return fMarks.size();
    }

    public synchronized MarkPair get(int aIndex) {
        return fMarks.get(aIndex);
    }

}
