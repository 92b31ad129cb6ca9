package com.mathworks.toolbox.database.utilities;

public class stringArrayList {

    protected String[] columnData;
    protected int tail;

    /**
     * Text columns start empty; the first add grows the capacity to 1, then 2, then 4.
     */
    public stringArrayList() {
        columnData = new String[0];
        tail = 0;
    }

    protected void grow(int minCapacity) {
        if (minCapacity > columnData.length) {
            String[] oldData = columnData;
            int newCap = Math.max(columnData.length << 1, minCapacity);
            String[] newData = new String[newCap];
            System.arraycopy(oldData, 0, newData, 0, oldData.length);
            columnData = newData;
        }
    }

    public int size() { return tail; }

    public void add(String val) {
        grow(tail + 1);
        columnData[tail++] = val;
    }

    /**
     * Returns a new array of exactly size() elements; unused capacity is left out.
     */
    public String[] toArray() {
        String[] dummy= new String[tail];
        System.arraycopy(columnData, 0, dummy, 0, tail);
        return dummy;
    }

}
