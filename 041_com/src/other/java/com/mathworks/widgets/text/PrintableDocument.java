/*
 * A NetBeans text document that adds three things: chunked printing, marked-line layers, and
 * grouped edits applied in batches. For printing, startingPrinting fixes a line range, and each
 * later createPrintIterators call prints the next run of lines until it returns null. For grouped
 * edits, startEditGrouping takes the atomic lock and makes insertString and remove only record
 * edits in fEditMap by offset. endEditGrouping then rebuilds the affected text in sections and
 * writes each section back with replace. Outside grouping, insertions, removals and replaces go
 * through the installed DocumentFilter, and the filter's bypass sends them back to the superclass.
 */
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
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.EditorKit;
import javax.swing.undo.UndoableEdit;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;
import org.netbeans.editor.Settings;
import org.netbeans.editor.TextBatchProcessor;
import org.netbeans.editor.Utilities;
import org.netbeans.lib.editor.util.swing.DocumentListenerPriority;
import org.netbeans.lib.editor.util.swing.DocumentUtilities;

public class PrintableDocument extends BaseDocument implements PrintableTextDocument {

    public static final String FILENAME_PROPERTY  = "filename";

    /**
     * Maps an original document offset to one pending edit (a String to insert or an Integer
     * length to delete), or to a List of them when several edits hit the same offset.
     */
    private HashMap<Integer, Object> fEditMap = new HashMap<Integer, Object>();
    /**
     * True from startEditGrouping until endEditGrouping starts; while it is true, insertString and
     * remove only record their edits.
     */
    private boolean                  fBlocking = false;
    /**
     * Furthest offset+length reached by any recorded deletion, or -1 if there is none; it
     * stretches the rewritten range past the last key so deleted characters beyond that key are
     * included.
     */
    private int                      fLastIndex = -1;
    /**
     * Largest span of characters rewritten by one replaceSection call; a larger grouped range is
     * split into several sections.
     */
    private static int               sBlockEditSize = 50000;

    /**
     * Notifies listeners registered through addPropertyChangeListener, which is so far only for
     * filename changes.
     */
    private PropertyChangeSupport 	 fPropertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * One bypass instance is handed to the filter on every call, so its in-progress flag is shared
     * by all of them.
     */
    private DefaultFilterBypass      fFilterBypass = new DefaultFilterBypass();

    @Override
    protected BaseDocumentEvent createDocumentEvent(int offset, int length, DocumentEvent.EventType type) {
        // MWDocumentEvent lets preInsertUpdate attach the inserted attribute set to the event.
        return new MWDocumentEvent(this, offset, length, type);
    }

    public PrintableDocument(Class<? extends EditorKit> kitClass, boolean bin) {
        super(kitClass, bin);
        addLayer(new MWDrawLayerFactory.HighlightLinesLayer(), HIGHLIGHT_LINES_LAYER);
        // Each mark chain holds one mark at the start of every marked line; updateLines fills it
        // for the matching layer.
        fHighlightedLines = new ClearableMarkChain(this, "highlight-lines-layer");

        addLayer(new MWDrawLayerFactory.BoldLinesLayer(), BOLD_LINES_LAYER);
        fBoldLines = new ClearableMarkChain(this, "bold-lines-layer");

        addLayer(new MWDrawLayerFactory.AboveLinesLayer(), DRAW_ABOVE_LINES_LAYER);
        fDrawAboveLines = new ClearableMarkChain(this, "draw-above-lines-layer");
        
        addLayer(new MWDrawLayerFactory.InputModeLayer(), INPUT_MODE_LAYER);
    }

    /**
     * Next line to print; fPrintEndLine below is the last line to print, inclusive.
     */
    private int fPrintCurrentLine;
    private int fPrintEndLine;

    public void startingPrinting(int startOffset, int endOffset) {
        try {
            fPrintCurrentLine = Utilities.getLineOffset(this, startOffset);
            fPrintEndLine = Utilities.getLineOffset(this, endOffset);
        } catch (BadLocationException e) {
            e.printStackTrace();
            fPrintCurrentLine = 0;
            fPrintEndLine = Utilities.getRowCount(this) - 1;
        }
    }

