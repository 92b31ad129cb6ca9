package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.IntBuffer (not in any part).
 * Called members only: a growable array of ints.
 */
public class IntBuffer {
    private int[] fData;
    private int fLength;

    public IntBuffer(int capacity, int growBy) {
        fData = new int[Math.max(capacity, 1)];
    }

    /** Growth policy of the host's buffer; this one always doubles. */
    public void setGrowthMode(int mode) {
    }

    public int length() {
        return fLength;
    }

    public int getAt(int index) {
        if (index >= fLength) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return fData[index];
    }

    public void setAt(int index, int value) {
        if (index >= fLength) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        fData[index] = value;
    }

    public void append(int value) {
        ensure(fLength + 1);
        fData[fLength++] = value;
    }

    /** Open count slots at index (their values are unspecified until set). */
    public void insertSpace(int index, int count) {
        ensure(fLength + count);
        System.arraycopy(fData, index, fData, index + count, fLength - index);
        fLength += count;
    }

    public void insert(int index, int[] values) {
        insertSpace(index, values.length);
        System.arraycopy(values, 0, fData, index, values.length);
    }

    /** Remove the entries from start up to but not including end. */
    public void delete(int start, int end) {
        System.arraycopy(fData, end, fData, start, fLength - end);
        fLength -= end - start;
    }

    /** Copy the entries from start up to but not including end into target at offset. */
    public void copyInto(int start, int end, int[] target, int offset) {
        System.arraycopy(fData, start, target, offset, end - start);
    }

    private void ensure(int size) {
        if (size > fData.length) {
            int[] bigger = new int[Math.max(size, fData.length * 2)];
            System.arraycopy(fData, 0, bigger, 0, fLength);
            fData = bigger;
        }
    }

    public IntBuffer() {
        this(8, 8);
    }

    /** Growth step of the host's buffer; this one always doubles. */
    public void setGrowthFactor(int factor) {
    }

    public void setSize(int size) {
        setSize(size, true);
    }

    /** Resizes to size ints; new ones are zero. */
    public void setSize(int size, boolean keep) {
        if (size > fData.length) fData = java.util.Arrays.copyOf(fData, Math.max(size, fData.length * 2));
        if (size > fLength) java.util.Arrays.fill(fData, fLength, size, 0);
        fLength = size;
    }

    public void append(int[] values) {
        insert(fLength, values);
    }

    /** A copy of the entries. */
    public int[] toArray() {
        return java.util.Arrays.copyOf(fData, fLength);
    }

    public void insert(int index, int value) {
        insert(index, new int[] { value });
    }
}
