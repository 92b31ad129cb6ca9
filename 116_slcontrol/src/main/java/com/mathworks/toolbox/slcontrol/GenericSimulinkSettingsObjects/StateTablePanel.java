/*
 * Builds a scrollable two-column table in which column 0 is read-only and column 1 is editable and
 * centred. Its labels are the first two tokens of statetable.header. Callers fill
 * StateCondTableModel.data and StateIndecies, then call UpdateTable. UpdateTable posts a task to
 * the event thread that merges, shades and bolds each listed row across both columns and tells the
 * table its data changed. Unlike the constraint tables, it has no grouped header and no check-box
 * columns.
 */
package com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects;

import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.CellFont;
import com.mathworks.toolbox.control.tableclasses.CellSpan;
import com.mathworks.toolbox.control.tableclasses.ColoredCell;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;
import com.mathworks.toolbox.control.tableclasses.MyTruncateRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class StateTablePanel extends JScrollPane{
	private ResourceBundle resources;
	private ExplorerUtilities utils;
	private static final String key = "statetable.";
	int[] HeaderWidths;
	public MultiSpanCellTable table;
	public AttributiveCellTableModel StateCondTableModel;
	private Runnable runnable;
	/**
	 * Element [0] of each entry is a row index highlighted by RenderTable. It must be set before a
	 * posted UpdateTable task runs.
	 */
	public Integer[][] StateIndecies;
	
    static Class objectClass;

	public StateTablePanel(){
		super();
		// Get Resources
		resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask",Locale.getDefault());
        utils = ExplorerUtilities.getInstance();
		String headerstring = resources.getString(key+"header");
		String[] headers = utils.tokenize(headerstring,"|");
		String[] columnNames = {headers[0],headers[1]};
		
		// Prepare Data Array
		Object[][] data = {};
		
		//Set ColumnEditable Rules
		StateCondTableModel = new AttributiveCellTableModel(data, columnNames) {
			public boolean isCellEditable(int row, int column) {
				if (column ==0)
					return false;
				return true;
			}	
		};
		
        //longValues[] will be used to determine initial column widths
		Object[] longValues = {"ZZZZZ","100000"};
		// Preferred widths for columns 0 and 1, used by initColumnSizes.
		int[] HeaderWidths = {5,10};
		this.HeaderWidths = HeaderWidths;
		StateCondTableModel.longValues = longValues;
		
		//Declare Table 
		table = new MultiSpanCellTable(StateCondTableModel);
        table.setPreferredScrollableViewportSize(new Dimension(500, 90));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        table.setDefaultRenderer(objectClass == null ? (objectClass =classForName("java.lang.Object")) : objectClass, new AttributiveCellRenderer());

        table.getColumnModel();
        
        //Set Table column renderers
        table.getColumnModel().getColumn(0).setCellRenderer(new MyTruncateRenderer());
        table.getColumnModel().getColumn(1).setCellRenderer(new MyTCRenderer());

        setViewportView(table);

        //Resize columns
    	initColumnSizes();
	}

    /*
     * Update/Redraw the table
     * We use invokeLater so that it can be called from outside the EDT if necessary
     */
	public void UpdateTable() {
		// The task is built once and posted again on every call. Each run reads data and
		// StateIndecies as they are when it runs, not when UpdateTable was called.
		if(runnable == null) { 
	        runnable = new Runnable() { 
	            public void run(){
	            	RenderTable();
	                StateCondTableModel.fireTableDataChanged(); 
	            } 
	        }; 
	    } 
	    SwingUtilities.invokeLater(runnable); 
	}
	
	private void RenderTable(){ 
		Object[][] data = StateCondTableModel.data;
	    // A fresh two-column attribute object drops earlier merges and colours before the listed
	    // rows are applied again.
	    StateCondTableModel.cellAtt = new DefaultCellAttribute(data.length, 2);
	    CellSpan cellAtt = (CellSpan)StateCondTableModel.getCellAttribute();
	    ColoredCell coloredAtt = (ColoredCell)StateCondTableModel.getCellAttribute();
	    CellFont fontAtt = (CellFont)StateCondTableModel.getCellAttribute();
		int[] ColumnsTosetBG = {0,1};
		int[] rows = {0};
		Color CellColor = new Color(255,238,204);
		Font BoldFont = new Font(null,Font.BOLD,12);
	    for(int row=0;row<StateIndecies.length;row++){
	    	// Example: StateIndecies {{1}} makes row 1 one cell spanning columns 0-1, shaded RGB
	    	// 255,238,204 and drawn in bold 12-point.
	    	rows[0]=StateIndecies[row][0];
	    	cellAtt.combine(rows,ColumnsTosetBG);
	    	coloredAtt.setBackground(CellColor,rows,ColumnsTosetBG);
	    	fontAtt.setFont(BoldFont, rows,ColumnsTosetBG);
	    }
	}
	/* 
	 * Sets the preferred column widths from HeaderWidths
	 */
	private void initColumnSizes() {
		int cellWidth;
        TableColumn column = null;
        Component comp = null;
        int headerWidth = 0;
        int cellWidthWeight = 0;
        Object[] longValues = StateCondTableModel.longValues;

        for (int i = 0; i < 2; i++) {
            column = table.getColumnModel().getColumn(i);
            headerWidth = HeaderWidths[i];
            // cellWidthWeight stays 0, so the width is HeaderWidths[i]: 5 for column 0 and 10 for
            // column 1.
            cellWidth = Math.max(headerWidth,cellWidthWeight);
            column.setPreferredWidth(cellWidth);
        }
	}

	/**
	 * Only column 1 uses this renderer, and it centres that column; unlike the constraint tables,
	 * it sets no enabled state.
	 */
	public class MyTCRenderer extends AttributiveCellRenderer {
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
			if(column == 1)
				setHorizontalAlignment(SwingConstants.CENTER);
			super.getTableCellRendererComponent( 
				table,  value,  isSelected,  hasFocus,  row,  column);
			return this;
	}
    }
    
    static Class classForName(String paramString)
	    {
		try
		{
		  return Class.forName(paramString);
		}
		catch (ClassNotFoundException localClassNotFoundException)
		{
	    // A missing class is rethrown as an unchecked error that carries the same message.
	    throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
	  }
	}
}
