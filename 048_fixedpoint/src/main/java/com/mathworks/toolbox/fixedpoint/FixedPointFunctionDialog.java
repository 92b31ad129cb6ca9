/*
 * Shows a function panel in a fixed-size frame with OK, Cancel and Help buttons, titled by
 * formatting the panel's function name into a bundle string. The constructor registers the dialog
 * as the panel's parent, so each panel update calls onUpdate, which resizes the frame. OK asks the
 * panel for its code, hides the frame and passes the code on to the callback set by initialize. If
 * initialize was never called, OK only hides the frame.
 */
package com.mathworks.toolbox.fixedpoint;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JPanel;

/**
 * Dialog for various functions in the FixedPoint toolbox
 */
public class FixedPointFunctionDialog implements FixedPointFunctionInterface {

	public static final String OK_BUTTON_NAME = "OKButton";
	public static final String CANCEL_BUTTON_NAME = "CancelButton";
	public static final String HELP_BUTTON_NAME = "HelpButton";

	private FixedPointFunctionAbstractPanel fPanel;
	private FixedPointFunctionInterface fCallback;

	private final MJFrame fFrame;

	/**
	 * Inits a dialog.
	 * 
	 * @param panel panel to display
	 * @param parent parent component
	 */
	public FixedPointFunctionDialog(FixedPointFunctionAbstractPanel panel,
			Component parent) {
		fFrame = new MJFrame(MessageFormat.format(FixedPointMenuAction.BUNDLE
				.getString("constructorDialogTitle"), panel.getFunctionName()));
		fFrame.setCloseOnEscapeEnabled(true);
		this.fPanel = panel;
		// Must follow the frame assignment, because initializePanel calls updatePanel, which calls
		// onUpdate on fFrame. The second onUpdate, after initComponents has packed the frame,
		// sizes it to its real content.
		this.fPanel.initializePanel(this);
		initComponents();
		onUpdate();
		fFrame.setLocationRelativeTo(parent);
	}

	/**
	 * Initialize the dialog.
	 * 
	 * @param parent GUI that manages this dialog
	 */
	public void initialize(FixedPointFunctionInterface parent) {
		this.fCallback = parent;
	}

	/**
	 * Display help page.
	 */
	public void showHelp() {
		MLHelpServices.showHelpPage("fixedpoint", fPanel.getHelpFunction());
	}

	/**
	 * Respond to the user accepting the dialog.
	 * 
	 * @param code
	 *            String containing code
	 */
	public void onOK(String code) {
		// The frame is hidden before the callback runs. Cancel only hides the frame and never
		// notifies the callback.
		fFrame.hide();
		if (fCallback != null) {
			fCallback.onOK(code);
		}
	}
	/**
	 * Respond to the user cancelling the dialog.
	 */
	public void cancel() {
		fFrame.hide();
	}

	/**
	 * Respond to changes in the underlying panel
	 */
	public void onUpdate() {
		// Keeps the width at least 400 pixels and the height at its preferred value. A preferred
		// width of 320 becomes 400, while 520 stays 520.
		fFrame.setSize(Math.max(400, fFrame.getPreferredSize().width), fFrame
				.getPreferredSize().height);
	}

	public void show() {
		fFrame.setVisible(true);
		// Focus is requested only after the frame is visible, because focus requests on components
		// that are not shown have no effect.
		fPanel.setFocusToFirstComponent();
	}

	public void dispose() {
		fFrame.dispose();
	}

	/**
	 * Initialize the GUI components.
	 */
	private void initComponents() {
		// Create the OK and Cancel buttons
		MJButton okButton = new MJButton(MJUtilities.intlString("labelOK"));
		okButton.setName(OK_BUTTON_NAME);
		MJButton cancelButton = new MJButton(MJUtilities
				.intlString("labelCancel"));
		cancelButton.setName(CANCEL_BUTTON_NAME);
		MJButton helpButton = new MJHelpButton();
		helpButton.setName(HELP_BUTTON_NAME);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getCode calls updatePanel first, so the code reflects the current selections.
				FixedPointFunctionDialog.this
						.onOK(FixedPointFunctionDialog.this.fPanel.getCode());
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FixedPointFunctionDialog.this.cancel();
			}
		});
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FixedPointFunctionDialog.this.showHelp();
			}
		});

		fFrame.setLayout(new BorderLayout());
		// Makes the Enter key trigger OK.
		fFrame.getRootPane().setDefaultButton(okButton);

		// One growing column, and three rows: the function panel, a 6 dlu gap, then the button
		// bar.
		PanelBuilder panelBuilder = new PanelBuilder(new FormLayout(
				"p:grow", 			// columns
				"p, 6dlu, p"));     // rows

		panelBuilder.setDefaultDialogBorder();

		fFrame.add(panelBuilder.getPanel(), BorderLayout.CENTER);

		CellConstraints cc = new CellConstraints();

		panelBuilder.add(fPanel.getComponent(), cc.xy(1, 1));
		// On Macintosh the bar order is Help, Cancel, OK; elsewhere it is OK, Cancel, Help.
		JPanel panel = PlatformInfo.isMacintosh() ? ButtonBarFactory.buildHelpBar(helpButton, cancelButton,
				okButton) : ButtonBarFactory.buildOKCancelHelpBar(okButton,
				cancelButton, helpButton);
		panelBuilder.add(panel, cc.xy(1, 3));

		// The user cannot resize the frame, so its size is set only by pack and by onUpdate.
		fFrame.setResizable(false);
		fFrame.pack();

	}

}
