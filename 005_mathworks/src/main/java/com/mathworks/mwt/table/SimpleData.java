package com.mathworks.mwt.table;

/**
 * <p>Table data item: <code>setPort</code> support is turned off.</p>
 */
public class SimpleData extends TableData {
  /**
   * Index value used for out of range (x, y) lookups.
   */
  private static final int NO_INDEX = -1;
  /**
   * Table width (# columns).
   */
  private int fWidth;
  /**
   * Table height (# rows).
   */
  private int fHeight;
  /**
   * Data values (organised by row and column and stored here as a 1d array).
   */
  private Object[] fData;

  /**
   * <p>Construct a simple table data object, with the specified size.</p>
   *
   * @param   width    Width.
   * @param   height   Height.
   */
  public SimpleData(int width, int height) {
    fWidth = width;
    fHeight = height;
    fData = new Object[width * height];
  }

  /**
   * <p>Set the value for the specified row and column.</p>
   *
   * @param   row      Row index.
   * @param   column   Column index.
   * @param   value    New value.
   *
   * @see TableData#setData
   */
  public synchronized void setData(int row, int column, Object value) {
    // An out-of-range write stores nothing, but the change event below still fires for that row
    // and column.
    int index = getIndex(row, column);
    if (index != NO_INDEX) {
      fData[index] = value;
    }
    // Fire change notification.
    fireDataChangedEvent(row, column);
  }

  /**
   * <p>Get the value at the specified row and column.</p>
   *
   * @param   row      Row index.
   * @param   column   Column index.
   *
   * @return   Value at specified row and column (may be <code>null</code>).
   *
   * @see TableData#getData
   */
  public Object getData(int row, int column) {
    int index = getIndex(row, column);
    return (index != NO_INDEX ? fData[index] : null);
  }

  /**
   * <p><b>Placeholder method.</b> Ports are not supported
   * in this table implementation.</p>
   *
   * <p>This method performs no processing and returns immediately.</p>
   *
   * @see TableData#setPort
   */
  public void setPort(Object port, int x, int y, int width, int height) {
    // No implementation.
  }

  /**
   * <p>Get the width.</p>
   *
   * @return   Width, measured in columns.
   *
   * @see TableData#getWidth
   */
  public int getWidth() {
    return fWidth;
  }

  /**
   * <p>Set the width.</p>
   *
   * @param   newWidth   New width (in columns).
   *
   * @see TableData#setWidth
   */
  public synchronized void setWidth(int newWidth) {
    // Sanity-checks.
    if (newWidth <= 0 || newWidth == fWidth) {
      // Don't extend/reduce to 0.
      // Also don't change if operating with the same width.
      return;
    }

    // Event 1: Notify before the change.
    fireDataEvent(new TableDataEvent(4));

    // Create a new array at the new size and copy the old data into it.
    Object[] temp = new Object[newWidth * fHeight];

    // Extend or shrink the array at the last column possible.

    // The minimum of the old width and the new width is the correct amount of
    // data to copy.
    int amount = Math.min(newWidth, fWidth);
    // Each row is copied separately because the row stride changes. For example, going from width
    // 3 to 2 with height 2 copies 2 cells from offsets 0 and 3 to offsets 0 and 2. Extra columns
    // are dropped and new ones are null.
    int old = 0;
    int newTable = 0;
    // For each row, do an array copy.
    for (int i = 0; i < fHeight; i++) {
      System.arraycopy(fData, old, temp, newTable, amount);
      // Offset the next row.
      old += fWidth;
      newTable += newWidth;
    }
    fData = temp;
    fWidth = newWidth;

    // Final size.
    fireDataEvent(new TableDataEvent(fWidth, fHeight));
  }

  /**
   * <p>Get the height.</p>
   *
   * @return   Height, measured in rows.
   */
  public int getHeight() {
    return fHeight;
  }

  /**
   * <p>Set the height.</p>
   *
   * @param   newHeight   New height (in rows).
   *
   * @see TableData#setHeight
   */
  public void setHeight(int newHeight) {
    setHeight(newHeight, false);
  }

