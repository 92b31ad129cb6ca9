package com.mathworks.widgets.text;

import com.mathworks.mwswing.undo.FilterUndoableEdit;
import com.mathworks.widgets.text.print.PrintableTextDocument;
import com.mathworks.widgets.text.print.TextPrintContainer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoableEdit;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;
import org.netbeans.editor.Settings;
import org.netbeans.editor.TextBatchProcessor;
import org.netbeans.editor.Utilities;
import org.netbeans.lib.editor.util.swing.DocumentListenerPriority;
import org.netbeans.lib.editor.util.swing.DocumentUtilities;

/**
 * Document class which supports printing, line highlighting and grouped edits.
 */

public class PrintableDocument extends BaseDocument implements PrintableTextDocument {

    /**
     * Every event built by this document, including the repaint events sent from updateLines, is
     * an MWDocumentEvent.
     */
    protected BaseDocumentEvent createDocumentEvent(int offset,
                                                int length,
                                                DocumentEvent.EventType eventType) {
      return new MWDocumentEvent(this, offset, length, eventType);
    }

    public static final String FILENAME_PROPERTY = "filename";  //NOI18N
    private HashMap fEditMap = new HashMap();
    private boolean fBlocking = false;
    private int fLastIndex = -1;
    private static int sBlockEditSize = 50000;

    private PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

    private int fPrintCurrentLine;
    private int fPrintEndLine;

    /** These are marks created to draw highlights.  The position points
        to the start of the row at which the highlight is placed.  This
        is a clearable chain that has a draw layer. */
    private int[] fPrevHighlightedLines;
    private ClearableMarkChain fHighlightedLines;
    private static final int HIGHLIGHT_LINES_LAYER = 2049;

    /** These are marks created to draw boldfaces.  The position points
        to the start of the row at which the boldface is placed.  This
        is a clearable chain that has a draw layer. */
    private int[] fPrevBoldLines;
    private int[] fPrevDrawAboveLines;
    private ClearableMarkChain fBoldLines;
    private ClearableMarkChain fDrawAboveLines;
    private static final int BOLD_LINES_LAYER = 1002;
    private static final int DRAW_ABOVE_LINES_LAYER = 1001;
    private static final int JAPANESE_INPUT_LAYER = 1003;

    /** Creates a new instance of PrintableDocument */
    public PrintableDocument(Class kitClass, boolean addToRegistry) {
        super(kitClass, addToRegistry);
        // Each draw layer is registered together with its own mark chain. The Japanese input layer
        // has no chain.
        this.addLayer(new MWDrawLayerFactory.HighlightLinesLayer(), HIGHLIGHT_LINES_LAYER);
        fHighlightedLines = new ClearableMarkChain(this, "highlight-lines-layer");  //NOI18N
        this.addLayer(new MWDrawLayerFactory.BoldLinesLayer(), BOLD_LINES_LAYER);
        fBoldLines = new ClearableMarkChain(this, "bold-lines-layer");  //NOI18N
        this.addLayer(new MWDrawLayerFactory.AboveLinesLayer(), DRAW_ABOVE_LINES_LAYER);
        fDrawAboveLines = new ClearableMarkChain(this, "draw-above-lines-layer");  //NOI18N
        this.addLayer(new MWDrawLayerFactory.JapaneseInputLayer(), JAPANESE_INPUT_LAYER);
    }

    /** Indicates that printing is starting with the given start and end positions.
        This is called once before any subsequent calls to
        <code>createPrintIterators</code>.  The positions are used to limit the
        amounts of characters processed.
        @param startPos The absolute character position for the start of printing.
        @param endPos The absolute character position for the end of printing.
    */
    public void startingPrinting(int startPos, int endPos) {
        try {
            // Determine the starting and ending line numbers
            fPrintCurrentLine = Utilities.getLineOffset(this, startPos);
            fPrintEndLine = Utilities.getLineOffset(this, endPos);
        } catch (BadLocationException ble) {
            ble.printStackTrace();
            // On a bad offset the whole document is printed.
            fPrintCurrentLine = 0;
            fPrintEndLine = Utilities.getRowCount(this) - 1;
        }
    }

