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
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel listing design requirements in a table, with new and edit buttons beside it and a
 * collapsible detail pane below. It is its own Mediator, so table selection changes arrive in
 * widgetChanged.
 */
public class ConfigRequirementsPanel extends MJPanel implements Mediator {

	private static final long serialVersionUID = 24362462L;

	// UI Components
	private RequirementsTable tblReqs;
	private MJScrollPane scrlReq;
	private TogglePanel pnlReqDetail;
	private MJButton btnEditRequirement;
	private MJButton btnNewRequirement;
	private MJLabel lblDesignRequirements;
	private JEditorPane edtDetail;
	private ViewportWithMessage msgViewport;

	private String[] lblsReqsTable; // displayed columns

	// Listeners
	private TableSelectionListener lstnrModelReqs; // listens for selection changes

	// Message Bundle
	private static final ResourceBundle msgBundle = XMLMessageSystem.getBundle("sldo:dialogs");

	// Default table labels
	private static final String[] defaultReqsTableLabels = { "", msgBundle.getString("lblRequirements") };

	// Explorer utilities used only for calling methods through the event queue
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();

	/*
	 * Default constructor
	 */
	public ConfigRequirementsPanel() {

		// The first column header is left empty; the second shows the localized requirements
		// label.
		this(defaultReqsTableLabels);

	}

	/*
	 * Constructor. Accepts the column labels of the requirements table
	 */
	public ConfigRequirementsPanel(String[] lblsReqsTable) {

		// Store labels for requirements table
		this.lblsReqsTable = lblsReqsTable;

		// Create and initialize the UI components
		createWidgets();
		// initWidgets sets state on the buttons and toggle panel that createWidgets builds, so it
		// has to run second.
		initWidgets();

	}

	/*
	 * Creates the UI widgets on the required panel
	 */
	public void createWidgets() {

		// Set up panel
		setName("pnlConfigRequirements");

		// Create title label for design requirements table
		lblDesignRequirements = new MJLabel(
				msgBundle.getString("lblConfigRequirementsDialog_DesignRequirements"));
		Font font = lblDesignRequirements.getFont();
		lblDesignRequirements.setFont(font.deriveFont((Font.BOLD), font.getSize2D() + 1.5f));

		// Create requirements table
		tblReqs = new RequirementsTable(lblsReqsTable);
		lstnrModelReqs = new TableSelectionListener(tblReqs);
		tblReqs.getSelectionModel().addListSelectionListener(lstnrModelReqs);

		// Create message viewport and add requirements table to it
		msgViewport = new ViewportWithMessage();
		msgViewport.setView(tblReqs);

		// Create scroll pane containing the message viewport
		scrlReq = new MJScrollPane();
		scrlReq.setViewport(msgViewport);
		// Preferred height fits seven rows, each allowed one pixel more than the row height. With
		// a 16 pixel row this is (16 + 1) * 7 = 119. The minimum below keeps two rows: (16 + 1) *
		// 2 = 34.
		scrlReq.setPreferredSize(new Dimension(scrlReq.getPreferredSize().width,
				(tblReqs.getRowHeight() + 1) * 7));
		scrlReq.setMinimumSize(new Dimension(scrlReq.getMinimumSize().width,
				(tblReqs.getRowHeight() + 1) * 2));

		// Create 'Add requirement' button
		btnNewRequirement = new MJButton("+");
		btnNewRequirement.setName("btnNewRequirement");

		// Create 'Edit requirement' button
		btnEditRequirement = new MJButton("E");
		btnEditRequirement.setName("btnEditRequirement");

		// Create text area for requirement details
		edtDetail = new JEditorPane();
		edtDetail.setContentType("text/html");
		edtDetail.setEditable(false);
		edtDetail.setName("edtDetail");
		MJScrollPane sp = new MJScrollPane(edtDetail);
		// The detail pane copies the table pane's sizes, so this has to follow the sizing of
		// scrlReq above.
		sp.setPreferredSize(scrlReq.getPreferredSize());
		sp.setMinimumSize(scrlReq.getMinimumSize());

		MJPanel pnlReqDetail_inner = new MJPanel(new BorderLayout());
		pnlReqDetail_inner.add(sp, BorderLayout.CENTER);

		// Create toggle panel for details panel
		pnlReqDetail = new TogglePanel(pnlReqDetail_inner, msgBundle.getString("lblDetail"));

		// Set panel layout
		this.setLayout(new FormLayout("2dlu, f:d:g, 2dlu, f:p, 2dlu",
				"2dlu, f:p, 2dlu, f:p, 10dlu, f:p, f:d:g, 2dlu, f:d, 2dlu"));
		CellConstraints cc = new CellConstraints();

		// Add widgets to panel
		this.add(lblDesignRequirements, cc.rc(2, 2, "default, center"));
		// The table spans rows 4 to 7. Row 7 is the only growing row, so the table takes all extra
		// height while the edit and new buttons stay at rows 4 and 6 beside it.
		this.add(scrlReq, cc.rchw(4, 2, 4, 1));
		this.add(btnEditRequirement, cc.rc(4, 4));
		this.add(btnNewRequirement, cc.rc(6, 4));
		this.add(pnlReqDetail, cc.rc(9, 2));

	}

