package com.mathworks.mwt.table;

/**
 * SimpleData is an array implementation of the TableData interface.
 *
 * @see TableData
 */
public class SimpleData extends TableData {
  private static final int NO_INDEX = -1;
  private int fWidth;
  private int fHeight;
  /**
   * Cells are stored row by row: cell (row, col) lives at row * fWidth + col, so the array length
   * stays fWidth * fHeight.
   */
  private Object[] fData;

  public SimpleData(int w, int h) {
    fWidth = w;
    fHeight = h;
    fData = new Object[w*h];
  }

  public Object getData(int row, int col) {
    int index = getIndex(row,col);

    return (index != NO_INDEX) ? fData[index] : null;
  }

  public synchronized void setData(int row, int col, Object data) {
    int index = getIndex(row,col);

    if (index != NO_INDEX) {
      fData[index] = data;
    }

    // Always send change event
    fireDataChangedEvent(row,col);
  }

  public void setPort(Object port, int row, int col, int rows, int cols) {
  }

  /**
   * Get the number of columns in the table.
   */
  public int getWidth() {
    return fWidth;
  }

  /**
   * Set the number of columns in the table.  This method is slow as it
   * creates a new data array and copies the data into it.
   *
   * @param width number of columns in the table
   */
  public synchronized void setWidth(int width) {
    if (width > 0 && width != fWidth) {
      // Event 4 goes out before the array changes and the size event after it; the other reshaping
      // methods keep the same order.
      fireDataEvent(new TableDataEvent(4));

      Object newData[] = new Object[width * fHeight];

      int currentColumn = 0;
      int newColumn = 0;
      // Each row keeps its first min(old, new) cells. Widening leaves the new cells null, and
      // narrowing drops the rightmost ones.
      int numberToCopy = Math.min(width, fWidth);

      for (int rowNum = 0; rowNum < fHeight; rowNum++) {
        // Source and target advance by different strides. For 3 rows going from width 2 to 4, the
        // rows start at 0, 2, 4 in the old array and at 0, 4, 8 in the new one.
        System.arraycopy(fData, currentColumn, newData, newColumn, numberToCopy);
        currentColumn += fWidth;
        newColumn += width;
      }

      fData = newData;
      fWidth = width;

      fireDataEvent(new TableDataEvent(fWidth,fHeight));
    }
  }

  /**
   * Get the number of rows in the table.
   */
  public int getHeight() {
    return fHeight;
  }

  /**
   * Set the number of rows in the table.
   *
   * @param height number of rows in the table
   */
  public void setHeight(int height) {
    setHeight(height,false);
  }

  private synchronized void setHeight(int height, boolean notifyRowChange) {
    // Zero is accepted here, unlike in setWidth, so every row can be removed.
    if (height >= 0 && height != fHeight) {
      fireDataEvent(new TableDataEvent(4));

      Object newData[] = new Object[fWidth * height];

      // Because storage is row-major, one prefix copy keeps whole leading rows: growing appends
      // null rows, and shrinking drops trailing ones.
      int numberToCopy = Math.min(fData.length,newData.length);

      System.arraycopy(fData, 0, newData, 0, numberToCopy);

      // Computed before fHeight is overwritten. A positive value is reported as event 2; a
      // negative one is reported as event 3 with its magnitude.
      int numberOfRowsAffected = height - fHeight;

      fData = newData;
      fHeight = height;

      if (notifyRowChange) {
        int eventType = 2;

        if (numberOfRowsAffected < 0) {
          eventType = 3;
          numberOfRowsAffected = -numberOfRowsAffected;
        }
        fireDataEvent(new TableDataEvent(eventType,(eventType == 2) ? fHeight - numberOfRowsAffected : fHeight,numberOfRowsAffected));
      }

      fireDataEvent(new TableDataEvent(fWidth,fHeight));
    }
  }

  /**
   * Add rows to the table
   *
   * @param offset position in the table to insert the row
   * @param howMany number of rows to insert
   */
  public synchronized void addRows(int offset, int howMany) {
    // Outside 0..fHeight-1, including offset == fHeight, the rows are appended at the end instead.
    if (offset > -1 && offset < fHeight) {
      fireDataEvent(new TableDataEvent(4));

      int newHeight = fHeight + howMany;
      Object newData[] = new Object[fWidth * newHeight];

      int rowsToCopy = (fHeight - offset) * fWidth;
      int copyToLoc = offset * fWidth;
      // Rows from offset onward move down by howMany rows. Width 2, height 3, offset 1, howMany 2:
      // old cells 2..5 go to 6..9 of a 10-cell array, and cells 2..5 stay null.
      int copyFromLoc = copyToLoc + (howMany * fWidth);

      if (offset > 0) {
        System.arraycopy(fData, 0, newData, 0, offset * fWidth);
      }

      System.arraycopy(fData, copyToLoc, newData, copyFromLoc, rowsToCopy);

      fData = newData;
      fHeight = newHeight;

      fireDataEvent(new TableDataEvent(2,offset,howMany));
      fireDataEvent(new TableDataEvent(fWidth,fHeight));
    } else {
      setHeight(fHeight + howMany,true);
    }
  }