  /**
   * <p>Set the height.</p>
   *
   * <p>Optionally sends a row added/removed event in addition to the
   * size events.</p>
   *
   * @param   newHeight   New height (in rows).
   * @param   reportRows  Send row events to {@link Table}?
   */
  private synchronized void setHeight(int newHeight, boolean reportRows) {
    // Sanity-checks.
    if (newHeight < 0 || newHeight == fHeight) {
      // Don't extend/reduce into minus numbers.
      // Also don't change if operating with the same number of rows.
      return;
    }

    // Event 1: Notify before the change.
    fireDataEvent(new TableDataEvent(4));

    // The width is unchanged, so rows stay contiguous and one copy is enough. Shrinking drops the
    // trailing rows, and growing appends rows of null.
    Object[] temp = new Object[fWidth * newHeight];
    // Copy as much of the old data as fits.
    int amount = Math.min(fData.length, temp.length);
    System.arraycopy(fData, 0, temp, 0, amount);

    // Computed before fHeight changes. The sign picks the row-removed id (3) or the row-added id
    // (2), the same ids that removeRows and addRows fire.
    int delta = newHeight - fHeight;
    fData = temp;
    fHeight = newHeight;
    if (reportRows) {
      // Event 2: Add or remove rows as appropriate.
      int id = (delta < 0 ? 3 : 2);
      fireDataEvent(new TableDataEvent(id, (id == 2) ? newHeight - delta : newHeight, Math.abs(delta)));
    }

    // Event 3: Final size.
    fireDataEvent(new TableDataEvent(fWidth, fHeight));
  }

  /**
   * <p>Add a number of rows to the table.</p>
   *
   * @param   row      Index of new (first) row.
   * @param   count    Number of rows.
   *
   * @see TableData#addRows
   */
  public synchronized void addRows(int row, int count) {
    // A row that is negative or at or past the height means append at the end. In that case
    // setHeight fires the row-added event.
    if (row > -1 && row < fHeight) {
      // Event 1: Notify before the change.
      fireDataEvent(new TableDataEvent(4));

      // Adding a row in the middle.
      int newHeight = fHeight + count;
      Object[] temp = new Object[fWidth * newHeight];
      // Number of elements from the insertion row to the end.
      int number = fWidth * (fHeight - row);
      // First element of the insertion row in the old table.
      int offset = fWidth * row;
      // Offset in the new table.
      int offsetNew = fWidth * count;

      if (row > 0) {
        // Copy the 'top' half of the table when there are some existing rows,
        // not possible when rows == 0.
        System.arraycopy(fData, 0, temp, 0, fWidth * row);
      }
      // Copy the 'bottom' half of the table. 'count' rows are inserted
      // between them.
      System.arraycopy(fData, offset, temp, offset + offsetNew,
                       number);

      fData = temp;
      fHeight = newHeight;
      // Event 2: Add rows.
      fireDataEvent(new TableDataEvent(2, row, count));

      // Event 3: Final.
      fireDataEvent(new TableDataEvent(fWidth, fHeight));
    } else {
      // Adding to the end of the table.
      // Call setHeight() to manage extra data.
      setHeight(fHeight + count, true);
    }
  }

  /**
   * <p>Add a number of columns to the table.</p>
   *
   * @param   column   Index of new (first) column.
   * @param   count    Number of columns.
   *
   * @see TableData#addColumns
   */
  public synchronized void addColumns(int column, int count) {
    // A column outside 0..width-1 means append at the right. That path goes through setWidth,
    // which ignores a non-positive result.
    if (column > -1 && column < fWidth) {
      // Event 1: Notify before the change.
      fireDataEvent(new TableDataEvent(4));

      // Adding a column in the middle.
      int newWidth = fWidth + count;
      Object[] temp = new Object[newWidth * fHeight];

      // Per-row copies, because the row stride grows from fWidth to newWidth. Inserted cells stay
      // null.
      for (int row = 0; row < fHeight; row++) {
        if (column > 0) {
          // If there are existing columns, copy the 'left' half of the
          // table, not possible when columns == 0.
          System.arraycopy(fData, row * fWidth, temp, row * newWidth,
                           column);
        }
        // Copy the 'right' half of the table, leaving space for 'count'
        // columns.
        System.arraycopy(fData, (row * fWidth) + column, temp,
                         (row * newWidth) + column + count, (fWidth - column));
      }

      // Only the before-change and final-size events fire. No column-added event is sent.
      fData = temp;
      fWidth = newWidth;
      // Event 2: Final size.
      fireDataEvent(new TableDataEvent(fWidth, fHeight));
    } else {
      // Adding a column at the end.
      setWidth(fWidth + count);
    }
  }

