/*
 * Builds a panel that shows a two-column table inside a scroll pane, with column headers read from
 * the SISOTool resource bundle. The table starts with no rows, and callers fill it through
 * getBlocksAndSignalTableModel. The model's Editablecolumns flags mark the first column as not
 * editable and the second as editable. Both columns are drawn by a renderer that centres the cell
 * text.
 */
package com.mathworks.toolbox.control.sisogui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.tableclasses.BasicTableModel;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class BlocksAndSignalLabelPanel extends MJPanel{
	
	private ResourceBundle resources;
	private ExplorerUtilities utils;
	
	BasicTableModel BlocksAndSignalTableModel;
	private MJScrollPane BlocksAndSignalTableScrollPane 	= new MJScrollPane();
	private MJTable BlocksAndSignalTable 					= new MJTable();
    
    private static final String key = "blocksigtable.";
//	----------------- Blocks&Sigs Panel ----------------//
  public BlocksAndSignalLabelPanel(){
	resources = ResourceBundle.getBundle("com.mathworks.toolbox.control.resources.SISOTool",Locale.getDefault());
    utils = ExplorerUtilities.getInstance();
	
	BlocksAndSignalTable.setPreferredScrollableViewportSize(new Dimension(700, 250));
	
	this.BlocksAndSignalTableScrollPane.setViewportView(BlocksAndSignalTable);
	
	this.setLayout(new BorderLayout(5,10));
	this.add(BlocksAndSignalTableScrollPane, BorderLayout.CENTER);

	// Zero rows and two columns, so the table is empty until a caller loads data into the model
	// returned by getBlocksAndSignalTableModel.
	Object[][] data = new Object[0][2];
	String[] headers = {resources.getString(key+"IdentifierHeader"), resources.getString(key+"NameHeader")};
	BlocksAndSignalTableModel = new BasicTableModel(data,headers);
	BlocksAndSignalTable.setModel(BlocksAndSignalTableModel);
	Boolean[] EditableColumns = {Boolean.FALSE, Boolean.TRUE};
	BlocksAndSignalTableModel.Editablecolumns = EditableColumns;
	
	// These column lookups depend on the columns the table created from the model just installed,
	// so they must stay after setModel.
	BlocksAndSignalTable.getColumnModel().getColumn(0).setCellRenderer(new MyTCRenderer());
	BlocksAndSignalTable.getColumnModel().getColumn(1).setCellRenderer(new MyTCRenderer());
	
	// Runs after the model is set because it also looks up columns by index.
	initColumnSizes();

	BlocksAndSignalTableScrollPane.setName("BlocksAndSignalTableScrollPane");
	BlocksAndSignalTable.setName("BlocksAndSignalTable");
	
  }
  
  //creates a horizontally centered table cell renderer
  public class MyTCRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value,
												   boolean isSelected, boolean hasFocus, int row, int column) {
		// The alignment is set on every call, before the superclass fills in the value, so each
		// cell is centred whatever state the shared renderer was left in.
		super.setHorizontalAlignment(SwingConstants.CENTER); 
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		return this;
	}
  }

  private void initColumnSizes() {
	// Both columns request the same 10-pixel preferred width, so neither starts out wider than the
	// other.
	Object[] longValues = {10, 10};

	// The bound of 2 matches the two headers given to the model; a third column would need a
	// longer longValues array.
	for (int i = 0; i < 2; i++) {
		BlocksAndSignalTable.getColumnModel().getColumn(i).setPreferredWidth(((Integer) longValues[i]).intValue());

	}
  }

	public BasicTableModel getBlocksAndSignalTableModel(){
		return this.BlocksAndSignalTableModel;
	}
	
	public MJTable getBlocksAndSignalTable(){
		return this.BlocksAndSignalTable;
	}

}
