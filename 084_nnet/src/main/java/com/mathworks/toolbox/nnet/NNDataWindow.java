package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextArea;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

/*
 * User edits a data value in this window as text; on OK the text is sent
 * back with a "setdata" event.
 */
class NNDataWindow extends MWFrame
	implements WindowListener, ActionListener
{
	private static final int		WINDOW_WIDTH = 300, WINDOW_HEIGHT = 200;
	private static final int		SPACING = 6;

	protected final NNManager		manager;
	protected final String			name;

	private final MWButton			managerButton;
	private final MWButton			cancelButton;
	private final MWButton			okButton;
	private final MWTextArea		valueField;
	

	/**
	 * Registers with the manager first. Both Cancel and OK unregister the window. The window is
	 * not modal, so the constructor returns as soon as show() is called.
	 */
	public NNDataWindow(NNManager manager, String name) {
		this.name = name;
		this.manager = manager;
		manager.addDataWindow(this);

		setTitle(new StringBuffer().append("Data: ").append(name).toString());

		// Centred horizontally, 10 px from the top. pack() is not called, so the window keeps this
		// 300 x 200 size.
		setBounds(
			(Toolkit.getDefaultToolkit().getScreenSize().width - WINDOW_WIDTH) / 2,
			10, WINDOW_WIDTH, WINDOW_HEIGHT);
		setLayout(new BorderLayout());

		MWPanel	dataPanel = new MWGroupbox("Value");
		dataPanel.setLayout(new BorderLayout());
		add(dataPanel, BorderLayout.CENTER);

		MWPanel	buttonPanel = new MWPanel(new BorderLayout());
		add(buttonPanel, BorderLayout.SOUTH);

		MWPanel	rightButtonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT, SPACING, SPACING));
		buttonPanel.add(rightButtonPanel, BorderLayout.EAST);
	
		MWPanel	leftButtonPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT, SPACING, SPACING));
		buttonPanel.add(leftButtonPanel, BorderLayout.WEST);

		// The value text is read from element 0 of results. If postEvent leaves the Vector empty,
		// elementAt throws ArrayIndexOutOfBoundsException. If the element is not a String, the
		// cast throws ClassCastException.
		Vector results = new Vector();
		NNTGUI.postEvent("getdata", name, results);
		String texts = (String) results.elementAt(0);
		valueField = new MWTextArea(texts);
		dataPanel.add(valueField, BorderLayout.CENTER); 
	
		managerButton = new MWButton("Manager");
        leftButtonPanel.add(managerButton);
		managerButton.addActionListener(this);

		cancelButton = new MWButton("Cancel");
        rightButtonPanel.add(cancelButton);
		cancelButton.addActionListener(this);

		okButton = new MWButton(" OK ");
        rightButtonPanel.add(okButton);
		okButton.addActionListener(this);

		this.addWindowListener(this);
		show();
	}

	/**
	 * Brings the manager frame forward without closing or changing this window.
	 */
	private void goToManager() {
		manager.toFront();
		manager.requestFocus();
	}

	protected void cancel() {
		this.setVisible(false);
		manager.removeDataWindow(this);
		this.dispose();
	}

	/**
	 * Hides and unregisters the window before posting setdata with the text exactly as typed.
	 */
	private void ok() {
		this.setVisible(false);

		// The entered text is passed on unchanged rather than assuming a
		// data format.
		manager.removeDataWindow(this);
		String value = valueField.getText();
		NNTGUI.postEvent("setdata", name, value);
		this.dispose();
	}

	// ================================================================
	// Begin: java.awt.event.WindowListener Interface.
	// ----------------------------------------------------------------
	
	// Invoked the first time a window is made visible.
	public void windowOpened(WindowEvent event) {}

	/**
	 * Closing from the title bar discards the edit, the same as Cancel.
	 */
	public void windowClosing(WindowEvent event) {
		cancel();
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
		
		if (source == cancelButton) {
			cancel();
		} else if (source == okButton) {
			ok();
		} else if (source == managerButton) {
			goToManager();
		}
	}	

}
