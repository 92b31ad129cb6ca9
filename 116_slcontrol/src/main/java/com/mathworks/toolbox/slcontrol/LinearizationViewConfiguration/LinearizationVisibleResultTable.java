/*
 * Wraps a table of linearization results in a scroll pane. The table starts with no rows, and its
 * column headers come from the "visibleresult.headers" resource string. The model keeps the first
 * column read-only and lets every other cell be edited. The model and the table are public so that
 * outer panels can fill and read them.
 */
package com.mathworks.toolbox.slcontrol.LinearizationViewConfiguration;

import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;

import java.awt.Component;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class LinearizationVisibleResultTable extends JScrollPane {

	public AttributiveCellTableModel VisibleResultTableModel;
	public MJTable VisibleResultTable ;
	 private ResourceBundle resources=ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask",Locale.getDefault());
	 private ExplorerUtilities utils=ExplorerUtilities.getInstance();
	 private static final String key1="visibleresult.";
	 
	public LinearizationVisibleResultTable() 
	{
		// The table starts with zero rows, so result rows only appear once callers add them
		// through the public model.
		Object[][] rows ={};	
		final String headers[]=utils.tokenize(resources.getString(key1+"headers"),"|");
		VisibleResultTableModel = new AttributiveCellTableModel(rows, headers)
	            {
	        	public boolean isCellEditable(int row, int col)
	        	{
	        		// the first column holds the linearization name and is read-only
	        		if (col==0)	
	        			return(false);
	        		else return(true);
	        	}
	        	};
	           
        VisibleResultTable = new MJTable(VisibleResultTableModel);
        VisibleResultTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        VisibleResultTable.setRowSelectionAllowed(false);
        JCheckBox checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        setViewportView(VisibleResultTable);
        
	}
	
	/**
	 * Sets each column's preferred width to the rendered width of a sample value, drawn with the
	 * default renderer for that column's class. Column 0 uses the text sample and columns 1 to 6
	 * use Boolean.TRUE. It reads exactly seven columns, so the headers string must give at least
	 * seven, or getColumn throws.
	 */
	private void initResultsColumnSizes() {
		Object[] longValues = {"Linearization Results",
								Boolean.TRUE,
			                   Boolean.TRUE,
			                   Boolean.TRUE,
			                   Boolean.TRUE,
			                   Boolean.TRUE,
			                   Boolean.TRUE,};

	      for (int i = 0; i < 7; i++) {
	            TableColumn column = VisibleResultTable.getColumnModel().getColumn(i);
	            TableCellRenderer renderer = VisibleResultTable.getDefaultRenderer(VisibleResultTableModel.getColumnClass(i));
	            Component comp = renderer.getTableCellRendererComponent(VisibleResultTable, longValues[i],false, false, 0, i);
	            int headerWidth = comp.getPreferredSize().width;
	            
	            column.setPreferredWidth(headerWidth);
	        }


		
	}

}
