package com.mathworks.mwt.table;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * A change of table data. Types: 0 data changed in the cells of getChangeBounds() (x column,
 * y row, width columns, height rows); 1 data bounds changed to getDataBounds() (width columns,
 * height rows); 2 rows added and 3 rows removed (getCount() rows at getIndex()); 4 bounds about
 * to change.
 */
public class TableDataEvent {
    public static final int DATA_CHANGED = 0;
    public static final int BOUNDS_CHANGED = 1;
    public static final int ROWS_ADDED = 2;
    public static final int ROWS_REMOVED = 3;
    public static final int BOUNDS_CHANGING = 4;

    private final int fType;
    private int fIndex;
    private int fCount;
    private Rectangle fChangeBounds;
    private Dimension fDataBounds;

    /** An event of type with no data: bounds changing (4). */
    public TableDataEvent(int type) {
        fType = type;
    }

    /** Data bounds changed to width columns by height rows. */
    public TableDataEvent(int width, int height) {
        fType = BOUNDS_CHANGED;
        fDataBounds = new Dimension(width, height);
    }

    /** Rows added (2) or removed (3): count rows at index. */
    public TableDataEvent(int type, int index, int count) {
        fType = type;
        fIndex = index;
        fCount = count;
    }

    /** Data changed in width columns from col and height rows from row. */
    public TableDataEvent(int col, int row, int width, int height) {
        fType = DATA_CHANGED;
        fChangeBounds = new Rectangle(col, row, width, height);
    }

    public int getEventType() {
        return fType;
    }

    public int getIndex() {
        return fIndex;
    }

    public int getCount() {
        return fCount;
    }

    public Rectangle getChangeBounds() {
        return fChangeBounds;
    }

    public Dimension getDataBounds() {
        return fDataBounds;
    }
}
