package com.mathworks.mwswing;

import java.awt.FontMetrics;

/**
 * Generic class that truncates a string to fit into a specified area and
 * adds an ellipsis ("...").
*/
public class SimpleStringTrimmer implements StringTrimmer {
  
    /**
     * The ellipsis inserted in place of the trimmed text.
     */
    public static final String ELLIPSIS = "...";

    /**
     * Constants used to indicate the direction in passing through the string.
     */
    public static final int BACKWARD = 1;
    public static final int FORWARD  = 2;

    /**
     * The direction to trim (FORWARD or BACKWARD).
     */
    protected int fDirection = BACKWARD;

    /**
     * Character position which indicates whence to start trimming.
     * -1 indicates that no start index is preset.
     */
    protected int fStartIndex = -1;

    /**
     * Compared against the string to trim to decide whether fLastChars must be rebuilt.
     */
    protected String  fLastFullString;
    /**
     * The string returned at the last request to perform a trim.
     */
    protected String  fLastShortenedString;
    /**
     * Characters of the string being trimmed.
     */
    protected char[] fLastChars;
    
    /**
     * Created on first request and shared. Cached strings and characters in the fields carry over
     * between callers.
     */
    private static SimpleStringTrimmer sEndTrimmer;
    private static SimpleStringTrimmer sBeginningTrimmer;

    /**
     *  Constructs a SimpleStringTrimmer which trims from the end of the string.
     */
    public SimpleStringTrimmer() {
    }

    /**
     * Constructs a SimpleStringTrimmer with the specified trim direction.
     * @param direction One of the following values SimpleStringTrimmer.BACKWARD or SimpleStringTrimmer.FORWARD
     */
    public SimpleStringTrimmer(int direction) {
        fDirection = direction;
    }

    /**
     * Constructs a SimpleStringTrimmer with the specified trim direction and start index.
     * @param direction One of the following values SimpleStringTrimmer.BACKWARD or SimpleStringTrimmer.FORWARD
     * @param startIndex the index at which to start trimming, or -1
     */
    public SimpleStringTrimmer(int direction, int startIndex) {
        fDirection = direction;
        fStartIndex = startIndex;
    }

    /**
     * returns a shared SimpleStringTrimmer set to trim from the end of the string.
     * This trimmer should not be used for jobs that need to compute the start index
     * (because the same shared trimmer might be simultaneously invoked by other methods.
     * If you need to compute the start index, create a new SimpleStringTrimmer and store it in your class.
     *
     * @return SimpleStringTrimmer set to trim from the end.
     */
    public static SimpleStringTrimmer getSharedEndTrimmer() {
        if (sEndTrimmer == null) {
            sEndTrimmer = new SimpleStringTrimmer(BACKWARD);
        }
        return sEndTrimmer;
    }

    /**
     * returns a shared SimpleStringTrimmer set to trim from the beginning of the string.
     * This trimmer should not be used for jobs that need to compute the start index
     * (because the same shared trimmer might be simultaneously invoked by other methods.
     * If you need to compute the start index, create a new SimpleStringTrimmer and store it in your class.
     *
     * @return SimpleStringTrimmer set to trim from the beginning.
     */
    public static SimpleStringTrimmer getSharedBeginningTrimmer() {
        if (sBeginningTrimmer == null) {
            sBeginningTrimmer = new SimpleStringTrimmer(FORWARD);
        }
        return sBeginningTrimmer;
    }

    /**
     * Returns the direction in which trimming occurs.
     */
    public int getDirection() {
        return fDirection;
    }

    /**
     * Returns the Start Index for trimming, exactly as passed in;
     * -1 if the start index is to be computed.
     */
    public int getStartIndex() {
        return fStartIndex;
    }

