package com.mathworks.toolbox.control.util;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * FolderTableSelectionListener handles changes in selection to the 
 * folder table.
 *
 */
class FolderTableSelectionListener implements ListSelectionListener {

	private final DefaultFolderPanel.FolderTable folderTable;
	private final Mediator mediator;

	/**
	 * Create a new listener for the specified folder table and mediator.
	 */
	FolderTableSelectionListener(final DefaultFolderPanel.FolderTable folderTable, final Mediator mediator) {
		this.folderTable = folderTable;
		this.mediator = mediator;
	}

	/**
	 * Implement 'valueChanged' in the ListSelectionListener interface.
	 */
	public void valueChanged(final ListSelectionEvent event) {
		// Only the last event of a selection gesture reaches the mediator. Events fired while the
		// selection is still adjusting are skipped, so widgetChanged runs once per change.
		if (!event.getValueIsAdjusting()) {
			this.mediator.widgetChanged(this.folderTable);
		}
	}

}