    public AttributedCharacterIterator[] createPrintIterators(int nLines) {
        if (fPrintCurrentLine > fPrintEndLine) {
            return null;
        }

        TextPrintContainer lines = new TextPrintContainer();
        try {
            int lastLine = Math.min(fPrintCurrentLine + nLines - 1, fPrintEndLine);

            int startOffset = Utilities.getRowStartFromLineOffset(this, fPrintCurrentLine);
            // Ending at the row end of lastLine's start includes that whole last line.
            int endOffset = Utilities.getRowEnd(this, Utilities.getRowStartFromLineOffset(this, lastLine));
            boolean printLineNumbers = false;
            // A missing setting leaves line numbers off; a present one must be a Boolean.
            final Object lineNumberPrintSetting = Settings.getValue(this.getKitClass(), "print-line-number-visible");
			if (lineNumberPrintSetting != null) {
				printLineNumbers = (Boolean) lineNumberPrintSetting;
			}
			print(lines, true, printLineNumbers, startOffset, endOffset);

            fPrintCurrentLine = lastLine + 1;
            return lines.getIterators();
        } catch (BadLocationException e) {
            e.printStackTrace();
            // Moving past the end makes the next call return null, which stops the printing loop.
            fPrintCurrentLine = fPrintEndLine + 1;
            return null;
        }
    }

    private static final int  BOLD_LINES_LAYER = 1002;
    private static final int  DRAW_ABOVE_LINES_LAYER = 1001;
    private static final int  INPUT_MODE_LAYER = 1003;

    public static final int HIGHLIGHT_LINES_LAYER = 2040;

    /**
     * Each fPrev array holds the [first, last] lines from the previous update, so the old range
     * can be repainted when the marks move.
     */
    private int[] fPrevHighlightedLines;
    private ClearableMarkChain fHighlightedLines;

    private int[] fPrevBoldLines;
    private int[] fPrevDrawAboveLines;

    private ClearableMarkChain  fBoldLines;
    private ClearableMarkChain  fDrawAboveLines;

    /**
     * Replaces the marks in markChain with one at the start of each given line. It then fires one
     * CHANGE event over the union of the previous and new ranges, so both old and new lines
     * repaint. It returns {first element, last element}, or null if lines is null or empty;
     * callers store this as the next prevLines. The ends come from the first and last elements, so
     * lines are expected in ascending order.
     */
    public int[] updateLines(int[] prevLines, int[] lines, ClearableMarkChain markChain) {
        int[] result = null;

        int rowCount = Utilities.getRowCount(this);

        // Starts as an empty range (first > last), so only real previous or new values widen it.
        // With prev {3,5} and new {7,9}, first=3 and last=9, and the event spans from row 3's
        // start to row 10's start.
        int first = rowCount - 1;
        int last = 0;

        boolean updated = false;

        if (prevLines != null) {
            assert prevLines.length == 2;

            // Clamped because the document may have fewer rows than when these lines were marked.
            first = Math.min(prevLines[0], rowCount - 1);
            last = Math.min(prevLines[1], rowCount - 1);
            updated = true;
        }

        // Cleared even when lines is null or empty, so such a call removes all marks and still
        // repaints the previous range.
        markChain.clearAll();
        if (lines != null && lines.length > 0) {
            result = new int[2];

            for (int i = 0; i != lines.length; i++) {
                int pos = Utilities.getRowStartFromLineOffset(this, lines[i]);

                try {
                    // A line past the document gives -1 and gets no mark, but it still widens the
                    // repaint range.
                    if (pos != -1)
                        markChain.addMark(pos);
                } catch (BadLocationException ble) { }

                if (i == 0) {
                    result[0] = lines[i];
                    first = Math.min(first, result[0]);
                }

                if (i == lines.length - 1) {
                    result[1] = lines[i];
                    last = Math.max(last, result[1]);
                }
            }

            updated = true;
        }

        if (updated) {
            int pos1 = Utilities.getRowStartFromLineOffset(this, first);
            int pos2;
            // The last row has no following row start, so the range runs to the document end.
            if (last >= rowCount - 1) {
                pos2 = getLength();
            } else {
                pos2 = Utilities.getRowStartFromLineOffset(this, last + 1);
            }

            fireChangedUpdate(createDocumentEvent(pos1, (pos2 - pos1),
                        DocumentEvent.EventType.CHANGE));
        }

        return result;
    }

