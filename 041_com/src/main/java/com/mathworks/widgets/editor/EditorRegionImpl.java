/*
 * Tracks a span of a NetBeans BaseDocument with a start mark and an end mark inserted into the
 * document, and reads both offsets from those marks each time they are asked for. A span can only
 * be created through the static factory. dispose releases both marks. isValid then also requires
 * the start to lie strictly before the end.
 */
package com.mathworks.widgets.editor;

import com.mathworks.matlab.api.editor.EditorRegion;
import com.mathworks.util.Log;

import javax.swing.text.BadLocationException;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.InvalidMarkException;
import org.netbeans.editor.Mark;
import org.netbeans.editor.Utilities;

public class EditorRegionImpl implements EditorRegion {

    private final Mark fStart;
    private final Mark fEnd;

    public static EditorRegion createEditorRegion(final BaseDocument document, final int start, final int end) {
        return new EditorRegionImpl(document, start, end);
    }

    /**
     * The document must not be null. Offsets the document rejects surface as RuntimeException, so
     * callers need not handle the checked mark exceptions.
     */
    private EditorRegionImpl(final BaseDocument document, final int start, final int end) {
        Validate.notNull(document, "The Document should not be null");
        fStart = new Mark(false);
        fEnd = new Mark(false);

        try {
            Utilities.insertMark(document, fStart, start);
            Utilities.insertMark(document, fEnd, end);
        } catch (InvalidMarkException e) {
            throw new RuntimeException(e);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getStart() {
        try {
            return fStart.getOffset();
        } catch (InvalidMarkException e) {
            Log.logException(e);
            // An unreadable mark is logged and reported as -1 rather than thrown.
            return -1;
        }
    }

    @Override
    public int getEnd() {
        try {
            return fEnd.getOffset();
        } catch (InvalidMarkException e) {
            Log.logException(e);
            return -1;
        }
    }

    @Override
    public void dispose() {
        fStart.dispose();
        fEnd.dispose();
    }

    @Override
    public boolean isValid() {
        // A collapsed or inverted span is invalid even when both marks are live; for example,
        // start 10 and end 10 gives false.
        return fStart.isValid() && fEnd.isValid() && getStart() < getEnd();
    }
}
