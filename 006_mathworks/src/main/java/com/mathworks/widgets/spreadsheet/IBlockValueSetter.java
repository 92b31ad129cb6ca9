package com.mathworks.widgets.spreadsheet;

/**
 * This interface provides the target for real block-values, and hence
 * also defines the interface contract for pasting blocks of values.
 *
 * It is not the end of the world if the implementation of setValuesAt
 * throws an RuntimeException during its execution. This means that in
 * a sequences of value copies, some values may already be in place in
 * the destination, but the rest are simply discarded.
 *
 * @see #setValuesAt(Object[][], int, int)
 *
 * @see IBlockValueOperator
 *
 */

public interface IBlockValueSetter {

    /**
     * Set the values in the block starting at (topRow, leftColumn) of this data supplier
     * to the given "values" array.
     *
     * Also, if areValuesSettable(...) returns false, setValuesAt(Object[][], int, int) should do nothing.
     *
     */
    public void setValuesAt(Object[][] values, int topRow, int leftColumn);
    

    /**
     * Returns whether the values in the chosen block of cells can be set.
     */
    public boolean areValuesSettable(int topRow, int bottomRow, int leftColumn, int rightColumn);
}
