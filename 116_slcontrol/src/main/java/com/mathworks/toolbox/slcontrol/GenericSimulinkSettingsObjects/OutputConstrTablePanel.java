/*
 * Builds a scrollable five-column table in which columns 2-4 share a group heading and the Boolean
 * in column 2 decides which of columns 1, 3 and 4 can be edited. Callers fill
 * OutputConstrTableModel.data and OutputIndecies, then call UpdateTable. UpdateTable posts a task
 * to the event thread that merges, shades and bolds the listed rows, then tells the table its data
 * changed. The model's edit rule and MyTCRenderer both read data[row][2], so greyed cells match
 * read-only cells. The column 2 header check box is read through getFixedColumnCheckBox and set
 * through setFixedColumnCheckBoxSelected.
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

public class OutputConstrTablePanel extends JScrollPane{

	private ResourceBundle resources;
	private ExplorerUtilities utils;
	/**
	 * Prefix for this table's resource keys; the header labels come from outputtable.header.
	 */
	private static final String key = "outputtable.";
	public MultiSpanCellTable table;
	public AttributiveCellTableModel OutputConstrTableModel;
	private Runnable runnable;
	/**
	 * Element [0] of each entry is a model row index that RenderTable merges, shades and bolds
	 * across columns 0-4; no other element is read here. The array must be set before a posted
	 * UpdateTable task runs.
	 */
	public Integer[][] OutputIndecies;
	
    /**
     * Cached Class for java.lang.Object, filled on first construction and shared by every
     * instance.
     */
    static Class objectClass;

	public OutputConstrTablePanel(){
		super();
		// Get Resources
		resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask",Locale.getDefault());
        utils = ExplorerUtilities.getInstance();
		String headerstring = resources.getString(key+"header");				
		// The header resource is split on |. At least six tokens are needed: tokens 0-4 name the
		// columns and token 5 names the group over columns 2-4.
		String[] headers = utils.tokenize(headerstring,"|");
		String[] columnNames = {headers[0],headers[1],headers[2],headers[3],headers[4]};

		// Prepare Data Array
		Object[][] data = {};	
	    //Set ColumnEditable Rules
		OutputConstrTableModel= new AttributiveCellTableModel(data, columnNames) {
			// Column 0 is read-only and column 2 is always editable; the Boolean in column 2
			// decides the rest. For example, true makes column 1 editable and columns 3-4
			// read-only, and false does the reverse. Column 2 of each row must hold a Boolean.
			public boolean isCellEditable(int row, int column) {
				if (column ==0)
					return false;
				if (column >2)
					if((Boolean) OutputConstrTableModel.data[row][2]==true)
						return false;
					else
						return true;
				if(column==1){
					if((Boolean) OutputConstrTableModel.data[row][2]==true)
						return true;		
					else
						return false;
				}
				return true;
			}	
		};	
                
        //longValues[] will be used to determine initial column widths
		Object[] longValues = {"ZZZZZ","100",Boolean.TRUE,"100000", "100000"};
		OutputConstrTableModel.longValues = longValues;	
		
		//Declare Table 
		table = new MultiSpanCellTable(new GroupableTableColumnModel());
        table.setPreferredScrollableViewportSize(new Dimension(500, 90));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        table.setDefaultRenderer(objectClass == null ? (objectClass =classForName("java.lang.Object")) : objectClass, new AttributiveCellRenderer());
        // The groupable header is installed before setModel, so the columns made from the model
        // are held in the GroupableTableColumnModel that the grouping code below casts to.
        table.setTableHeader(new GroupableTableHeader((GroupableTableColumnModel) table.getColumnModel()));
        table.setModel(OutputConstrTableModel);
        
        //Declare TableHeader
        GroupableTableColumnModel cm = (GroupableTableColumnModel)table.getColumnModel();
        // Only columns 2-4 share the group heading; columns 0 and 1 keep single-level headers.
        ColumnGroup g_system = new ColumnGroup(headers[5]);
        g_system.add(cm.getColumn(2));
        g_system.add(cm.getColumn(3));
        g_system.add(cm.getColumn(4));


        GroupableTableHeader header = (GroupableTableHeader)table.getTableHeader();
        cm.addColumnGroup(g_system);

        //Set Headers to their respective renderers
        table.getColumnModel().getColumn(0).setHeaderRenderer(new BasicHeader());
        table.getColumnModel().getColumn(1).setHeaderRenderer(new BasicHeader());
        table.getColumnModel().getColumn(3).setHeaderRenderer(new BasicHeader());
        table.getColumnModel().getColumn(4).setHeaderRenderer(new BasicHeader());
        
        // Column 2's header is a check box built with false; getFixedColumnCheckBox and
        // setFixedColumnCheckBoxSelected reach it by column index.
        table.getColumnModel().getColumn(2).setHeaderRenderer(new CheckBoxHeader(false));

        //Set Table column renderers
        table.getColumnModel().getColumn(0).setCellRenderer(new MyTruncateRenderer());
        // Columns 1, 3 and 4 use MyTCRenderer, so their greyed state follows the row's column 2
        // flag; column 2 gets no per-column renderer here.
        table.getColumnModel().getColumn(1).setCellRenderer(new MyTCRenderer());
        table.getColumnModel().getColumn(3).setCellRenderer(new MyTCRenderer());
        table.getColumnModel().getColumn(4).setCellRenderer(new MyTCRenderer());
        
        setViewportView(table);

        //Resize columns
    	initColumnSizes();
	}

    /*
     * Update/Redraw the table
     * We use invokeLater so that it can be called from outside the EDT if necessary
     */
	public void UpdateTable() {
		// The Runnable is built once and posted again on each call.
		if(runnable == null) { 
	        runnable = new Runnable() { 
	            public void run(){
	            	// RenderTable runs first so the cell attributes match the current row count
	            	// before fireTableDataChanged makes the table repaint.
	            	RenderTable();
	                OutputConstrTableModel.fireTableDataChanged(); 
	            } 
	        }; 
	    } 
	    SwingUtilities.invokeLater(runnable); 
	}
	
	private void RenderTable(){
		Object[][] data = OutputConstrTableModel.data;
	    // A fresh attribute object replaces the old one. Merges and colours from an earlier render
	    // are dropped, and only the rows now listed in OutputIndecies are highlighted.
	    OutputConstrTableModel.cellAtt = new DefaultCellAttribute(data.length, 6);
	    CellSpan cellAtt = (CellSpan)OutputConstrTableModel.getCellAttribute();
	    ColoredCell coloredAtt = (ColoredCell)OutputConstrTableModel.getCellAttribute();
	    CellFont fontAtt = (CellFont)OutputConstrTableModel.getCellAttribute();
		int[] ColumnsTosetBG = {0,1,2,3,4};
		int[] rows = {0};
		Color CellColor = new Color(255,238,204);
		Font BoldFont = new Font(null,Font.BOLD,12);
	    for(int row=0;row<OutputIndecies.length;row++){
	    	// Example: OutputIndecies {{0},{3}} turns rows 0 and 3 each into one cell spanning
	    	// columns 0-4, shaded RGB 255,238,204 and drawn in bold 12-point.
	    	rows[0]=OutputIndecies[row][0];
	    	cellAtt.combine(rows,ColumnsTosetBG);
	    	coloredAtt.setBackground(CellColor,rows,ColumnsTosetBG);
	    	fontAtt.setFont(BoldFont, rows,ColumnsTosetBG);
	    }
	}
	
	/* 
	 * Sets the preferred widths of the first four columns
	 */
	private void initColumnSizes() {
		int cellWidth;
        TableColumn column = null;
        Component comp = null;
        int headerWidth = 0;
        int cellWidthWeight = 0;
        Object[] longValues = OutputConstrTableModel.longValues;

        for (int i = 0; i < 4; i++) {
            column = table.getColumnModel().getColumn(i);
            cellWidth = Math.max(headerWidth,cellWidthWeight);
            column.setPreferredWidth(cellWidth);
        }
	}
	
	/**
	 * The enabled state repeats the isCellEditable rule so read-only cells look greyed. setEnabled
	 * is set on every branch because one renderer instance paints every cell and would otherwise
	 * carry over the last cell's state.
	 */
	public class MyTCRenderer extends AttributiveCellRenderer {
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
			Boolean enbalCell = (Boolean)OutputConstrTableModel.data[row][2];
			if(column >2 && enbalCell.booleanValue()==true){
				setEnabled(false);
			}else if(column==1&& enbalCell.booleanValue()==false){
				setEnabled(false);
			}else{
				setEnabled(true);
			}

			if(column == 1 || column >2)
				setHorizontalAlignment(SwingConstants.CENTER);
			super.getTableCellRendererComponent( 
				table,  value,  isSelected,  hasFocus,  row,  column);
			return this;
	}
    }
	
	/*
	 * Method updates header check box based on current status of data 
	 */
	public void setFixedColumnCheckBoxSelected(final boolean b) {
		// Each call builds a new Runnable that captures its own b.
	        Runnable checkRunnable = new Runnable() { 
	            public void run(){
					// The header renderer returns its check box component; after the check box is
					// set, the header and table are revalidated and repainted so the new state
					// shows.
					CheckBoxHeader check = (CheckBoxHeader)table.getColumnModel().getColumn(2).getHeaderRenderer().getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 2);
					check.setSelected(b);
                    GroupableTableHeader header = (GroupableTableHeader) table.getTableHeader();
            		header.revalidate();
            		header.repaint();
                	table.revalidate();
                	table.repaint();
	            } 
	        }; 
	    SwingUtilities.invokeLater(checkRunnable);
	   }
	
	public CheckBoxHeader getFixedColumnCheckBox(){
		CheckBoxHeader check = (CheckBoxHeader)table.getColumnModel().getColumn(2).getHeaderRenderer().getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 2);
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