	/*
	 * Initializes the UI widgets on the required panel
	 */
	public void initWidgets() {

		// Initialize buttons
		btnNewRequirement.setEnabled(true);
		// Edit stays disabled until a row is selected; widgetChanged keeps it in step with the
		// selection afterwards.
		btnEditRequirement.setEnabled(false);

		// Collapse details toggle panel
		pnlReqDetail.setOpen(false);

	}

	/*
	 * Method triggered when selections are made within the requirements table
	 */
	public void widgetChanged(JComponent changedWidget) {

		if (changedWidget == tblReqs) {
			// getSelectedRow returns -1 when the selection is cleared, which also covers an empty
			// table.
			if (tblReqs.getSelectedRow() > -1) {
				btnEditRequirement.setEnabled(true);
			} else {
				btnEditRequirement.setEnabled(false);
			}
		}

	}

	/*
	 * Provides access to the requirements table label
	 */
	public MJLabel getRequirementsTableLabel() {

		return lblDesignRequirements;

	}

	/*
	 * Provides access to the requirements table
	 */
	public RequirementsTable getRequirementsTable() {

		return tblReqs;

	}

	/*
	 * Provides access to the 'New requirement' button
	 */
	public MJButton getNewRequirementButton() {

		return btnNewRequirement;

	}

	/*
	 * Provides access to the 'Edit requirement' button
	 */
	public MJButton getEditRequirementButton() {

		return btnEditRequirement;

	}

	/*
	 * Provides access to the requirement details editor pane
	 */
	public JEditorPane getRequirementDetailPane() {

		return edtDetail;

	}

	/*
	 * Provides access to the requirement details toggle panel
	 */
	public TogglePanel getDetailTogglePanel() {

		return pnlReqDetail;

	}

	/*
	 * Sets the requirements table message
	 */
	public void setMessage(final String msg) {

		Runnable runnable = new Runnable () {

			public void run() {

				msgViewport.setText(msg);
				repaint();

			}

		};

		// The viewport text is changed on the event thread, whatever thread calls this. getMessage
		// reads the text directly and can return the old text until the runnable has run.
		utils.invokeInEventThread(runnable);

	}

	/*
	 * Returns the requirements table message
	 */
	public String getMessage() {

		return msgViewport.getText();

	}

	/*
	 * Table selection listener
	 */
	private class TableSelectionListener implements ListSelectionListener {

		MJTable table;

		TableSelectionListener(MJTable table) {

			this.table = table;

		}

		/**
		 * This is called for every selection event, including ones still adjusting. widgetChanged
		 * only recomputes the button state, so repeated calls do no harm.
		 */
		public void valueChanged(ListSelectionEvent e) {

			widgetChanged(table);

		}

	}

	/*
	 * Main method for quick unit testing
	 */
	public static void main(String[] args) {

		ConfigRequirementsPanel panel = new ConfigRequirementsPanel();
		panel.getRequirementsTable().setData(new Object[][] {
				{ new Boolean(false), "scdaircraft/Check Gain and Phase Margins" },
				{ new Boolean(true), "Req1 (StepResponseEnvelope)" } });

		MJFrame frame = new MJFrame("Unit Test - Design Variables Panel");
		frame.getContentPane().add(BorderLayout.CENTER, panel);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

	}

}
