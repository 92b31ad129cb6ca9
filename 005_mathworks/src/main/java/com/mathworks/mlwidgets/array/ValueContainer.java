/*
 * Pairs a value's metadata with one section of its data. Cell reads are answered from that
 * section, with null for any cell it does not cover, and writes are forwarded to it.
 */
package com.mathworks.mlwidgets.array;

public class ValueContainer
{
    private ValueMetaInfo fVMI;
    private ValueDataSection fVDS;

    public ValueContainer(ValueMetaInfo vmi, ValueDataSection vds)
    {
        fVMI = vmi;
        fVDS = vds;
    }

    public ValueMetaInfo getMetaInfo()
    {
        return fVMI;
    }

    public Object getValueAt(int row, int column)
    {
        if (fVDS.hasDataAt(row, column))
        {
            return fVDS.getValueAt(row, column);
        }
        else
        {
            return null;
        }
    }

    public void setValuesAt(Object[][] value,
                            int startRow, int endRow,
                            int startColumn, int endColumn,
                            Object[] keys)
    {
        // Writes go entirely to the data section, which also evaluates the assignment in MATLAB.
        fVDS.setValuesAt(value, startRow, endRow, startColumn, endColumn, keys);
    }
}
