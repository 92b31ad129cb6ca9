package com.mathworks.widgets.spreadsheet;

/**
 * Read the function of IBlockValueSetter first ...
 * 
 * This interface provides the source for real block-values, and hence
 * also defines the interface contract for copying blocks of values.
 * This interface should be used instead of the IBlockValueSetter in
 * cases where the source is a spreadsheet, or some other place, where
 * values of block elements have to be nulled after being copied.
 */

public interface IBlockValueOperator extends IBlockValueSetter {

    /**
     * Get the values in the block (topRow, leftColumn) to (bottomRow, rightColumn).
     * Interface contract between this interface and IBlockValueSetter.
     * Any implementations of this interface must guarantee that it never returns `null`.
     */
    Object[][] getValuesAt(int topRow, int bottomRow, int leftColumn, int rightColumn);
}
