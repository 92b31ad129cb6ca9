package com.mathworks.util;

/** Stand-in for the host library class com.mathworks.util.ObjBuffer (not in any part): a growable
 *  array of objects. Called members only. */
public class ObjBuffer {
    private Object[] fData;
    private int fLength;

    public ObjBuffer() {
        this(8, 8);
    }

    public ObjBuffer(int capacity, int growBy) {
        fData = new Object[Math.max(capacity, 1)];
    }

    /** Growth policy of the host's buffer; this one always doubles. */
    public void setGrowthMode(int mode) {
    }

    /** Growth step of the host's buffer; this one always doubles. */
    public void setGrowthFactor(int factor) {
    }

    public int length() {
        return fLength;
    }

    public Object getAt(int index) {
        if (index < 0 || index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        return fData[index];
    }

    public void setAt(int index, Object value) {
        if (index < 0 || index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        fData[index] = value;
    }

    public void setSize(int size) {
        ensure(size);
        if (size < fLength) java.util.Arrays.fill(fData, size, fLength, null);
        fLength = size;
    }

    public void append(Object value) {
        ensure(fLength + 1);
        fData[fLength++] = value;
    }

    public void insert(int index, Object value) {
        insertSpace(index, 1);
        fData[index] = value;
    }

    public void insert(int index, Object[] values) {
        insertSpace(index, values.length);
        System.arraycopy(values, 0, fData, index, values.length);
    }

    /** Opens count null slots at index. */
    public void insertSpace(int index, int count) {
        ensure(fLength + count);
        System.arraycopy(fData, index, fData, index + count, fLength - index);
        java.util.Arrays.fill(fData, index, index + count, null);
        fLength += count;
    }

    /** Deletes elements [start, end). */
    public void delete(int start, int end) {
        System.arraycopy(fData, end, fData, start, fLength - end);
        java.util.Arrays.fill(fData, fLength - (end - start), fLength, null);
        fLength -= end - start;
    }

    /** Copies elements [start, end) into target from offset. */
    public void copyInto(int start, int end, Object[] target, int offset) {
        System.arraycopy(fData, start, target, offset, end - start);
    }

    private void ensure(int n) {
        if (n > fData.length) fData = java.util.Arrays.copyOf(fData, Math.max(n, fData.length * 2));
    }

    public void ensureCapacity(int capacity) {
        ensure(capacity);
    }
}
