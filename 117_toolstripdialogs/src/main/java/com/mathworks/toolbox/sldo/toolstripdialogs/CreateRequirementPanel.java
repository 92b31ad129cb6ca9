package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Panel for creating a requirement. It has a name field and two collapsible steps, a requirement
 * editor and a source editor. Each time a step is toggled, the layout is rebuilt and the enclosing
 * window is resized.
 */
public class CreateRequirementPanel extends MJPanel implements Mediator {

	private static final long serialVersionUID = 24362462L;

	// Message IDs
	private String msgIDRequirementDescription;
	private String msgIDRequirementTitle;

	// Widgets
	private MultilineLabel lblRequirementDescription;
	private MJLabel lblRequirementTitle;
	private MJLabel lblRequirementName;
	private MJLabel lblRequirementParams;
	private MJTextField edtRequirementName;
	private MJPanel pnlRequirementEditor;
	private MJPanel pnlSourceEditor;
	private MJCheckBox chkPlotRequirement;
	private MJButton btnOK;
	private MJButton btnCancel;
	private MJButton btnHelp;
	private MJPanel pnlOkCancelHelp;
	private TogglePanel tpnlReqEditor;
	private TogglePanel tpnlSrcEditor;

	/**
	 * These hold a content size remembered when a step collapses. They start at zero, so the first
	 * expansion uses the content's preferred size.
	 */
	private Dimension szReqEditor = new Dimension(0, 0); // required space for the req editor panel
	private Dimension szSrcEditor = new Dimension(0, 0); // required space for the source editor panel

	// Message Bundle
	private static final ResourceBundle msgBundle = XMLMessageSystem.getBundle("sldo:dialogs");

	/*
	 * Constructor. Takes in the message IDs used to retrieve the description and title of the
	 * requirement type this panel is meant to work with.
	 */
	public CreateRequirementPanel(String msgIDRequirementDescription, String msgIDRequirementTitle) {

		// Save message IDs
		this.msgIDRequirementDescription = msgIDRequirementDescription;
		this.msgIDRequirementTitle = msgIDRequirementTitle;

		// Create and initialize the UI components
		createWidgets();
		initWidgets();

	}