    /** Creates an array of <code>AttributedCharacterIterator</code> objects.
        <em>lineCount</em> lines are placed in the
        <code>AttributedCharacterIterator</code> objects.
        @param lineCount The number of lines each <em>AttributeCharacterIterator</em>
        object should contain.
        @return AttributedCharacterIterator[] The created iterators as an array.
        If the array contains only one element, then
        then there is only one <code>AttributeCharacterIterator</code> object for
        the current page.
    */
    public AttributedCharacterIterator[] createPrintIterators(int lineCount) {

        if (fPrintCurrentLine > fPrintEndLine) {
            // No need to continue
            return null;
        }
        TextPrintContainer textContainer = new TextPrintContainer();
        try {
            // Modify <lineCount> so that we don't go over the end of the
            // document.
            lineCount = Math.min(fPrintCurrentLine + lineCount - 1, fPrintEndLine);

            int start = Utilities.getRowStartFromLineOffset(this, fPrintCurrentLine);
            int end = Utilities.getRowEnd(this, Utilities.getRowStartFromLineOffset(this, lineCount));

            boolean printLineNumber = false;
            // Line numbers print only when the kit setting is a Boolean true. A missing setting
            // means no numbers.
            Boolean showLineNo = (Boolean) Settings.getValue(getKitClass(), "print-line-number-visible");  //NOI18N
            if (showLineNo != null) {
                printLineNumber = showLineNo.booleanValue();
            }
            print(textContainer, true, printLineNumber, start, end);
            fPrintCurrentLine = lineCount + 1;
        } catch (BadLocationException ble) {
            // forget about printing. (not desirable)
            ble.printStackTrace();
            // Moving past the end line makes every later call return null as well.
            fPrintCurrentLine = fPrintEndLine + 1;
            return null;
        }

        return textContainer.getIterators();
    }

    /** Used to update any change in the status of the highlighted lines and
        bolded lines.
        @param prevLines An array of size two where in the location 0 resides
        the row offset of the earliest previous highlighted/bolded line and
        in the location 1 resides the row offset of the latest previous
        highlighted/bolded line.  This is used to keep track of areas where
        changes have been made.
        @param lines An array of line numbers to be processed.
        @param chain The <code>ClearableMarkChain</code> to use to add
        any needed marks.
        @return int[] Returns an array of size 2.  In the location 0 resides
        the row offset of the earliest highlighted/bolded line and in the
        location 1 resides the row offset of the latest highlighted/bolded line.
    */
    public int[] updateLines(int[] prevLines, int[] lines, ClearableMarkChain chain) {

        // See if we need to allocate the highlight lines return array
        int[] retVal = null;
        // A null or empty lines array leaves retVal null, so the stored range is dropped and the
        // next call has no previous range.
        if (lines != null && lines.length != 0) {
            retVal = new int[2];
        }

        // When a newline gets inserted/deleted either before or after
        // these marks and draw highlight layers then the newline's
        // removal might make the mark end up pointing to
        // an offset where Utilities.getRowStartFromLineOffset()
        // gives invalid result (it'll be just a tiny piece
        // of the whole called function getRowIndex()).
        // To recognize this problem these marks need to be rebuilt
        // even when the new prevLines and retVal are essentially
        // equal to the old ones. That is done by changing this bool
        // to true when the prevLines contains any meaningful values
        // regardless of their equality to retVal.
        boolean prevLinesContainedProperValues = false;

        // Find out the current line count in the document.
        int rowCount = Utilities.getRowCount(this);
        // These starting values let the min and max below take the new lines when there is no
        // previous range.
        int earliestLine = rowCount - 1;
        int latestLine = 0;

        // Only change highlights for marks that have changed.
        // See which line numbers have been added and whether the previous lines
        // still exist.
        if (prevLines != null) {
            assert prevLines.length == 2;
            // Previous lines are clamped to the current row count, because rows may have been
            // deleted since they were stored.
            earliestLine = Math.min(prevLines[0], rowCount-1);
            latestLine = Math.min(prevLines[1], rowCount-1);
            prevLinesContainedProperValues = true;
        }

        // Delete the previous marks
        chain.clearAll();

        if (lines != null && lines.length > 0) {
            for (int i = 0; i != lines.length; i++) {
                int insPos = Utilities.getRowStartFromLineOffset(this, lines[i]);
                try {
                    // A line beyond the document gives -1 and gets no mark, but it still widens
                    // the repaint range.
                    if (insPos != -1) {
                        chain.addMark(insPos);
                    }
                } catch (BadLocationException ble) {
                    // Do nothing, can't add mark at this position
                }

                // Keep track of earliest and latest line numbers
                if (i == 0) {
                    // The range records the first and last entries of lines, not their minimum and
                    // maximum.
                    retVal[0] = lines[i];
                    // keep track of previous earliest line number
                    earliestLine = Math.min(earliestLine, retVal[0]);
                }
                if (i == lines.length - 1) {
                    retVal[1] = lines[i];
                    // keep track of previous latest line number
                    latestLine = Math.max(latestLine, retVal[1]);
                }
            }
            prevLinesContainedProperValues = true;
        }

        // The repainted range is the union of the old and new ranges, so highlights that moved or
        // vanished are redrawn. Example: old rows 3..5 and new rows 8..9 repaint rows 3 to 9.
        if (prevLinesContainedProperValues) {
            // Change the display for these lines
            int startPos = Utilities.getRowStartFromLineOffset(this, earliestLine);
            int endPos;
            // The last row has no following row start, so the range runs to the document end.
            if (latestLine >= rowCount - 1) {
                endPos = getLength();
            } else {
                endPos = Utilities.getRowStartFromLineOffset(this, latestLine+1);
            }
            // This is VERY necessary, otherwise we get part
            // of the highlight drawing for the line corresponding
            // to this position gets retained and things get messed up
            fireChangedUpdate(createDocumentEvent(startPos, endPos - startPos,
              DocumentEvent.EventType.CHANGE));
        }

        return retVal;
    }

