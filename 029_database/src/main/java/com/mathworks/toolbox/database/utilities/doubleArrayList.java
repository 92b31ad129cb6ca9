package com.mathworks.toolbox.database.utilities;

public class doubleArrayList {

    protected double[] columnData;
    protected int tail;

    public doubleArrayList(int size) {
        columnData = new double[size];
        tail = 0;
    }

    /**
     * Capacity doubles, or jumps to minCapacity if that is larger. With an initial size of 0, 0<<1
     * is still 0, so adds grow it to 1, then 2, then 4.
     */
    protected void grow(int minCapacity) {
        if (minCapacity > columnData.length) {
            double[] oldData = columnData;
            int newCap = Math.max(columnData.length << 1, minCapacity);
            double[] newData = new double[newCap];
            System.arraycopy(oldData, 0, newData, 0, oldData.length);
            columnData = newData;
        }
    }

    public int size() { return tail; }

    public void add(double val) {
        grow(tail + 1);
        columnData[tail++] = val;
    }

    /**
     * Returns a new array of exactly size() elements; unused capacity is left out.
     */
    public double[] toArray() {
        double[] dummy= new double[tail];
        System.arraycopy(columnData, 0, dummy, 0, tail);
        return dummy;
    }

}
