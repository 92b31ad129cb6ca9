package com.mathworks.toolbox.database.utilities;

public class shortArrayList {

    protected short[] columnData;
    protected int tail;

    public shortArrayList(int size) {
        columnData = new short[size];
        tail = 0;
    }

    protected void grow(int minCapacity) {
        if (minCapacity > columnData.length) {
            short[] oldData = columnData;
            // Doubling is the usual step; minCapacity covers a capacity of 0 (0 then 1, 2, 4) and
            // a doubling that overflows to a negative number.
            int newCap = Math.max(columnData.length << 1, minCapacity);
            short[] newData = new short[newCap];
            System.arraycopy(oldData, 0, newData, 0, oldData.length);
            columnData = newData;
        }
    }

    public int size() { return tail; }

    public void add(short val) {
        grow(tail + 1);
        columnData[tail++] = val;
    }

    public short[] toArray() {
        short[] dummy= new short[tail];
        System.arraycopy(columnData, 0, dummy, 0, tail);
        return dummy;
    }
    
    public double[] toDoubleArray() {
        double[] dummy= new double[tail];
        for (int i = 0; i < tail; i++) {
            // Every short value converts to double exactly.
            dummy[i] = columnData[i];
        }
        return dummy;
    }

}
