package com.mathworks.mwt.text;

import com.mathworks.util.IntBuffer;

/**
 * Holds the start offset of every line of the model text, in rising order with entry 0 at offset
 * 0. The bisection in lineFromPos depends on that order.
 */
class LineMgr extends MWTextAdapter
{
    private IntBuffer  fLineStarts;
    private MWTextModel fText;

/**
 * Constructor.
 */

    public LineMgr(MWTextModel textModel, int initialSize, int increment)
    {
        fText = textModel;
        fLineStarts = new IntBuffer(initialSize, increment);
        fLineStarts.setGrowthMode(4);
        fLineStarts.append(0);   // The first line always starts at 0.
    }

    public void setGrowthFactor(int factor)
    {
        fLineStarts.setGrowthFactor(factor);
    }

    public int getNumLines()
    {
        return fLineStarts.length();
    }

    public int getLineStart(int line)
    {
        return fLineStarts.getAt(line);
    }

//________________________________________________________________________
//________________________________________________________________________
/**
 * Find the line number that contains position <code>pos</code>.
 * This method operates by bisection.
 */
    private int fLineCache = 0;

    /**
     * Returns the last line whose start is <= pos, and positions past the final start map to the
     * last line. The cached index is range-checked because textDeleted can shrink the list below
     * it.
     */
    public int lineFromPos(int pos)
    {
// Fast path for the common case -- same line as last time.
        if(fLineCache < getNumLines() &&
          (pos >= getLineStart(fLineCache) &&
           (fLineCache == getNumLines()-1 || pos < getLineStart(fLineCache+1))))
            return fLineCache;

// Bisect
        int numLines = getNumLines();
        // hi is exclusive. A pos below line 0's start ends the loop with hi = 0 and mid = 0.
        int hi = numLines;
        int lo = 0;
        int mid = -1;
        while (lo < hi) {
            mid = (lo + hi)/2;
            if (pos < getLineStart(mid))
                hi = mid;
            else if (mid == numLines - 1 || pos < getLineStart(mid+1))
                break;
            else
                lo = mid+1;
        }

        fLineCache = mid;
        return mid;
    }

/**
 * Add delta to the line starts for all lines>=fromline.
 */
    public void bump(int fromLine, int delta)
    {
        int numLines = getNumLines();
        for(int i=fromLine; i<numLines; i++)
            fLineStarts.setAt(i, fLineStarts.getAt(i) + delta);
    }

/**
 * Getting a textInserted event is pretty simple.
 * We use the minLine field to easily find where to insert the lineStarts.
 */
    public void textInserted(MWTextEvent ev)
    {
        int minPos  = ev.getMinPos();
        int maxPos  = ev.getMaxPos();
        int minLine = ev.getMinLine();

/* Just calling getRawCharBuf() and operating on the array directly is
 * much faster than using fText.charAt() for each character.
 * Since the buffer may change as a result of whoever calls textInserted(),
 * this is potentially dangerous, but since there's only one listener,
 * it's OK.
 */
        char[] chars = fText.getRawCharBuf();

        int numLines = countLines(chars, minPos, maxPos);

// Move up the line starts in the region after minLine.
        bump(minLine+1, ev.getLength());

// Insert new line starts after minLine.
        if (numLines > 0) {
            // Space is opened after the bump, so the new starts, taken from the updated buffer,
            // are not shifted a second time.
            fLineStarts.insertSpace(minLine+1, numLines);
            int pos = minPos;
            for(int i=1; i<=numLines; i++) {
                // E.g. inserting "a\nb" at 10 gives minPos 10, maxPos 13 and a new start at 12. A
                // single '\r' inserted before an existing '\n' would get maxPos+1 from the pair
                // rule, which the check below resets to maxPos.
                pos = findNextLine(chars, pos, maxPos);
                fLineStarts.setAt(minLine + i,  pos);
            }

// Check for an insertion of <cr> at the beginning of a line.
            if (numLines == 1 && (maxPos - minPos) == 1 && chars[minPos] == '\r')
                fLineStarts.setAt(minLine+1, maxPos);
        }
    }


/**
 * Deletions ordinarily involve deleted lines.
 * These are handled like insertions: bump up the line starts after the
 * deleted region, then delete these line starts.
 */
    public void textDeleted(MWTextEvent ev)
    {
        // E.g. minLine 2, maxLine 4: starts from index 5 on shift down by the length, then
        // delete(3, 5) runs.
        int maxLine               = ev.getMaxLine() + 1;
        int numLines              = ev.getMaxLine() - ev.getMinLine();

        // Shift first, while the later lines still sit at index maxLine and above. After the
        // delete they move down by numLines.
        bump(maxLine, -ev.getLength());
        fLineStarts.delete(maxLine - numLines, maxLine);
    }

/**
 * Count the number of <cr>'s that occur in the specified region.
 */
    private static int countLines(char[] chars, int minPos, int maxPos)
    {
        int pos = minPos;
        int numLines = 0;
        while(pos < chars.length && pos < maxPos) {
            pos = findNextLine(chars, pos, maxPos);
            if(pos == -1)
                break;
            numLines++;
        }
        return numLines;
    }

/**
 * Find the next line after minPos, but before maxPos.
 * This may be greater than or equal to maxPos.
 * Return -1 if no line is found.
 */

    private static int findNextLine(char[] chars, int minPos, int maxPos)
    {
        // Only a break at or after minPos and below maxPos counts. The result may pass maxPos: a
        // '\r' at maxPos-1 followed by '\n' returns maxPos+1.
        int pos = minPos;
        int result = -1;

        while (pos < maxPos) {
            if ((chars[pos] == '\r')) {
                result = (pos+1 < chars.length && chars[pos+1] == '\n') ? pos+2 : pos+1;
                break;
            }
            if ((chars[pos] == '\n')) {
                result = pos+1;
                break;
            }
            pos++;
        }

        return result;
    }

//________________________________________________________________________
//________________________________________________________________________
/**
 * Check that each line starts at the end of the previous line.
 */

    public void check()
    {

        // Each stored start must equal the break found after the previous one. The text must run
        // out (-1) exactly when the stored starts do, or IllegalStateException is thrown.
        int pos = 0;
        int numLines = 0;
        for (int line=0; line < getNumLines(); line++) {
            if(pos == -1)
                throw new IllegalStateException("LineMgr.check(): reached EOF before end of line starts.");
            int lineStart = getLineStart(line);
            if(lineStart != pos)
                throw new IllegalStateException("LineMgr.check(): mismatch between text and line starts.");
            int prev = pos;
            pos = findNextLine(fText.getRawCharBuf(), pos, fText.length());
        }

        if (pos != -1)
                throw new IllegalStateException("LineMgr.check(): reached end of line starts before EOF");
    }
}
