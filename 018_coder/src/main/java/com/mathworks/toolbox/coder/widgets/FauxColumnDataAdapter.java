package com.mathworks.toolbox.coder.widgets;

import java.util.List;

/**
 * Adapts a set of data objects of the specified type to text-based columns suitable for display in a JTable.
 */
public interface FauxColumnDataAdapter<T> {
  /**
   * The text cells for the row at rowIndex. getDisplayObjects covers the same row, but with the
   * row's element.
   */
  public List<String> getFauxFieldsForRow(final int rowIndex);


  /**
   * Gets all of the display objects / data objects represented by a particular row.
   *
   * @param rowIndex the row index in the JTable
   * @param element  the deployable display object for the row
   *
   * @return a non-{@code null} list; the "display object" for the Nth column is the Nth element
   */
  public List<Object> getDisplayObjects(final int rowIndex, final T element);
}
