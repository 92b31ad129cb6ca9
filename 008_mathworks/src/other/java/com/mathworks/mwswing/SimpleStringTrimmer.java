package com.mathworks.mwswing;

import java.awt.FontMetrics;

/** Trims strings to fit in a specified length. */
public class SimpleStringTrimmer implements StringTrimmer
{
    /** Ellipsis to use as a placeholder when the text is trimmed */
    public static final String ELLIPSIS = "...";

    /** One of the acceptable direction values. Indicates to trim from end to beginning */
    public static final int BACKWARD = 1;

    /** One of the acceptable direction values. Indicates to trim from the beginning to the end */
    public static final int FORWARD = 2;

    /** The direction being used for trimming. */
    protected int fDirection = BACKWARD;

    /** The starting character to use when deciding how much to trim. */
    protected int fStartIndex = -1;

    /** The last string passed into shortenString. */
    protected String fLastFullString;

    /** The last shortened string that was created. */
    protected String fLastShortenedString;

    /**
     * Characters of the string being trimmed, measured with charsWidth instead of building
     * substrings.
     */
    protected char[] fLastChars;

    private static SimpleStringTrimmer sEndTrimmer;

    private static SimpleStringTrimmer sBeginningTrimmer;

    /**
     * Constructs a new SimpleStringTrimmer with the default direction of
     * BACKWARD and a default start index relative to the direction.
     */
    public SimpleStringTrimmer()
    {
    }

    /**
     * Constructs a new SimpleStringTrimmer with the specified direction
     * and a default start index relative to the direction.
     *
     * @param direction one of SimpleStringTrimmer.BACKWARD or
     *        SimpleStringTrimmer.FORWARD. Specifies the end of the string
     *        to start trimming from.
     */
    public SimpleStringTrimmer(int direction)
    {
        fDirection = direction;
    }

    /**
     * Constructs a new SimpleStringTrimmer with the specified direction
     * and starting index.
     *
     * @param direction one of SimpleStringTrimmer.BACKWARD or
     *        SimpleStringTrimmer.FORWARD. Specifies the end of the string
     *        to start trimming from.
     * @param startIndex an int between 0 and the string length, or -1 to
     *        use the default appropriate to the direction.
     */
    public SimpleStringTrimmer(int direction, int startIndex)
    {
        this.fDirection = direction;
        this.fStartIndex = startIndex;
    }

    /**
     * Provides a shared instance of a SimpleStringTrimmer instance
     * which trims from the end of the string.
     *
     * @return A SimpleStringTrimmer that trims from the end of the string
     *         backward.
     */
    public static SimpleStringTrimmer getSharedEndTrimmer()
    {
        if (sEndTrimmer == null) {
            sEndTrimmer = new SimpleStringTrimmer(BACKWARD);
        }
        return sEndTrimmer;
    }

    /**
     * Provides a shared instance of a SimpleStringTrimmer instance
     * which trims from the beginning of the string.
     *
     * @return A SimpleStringTrimmer that trims from the beginning of
     *         the string forward.
     */
    public static SimpleStringTrimmer getSharedBeginningTrimmer()
    {
        if (sBeginningTrimmer == null) {
            sBeginningTrimmer = new SimpleStringTrimmer(FORWARD);
        }
        return sBeginningTrimmer;
    }

    /**
     * Retrieves the direction of this trimmer.
     *
     * @return one of SimpleStringTrimmer.BACKWARD or
     *         SimpleStringTrimmer.FORWARD.
     */
    public int getDirection()
    {
        return fDirection;
    }

    /**
     * Retrieves the start index for this trimmer.
     *
     * @return Index of the start character relative to the current
     *         direction.
     */
    public int getStartIndex()
    {
        return fStartIndex;
    }

