/*
 * Shows a small options window whose nine check boxes choose which columns the fits table in the
 * Fitting window displays. showFitsTableOptions builds the one shared instance on first use and
 * shows it again on later calls. dispose clears that instance, so the next call builds a fresh
 * one. Each check-box click passes the box's text and its new selected state to the Fitting
 * window's fitsTable.viewColumn, so the Fitting window must exist by then. Close only hides the
 * window, and Help asks MATLAB to open a help page.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.EmptyBorder;

// Table Options: chooses which columns the fits table shows

class FitsTableOptions extends CFFrame implements ActionListener {

	CurveFitting cf = CurveFitting.getCurveFitting();

	ControlPanel controlPanel;
	private Matlab fMatlab;

	private CFButton fClose = new CFButton("button.close");
	private CFButton fHelp = new CFButton("button.help");

	private CFCheckBox fNameCB = new CFCheckBox("name");
	private CFCheckBox fDataSetCB = new CFCheckBox("dataSet");
	private CFCheckBox fTypeCB = new CFCheckBox("type");
	private CFCheckBox fSSECB = new CFCheckBox("SSE");
	private CFCheckBox fRSquareCB = new CFCheckBox("Rsquare");
	private CFCheckBox fDFECB = new CFCheckBox("DFE");
	private CFCheckBox fAdjRSqCB = new CFCheckBox("AdjRq");
	private CFCheckBox fRMSECB = new CFCheckBox("RMSE");
	private CFCheckBox fCoeffCB = new CFCheckBox("Coeff");

	/**
	 * The shared window: null before the first showFitsTableOptions call and again after dispose.
	 */
	static FitsTableOptions sFitsTableOptions = null;

	public static void showFitsTableOptions() {

		// Created only once, so check-box choices persist across hide and show; initFitsTable runs
		// only in the constructor.
		if(sFitsTableOptions == null)
			sFitsTableOptions = new FitsTableOptions(ControlPanel.controlPanel);

		sFitsTableOptions.show();
	}

	public static FitsTableOptions getFitsTableOptions() {

		return sFitsTableOptions;
	}

	public void dispose() {

		super.dispose();
		// Clearing the static lets the next showFitsTableOptions build a new window with the
		// default selections.
		sFitsTableOptions = null;
	}

	private FitsTableOptions(ControlPanel controlPanel) {

		this.controlPanel = controlPanel;
		fMatlab = ControlPanel.MATLAB;

		this.setName("Table Options");

		fHelp.addActionListener(this);
		fClose.addActionListener(this);
		fNameCB.addActionListener(this);
		fDataSetCB.addActionListener(this);
		fTypeCB.addActionListener(this);
		fSSECB.addActionListener(this);
		fRSquareCB.addActionListener(this);
		fDFECB.addActionListener(this);
		fAdjRSqCB.addActionListener(this);
		fRMSECB.addActionListener(this);
		fCoeffCB.addActionListener(this);

		this.setTitle(cf.getString("title.fitsTableOptions"));
		setFitsTableOptionsLayout();
		// Swing's setSelected fires no ActionEvent, so these initial states are not sent to
		// viewColumn here; only later user clicks reach the table.
		initFitsTable();

		// Places the window at 10% of screen width and 20% of height, e.g. (192, 216) on a
		// 1920x1080 screen.
		int x = (int) Math.round(getToolkit().getScreenSize().width * 0.1);
		int y = (int) Math.round(getToolkit().getScreenSize().height * 0.2);
		this.setLocation(x,y);

		pack();
		setMinimumSize();
	}

	private void setFitsTableOptionsLayout() {

		Container c = getContentPane();
		c.setLayout(new BorderLayout(5,5));

		MJPanel top = new MJPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new Label(cf.getString("label.checkToView")));
		c.add(top, BorderLayout.NORTH);

		MJPanel center = new MJPanel(new VertFlowLayout());
		center.setBorder(new EmptyBorder(new Insets(10,10,10,10)));
		center.add(fNameCB);
		center.add(fDataSetCB);
		center.add(fTypeCB);
		center.add(fSSECB);
		center.add(fRSquareCB);
		center.add(fDFECB);
		center.add(fAdjRSqCB);
		center.add(fRMSECB);
		center.add(fCoeffCB);

		c.add(center, BorderLayout.CENTER);

		MJPanel bottom = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
		bottom.add(fClose);
		bottom.add(fHelp);

		c.add(bottom, BorderLayout.SOUTH);

		// Pressing Enter triggers Close, which hides the window.
		this.getRootPane().setDefaultButton(fClose);
	}

	private void initFitsTable() {

		fNameCB.setSelected(true);
		fDataSetCB.setSelected(true);
		fTypeCB.setSelected(true);
		fSSECB.setSelected(true);
		fRSquareCB.setSelected(true);
		fDFECB.setSelected(false);
		fAdjRSqCB.setSelected(false);
		fRMSECB.setSelected(false);
		fCoeffCB.setSelected(false);
	}

	public void actionPerformed(ActionEvent e) {

		// Any source other than Close or Help is treated as a check box, since only the nine boxes
		// also register this listener.
		if((Component)e.getSource() == fClose)
			this.setVisible(false);

		else if((Component)e.getSource() == fHelp) {

			// Zero requested outputs and a null observer: the help request is sent and nothing
			// waits for its result.
			fMatlab.fevalConsoleOutput("cfswitchyard",
					new Object[] {"cfcshelpviewer", "table_options",cf.getString("title.fitsTableOptions")}, 0,
					(CompletionObserver)null);
		}
		else {

			// Check box selected event

			boolean value = false;
			if(((MJCheckBox)e.getSource()).isSelected()) value = true;
			// The column is identified by the box's displayed text, so the table must know its
			// columns by that same text.
			Fitting.getFitting().fitsTable.viewColumn(((MJCheckBox)e.getSource()).getText(), value);
		}
	}

}