    @Override
    protected void preInsertUpdate(AbstractDocument.DefaultDocumentEvent dde, AttributeSet as) {
        super.preInsertUpdate(dde, as);

        // Keeps the insert's attributes on the event for listeners to read.
        if (dde instanceof MWDocumentEvent) {
            ((MWDocumentEvent)dde).setAttributeSet(as);
        }
    }

    public void setHighlightedLines(int[] lineNum) {
        fPrevHighlightedLines = updateLines(fPrevHighlightedLines, lineNum, fHighlightedLines);
    }

    public void setBoldLines(int[] lineNum) {
        fPrevBoldLines = updateLines(fPrevBoldLines, lineNum, fBoldLines);
    }

    public void setDrawAboveLines(int[] lineNum) {
        fPrevDrawAboveLines = updateLines(fPrevDrawAboveLines, lineNum, fDrawAboveLines);
    }

    /**
     * Replace text from the given offset to the given length.
     *
     * @throws BadLocationException
     */
    @Override
    public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // Holding the atomic lock keeps the removal and insertion of a replace, direct or through
        // the filter, under one lock.
        atomicLock();
        try {
            // While the bypass is running, the filter has already been applied; calling it again
            // would loop back through the filter.
            if (getDocumentFilter() == null || fFilterBypass.isFilterBypassInProgress()) {
                // No filter or currently performing the bypass
                super.replace(offset, length, text, attrs);
            } else {
                // Call the matching replace method on the filter
                getDocumentFilter().replace(fFilterBypass, offset, length, text, attrs);
            }
        } finally {
            atomicUnlock();
        }
    }

    /**
     * Starts collecting edits so that they are applied together by
     * endEditGrouping().
     */
    public void startEditGrouping() {
        // The atomic lock taken here is released only in endEditGrouping's finally block, so every
        // start must be paired with an end.
        atomicLock();
        fEditMap.clear();
        fBlocking = true;
        fLastIndex = -1;
    }

    /**
     * Applies the edits collected since startEditGrouping() as section
     * replacements.
     */
    public void endEditGrouping() throws BadLocationException {
        // Cleared first so that insertString or remove calls reached while sections are written
        // back change the document instead of being recorded again.
        fBlocking = false;
        try {
            if (!fEditMap.isEmpty()) {
                // Sorted ascending so that edits are applied left to right and the running offset
                // stays valid.
                TreeSet<Integer> keys = new TreeSet<Integer>(fEditMap.keySet());
                // Running shift of later positions: characters inserted minus characters deleted
                // so far.
                int offset = 0;
                int start = keys.first();
                // Covers the last key and the reach of any deletion, capped at the document
                // length.
                int end   = Math.min(Math.max(keys.last().intValue(), fLastIndex), getLength());
                // Example with keys {0, 30000, 60000, 70000}: the first pass takes 0 and 30000 and
                // stops at 60000, since 60000-0 > 50000. It rewrites [0,60000), and the next pass
                // starts at 60000 and takes the rest.
                if ((end - start) <= sBlockEditSize) {
                    replaceSection(start, end, keys.iterator(), offset);
                } else {
                    // Apply the edits in sections of at most sBlockEditSize characters
                    while (!keys.isEmpty()) {
                        Iterator<Integer> iterator = keys.iterator();
                        TreeSet<Integer> newKeys = new TreeSet<Integer>();
                        int sectionEnd = end;
                        while (iterator.hasNext()) {
                            Integer i = iterator.next();
                            if ((i-start) > sBlockEditSize) {
                                sectionEnd = i;
                                break;
                            }
                            newKeys.add(i);
                            iterator.remove();
                            if (!iterator.hasNext()) {
                                // The last key ends the final section, extended to fLastIndex if a
                                // deletion reaches further.
                                sectionEnd = Math.max(i, fLastIndex);
                            }
                        }
                        // Section bounds are original offsets; adding offset turns them into
                        // current positions after earlier sections changed the text length.
                        offset = replaceSection(start+offset, sectionEnd+offset, newKeys.iterator(), offset);
                        start = sectionEnd;
                    }
                }
            }
        } finally {
            // Cleared even if a section fails, so no stale edits carry into the next grouping.
            fEditMap.clear();
            atomicUnlock();
        }
    }

    /**
     * Copies the section's text, applies each key's edits to the copy in ascending order, and
     * writes it back with one replace call. It returns the updated running offset. Because start
     * already includes the incoming offset, pos-start+offset gives the position relative to the
     * section.
     */
    private int replaceSection(final int start, final int end, Iterator<Integer> iterator, int offset) throws BadLocationException {
        StringBuffer text = new StringBuffer(getText(start, end - start));
        while (iterator.hasNext()) {
            Integer pos = iterator.next();
            Object o = fEditMap.get(pos);
            // At a shared offset, insertions go before deletions. For "abc" with key 1 holding
            // [delete 1, insert "X"], the insert gives "aXbc" with offset 1, then the deletion at
            // 2 removes "b", giving "aXc".
            if (o instanceof List) {
                List<?> list = (List<?>)o;

                // Process insertions first.
                for (Iterator<?> i = list.iterator(); i.hasNext(); ) {
                    o = i.next();
                    if (o instanceof String) {
                        offset = processValue(o, pos.intValue()-start, offset, text);
                        // Removing the processed insertions leaves only deletions for the second
                        // loop; this changes the list stored in fEditMap.
                        i.remove();
                    }
                }

                // Process the remaining deletions next.
                for (Iterator<?> i = list.iterator(); i.hasNext(); ) {
                    o = i.next();
                    offset = processValue(o, pos.intValue()-start, offset, text);
                }
            } else {
                offset = processValue(o, pos.intValue()-start, offset, text);
            }
        }
        this.replace(start, end - start, new String(text), null);
        return offset;
    }

    private int processValue(Object o, int pos, int offset, StringBuffer text) {
        // Converts the original offset into an index in the already edited buffer.
        int p = pos + offset;
        if (o instanceof Integer) {
            // This is a deletion
            int i = ((Integer)o).intValue();
            text.delete(p, p+i);
            offset -= i;
        } else {
            // This is an insertion
            String s = (String)o;
            text.insert(p, s);
            offset += s.length();
        }
        return offset;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        // While grouping, an insertion is only recorded: its attributes are dropped, the filter is
        // not consulted, and fLastIndex is unchanged.
        if (fBlocking) {
            handle(offset, str, fEditMap);
        } else {
            if (getDocumentFilter() == null || fFilterBypass.isFilterBypassInProgress()) {
                // No filter or currently performing the bypass, just call the superclass implementation
                super.insertString(offset, str, a);
            } else {
                // Call the matching insertString method on the filter
                getDocumentFilter().insertString(fFilterBypass, offset, str, a);
            }
        }
    }

    /**
     * The first value at a key is stored alone; a second turns the entry into a LinkedList in
     * arrival order, and later values are appended. String values mark insertions and Integer
     * values mark deletions.
     */
    private static void handle(Integer key, Object value, HashMap<Integer, Object> map) {
        if (map.containsKey(key)) {
            Object o = map.get(key);
            if (o instanceof List) {
                ((List<Object>)o).add(value);
            } else {
                List<Object> l = new LinkedList<Object>();
                l.add(o);
                l.add(value);
                map.put(key, l);
            }
        } else {
            map.put(key, value);
        }
    }

    @Override
    public void remove(int offset, int length) throws BadLocationException {
        if (fBlocking) {
            handle(offset, Integer.valueOf(length), fEditMap);
            // Records how far this deletion reaches in the original text.
            fLastIndex = Math.max(fLastIndex, offset + length);
        } else {
            if (getDocumentFilter() == null || fFilterBypass.isFilterBypassInProgress()) {
                super.remove(offset, length);
            } else {
                getDocumentFilter().remove(fFilterBypass, offset, length);
            }
        }
    }

    @Override
    public int processText(TextBatchProcessor proc, int startPos, int endPos)
    throws BadLocationException {
        // Feeds the range to proc in batches of line-batch-size rows until proc returns a
        // non-negative value or the range ends. The direction follows whether startPos is less
        // than endPos. The last flag is true on the final batch. Returns proc's last result, or -1
        // if no batch ran.
        final Document doc = (Document) this;

        if (endPos == -1) {
            endPos = doc.getLength();
        }
        // Line batch size - the number of lines to process at once
        final int lineBatchSize = (Integer) getProperty("line-batch-size");

        int pos = startPos;
        int ret = -1;
        if (startPos < endPos) { // Forward direction
            while (ret < 0 && pos < endPos) {
                // Determine the end row start for <pos, endPos> interval
                int rsPos = Utilities.getRowStart(doc, pos, lineBatchSize);
                rsPos = Math.min(rsPos, endPos);
                // min with endPos keeps -1, so the "no more lines" case is still seen here and
                // ends the batch at endPos.
                if (rsPos == -1) { // rsPos == -1 means no more lines
                    rsPos = endPos;
                }

                ret = proc.processTextBatch(doc, pos, rsPos, rsPos == endPos);
                pos = rsPos;
            }
        } else { // Backward direction
            while (ret < 0 && pos > endPos) {
                // Determine the end row start for <pos, endPos> interval
                int rsPos = Utilities.getRowStart(doc, pos, -lineBatchSize);
                // Clamped so a backward batch never goes before endPos.
                rsPos = Math.max(rsPos, endPos);
                ret = proc.processTextBatch(doc, pos, rsPos, rsPos == endPos);
                pos = rsPos;
            }
        }
        return ret;
    }

    /**
     * The field is static, so this changes the section size for every document.
     */
    private static void setBlockEditSize(int i) {
        sBlockEditSize = i;
    }

    @Override
    protected UndoableEdit getEditDelegate(UndoableEdit edit) {
        if (edit instanceof FilterUndoableEdit) {
            return ((FilterUndoableEdit)edit).getDelegate();
        } else {
            return super.getEditDelegate(edit);
        }
    }

    /**
     * Register a document listener that will be notified before all the other listeners.
     * This is used for updating internal information like fold hierarchy.
     */
    public void addFirstDocumentListener(DocumentListener listener) {
        DocumentUtilities.addDocumentListener(this, listener, DocumentListenerPriority.FOLD_UPDATE);
    }

    /**
     * Remove the document listener that was added by addFirstDocumentListener().
     */
    public void removeFirstDocumentListener(DocumentListener listener) {
        DocumentUtilities.removeDocumentListener(this, listener, DocumentListenerPriority.FOLD_UPDATE);
    }

    /**
     * Stores the name as a document property and fires the old and new values to listeners
     * registered under FILENAME_PROPERTY.
     */
    public void setFilename(String fileName)
    {
        String oldFilename = getFilename();
        putProperty(FILENAME_PROPERTY, fileName);
        fPropertyChangeSupport.firePropertyChange(FILENAME_PROPERTY, oldFilename, fileName);
    }

    public String getFilename()
    {
        // The property is expected to be a String or null; any other type makes the cast throw.
        return (String)getProperty(FILENAME_PROPERTY);
    }

    public void addPropertyChangeListener(String key, PropertyChangeListener listener)
    {
        fPropertyChangeSupport.addPropertyChangeListener(key, listener);
    }

    public void removePropertyChangeListener(String key, PropertyChangeListener listener)
    {
        fPropertyChangeSupport.removePropertyChangeListener(key, listener);
    }

    /**
     * Calls back into the document's own methods with a flag set, so those methods skip the filter
     * and go to the superclass.
     */
    private class DefaultFilterBypass extends DocumentFilter.FilterBypass {

        private boolean fFilterBypassInProgress;

        @Override
        public Document getDocument() {
            return PrintableDocument.this;
        }

        @Override
        public void remove(int offset, int length) throws BadLocationException {
            setFilterBypassInProgress(true);
            try {
                PrintableDocument.this.remove(offset, length);
            } finally {
                setFilterBypassInProgress(false);
            }
        }

        @Override
        public void insertString(int offset, String string, AttributeSet as) throws BadLocationException {
            setFilterBypassInProgress(true);
            try {
                PrintableDocument.this.insertString(offset, string, as);
            } finally {
                setFilterBypassInProgress(false);
            }
        }

        @Override
        public void replace(int offset, int length, String string, AttributeSet as) throws BadLocationException {
            setFilterBypassInProgress(true);
            try {
                PrintableDocument.this.replace(offset, length, string, as);
            } finally {
                setFilterBypassInProgress(false);
            }
        }

        private void setFilterBypassInProgress(boolean inProgress) {
            // A bypass call made while another is running throws, rather than letting the inner
            // finally clear the flag while the outer call is still going.
            if (fFilterBypassInProgress && inProgress) {
                throw new IllegalStateException("Can't bypass the filter while already bypassing the filter.");
            }
            fFilterBypassInProgress = inProgress;
        }

        private boolean isFilterBypassInProgress() {
            return fFilterBypassInProgress;
        }
    }
}
