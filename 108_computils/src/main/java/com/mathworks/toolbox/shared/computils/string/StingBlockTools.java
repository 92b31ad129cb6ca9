package com.mathworks.toolbox.shared.computils.string;

import com.mathworks.util.StringUtils;

import java.util.Collection;

/**
 * An object providing static tools for manipulating string blocks.
 */
public class StingBlockTools {

    /**
     * Indents / adds left padding to a string
     * 
     * @param string - The string to indent
     * @param padding - The left padding string (i.e. "   ")
     * 
     * @return the string with the padding in front of every line
     */ 
    public static String padLeft(final String string, final String padding) {
        // "a\nb" with "> " gives "> a\n> b".
        return (padding + string).replace("\n", ("\n" + padding));
    }

    /**
     * Pads every line of a string to a common width and appends the padding
     * 
     * @param string - The string to pad
     * @param padding - The padding to add (i.e. "  ")
     * 
     * @return the padded lines, each ending with a newline
     */ 
    public static String padRight(final String string, final String padding) {
        // A trailing newline in the input yields an empty final line, which is padded too.
        Collection<String> strings = new Tokenizer(string).tokenize('\n');

        // Lines are padded to this width, so all output lines share one length.
        int maximumLineWidth = findMaximumWidth(strings);
        //StringBuilder allows for creating strings of variable length.
        StringBuilder paddedText = new StringBuilder();
        for (String s : strings) {
            int paddingWidth = maximumLineWidth - s.length();
            paddedText.append(s).append(StringUtils.repeat(" ", paddingWidth)).append(padding).append("\n");
        }

        return paddedText.toString();
    }

    private static int findMaximumWidth(final Collection<String> strings) {
        int index = 0;
        for (String string : strings) {
            int length = string.length();
            index = length > index ? length : index;
        }
        return index;
    }
    
    /**
     * Draws a box around a string
     * 
     * @param string - The string to draw a box around
     * 
     * @return the boxed string
     */ 
    public static String placeInBox(final String string) {
        // The result starts with this padding, so the first "|" is always at index 4.
        String padding = "    " + "|" + "  ";
        String result = padRight(padLeft(string, padding), "  " + "|");

        // For "hi" the first line is "    |  hi  |", so barIndex is 4 and newLineIndex is 12.
        int barIndex = result.indexOf("|");
        int newLineIndex = result.indexOf('\n');

        // This leaves 6 dashes for "hi", so "/" and "\" sit exactly above the two "|" columns: 4
        // spaces + 1 + 6 + 1 = 12.
        String bar = StringUtils.repeat("-", newLineIndex - barIndex - 2);
        String padding1 = StringUtils.repeat(" ", barIndex);
        
        //Horizontal lines and left padding for top and bottom frames
        String frameHead = padding1 + "/" + bar + "\\" + "\n";
        String frameTail = padding1 + "\\" + bar + "/" + "\n";

        return frameHead + result + frameTail;
    }
}
