package com.mathworks.widgets;

import com.mathworks.widgets.text.STPBaseModelInterface;

import javax.swing.text.BadLocationException;

/**
 * Rewraps comment lines that start with '%' by pulling words up from, or pushing words down to,
 * the next line with the same prefix.
 */
public class MCommentWrapper
{   
    // Computes a width in chars
    public static int getLineWidthTrimWhitespace(int line, STPBaseModelInterface model)
        throws BadLocationException
    {
        int lineStartNoWS = model.getLineStart(line);
        int lineEndNoWS = model.getLineEndNoEOL(line);
            
        // Clamps the end to the last character of the document so getCharAt stays in range on the
        // final line.
        if (lineEndNoWS >= model.getLength())
            lineEndNoWS = model.getLength() - 1;

        // Ignore trailing whitespace
        int lastCharIndex = 0;
        // Counts whitespace backwards from lineEndNoWS, stopping at the line start.
        while(	   (lineEndNoWS - lastCharIndex >= lineStartNoWS) 
                && (Character.isWhitespace(model.getCharAt(lineEndNoWS - lastCharIndex))))
        {
            lastCharIndex++;
        }
        // One whitespace character is kept, so the measured span ends with a single trailing
        // blank.
        if (lastCharIndex > 0)
            lastCharIndex--; // Keep last whitespace char

        return model.getTotalWidthInChars(lineStartNoWS, lineEndNoWS - lastCharIndex);
    }

    // Brings words from the next line to make this line comply with maxWidth
    // Returns true if the whole line was cut.
    // TODO: Support Tabs charTabSize.
    public static boolean fixShortLine(int lineIndex, int lineWidth, int maxWidth, STPBaseModelInterface model)
        throws BadLocationException
    {
        // Pulls words from the next line into the space left on this one, which is maxWidth -
        // lineWidth - 1; the 1 is the joining space. Both lines must carry the same prefix text,
        // and the next line must have text past it.
        boolean ret = false;

        // Validate the status first
        int thisLineCommentPrefixLen = getCommentPrefix(lineIndex, maxWidth, 
                                                        model);
        int lineStart = model.getLineStart(lineIndex);
        int lineEnd = model.getLineEndNoEOL(lineIndex); 

        if (   (thisLineCommentPrefixLen != -1)
            && lineEnd > lineStart + thisLineCommentPrefixLen)
        {	
            int nextLineCommentPrefixLen = getCommentPrefix(lineIndex + 1, 
                                                            maxWidth, model);

            if (nextLineCommentPrefixLen != -1)
            {
                // Comment lines of same type and the next comment line has stuff
                int nextLineStart = model.getLineStart(lineIndex + 1);
                int nextLineEnd = model.getLineEndNoEOL(lineIndex + 1);

                // One array spans this line's start through the end of the next prefix, so both
                // prefixes are compared inside it.
                char charLine1[] = model.getChars(lineStart, nextLineStart + nextLineCommentPrefixLen - lineStart);	
                // The last four arguments are start and exclusive end pairs: [0, prefixLen)
                // against [nextLineStart - lineStart, end of next prefix).
                boolean commentsEqualLengthAndContent = compareRanges(charLine1, 0, thisLineCommentPrefixLen,
                                                                 nextLineStart - lineStart, 
                                                                 nextLineStart + nextLineCommentPrefixLen - lineStart);

                if (   commentsEqualLengthAndContent 
                    && nextLineEnd > nextLineStart + nextLineCommentPrefixLen)
                {
                    // Make sure space after comment is intact
                    int forceWhitespaceLength = 0;
                    // Counts trailing whitespace on this line after the prefix; it is deleted
                    // along with the line break.
                    while(   (lineEnd - (1 + forceWhitespaceLength) >= lineStart + thisLineCommentPrefixLen) 
                          && (Character.isWhitespace(model.getCharAt(lineEnd - (1 + forceWhitespaceLength)))))
                    {
                        forceWhitespaceLength++;
                    }

                    // Even into next line if it follows after space
                    int k = getNextWordsEndIndex(nextLineStart, nextLineEnd, nextLineCommentPrefixLen, maxWidth - lineWidth - 1, model);
                    // k is the last character to pull up, nextLineEnd when the whole rest fits, or
                    // -1 when even the first word is too wide, which leaves the text untouched.
                    if (k != -1)
                    {
                        // The finally block ensures endBlockEdit runs even if an edit throws
                        // BadLocationException.
                        model.startBlockEdit();
                        try
                        {
                            // True means the whole next line moves up, so no remainder line is
                            // rebuilt.
                            if (k == nextLineEnd)
                                ret = true;

                            // Get rid of trailing whitespace at the cut point
                            while(      (k >= nextLineStart + nextLineCommentPrefixLen)
                                    && (Character.isWhitespace(model.getCharAt(k))))
                                k--;

                            int terminatorLen = model.getTerminator().length();
                            // Removes the trailing blanks, the line break and the next prefix in
                            // one delete, joining the two lines.
                            model.delete(nextLineStart - terminatorLen - forceWhitespaceLength, 
                                         nextLineStart + nextLineCommentPrefixLen);

                            // Maps k to its position after the delete. Example: terminator 1,
                            // trailing blanks 2 and prefix 2 remove 5 characters, so k moves back
                            // 5. The inserted space adds 1, and the later increment points just
                            // past the last moved character.
                            int move = k - (nextLineCommentPrefixLen + terminatorLen + forceWhitespaceLength);
                            model.insert(nextLineStart - terminatorLen - forceWhitespaceLength, ' ');
                            move++;

                            if (!ret)
                            {
                                // Need a newline
                                move++;
                                String newline = model.getTerminator();
                                // A line break plus a copy of this line's prefix starts the
                                // remainder line; leading blanks left there are then removed.
                                model.insert(move, newline);
                                move += newline.length();

                                // Insert the new prefix
                                model.insert(move, model.getTextStartEnd(lineStart, lineStart + thisLineCommentPrefixLen));
                                move += thisLineCommentPrefixLen;

                                // remove whitespace after existing comments
                                removeWhitespace(move, model.getLineEndNoEOL(lineIndex + 1), model);
                            }
                        }
                        finally
                        {
                            model.endBlockEdit();
                        }
                    }
                }
            }
        }
        return ret;
    }
 