    public void setHighlightedLines(int[] lines) {
        fPrevHighlightedLines = updateLines(fPrevHighlightedLines, lines, fHighlightedLines);
    }

    public void setBoldLines(int[] lines) {
        fPrevBoldLines = updateLines(fPrevBoldLines, lines, fBoldLines);
    }

    public void setDrawAboveLines(int[] lines) {
        fPrevDrawAboveLines = updateLines(fPrevDrawAboveLines, lines, fDrawAboveLines);
    }

    public void replace(int offset, int length, String string,
                    AttributeSet attrs) throws BadLocationException {
        // The atomic lock is released even when super.replace throws.
        atomicLock();
        try {
            super.replace(offset, length, string, attrs);
        } finally {
            atomicUnlock();
        }
    }

    /** Changes to the document are grouped together using the <code>HashMap</code>
        data structure. This way, changes are sorted into position order
        and then applied in one go to the Document.
        This is necessary to insure that the position and string inserted
        into the document are correct.
     */
    public void startEditGrouping() {
        // The atomic lock taken here is held until endEditGrouping releases it in its finally
        // block, so the two calls must always be paired. While fBlocking is set the text is not
        // changed, so every queued offset refers to the text as it was when grouping started.
        atomicLock();
        fEditMap.clear();
        fBlocking = true;
        fLastIndex = -1;
    }

