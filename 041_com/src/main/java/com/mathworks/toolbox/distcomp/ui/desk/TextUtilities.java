package com.mathworks.toolbox.distcomp.ui.desk;

import org.apache.commons.lang.WordUtils;

/**
 * Provides methods useful for wrapping text and other manipulations
 */
public class TextUtilities {

    /**
     * Wrap the given text at the given wrap limit
     */
    public static String wordWrap(String text, final int wrapLimit) {
        // Whitespace is collapsed first, so existing line breaks and tabs do not affect where the
        // text wraps.
        text = cleanupStringForWordWrap(text);
        final String wrappedText = WordUtils.wrap(text, wrapLimit);
        // The two-argument WordUtils.wrap uses the platform line separator. CRLF is turned into
        // "\n" so callers can always split on "\n".
        return wrappedText.replaceAll("\\r\\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Finds the optimum wrap limit so that word-wrapping the given text 
     * won't produce more than two lines.
     * 
     * Note that 'optimum' here means that the longest line in the wrapped text will
     * be as short as possible; at the same time attempting to keep as much text as 
     * possible on the line.
     */
    public static int optimumTwoLineWidth(final String text) {
        // Empty text gives 0, so it never widens the caller's shared maximum. Null text would
        // throw here.
        if (text.isEmpty()) {
            return 0;
        }

        // Start with a wrap limit equal to half the text length
        final String tmp = cleanupStringForWordWrap(text);
        // The first limit is half the cleaned length, rounded up. For example, 11 characters give
        // 6.
        int length = (tmp.length() + 1) / 2;
        String wrapped = wordWrap(tmp, length);
        String[] lines = wrapped.split("\n"); //$NON-NLS-1$

        if (lines.length <= 2) {
            // Done, already split into at most two lines
            return length;
        }
        
        // For three or more lines, the result is the smaller of two widths: the first line plus
        // the first word of the second line, or the second and third lines joined. For line
        // lengths 4, 5 and 2, with a 2-character first word on line two, that is min(4+2+1, 5+2+1)
        // = 7.
        String[] firstWords = lines[1].split(" "); //$NON-NLS-1$
        return Math.min(lines[0].length() + firstWords[0].length() + 1,
                        lines[1].length() + lines[2].length() + 1);
    }
    
    private static String cleanupStringForWordWrap(String text) {
        // Runs of whitespace of any length become a single space, and leading and trailing spaces
        // are removed.
        text = text.replaceAll("\\s+", " ");  // Replace runs of whitespace with a single space   //$NON-NLS-1$//$NON-NLS-2$
        return text.trim(); 
    }

    /**
     * This is a static utility class and is never instantiated.
     */
    private TextUtilities() {        
    }
}
