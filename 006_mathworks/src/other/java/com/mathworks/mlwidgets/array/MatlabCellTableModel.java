/*
 * Table model for a cell-array variable that writes edits back by evaluating MATLAB commands.
 * Single-cell writes go to the inherited four-argument setValueAt, with 0 for plain input and 1
 * for mixed-type input. A block write builds one assignment whose right side calls arrayviewfunc
 * on a brace-delimited list of the pasted items, then runs it through an undoable doer. The
 * matching undoer evaluates the retrieve-and-clear command for the same undo key. Doer and undoer
 * each build the other through getInverse, so a paste can be undone and redone repeatedly.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.IMixedTypeDataHandler;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

public class MatlabCellTableModel extends AbstractMatlabObjectTableModel implements IMixedTypeDataHandler {
    public MatlabCellTableModel(String varName) {
        this(varName, true);
    }

    public MatlabCellTableModel(String varName, boolean editable) {
        super(varName, editable);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        setValueAt(value, row, column, 0);
    }

    @Override
    public void setMixedTypeValueAt(Object value, int row, int column) {
        setValueAt(value, row, column, 1);
    }

    /**
     * Plain paste: items go in unquoted with operation "assignmentPassthrough", and failures show
     * an alert built with the paste-data menu label stripped of its ampersand.
     */
    public void setValuesAt(Object[][] values, int row, int column) {
        setValuesAt(values, row, column, "assignmentPassthrough", false, ArrayUtils.getResource("cell.alert.PasteGeneralIncompatabilityExcel", MJUtilities.exciseAmpersand(SpreadsheetUtils.getPasteDataMenuResource())));
    }

    /**
     * Mixed-type paste quotes every non-blank item as a char literal and uses operation
     * "createSpreadsheetValues".
     */
    @Override
    public void setMixedTypeValuesAt(Object[][] values, int row, int column) {
        setValuesAt(values, row, column, "createSpreadsheetValues", true, ArrayUtils.getResource("cell.alert.PasteGeneralIncompatability"));
    }

    /**
     * Does nothing when there are no rows or the first row is empty. One undo key is drawn per
     * paste and shared by the doer and its inverse.
     */
    private void setValuesAt(Object[][] values, int row, int column, String operation, boolean quote, String error) {
        if (values.length > 0 && values[0].length > 0) {
            new SVsADoer(values, row, column, operation, quote, error, WorkspaceUndoManager.getNewKey(this.fUndoManager)).run();
        }
    }

    private class SVsADoer extends MatlabCellTableModel.SVsACommandRunnable {
        SVsADoer(Object[][] lValues, int lRow, int lColumn, String lType, boolean lQuotify, String lErrorMessage, WorkspaceUndoManager.UndoKey lKey) {
            super(lValues, lRow, lColumn, lType, lQuotify, lErrorMessage, lKey);
        }

        @Override
        public void run() {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 1, "multiple values, " + this.lRow + ", " + this.lColumn + ", " + this.lType + ", " + this.lQuotify + ", " + this.lErrorMessage);
            }
            // Skipped when the model has no undo manager.
            if (MatlabCellTableModel.this.fUndoManager != null) {
                MatlabCellTableModel.this.fUndoManager.receiveNextUndoableEdit();
            }
            int numRows = this.lValues.length;
            // The column count comes from the first row, so every row must have at least that many
            // items.
            int numCols = this.lValues[0].length;
            int row = this.lRow;
            int col = this.lColumn;
            StringBuilder RHS = new StringBuilder("arrayviewfunc('" + this.lType + "', " + MatlabCellTableModel.this.getIndexingOpenToken());
            for (int i = 0; i < numRows; i++) {
                for (int j = 0; j < numCols; j++) {
                    String item = this.lValues[i][j].toString();
                    // Blank or all-space items become [], and other items are appended as-is or,
                    // when lQuotify is set, in single quotes after StringUtils.quoteSingleQuotes.
                    // For unquoted rows {"1","2"} and {"","x"}, the right side becomes
                    // arrayviewfunc('assignmentPassthrough', {1, 2, ; [], x, ; });
                    if (item.trim().length() != 0) {
                        if (this.lQuotify) {
                            RHS.append('\'').append(StringUtils.quoteSingleQuotes(item)).append('\'');
                        } else {
                            RHS.append(item);
                        }
                    } else {
                        RHS.append("[]");
                    }
                    RHS.append(", ");
                }
                RHS.append("; ");
            }
            RHS.append(MatlabCellTableModel.this.getIndexingCloseToken()).append(");");
            // Turns the zero-based start cell into one-based inclusive ranges: a 2-by-2 paste at
            // row 2, column 0 indexes rows 3 to 4 and columns 1 to 2.
            StringBuilder lhs = MatlabCellTableModel.this.constructIndexingExpression(row + 1, row + numRows, col + 1, col + numCols, "(", ")");
            lhs.append(" = ").append((CharSequence) RHS).append(';');
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 3, lhs.toString());
            }
            // The storage string for the undo key is prepended, so one eval runs both it and the
            // assignment; errors show lErrorMessage, and completion goes to a
            // DoerCompletionObserver.
            MatlabCellTableModel.this.fMatlab.eval(WorkspaceUndoManager.UndoKey.getStorageString(this.lKey, MatlabCellTableModel.this.getVariableName()) + lhs.toString(), MatlabCellTableModel.this.getRefreshErrorDialogCO(this.lErrorMessage, new DoerCompletionObserver(this, MatlabCellTableModel.this.fUndoManager)));
        }

        @Override
        public InvertableRunnable getInverse() {
            return MatlabCellTableModel.this.new SVsAUndoer(this.lValues, this.lRow, this.lColumn, this.lType, this.lQuotify, this.lErrorMessage, this.lKey);
        }
    }

    private class SVsAUndoer extends MatlabCellTableModel.SVsACommandRunnable {
        SVsAUndoer(Object[][] lValues, int lRow, int lColumn, String lType, boolean lQuotify, String lErrorMessage, WorkspaceUndoManager.UndoKey lKey) {
            super(lValues, lRow, lColumn, lType, lQuotify, lErrorMessage, lKey);
        }

        @Override
        public void run() {
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(getClass(), 2, "multiple values, " + this.lRow + ", " + this.lColumn + ", " + this.lType + ", " + this.lQuotify + ", " + this.lErrorMessage);
            }
            if (MatlabCellTableModel.this.fUndoManager != null) {
                MatlabCellTableModel.this.fUndoManager.receiveNextUndoableEdit();
            }
            // Evaluates only the retrieve-and-clear command for this key, the counterpart of the
            // storage string the doer prepended.
            MatlabCellTableModel.this.fMatlab.eval(WorkspaceUndoManager.UndoKey.getRetrieveAndClearValueString(this.lKey, MatlabCellTableModel.this.getVariableName()), new UndoerCompletionObserver(MatlabCellTableModel.this.fUndoManager));
        }

        @Override
        public InvertableRunnable getInverse() {
            return MatlabCellTableModel.this.new SVsADoer(this.lValues, this.lRow, this.lColumn, this.lType, this.lQuotify, this.lErrorMessage, this.lKey);
        }
    }

    /**
     * Holds the paste arguments shared by doer and undoer, so getInverse can pass them across
     * unchanged.
     */
    private static abstract class SVsACommandRunnable implements InvertableRunnable {
        protected Object[][] lValues;
        protected int lRow;
        protected int lColumn;
        protected String lType;
        protected boolean lQuotify;
        protected String lErrorMessage;
        protected WorkspaceUndoManager.UndoKey lKey;

        SVsACommandRunnable(Object[][] lValues2, int lRow2, int lColumn2, String lType2, boolean lQuotify2, String lErrorMessage2, WorkspaceUndoManager.UndoKey lKey2) {
            this.lValues = lValues2;
            this.lRow = lRow2;
            this.lColumn = lColumn2;
            this.lType = lType2;
            this.lQuotify = lQuotify2;
            this.lErrorMessage = lErrorMessage2;
            this.lKey = lKey2;
        }
    }

    @Override
    protected String getEmptyValueConstructor() {
        return "{[]}";
    }

    /**
     * These braces wrap the pasted list in the doer's right side, making it a cell literal.
     */
    @Override
    protected String getIndexingOpenToken() {
        return "{";
    }

    @Override
    protected String getIndexingCloseToken() {
        return "}";
    }
}
