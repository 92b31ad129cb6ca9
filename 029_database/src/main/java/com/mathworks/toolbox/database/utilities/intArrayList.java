package com.mathworks.toolbox.database.utilities;

public class intArrayList {

    protected int[] columnData;
    protected int tail;

    public intArrayList(int size) {
        columnData = new int[size];
        tail = 0;
    }

    /**
     * Capacity doubles, or jumps to minCapacity if that is larger. With an initial size of 0, 0<<1
     * is still 0, so adds grow it to 1, then 2, then 4.
     */
    protected void grow(int minCapacity) {
        if (minCapacity > columnData.length) {
            int[] oldData = columnData;
            int newCap = Math.max(columnData.length << 1, minCapacity);
            int[] newData = new int[newCap];
            System.arraycopy(oldData, 0, newData, 0, oldData.length);
            columnData = newData;
        }
    }

    public int size() { return tail; }

    public void add(int val) {
        grow(tail + 1);
        columnData[tail++] = val;
    }

    /**
     * Returns a new array of exactly size() elements; unused capacity is left out.
     */
    public int[] toArray() {
        int[] dummy= new int[tail];
        System.arraycopy(columnData, 0, dummy, 0, tail);
        return dummy;
    }

}