    public void endEditGrouping() throws BadLocationException {
        // Cleared before anything is written, so insertString and remove apply directly while the
        // queued edits are replayed.
        fBlocking = false;
        try {
            if (fEditMap.size() > 0) {
                // Sort the hash keys
                TreeSet sortedKeys = new TreeSet(fEditMap.keySet());

                int posAdjust = 0;
                int sectionStart = ((Integer) sortedKeys.first()).intValue();
                int sectionEnd = ((Integer) sortedKeys.last()).intValue();
                // The section must reach the end of the furthest queued removal, which can lie
                // past the last key, but never past the document end. Example: a removal of 5 at
                // 100 with no later key gives a section end of 105.
                sectionEnd = Math.min(Math.max(sectionEnd, fLastIndex), getLength());

                // Sections wider than sBlockEditSize characters (50000 by default) are written as
                // several replace() calls instead of one.
                if (sectionEnd - sectionStart > sBlockEditSize) {
                    // we need to break the edit into pieces -
                    // so not everybody gets starved.

                    Iterator iter;

                    while (sortedKeys.size() > 0) {
                        int splittingIndex = sectionEnd;
                        iter = sortedKeys.iterator();
                        TreeSet subTree = new TreeSet();

                        while (iter.hasNext()) {
                            Integer nextPos = (Integer) iter.next();
                            // A piece ends at the first key more than sBlockEditSize past its
                            // start, and that key begins the next piece. Keys copied to subTree
                            // are removed from sortedKeys, so the outer loop ends once every key
                            // has been used.
                            if (nextPos.intValue() - sectionStart > sBlockEditSize) {
                                // found the end of the section
                                splittingIndex = nextPos.intValue();
                                break;
                            }

                            // otherwise, remember to process this guy
                            subTree.add(nextPos);
                            iter.remove();
                            if(!iter.hasNext()) {
                                // The last piece also covers the tail of the furthest removal.
                                splittingIndex = Math.max(nextPos.intValue(), fLastIndex);
                            }
                        }
                        // Keys are pre-edit offsets. Adding posAdjust turns them into offsets in
                        // the document as already changed by earlier pieces, and the returned
                        // total carries forward to the next piece.
                        posAdjust = replaceSection(sectionStart+posAdjust, splittingIndex+posAdjust, subTree.iterator(), posAdjust);

                        // The next piece starts at the key that ended this one, still in pre-edit
                        // offsets.
                        sectionStart = splittingIndex;
                    }
                } else {

                    Iterator iter = sortedKeys.iterator();
                    replaceSection(sectionStart, sectionEnd, iter, posAdjust);
                }
            }
        } finally {
            fEditMap.clear();
            atomicUnlock();
        }
    }

    private int replaceSection(int sectionStart, int sectionEnd, Iterator iter, int posAdjust) throws BadLocationException {
        Integer position;
        // The section text is read once, edited in this buffer and written back with a single
        // replace().
        StringBuffer stringData = new StringBuffer(getText(sectionStart, sectionEnd-sectionStart));
        Object nextObject;

        while (iter.hasNext()) {

            position = (Integer) iter.next();
            nextObject = fEditMap.get(position);

            if (nextObject instanceof List) {
                List valueList = (List) nextObject;
                // Insertions are applied before removals at the same position
                Iterator siter = valueList.iterator();
                while (siter.hasNext()) {
                    nextObject = siter.next();
                    if (nextObject instanceof String) {
                        posAdjust = processValue(nextObject, position.intValue()-sectionStart, posAdjust, stringData);
                        siter.remove();
                    }
                }

                // After the first pass only removals are left in the list. With an insert of "Z"
                // and a removal of 2 at the same offset, Z lands in front of the removed range
                // instead of being deleted with it.
                siter = valueList.iterator();
                while (siter.hasNext()) {
                    nextObject = siter.next();

                    posAdjust = processValue(nextObject, position.intValue()-sectionStart, posAdjust, stringData);
                }
            } else {
                posAdjust = processValue(nextObject, position.intValue()-sectionStart, posAdjust, stringData);
            }
        }

        replace(sectionStart, sectionEnd-sectionStart, new String(stringData), null);

        return posAdjust;
    }


    private int processValue(Object nextObject, int index, int posAdjust, StringBuffer sb) {
        // Map offsets are positions in the text as it was before grouping. posAdjust carries the
        // net length change from edits already applied to this buffer. Example: buffer "abcdef"
        // starting at 10, with "XY" inserted at 12 and 1 removed at 14. The insert goes to index
        // 2, giving "abXYcdef" and posAdjust 2. The removal goes to index 4+2=6 and deletes the
        // original 'e'.
        int newIndex = index+posAdjust;
        if (nextObject instanceof Integer) {
            // nummber of characters to delete is offset by the number of additions.
            int noChars = ((Integer) nextObject).intValue();
            sb.delete(newIndex, newIndex + noChars);
            posAdjust = posAdjust - noChars;
        } else {
            String stringToInsert = (String) nextObject;
            sb.insert(newIndex, stringToInsert);
            // Add position adjustment.
            posAdjust += stringToInsert.length();
        }
        return posAdjust;
    }

    public void insertString (int offset, String str, AttributeSet a)
        throws BadLocationException {
        // The insertion is being grouped; append the string the HashMap
        if (fBlocking) {
            Integer position = new Integer(offset);
            addElement(position, str, fEditMap);
        } else {
            super.insertString(offset, str, a);
        }
    }

