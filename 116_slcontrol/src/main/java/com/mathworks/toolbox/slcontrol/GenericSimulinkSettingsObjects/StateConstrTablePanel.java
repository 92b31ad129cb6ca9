/*
 * Builds a scrollable six-column table in which columns 2-5 share a group heading and columns 2
 * and 3 carry check-box headers. The Boolean in column 2 of a row makes columns 4 and 5 read-only
 * and greyed. Callers fill StateConstrTableModel.data and StateIndecies, then call UpdateTable.
 * UpdateTable posts a task that re-renders the highlighted rows and fires a data change on the
 * event thread. The two header check boxes are read and set by column index through separate
 * getter and setter pairs, and each setter posts its own task.
 */
package com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects;

import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.tableclasses.CellFont;
import com.mathworks.toolbox.control.tableclasses.CellSpan;
import com.mathworks.toolbox.control.tableclasses.CheckBoxHeader;
import com.mathworks.toolbox.control.tableclasses.ColoredCell;
import com.mathworks.toolbox.control.tableclasses.ColumnGroup;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.tableclasses.GroupableTableColumnModel;
import com.mathworks.toolbox.control.tableclasses.GroupableTableHeader;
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

public class StateConstrTablePanel extends JScrollPane{

	private ResourceBundle resources;
	private ExplorerUtilities utils;
	/**
	 * Resource key prefix; statetable.header must give at least seven |-separated tokens: six
	 * column names plus the group heading.
	 */
	private static final String key = "statetable.";
	/**
	 * Preferred width for each of columns 0-5, read by initColumnSizes.
	 */
	int[] HeaderWidths;
	public MultiSpanCellTable table;
	public AttributiveCellTableModel StateConstrTableModel;
	private Runnable runnable;
	/**
	 * Element [0] of each entry is a model row index that RenderTable merges, shades and bolds
	 * across columns 0-5. It must be set before a posted UpdateTable task runs.
	 */
	public Integer[][] StateIndecies;
	
    static Class objectClass;

	public StateConstrTablePanel(){
		super();
		// Get Resources
		resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask",Locale.getDefault());
        utils = ExplorerUtilities.getInstance();
		String headerstring = resources.getString(key+"header");
		String[] headers = utils.tokenize(headerstring,"|");
		String[] columnNames = {headers[0],headers[1],headers[2],headers[3],headers[4],headers[5]};

		// Prepare Data Array
		Object[][] data = {};	

	    //Set ColumnEditable Rules
		StateConstrTableModel = new AttributiveCellTableModel(data, columnNames) {
			// Column 0 is read-only, columns 1-3 are always editable, and columns 4 and 5 are
			// read-only when the row's column 2 Boolean is true. For example, a row holding true
			// in column 2 can edit only columns 1-3.
			public boolean isCellEditable(int row, int column) {
				if (column ==0)
					return false;
				if (column >3){
					if((Boolean) StateConstrTableModel.data[row][2]==true){
						return false;
					}
					else{
						return true;
					}
				}
				return true;
			}	
		};
		
        //longValues[] will be used to determine initial column widths
		Object[] longValues = {"ZZZZZ","100000",Boolean.TRUE,Boolean.TRUE,"100000", "100000"};
		StateConstrTableModel.longValues = longValues;	
		
		//Declare Default Header Sizes
		int[] HeaderWidths = {5,10,46,46,10,10};
		this.HeaderWidths = HeaderWidths;

		//Declare Table 
		table = new MultiSpanCellTable(new GroupableTableColumnModel());
        table.setPreferredScrollableViewportSize(new Dimension(500, 90));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        table.setDefaultRenderer(objectClass == null ? (objectClass =classForName("java.lang.Object")) : objectClass, new AttributiveCellRenderer());
        // The groupable header is installed before setModel so the model's columns are held in the
        // GroupableTableColumnModel cast to below.
        table.setTableHeader(new GroupableTableHeader((GroupableTableColumnModel) table.getColumnModel()));
        table.setModel(StateConstrTableModel);
        
        //Declare TableHeader
        GroupableTableColumnModel cm = (GroupableTableColumnModel)table.getColumnModel();

        //Set Headers to their respective renderers
        table.getColumnModel().getColumn(0).setHeaderRenderer(new BasicHeader());
        cm.getColumn(1).setHeaderRenderer(new BasicHeader());
        cm.getColumn(4).setHeaderRenderer(new BasicHeader());
        cm.getColumn(5).setHeaderRenderer(new BasicHeader());
        
        // Columns 2 and 3 get check-box headers built with false and true; the setters and getters
        // below reach them by column index.
        cm.getColumn(2).setHeaderRenderer(new CheckBoxHeader(false));
        cm.getColumn(3).setHeaderRenderer(new CheckBoxHeader(true));

        //Set Table column renderers
        table.getColumnModel().getColumn(0).setCellRenderer(new MyTruncateRenderer());
        // Only columns 1, 4 and 5 use MyTCRenderer; columns 2 and 3 get no per-column renderer
        // here.
        table.getColumnModel().getColumn(1).setCellRenderer(new MyTCRenderer());
        table.getColumnModel().getColumn(4).setCellRenderer(new MyTCRenderer());
        table.getColumnModel().getColumn(5).setCellRenderer(new MyTCRenderer());


        // Token 6 becomes the heading over columns 2-5; columns 0 and 1 stay ungrouped.
        ColumnGroup g_system = new ColumnGroup(headers[6]);
        for(int i=2;i<6;i++){
        	g_system.add(cm.getColumn(i));
        }
        cm.addColumnGroup(g_system);
        setViewportView(table);

        //Resize columns
    	initColumnSizes();
	}

