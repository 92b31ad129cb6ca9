package com.mathworks.mwt.table;

import java.awt.Rectangle;

/**
 * Column view over fFullData. View column i is full-data column fColMap[i], and rows pass through
 * unchanged. Full-data events are re-fired with columns translated into view indices.
 */
public class TableColumnSubset extends TableData implements TableDataListener
{
  private TableData fFullData;
  private int[] fColMap;

  public TableColumnSubset(TableData fullData, int[] columnMap)
  {
      fFullData = fullData;
      fColMap = columnMap;
      // Registers with the full data so that its changes reach this view's listeners.
      fullData.addDataListener(this);
  }

  /**
   * rows and columns start with 0
   */
  public Object getData(int row, int col)
  {
      // A column outside the map yields null without touching the full data. The row is passed on
      // unchecked.
      Object data = null;
      if ((col >= 0) && (col < fColMap.length))
          data = fFullData.getData(row, fColMap[col]);
      return data;
  }

  /**
   * rows and columns start with 0
   */
  public void setData(int row, int col, Object value)
  {
      // Writes to unmapped columns are dropped silently.
      if ((col >= 0) && (col < fColMap.length))
          fFullData.setData(row, fColMap[col], value);
  }

  /**
   * rows and columns start with 0
   */
  public void setPort(Object value, int startRow, int startCol, 
                      int numRows, int numCols)
  {
      // Do nothing since we don't support setting a port on a row/column
      // subset that might not match the ports row.
  }

  /**
   * Indicates the number of columns in the table data set. The number of columns
   * is returned as a 0 based integer.
   */
  public int getWidth()
  {
      // Width is fixed by the map. setWidth, addColumns and removeColumns do nothing.
      return fColMap.length;
  }

  public void setWidth(int newColCount)
  {
      // Cannot add/remove columns d/w columns are actually in table
  }

  /**
   * Indicates the current number of rows in the table data set. The number of 
   * rows is returned as a 0 based integer.
   */
  public int getHeight()
  {
      return fFullData.getHeight();
  }

  /**
   * Row changes act on the full data itself, so every other user of it sees them too.
   */
  public void setHeight(int newRows)
  {
      fFullData.setHeight(newRows);
  }

  public void addRows(int startRow, int numRows)
  {
      fFullData.addRows(startRow, numRows);
  }

  public void addColumns(int startCol, int numCols)
  {
      // Cannot add/remove columns d/w columns are actually in table
  }

  public void removeRows(int startRow, int numRows)
  {
      fFullData.removeRows(startRow, numRows);
  }

  public void removeColumns(int startCol, int numCols)
  {
      // Cannot add/remove columns d/w columns are actually in table
  }

  public void dataChanged(TableDataEvent event)
  {
      forwardEvent(event);
  }
  
  public void dataBoundsChanging(TableDataEvent event)
  {
      forwardEvent(event);
  }
  
  public void dataBoundsChanged(TableDataEvent event)
  {
      forwardEvent(event);
  }
  
  public void rowsAdded(TableDataEvent event)
  {
      forwardEvent(event);
  }
  
  public void rowsRemoved(TableDataEvent event)
  {
      forwardEvent(event);
  }
				 
  private void forwardEvent(TableDataEvent event)
  {
      TableDataEvent subsetEvent = null;
      // 0: data changed, 1: bounds changed
      if (event.getEventType() == 0) {
          // Finds the lowest and highest view columns whose mapped column lies in [x, x + width).
          // With map {4,9,2} and a change to columns 2..4, view columns 0 and 2 match. The event
          // then spans view columns 0..2, including the unchanged column 1.
          int minCol = Integer.MAX_VALUE;
          int maxCol = -1;
          Rectangle changeRect = event.getChangeBounds();
          int changeXMin = changeRect.x;
          int changeXMax = changeRect.x + changeRect.width;
          for (int i = 0; i < fColMap.length; i++)
              if ((fColMap[i] >= changeXMin) && (fColMap[i] < changeXMax)) {
                  if (i < minCol)
                      minCol = i;
                  if ((i > maxCol))
                      maxCol = i;
                  // When exactly one column changed, the search stops at the first view column
                  // mapped to it. A later duplicate in the map is not included.
                  if (changeRect.width == 1)
                      // all the changed columns will probably be adjacent so
                      // we shouldn't need to iterate through the entire array
                      break;
              }
          // If the change touches no mapped column, nothing is fired.
          if (maxCol != -1)
              subsetEvent = new TableDataEvent(minCol, changeRect.y, 
                                               maxCol - minCol + 1, 
                                               changeRect.height);
      } else if (event.getEventType() == 1) {
          // A bounds change is re-sent with the view's width and the full data's height.
          subsetEvent = new TableDataEvent(fColMap.length,
                                           event.getDataBounds().height);
      } else
            subsetEvent = new TableDataEvent(event.getEventType(), 
                                             event.getIndex(),
                                             event.getCount());
      // Rows map one to one, so other event types keep their type, index and count.
      if (subsetEvent != null)
          fireDataEvent(subsetEvent);
  }
}
