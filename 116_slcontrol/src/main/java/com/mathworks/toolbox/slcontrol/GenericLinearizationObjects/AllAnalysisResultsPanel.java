/*
 * Builds a Swing panel that holds a two-column table of analysis results above a right-aligned
 * delete button, with empty panels padding the other border sides. The constructor reads the
 * button label and column headers from '|'-separated resource strings, then CreateTable builds the
 * model, table and scroll pane and sets column widths. The table starts with no rows. Other code
 * reaches the model, table and button through the getters, and calls UpdateTable after changing
 * the model so the table repaints.
 */
package com.mathworks.toolbox.slcontrol.GenericLinearizationObjects;

import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class AllAnalysisResultsPanel extends JPanel {
	
	private  ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask", Locale.getDefault());
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();
	private static final String key1 = "analysisselector.";
	
	AttributiveCellTableModel TableModel;
	JTable AnalysisResultsTable;
	JButton  DeleteButton;
	int HeaderWidths[];
		
	public AllAnalysisResultsPanel()
	{
		// Commands[0] becomes the delete button's label, so the resource value must yield at least
		// one token or the array access throws.
		String [] Commands = utils.tokenize(resources.getString(key1 + "labels") , "|");
		// CreateTable runs first and sets TableModel, AnalysisResultsTable and HeaderWidths as
		// side effects.
		JScrollPane scrollPane = CreateTable();
     	DeleteButton = new JButton(Commands[0]);
		DeleteButton.setName("DeleteButton");
        JPanel ButtonPanel = new JPanel(false);
        ButtonPanel.add(DeleteButton);
        ButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        // These empty panels only fill the east, west and north slots of the BorderLayout, giving
        // margins around the table.
        JPanel rightpanel = new JPanel(false);
        JPanel leftpanel = new JPanel(false);
        JPanel toppanel = new JPanel(false);
        
        this.setLayout(new BorderLayout(5,10));
        add(ButtonPanel, BorderLayout.SOUTH);
        add(scrollPane, BorderLayout.CENTER);
        add(rightpanel, BorderLayout.EAST);
        add(leftpanel, BorderLayout.WEST);
        add(toppanel, BorderLayout.NORTH);
    
	}
	/**
	 * Reassigns TableModel and AnalysisResultsTable on every call, so the getters refer to the
	 * table from the latest call.
	 */
	public JScrollPane CreateTable()
	{
		String []Value =  utils.tokenize(resources.getString(key1+ "header") , "|");
		Object[][] data = new Object[0][2] ; 
		TableModel = new AttributiveCellTableModel(data,Value);
		// Preferred pixel widths for the two columns, read by initColumnSizes.
		HeaderWidths = new int[]{20,200};
		Boolean Edit[] = {Boolean.TRUE,Boolean.TRUE};
		TableModel.Editablecolumns = Edit;
        AnalysisResultsTable = new JTable(TableModel);
		AnalysisResultsTable.setName("AnalysisResultsTable");
        AnalysisResultsTable.setPreferredScrollableViewportSize(new Dimension(700,220));
        AnalysisResultsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Must follow the JTable construction because it reads columns from the table's column
        // model.
        initColumnSizes(AnalysisResultsTable, TableModel);
        JScrollPane scrollPane  = new JScrollPane(AnalysisResultsTable);
		return scrollPane;
        
	}
	
    private void initColumnSizes(JTable table, AttributiveCellTableModel model) {
        // Fixed at two columns, so the header string must yield at least two names or getColumn
        // throws.
        for (int i = 0; i < 2; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(HeaderWidths[i]); 
        }
    }
	public AttributiveCellTableModel getTableModel()
	{
		return TableModel;
	}
	public JButton getDeleteButton()
	{
		return DeleteButton;
	}
   public JTable getTable()
   {
	   return AnalysisResultsTable;
   }
   /**
    * Fires on the calling thread; unlike AnalysisIOPanel.UpdateTable it does not defer to the
    * event thread.
    */
   public void UpdateTable()
   {
		TableModel.fireTableDataChanged();
   }

}