    // Pulls words to next comment line to make the given comment line fit maxWidth
    public static boolean fixLongLine(int line, boolean doNotLook, int width, 
                                      STPBaseModelInterface model) throws BadLocationException
    {
        // Moves the words past width to the next line. Returns true when they go to a new line,
        // which happens when doNotLook is set or the next line has a different or empty prefix.
        // Returns false when they are prepended to the next line.
        boolean ret = false;

        // Validate the status first
        int thisLineCommentPrefixLen = getCommentPrefix(line, width, model);
        int lineStart = model.getLineStart(line);
        int lineEnd = model.getLineEndNoEOL(line); 

        if (   (thisLineCommentPrefixLen != -1)
            && (lineEnd > lineStart + thisLineCommentPrefixLen))
        {	
            int nextLineCommentPrefixLen;

            if(doNotLook)
            {
                nextLineCommentPrefixLen = -1;
            }
            else
            {
                nextLineCommentPrefixLen = getCommentPrefix(line + 1, width, model);
            }

            int nextLineStart = -1;
            int nextLineEnd = -1;

            if (nextLineCommentPrefixLen == -1)
            {
                ret = true;
            }
            else
            {
                // Comment lines of same type and the next comment line has stuff
                nextLineStart = model.getLineStart(line + 1);
                nextLineEnd = model.getLineEndNoEOL(line + 1);

                char charLine1[] = model.getChars(lineStart, 
                                                  nextLineStart + nextLineCommentPrefixLen - lineStart);	
                boolean commentsEqualLengthAndContent = compareRanges(charLine1, 0, thisLineCommentPrefixLen,
                                                                      nextLineStart - lineStart, 
                                                                      nextLineStart + nextLineCommentPrefixLen - lineStart);

                if (	  !commentsEqualLengthAndContent 
                      || !(nextLineEnd > nextLineStart + nextLineCommentPrefixLen))
                {
                    ret = true;
                }
            }

            // i is the first character to move down; -1 leaves the text unchanged and returns
            // false.
            int i = getLastWordsStartIndex(lineStart, lineEnd, 
                                           thisLineCommentPrefixLen, width, model);
            if (i == -1)
                return false;

            // Make sure space after comment is intact
            int forceWhitespaceLength = 0;
            // Only trailing whitespace at or after i is counted.
            while(   (lineEnd - (1 + forceWhitespaceLength) >= i) 
                  && (Character.isWhitespace(model.getCharAt(lineEnd - (1 + forceWhitespaceLength)))))
            {
                forceWhitespaceLength++;
            }

            model.startBlockEdit();
            try
            {
                // Get rid of trailing whitespace at the cut point
                while(      (i > lineStart + thisLineCommentPrefixLen)
                        && (Character.isWhitespace(model.getCharAt(i - 1))))
                {
                    i--;
                }

                // The join edits lie after i, so i keeps its position when they are done first.
                if (!ret)
                {
                    int terminatorLen = model.getTerminator().length();
                    model.delete(nextLineStart - terminatorLen - forceWhitespaceLength, 
                                 nextLineStart + nextLineCommentPrefixLen);

                    model.insert(nextLineStart - terminatorLen - forceWhitespaceLength, ' ');
                }

                // Need a newline
                String newline = model.getTerminator();
                model.insert(i, newline);
                i += newline.length();

                // Insert the new prefix
                model.insert(i, model.getTextStartEnd(lineStart, lineStart + thisLineCommentPrefixLen));
                i += thisLineCommentPrefixLen;

                // remove whitespace after existing comments
                removeWhitespace(i, model.getLineEndNoEOL(line + 1), model);
            } // try
            finally
            {
                model.endBlockEdit();
            }
        }
        return ret;
    }
    
