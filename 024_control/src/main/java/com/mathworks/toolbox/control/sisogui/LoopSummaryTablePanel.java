/*
 * Shows loops in a two-column table of name and description, placed under a localized caption and
 * above a row of buttons. Rows start empty and UpdateTable replaces them as a whole; only the name
 * column is editable. The button row always holds the select-new-loop button. The design-plot
 * button exists only after addDesignPlotButton, so its getter returns null until then.
 */
package com.mathworks.toolbox.control.sisogui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.tableclasses.BasicTableModel;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class LoopSummaryTablePanel extends MJPanel { 

	/**
	 * Holds zero rows until setData replaces them.
	 */
	private BasicTableModel TableModel; 
	private MJTable Table;
	private MJButton SelectNewLoopButton;
	private MJButton DesignPlotButton;
	private Runnable runnable;
	private MJPanel ButtonPanel;
	
	private ResourceBundle resources = 
		ResourceBundle.getBundle("com.mathworks.toolbox.control.resources.SISOTool", 
								Locale.getDefault());

	private ExplorerUtilities utils = ExplorerUtilities.getInstance();

	// This constant must match the corresponding value in the resource file.
	private static final String key = "loopsummary."; 
	
	
    public LoopSummaryTablePanel() {
    	
    	setLayout(new BorderLayout(5, 10));

    	
    	String[] columnNames = {
    		resources.getString(key+"LoopName"), 
    		resources.getString(key+"LoopDescription"),
    	};
  
    	// Zero rows but two columns, so the column model exists before any loop data arrives.
    	Object[][] data = new Object[0][2];

    	TableModel = new BasicTableModel(data, columnNames);
    	Boolean[] editable = {Boolean.TRUE, Boolean.FALSE};
    	TableModel.Editablecolumns = editable;
    	
    	Table = new MJTable(TableModel);  	
    	Table.getTableHeader().setReorderingAllowed(false);
    	Table.setName("LoopSummaryTable");
    	// Tells the table to end an edit in progress when focus leaves it.
    	Table.putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE);
    	Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	Table.setColumnSelectionAllowed(false);
    	
    	//Set the column sizes
    	initColumnSizes();

    	MJScrollPane jscrollpane = new MJScrollPane(Table);

    	// Caption above the table, with the scroll pane filling the center and the buttons along
    	// the bottom.
    	add(new MJLabel(resources.getString(key+"LoopSummaryTableDescription")), BorderLayout.NORTH);
    	add(jscrollpane, BorderLayout.CENTER); 

    	SelectNewLoopButton = new MJButton(resources.getString(key+"SelectNewLoopButton"));
    	SelectNewLoopButton.setName("SelectNewLoopButton");
    	
    	ButtonPanel = new MJPanel();
    	ButtonPanel.add(SelectNewLoopButton);
    	
    	add(ButtonPanel ,BorderLayout.SOUTH);

	}
   
    
  public class CenterTextRenderer extends DefaultTableCellRenderer 
	implements TableCellRenderer 
	{
	  public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row, int column)
	  {
		  setHorizontalAlignment(JLabel.CENTER);
		  super.getTableCellRendererComponent(table, value, isSelected,
                                              hasFocus, row, column);
		  return this;
		}
	}
    
    private void initColumnSizes() { 
	
		// Preferred widths; the description column takes most of the initial width.
		int[] HeaderWidths = {5, 300}; 
		for (int i = 0; i < 2; i++) {
			Table.getColumnModel().getColumn(i).setPreferredWidth
		    (HeaderWidths[i]);
		}      		
	    }

    /**
     * Replaces all rows; EditorViewTablePanel passes the same array it reads the loop names from.
     */
    public void UpdateTable(Object[][] data) {
    	TableModel.setData(data);
    }

    /**
     * Each call creates a new button and adds it to the button panel, and getDesignPlotButton
     * returns the latest one.
     */
    public void addDesignPlotButton() {	        
    	DesignPlotButton = new MJButton(resources.getString(key+"ShowDesignPlotButton"));
    	DesignPlotButton.setName("DesignPlotButton");
    	ButtonPanel.add(DesignPlotButton);
    }

    public MJButton getDesignPlotButton() {
    	return DesignPlotButton;
    }

    public BasicTableModel getTableModel() {
		return TableModel;
    }

	public MJButton getSelectNewLoopButton() {
		return SelectNewLoopButton;
	}

	public MJTable getTable() {
		return Table;
	}
}
