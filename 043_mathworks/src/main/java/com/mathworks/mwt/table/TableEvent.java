package com.mathworks.mwt.table;

/** An edit of a table cell committed (type 0, with the new data) or cancelled (type 1). */
public class TableEvent {
    public static final int EDIT_COMMITTED = 0;
    public static final int EDIT_CANCELLED = 1;

    private final Table fTable;
    private final int fType;
    private final int fRow;
    private final int fCol;
    private final Object fData;

    public TableEvent(Table table, int type, int row, int col, Object data) {
        fTable = table;
        fType = type;
        fRow = row;
        fCol = col;
        fData = data;
    }

    public Table getSource() {
        return fTable;
    }

    public int getEventType() {
        return fType;
    }

    public int getRow() {
        return fRow;
    }

    public int getColumn() {
        return fCol;
    }

    public Object getData() {
        return fData;
    }
}