    /**
     * A single edit is stored bare. A second edit at the same offset turns the entry into a
     * LinkedList holding both, in call order.
     */
    private static void addElement(Object position, Object value, HashMap iHM) {
        if (iHM.containsKey(position)) {
            Object nextObject = iHM.get(position);
            if (nextObject instanceof List) {
                ((List) nextObject).add(value);
            } else {
                List l = new LinkedList();
                l.add(nextObject);
                l.add(value);
                iHM.put(position, l);
            }
        } else {
            iHM.put(position, value);
        }
    }

    public void remove(int offs, int len) throws BadLocationException {
        if (fBlocking) {
            // The removal is being grouped; save the removal offset and length
            // in the HashMap.
            Integer position = new Integer(offs);
            Integer length = new Integer(len);
            addElement(position, length, fEditMap);
            // Tracks the end of the furthest queued removal, which extends the section written in
            // endEditGrouping.
            fLastIndex = Math.max(fLastIndex, offs+len);
        } else {
            super.remove(offs, len);
        }
    }

    public int processText(TextBatchProcessor proc, int startPos, int endPos) throws BadLocationException {
        // An endPos of -1 means the document end. A start after the end walks backwards.
        if (endPos == -1) {
            endPos = getLength();
        }
        // The line-batch-size property must hold an Integer. A missing one fails here with a
        // NullPointerException.
        int batchSize = ((Integer)this.getProperty("line-batch-size")).intValue();
        int pos = startPos;
        int ret = -1;
        int nextPos;

        if (startPos < endPos) {  //The Batch is Forward.
            // Batches continue until the processor returns a non-negative value or endPos is
            // reached. The last flag is true only for the final batch. When startPos equals endPos
            // no batch runs and -1 is returned.
            while (ret < 0 && pos < endPos) {
                nextPos = Utilities.getRowStart(this, pos, batchSize);
                nextPos = Math.min(nextPos, endPos);
                // Math.min keeps -1, so a walk past the last row still ends at endPos.
                if (nextPos == -1) {
                    nextPos = endPos;
                }
                ret = proc.processTextBatch(this, pos, nextPos, nextPos == endPos);

                pos = nextPos;
            }
        } else { //The Batch is Backward.

            while (ret < 0 && pos > endPos) {
                nextPos = Utilities.getRowStart(this, pos, -batchSize);
                nextPos = Math.max(nextPos, endPos);
                ret = proc.processTextBatch(this, pos, nextPos, nextPos == endPos);

                pos = nextPos;
            }
        }
        return ret;
    }

    static private void setBlockEditSize(int iSize) {
        sBlockEditSize = iSize;
    }

    /**
     * Adds a document listener that is notified prior to standard
     * document listeners.
     * @param listener document listener to be added
     */
    public void addFirstDocumentListener(DocumentListener listener) {
      DocumentUtilities.addDocumentListener(this, listener, DocumentListenerPriority.FOLD_UPDATE);
    }

    public void removeFirstDocumentListener(DocumentListener listener) {
      DocumentUtilities.removeDocumentListener(this, listener, DocumentListenerPriority.FOLD_UPDATE);
    }

    /**
     * Clients can set a property indicating what the original filename of
     * this document is (may be <code>null</code> if not set).  Note that this
     * sets a document property, and it is the document that
     * fires any change events.
     *
     * @param filename the filename property
     */
    public void setFilename(String filename) {
        String oldName = getFilename();
        putProperty(FILENAME_PROPERTY, filename);
        // The value is stored as a document property, but listeners added through
        // addPropertyChangeListener hear from this object's own PropertyChangeSupport. No event
        // fires when the old and new values are equal and non-null.
        fPropertyChangeSupport.firePropertyChange(FILENAME_PROPERTY, oldName, filename);
    }

    /**
     * Returns the filename property previously set.
     *
     * @return the filename property, or <code>null</code> if not set
     * @see #setFilename(String)
     */
    public String getFilename() {
        return (String) getProperty(FILENAME_PROPERTY);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(property, listener);
    }

    protected UndoableEdit getEditDelegate(UndoableEdit edit) {
        // Edits wrapped in FilterUndoableEdit are unwrapped to their delegate. All others go to
        // the default handling.
        if (edit instanceof FilterUndoableEdit) {
            return ((FilterUndoableEdit)edit).getDelegate();
        } else {
            return super.getEditDelegate(edit);
        }
    }
}
