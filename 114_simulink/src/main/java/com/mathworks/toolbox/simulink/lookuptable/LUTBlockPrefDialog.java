/*
 * Shows a dialog where the user edits the owner's block list preference table, either by hand or
 * by switching to the owner's default list. The constructor builds the table from the owner's
 * stored data, sizes and shows the dialog, then wires every button and the checkbox to
 * actionPerformed. Save writes the checkbox state and table back to the owner and runs a MATLAB
 * update command; Cancel reloads the stored data and closes. Every way out re-enables the owner's
 * preference menu item.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * <Code>LUTBlockPrefDialog</Code> is the Block List Preference Dialog for Lookup
 * Table block group.
 * 
 */
public class LUTBlockPrefDialog extends MJDialog implements ActionListener {

	/**
	 * Static, so every dialog instance shares the most recent non-null owner; getLUTOwner reads it
	 * in both setBlockListTable and actionPerformed.
	 */
	private static LUT fLUTFrame= null;

	MJCheckBox fUseDefaultChx = new MJCheckBox(LUTResourceBundle.getString("pref.usedefault"));
	private static String[] dataHeader = { LUTResourceBundle.getString("pref.col1"),
	        LUTResourceBundle.getString("pref.col2"),
	        LUTResourceBundle.getString("pref.col3"),
	        LUTResourceBundle.getString("pref.col4"),
	        LUTResourceBundle.getString("pref.col5"),
	        LUTResourceBundle.getString("pref.col6"),
	        LUTResourceBundle.getString("pref.col7")};

	/**
	 * Replaced whenever the table is reloaded, either from the owner's data or from the defaults.
	 */
	private LUTDefaultTableModel fBlksListPrefTblMdl;
	private LUTConfigureTable fListTable = new LUTConfigureTable();
	
	
	private MJButton fAddButton = new MJButton(LUTResourceBundle.getString("pref.add"));
	private MJButton fRemoveButton = new MJButton(LUTResourceBundle.getString("pref.remove"));
	private MJButton fSaveExitButton = new MJButton(LUTResourceBundle.getString("pref.ok"));
	private MJButton fCancelButton = new MJButton(LUTResourceBundle.getString("pref.cancel"));
	
	private MJPanel fMainPane = new MJPanel(new GridBagLayout());
	private MJPanel fButtonPane1 = new MJPanel(new GridLayout(1, 2, 10, 0));
	private MJPanel fButtonPane2 = new MJPanel(new GridLayout(1, 2, 10, 0));

	
	public LUTBlockPrefDialog() {
	}
	
