package com.mathworks.widgets.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * Line helpers for the editors' documents: the line ending style a document's text was read with
 * (kept as a document property, so that it is written back the same way) and line offsets.
 */
public final class DocumentUtils {
    /** The document property holding the line separator of the text the document was read from. */
    public static final String LINE_ENDING_STYLE_PROPERTY = "lineEndingStyle"; //$NON-NLS-1$

    private DocumentUtils() {
    }

    /** The line separator the document's text was read with; the platform's when it was not read from text. */
    public static String getLineEndingStyle(Document document) {
        Object style = document.getProperty(LINE_ENDING_STYLE_PROPERTY);
        return style instanceof String ? (String) style : System.lineSeparator();
    }

    public static void setLineEndingStyle(Document document, String lineEndingStyle) {
        document.putProperty(LINE_ENDING_STYLE_PROPERTY, lineEndingStyle);
    }

    /** The offset of the end of the line (0-based), before its line break. */
    public static int getRowEndFromLine(Document document, int line) {
        Element root = document.getDefaultRootElement();
        Element lineElement = root.getElement(Math.max(0, Math.min(line, root.getElementCount() - 1)));
        return lineElement.getEndOffset() - 1;
    }

    /** The offset of the first character of the line (starting at the offset) that is no white space. */
    public static int getLineStartAfterWhitespace(Document document, int lineStartOffset) throws BadLocationException {
        Element root = document.getDefaultRootElement();
        Element lineElement = root.getElement(root.getElementIndex(lineStartOffset));
        int end = lineElement.getEndOffset() - 1;
        String text = document.getText(lineStartOffset, Math.max(0, end - lineStartOffset));
        int i = 0;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return lineStartOffset + i;
    }
}
