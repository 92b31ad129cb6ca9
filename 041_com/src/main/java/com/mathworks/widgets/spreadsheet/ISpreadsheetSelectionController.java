package com.mathworks.widgets.spreadsheet;

/**
 * Gives access to the range selection models that constrain selections made from the row and
 * column headers.
 */
public interface ISpreadsheetSelectionController
{
    /**
     * Get Row Header range selection model.  This is the controller that enforces selection
     * ranges on rows selections that occur on the row header.
     * @return the row header range selection model
     */
    public RangeSelectionModel getSpreadsheetRowSelectionModel();

    /**
     * Get Column Header range selection model.  This is the controller that enforces selection
     * ranges on column selections that occur on the column header.
     * @return the col header range selection model
     */
    public RangeSelectionModel getSpreadsheetColumnSelectionModel();
}
