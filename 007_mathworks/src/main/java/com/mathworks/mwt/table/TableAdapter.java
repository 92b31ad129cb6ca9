package com.mathworks.mwt.table;

/**
 * Empty bodies let a subclass override only the callbacks it needs.
 */
public class TableAdapter implements TableListener {
	/**
	 * Called when an editCommitted occurs.
	 */
	public void editCommitted(TableEvent e) {
	}

	/**
	 * Called when an editCancelled occurs
	 */
	public void editCancelled(TableEvent e) {
	}
}
