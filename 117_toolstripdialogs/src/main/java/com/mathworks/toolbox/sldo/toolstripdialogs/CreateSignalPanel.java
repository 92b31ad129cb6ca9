/*
 * Builds a panel that lays out a caller-supplied signal selector, an add button, a signals table
 * and a remove button, and keeps the remove button enabled only while a table row is selected.
 * Table selection changes reach widgetChanged through the inner listener. Callers reach the
 * buttons, the table and its link renderer through the getters. createWidgets must run before
 * initWidgets, which disables the buttons the former creates.
 */
package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class CreateSignalPanel
	extends MJPanel
	implements Mediator
{	
	/**
	 * Constant serialVersionUID prevents the compiler from generating 
	 * warnings if serialVersionUID is not defined explicitly
	 */
	private static final long		 			 serialVersionUID = 24362462L;

	private RequirementsTable 					 tblSignals;
	private MJPanel								 pnlSigSelector;
	private MJButton							 btnAdd;
	private MJButton							 btnRemove;
	private TableSelectionListener 				 lstnrSignalsTable;
	private static final ResourceBundle			 msgBundle = XMLMessageSystem.getBundle("sldo:dialogs");
	private int[] 								 RemoveColumns		   = new int [] {0};
	private String[]							 lblsSignalsTable  	   = new String[] { "", 
																					  msgBundle.getString("lblSignal") };
	private URLTableCellRenderer                 rURL = new URLTableCellRenderer();
    
	public CreateSignalPanel(MJPanel pnlSigSelector) {
		super();
		this.pnlSigSelector = pnlSigSelector;
		createWidgets();
		initWidgets();
	}
	
	public void createWidgets() {
		setName("pnlCreateSignal");
		
		btnAdd = new MJButton(">>");
		btnAdd.setName("btnAdd");
		
		btnRemove = new MJButton("X");	
		btnRemove.setName("btnRemove");
		btnRemove.setToolTipText(msgBundle.getString("lblSignalEditor_Remove"));
		
		tblSignals = new RequirementsTable(lblsSignalsTable);
		tblSignals.setName("tblSelectSignals");
		
		TableColumnModel tcm = tblSignals.getColumnModel();
		
		// The renderer is attached while view indexes still match the header array; once column 0
		// is removed below, the signal column shifts to view index 0.
		tcm.getColumn(1).setCellRenderer(rURL);
        // Add mouse listener for clickable URL. 
        tblSignals.addMouseListener(rURL);
		
		for (int i = 0; i < RemoveColumns.length; i++) {
			// TableColumnModel.removeColumn only hides a column from the view; its values stay in
			// the table model, so the first data column (a Boolean in the sample in main) is kept
			// but not shown.
			tcm.removeColumn(tcm.getColumn(RemoveColumns[i]));					 
		}
		
		lstnrSignalsTable = new TableSelectionListener(tblSignals);
		tblSignals.getSelectionModel().addListSelectionListener(lstnrSignalsTable);
		
		MJScrollPane scrlSignalsTable = new MJScrollPane(tblSignals);
		scrlSignalsTable.getViewport().setBackground(tblSignals.getBackground());
		// Height fits about seven rows with one extra pixel each, for example (16 + 1) * 7 = 119
		// pixels; the minimum below is (16 + 1) * 2 = 34.
		scrlSignalsTable.setPreferredSize(new Dimension(scrlSignalsTable.getPreferredSize().width,
														(tblSignals.getRowHeight() + 1) * 7));
		scrlSignalsTable.setMinimumSize(new Dimension(scrlSignalsTable.getMinimumSize().width,
													  (tblSignals.getRowHeight() + 1) * 2));
		
		
		
		// Columns 1 and 3 share extra width while columns 2 and 4 keep the buttons at preferred
		// width; the selector and the table span all four rows, and both buttons sit in row 2.
		setLayout(new FormLayout("f:d:g, f:p, f:d:g, f:p",
								 "f:d:g, f:p, f:d:g, f:p"));
		
		CellConstraints cc = new CellConstraints();
		cc.insets = new Insets(2,2,2,2);

		add(pnlSigSelector, cc.rchw(1,1,4,1));
		add(btnAdd, 		cc.rc(2,2));
		add(scrlSignalsTable,  		cc.rchw(1,3,4,1));	
		add(btnRemove,      cc.rc(2,4));
	}	
	
	public void initWidgets() {
		//disable add and remove buttons by default (remove is enabled when a table row selection exists)
		btnAdd.setEnabled(false);
		btnRemove.setEnabled(false);
	}
	
	//-----------Mediator----------------------------------------------------------------//
	//enables the remove button while a signal row is selected
	public void widgetChanged(JComponent widget) {	
		if (widget == tblSignals) {
			// getSelectedRow returns -1 when nothing is selected, so any selection enables
			// removal.
			if (tblSignals.getSelectedRow() > -1) {
				btnRemove.setEnabled(true);
			} else {
				btnRemove.setEnabled(false);
			}
		}
	}
	
	public RequirementsTable getSignalsTable() {
		return tblSignals;
	}
	
	public MJButton getAddButton() {
		return btnAdd;
	}
	
	public MJButton getRemoveButton () {
		return btnRemove;
	}
	
	public URLTableCellRenderer getTableCellRenderer() {
		return rURL;
	}
    
    private class TableSelectionListener
        implements ListSelectionListener
    { 
        MJTable table;
        
        TableSelectionListener(MJTable table) {
            this.table = table;
        }

        public void valueChanged(ListSelectionEvent e) {
            widgetChanged(table);
        }
    }
	
	/**
	 * Standalone demo that uses a label as the selector and loads two sample rows so the layout
	 * can be viewed in a frame.
	 */
	public static void main(String[] args) {

		MJPanel test = new MJPanel();
		MJLabel lbl = new MJLabel("Signal Selector");
		test.add(lbl);
	
		CreateSignalPanel pnlSignal = new CreateSignalPanel(test);
		RequirementsTable tbl = pnlSignal.getSignalsTable();
		
		Object[][] inData = new Object[][] {{new Boolean(false), new String[] {"scdaircraft/Aircraft:4"}},
											{new Boolean(true), new String[] {"scdaircraft/Aircraft:1"}}};
		
		tbl.setData(inData);
		
		MJFrame testFrame = new MJFrame("Unit Test - Signal Creator Panel");
		testFrame.getContentPane().add("Center", pnlSignal);
		testFrame.pack();
		testFrame.setLocationRelativeTo(null);
		testFrame.setVisible(true);
	}
}
