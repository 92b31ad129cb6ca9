/*
 * Table model that fetches a variable's values asynchronously and serves them as strings.
 * updateData sends an eval request whose result reaches valueUpdated through the LCO observer.
 * valueUpdated stores the ValueContainer and queues a change event on the event thread. Until the
 * first result arrives the model reports zero rows and columns, and edits are written back through
 * the container.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class ValueTableModel extends AbstractTableModel implements UpdatableData {

    private ValueContainer fValueContainer;
    private String fVariableName;


    // selects which model getAuxillaryModel hands out
    private static boolean sUseNewArrayEditor = false;

    public static void setNewArrayEditing(boolean usingNewArrayEditor) {
        sUseNewArrayEditor = usingNewArrayEditor;
    }

    public ValueTableModel(String variableName) {
        fVariableName = variableName;
        // Returns before any data arrive, so a table first sees an empty model.
        updateData();
    }

    /**
     * Called with the container delivered from MATLAB; listeners are notified
     * on the event dispatch thread.
     */
    public void valueUpdated(ValueContainer valueContainer) {
        // The column count is read before and after the swap: 3 columns before and 4 after fires a
        // structure change, while 3 and 3 fires only a data change.
        int oldColumnCount = getColumnCount();
        fValueContainer = valueContainer;
        FTSCRunnable ftscr = new FTSCRunnable(getColumnCount() != oldColumnCount
                ? FTSCRunnable.STRUCTURE_CHANGED : FTSCRunnable.DATA_CHANGED);
        SwingUtilities.invokeLater(ftscr);
    }

    public ValueContainer getValueContainer() {
        return fValueContainer;
    }

    static Class stringClass;
    public Class getColumnClass(int columnIndex) {
        // Every column holds strings; the Class is looked up once and then cached.
        return stringClass == null ? (stringClass = classForName("java.lang.String"))
        : stringClass;
    }

    public int getColumnCount() {
        if (fValueContainer != null)
            return fValueContainer.getMetaInfo().getColumnCount();
        return 0;
    }

    public String getColumnName(int column) {
        // Headers are 1-based, so column 0 is shown as "1".
        return Integer.toString(column+1);
    }

    public int getRowCount() {
        if (fValueContainer != null)
            return fValueContainer.getMetaInfo().getRowCount();
        return 0;
    }

    public Object getValueAt(int row, int column) {
        return fValueContainer.getValueAt(row, column);
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public void setValueAt(Object value, int row, int col) {
        // unchanged values are not written back
        Object oldValue = getValueAt(row, col);
        String oldValueString = oldValue==null ? "" : oldValue.toString();

        if (value.toString().equals(oldValueString))
            return;

        Object[][] value2D = new Object[1][1];
        value2D[0][0] = value;
        setValuesAt(value2D, row, row, col, col);
    }

    /**
     * Writes a block of values spanning the given rows and columns to the value container.
     */
    public void setValuesAt(Object[][] value, int startRow, int endRow, int startCol, int endCol) {
        fValueContainer.setValuesAt(value, startRow, endRow, startCol, endCol, null);
    }

    class FTSCRunnable implements Runnable {
        public final static int DATA_CHANGED = 1;
        public final static int STRUCTURE_CHANGED = 2;

        private int changeStyle;

        FTSCRunnable(int changeStyle) {
            this.changeStyle = changeStyle;
        }

        public void run() {
            if (changeStyle == DATA_CHANGED) {
                fireTableDataChanged();
            }
            if (changeStyle == STRUCTURE_CHANGED) {
                fireTableStructureChanged();
            }
        }
    }

    public void updateData() {
        // Requests the variable starting at row 1, column 1, with end bounds of -1, and registers
        // this model as the receiver.
        requestValueFromMatlab(fVariableName, fVariableName, 1, 1, -1, -1, this);
    }

    public static void requestValueFromMatlab(final String variableName, final String varname, final int rowBegin, final int colBegin, final int rowEnd, final int colEnd, final ValueTableModel vtm) {
    	// Single quotes in the first name are doubled so it stays one quoted literal, e.g. a'b
    	// becomes 'a''b'; the second name goes in unquoted, as an expression.
    	String str =  "arrayviewfunc('reportValues', '"
    		+ variableName.replaceAll("'", "''") + "'," + varname + ", "
    		+ rowBegin + ", " + colBegin + ", "
    		+ rowEnd + ", " + colEnd + ");";

    	Object[] input = { str };
    	Matlab m = new Matlab();
    	// The eval runs asynchronously, and LCO receives its result.
    	m.feval("eval",input, 1,new LCO(vtm));
    }

    static final TableModel getAuxillaryModel(String variableName) {
        if (sUseNewArrayEditor) {
            return new ValueTableModel(variableName);
        } else {
            return new MatlabVariableData(variableName);
        }
    }

    static Class classForName(String name) {
        try {
            Class clazz = Class.forName(name);
            return clazz;
        } catch (ClassNotFoundException cnfe) {
            // A missing class becomes an Error, so callers need not handle a checked exception.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    static class LCO implements CompletionObserver {
        private ValueTableModel valueModel;
        LCO(ValueTableModel vm) {
            valueModel = vm;
        }

        public void completed (int i, Object object) {
            // The result is cast to ValueContainer and handed to the model that made the request.
            ValueContainer vc = (ValueContainer) object;
            valueModel.valueUpdated(vc);
        }
    }
}
