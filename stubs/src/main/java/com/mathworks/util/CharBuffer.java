package com.mathworks.util;

/** Stand-in for the host library class com.mathworks.util.CharBuffer (not in any part): a growable
 *  array of chars. Called members only. */
public class CharBuffer {
    private char[] fData;
    private int fLength;

    public CharBuffer() {
        this(16, 16);
    }

    public CharBuffer(int capacity, int growBy) {
        fData = new char[Math.max(capacity, 1)];
    }

    /** Growth policy of the host's buffer; this one always doubles. */
    public void setGrowthMode(int mode) {
    }

    public int length() {
        return fLength;
    }

    public char getAt(int index) {
        if (index < 0 || index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        return fData[index];
    }

    public void setAt(int index, char c) {
        if (index < 0 || index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        fData[index] = c;
    }

    /** The backing array; only its first length() chars are content. */
    public char[] getRawBuf() {
        return fData;
    }

    public void append(char c) {
        ensure(fLength + 1);
        fData[fLength++] = c;
    }

    /** Resizes to size chars; new chars are zero unless keep is false, when the content is dropped. */
    public void setSize(int size, boolean keep) {
        ensure(size);
        if (size > fLength) java.util.Arrays.fill(fData, fLength, size, '\0');
        fLength = size;
    }

    /** Deletes chars [start, end). */
    public void delete(int start, int end) {
        System.arraycopy(fData, end, fData, start, fLength - end);
        fLength -= end - start;
    }

    /** Replaces chars [start, end) with count chars of src from offset. */
    public void replace(int start, int end, char[] src, int offset, int count) {
        int delta = count - (end - start);
        ensure(fLength + delta);
        System.arraycopy(fData, end, fData, end + delta, fLength - end);
        System.arraycopy(src, offset, fData, start, count);
        fLength += delta;
    }

    private void ensure(int n) {
        if (n > fData.length) fData = java.util.Arrays.copyOf(fData, Math.max(n, fData.length * 2));
    }

    /** The chars [start, end) as a string. */
    public String toString(int start, int end) {
        return new String(fData, start, end - start);
    }

    public String toString() {
        return new String(fData, 0, fLength);
    }
}