    /*
     * Update/Redraw the table
     * We use invokeLater so that it can be called from outside the EDT if necessary
     */
	public void UpdateTable() {
		// A new Runnable is built and posted on each call, so no task is shared with the check box
		// setters.
	        Runnable task = new Runnable() { 
	            public void run(){
	            	// RenderTable runs first so the attributes match the current row count before
	            	// fireTableDataChanged triggers a repaint.
	            	RenderTable();
	                StateConstrTableModel.fireTableDataChanged(); 
	            } 
	        }; 
	    SwingUtilities.invokeLater(task); 		
	}
	
	private void RenderTable(){ 
		Object[][] data = StateConstrTableModel.data;
	    // A fresh attribute object drops merges and colours from the previous render, so only the
	    // rows now in StateIndecies are highlighted.
	    StateConstrTableModel.cellAtt = new DefaultCellAttribute(data.length, 7);
	    CellSpan cellAtt = (CellSpan)StateConstrTableModel.getCellAttribute();
	    ColoredCell coloredAtt = (ColoredCell)StateConstrTableModel.getCellAttribute();
	    CellFont fontAtt = (CellFont)StateConstrTableModel.getCellAttribute();
		int[] ColumnsTosetBG = {0,1,2,3,4,5};
		int[] rows = {0};
		Color CellColor = new Color(255,238,204);
		Font BoldFont = new Font(null,Font.BOLD,12);
	    for(int row=0;row<StateIndecies.length;row++){
	    	// Example: StateIndecies {{2}} makes row 2 one cell spanning columns 0-5, shaded RGB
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
        Object[] longValues = StateConstrTableModel.longValues;

        for (int i = 0; i < 6; i++) {
            column = table.getColumnModel().getColumn(i);
            // Each preferred width comes straight from HeaderWidths; for example, column 2 gets
            // 46.
            column.setPreferredWidth(HeaderWidths[i]);
        }
	}
	
	/**
	 * Greys columns 4 and 5 when the row's column 2 flag is true, matching isCellEditable.
	 * setEnabled is set on every call because one instance paints every cell.
	 */
	public class MyTCRenderer extends AttributiveCellRenderer {
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
			Boolean enbalCell = (Boolean)StateConstrTableModel.data[row][2];
			if(column >3 && enbalCell.booleanValue()==true){
				setEnabled(false);
			}else{
				setEnabled(true);
			}

			if(column == 1 || column >3)
				setHorizontalAlignment(SwingConstants.CENTER);
			else if(column==0)
				setHorizontalAlignment(SwingConstants.RIGHT);
			super.getTableCellRendererComponent( 
				table,  value,  isSelected,  hasFocus,  row,  column);
			return this;
	}
    }
	
	/*
	 * Method updates header check box based on current status of data 
	 */
	public void setFixedColumnCheckBoxSelected(final boolean b) {
		// Each call builds its own Runnable, so each call captures its own b.
	        Runnable task = new Runnable() { 
	            public void run(){
	    			// The header renderer returns its check box component; after the check box is
	    			// set, the header and table are revalidated and repainted so the change shows.
	    			CheckBoxHeader check = (CheckBoxHeader)table.getColumnModel().getColumn(2).getHeaderRenderer().getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 2);
	    			check.setSelected(b);
                    GroupableTableHeader header = (GroupableTableHeader) table.getTableHeader();
            		header.revalidate();
            		header.repaint();
                	table.revalidate();
                	table.repaint();
	            } 
	        }; 
	    SwingUtilities.invokeLater(task);
	   }
	
	public CheckBoxHeader getFixedColumnCheckBox(){
		CheckBoxHeader check = (CheckBoxHeader)table.getColumnModel().getColumn(2).getHeaderRenderer().getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 2);
		return check;
	}
	
	/**
	 * Works like setFixedColumnCheckBoxSelected but for the column 3 header, and posts its own
	 * Runnable.
	 */
	public void setSteadyStateColumnCheckBoxSelected(final boolean b) {
	        Runnable task = new Runnable() { 
	            public void run(){
	    			// Both the column index and the column argument are 3, so this reaches the
	    			// second check-box header, not the one in column 2.
	    			CheckBoxHeader check = (CheckBoxHeader)table.getColumnModel().getColumn(3).getHeaderRenderer().getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 3);
	    			check.setSelected(b);
                    GroupableTableHeader header = (GroupableTableHeader) table.getTableHeader();
            		header.revalidate();
            		header.repaint();
                	table.revalidate();
                	table.repaint();
	            } 
	        }; 
	    SwingUtilities.invokeLater(task);
		}
	
	public CheckBoxHeader getSteadyStateColumnCheckBox(){
		// Reads the column 3 header component on the calling thread, unlike the setter, which
		// posts to the event thread.
		CheckBoxHeader check = (CheckBoxHeader)table.getColumnModel().getColumn(3).getHeaderRenderer().getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 3);
		return check;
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