	/*
	 * Creates the UI widgets on the required panel
	 */
	public void createWidgets() {

		// Set up panel
		setName("pnlCreateRequirement");

		// Create title label
		lblRequirementTitle = new MJLabel(msgBundle.getString(msgIDRequirementTitle));
		lblRequirementTitle.setHorizontalAlignment(SwingConstants.CENTER);
		Font font = lblRequirementTitle.getFont();
		lblRequirementTitle.setFont(font.deriveFont((Font.BOLD), font.getSize2D() + 1.5f));

		// Create description multi-line label
		lblRequirementDescription = new MultilineLabel(msgBundle.getString(msgIDRequirementDescription));

		// Create label for the requirement name editor
		lblRequirementName = new MJLabel(
				msgBundle.getString("lblCreateRequirementDialog_RequirementName"));

		// Create requirement name editor
		edtRequirementName = new MJTextField();
		edtRequirementName.setName("edtRequirementName");
		// Width is fixed at 120 pixels; height keeps the field's own preferred height.
		edtRequirementName.setMinimumSize(new Dimension(120, (int) edtRequirementName.getPreferredSize().getHeight()));
		edtRequirementName.setPreferredSize(new Dimension(120, (int) edtRequirementName.getPreferredSize().getHeight()));

		// Create label
		lblRequirementParams = new MJLabel("Signal Bound Parameters");
		// font is the title label's font from before it was made bold, so this matches the title
		// style.
		lblRequirementParams.setFont(font.deriveFont((Font.BOLD), font.getSize2D() + 1.5f));

		// Enforce size constraints on the description multi-line label
		Dimension dim = lblRequirementDescription.getPreferredSize();
		int maxWidth = 300;
		// Estimates wrapped lines at a 300 pixel width, plus one spare line. A preferred width of
		// 750 gives ceil(2.5 + 1) = 4 lines, each the height of one unwrapped line. The minimum
		// keeps a single line.
		int nRows = (int) Math.ceil((dim.getWidth() / maxWidth) + 1);
		int maxHeight = (int) (nRows * dim.getHeight());
		lblRequirementDescription.setPreferredSize(new Dimension(maxWidth, maxHeight));
		lblRequirementDescription.setMinimumSize(new Dimension(maxWidth, (int) dim.getHeight()));

		// Create requirement-specific panel
		pnlRequirementEditor = new MJPanel(new BorderLayout());
		// Create toggle panel containing the requirement editor
		tpnlReqEditor = new TogglePanel(pnlRequirementEditor, "Step 1:");
		tpnlReqEditor.setName("tpnlReqEditor");
		tpnlReqEditor.getToggleButton().setFont(font.deriveFont(Font.BOLD));
		tpnlReqEditor.getToggleButton().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				widgetChanged(tpnlReqEditor);

			}

		});

		// Create source-specific panel
		pnlSourceEditor = new MJPanel(new BorderLayout());
		// Create toggle panel containing the source editor
		tpnlSrcEditor = new TogglePanel(pnlSourceEditor, "Step 2:");
		tpnlSrcEditor.setName("tpnlSrcEditor");
		tpnlSrcEditor.getToggleButton().setFont(font.deriveFont(Font.BOLD));
		tpnlSrcEditor.getToggleButton().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				widgetChanged(tpnlSrcEditor);

			}

		});
		// Step 2 starts collapsed. This has to come before the setLayout call below, which reads
		// the toggle state.
		tpnlSrcEditor.setOpen(false);

		// Create plot checkbox
		chkPlotRequirement = new MJCheckBox(
				msgBundle.getString("lblCreateRequirementDialog_PlotRequirement"));
		chkPlotRequirement.setName("chkPlotRequirement");

		// Create buttons
		btnOK = new MJButton(msgBundle.getString("lblOK"));
		btnOK.setName("btnOK");
		btnCancel = new MJButton(msgBundle.getString("lblCancel"));
		btnCancel.setName("btnCancel");
		btnHelp = new MJButton(msgBundle.getString("lblHelp"));
		btnHelp.setName("btnHelp");

		// Create bottom panel containing the OK / cancel / help buttons
		pnlOkCancelHelp = new MJPanel();
		FormLayout bottomPanelLayout = new FormLayout("f:p, 2dlu, f:p, 2dlu, f:p", "f:p");
		CellConstraints cc = new CellConstraints();
		pnlOkCancelHelp.setLayout(bottomPanelLayout);
		pnlOkCancelHelp.add(btnOK, cc.rc(1, 1));
		pnlOkCancelHelp.add(btnCancel, cc.rc(1, 3));
		pnlOkCancelHelp.add(btnHelp, cc.rc(1, 5));

		// Set panel layout based on the toggle panel states
		setLayout();

	}

	/*
	 * Initializes the UI widgets on the required panel
	 */
	public void initWidgets() {

		// Nothing to initialize ...

	}

	/*
	 * Method triggered when selections are made within the panel
	 */
	public void widgetChanged(JComponent changedWidget) {

		// setLayout runs first, so the row specs match the new toggle state before togglePanel
		// invalidates and resizes.
		if(changedWidget == tpnlReqEditor) {

			setLayout();
			szReqEditor = togglePanel(tpnlReqEditor, szReqEditor);

		}

		if(changedWidget == tpnlSrcEditor) {

			setLayout();
			szSrcEditor = togglePanel(tpnlSrcEditor, szSrcEditor);

		}

	}

	/*
	 * Handles toggle panel expansion / collapse
	 */
	protected Dimension togglePanel(TogglePanel tpnlTogglePanel, Dimension spcPanel) {

		// When the step opens, the window grows by the larger of the remembered height and the
		// current content height plus insets. It widens only if content is wider than both the
		// remembered width and the current width. When it closes, the content's preferred height plus
		// insets and its width are stored in spcPanel in place and the height shrinks by that stored
		// height. Example: content 100
		// high with insets of 5 and 5, nothing remembered, grows the height by 110.
		Dimension dim = this.getSize();
		if(tpnlTogglePanel.getToggleButton().isSelected()) {

			int contentHeight = tpnlTogglePanel.getContentPanel().getPreferredSize().height + tpnlTogglePanel.getInsets().top + tpnlTogglePanel.getInsets().bottom;
			int contentWidth = tpnlTogglePanel.getContentPanel().getPreferredSize().width + tpnlTogglePanel.getInsets().left + tpnlTogglePanel.getInsets().right;

			if(spcPanel.height < contentHeight) {

				dim.height += contentHeight;

			} else {

				dim.height += spcPanel.height;

			}

			if(spcPanel.width < contentWidth) {

				dim.width = Math.max(dim.width, contentWidth);

			}

		} else {

			spcPanel.height = tpnlTogglePanel.getContentPanel().getPreferredSize().height + tpnlTogglePanel.getInsets().top + tpnlTogglePanel.getInsets().bottom;
			spcPanel.width = tpnlTogglePanel.getContentPanel().getPreferredSize().width;
			dim.height -= spcPanel.height;

		}

		// Allow updated layout to be correctly computed
		this.invalidate();
		// dim is this panel's size after the change; the owning window is sized around it.
		paintParentDialog(dim);

		return spcPanel;

	}

	/*
	 * Sets the panel layout depending on the open / collapsed state of each toggle panel
	 */
	protected void setLayout() {

		// Create component constraints essential for adding widgets to the layout
		CellConstraints cc = new CellConstraints();

		// Both toggle panels expanded
		if( tpnlReqEditor.getToggleButton().isSelected() & tpnlSrcEditor.getToggleButton().isSelected() ) {

			// Construct panel layout
			this.setLayout(new FormLayout(
					"4dlu, f:p, 2dlu, f:p, 2dlu, f:p:g, 2dlu, f:p, 4dlu", 
					"2dlu, f:p, 2dlu, f:d, 2dlu, f:p, 10dlu, f:d:g, 10dlu, f:d:g, 10dlu, f:p, 2dlu"));			
			// Add component widgets
			this.add(lblRequirementTitle, cc.rchw(2, 2, 1, 7, "default, center"));
			// Every branch puts the same components in the same cells and differs only in the row
			// specs. Adding a component again moves it rather than duplicating it.
			this.add(lblRequirementDescription, cc.rchw(4, 2, 1, 7));
			this.add(lblRequirementName, cc.rc(6, 2));
			this.add(edtRequirementName, cc.rc(6, 4));
			this.add(tpnlReqEditor, cc.rchw(8, 2, 1, 7));
			this.add(tpnlSrcEditor, cc.rchw(10, 2, 1, 7));
			this.add(chkPlotRequirement, cc.rchw(12, 2, 1, 3));
			this.add(pnlOkCancelHelp, cc.rc(12, 8));

		} 
		// Exactly one of the four conditions holds. The non-short-circuit & reads both buttons
		// each time without changing the result.
		if ( tpnlReqEditor.getToggleButton().isSelected() & !tpnlSrcEditor.getToggleButton().isSelected() ) {

			// Construct panel layout
			this.setLayout(new FormLayout(
					"4dlu, f:p, 2dlu, f:p, 2dlu, f:p:g, 2dlu, f:p, 4dlu", 
					"2dlu, f:p, 2dlu, f:d, 2dlu, f:p, 10dlu, f:d:g, 10dlu, f:d, 10dlu, f:p, 2dlu"));			
			// Add component widgets
			this.add(lblRequirementTitle, cc.rchw(2, 2, 1, 7, "default, center"));
			this.add(lblRequirementDescription, cc.rchw(4, 2, 1, 7));
			this.add(lblRequirementName, cc.rc(6, 2));
			this.add(edtRequirementName, cc.rc(6, 4));
			this.add(tpnlReqEditor, cc.rchw(8, 2, 1, 7));
			this.add(tpnlSrcEditor, cc.rchw(10, 2, 1, 7));
			this.add(chkPlotRequirement, cc.rchw(12, 2, 1, 3));
			this.add(pnlOkCancelHelp, cc.rc(12, 8));

		} 
		if (!tpnlReqEditor.getToggleButton().isSelected() & tpnlSrcEditor.getToggleButton().isSelected() ) {

			// Construct panel layout
			this.setLayout(new FormLayout(
					"4dlu, f:p, 2dlu, f:p, 2dlu, f:p:g, 2dlu, f:p, 4dlu", 
					"2dlu, f:p, 2dlu, f:d, 2dlu, f:p, 10dlu, f:d, 10dlu, f:d:g, 10dlu, f:p, 2dlu"));			
			// Add component widgets
			this.add(lblRequirementTitle, cc.rchw(2, 2, 1, 7, "default, center"));
			this.add(lblRequirementDescription, cc.rchw(4, 2, 1, 7));
			this.add(lblRequirementName, cc.rc(6, 2));
			this.add(edtRequirementName, cc.rc(6, 4));
			this.add(tpnlReqEditor, cc.rchw(8, 2, 1, 7));
			this.add(tpnlSrcEditor, cc.rchw(10, 2, 1, 7));
			this.add(chkPlotRequirement, cc.rchw(12, 2, 1, 3));
			this.add(pnlOkCancelHelp, cc.rc(12, 8));

		}

		// With both steps closed, no step row grows. An extra growing row 12 takes the slack,
		// pushing the checkbox and buttons to row 13 at the bottom.
		if (!tpnlReqEditor.getToggleButton().isSelected() & !tpnlSrcEditor.getToggleButton().isSelected() ) {

			// Construct panel layout
			this.setLayout(new FormLayout(
					"4dlu, f:p, 2dlu, f:p, 2dlu, f:p:g, 2dlu, f:p, 4dlu", 
					"2dlu, f:p, 2dlu, f:d, 2dlu, f:p, 10dlu, f:d, 10dlu, f:d, 10dlu, f:d:g, f:p, 2dlu"));			
			// Add component widgets
			this.add(lblRequirementTitle, cc.rchw(2, 2, 1, 7, "default, center"));
			this.add(lblRequirementDescription, cc.rchw(4, 2, 1, 7));
			this.add(lblRequirementName, cc.rc(6, 2));
			this.add(edtRequirementName, cc.rc(6, 4));
			this.add(tpnlReqEditor, cc.rchw(8, 2, 1, 7));
			this.add(tpnlSrcEditor, cc.rchw(10, 2, 1, 7));
			this.add(chkPlotRequirement, cc.rchw(13, 2, 1, 3));
			this.add(pnlOkCancelHelp, cc.rc(13, 8));

		}	

	}

	/*
	 * Provides access to the requirement editor panel
	 */
	public MJPanel getRequirementEditorPanel() {

		return pnlRequirementEditor;

	}	

	/*
	 * Provides access to the tpnlReqEditor toggle panel containing the requirement editor. 
	 */
	public TogglePanel getRequirementTogglePanel() {

		return tpnlReqEditor;

	}


	/*
	 * Provides access to the source editor panel
	 */
	public MJPanel getSourceEditorPanel() {

		return pnlSourceEditor;

	}	

	/*
	 * Provides access to the tpnlSrcEditor toggle panel containing the source editor 
	 */
	public TogglePanel getSourceTogglePanel() {

		return tpnlSrcEditor;

	}

	/*
	 * Provides access to the requirement name editor
	 */
	public MJTextField getRequirementNameEditor() {

		return edtRequirementName;

	}

	/*
	 * Provides access to the OK button 
	 */
	public MJButton getOKButton() {

		return btnOK;

	}	

	/*
	 * Provides access to the Cancel button 
	 */
	public MJButton getCancelButton() {

		return btnCancel;

	}

	/*
	 * Provides access to the Help button 
	 */
	public MJButton getHelpButton() {

		return btnHelp;

	}

	/*
	 * Provides access to the plot requirement checkbox
	 */
	public MJCheckBox getPlotRequirementCheckBox() {

		return chkPlotRequirement;

	}


	/*
	 * Handles repainting the parent dialog if required
	 */
	public void paintParentDialog(Dimension spanel) { 

		// Walks up to the first Dialog or Frame and adds that window's size minus this panel's
		// size (borders and other content) to spanel. The window is then set to the result.
		// Example: a dialog of 500x400 around a 480x340 panel, asked for 480x450, becomes 500x510.
		// spanel is modified in place. Without a window ancestor nothing is resized.
		Component comp = this;
		Component parent = null;
		Dimension parentsz = new Dimension(0, 0);
		Dimension panelsz = getSize();
		Dimension delta = new Dimension(0, 0);

		while (comp != null) {

			if (comp instanceof Dialog) { 

				parent = comp;
				parentsz = parent.getSize();
				delta.height = parentsz.height - panelsz.height;
				delta.width = parentsz.width - panelsz.width;
				spanel.height += delta.height;
				spanel.width += delta.width;

				parent.setSize(spanel);
				parent.validate();
				((Dialog) parent).repaint(); 

				break;

			} else if (comp instanceof Frame) {

				parent = comp;
				parentsz = parent.getSize();
				delta.height = parentsz.height - panelsz.height;
				delta.width = parentsz.width - panelsz.width;
				spanel.height += delta.height;
				spanel.width += delta.width;

				parent.setSize(spanel);
				parent.validate();
				((Frame) parent).repaint(); 

				break;

			} else {

				comp = comp.getParent();

			}

		}

	}


	/**
	 * Main method for quick unit testing
	 */
	public static void main(String[] args) {

		// Manual check; the two message IDs must exist in the sldo:dialogs bundle or getString
		// throws.
		CreateRequirementPanel panel = new CreateRequirementPanel("lblRequirementDescription_Generic", "lblRequirementTitle_Generic");
		panel.getRequirementEditorPanel().add(new MJLabel("Requirement Editor"));
		panel.getSourceEditorPanel().add(new MJLabel("Source Editor"));

		MJFrame frame = new MJFrame("Unit Test - Requirement Editor Panel");
		frame.getContentPane().add(BorderLayout.CENTER, panel);
		frame.setSize(600, 400);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

	}

}
