package com.mathworks.widgets.spreadsheet;

/**
 * Interface that can be registered with a SpreadsheetTable which will provide sync-like access to
 * asynchronous data.
 *
 */
public interface IAsynchronousContentAccessor {

    /**
     * Setup for a subsequent print call.
     *
     * @param topSkip - the distance from the top of the table to the start of the top of the print
     *      request.
     * @param leftSkip - the distance from west edge of the table to the start of the left edge of
     *      the print request.
     * @param rowCount - the number of rows in the block to be accessed
     * @param columnCount - the number of columns in the block to be accessed
     */
    void printSetup(final int topSkip, final int leftSkip, final int rowCount, final int columnCount);
}
