package com.mathworks.widgets.text.matlab;

import org.apache.commons.lang.ArrayUtils;

/**
 * Buffer for lexical analysis which breaks up a block of characters into lines. It keeps positions of the
 * current line and the broken-down lines of a the file.
 * <p/>
 * It also converts the code to an array of bytes for processing by native code.
 */
public class LexicalBuffer
{
    private static final byte NEWLINE_BYTE = '\n';
    private static final int MAX_BUFFER_LENGTH = 20000; // In bytes

    private static final int EXTRA_GROW_SIZE = 200;

    /**
     * Whole text as one byte per character, converted once in the constructor.
     */
    private final byte[] fEntireBuffer;

    private boolean fDone;
    private int fCurrentLineOffset;
    private int fCurrentLineLength;
    private int fLastPosition;
    private byte[] fCurrentLineBuffer;
    private byte[] fCurrentBufferToTokenize;
    private int fStartIndex;
    private int fNewLinePosition;

    LexicalBuffer(final char[] domPrefix, final int localStart, final int localSize,
                  final char[] domSuffix, final int suffixStart, final int suffixSize)
    {
        fEntireBuffer = combineBuffers(domPrefix, localStart, localSize, domSuffix, suffixStart, suffixSize);
        // An empty input gives -1 here, and the first nextLine then reports one empty line of size
        // 0.
        fLastPosition = fEntireBuffer.length - 1;
        fCurrentLineBuffer = ArrayUtils.EMPTY_BYTE_ARRAY;
    }

    /**
     * Advances the buffer to the next line. Returns false when there are no more lines.
     */
    public boolean nextLine()
    {
        if (fDone) {
            return false;
        }
        computeNextPosition();
        updateCurrentBuffer();
        // The current line offset starts on the next line after we set where the newline character is
        fCurrentLineOffset = fNewLinePosition + 1;
        return true;
    }

    public int getTotalSize()
    {
        return fEntireBuffer.length;
    }

    /**
     * Returns the size of the current line being processed.
     */
    public int getLineSize()
    {
        return fCurrentLineLength;
    }

    /**
     * Returns the buffer holding the current line, which begins at {@link #getStartIndex()}.
     */
    public byte[] getLineToTokenize()
    {
        return fCurrentBufferToTokenize;
    }

    /**
     * Returns the index of the current line within {@link #getLineToTokenize()}.
     */
    public int getStartIndex()
    {
        return fStartIndex;
    }

    private void computeNextPosition()
    {
        // Find next newline position or max
        fNewLinePosition = ArrayUtils.indexOf(fEntireBuffer, NEWLINE_BYTE, fCurrentLineOffset);
        // If it reaches the end return the last position
        final int nextPosition;
        // A newline that is the last byte ends the scan, so no empty line follows a trailing
        // newline.
        if (fNewLinePosition == ArrayUtils.INDEX_NOT_FOUND || fNewLinePosition == fLastPosition) {
            fDone = true;
            nextPosition = fLastPosition;
        } else {
            nextPosition = fNewLinePosition;
        }
        // The length includes the newline byte. Example: "a\nb" yields a line at offset 0 of
        // length 2, then one at offset 2 of length 1.
        fCurrentLineLength = nextPosition - fCurrentLineOffset + 1;
    }

    private void updateCurrentBuffer()
    {
        // for a large total buffer, copy each line that is below the threshold into a reusable line buffer;
        // otherwise tokenize directly from the entire buffer
        if (fEntireBuffer.length <= MAX_BUFFER_LENGTH || fCurrentLineLength >= MAX_BUFFER_LENGTH) {
            fStartIndex = fCurrentLineOffset;
            fCurrentBufferToTokenize = fEntireBuffer;
        } else {
            // The line buffer is replaced when it is too small for the line or has grown past
            // MAX_BUFFER_LENGTH; 200 spare bytes let slightly longer later lines reuse it.
            if (fCurrentLineLength > fCurrentLineBuffer.length || fCurrentLineBuffer.length > MAX_BUFFER_LENGTH) {
                fCurrentLineBuffer = new byte[fCurrentLineLength + EXTRA_GROW_SIZE];
            }
            System.arraycopy(fEntireBuffer, fCurrentLineOffset, fCurrentLineBuffer, 0, fCurrentLineLength);
            fStartIndex = 0;
            fCurrentBufferToTokenize = fCurrentLineBuffer;
        }
    }

    private static byte[] combineBuffers(final char[] domPrefix, final int localStart, final int localSize,
                                         final char[] domSuffix, final int suffixStart, final int suffixSize)
    {
        final byte[] result = new byte[localSize + suffixSize];
        for (int i = 0; i < localSize; i++) {
            final char ch = domPrefix[i + localStart];
            // Characters above 127 become '#' so each char maps to exactly one byte and byte
            // offsets match character offsets.
            result[i] = (byte) (ch <= (char) Byte.MAX_VALUE ? ch : '#');
        }
        // The result holds localSize prefix bytes followed by suffixSize suffix bytes.
        if (suffixSize > 0) {
            for (int i = 0; i < suffixSize; i++) {
                final char ch = domSuffix[i + suffixStart];
                result[i + localSize] = (byte) (ch <= (char) Byte.MAX_VALUE ? ch : '#');
            }
        }
        return result;
    }
}
