/*
 * Gathers text from the NetBeans printing code into one attributed string per line, then hands
 * back one iterator per finished line. Callers add chunks, end each line with eol, and call
 * getIterators last.
 */
package com.mathworks.widgets.text.print;

import com.mathworks.mwswing.AttributedCharacters;

import java.awt.Color;
import java.awt.Font;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;

import org.netbeans.editor.PrintContainer;

public class TextPrintContainer extends AttributedCharacters implements PrintContainer {

    ArrayList lines = new ArrayList();
    AttributedCharacters currentLine = new AttributedCharacters();

    public void add(char[] chars, Font font, Color fgColor, Color bgColor) {
        // The background color is dropped; only the font and the foreground color are kept.
        currentLine.append(chars, font, fgColor);
    }

    public void eol() {
        // Text added after the last eol stays in currentLine and is not returned by getIterators.
        lines.add(currentLine);
        currentLine = new AttributedCharacters();
    }

    public boolean initEmptyLines() {
        return true;
    }

    public AttributedCharacterIterator[] getIterators() {
        int nlines = lines.size();
        AttributedCharacterIterator[] aci = new AttributedCharacterIterator[nlines];

        for (int i=0; i < nlines; i++) {
            aci[i] = ((AttributedCharacters)lines.get(i)).iterator();
        }

        return aci;
    }
}
