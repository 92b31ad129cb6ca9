/*
 * Records a change to one cell of a Table: the constructor stores the table, row, column and the
 * value the cell held before the change, and each getter returns the stored value.
 */
package com.mathworks.mwt.table;

public class ValueEvent
{
 /**
  * Identifies value-changed events.
  */
    public static final int VALUE_CHANGED = 0;
    /**
     * Never reassigned, so getEventType always returns VALUE_CHANGED.
     */
    private int fId = VALUE_CHANGED;
    private int fRow;
    private int fCol;
    private Object fPreviousValue;
    private Table fTable;

    public ValueEvent (Table table, int row, int col, Object obj)
    {
        fTable = table;
        fRow = row;
        fCol = col;
        fPreviousValue = obj;
    }

    public int getEventType()
    {
        return fId;
    }

    public Table getSource ()
    {
        return fTable;
    }

    public int getRow()
    {
        return fRow;
    }

    public int getColumn()
    {
        return fCol;
    }

    public Object getPreviousValue()
    {
        return fPreviousValue;
    }
}
