package com.mathworks.mwswing.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

public class TextUtils {

    /**
     * Returns {start, end} of the paragraph containing position.
     */
    public static int[] getLineStartAndEnd(JTextComponent comp, int position)
        throws BadLocationException {
        Element element = Utilities.getParagraphElement(comp, position);
        return new int[] {
            getLineStart(element, position),
            Math.min(element.getEndOffset(), comp.getDocument().getLength())};
    }
    
    private static int getLineStart(Element element, int position)
        throws BadLocationException {
        // A missing element is reported as BadLocationException rather than returning a value.
        if (element == null)
            throw new BadLocationException("No line at " + position, position);
        else
            return element.getStartOffset();
    }

    /**
     * Get the start position of the line containing this position.
     * @param position the position in the document
     * @return the position that is the beginning of the line
     *     containing the given position. */
    public static int getLineStart(JTextComponent comp, int position)
        throws BadLocationException {
        Element element = Utilities.getParagraphElement(comp, position);
        return getLineStart(element, position);
    }
}
