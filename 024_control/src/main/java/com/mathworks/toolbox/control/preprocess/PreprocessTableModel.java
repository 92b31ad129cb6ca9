/*
 * Table model that carries, beside its cell data, a manual and a rule-based exclusion flag array
 * for renderers to read. setStatus swaps both arrays and fires a full data change on the Swing
 * event thread, queuing it there when called from another thread. Column 0 is read-only, and each
 * column's class comes from its first non-null value so type-specific renderers apply.
 */
package com.mathworks.toolbox.control.preprocess;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class PreprocessTableModel extends DefaultTableModel {
	
	// values interpreted on renderer - default values
	private boolean manExcludedStatus[] = null;
	private boolean ruleExcludedStatus[] = null;
	
	public void setStatus(boolean[] manstatus, boolean[] rulestatus) {
		// The arrays are stored as given, so a caller that later changes them also changes what is
		// displayed.
		this.manExcludedStatus = manstatus;
		this.ruleExcludedStatus = rulestatus;
		if (SwingUtilities.isEventDispatchThread()) {
			fireTableDataChanged();
		} else {
			// Events fire on the event thread as Swing requires.
			SwingUtilities.invokeLater(new TableUpdateThreadSafe());
		}
	}

	public boolean [] getManStatus(){
		return manExcludedStatus;
	}

	public boolean [] getRuleStatus(){
		return ruleExcludedStatus;
	}
	
	private class TableUpdateThreadSafe implements Runnable {

		public void run() {
			fireTableDataChanged();
		}
	}


	public boolean isCellEditable(int row, int column){
		if (column > 0) return true;
		return false;
	}

	public Class getColumnClass(int columnIndex) {
		// Object is the fallback when the table has no rows or the column holds only nulls.
		Class returnValue = objectClass== null ? (objectClass= loadClass("java.lang.Object")) : objectClass;
		int rowCount = getRowCount();
		Object o;
		for (int row = 0; row < rowCount; ++row) {
			o = getValueAt(row, columnIndex);
			if (o != null) {
				// Example: a first non-null Double makes the whole column use the Double renderer.
				returnValue = o.getClass();
				break;
			}
		}
		return returnValue;
	}
	
	static Class objectClass;
	
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
	}
}
