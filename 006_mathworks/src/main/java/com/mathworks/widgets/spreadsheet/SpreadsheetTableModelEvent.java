package com.mathworks.widgets.spreadsheet;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Allows differential side-channel communication to be passed along to spreadsheets.
 */
public class SpreadsheetTableModelEvent extends TableModelEvent {

    /** A null column event which indicates that columns have been added.  */
    private static final String ADD_COLUMNS = "ADD_COLUMNS"; //$NON-NLS-1$

    /** Carries the type of this event. */
    private String fType;


    /**
     * Create an event which indicates that the table's number of columns has changed.
     *
     * @param aTableModel the model
     *
     * @return the event pertaining to the columns that have been added
     */
    public static TableModelEvent getColumnsAddedInstance(TableModel aTableModel) {
        // Row HEADER_ROW with all columns, so listeners that treat row -1 as a structure change,
        // such as ModelResizeListener, recount.
        return new SpreadsheetTableModelEvent(aTableModel, TableModelEvent.HEADER_ROW, ADD_COLUMNS);
    }


    //
    //
    //       SUPPORTING FUNCTIONALITY
    //
    //

    private SpreadsheetTableModelEvent(TableModel aTableModel, int aRow, String aFlavor) {
        super(aTableModel, aRow);

        fType = aFlavor;
    }


    /**
     * fType is never null, because the only factory always passes ADD_COLUMNS.
     */
    boolean isColumnsAddedEvent() {
        return fType.equals(ADD_COLUMNS);
    }
}
