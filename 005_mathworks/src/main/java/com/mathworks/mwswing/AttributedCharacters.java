package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

/**
 * Text built piece by piece, each piece with its font and color, read back as an
 * AttributedCharacterIterator (for printing).
 */
public class AttributedCharacters {
    private final StringBuffer fText = new StringBuffer();
    private final List fRuns = new ArrayList();

    public void append(char[] chars, Font font, Color color) {
        int start = fText.length();
        fText.append(chars);
        fRuns.add(new Object[] { Integer.valueOf(start), Integer.valueOf(fText.length()), font, color });
    }

    public AttributedCharacterIterator iterator() {
        AttributedString s = new AttributedString(fText.toString());
        for (int i = 0; i < fRuns.size(); i++) {
            Object[] run = (Object[]) fRuns.get(i);
            int start = ((Integer) run[0]).intValue();
            int end = ((Integer) run[1]).intValue();
            if (start == end) {
                continue;
            }
            if (run[2] != null) {
                s.addAttribute(TextAttribute.FONT, run[2], start, end);
            }
            if (run[3] != null) {
                s.addAttribute(TextAttribute.FOREGROUND, run[3], start, end);
            }
        }
        return s.getIterator();
    }
}
