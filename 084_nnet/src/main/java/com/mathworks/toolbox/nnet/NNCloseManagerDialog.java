/*
 * Shows a modal warning that the Network/Data Manager's data and networks are lost on exit,
 * offering Cancel or Continue Close. Both choices end in the same way: the outcome is written to
 * the ok field, and then the dialog is hidden and disposed. The dialog is built, sized, given its
 * listeners and shown, all inside the constructor. A caller tells the choices apart only by
 * reading ok afterwards. Closing the window from its title bar counts as Continue Close, not
 * Cancel.
 */
package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.dialog.MWDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class NNCloseManagerDialog extends MWDialog
	implements WindowListener, ActionListener
{
	private static final int		WINDOW_WIDTH = 300;
	private static final int		WINDOW_HEIGHT = 200;
	private static final int		SPACING = 6;

	private final MWButton			cancelButton;
	private final MWButton			okButton;

	/**
	 * True after Continue Close or after the window is closed; false after Cancel; false by
	 * default until one of those happens.
	 */
	boolean							ok;


	public NNCloseManagerDialog(MWFrame owner) {
		super(owner, true);					// Modal.
		
		setTitle("WARNING");
		setResizable(false);
		// The dialog is centered across the screen, and its top edge is fixed at y = 100; on a
		// 1280-pixel-wide screen, x = (1280 - 300) / 2 = 490.
		setBounds(
			(Toolkit.getDefaultToolkit().getScreenSize().width -
			WINDOW_WIDTH) / 2,
			100,
			WINDOW_WIDTH,
			WINDOW_HEIGHT);
		setLayout(new BorderLayout());

		MWGroupbox warning = new MWGroupbox();
		warning.setLayout(new BorderLayout());
		add(warning, BorderLayout.CENTER);
		MWPanel labels = new MWPanel(new GridLayout(5, 1, 0, 2));
		warning.add(labels, BorderLayout.CENTER);
		
		MWPanel buttons = new MWPanel(new FlowLayout(FlowLayout.RIGHT, SPACING, SPACING));
		add(buttons, BorderLayout.SOUTH);
	
		labels.add(new MWLabel("You will lose the data and networks stored in the"));
		labels.add(new MWLabel("Network/Data Manager when you exit MATLAB."));
		labels.add(new MWLabel("To save your data and networks:"));
		labels.add(new MWLabel("  1. Select [CANCEL] in this warning dialog."));
		labels.add(new MWLabel("  2. Export your data and networks to a disk file."));

		cancelButton = new MWButton("Cancel");
        buttons.add(cancelButton);
		cancelButton.addActionListener(this);

		okButton = new MWButton("Continue Close");
        buttons.add(okButton);
		okButton.addActionListener(this);

		// pack() resizes the dialog to the preferred size of its contents, so the 300 by 200 given
		// to setBounds mainly supplies the position.
		pack();
		this.addWindowListener(this);
		// The listener is added before show(), so a close from the window frame is already
		// handled.
		show();
	}
		
	private void ok() {
		ok = true;
		this.setVisible(false);
		this.dispose();
	}

	private void cancel() {
		ok = false;
		this.setVisible(false);
		this.dispose();
	}

	// ================================================================
	// Begin: java.awt.event.WindowListener Interface.
	// ----------------------------------------------------------------
	
	// Invoked the first time a window is made visible.
	public void windowOpened(WindowEvent event) {}
	
	/**
	 * Closing the window goes through ok(), so it sets ok to true, the same as pressing Continue
	 * Close.
	 */
	public void windowClosing(WindowEvent event) {
		ok();
	}
	
	public void windowClosed(WindowEvent event) {}
	
	public void windowIconified(WindowEvent event) {}
	
	// Invoked when a window is changed from a minimized to a normal state.
	public void windowDeiconified(WindowEvent event) {}
	
	// Invoked when the Window is set to be the active Window.
	public void windowActivated(WindowEvent event) {}

	// Invoked when a Window is no longer the active Window.
	public void windowDeactivated(WindowEvent event) {}
	
	// ================================================================
	// Begin: java.awt.event.ActionListener Interface.
	// ----------------------------------------------------------------
	
	// Invoked when an action occurs.
	public void actionPerformed(ActionEvent event) {
		Object	source = event.getSource();
		
		// Buttons are matched by identity against the two fields; any other source changes
		// nothing.
		if (source == cancelButton) {
			cancel(); 
		} 
		if (source == okButton) {
			ok();
		}
	}

}
