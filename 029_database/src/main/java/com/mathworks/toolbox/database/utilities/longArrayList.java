/*
 * Stores short values in an array that grows on demand and copies them out as short or double
 * arrays; add calls grow before each write, so tail stays the count of values and the next free
 * slot.
 */
package com.mathworks.toolbox.database.utilities;

public class longArrayList {

    protected long[] columnData;
    protected int tail;

    public longArrayList(int size) {
        columnData = new long[size];
        tail = 0;
    }

    protected void grow(int minCapacity) {
        if (minCapacity > columnData.length) {
            long[] oldData = columnData;
            int newCap = Math.max(columnData.length << 1, minCapacity);
            long[] newData = new long[newCap];
            System.arraycopy(oldData, 0, newData, 0, oldData.length);
            columnData = newData;
        }
    }

    public int size() { return tail; }

    public void add(long val) {
        grow(tail + 1);
        columnData[tail++] = val;
    }

    public long[] toArray() {
        long[] dummy= new long[tail];
        System.arraycopy(columnData, 0, dummy, 0, tail);
        return dummy;
    }
    
    public double[] toDoubleArray() {
        double[] dummy= new double[tail];
        for (int i = 0; i < tail; i++) {
            dummy[i] = columnData[i];
        }
        return dummy;
    }

}