  /**
   * <p>Remove a number of rows from the table.</p>
   *
   * @param   row      Index of first row to remove.
   * @param   count    Number of rows.
   *
   * @see TableData#removeRows
   */
  public synchronized void removeRows(int row, int count) {
    // Don't allow negative rows or rows greater than height to be removed.
    if (row >= 0 && row < fHeight) {
      // A range that reaches or passes the last row simply truncates. setHeight(row, true) fires
      // the row-removed event, so this branch needs no copying of its own.
      if ((row + count) >= fHeight) {
        // If the range reaches the end of the table, just lose all data from
        // this row onwards.
        setHeight(row, true);
      } else {
        // Rows within the range of the table need to be removed.
        fireDataEvent(new TableDataEvent(4));

        // Removing rows in the middle.
        int newHeight = fHeight - count;
        Object[] temp = new Object[fWidth * newHeight];
        // Number of elements after the removed rows.
        int number = fWidth * (newHeight - row);
        // First element after the removed rows in the old table.
        int offset = (row + count) * fWidth;
        // Offset in the new table.
        int offsetNew = count * fWidth;

        if (row > 0) {
          // Copy the 'top' half of the table when there are some existing rows,
          // not possible when rows == 0.
          System.arraycopy(fData, 0, temp, 0, fWidth * row);
        }
        // Copy the 'bottom' half of the table. The rows are removed between
        // them.
        System.arraycopy(fData, offset, temp, offset - offsetNew, number);

        fData = temp;
        fHeight = newHeight;
        // Event 2: Remove rows.
        fireDataEvent(new TableDataEvent(3, row,
                                         count));

        // Event 3: Final size.
        fireDataEvent(new TableDataEvent(fWidth, fHeight));
      }
    }
  }

  /**
   * <p>Remove a number of columns from the table.</p>
   *
   * @param   column   Index of first column to remove.
   * @param   count    Number of columns.
   *
   * @see TableData#removeColumns
   */
  public synchronized void removeColumns(int column, int count) {
    // Don't allow negative columns or columns greater than width to be
    // removed.
    if (column >= 0 && column < fWidth) {
      // A range that reaches the last column truncates through setWidth(column). When column is 0,
      // setWidth ignores the request and the table stays as it is.
      if ((column + count) < (fWidth)) {
        // Removing columns in the middle.
        fireDataEvent(new TableDataEvent(4));
        int newWidth = fWidth - count;
        // Per-row copies skip the count removed cells of each row. The right-hand part has
        // newWidth - column cells.
        Object[] temp = new Object[newWidth * fHeight];

        for (int row = 0; row < fHeight; row++) {
          if (column > 0) {
            // If there are existing columns, copy the 'left' half of the
            // table, not possible when columns == 0.
            System.arraycopy(fData, row * fWidth, temp,
                             row * newWidth, column);
          }
          // Copy the 'right' half of the table, removing 'count' columns.
          System.arraycopy(fData,
                           (row * fWidth) + column + count, temp,
                           (row * newWidth) + column, newWidth - column);
        }

        fData = temp;
        fWidth = newWidth;
        fireDataEvent(new TableDataEvent(fWidth, fHeight));
      } else {
         // Trim columns from the end. The data from this column onwards is
         // removed.
        setWidth(column);
      }
    }
  }

  /**
   * <p>Internal data lookup for x/y values to offset.</p>
   *
   * <p>(x, y) start from top-left corner.</p>
   *
   * @param   row      Row index.
   * @param   column   Column index.
   *
   * @return   Corresponding index, <code>-1</code> if invalid
   *           (x, y) combination.
   */
  private int getIndex(int row, int column) {
    // Any row or column outside the table gives NO_INDEX. Callers treat this as "ignore the write"
    // or "read null".
    int index = NO_INDEX;
    if (row >= 0 && row < fHeight) {
      if (column >= 0 && column < fWidth) {
        // Cells are stored row by row, so index = row * width + column. For example, with width 3,
        // cell (2, 1) is at 2 * 3 + 1 = 7.
        index = row * fWidth + column;
      }
    }
    return index;
  }
}
