package com.mathworks.widgets.spreadsheet;

import java.util.List;

/**
 * Value setter that writes several blocks, given as row and column ranges, in one call.
 */
public interface IMultipleBlockValueSetter extends IBlockValueSetter
{
    /**
     * Set multiple values at once.
     * @param values
     * @param rows
     * @param columns
     */
    public void setValuesAt(Object[][] values, List<int[]> rows, List<int[]> columns);
}
