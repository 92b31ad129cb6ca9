package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Panel showing the selectable signals table, optionally followed by a caller-supplied add-signal
 * panel, a label and a ">>" button when that panel is given.
 */
public class SignalSelectorPanel extends MJPanel implements Mediator {
	private static final long serialVersionUID = 24362462L;

	// Widgets
	private SignalSelectorTable tblSignals;
	private MJPanel pnlSigSelector;
	private MJButton btnAdd;
	private MJLabel lblAddOutput;

	// Attributes
    private String [] lblsSignalsTable;
    private Boolean haveSigPanel;	// do we have the add signal panel
    
	private static final ResourceBundle msgBundle = XMLMessageSystem.getBundle("sldo:dialogs");
	/**
	 * The first column holds the check boxes, so its header is empty; only the signal column gets
	 * a header text.
	 */
	private static String[] defaultSignalsTableLabels = { "", msgBundle.getString("lblSignal")};
	
	public SignalSelectorPanel() {
		this( null, defaultSignalsTableLabels );	// default without the add signal panel
	}

	public SignalSelectorPanel(MJPanel pnlSigSelector) {
		this( pnlSigSelector, defaultSignalsTableLabels );
	}

	public SignalSelectorPanel(String[] lblsSigTable) {
		this( null, lblsSigTable);	// default without the add signal panel
	}

	public SignalSelectorPanel(MJPanel pnlSigSelector, String[] lblsSigTable) {
		this.pnlSigSelector = pnlSigSelector;
		this.lblsSignalsTable = lblsSigTable;
		// This flag alone decides the layout and whether the add button and label are created;
		// without a panel, getAddButton and getAddSignalLabel return null.
		this.haveSigPanel = pnlSigSelector != null;

		// createWidgets must run first, because initWidgets uses btnAdd, which createWidgets
		// creates.
		createWidgets();
		initWidgets();
	}

	/**
	 * Creates the contents of the panel.
	 */
	public void createWidgets() {
		// Assign a name to the panel
		this.setName("pnlSignalSelector");

		// The selectable signals "table"
		tblSignals = new SignalSelectorTable(lblsSignalsTable);
		tblSignals.setName("tblSelectSignals");
		
		// Set up the table resize to be based on the number of rows presented in the table: 
		// we want to show 7 rows if possible
		MJScrollPane scrSignals = new MJScrollPane(tblSignals);
		scrSignals.getViewport().setBackground(tblSignals.getBackground()); // So white table whitespace is visible
		// For a row height of 16 the preferred height is (16 + 1) * 7 = 119 pixels; the minimum
		// below is (16 + 1) * 2 = 34 pixels.
		scrSignals.setPreferredSize( new Dimension(scrSignals.getPreferredSize().width, 
												   (tblSignals.getRowHeight() + 1) * 7));
		// allow the table to shrink but only show 2 rows, so as not to be unusable as a selection table
		scrSignals.setMinimumSize( new Dimension(scrSignals.getMinimumSize().width, 
				   								 (tblSignals.getRowHeight() + 1) * 2));

		if (haveSigPanel) {
			// the add signal button
			btnAdd = new MJButton(">>");
			btnAdd.setName("btnAdd");
			
			lblAddOutput = new MJLabel(msgBundle.getString("lblSignalSelector_AddOutput"));
			
			// Configure the panel layout
			setLayout(new FormLayout("f:p, f:d:g, f:p", "f:d:g, 2dlu, f:p, f:d:g, f:p"));
			// The layout has three columns and five rows. Row 2 is a 2dlu gap, and rows 1 and 4
			// take the extra height. The table and the add-signal panel span all three columns,
			// the label sits at the left of row 3 and the button at the right of row 5.
			CellConstraints cc = new CellConstraints();
				
			add(scrSignals, cc.rchw(1, 1, 1, 3));
			add(lblAddOutput, cc.rc(3,1));
			add(pnlSigSelector, cc.rchw(4, 1, 1, 3));
			add(btnAdd, cc.rc(5,3));
		} else {
			setLayout(new FormLayout("f:d:g", "f:d:g"));
			add(scrSignals,  new CellConstraints().rc(1,1));
		}
	}

	/**
	 * Initializes the contents of the panel.
	 */
	public void initWidgets() {
		// btnAdd exists only when the add-signal panel was supplied.
		if (haveSigPanel) {
			btnAdd.setEnabled(true);
		}
		
	}

	/**
	 * Handles change of widget state due to a mouse click or keyboard interaction.
	 * This panel does not react to widget changes itself.
	 */
	public void widgetChanged(JComponent source) {
	}
	
    
// Accessor methods
	public SignalSelectorTable getSignalsTable() {
		return tblSignals;
	}	

	public MJButton getAddButton() {
		return btnAdd;
	}
	
	public MJLabel getAddSignalLabel() {
		return lblAddOutput;
	}
	
	public boolean getHaveSigPanel() {
		// The flag is set in every constructor, so unboxing it here never sees null.
		return haveSigPanel;
	}

	public static void main(String s[]) {

		// test with an add signal panel
		MJPanel pnlSigCreator = new MJPanel();
		MJLabel title = new MJLabel("Signal Selector");
		pnlSigCreator.add(title);
		SignalSelectorPanel pnl = new SignalSelectorPanel(pnlSigCreator);

		// Each row is a Boolean for the check box column and a String[] for the signal column,
		// which is the shape the table model asserts.
		pnl.getSignalsTable().setData( new Object[][] {
				{ new Boolean(false), new String[] {"scdaircraft/Aircraft:4"} },
				{ new Boolean(true),  new String[] {"scdaircraft/Aircraft:1"} }
		});
		MJFrame frame = new MJFrame("Unit Test - Signal Creator Panel");
		frame.getContentPane().add("Center", pnl);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
	
}