	public LUTBlockPrefDialog(LUT owner, String title,boolean modal) {
		super(owner, title, modal);
		setLUTOwner(owner);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The checkbox starts from the owner's saved choice, not from what the table shows.
		fUseDefaultChx.setSelected(owner.isDefaultBlksListPrefUsed());
		
		//Re-enable the preference menu when the user closes the dialog.
		addWindowListener (	
			new WindowAdapter () {
				public void windowActivated(WindowEvent e) {
				}
				// Closing with the window decoration only reaches this handler; Save and Cancel
				// call dispose, which does not fire windowClosing, so they re-enable the menu
				// themselves.
				public void windowClosing(WindowEvent e) {
					owner.getMenuPref().setEnabled(true);
				}
			} );
		//Add components to Main Panel
		
		LUTUtility.addComponent(fMainPane, fUseDefaultChx, 0, 0, 0, 0, 2, 1, GridBagConstraints.NONE, new Insets(5,5,0,5),GridBagConstraints.NORTHWEST);
		
		// Must run before the table is wrapped in the scroll pane and before the size is computed,
		// since both rely on the loaded model.
		setBlockListTable();
		LUTUtility.addComponent(fMainPane, new JScrollPane(fListTable), 0, 1, 1, 3, 2, 1, GridBagConstraints.BOTH, new Insets(5,5,0,5),GridBagConstraints.NORTHWEST);
		
		//Add button components to fButtonPane1
		fButtonPane1.add(fAddButton);
		fButtonPane1.add(fRemoveButton);
		// Enabled only once the table gains focus, a row is added, or the checkbox is clicked
		// while rows exist.
		fRemoveButton.setEnabled(false);
		
		LUTUtility.addComponent(fMainPane, fButtonPane1, 0, 2, 2, 0, 1, 1, GridBagConstraints.NONE, new Insets(5,5,5,5),GridBagConstraints.SOUTHWEST);
		
		//Add More button components to fButtonPane2
		fButtonPane2.add(fSaveExitButton);
		fButtonPane2.add(fCancelButton);

		LUTUtility.addComponent(fMainPane, fButtonPane2, 1, 2, 1, 0, 1, 1, GridBagConstraints.NONE, new Insets(5,5,5,5),GridBagConstraints.SOUTHEAST);
				
		getContentPane().add(fMainPane, BorderLayout.CENTER);
		
		// After pack the width is fixed at 650; with a row height of 16 and 20 rows the height is
		// 130 + 16 * 15 = 370.
		pack();
		// Decide the size of the dialog, showing at most 15 table rows.
		setSize( 650, 130+fListTable.getRowHeight()*(fListTable.getRowCount() > 15 ? 15 : fListTable.getRowCount()));
		//Place the dialog offset from the owner frame
		setLocation(owner.getX()+50,owner.getY()+50);
		setVisible(true);
		
		//Add listeners
		fUseDefaultChx.addActionListener(this);
		fAddButton.addActionListener(this);
		fRemoveButton.addActionListener(this);
		fSaveExitButton.addActionListener(this);
		fCancelButton.addActionListener(this);

		// Gaining focus is taken as the user reaching for a row, which is when Remove becomes
		// usable.
		FocusListener fl =new FocusListener(){
			public void focusGained(FocusEvent e){
				enableRemoveButton();
			}
			public void focusLost(FocusEvent e){}
		};
		fListTable.addFocusListener(fl);
	}

	
	/**
	 * Returns the <code>LUT</code>'s object.
	 * @return <code>LUT</code> object
	 */
	private LUT getLUTOwner(){
		return fLUTFrame;
	}
	
	/**
	 * Sets <code>LUT</code>'s owner object.
	 * @param a <code>LUT</code> object
	 */
	private void setLUTOwner(LUT a){
		// A null argument leaves the previously stored owner in place.
		if(a != null)
			fLUTFrame = a;
	}
	
	/**
	 * Allows the remove button to be clickable when the table gains focus.
	 */
	private void enableRemoveButton(){
		fRemoveButton.setEnabled(true);		
	}
	
	/**
	 * Sets the block list table.  
	 */
	private void setBlockListTable(){
		//Load the data
		if(getLUTOwner().getBlksListPrefData() != null){
			fBlksListPrefTblMdl = new LUTDefaultTableModel(getLUTOwner().getBlksListPrefData(), dataHeader);
			// Mode 1 marks a model filled from stored data; mode 0 marks an empty one built from
			// the header alone.
			fBlksListPrefTblMdl.setModelMode(1);
		}else{
			fBlksListPrefTblMdl = new LUTDefaultTableModel(dataHeader, 0);
			fBlksListPrefTblMdl.setModelMode(0); 
		}
		fListTable.setModel(fBlksListPrefTblMdl);
		
		// Column 0 holds the row number, so it is pinned to 25 pixels and the rest share the
		// remaining width.
		fListTable.getColumnModel().getColumn(0).setMaxWidth(25);
		fListTable.getColumnModel().getColumn(0).setMinWidth(25);
		
		fListTable.sizeColumnsToFit(0);
	}
	
