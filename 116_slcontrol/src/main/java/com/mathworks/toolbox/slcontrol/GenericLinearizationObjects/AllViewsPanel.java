/*
 * Builds a panel listing views in a two-column table, with new-view and delete-view buttons
 * right-aligned below it and empty panels padding the other border sides. Button labels, tooltips
 * and column headers come from '|'-separated resource strings under the "viewselector." prefix.
 * The table starts with no rows and only its second column is editable. Other code fills the model
 * and attaches actions to the buttons through the getters.
 */
package com.mathworks.toolbox.slcontrol.GenericLinearizationObjects;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class AllViewsPanel extends MJPanel {
	
	private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask", Locale.getDefault());
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();
	private static final String key1 = "viewselector.";
	private MJPanel ButtonPanel = new MJPanel();
	private MJButton DeleteViewButton;
	private MJButton NewViewButton;
	/**
	 * This empty table is replaced in the constructor by one bound to ViewTableModel, so it is
	 * never shown.
	 */
	private MJTable ViewTable = new MJTable();
	private AttributiveCellTableModel ViewTableModel;
	
	
	/**
	 * Empty placeholders for the east, west and north slots of the BorderLayout, acting as
	 * margins.
	 */
	private MJPanel rightpanel = new MJPanel(false);
    private MJPanel leftpanel = new MJPanel(false);
    private MJPanel toppanel = new MJPanel(false);
    public AllViewsPanel()
	{
		// Labels and Tooltips share one index scheme: token 0 belongs to the new-view button and
		// token 1 to the delete button. Each string therefore needs at least two tokens.
		String [] Labels = utils.tokenize(resources.getString(key1 + "labels") , "|");
		String [] Tooltips = utils.tokenize(resources.getString(key1 + "tooltips") , "|");
        this.setLayout(new BorderLayout(20,10));
        
        DeleteViewButton = new MJButton(Labels[1]);
        NewViewButton = new MJButton(Labels[0]);
        
        // No rows and two columns; rows are added later through the model.
        Object[][] data = new Object[0][2] ;
        String []Value =  utils.tokenize(resources.getString(key1+ "headers") , "|");
        ViewTableModel = new AttributiveCellTableModel(data,Value);
        // The first column is read-only and the second is editable.
        Boolean Edit[] = {Boolean.FALSE,Boolean.TRUE};
        ViewTableModel.Editablecolumns = Edit;
        ViewTable = new MJTable(ViewTableModel);
        
        ViewTable.setName("ViewTable");
        ViewTable.setPreferredScrollableViewportSize(new Dimension(700,220));
        ViewTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Must come after ViewTable is replaced by the model-backed table, because it reads that
        // table's column model.
        initColumnSizes();
        
        this.add(new MJScrollPane(ViewTable), BorderLayout.CENTER);
        ButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        NewViewButton.setToolTipText(Tooltips[0]);
        NewViewButton.setName("NewViewButton");
        ButtonPanel.add(NewViewButton);
        DeleteViewButton.setToolTipText(Tooltips[1]);
        DeleteViewButton.setName("DeleteViewButton");
        ButtonPanel.add(DeleteViewButton);
        
                                   
		this.add(ButtonPanel, BorderLayout.SOUTH);
		this.add(rightpanel, BorderLayout.EAST);
        this.add(leftpanel, BorderLayout.WEST);
        this.add(toppanel, BorderLayout.NORTH);
	}    

    private void initColumnSizes() {
        // A narrow first column and a wide second one, in pixels.
        int[] HeaderWidths = {20,200};
        
        // Fixed at two columns, so the headers string must supply at least two names.
        for (int i = 0; i < 2; i++) {
            TableColumn column = ViewTable.getColumnModel().getColumn(i);
            column.setPreferredWidth(HeaderWidths[i]); 
        }
    }
   
    public MJTable getViewTable()
    {
    	return ViewTable; 
    }
    public AttributiveCellTableModel getViewTableModel()
    {
    	return ViewTableModel;
    }
    public MJButton getDeleteViewButton()
    {
    	return DeleteViewButton;
    }
    public MJButton getNewViewButton()
    {
    	return NewViewButton;
    }
    
    
}
