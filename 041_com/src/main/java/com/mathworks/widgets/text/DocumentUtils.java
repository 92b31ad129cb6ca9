package com.mathworks.widgets.text;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * Line helpers of the editor's documents.
 */
public final class DocumentUtils {

    private DocumentUtils() {
    }

    /**
     * The offset of the end of a row, the line given zero-based; -1 when the document has no
     * such line.
     */
    public static int getRowEndFromLine(BaseDocument doc, int line) throws BadLocationException {
        final int rowStart = Utilities.getRowStartFromLineOffset(doc, line);
        return rowStart == -1 ? -1 : Utilities.getRowEnd(doc, rowStart);
    }
}