    /**
     * Returns str itself when it already fits. Otherwise BACKWARD keeps the head and trims the
     * end, and FORWARD keeps the tail and trims the beginning.
     */
    public String shortenString(String str, FontMetrics fm,
                                int preferredWidth)
    {
        int strLength = fm.stringWidth(str);
        if (strLength <= preferredWidth) {
            return str;
        }

        final int len = str.length();
        // Compared by reference, not equals. Clearing the last result means a string built from
        // another input is never returned.
        if (str != fLastFullString) {
            fLastChars = new char[len];
            str.getChars(0, len, fLastChars, 0);
            fLastShortenedString = null;
        }

        int availableWidth = preferredWidth;

        // Guess how much to take away for the ellipsis
        availableWidth -= fm.stringWidth(ELLIPSIS + " ");

        // Until the branch below, newLen holds a direction as a mode flag rather than a character
        // count.
        int newLen = fDirection;
        int startLoc = fStartIndex;
        int maxWidth, beginningWidth = 0, hintLength = 0;
        // Without a start index, FORWARD may keep the whole text from index 0, and BACKWARD the
        // whole text up to the last character.
        if (fStartIndex == -1) {
            if (fDirection == FORWARD) {
                startLoc = 0;
            } else {
                startLoc = len-1;
            }
        } else if (fDirection == FORWARD) {
            // The first fStartIndex characters stay fixed before the ellipsis. For "abcdefgh" with
            // start index 2, this gives "ab..." plus as much tail as fits, such as "ab...gh".
            hintLength = fStartIndex;
            beginningWidth = fm.charsWidth(fLastChars, 0, fStartIndex);
            if (beginningWidth > availableWidth) {
                // beginning doesn't fit, no hint.
                newLen = BACKWARD;
                // When the fixed part alone overflows, it is dropped and trimming switches to the
                // other end. The search then starts from the width of that part.
                strLength = beginningWidth;
                beginningWidth = 0;
                hintLength = 0;
            } else {
                availableWidth -= beginningWidth;
            }
        } else {
            // The characters from fStartIndex to the end stay fixed after the ellipsis.
            hintLength = len-fStartIndex;
            beginningWidth = fm.charsWidth(fLastChars, fStartIndex,
                                           len-fStartIndex);
            if (beginningWidth > availableWidth) {
                // beginning doesn't fit, no hint.
                newLen = FORWARD;
                strLength = beginningWidth;
                beginningWidth = 0;
                hintLength = 0;
            } else {
                availableWidth -= beginningWidth;
            }
        }

        // See if we need to trim the end
        if (newLen == FORWARD) {
            newLen = len-startLoc;
            maxWidth = strLength;
            if (maxWidth > availableWidth) {
                // Start off with a wider search zone
                if (availableWidth >= maxWidth/2) {
                    newLen = len-startLoc;
                    while (maxWidth > availableWidth && newLen > 0) {
                        startLoc++;
                        newLen--;
                        maxWidth = fm.charsWidth(fLastChars, startLoc, newLen);
                    }
                } else {
                    newLen = 0;
                    maxWidth = 0;
                    while (maxWidth <= availableWidth &&
                           newLen++ < len - startLoc) {
                        maxWidth = fm.charsWidth(fLastChars,
                                                 len - newLen, newLen);
                    }
                    if (newLen > 0) {
                        newLen--;
                    }
                }
            }
            if (fLastShortenedString == null
                || fLastShortenedString.length() != hintLength + newLen + ELLIPSIS.length()) {
                // Fixed prefix, ellipsis, then the last newLen characters.
                fLastShortenedString = (hintLength > 0 ? str.substring(0, hintLength) : "") + ELLIPSIS +
                    str.substring(len - newLen, len);
            }
        } else {
            newLen = startLoc+1;
            maxWidth = strLength;
            if (maxWidth > availableWidth) {
                // Start off with a wider search zone
                if (availableWidth >= maxWidth/2) {
                    newLen = startLoc+1;
                    while (maxWidth > availableWidth && newLen > 0)  {
                        newLen--;
                        maxWidth = fm.charsWidth(fLastChars, 0, newLen);
                    }
                } else {
                    newLen = 0;
                    maxWidth = 0;
                    while (maxWidth <= availableWidth &&
                           newLen++ < startLoc + 1) {
                        maxWidth = fm.charsWidth(fLastChars, 0, newLen);
                    }
                    if (newLen > 0) {
                        newLen--;
                    }
                }

            }
            if (fLastShortenedString == null
                || fLastShortenedString.length() != (hintLength + newLen + ELLIPSIS.length())) {
                // Kept head, ellipsis, then the fixed suffix. When nothing fits, the result is
                // just the ellipsis.
                fLastShortenedString = str.substring(0, newLen) + ELLIPSIS;
                if (hintLength > 0) {
                    fLastShortenedString += str.substring(len - hintLength, len); 
                }
            }
        }

        return fLastShortenedString;
    }
}
