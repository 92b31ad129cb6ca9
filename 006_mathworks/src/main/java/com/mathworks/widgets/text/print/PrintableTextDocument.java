package com.mathworks.widgets.text.print;

import java.text.AttributedCharacterIterator;

/**
 * A document that gives its own styled lines for printing. <code>TextPrintable</code> calls
 * <code>startingPrinting</code> once, then <code>createPrintIterators</code> for each group of
 * lines until it returns null.
 */
public interface PrintableTextDocument {

    /**
     * Printing starts with the text between these absolute positions.
     */
    void startingPrinting(int startPos, int endPos);

    /**
     * Returns the next <em>lineCount</em> lines, one iterator a line, or null when all the lines
     * have been given.
     */
    AttributedCharacterIterator[] createPrintIterators(int lineCount);
}