	/**
	 * Implements actionPerformed() to enable clicking of the buttons
	 * and make them perform a particular task.
	 * 
	 * @param e the event to be handled
	 *  
	 */
	public void actionPerformed(final ActionEvent e) {
		Object o = e.getSource();

		if (o == fAddButton) {
			fUseDefaultChx.setSelected(false);
			fRemoveButton.setEnabled(true);
			// Seven values to match the seven headers; the first is the 1-based row number, so
			// with 3 rows the new row shows "4".
			Object row_values[] = { String.valueOf(fListTable.getRowCount()+1),"","","","","","" };
			DefaultTableModel model= (DefaultTableModel) fListTable.getModel();
			model.addRow(row_values);
			// When the grown table is taller than the dialog leaves room for, the table is shifted
			// up by the overflow.
			if (this.getSize().height-135  < fListTable.getSize().height)
			{				
				fListTable.setLocation(0, getSize().height-fListTable.getSize().height - 130);
			}		
			setVisible(true);
		}
		else if (o == fRemoveButton) {
			fUseDefaultChx.setSelected(false);
			// The selection is re-read after each removal, so this repeats until no selected row
			// is left.
			while(fListTable.getSelectedRow() != -1){
				DefaultTableModel blocksListTblMdl = (DefaultTableModel) fListTable.getModel();
				blocksListTblMdl.removeRow(fListTable.getSelectedRow());
			}
			// Renumbers column 0 from 1, so rows 1,2,3,4 with row 2 removed become 1,2,3.
			for(int i = 0; i < fListTable.getRowCount(); i++){
				fListTable.setValueAt(String.valueOf(i+1), i, 0);
			}
			if(fListTable.getRowCount() == 0 || fListTable.getSelectedRow() == -1)
				fRemoveButton.setEnabled(false);
		}
		else if (o == fSaveExitButton) {
			getLUTOwner().setUseDefaultBlksListPref(fUseDefaultChx.isSelected());
			
			if(fUseDefaultChx.isSelected()){
				getLUTOwner().setBlksListPrefData(getLUTOwner().getDefaultBlksListPrefData());
				setBlockListTable();
			}
			else{
				// Stopping the editor commits a half-typed cell to the model before the table is
				// handed to the owner.
				if(fListTable.getCellEditor() != null){
					fListTable.getCellEditor().stopCellEditing();
				}

				getLUTOwner().setBlksListPrefData(fListTable);
			}
			this.dispose();
			getLUTOwner().getMenuPref().setEnabled(true);
			// Asks MATLAB's sltbledit to refresh its stored preference data after the owner has
			// been updated.
			LUTUtility.runMatlabCommand("sltbledit", new Object[] {"java_event", "doUpdateBlksListPrefAppdata"}, 0, null);
		}
		
		else if (o == fCancelButton) {
			if(fListTable.getCellEditor() != null){
				fListTable.getCellEditor().stopCellEditing();
			}
			// Reloading from the owner's stored data throws away any rows added, removed or edited
			// since the dialog opened.
			setBlockListTable();
			this.dispose();
			getLUTOwner().getMenuPref().setEnabled(true);
		}
		
		else if (o == fUseDefaultChx) {
			if (fUseDefaultChx.isSelected()){
				// Checking the box shows the defaults in the table; the owner's data is replaced
				// only when Save is pressed.
				fBlksListPrefTblMdl = new LUTDefaultTableModel(getLUTOwner().getDefaultBlksListPrefData(), dataHeader);
				fBlksListPrefTblMdl.setModelMode(1);
				fListTable.setModel(fBlksListPrefTblMdl);
				fListTable.getColumnModel().getColumn(0).setMaxWidth(25);
				fListTable.getColumnModel().getColumn(0).setMinWidth(25);
				fListTable.sizeColumnsToFit(0);
			}
			this.repaint();
			// Unchecking the box leaves the current rows in place, so Remove is offered whenever
			// any rows remain.
			if(fListTable.getRowCount() != 0)
				fRemoveButton.setEnabled(true);
		}
	}
}