   /**
     * Trim the supplied string for display in the allotted space
     *
     * @param aString The string to be trimmed
     * @param aFontMetrics The font metrics of the font to use in trimming
     * @param widthThatCanBeUsed The maximum number of graphical units (pixels, points, or the equivalent scaled units) that can be used for sizing
     *
    */
    public String shortenString(String aString, FontMetrics aFontMetrics, int widthThatCanBeUsed) {

        // A string that already fits is returned as is, and the cache is left untouched.
        int firstGraphicalWidth = aFontMetrics.stringWidth(aString);
        // Nothing to do if the string already fits
        if (firstGraphicalWidth <= widthThatCanBeUsed) {
            return aString;
        }

        int strLength = aString.length();

        // Recover the incoming String, if that value hasn't already been cached
        if (aString != fLastFullString) {
            fLastChars = new char[strLength];
            aString.getChars(0, strLength, fLastChars, 0);
            // The last shortened string is now stale
            fLastShortenedString = null;
        }
      
        // Room is reserved for the ellipsis plus a space. If the width is very small, allowance
        // can go negative, and the loops below then trim down to zero characters.
        int widthOfEllipsisString = aFontMetrics.stringWidth(ELLIPSIS+" ");
        int allowance = widthThatCanBeUsed - widthOfEllipsisString;

        int goalWidth = allowance;
        int direction = this.fDirection;
        // The character position from which trimming proceeds
        int workingIndex = this.fStartIndex;

        int backgroundWidth = 0;
        // Number of characters kept unconditionally
        int backgroundOffset = 0;

        // Without a start index, FORWARD drops characters from the front ("abcdefgh" -> "...fgh").
        // BACKWARD drops them from the end ("abcdefgh" -> "abc...").
        if (this.fStartIndex == -1) {
            // No start index is supplied: trim from the end matching the direction
            if (fDirection == FORWARD) {
                workingIndex = 0;
            } else {
                workingIndex = strLength-1;
            }
        } else if (fDirection == FORWARD) {
            // The first fStartIndex characters are kept, and the characters just after them are
            // dropped. With "abcdefgh" and start 2 this gives "ab...gh".
            backgroundOffset = this.fStartIndex;
            backgroundWidth = aFontMetrics.charsWidth(fLastChars, 0, backgroundOffset);
            // The kept text does not fit: trim in the other direction
            if (backgroundWidth > allowance) {
                direction = BACKWARD;
                firstGraphicalWidth = backgroundWidth;
                backgroundOffset = 0;
            } else {
                goalWidth -= backgroundWidth;
            }
        } else {
            // The characters from fStartIndex to the end are kept, and the characters just before
            // them are dropped. With "abcdefgh" and start 6 this gives "ab...gh".
            backgroundOffset = strLength - this.fStartIndex;
            backgroundWidth = aFontMetrics.charsWidth(fLastChars, this.fStartIndex, backgroundOffset);
            // The kept text does not fit: trim in the other direction
            if (backgroundWidth > allowance) {
                // If the kept tail alone is too wide, the tail itself is trimmed from its front,
                // giving for example "...h".
                direction = FORWARD;
                firstGraphicalWidth = backgroundWidth;
                backgroundOffset = 0;
            } else {
                goalWidth -= backgroundWidth;
            }
        }
        //=======================================
        // DETERMINE FOREGROUND (DISPLAYED TEXT)
        //=======================================
        if (direction == FORWARD) {

            // Number of characters shown after the ellipsis
            int foregroundLength = strLength - workingIndex;
            int foregroundWidth = firstGraphicalWidth;
            // Each step drops one more character and re-measures the whole remaining range. The
            // loop stops at zero characters, leaving only the ellipsis and any kept prefix.
            while (foregroundWidth > goalWidth && foregroundLength > 0) {
                workingIndex++;
                foregroundWidth = aFontMetrics.charsWidth(fLastChars, workingIndex, --foregroundLength);
            }

            // Conclude the resulting string
            if ((fLastShortenedString == null)||(fLastShortenedString.length() != backgroundOffset + foregroundLength + ELLIPSIS.length())) {
                // Start with any backgroundOffset and include the ellipsis
                fLastShortenedString = (backgroundOffset > 0 ? aString.substring(0, backgroundOffset) : "")+ELLIPSIS;
                // Concatenate the remaining tail
                fLastShortenedString += aString.substring(strLength - foregroundLength, strLength);
            }
        } else {
            // Number of characters shown before the ellipsis
            int foregroundOffset = workingIndex+1;
            int foregroundWidth = firstGraphicalWidth;
            // The loop stops at zero characters, leaving only the ellipsis and any kept tail.
            while (foregroundWidth > goalWidth && foregroundOffset > 0) {
                foregroundWidth = aFontMetrics.charsWidth(fLastChars, 0, --foregroundOffset);
            }

            if ((fLastShortenedString == null)||(fLastShortenedString.length() != backgroundOffset + foregroundOffset + ELLIPSIS.length())) {
                fLastShortenedString = aString.substring(0, foregroundOffset)+ELLIPSIS;
                // Append any kept trailing text
                if (backgroundOffset > 0) {
                    fLastShortenedString = fLastShortenedString + aString.substring(strLength - backgroundOffset, strLength);
                }
            }
        }
        return fLastShortenedString;
    }
}
