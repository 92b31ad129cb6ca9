package com.mathworks.toolbox.coder.proj.table;

/**
 * The Cell class represents a unique identifier against a PropertyTable cell by the rowIndex and columnIndex.
 *
 * @param <T> The row data type.
 *
 */
public class Cell<T>
{
    private final T fValue;
    private final int fRowIndex;
    private final int fColumnIndex;
    
    /**
     * Fixed at construction; the indices are not checked against any table.
     */
    public Cell(final int row, final int column, final T value){
        fRowIndex = row;
        fColumnIndex = column;
        fValue = value;

    }
    public int getRowIndex()
    {
        return fRowIndex;
    }

    public int getColumnIndex()
    {
        return fColumnIndex;
    }

    public T getValue()
    {
        return fValue;
    }
}