    // Makes sure that comment doesn't start with whitespace
    private static void removeWhitespace(int start, int end, STPBaseModelInterface model)
        throws BadLocationException
    {
        // Deletes the whitespace run from start, stopping before end or at the first
        // non-whitespace character.
        int origStart = start; 
        while(start < end && Character.isWhitespace(model.getCharAt(start))) start++;
        if (origStart < start)
        {
            model.delete(origStart, start);
        }
    }

    // The returned index in the string to break
    private static int getNextWordsEndIndex(int begin, int end, int commentPrefixLen, int maxChars, STPBaseModelInterface model)
        throws BadLocationException
    {
        // Width is measured from after the prefix. Returns end when everything fits; otherwise the
        // index just before the last fitting whitespace; otherwise -1.
        if (model.getTotalWidthInChars(begin + commentPrefixLen, end) 
            <= maxChars)
        {
            return end;
        }

        for (int idx = end; idx > begin + commentPrefixLen; idx--)
        {
            if (Character.isWhitespace(model.getCharAt(idx)))
            {
                if (model.getTotalWidthInChars(begin + commentPrefixLen, idx) 
                    <= maxChars)
                {
                    return idx - 1; 
                }
            }	
        }
		
        // TODO: word is longer than width -- consider fixing, 
        // but choice is between breaking word and ignoring maxChars
        return -1;
    }
 
    // Find word break (maybe leave a long word long) nearest to maxChars
    private static int getLastWordsStartIndex(int begin, int end, int commentPrefixLen, int maxChars, STPBaseModelInterface model)
        throws BadLocationException
    {
        // First attempt: Try to get whole words under maxChars
        for (int idx = end - 1; idx >= begin + commentPrefixLen; idx--)
        {
            // The first pass measures from the line start, prefix included, and returns the index
            // just after the fitting whitespace.
            if (Character.isWhitespace(model.getCharAt(idx)))
            {
                if (model.getTotalWidthInChars(begin, idx) 
                    <= maxChars)
                {
                    return idx + 1; 
                }
            }
        }

        // Last attempt: Get any word start. Even in the middle
        for (int idx = end - 1; idx >= begin + commentPrefixLen; idx--)
        {
            // Without a fitting blank, the break may fall inside a word.
            if (model.getTotalWidthInChars(begin, idx) 
                <= maxChars)
            {
                return idx; 
            }
        }
		
        return -1;
    }

    /*
      Returns the length of the comment prefix of the line (leading whitespace,
      the % signs and the whitespace after them), or -1 if the line is not a
      comment or the prefix is wider than maxChars.
    */
    private static int getCommentPrefix(int line, int maxChars, STPBaseModelInterface model)
        throws BadLocationException
    {
        // Lines past the end of the document count as non-comments.
        if (line >= model.getNumLines())
            return -1;

        int lineStart = model.getLineStart(line);
        int lineEnd = model.getLineEndNoEOL(line); 
        // Example: for "  %% text" at offset 0, k is 2, the last '%' is at 3 and w becomes 4, so
        // the prefix length is 5. A line of only '%' and blanks makes the whole line the prefix.
        int k = model.getFirstNonWhitespace(line);

        if(k != -1 && model.getCharAt(k) == '%')
        {
            // On first 'no %' char encountered, use prev char
            int j = k;
            int w = k;

            for (; (w < lineEnd) && (model.getCharAt(w) == '%'); w++)
            {
                j = w;
            }

            // Look for first non whitespace event handling case: 
            // [   %% "
            w = j;
            for(int l = w + 1; l < lineEnd; l++)
            {
                // Look for the first non whitespace char.
                if (!Character.isWhitespace(model.getCharAt(l)))
                {	// Next line to follow is a real comment
                    w = l - 1;
                    break;
                }
                else if(l == lineEnd - 1)
                {	// Line consist solely of whitespace 
                    w = l;
                }
            }

            // Validate this prefix
            if (model.getTotalWidthInChars(lineStart, w + 1) 
                <= maxChars)
            {
                return (w - lineStart) + 1;
            }

            return -1;
        }

        return -1;
    }

    // just need to know if char array matches
    private static boolean compareRanges(final char[] chs, 
                                         final int off1, final int len1,
                                         final int off2, final int len2)
    {
        // The off and len parameters are start and exclusive end; (0, 3, 5, 8) compares chs[0..2]
        // with chs[5..7].
        if (len1 - off1 != len2 - off2)
            return false;

        int l = 0;
        while(l < len1 - off1)
        {
            if (chs[off1 + l] != chs[off2 + l])
            {
                return false;
            }
            l++;
        }

        return true;
    }
}
