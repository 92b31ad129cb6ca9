/*
 * Lets the user pick variables from the Network/Data Manager and either export them or save them
 * to a .mat file. The list is filled once, in the constructor, from the manager's seven lists.
 * Every selection change or button press runs updateDestination, so Export and Save are enabled
 * only while something is selected. Export or a confirmed Save sets exported or saved and
 * returnVariables, and Save also sets returnPath; after that the dialog hides and disposes itself.
 * After Cancel, closing the window, or backing out of the file chooser, those fields keep their
 * defaults of false and null. The class is also the file chooser's filter, keeping names that end
 * in ".mat".
 */
package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.dialog.MWDialog;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FilenameFilter;

class NNExportDialog extends MWDialog
	implements WindowListener, ItemListener, ActionListener, FilenameFilter
{
	private static final int		WINDOW_WIDTH = 320, WINDOW_HEIGHT = 300;
	private static final int		SPACING = 6, TEXT_COLUMNS = 12;

	private final MWFrame			owner;

	private final MWListbox			variableList;
	private final MWButton			selectAllButton, selectNoneButton;
	private final MWButton			cancelButton, exportButton, saveButton;

	// Set depending on where user wants to send the variables.
	protected boolean				exported = false;
	protected boolean				saved = false;
	
	// Set to the items the user wants to export or save.
	protected String[]				returnVariables = null;
	
	// Set to the name of the file the user wants to save in.
	protected String				returnPath = null;

	
	public NNExportDialog(MWFrame owner) {
		super(owner, true);			// Modal.
	
		this.owner = owner;
		setTitle("Export or Save from Network/Data Manager");
		setResizable(false);
		setBounds(
			(Toolkit.getDefaultToolkit().getScreenSize().width - WINDOW_WIDTH)
			/ 2, 30, WINDOW_WIDTH, 0);
		setLayout(new BorderLayout());
		
		// Select Variables Panel.
		MWGroupbox variablePanel = new MWGroupbox("Select Variables");
		variablePanel.setLayout(new BorderLayout());
		add(variablePanel);
		variableList = new MWListbox();
		variablePanel.add(variableList, BorderLayout.CENTER);
		// Multi-selection lets a single export or save carry several variables at once.
		variableList.setMultiSelection(true);
		variableList.addItemListener(this);

		// Add extant variable lists.
		NNManager m = NNManager.instance;

		int	size = m.networkList.getItemCount();
		for (int i = 0; i < size; i++) {
			variableList.addItem(m.networkList.getItem(i));
		}
		size = m.inputList.getItemCount();
		for (int i = 0; i < size; i++) {
			variableList.addItem(m.inputList.getItem(i));
		}
		size = m.targetList.getItemCount();
		for (int i = 0; i < size; i++) {
			variableList.addItem(m.targetList.getItem(i));
		}
		size = m.inputDelayList.getItemCount();
		for (int i = 0; i < size; i++) {
			variableList.addItem(m.inputDelayList.getItem(i));
		}
		size = m.layerDelayList.getItemCount();
		for (int i = 0; i < size; i++) {
			variableList.addItem(m.layerDelayList.getItem(i));
		}
		size = m.outputList.getItemCount();
		for (int i = 0; i < size; i++) {
			variableList.addItem(m.outputList.getItem(i));
		}
		size = m.errorList.getItemCount();
		for (int i = 0; i < size; i++) {
			variableList.addItem(m.errorList.getItem(i));
		}
		
		// Instruction Panel.
		MWPanel	instructionPanel = new MWPanel(new BorderLayout());
		add(instructionPanel, BorderLayout.SOUTH);
		MWGroupbox	text = new MWGroupbox();
		text.setLayout(new BorderLayout());
		instructionPanel.add(text, BorderLayout.NORTH);

		MWPanel	labels = new MWPanel(new GridLayout(2, 1));
		text.add(labels, BorderLayout.CENTER);
		labels.add(new MWLabel("Select one or more variables. Then [Export] the variables"));
		labels.add(new MWLabel("to the MATLAB workspace or [Save] them to a disk file"));
		
		// Button Panels.
		MWPanel	buttonPanel = new MWPanel(new BorderLayout());
		instructionPanel.add(buttonPanel, BorderLayout.SOUTH);

		MWPanel	leftButtonPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT, SPACING, SPACING));
		buttonPanel.add(leftButtonPanel, BorderLayout.WEST);
		MWPanel	rightButtonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT, SPACING, SPACING));
		buttonPanel.add(rightButtonPanel, BorderLayout.EAST);
	
		selectAllButton = new MWButton("Select All");
		leftButtonPanel.add(selectAllButton);
		selectAllButton.addActionListener(this);

		selectNoneButton = new MWButton("Select None");
		leftButtonPanel.add(selectNoneButton);
		selectNoneButton.addActionListener(this);

		cancelButton = new MWButton("Cancel");
		rightButtonPanel.add(cancelButton);
		cancelButton.addActionListener(this);

		exportButton = new MWButton("Export");
		rightButtonPanel.add(exportButton);
		// Export and Save begin disabled because nothing is selected when the dialog opens.
		exportButton.setEnabled(false);
		exportButton.addActionListener(this);

		saveButton = new MWButton("Save");
		rightButtonPanel.add(saveButton);
		saveButton.setEnabled(false);
		saveButton.addActionListener(this);

		// Finish.
		pack();
		this.addWindowListener(this);
		show();
	}
	
	/**
	 * Only hides and disposes the dialog, so exported, saved, returnVariables and returnPath keep
	 * their defaults.
	 */
	private void cancel() {
		this.setVisible(false);
		this.dispose();
	}

	private void export() {
		exported = true;
		returnVariables = variableList.getSelectedItems();
		this.setVisible(false);
		this.dispose();
	}

	private void save() {
		// The file chooser is tied to the owner frame and uses this dialog's accept methods as its
		// filter.
		FileDialog dialog = new FileDialog(owner, "Save to a MAT file", FileDialog.SAVE);
		dialog.setFilenameFilter(this);
		dialog.show();
		// getFile() is null when the user cancels the file chooser; in that case nothing is set,
		// and the export dialog stays open.
		if (dialog.getFile() != null) {
			saved = true;
			// Directory and file name are joined as they are; a directory of "data/" and a file of
			// "nets.mat" give "data/nets.mat".
			returnPath = new StringBuffer().append(dialog.getDirectory())
				.append(dialog.getFile()).toString();
			returnVariables = variableList.getSelectedItems();
			this.setVisible(false);
			this.dispose();
		}
	}

	private void selectAll() {
		int size = variableList.getItemCount();
		// Every index from 0 to size - 1 is selected; with three items the array is {0, 1, 2}. An
		// empty list gives an empty array.
		int[] indexes = new int[size];
		for (int i = 0; i < size; i++) {
			indexes[i] = i;
		}
		variableList.setSelectedIndexes(indexes);
	}

	private void selectNone() {
		for(int i = 0; i < variableList.getItemCount(); i++) {
			variableList.setSelectedIndex(-1);		// Clear the selection.
		}
	}

	/*
	 * Run every time the user changes the selected variables. Enables the
	 * Export and Save buttons only while at least one variable is selected.
	 */
	void updateDestination() {
		// The buttons are enabled exactly when getSelectedItems() returns at least one name.
		boolean	enable = true;

		if (variableList.getSelectedItems().length == 0) {
			enable = false;
		}

		exportButton.setEnabled(enable);
		saveButton.setEnabled(enable);
	}
	
	// ================================================================
	// Begin: java.awt.event.WindowListener Interface.
	// ----------------------------------------------------------------

	public void windowOpened(WindowEvent event) {}

	public void windowClosing(WindowEvent event) {
		cancel();
	}
	
	public void windowClosed(WindowEvent event) {}
	
	public void windowIconified(WindowEvent event) {}
	
	public void windowDeiconified(WindowEvent event) {}
	
	public void windowActivated(WindowEvent event) {}
	
	public void windowDeactivated(WindowEvent event) {}

	// ================================================================
	// Begin: java.awt.event.ItemListener Interface.
	// ----------------------------------------------------------------

	// Invoked when a change has occurred in the selected variables.
	public void itemStateChanged(ItemEvent event) {
		event.getSource();
		
		updateDestination();
	}
	
	// ================================================================
	// Begin: java.awt.event.ActionListener Interface.
	// ----------------------------------------------------------------
	
	// Invoked when an action occurs.
	public void actionPerformed(ActionEvent event) {
		Object	source = event.getSource();
		
		if (source == cancelButton) {
			cancel();
		} 
		if (source == exportButton) {
			export();
		}
		if (source == saveButton) {
			save();
		}
		if (source == selectAllButton) {
			selectAll();
		}
		if (source == selectNoneButton) {
			selectNone();
		}
		
		// Runs after every button press, so Select All and Select None also refresh the Export and
		// Save buttons.
		updateDestination();
	}

	// Tests if a file name ends in ".mat".
	public boolean accept(String file) {
		// Names shorter than four characters cannot hold ".mat" and are rejected; "mat" has length
		// 3 and gives false.
		int	n = file.length();
		if(n < 4) {
			return false;
		} else {
			// The suffix is compared without regard to case, so "NET.MAT" gives ".MAT", which
			// lowercases to ".mat" and is accepted.
			if(file.substring(n - 4).toLowerCase().equals(".mat"))
				return true;
		}
		return false;
	}

	// FilenameFilter method.
	// Tests if a specified file should be included in a file list.
	public boolean accept(File dir, String file) {
		// The directory is ignored; only the file name decides.
		return accept(file);
	}

}
