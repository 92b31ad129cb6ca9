package com.mathworks.toolbox.distcomp.parallelui;

/**
 * Class that handles condensing MATLAB strings with backspaces correctly.
 */
public class BackspaceScanner {

    private char[] fCondensedText;
    /**
     * Counts backspaces that had nothing left to erase after the start position.
     */
    private int fOffset;
    private int fLength;
    private int fNetOverwriteCount;

    /**
     * Construct a BackspaceScanner for a particular snippet of text.
     *
     * @param text     the original text, modified in place
     * @param position the start position of the modification
     * @param length   length of the source text (>= the final text length)
     */
    public BackspaceScanner(final char[] text, final int position, final int length) {
        // initialize instance vars
        fCondensedText = text;
        fOffset = position;
        fNetOverwriteCount = 0;

        // oNext is where we're putting the next character
        int oNext = fOffset;
        // oCurrent is where we're currently reading from
        int oCurrent = position;

        // Compacts in place. The write index never passes the read index, so no unread character
        // is overwritten. Needs position + length <= text.length. For example, "ab\bc" gives "ac"
        // with length 2, and "\b\bx" gives "x" with a net overwrite count of 2.
        for (int i = 0; i < length; i++, oCurrent++) {
            // iff this is a backspace...
            if (text[oCurrent] == '\b') {
                // if some characters have been printed...
                if (oNext > fOffset) {
                    // erase one character
                    oNext--;
                } else {
                    // empty buffer -- inc our backspace count
                    fNetOverwriteCount++;
                }
                // don't print this character
                continue;
            }
            // characters only need to be copied around if we have backspaces to worry about
            if (oNext != oCurrent) {
                // Characters after the final length keep their old values.
                text[oNext] = text[oCurrent];
            }
            oNext++;
        }
        // set our length to be the final length
        fLength = oNext - fOffset;
    }

    /**
     * Get the condensed text.
     *
     * @return The text as an array of characters.
     */
    public char[] getCondensedText() {
        return fCondensedText;
    }

    /**
     * Get the offset of the condensed text.
     *
     * @return       Index in the array from which to start reading.
     */
    public int getCondensedOffset() {
        return fOffset;
    }

    /**
     * Get the amount of text to be used.
     *
     * @return Length of the text to be used.
     */
    public int getCondensedLength() {
        return fLength;
    }

    /**
     * Get the net number of overwrite characters.
     * 
     * @return Number of overwrite characters.
     */
    public int getNetOverwriteCount() {
        return fNetOverwriteCount;
    }
}