  /**
   * Add column(s) to the table
   *
   * @param offset position in the table to insert the column
   * @param howMany number of columns to insert
   */
  public synchronized void addColumns(int offset, int howMany) {
    if (offset > -1 && offset < fWidth) {
      fireDataEvent(new TableDataEvent(4));

      int newWidth = fWidth + howMany;
      Object newData[] = new Object[newWidth * fHeight];

      for (int y = 0; y < fHeight; y++) {
        if (offset > 0) {
          System.arraycopy(fData, y*fWidth, newData, (y*newWidth), offset);
        }

        // Each row's cells from offset onward shift right by howMany. Width 3, offset 1, howMany
        // 2: row y copies 2 cells from y*3+1 to y*5+3.
        System.arraycopy(fData, (y*fWidth)+offset, newData, (y*newWidth)+offset+howMany, fWidth-offset);
      }

      fData = newData;
      fWidth = newWidth;

      fireDataEvent(new TableDataEvent(fWidth,fHeight));
    } else {
      // Any other offset appends the columns at the right edge.
      setWidth(fWidth + howMany);
    }
  }

  /**
   * Remove row(s) from the data
   *
   * @param offset position in the table to remove the rows
   * @param howMany number of rows to remove
   */
  public synchronized void removeRows(int offset, int howMany) {
    // An offset outside the rows does nothing and fires no event.
    if (offset >= 0 && offset < fHeight) {
      // A range reaching the last row is simply a truncation to offset rows.
      if ((offset + howMany) >= fHeight) {
        setHeight(offset,true);
      } else {
        fireDataEvent(new TableDataEvent(4));

        int newHeight = fHeight - howMany;
        Object newData[] = new Object[fWidth * newHeight];

        // Compute the number of data elements to copy & where to copy them from
        int rowsToCopy      = (newHeight - offset) * fWidth;
        int copyFromLoc     = (offset + howMany) * fWidth;
        int removedLen      = howMany * fWidth;

        if (offset > 0) {
          System.arraycopy(fData, 0, newData, 0, offset * fWidth);
        }

        // The tail after the removed block lands at offset * fWidth. Width 2, height 5, offset 1,
        // howMany 2: 4 cells move from 6 to 2, and the new height is 3.
        System.arraycopy(fData, copyFromLoc, newData, copyFromLoc - removedLen, rowsToCopy);

        fData = newData;
        fHeight = newHeight;

        fireDataEvent(new TableDataEvent(3,offset,howMany));
        fireDataEvent(new TableDataEvent(fWidth,fHeight));
      }
    }
  }

  /**
   * Remove column(s) from the table
   *
   * @param offset position in the table to remove the columns
   * @param howMany number of columns to remove
   */
  public synchronized void removeColumns(int offset, int howMany) {
    if (offset >= 0 && offset < fWidth) {
      // A range reaching the last column truncates the table to offset columns.
      if ((offset + howMany) >= fWidth) {
        setWidth(offset);
      } else {
        fireDataEvent(new TableDataEvent(4));

        int newWidth = fWidth - howMany;

        Object newData[] = new Object[newWidth * fHeight];

        for (int y = 0; y < fHeight; y++) {
          if (offset > 0) {
            System.arraycopy(fData, (y*fWidth), newData, y*newWidth, offset);
          }

          System.arraycopy(fData, (y*fWidth)+offset+howMany, newData, (y*newWidth)+offset, newWidth-offset);
        }

        fData  = newData;
        fWidth = newWidth;

        fireDataEvent(new TableDataEvent(fWidth,fHeight));
      }
    }
  }

  /**
   * Given a row and column, determine the corresponding index into the
   * internal data array.
   *
   * @param row row to look for
   * @param col column to look for
   * @return index into the internal data array, NO_INDEX if the
   * row and column numbers are invalid
   */
  private int getIndex(int row, int col) {
    int index = NO_INDEX;

    if (row >= 0 && row < fHeight && col >= 0 && col < fWidth) {
      // Row-major lookup, e.g. width 4, row 2, col 1 gives 9. Any row or column out of range
      // yields NO_INDEX, which getData turns into null and setData turns into no store.
      index = (row * fWidth) + col;
    }
    return index;
  }
}
