package com.mathworks.widgets.spreadsheet;

import java.util.List;

/**
 * Value setter that also accepts blocks and single values whose elements may be of different
 * types, using methods that can preserve those types.
 */
public interface IMixedTypeDataHandler extends IMultipleBlockValueSetter
{
    /**
     * Set multiple values at once.
     * @param values
     * @param firstRow
     * @param firstColumn
     */
    public void setMixedTypeValuesAt(Object[][] values, int firstRow, int firstColumn);

    /**
     * Set multiple values at once.
     * @param values Block of values, in 2-d array form. Dimensions should match ranges arg.
     * @param ranges Ranges defined as {{firstRow, lastCell}, {firstCol, lastCol}}.
     * @param anchor Anchor row and column, in {AnchorRow, AnchorColumn} array form.
     */
    public void setMixedTypeValuesAt(Object[][] values,
                                     List<int[]> ranges,
                                     List<int[]> anchor);


    /**
     * Set single value, using an interface that can preserve mixed types.
     * @param value
     * @param selectedRow
     * @param selectedColumn
     */
    public void setMixedTypeValueAt(Object value, final int selectedRow, final int selectedColumn);

}
