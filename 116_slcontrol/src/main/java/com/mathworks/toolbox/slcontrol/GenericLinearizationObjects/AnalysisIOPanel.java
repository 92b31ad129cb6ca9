/*
 * Builds a panel for editing input/output points in a six-column table, with an instruction label
 * above it and highlight, refresh and delete buttons below. Labels, button text, headers and the
 * five point-type names come from '|'-separated resource strings under "analysisio.". The
 * constructor reads those strings before building the table, because the combo editor and
 * IORenderer for column 4 copy the type names when created. UpdateTable posts a data-changed event
 * to the event thread and reuses one Runnable while it is still pending.
 */
package com.mathworks.toolbox.slcontrol.GenericLinearizationObjects;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;
import com.mathworks.toolbox.control.tableclasses.MyTruncateRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class AnalysisIOPanel extends MJPanel {
	public AttributiveCellTableModel IOTableModel;
	public MultiSpanCellTable IOTable;
	String OldBlock;
	/**
	 * Editor combo for column 4, filled in InitTable with the five point-type names.
	 */
	MJComboBox comboBox;
	/**
	 * Preferred pixel widths for the six columns, set in CreateTable and read by initColumnSizes.
	 */
	int[] HeaderWidths;
	/**
	 * The Runnable queued by UpdateTable that has not run yet; null when nothing is pending.
	 */
	private Runnable runnable;
	private  ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask", Locale.getDefault());    
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();
	private static final String key1 = "analysisio.";
	
	String[] comboStr ;
	String[] labelStr ;
	String[] buttonStr ;
	MJButton HighlightButton;
	MJButton DeletePointButton;
	MJButton RefreshSignalButton;
	private String NoIO;
    private String In;
	private String Out;
	private String InOut;
	private String OutIn;
	public MJLabel Instruct;
	
	public AnalysisIOPanel() {
		  // Button text, the type names and the label all index into these arrays. The combobox
		  // string needs five tokens, buttons needs three, and labels needs at least one.
		  comboStr = utils.tokenize(resources.getString(key1 + "combobox") , "|");
		  labelStr = utils.tokenize(resources.getString(key1 + "labels") , "|");
          buttonStr = utils.tokenize(resources.getString(key1 + "buttons") , "|");
          
          HighlightButton = new MJButton(buttonStr[0]);
		  DeletePointButton = new MJButton(buttonStr[1]);
		  RefreshSignalButton= new MJButton(buttonStr[2]);
		  
		  // The combo editor and IORenderer add these values as items when built, so they must be
		  // set before CreateTable runs.
		  NoIO = comboStr[0] ;
		  In = comboStr[1];
		  Out = comboStr[2]; 
		  InOut = comboStr[3];
		  OutIn = comboStr[4];
		  Instruct =new MJLabel(labelStr [0]);
    
	       MJScrollPane scrollPane = CreateTable();
	       this.setLayout(new BorderLayout(5,5));
	       this.add(scrollPane, BorderLayout.CENTER);
	       MJPanel toppanel = new MJPanel();
		   toppanel.setLayout(new FlowLayout(FlowLayout.LEFT , 10, 5 ));
		   toppanel.add(Instruct);
		   this.add(toppanel, BorderLayout.NORTH);
		   MJPanel ButtonPanel = new MJPanel();
		   ButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		   ButtonPanel.add(HighlightButton);
		   ButtonPanel.add(RefreshSignalButton);
		   ButtonPanel.add(DeletePointButton);
		   this.add(ButtonPanel, BorderLayout.SOUTH);
		
	}
	public MJScrollPane CreateTable()
	{
		String []Value =  utils.tokenize(resources.getString(key1+ "headers") , "|");
		
		// No rows and six columns; rows are added through IOTableModel.
		Object[][] data = new Object[0][6] ; 
		IOTableModel = new AttributiveCellTableModel(data,Value);
		// One sample value per column, handed to the model as longValues; the six entries line up
		// with the six columns.
		Object[] value = {Boolean.TRUE , "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ",new Integer(99), "SignalName", "Input Output" ,Boolean.TRUE  };
		// Column 1 is by far the widest.
		HeaderWidths = new int[]{3,200,5,10,25,5};
		IOTableModel.longValues = value;
		// Columns 0, 4 and 5 are editable; columns 1 to 3 are read-only.
		Boolean Edit[] = {Boolean.TRUE,Boolean.FALSE,Boolean.FALSE,Boolean.FALSE,Boolean.TRUE, Boolean.TRUE};
		IOTableModel.Editablecolumns = Edit;
        //Create a table with this data
		IOTable = new MultiSpanCellTable(IOTableModel);
        
		// Installs renderers, the column-4 editor and widths, so it must run after IOTable is
		// assigned.
		InitTable();
		
		MJScrollPane scrollPane  = new MJScrollPane(IOTable);
		return scrollPane;
        
	}
	
    private void initColumnSizes() {
        for (int i = 0; i < 6; i++) {
            TableColumn column = IOTable.getColumnModel().getColumn(i);
            column.setPreferredWidth(HeaderWidths[i]); 
        }
    }
	public void InitTable() {
		IOTable.setPreferredScrollableViewportSize(new Dimension(700,250));

        //  Don't allow selecting of columns
        IOTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        IOTable.setColumnSelectionAllowed(false);
        
       
        // Columns without their own renderer use AttributiveCellRenderer for Object cells.
        IOTable.setDefaultRenderer(Object.class,new AttributiveCellRenderer());
        
		//Create a truncated renderer
        IOTable.getColumnModel().getColumn(1).setCellRenderer(new MyTruncateRenderer());
 		
 		//Center align the DBlock ID and the port number
 		IOTable.getColumnModel().getColumn(2).setCellRenderer(new MyTCRenderer());
 		IOTable.getColumnModel().getColumn(3).setCellRenderer(new MyTCRenderer());
 		
   		// Column 4 holds the point type as one of the five name strings.
   		TableColumn column = IOTable.getColumnModel().getColumn(4);
        //Set up the editor for the IO point type cells. Create a combo box
        comboBox = new MJComboBox();
        // Items are added in the same order as IORenderer's items, so an index means the same type
        // in both the editor and the renderer.
        comboBox.addItem(In);
        comboBox.addItem(Out);
        comboBox.addItem(InOut);
        comboBox.addItem(OutIn);
        comboBox.addItem(NoIO);
        TableCellRenderer renderer = new IORenderer();
        column.setCellRenderer(renderer);
        column.setCellEditor(new DefaultCellEditor(comboBox));
        initColumnSizes();
		
	}
	
	/*
    Center cell alignment
*/
	public class MyTCRenderer extends AttributiveCellRenderer {
	/**
	 * Sets centered alignment on every call before the superclass fills in the cell, then returns
	 * this one component for every cell.
	 */
	public Component getTableCellRendererComponent (JTable t, Object o, boolean s, boolean f, int i, int j) {
	setHorizontalAlignment (javax.swing.SwingConstants.CENTER);
	super.getTableCellRendererComponent(t,o, s,f, i,j);
	return this;
	}


	}


	/*
	Combobox renderer for the IO point type cells
	*/
	private class IORenderer extends MJComboBox implements TableCellRenderer {
	public IORenderer() {
	    super();
	    addItem(In);
	    addItem(Out);
	    addItem(InOut);
	    addItem(OutIn);
	    addItem(NoIO);
	
	}

	/**
	 * One combo instance paints every cell in the column. It is recolored and reselected on each
	 * call, so it holds no per-cell state.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, 
	     boolean isSelected, boolean hasFocus, int row, int column) {
	  // Selected rows take the table's selection colors and other rows take its normal colors.
	  if (isSelected) {
	    setForeground(table.getSelectionForeground());
	    super.setBackground(table.getSelectionBackground());
	  } else {
	    setForeground(table.getForeground());
	    setBackground(table.getBackground());
	  }
	
	  // Select the current value
	  String IOPointValue = (String)value;
	  // Each branch maps a name to its position in the item list built in the constructor. A
	  // string matching none of the five names leaves whatever index the previous cell set.
	  if( IOPointValue.compareTo(In) == 0 )
	  {
		setSelectedIndex(0);
	  }
	  else if ( IOPointValue.compareTo(Out) == 0)
	  {
		  setSelectedIndex(1);
	  }
	  else if ( IOPointValue.compareTo(InOut) == 0)
	  {
		 setSelectedIndex(2);
	  }
	  else if ( IOPointValue.compareTo(OutIn) == 0)
	  {
		 setSelectedIndex(3);
	  }
	  else if ( IOPointValue.compareTo(NoIO) == 0)
	  {
		setSelectedIndex(4);
	  }
	  
	  
	  return this;
	}
	}
	public MJButton getHighlightButton()
	{
		return  HighlightButton;
	}
	 public MJButton getDeletePointButton() {
		return DeletePointButton;
	}
	 public MJButton getRefreshSignalButton() {
		return RefreshSignalButton;
	}
	
	/**
	 * Defers fireTableDataChanged to the event thread. If a Runnable is still pending it is queued
	 * again instead of creating a new one; the task clears the field when it runs, so the next
	 * call after that makes a fresh one.
	 */
	public void UpdateTable()
	{
    	Runnable r = runnable;
    	if ( r == null){
    		r = new Runnable (){
    			public void run() {
    		IOTableModel.fireTableDataChanged();
    		// The field is cleared only after firing, on the event thread.
    		runnable = null;
    			}
    		};
    		runnable = r;
        	}
        	SwingUtilities.invokeLater( r);
    }

}
