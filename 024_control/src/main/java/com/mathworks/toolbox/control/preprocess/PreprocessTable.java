/*
 * Shows table data with per-cell exclusion status and lets the user change the manual exclusion
 * flags. The model holds two flag arrays, manual and rule-based, indexed column-major over the
 * data columns as (column-1)*rowCount+row, while column 0 carries no flags. The custom renderer
 * colours each cell from those arrays, and the Exclude/Include popup rewrites the manual flags for
 * the selected cells, then hands both arrays back through the model's setStatus to trigger a
 * repaint. A single click on a data column header calls the MATLAB function "setcolumn" with the
 * UDD object and the column index.
 */
package com.mathworks.toolbox.control.preprocess;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/// comment - using renderers to handle showing the exclusive regions points.

public class PreprocessTable extends MJTable{

	/**
	 * Shown on a platform popup trigger; both items get their own MenuListener, which tells them
	 * apart by item text.
	 */
	private JPopupMenu rmenu = new JPopupMenu();
	private JMenuItem dataExcludeMenu = new JMenuItem("Exclude");
	private JMenuItem dataIncludeMenu = new JMenuItem("Include");
	/**
	 * Used by the header click listener to run "setcolumn" in MATLAB.
	 */
	public Matlab fMatlab;
	/**
	 * Passed as the first argument of every "setcolumn" call.
	 */
	private UDDObject uddobj;

	public PreprocessTable(PreprocessTableModel model,Matlab fMatlab, UDDObject uddobj) {
		super(model);
		
		this.fMatlab = fMatlab;
		this.uddobj = uddobj;

		rmenu.add(dataExcludeMenu);
		dataExcludeMenu.addActionListener(new MenuListener());
		rmenu.add(dataIncludeMenu);
		dataIncludeMenu.addActionListener(new MenuListener());
		// A heavyweight popup can appear above heavyweight components that would hide a
		// lightweight one.
		rmenu.setLightWeightPopupEnabled(false);
		add(rmenu);
		addMouseListener(new PopupListener());
		
		// Class objects are loaded once and cached in the static fields, so String, Double and
		// Integer cells all get the exclusion colouring.
		setDefaultRenderer(stringClass== null ? (stringClass= loadClass("java.lang.String")) : stringClass, 
				new PreprocessTable.CustomRenderer());
		setDefaultRenderer(doubleClass== null ? (doubleClass= loadClass("java.lang.Double")) : doubleClass, 
				new PreprocessTable.CustomRenderer());
		setDefaultRenderer(integerClass== null ? (integerClass= loadClass("java.lang.Integer")) : integerClass, 
				new PreprocessTable.CustomRenderer());		

		addMouseListenerToHeaderInTable();
		
 		// With reordering off, view column indices equal model indices, which the flag offsets and
 		// the "setcolumn" argument rely on.
 		getTableHeader().setReorderingAllowed(false);
	}

	public void addMouseListenerToHeaderInTable() { 
		
		// add mouse listner to listen for single column selection
		MouseAdapter listMouseListener = new MouseAdapter() { 
			public void mouseClicked(MouseEvent e) {
				// View column under the click; column 0 and clicks outside any column are ignored.
				int column = getColumnModel().getColumnIndexAtX(e.getX()); 
				if (e.getClickCount() == 1 && column > 0) {
					// Requests no return values and passes no listener for a reply.
					fMatlab.feval("setcolumn",new Object[] {uddobj,new Integer(column)},0,(MatlabListener) null );
				}
			}
		};
		
		JTableHeader th = getTableHeader();
		th.addMouseListener(listMouseListener);
	}

	
	static Class stringClass;
	static Class doubleClass;
	static Class integerClass;
	
	private class CustomRenderer extends PreprocessRenderer{

		// override the default
		public Component getTableCellRendererComponent(JTable table, 
				Object value, boolean isSelected, boolean hasFocus, int row, int column){
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// check point status
			boolean[] manexcluded = ((PreprocessTableModel) getModel()).getManStatus();
			boolean[] ruleexcluded = ((PreprocessTableModel) getModel()).getRuleStatus();

			// Example: with 10 rows, column 2, row 3 maps to (2-1)*10+3 = 13; cells beyond the
			// array length keep default colours.
			if (manexcluded!= null && 
					column > 0 && ((column-1)*getModel().getRowCount()+row) < manexcluded.length && 
					manexcluded[(column-1)*getModel().getRowCount()+row]){
				setForeground(Color.red);
			}else {
				setForeground(Color.black);
			}

			// Rule exclusion is shown only on unselected cells, so selection blue takes priority
			// over grey.
			if (ruleexcluded!= null && column > 0 && !isSelected  && 
					((column-1)*getModel().getRowCount()+row) < ruleexcluded.length &&
					ruleexcluded[(column-1)*getModel().getRowCount()+row]){
				setBackground(Color.lightGray);
			}else if (column > 0 && !isSelected){
				setBackground(Color.white);
			}else if (column == 0){
				// Column 0 is painted like the header, so it reads as a label column.
				setBackground(getTableHeader().getBackground());
			}else if (column > 0 && isSelected){
				setBackground(Color.blue);
			}


			return this;
		}
	}

	// Inner class so we can test properties of click
	class PopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		// check to see if we have a popup trigger.
		// mac, unix, and windows behave differently.
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				rmenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	class MenuListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			boolean[] manexcluded = ((PreprocessTableModel) getModel()).getManStatus();
			// Before any status is set there is nothing to change.
			if (manexcluded == null)
				return;
			int[] selrow = getSelectedRows();
			int[] selcolumns = getSelectedColumns();
			int point;
			boolean value;

			String action = ((JMenuItem) ae.getSource()).getText();
			// "Exclude" sets flags to true and "Include" to false.
			value = action.equals("Exclude");

			for (int t=0; t < selrow.length; t++){
				for (int k=0; k < selcolumns.length; k++){
					// Same column-major mapping as the renderer; selected cells in column 0 and
					// offsets past the array are skipped.
					point = selrow[t]+(selcolumns[k]-1)*getRowCount();
					if (selcolumns[k] > 0 && point < manexcluded.length)
						manexcluded[point] = value;
				}
			}
			((PreprocessTableModel) getModel()).setStatus(manexcluded,((PreprocessTableModel) getModel()).getRuleStatus());
		}
	}


    /**
     * Turns a missing class into an Error, so callers need no checked exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
