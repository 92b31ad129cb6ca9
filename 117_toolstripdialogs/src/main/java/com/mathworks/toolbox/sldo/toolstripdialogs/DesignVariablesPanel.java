/*
 * Builds a design-variables editor with four parts: a table of variables in a viewport that can
 * overlay a message, a collapsible detail section, a column of buttons, and a variable selector
 * panel on the right that can be shown or hidden. widgetChanged is the single mediator. The
 * show-selector button and the selection listeners on both tables route into it, and it toggles
 * the selector, enables remove and update from the variables table selection, and enables add from
 * the selector table selection. Showing or hiding the selector also resizes the enclosing dialog
 * or frame through paintParentDialog. createWidgets must run before initWidgets, which sets the
 * starting hidden and disabled states.
 */
package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DesignVariablesPanel
	extends MJPanel
	implements Mediator
{	
	/**
	 * Constant serialVersionUID prevents the compiler from generating 
	 * warnings if serialVersionUID is not defined explicitly
	 */
	private static final long		 			 serialVersionUID = 24362462L;

	private DesignVariablesTable 				 tblVars;
	private MJScrollPane 						 scrlVars; 
	private MJButton							 btnAdd;
	private MJButton							 btnRemove;
	private MJButton							 btnShowSelector;
	private MJButton							 btnUpdateModelValues;
	private TogglePanel         				 pnlDetail;
	private DetailPanel 						 pnlDetailContent;
	private VariableSelectorPanel 				 pnlSelector;
	private ViewportWithMessage     			 msgViewport;
	private TableSelectionListener 				 lstnrDesignVariables;
	private TableSelectionListener 				 lstnrDesignVariablesSelector;
	private static final ResourceBundle			 msgBundle = XMLMessageSystem.getBundle("sldo:dialogs");
	/**
	 * Both tooltips are loaded once so the toggle can swap them on each show or hide.
	 */
	private static final String					 ttipShowSelector = msgBundle.getString("ttipDesignVariable_ShowSelector");
	private static final String					 ttipHideSelector = msgBundle.getString("ttipDesignVariable_HideSelector");
	/**
	 * The first header is blank; the sample data in main puts a Boolean flag in that column.
	 */
	private String[]							 lblsDesignVariables = new String[] { "",
																					  msgBundle.getString("lblDesignVariableTable_Variables"), 
																					  msgBundle.getString("lblDesignVariableTable_Value"), 
																					  msgBundle.getString("lblDesignVariableTable_Minimum"),
																					  msgBundle.getString("lblDesignVariableTable_Maximum"),	
																				      msgBundle.getString("lblDesignVariableTable_Scale")};
	/**
	 * Used by setMessage to hand its update to the event thread.
	 */
	private ExplorerUtilities					 utils = ExplorerUtilities.getInstance();

	public DesignVariablesPanel() {
		super();
		createWidgets();
		initWidgets();
	}
	
	public void createWidgets() {
		setName("pnlDesignVariables");
		
		//DesignVariables Table
		tblVars = new DesignVariablesTable(lblsDesignVariables);
		lstnrDesignVariables = new TableSelectionListener(tblVars);
		tblVars.getSelectionModel().addListSelectionListener(lstnrDesignVariables);
		
		//viewport that can show a message over the table
		msgViewport = new ViewportWithMessage();
		// The table sits in the message viewport, which is then installed in the scroll pane, so
		// setMessage can draw text over the table area.
		msgViewport.setView(tblVars);

        //scroll pane to hold data table
		scrlVars = new MJScrollPane();
		scrlVars.setViewport(msgViewport);
		// Preferred height fits about seven rows with one extra pixel each, for example (16 + 1) *
		// 7 = 119 pixels; the minimum is a single row, 17 pixels.
		scrlVars.setPreferredSize(new Dimension(scrlVars.getPreferredSize().width,
				                                (tblVars.getRowHeight() + 1) * 7));
		scrlVars.setMinimumSize(new Dimension(scrlVars.getMinimumSize().width,
											  (tblVars.getRowHeight() + 1) * 1));
	
		//create selector panel
		//create selector table
		pnlSelector = new VariableSelectorPanel();
		// The selector table gets its own listener so widgetChanged can tell its selections apart
		// from those of the variables table by identity.
		DesignVariablesSelectorTable tbl = pnlSelector.getSelectorTable();
		lstnrDesignVariablesSelector = new TableSelectionListener(tbl);
		tbl.getSelectionModel().addListSelectionListener(lstnrDesignVariablesSelector);
		
		btnAdd = new MJButton("<<");
		btnAdd.setName("btnAdd");
		btnAdd.setToolTipText(msgBundle.getString("ttipDesignVariable_Add"));
		
		btnRemove = new MJButton("X");	
		btnRemove.setName("btnRemove");
		btnRemove.setToolTipText(msgBundle.getString("ttipDesignVariable_Remove"));
		
		btnShowSelector = new MJButton("+");
		btnShowSelector.setName("btnShowSelector");
		btnShowSelector.setToolTipText(ttipShowSelector);
		// Clicks go through widgetChanged so showSelector and the button share one toggle path.
		btnShowSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				widgetChanged(btnShowSelector);
			}
		});
		
		btnUpdateModelValues = new MJButton(msgBundle.getString("btnUpdateModelVariables"));
		btnUpdateModelValues.setName("btnUpdateModelValues");

		pnlDetailContent = new DetailPanel();
		pnlDetail = new TogglePanel(pnlDetailContent, 
				                    msgBundle.getString("lblDesignVariable_VariableDetail"));
		pnlDetail.setName("pnlDetail");
		// The detail section starts collapsed.
		pnlDetail.setOpen(false);
		// The used-by list takes the same preferred and minimum sizes as the variables table
		// scroll pane.
		pnlDetailContent.getUsedByScrollPane().setPreferredSize(scrlVars.getPreferredSize());
		pnlDetailContent.getUsedByScrollPane().setMinimumSize(scrlVars.getMinimumSize());
		
		// Column 1 grows with the window, columns 2 and 3 keep preferred widths for the buttons,
		// and column 4 holds the selector; the growing odd rows spread the buttons over rows 2, 4,
		// 6 and 8.
		setLayout(new FormLayout("f:d:g, f:p, f:p, f:d",
								 "f:d:g, f:p, f:d:g, f:p, f:d:g, f:p, f:d:g, f:p, f:d"));
		
		CellConstraints cc = new CellConstraints();
		cc.insets = new Insets(2,2,2,2);

		// The table spans rows 1 to 7 over columns 1 and 2, leaving row 8 for the update button
		// and row 9 for the detail section.
		add(scrlVars,  			cc.rchw(1,1,7,2));
		add(pnlDetail, 			cc.rchw(9,1,1,2));
		add(btnShowSelector,    cc.rc(2,3));
		add(btnAdd,      cc.rc(4,3));
		add(btnRemove,      cc.rc(6,3));
		add(pnlSelector, 		cc.rchw(1,4,9,1));
		// The shared constraints object keeps these insets for later adds, so only the update
		// button is placed without padding.
		cc.insets = new Insets(0,0,0,0);
		add(btnUpdateModelValues,  		cc.rc(8,2));
	}	
	
	public void initWidgets() {
		//disable buttons by default (they are enabled when a table row selection exists)
		btnAdd.setEnabled(false);
		// The add button belongs with the selector and is shown and hidden together with it in
		// widgetChanged.
		btnAdd.setVisible(false);
		pnlSelector.setVisible(false);
		btnRemove.setEnabled(false);
		btnUpdateModelValues.setEnabled(false);
	}
	
	//-----------Mediator----------------------------------------------------------------//
	//toggles the selector panel and enables buttons according to table selections
	public void widgetChanged(JComponent widget) {	
		if (widget == btnShowSelector) {
			// The new size starts from the panel's current size and is widened or narrowed by the
			// selector's width before the enclosing window is resized.
			Dimension d = getSize();
			if (pnlSelector.isVisible()) {
				pnlSelector.setVisible(false);
				btnAdd.setVisible(false);
				btnShowSelector.setToolTipText(ttipShowSelector);
				// Hiding subtracts the selector's laid-out width, while showing adds its preferred
				// width because a hidden panel may have no laid-out size yet; for example, a
				// 500-pixel panel with a 300-pixel preferred selector asks for 800.
				d.width -= pnlSelector.getSize().width;				
			} else {
				pnlSelector.setVisible(true);
				btnAdd.setVisible(true);
				btnShowSelector.setToolTipText(ttipHideSelector);
				d.width += pnlSelector.getPreferredSize().width;
				
			}
			// Marks the layout stale so the validate in paintParentDialog lays the panel out again
			// with the selector's new visibility.
			invalidate();
			paintParentDialog(d);
		}
		
		if (widget == tblVars) {
			// getSelectedRow returns -1 with no selection, so any selected variable enables both
			// remove and update.
			if (tblVars.getSelectedRow() > -1) {
				btnRemove.setEnabled(true);
				btnUpdateModelValues.setEnabled(true);
			} else {
				btnRemove.setEnabled(false);
				btnUpdateModelValues.setEnabled(false);
			}
		}
		
		if (widget == pnlSelector.getSelectorTable()) {
			if (pnlSelector.getSelectorTable().getSelectedRow() > -1) {
				btnAdd.setEnabled(true);
			} else {
				btnAdd.setEnabled(false);
			}
		}
	}
	
	public DesignVariablesTable getVariablesTable() {
		return tblVars;
	}
	public DesignVariablesSelectorTable getSelectorTable() {
		return pnlSelector.getSelectorTable();
	}
	
	public MJButton getAddButton() {
		return btnAdd;
	}
	
	public MJButton getRemoveButton () {
		return btnRemove;
	}
	
	public MJButton getUpdateModelButton () {
		return btnUpdateModelValues;
	}
	
	public MJButton getShowSelectorButton() {
		return btnShowSelector;
	}

	public MJTextField getVariableExpressionTextField() {
		return pnlSelector.getVariableExpressionField();
	}
	
	/**
	 * returns MJ objects which make up details panel
	 */
	public DetailPanel getDetailPanel() {
		return pnlDetailContent;
	}
	
	/**
	 * returns TogglePanel which wraps detail panel
	 */
	public TogglePanel getDetailTogglePanel() {
		return pnlDetail;
	}
	
	public TogglePanel getExpressionTogglePanel() {
		return pnlSelector.getExpressionPanel();
	}

	/**
	 * show must not be null, since it is unboxed for the comparison; the toggle runs only when
	 * visibility differs, so repeated calls with the same value do nothing.
	 */
	public void showSelector(Boolean show) {
		if (pnlSelector.isVisible() != show) {
			widgetChanged(btnShowSelector);
		}
	}

	public void setMessage(String msg) {
        // Copied into a final local so the anonymous Runnable may capture it.
        final String msgToSet = msg;
        Runnable uotSetMessageText = new Runnable() {
            public void run() {
                msgViewport.setText(msgToSet);
                DesignVariablesPanel.this.repaint();
            }
        };
		utils.invokeInEventThread(uotSetMessageText);
	}

	public String getMessage() {
		return msgViewport.getText();
	}
	
	/**
	 * Walks up the parent chain to the nearest Dialog or Frame, adds that window's size beyond
	 * this panel to newSize, then resizes, validates and repaints the window; without such an
	 * ancestor nothing changes. For example, a 520 by 420 dialog around a 500 by 380 panel gives
	 * an offset of 20 by 40, so a requested 800 by 380 becomes 820 by 420. newSize is changed in
	 * place.
	 */
	public void paintParentDialog(Dimension newSize) {
		Component nextParent = this;
		Dimension thisPanelSize = new Dimension(0,0);
		Dimension thisSize = this.getSize();
		Dimension sizeOffset = new Dimension(0,0); 
		
		while(nextParent != null) {
    		if (nextParent instanceof Dialog) {
    			thisPanelSize = nextParent.getSize();
    			sizeOffset.height = thisPanelSize.height - thisSize.height;
    			sizeOffset.width = thisPanelSize.width - thisSize.width;
    			
    			newSize.height += sizeOffset.height;
    			newSize.width += sizeOffset.width;
    			
    			//need to set size then call validate
    			nextParent.setSize(newSize);
    			nextParent.validate();
    			((Dialog)nextParent).repaint();
    			
    			break;
    		} 
    		if (nextParent instanceof Frame) {
    			thisPanelSize = nextParent.getSize();
    			sizeOffset.height = thisPanelSize.height - thisSize.height;
    			sizeOffset.width = thisPanelSize.width - thisSize.width;
    			
    			newSize.height += sizeOffset.height;
    			newSize.width += sizeOffset.width;
    			
    			//need to set size then call validate
    			nextParent.setSize(newSize);
    			nextParent.validate();
    			((Frame)nextParent).repaint();
    			break;
    			
    		}
    		else {
    			//search up the tree
    			nextParent = nextParent.getParent();
    		}
    	}
	}
    
    /**
     * Forwards each selection change on its table to widgetChanged, which picks its action by
     * comparing the table with its known widgets.
     */
    private class TableSelectionListener
        implements ListSelectionListener
    { 
        JTable table;
        
        TableSelectionListener(JTable table) {
            this.table = table;
        }

        public void valueChanged(ListSelectionEvent e) {
            widgetChanged(table);
        }
    }
    
    /**
     * Content of the detail toggle panel: the selected variable's name on the first row and an
     * HTML list of where it is used below.
     */
    public class DetailPanel
    	extends MJPanel
    {
		/**
    	 * Constant serialVersionUID prevents the compiler from generating 
    	 * warnings if serialVersionUID is not defined explicitly
    	 */
    	private static final long		 			 serialVersionUID = 24362462L;

    	private MJLabel		lblDesignVariable = new MJLabel(msgBundle.getString("lblDesignVariable_DetailVariableName"));
    	private MJLabel		lblVariableName = new MJLabel();
    	private MJLabel		lblUsedBy = new MJLabel(msgBundle.getString("lblDesignVariable_DetailUsedBy"));
    	private MJEditorPane		 edtUsedBy = new MJEditorPane();
		private MJScrollPane scrlUsedBy;
    
    	DetailPanel() {
    		super();
    		lblVariableName.setName("lbVariableName");
    		edtUsedBy.setName("txtUsedBy");
    		edtUsedBy.setContentType("text/html");
    		edtUsedBy.setEditable(false);

    		scrlUsedBy = new MJScrollPane(edtUsedBy);
    		
    		// Labels keep preferred size; the used-by scroll pane spans all three columns in the
    		// only growing row.
    		this.setLayout(new FormLayout("f:p, f:p, f:d:g",
    									  "f:p,f:p,f:d:g"));
    		
    		CellConstraints cc = new CellConstraints();
    		this.add(lblDesignVariable, cc.rc(1,1));
    		this.add(lblVariableName, cc.rc(1,2));
    		this.add(lblUsedBy, cc.rc(2,1));
    		this.add(scrlUsedBy, cc.rchw(3,1,1,3));	
    	}
    	
    	public MJEditorPane getUsedByPane() {
    		return edtUsedBy;
    	}
    	
    	public MJScrollPane getUsedByScrollPane() {
    		return scrlUsedBy;
    	}
    	
    	public MJLabel getVariableNameLabel() {
    		return lblVariableName;
    	}
    	
    	/**
    	 * Builds one anchor per entry, separated by line breaks, each styled with the name label's
    	 * font family, size, style and weight so the links match the label text. For example, two
    	 * entries give "<html>", the first anchor, "<BR>", the second anchor and "</html>"; an
    	 * empty array gives "<html></html>".
    	 */
    	public void setUsedBy(String[] models) {
    		String finalUsedBy = "<html>";
    		Font refFont = lblVariableName.getFont();
			for (int i=0; i < models.length; i++) {
				if (i > 0) {
					finalUsedBy += "<BR>";
				}
				finalUsedBy += "<a href=\"\", style=\"";
				finalUsedBy += "font-family: " + refFont.getFamily() + ";";
				finalUsedBy += "font-size: " + refFont.getSize() + "pt;";
				finalUsedBy += "font-style: " + (refFont.isItalic() ? "italic" : "normal") + ";";
				finalUsedBy += "font-weight: " + (refFont.isBold() ? "bold" : "normal");
				finalUsedBy += "\">";
				finalUsedBy += models[i];
				finalUsedBy += "</a>";
			}
			finalUsedBy += "</html>";
			edtUsedBy.setText(finalUsedBy);
    	}
    }
	
	/**
	 * Standalone demo that fills both tables and the detail section with sample data and shows the
	 * panel in a frame.
	 */
	public static void main(String[] args) {
		DesignVariablesPanel pnlDesignVariables = new DesignVariablesPanel();
		DesignVariablesTable tblVar = pnlDesignVariables.getVariablesTable();
		DesignVariablesSelectorTable tblSel = pnlDesignVariables.getSelectorTable();
		
		//set test data into the table and ensure it formats the table correctly
		Object[][] inDataTblVar = new Object[][] {{new Boolean(false), "Kp", "1", "-inf", "inf", "1"},
										{new Boolean(true), "Ki", "0", "-inf", "inf", "1"},
										{new Boolean(false), "Kd", "0", "-inf", "inf", "1"}};
		tblVar.setData(inDataTblVar);
		
		Object[][] inDataTblSel = new Object[][] {{"mFuel", "16000", new String[] {"scdaircraft/Fuel Mass"}},
										{"mVehicle", "16000", new String[] {"scdaircraft/Vehicle Mass"}},
										{"Kd", "0", new String[]{"scdaircraft/Velocity Controller"}},
										{"Ki", "0", new String[]{"scdaircraft/Velocity Controller"}},
										{"Kp", "1", new String[]{"scdaircraft/Velocity Controller"}},
										{"Kengine", "65400", new String[]{"scdaircraft/Engine thrust"}}};
		tblSel.setData(inDataTblSel);
		
		DetailPanel pnlDetail = pnlDesignVariables.getDetailPanel();
		pnlDetail.setUsedBy(new String[]{"scdaircraft/Velocity Controller"});

		MJFrame testFrame = new MJFrame("Unit Test - Design Variables Panel");
		testFrame.getContentPane().add("Center", pnlDesignVariables);
		testFrame.pack();
		testFrame.setLocationRelativeTo(null);
		testFrame.setVisible(true);
	}
}
