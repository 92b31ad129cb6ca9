/*
 * Table view for a MATLAB cell array that turns the current selection into MATLAB indexing text
 * for graphing, creating a variable, opening a cell and copying. A selection listener runs once
 * each row or column selection settles. It clips the selection to the valid region, rebuilds the
 * graphing actions from the graphable names, sizes and classes, and rewrites the end of the popup
 * menu. It then forwards the event to registered graphable and simple-variable listeners and
 * enables the extract and open-cell actions. A selection counts as graphable when its anchor cell,
 * or the cell just below or just right of it, looks like a numeric scalar. Copying requests a
 * refreshed value for the selection and fills the clipboard from the change callback.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.workspace.ISimpleVariableProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

import java.awt.Cursor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CellTable extends AbstractMatlabObjectTable implements IGraphableInfoProvider,
        ISimpleVariableProvider, ISelectionOpenerProvider {

    /**
     * Shared empty result, so the graphable queries return an empty array rather than null when
     * nothing applies.
     */
    private static final String[] ESA = new String[0];

    // Actions
    private ExtractAction fExtractAction;

    private OpenCellAction fOpenCellAction;
    /**
     * Replaced on every settled selection change and read by refreshObjectSpecificPopup.
     */
    protected MJAbstractAction[] fGraphingActions = null;
    /**
     * Appended after the graphing actions when it is non-null.
     */
    protected MJAbstractAction fMorePlotsAction = null;

    /**
     * Listeners that receive each settled selection event after the graphing actions are rebuilt.
     */
    private List fGraphicListener;
    private List fSimpleVariableListener;
    /**
     * How many items the last popup refresh appended at the end, so the next refresh removes
     * exactly those.
     */
    private int fSPItemsAddedCount = 0;

    private CopyAction fArrayCopyAction;

    public CellTable(final MatlabCellTableModel model) {
        super(model);
        fGraphicListener = new Vector();
        fSimpleVariableListener = new Vector();
        fExtractAction = new ExtractAction();
        registerWithInputMap(fExtractAction);

        fOpenCellAction = new OpenCellAction();
        registerWithInputMap(fOpenCellAction);

        // These fixed items sit at the start of the popup; the graphing items are added and
        // removed after them, only at the end.
        fSelectionPopupMenu.add(fOpenCellAction);
        fSelectionPopupMenu.add(fExtractAction);

        SelListener selListener = new SelListener();
        // Listening to both the row and the column selection models makes a change in either
        // direction rebuild the actions.
        getSelectionModel().addListSelectionListener(selListener);
        getColumnModel().getSelectionModel().addListSelectionListener(selListener);
    }

    private class SelListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events while a selection is still being dragged are ignored; work
            // happens once per settled selection.
            if (!e.getValueIsAdjusting()) {
                // The second argument is 0 for rows and 1 for columns, as everywhere in this
                // class.
                int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
                int[] cols = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

                fGraphingActions = GraphingActionFactory.getGraphingActions(
                        getGraphableNames(rows, cols), getGraphableSizes(rows, cols),
                        getGraphableClasses(rows, cols), true);
                // Runs after the new actions are stored, because the popup is rebuilt from
                // fGraphingActions.
                refreshObjectSpecificPopup();

                if (fGraphicListener != null) {
                    for (int i = 0; i < fGraphicListener.size(); ++i) {
                        ((ListSelectionListener) fGraphicListener.get(i)).valueChanged(e);
                    }
                }

                if (fSimpleVariableListener != null) {
                    for (int i = 0; i < fSimpleVariableListener.size(); ++i) {
                        ((ListSelectionListener) fSimpleVariableListener.get(i)).valueChanged(e);
                    }
                }

                // Extract needs a nonempty selection inside the valid region; opening needs
                // exactly one cell.
                fExtractAction.setEnabled(rows.length > 0 && cols.length > 0);
                fOpenCellAction.setEnabled(rows.length == 1 && cols.length == 1);
            }
        }
    }

    public void refreshObjectSpecificPopup() {
        // Returns early when there is no popup menu.
        if (fSelectionPopupMenu == null) {
            return;
        }
        // Removes the previous refresh's items from the end; this relies on nothing else having
        // been appended since.
        for (int i = 0; i < fSPItemsAddedCount; ++i) {
            fSelectionPopupMenu.remove(fSelectionPopupMenu.getComponentCount() - 1);
        }
        fSPItemsAddedCount = 0;
        // With 3 graphing actions and a more-plots action, this adds a separator, 3 items and 1
        // more, so the count becomes 5; with no actions nothing is added and the count stays 0.
        if (fGraphingActions != null && fGraphingActions.length > 0) {
            fSelectionPopupMenu.addSeparator();
            fSPItemsAddedCount++;
            for (int i = 0; i < fGraphingActions.length; ++i) {
                fSelectionPopupMenu.add(fGraphingActions[i]);
                fSPItemsAddedCount++;
            }
            if (fMorePlotsAction != null) {
                fSelectionPopupMenu.add(fMorePlotsAction);
                fSPItemsAddedCount++;
            }
        }
    }

    public String[] getGraphableNames() {
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();

        rows = restrictRowColumnSpecToValidRegion(rows, 0);
        cols = restrictRowColumnSpecToValidRegion(cols, 1);

        return getGraphableNames(rows, cols);
    }

    /**
     * Returns one cell2mat expression over the selection's span, or an empty array. Only the first
     * and last indexes are used, so the range runs from the first to the last selected index.
     */
    private String[] getGraphableNames(int[] rows, int[] cols) {
        String[] rtn = ESA;
        if (rows.length < 1 || cols.length < 1) {
            return rtn;
        }
        // If the anchor is numeric, the whole selection is used. Otherwise a text header row is
        // skipped when the cell below is numeric, or a header column is skipped when the cell to
        // the right is numeric. For example, variable c with rows 0..2, columns 0..1 and a text
        // top row gives "cell2mat(c(2:3,1:2))".
        if (isCellNumericScalar(rows[0], cols[0])) {
            rtn = new String[1];
            rtn[0] = "cell2mat(" + getVariableName() + '(' + (rows[0] + 1) + ':'
                    + (rows[rows.length - 1] + 1) + ',' + (cols[0] + 1) + ':'
                    + (cols[cols.length - 1] + 1) + "))";
        } else if (rows.length > 1 && isCellNumericScalar(rows[1], cols[0])) {
            rtn = new String[1];
            rtn[0] = "cell2mat(" + getVariableName() + '(' + (rows[1] + 1) + ':'
                    + (rows[rows.length - 1] + 1) + ',' + (cols[0] + 1) + ':'
                    + (cols[cols.length - 1] + 1) + "))";
        } else if (cols.length > 1 && isCellNumericScalar(rows[0], cols[1])) {
            rtn = new String[1];
            rtn[0] = "cell2mat(" + getVariableName() + '(' + (rows[0] + 1) + ':'
                    + (rows[rows.length - 1] + 1) + ',' + (cols[1] + 1) + ':'
                    + (cols[cols.length - 1] + 1) + "))";
        }

        return rtn;
    }

    public String[] getGraphableSizes() {
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();

        rows = restrictRowColumnSpecToValidRegion(rows, 0);
        cols = restrictRowColumnSpecToValidRegion(cols, 1);

        return getGraphableSizes(rows, cols);
    }

    /**
     * Uses the same three graphable tests as the names. The size is the count of selected rows by
     * columns; for example, 3 rows and 2 columns give "3x2".
     */
    private String[] getGraphableSizes(int[] rows, int[] cols) {
        String[] rtn = ESA;

        if (rows.length < 1 || cols.length < 1) {
            return rtn;
        }

        if (isCellNumericScalar(rows[0], cols[0])
                || (rows.length > 1 && isCellNumericScalar(rows[1], cols[0]))
                || (cols.length > 1 && isCellNumericScalar(rows[0], cols[1]))) {
            rtn = new String[1];
            rtn[0] = "" + rows.length + 'x' + cols.length;
        }

        return rtn;
    }

    public String[] getGraphableClasses() {
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();

        rows = restrictRowColumnSpecToValidRegion(rows, 0);
        cols = restrictRowColumnSpecToValidRegion(cols, 1);

        return getGraphableClasses(rows, cols);
    }

    /**
     * Reports "double" for any selection that passes the same graphable tests.
     */
    private String[] getGraphableClasses(int[] rows, int[] cols) {
        String[] rtn = ESA;

        if (rows.length < 1 || cols.length < 1) {
            return rtn;
        }

        if (isCellNumericScalar(rows[0], cols[0])
                || (rows.length > 1 && isCellNumericScalar(rows[1], cols[0]))
                || (cols.length > 1 && isCellNumericScalar(rows[0], cols[1]))) {
            rtn = new String[1];
            rtn[0] = "double";
        }

        return rtn;
    }

    public javax.swing.Action getMorePlotsAction() {
        return fMorePlotsAction;
    }

    public void addGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.add(listener);
    }

    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.remove(listener);
    }

    /**
     * Labels exist only when a header is skipped. With a header row, the top cell of each column
     * is used; with a header column, the first cell of each row is used. Those cells are cast to
     * String, so they must hold String values or null.
     */
    String[] getGraphableLabels() {
        String[] graphableLabels = ESA;
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();

        rows = restrictRowColumnSpecToValidRegion(rows, 0);
        cols = restrictRowColumnSpecToValidRegion(cols, 1);

        if (rows.length < 1 || cols.length < 1) {
            return graphableLabels;
        }

        // A numeric anchor means there is no header, so no labels are returned.
        if (isCellNumericScalar(rows[0], cols[0])) {
            return graphableLabels;
        } else if (rows.length > 1 && isCellNumericScalar(rows[1], cols[0])) {
            graphableLabels = new String[cols.length];
            for (int i = 0; i < cols.length; ++i) {
                graphableLabels[i] = (String) getValueAt(rows[0], cols[i]);
            }
        } else if (cols.length > 1 && isCellNumericScalar(rows[0], cols[1])) {
            graphableLabels = new String[rows.length];
            for (int i = 0; i < rows.length; ++i) {
                graphableLabels[i] = (String) getValueAt(rows[i], cols[0]);
            }
        }

        return graphableLabels;
    }

    /**
     * Treats a ComplexScalar as numeric, and a String as numeric when its first character is a
     * digit; for example, "3.5" counts, while "abc", an empty string and null do not.
     */
    private boolean isCellNumericScalar(final int row, final int col) {
        Object cellValue = getValueAt(row, col);

        if (cellValue == null) {
            return false;
        }

        if (cellValue instanceof ComplexScalar) {
            return true;
        } else if (cellValue instanceof String) {
            String s = (String) cellValue;

            if (s.length() >= 1) {
                return Character.isDigit(s.charAt(0));
            }
        }

        return false;
    }

    @Override
    public SimpleVariableDefinition getSimpleVariableDefinition() {
        return getRefreshableVariableDefinition();
    }

    /**
     * The definition is built from the selection string, which is null when nothing valid is
     * selected.
     */
    private RefreshableVariableDefinition getRefreshableVariableDefinition() {
        String selectionName = getSelectionNameString();

        // variable type 1: cell array
        return new RefreshableVariableDefinition(selectionName, selectionName, 1);

    }

    public void addSimpleVariableListener(ListSelectionListener listener) {
        fSimpleVariableListener.add(listener);
    }

    public void removeSimpleVariableListener(ListSelectionListener listener) {
        fSimpleVariableListener.remove(listener);
    }

    // multiselection methods

    public javax.swing.Action getSelectionOpenerAction() {
        return fOpenCellAction;
    }

    /**
     * Builds one-based MATLAB indexing text; for example, variable c with rows 1..2 and column 3
     * selected gives "c(2:3, 4)". Returns null for an empty selection.
     */
    private String getSelectionNameString() {
        String rtn = null;

        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();

        rows = restrictRowColumnSpecToValidRegion(rows, 0);
        cols = restrictRowColumnSpecToValidRegion(cols, 1);

        if (rows.length <= 0 || cols.length <= 0) {
            return rtn;
        }

        String colString;
        if (cols.length == 1) {
            colString = Integer.toString(cols[0] + 1);
        } else {
            colString = Integer.toString(cols[0] + 1) + ':'
                    + Integer.toString(cols[cols.length - 1] + 1);
        }

        String rowString;
        if (rows.length == 1) {
            rowString = Integer.toString(rows[0] + 1);
        } else {
            rowString = Integer.toString(rows[0] + 1) + ':'
                    + Integer.toString(rows[rows.length - 1] + 1);
        }

        rtn = getVariableName() + '(' + rowString + ", " + colString + ')';

        return rtn;
    }

    private class OpenCellAction extends MJAbstractAction {

        private OpenCellAction() {
            // Label and tip come from the array resource bundle, so the keys must exist there.
            super(ArrayUtils.getResource("menu.openCell"));
            setTip(ArrayUtils.getResource("tip.openCell"));
            setComponentName("OpenCell");
            // Bound to E with the menu shortcut modifier.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, MENU_SHORTCUT_KEY_MASK));

            // The enabled state at construction reflects the current selection; later changes come
            // from SelListener.
            int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
            int[] cols = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

            setEnabled(rows.length == 1 && cols.length == 1);
        }

        public void actionPerformed(ActionEvent e) {
            openAnchorCell();
        }
    }

    private class ExtractAction extends MJAbstractAction {
        private ExtractAction() {
            super(ArrayUtils.getResource("menu.createFromSelection"));
            setTip(ArrayUtils.getResource("tip.createFromSelection"));
            setComponentName("CreateVarFromSel");

            // Starts disabled, until a settled selection event finds a selection.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            // Creates the variable from the first non-null of variable, expression and literal;
            // nothing happens when all three are null.
            SimpleVariableDefinition def = CellTable.this.getSimpleVariableDefinition();
            String cmd = def.getVariable();
            if (cmd == null) {
                cmd = def.getExpression();
                if (cmd == null) {
                    cmd = def.getLiteral();
                }
            }
            if (cmd != null) {
                WorkspaceCommands.createVariableUsingValue(cmd);
            }
        }
    }

    public javax.swing.Action getCopyAction() {
        // Created on first request and reused afterwards.
        if (fArrayCopyAction == null) {
            fArrayCopyAction = new CopyAction();
        }

        return fArrayCopyAction;
    }

    private class CopyAction extends AbstractCopyAction {

        CopyAction() {
            // Enabled regardless of the selection.
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            // The current cursor is saved so the callback can restore it once the copy finishes.
            Cursor oldCursor = CellTable.this.getCursor();
            CellTable.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The clipboard is written only when the listener receives the refreshed definition;
            // the wait cursor stays until then.
            getRefreshableVariableDefinition().refreshLiteralFromExpression(
                    new CopyChangeListener(oldCursor), true);
        }

        private class CopyChangeListener implements ChangeListener {

            private Cursor previousCursor;

            CopyChangeListener(Cursor previousCursor) {
                this.previousCursor = previousCursor;
            }

            public void stateChanged(ChangeEvent e) {
                // The event source is the refreshed definition whose literal is copied.
                RefreshableVariableDefinition def = (RefreshableVariableDefinition) e.getSource();

                // Copy the new value into the system clipboard
                RefreshableVariableDefinition definitions[] = new RefreshableVariableDefinition[1];
                definitions[0] = def;
                // The transferable carries the variable-list flavor, while textData supplies the
                // plain-text form of the same value.
                final Transferable transfer = MLDataFlavor.encodeSimpleVariableListFlavor(definitions);
                String textData = def.getExternalLiteral();
                // On X Windows the text also goes into the X selection, so both paste mechanisms
                // get it.
                if (PlatformInfo.isXWindows()) {
                    MJClipboard.getMJClipboard().setXSelectionContents(textData);
                }
                MJClipboard.getMJClipboard().setContents(textData, transfer, null);

                // reset the cursor to its original state
                CellTable.this.setCursor(previousCursor);
            }
        }
    }

}
