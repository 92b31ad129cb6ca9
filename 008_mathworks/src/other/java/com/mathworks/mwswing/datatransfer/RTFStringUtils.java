/*
 * Builds RTF text from lines of attributed characters and wraps RTF strings as Transferables. The
 * converter walks each line's attribute runs and gives each new Font a font-table entry and each
 * new Color a color-table entry when they first appear. It writes every run as its own group with
 * size, bold, italic, font and color control words. The tables and the body are built in separate
 * buffers and joined at the end, because both tables must precede the body. Lines are removed from
 * the caller's list as they are converted.
 */
package com.mathworks.mwswing.datatransfer;

import com.mathworks.mwswing.FontUtils;
import com.mathworks.util.LanguageUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The mechanism to create a Transferable with a RTF String.
 */

public class RTFStringUtils {

    public RTFStringUtils() {}

    /**
     * Creates a Transferable to hold an RTF String that represents the given String.
     */
    public static Transferable getTransferable(String strRTF) {
        // The string is encoded with the platform default charset and offered as a byte stream
        // under RTF_FLAVOR.
        return new MJTransferable(new ByteArrayInputStream(strRTF.getBytes()),
                MJDataFlavor.RTF_FLAVOR);
    }

    public static String convertCharsToRTF(List<AttributedCharacterIterator> chars) {
        // Converts the whole list: from index 0 of the first line to the end index of the last
        // line. An empty list makes chars.get(-1) throw.
        return convertCharsToRTF(chars, 0, chars.get(chars.size() - 1).getEndIndex(), chars.size());
    }

    /**
     * The start index trims only the first line and the end index only the last line; both count
     * characters from 0 within that line.
     */
    public static String convertCharsToRTF(List<AttributedCharacterIterator> chars, int startCharacterIndex, int endCharacterIndex, int numLines)
    {
        if (numLines > chars.size()) {
            throw new IllegalArgumentException("NumLines (" + numLines +
            ") is greater than the size of the character iterator list (" + chars.size() + ").");
        }
        Map<Color, String> colorStringReferences = new HashMap<Color, String>();
        Map<Font, String> fontStringReferences = new HashMap<Font, String>();
        int characterIndex = 0;
        int iterateLength;
        char currentChar;

        StringBuffer fontTable = new StringBuffer("{\\rtf1\\ansi{\\fonttbl");
        // The color table starts with an empty entry, so real colors are numbered from 1; the body
        // buffer begins with the brace that closes the color table.
        StringBuffer colorTable = new StringBuffer("}{\\colortbl;");
        StringBuffer rtfString = new StringBuffer("}");
        AttributedCharacterIterator line;
        int currentLine = 0;
        Iterator i = chars.iterator();

        while (i.hasNext() && currentLine < numLines) {
            line = (AttributedCharacterIterator) i.next();
            // Each converted line is removed from the caller's list, so the list must be
            // modifiable.
            i.remove();
                
            currentChar = line.first();
            characterIndex = 0;
            
            rtfString.append("\\pard\\plain ");
            while (currentChar != CharacterIterator.DONE) {
                rtfString.append("{");
                // The run length is the distance to the end of the current attribute run, with a
                // minimum of 1 so that the loop always advances.
                iterateLength = line.getRunLimit() - line.getIndex();
                iterateLength = iterateLength < 1 ? 1 : iterateLength;
                Color currentColor = (Color) line.getAttribute(TextAttribute.FOREGROUND);
                Font currentFont = (Font) line.getAttribute(TextAttribute.FONT);
    
                addColor(colorStringReferences, currentColor, colorTable);
                addFont(fontStringReferences, currentFont, fontTable);
    
                // \fs counts half-points, so a 12-point font is written as \fs24.
                rtfString.append("\\fs").append(currentFont.getSize() * 2).append(" ");
                if (currentFont.isBold()) {
                    rtfString.append("\\b");
                }
                if (currentFont.isItalic()) {
                    rtfString.append("\\i");
                }
                rtfString.append(fontStringReferences.get(currentFont)).append(
                        colorStringReferences.get(currentColor)).append(" ");
    
                for (int run = 0; run != iterateLength; run++) {
                    if (currentLine == 0) {
                        // Example: one line "abcdefg" with start 2 and end 5 writes only the
                        // characters at indices 2, 3 and 4, "cde".
                        if (characterIndex >= startCharacterIndex &&
                                !(currentLine == numLines - 1 && characterIndex >= endCharacterIndex)) {
                            addChar(rtfString, currentChar);
                        }
                    } else if (currentLine == numLines - 1) {
                        if (characterIndex < endCharacterIndex) {
                            addChar(rtfString, currentChar);
                        }
                    } else {
                        addChar(rtfString, currentChar);
                    }
                    currentChar = line.next();
                    characterIndex++;
                }
                rtfString.append("}");
            }
            // Each input line becomes its own RTF paragraph.
            rtfString.append("\\par ");
            currentLine++;
        }
        rtfString.append("}");
        return fontTable.toString() + colorTable.toString() + rtfString.toString();
    }

    private static void addFont(Map<Font, String> fontStringReferences, Font fontToAdd, StringBuffer fontTable)
    {
        String fontIdentifier;
        
        if (fontStringReferences.containsKey(fontToAdd)) {
            return;
        } else {
            if (LanguageUtils.isJapanese()) {
                fontIdentifier = "\\fnil\\fcharset128 " + FontUtils.getOSFontName(fontToAdd.getName());
            } else {
                fontIdentifier = " " + FontUtils.getOSFontName(fontToAdd.getName());
            }
            // Fonts are numbered by map size, giving \f0, \f1 and so on in the order they first
            // appear.
            String fontReference = "\\f" + fontStringReferences.size();
            fontTable.append("{").append(fontReference).append(fontIdentifier).append(";}");
            fontStringReferences.put(fontToAdd, fontReference);
        }
    }

    private static void addColor(Map<Color, String> colorStringReferences, Color colorToAdd, StringBuffer colorTable)
    {
        String colorIdentifier;
        
        if (colorStringReferences.containsKey(colorToAdd)) {
            return;
        } else {
            // Numbering starts at 1 because entry 0 is the empty leading color-table slot.
            colorIdentifier = "\\cf" + (colorStringReferences.size() + 1);
            colorTable.append("\\red").append(colorToAdd.getRed()).append("\\green").append(
                    colorToAdd.getGreen()).append("\\blue").append(colorToAdd.getBlue()).append(";");
            colorStringReferences.put(colorToAdd, colorIdentifier);
        }
    }
    
    private static void addChar(StringBuffer rtfString, char ch)
    {
        // Non-ASCII characters are written as signed 16-bit RTF unicode control words with a '?' fallback.
        if (ch > 127) {
            rtfString.append("\\u").append((int) (short) ch).append('?');
            return;
        }
        // Braces and backslashes are RTF control characters, so each is escaped with a backslash.
        if (ch == '{' || ch == '}' || ch == '\\') {
            rtfString.append("\\");
        }
        rtfString.append(ch);
    }

}
