/*
 * Tests a cell by its row and column index.
 */
package com.mathworks.toolbox.coder.proj.table;

public interface CellPredicate
{
    boolean accept(int rowIndex, int columnIndex);
}
