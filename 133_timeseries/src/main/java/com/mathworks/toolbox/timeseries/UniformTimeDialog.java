/*
 * Drives a modal dialog for defining a uniform time vector, either as plain numbers or as calendar
 * dates, and hands the result to MATLAB. One shared instance is built by getInstance, shown by
 * open, and refreshed from its public fields by update, which MATLAB-side code can also set. Edits
 * in the start and end boxes, the calendar popups and the units combo all go through
 * consumeStartDate or consumeEndDate, which parse the text into fields and then run utUpdate to
 * redraw every widget. In date mode the start and end are offsets in the selected units from
 * fStartDate. OK and Apply call apply, which runs the tsguis.tsUniformTimeDlg gateway and then
 * hides or refreshes the dialog.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class UniformTimeDialog extends TSModalDialog {
	
	
	protected MJComboBox fFormatCombo, fUnitsCombo;
	protected MJTextField fStartTimeBox, fEndTimeBox;
	protected MJLabel fIntervalLbl, fNumSampLbl, fCurrentTimeLbl;
	protected MJButton fApplyButton;
	protected MJButton fStartCalendarButton, fEndCalendarButton;
	
	/**
	 * Parallel arrays: sExternalFormats holds the MATLAB-style patterns shown in the format combo,
	 * and sInternalFormats holds the SimpleDateFormat pattern at the same index, so combo index i
	 * (with i > 0) maps to sInternalFormats[i-1].
	 */
	static String[] sExternalFormats;
	static String[] sInternalFormats;

	static {
	    String language = Locale.getDefault().getLanguage();
	    
	    setLocaleSpecifcDateFormats(language);
	}

    /**
     * Chosen once, from the JVM default locale's language code in the static block: "en" gets six
     * date formats, and any other language gets only the two numeric month/day/year formats.
     */
    private static void setLocaleSpecifcDateFormats(final String language) {
        //set date and time formats for English locale
	    if ("en".equals(language)) {
	        sExternalFormats = new String[] {"dd-mmm-yyyy HH:MM:SS",
	                "dd-mmm-yyyy",
	                "mm/dd/yy", 
	                "mmm.dd,yyyy HH:MM:SS", 
	                "mmm.dd,yyyy",
	                "mm/dd/yyyy" };
	        sInternalFormats = new String[] {"dd-MMM-yyyy HH:mm:ss",
	                "dd-MMM-yyyy",
	                "MM/dd/yy", 
	                "MMM.dd,yyyy HH:mm:ss", 
	                "MMM.dd,yyyy",
	                "MM/dd/yyyy" };
	    }else{
	        //set date and time formats for other locales
	        sExternalFormats = new String[] {
	                "mm/dd/yy", 
	                "mm/dd/yyyy" };
	        sInternalFormats = new String[] {
	                "MM/dd/yy", 
	                "MM/dd/yyyy" };
	    }
	}
	
	static String[] sTimeUnits = 
	{"weeks", "days", "hours", "minutes", "seconds",
		"milliseconds", "microseconds", "nanoseconds"};
	
	/**
	 * Seconds per unit, at the same index as sTimeUnits; for example, index 2 ("hours") is 3600.
	 */
	protected double[] fUnitsConv = {
	    60.0 * 60 * 24  * 7,
		60.0 * 60 * 24,
		60.0 * 60,
		60.0,
		1.0,
		1.0e-3,
		1.0e-6,
		1.0e-9};
	
	protected Calendar fCalStartWidget;
	protected Calendar fCalEndWidget;
	

	// Singleton instance and its parent frame
	static UniformTimeDialog fInstance = null;
	static MJDialogParent fParent = null;
	
	protected static final String key = "uniformTimeDlg.";
	
	// Object fields
	public boolean fAbsTimeFlag = false;
	public Date fStartDate = null;
	public double fStartTime = 0.0;
	public double fEndTime = 0.0;
	public int fLength = 0;
	public String fCurrentTimeStr;
	protected Matlab fMatlab = new Matlab();
	
	// Constructor 
	private UniformTimeDialog(JFrame frame) {
		super(frame);
		// Matlab gateway
		fMfileGateway = "tsguis.tsUniformTimeDlg"; 
		setTitle(resources.getString(key +"Definition"));
		setName("UniformTimeDialog");
		// Main panel
		MJLabel lbl;
		// size all the labels to the longest one
		MJLabel label = new MJLabel(resources.getString(key + "Samples"));
		MJPanel mainPnl = new MJPanel(new BorderLayout(5, 5));
		MJPanel specifyPnl = new MJPanel(new GridLayout(6, 1, 5, 5));
		mainPnl.add(specifyPnl, BorderLayout.NORTH);
		// Format selection
		MJPanel pnl = new MJPanel(new BorderLayout(5, 5));
		lbl = new MJLabel(resources.getString(key + "Format"));
		lbl.setPreferredSize(label.getPreferredSize());
		fFormatCombo = new MJComboBox();
		fFormatCombo.setName("fFormatCombo");
		fFormatCombo.addItem(resources.getString(key + "Numeric"));
		// Date formats (see above)
		for (int ct = 1; ct <= sExternalFormats.length; ct++) {
			fFormatCombo.addItem(sExternalFormats[ct-1]);
		}
		fFormatCombo.setSelectedIndex(0);
		fFormatCombo.addItemListener(new FormatComboActionListener());
		pnl.add(lbl, BorderLayout.WEST);
		pnl.add(fFormatCombo, BorderLayout.CENTER);
		specifyPnl.add(pnl);
		// Units box
		pnl = new MJPanel(new BorderLayout(5, 5));
		lbl = new MJLabel(resources.getString(key + "Units"));
		lbl.setPreferredSize(label.getPreferredSize());
		fUnitsCombo = new MJComboBox();
		fUnitsCombo.setName("fUnitsCombo");
		// Time units (see above)
		for (int ct = 0; ct < sTimeUnits.length; ct++) {
			fUnitsCombo.addItem(sTimeUnits[ct]);
		}
		// Default
		fUnitsCombo.setSelectedIndex(4);
		pnl.add(lbl, BorderLayout.WEST);
		pnl.add(fUnitsCombo, BorderLayout.CENTER);
		specifyPnl.add(pnl);
		// Start point selection
		pnl = new MJPanel(new BorderLayout(5, 5));
		lbl = new MJLabel(resources.getString(key + "Start"));
		lbl.setPreferredSize(label.getPreferredSize());
		fStartTimeBox = new MJTextField();
		fStartTimeBox.setName("fStartTimeBox");
		// Pressing Enter and losing focus both commit the typed start value, so a value is parsed
		// even when the user tabs away without pressing Enter.
		fStartTimeBox.addActionListener(
				new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent ae) {
						consumeStartDate();
					}
				});
		fStartTimeBox.addFocusListener(
				new FocusListener() {
					public void focusGained(FocusEvent tv) {
					} 		  
					public void focusLost(FocusEvent tv) {
						consumeStartDate();
					}
				});
		fStartCalendarButton = new MJButton("...");
		fStartCalendarButton.addActionListener(
				new StartCalendarOpener());
		fStartCalendarButton.setMargin(new Insets(0, 2, 0, 2));
		// Disabled at first because the format combo starts on Numeric; utUpdate enables both
		// calendar buttons only in date mode.
		fStartCalendarButton.setEnabled(false);
		pnl.add(lbl, BorderLayout.WEST);
		pnl.add(fStartTimeBox, BorderLayout.CENTER);
		pnl.add(fStartCalendarButton, BorderLayout.EAST);
		specifyPnl.add(pnl);
		// End point selection
		pnl = new MJPanel(new BorderLayout(5, 5));
		lbl = new MJLabel(resources.getString(key + "End"));
		lbl.setPreferredSize(label.getPreferredSize());
		fEndTimeBox = new MJTextField();
		fEndTimeBox.setName("fEndTimeBox");
		fEndTimeBox.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						consumeEndDate();
					}
				});
		fEndTimeBox.addFocusListener(
				new FocusListener() {
					public void focusGained(FocusEvent tv) {
					} 		  
					public void focusLost(FocusEvent tv) {
						consumeEndDate();
					}
				});
		fEndCalendarButton = new MJButton("...");
		fEndCalendarButton.addActionListener(
				new EndCalendarOpener());
		fEndCalendarButton.setMargin(new Insets(0, 2, 0, 2));
		fEndCalendarButton.setEnabled(false);
		pnl.add(lbl, BorderLayout.WEST);
		pnl.add(fEndTimeBox, BorderLayout.CENTER);
		pnl.add(fEndCalendarButton, BorderLayout.EAST);
		specifyPnl.add(pnl);
		// Sample information.
		// Interval panel
		pnl = new MJPanel(new BorderLayout(5, 5));
		lbl = new MJLabel(resources.getString(key + "Interval"));
		lbl.setPreferredSize(label.getPreferredSize());
		fIntervalLbl = new MJLabel();
		fIntervalLbl.setName("fIntervalLbl");
		pnl.add(lbl, BorderLayout.WEST);
		MJPanel innerPnl = new MJPanel(new BorderLayout(5, 5));
		innerPnl.add(fIntervalLbl, BorderLayout.WEST);
		pnl.add(innerPnl, BorderLayout.CENTER);
		specifyPnl.add(pnl);
		// Number of samples panel
		pnl = new MJPanel(new BorderLayout(5, 5));
		fNumSampLbl = new MJLabel();
		fNumSampLbl.setName("fNumSampLbl");
		pnl.add(label, BorderLayout.WEST);
		innerPnl = new MJPanel(new BorderLayout(5, 5));
		innerPnl.add(fNumSampLbl, BorderLayout.WEST);
		pnl.add(innerPnl, BorderLayout.CENTER);
		specifyPnl.add(pnl);
		// Current time information
		fCurrentTimeLbl = new MJLabel(fCurrentTimeStr);
		mainPnl.add(fCurrentTimeLbl, BorderLayout.SOUTH);
		// Buttons
		MJPanel pnl2 = new MJPanel(new BorderLayout(5, 5));
		pnl = new MJPanel();
		// The OK button
		fOKButton.addActionListener(
				new OKButtonListener());
		fOKButton.setName("fOKButton");
		pnl.add(fOKButton);
		// Cancel
		fCancelButton.setName("fCancelButton");
		pnl.add(fCancelButton);
		// Apply
		fApplyButton = new MJButton(resources.getString(key + "Apply"));
		fApplyButton.addActionListener(
				new ApplyButtonListener());
		fApplyButton.setName("fApplyButton");
		pnl.add(fApplyButton);
		// Help
		pnl.add(fHelpButton);
		pnl2.add(pnl, BorderLayout.EAST);
		
		//updates the end date/time field if the units are changed
		fUnitsCombo.addActionListener(
				new ActionListener(){
					public void actionPerformed(java.awt.event.ActionEvent ae) {
						consumeEndDate();
					}
				});
		
		// Contruct the content pane
		MJPanel inputPanel = new MJPanel(new BorderLayout(5, 10));
		inputPanel.setBorder(
				BorderFactory.createEmptyBorder(10,10,10,10));
		inputPanel.add(mainPnl, BorderLayout.NORTH);
		inputPanel.add(pnl2, BorderLayout.SOUTH);
		
		getContentPane().add(inputPanel, BorderLayout.CENTER);
		// Pack and exit
		pack();
	}
	
	/**
	 * Creates the hidden parent frame and the dialog on the first call; later calls return the
	 * same object.
	 */
	public static UniformTimeDialog getInstance() {
		if (fInstance == null) {
			fParent = new MJDialogParent();
			fInstance = new UniformTimeDialog(fParent);
		}
		return fInstance;
	}
	
	/**
	 * Binds the dialog to a MATLAB variable and clears fNode, so apply later takes the eval path.
	 * The 'open' command is sent without a listener, and the dialog is shown at once rather than
	 * after MATLAB finishes.
	 */
	public void open(final String tsVarname) {
		// Set the var name
		fVar = tsVarname;
		fNode = null;
		// Get the instance
		getInstance();
		Object[] args = new Object[1];
		args[0] = "tsguis.tsUniformTimeDlg(" + fVar + "," + "'open');";
		fMatlab.feval("eval", args, 0, (MatlabListener) null);		
		this.setVisible(true);
	}
	
	/**
	 * Runs the widget refresh on the Swing event thread, posting it there when called from any
	 * other thread, such as a MATLAB callback.
	 */
	public void update() {
		if (SwingUtilities.isEventDispatchThread()) {
			utUpdate();
			setVisible(true);
		} 
		else {
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							utUpdate();
							setVisible(true);
						}});
		}
	}
	
	/**
	 * Refresh the dialog widgets from the current field values.
	 */
	private void utUpdate() {
		// Set the state of the start and end calendar buttons
		fStartCalendarButton.setEnabled(fAbsTimeFlag);
		fEndCalendarButton.setEnabled(fAbsTimeFlag);
		// Close the calendar widgets if the time format has been changed to numeric
		if (!fAbsTimeFlag && fCalStartWidget != null && fCalStartWidget.isVisible()) {
			fCalStartWidget.setVisible(false);
		}
		if (!fAbsTimeFlag && fCalEndWidget != null && fCalEndWidget.isVisible()) {
			fCalEndWidget.setVisible(false);
		}
		// Adjust the formt
		if (fAbsTimeFlag && fFormatCombo.getSelectedIndex() == 0) {
			fFormatCombo.setSelectedIndex(1);
		} else if (!fAbsTimeFlag && fFormatCombo.getSelectedIndex() > 0) {
			fFormatCombo.setSelectedIndex(0);
		}
		// Convert the points etc to a string and display
		if (fAbsTimeFlag) {
			// Date version
			Date display = new Date((long) (fStartDate.getTime() + convertTimeToSeconds(fStartTime)*1000.));
			fStartTimeBox.setText(getCurrentFormat().format(display));
			long fEndDateMS = (long) (fStartDate.getTime() + convertTimeToSeconds(fEndTime)*1000.);
			// If points too large notify
			if (!(fEndDateMS < 2.5337E14)) {
				fEndTimeBox.setText(resources.getString(key + "Overflow"));
				fOKButton.setEnabled(false);
				fApplyButton.setEnabled(false);
				return;
			}
			Date endDate = new Date(fEndDateMS);
			fEndTimeBox.setText(getCurrentFormat().format(endDate));
		} else {
			// Numeric version
			fStartTimeBox.setText(String.valueOf(fStartTime));
			fEndTimeBox.setText(String.valueOf(fEndTime));
		}
		// Set the sample info
		fIntervalLbl.setText(String.valueOf(getInterval()));
		fNumSampLbl.setText(String.valueOf(fLength));
		// Set the current end info
		fCurrentTimeLbl.setText(fCurrentTimeStr);
		fOKButton.setEnabled(true);
		fApplyButton.setEnabled(true);
	}
	
	public String getStartDateStr() {
		// Format according to current display
		if (fAbsTimeFlag) {
			return getCurrentFormat().format(fStartDate);
		} else {
			return "";
		}
	}
	
	public String getFormatString() {
		String format = (String) fFormatCombo.getSelectedItem();
		// Fix numeric
		if (format.equals(resources.getString(key + "Numeric"))) {
			return "numeric";
		} else {
			return format;
		}
	}
	
	/**
	 * Spacing between the fLength samples spread evenly from start to end; for example, start 0,
	 * end 10 and length 11 give 1.0. Any length below 2 gives 0.0, which also avoids dividing by
	 * zero.
	 */
	public double getInterval() {
		return fLength > 1 ? 
			(fEndTime - fStartTime) / (fLength - 1.) : 0.0;
	}
	
	public String getUnits() {
		return (String) fUnitsCombo.getSelectedItem();
	}
	
	/**
	 * Looks up the selected unit by name and multiplies by its seconds factor, so 2 hours gives
	 * 7200. If no name matches, t is returned unchanged; convertTimeFromSeconds divides in the
	 * same way.
	 */
	public double convertTimeToSeconds(double t) {
		for (int ct = 0; ct < sTimeUnits.length; ct++) {
			if (sTimeUnits[ct].equals(getUnits())) {
				return t * fUnitsConv[ct];
			}
		}
		return t;
	}
	
	public double convertTimeFromSeconds(double t) {
		for (int ct = 0; ct < sTimeUnits.length; ct++) {
			if (sTimeUnits[ct].equals(getUnits())) {
				return t / fUnitsConv[ct];
			}
		}
		return t;
	}
	
	/**
	 * Consume the starting date
	 */
	public void consumeStartDate() {
		// Simply parse the dates
		if (fAbsTimeFlag) {
			try {
				fStartDate = getCurrentFormat().parse(fStartTimeBox.getText());
				fStartTime = 0.0;
			} catch (ParseException pe) {
				// Do nothing
			}
		} else {
			// Simply parse the reals
			try {
				fStartTime = Double.parseDouble(fStartTimeBox.getText());
			} catch (NumberFormatException ex) {
				// Do nothing
			}
		}
		utUpdate();
	}
	
	/**
	 * Consume the ending date; note that the start date
	 * is required
	 */
	public void consumeEndDate() {
		// Simply parse the dates
		if (fAbsTimeFlag) {
			try {
				fEndTime = convertTimeFromSeconds((getCurrentFormat().parse(fEndTimeBox.getText()).
						getTime() - fStartDate.getTime())/1000.);
			} catch (ParseException pe) {
				// Do nothing
			}
		} else {
			// Simply parse the reals
			try {
				fEndTime = Double.parseDouble(fEndTimeBox.getText());
			} catch (NumberFormatException ex) {
				// Do nothing
			}
		}
		utUpdate();
	}
	
	/**
	 * A new formatter is built on each call from the selected combo index minus one. It may be
	 * called only while a date format is selected, because index 0 (Numeric) has no internal
	 * pattern.
	 */
	public SimpleDateFormat getCurrentFormat() {
		return new SimpleDateFormat(sInternalFormats[fFormatCombo.getSelectedIndex()-1]);
	}
	
	/** 
	 * Push the current dialog state to MATLAB and, if closeWhenDone
	 * is set, hide the dialog afterwards
	 */
	public void apply(final boolean closeWhenDone) {
		// Equal or reversed endpoints are rejected with an error message before anything is sent
		// to MATLAB.
		if (fStartTime >= fEndTime) {
			MJOptionPane.showMessageDialog(this, resources.getString(key + "OutOrder"),
					resources.getString(key + "TsTools"),
					MJOptionPane.ERROR_MESSAGE);
			return;
		}
		if (fNode == null) {
			// Send the command over MATLAB and update the tree
			Object[] cmd = new Object[1];
			// Assigns the gateway's result back to the same MATLAB variable. The observer reads
			// the error text through lasterr only when the execution status is nonzero, and falls
			// back to a fixed message if that read itself fails.
			cmd[0] = fVar + "= tsguis.tsUniformTimeDlg(" + fVar + "," + "'ok');";
			fMatlab.feval("eval", cmd, 0,
					new CompletionObserver() {
				public void completed(int id, Object result) {
					if (Matlab.getExecutionStatus(id) != 0) {
						String lastError;
						try {
							lastError = (String) Matlab.mtFeval("lasterr", null, 1);
						} catch (Exception ex) {
							lastError = "MATLAB error";
						}
						throwErrorDialog(lastError);
						return;
					} else {
						if (!closeWhenDone) {
							update();
						} else {
							setVisibleState(false);
						}
					}
				}});
		} else {
			// When a tree node is bound, the gateway is called directly with the node and "ok"
			// once MATLAB is idle, and any exception from it is shown in an error dialog.
			Matlab.whenMatlabIdle(new java.lang.Runnable() { 
				public void run() { 
					Object[] args = new Object[2];
					args[0] = fNode;
					args[1] = "ok";
					try {
						Matlab.mtFeval("tsguis.tsUniformTimeDlg", args, 0);
						if (!closeWhenDone) {
							update();
						} else {
							setVisibleState(false);
						}
					} catch (Exception ex) {
						throwErrorDialog(ex.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * Shows or hides the dialog on the Swing event thread, so MATLAB completion callbacks can call
	 * it safely.
	 */
	public void setVisibleState(boolean v) {
		if (SwingUtilities.isEventDispatchThread()) {
			setVisible(v);
		} else {
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							setVisible(v);
						}});
		}
	}
	
	class FormatComboActionListener implements ItemListener {
		/**
		 * An item change fires one event for the old item and one for the new one; the DESELECTED
		 * event is skipped so that the handling runs once.
		 */
		public void itemStateChanged(ItemEvent ie) {
			if (ie.getStateChange() == ItemEvent.DESELECTED) {
				return;
			}
			fAbsTimeFlag = fFormatCombo.getSelectedIndex()!= 0;
			// Date selected, time days
			if ((fFormatCombo.getSelectedIndex() > 0)) {
				// If not days, set it
				if (fUnitsCombo.getSelectedIndex() != 1) {
					fUnitsCombo.setSelectedIndex(1);
				}
				// Need to readjust the time
				try {
					// Formatting and re-parsing trims fStartDate to what the new pattern can show;
					// for example, "dd-MMM-yyyy" drops the time of day. Any exception leaves
					// fStartDate as it was.
					fStartDate = getCurrentFormat().parse(
							getCurrentFormat().format(fStartDate));
				} catch (Exception ex) { // do nothing
				}
			}
			utUpdate();
		}
	}
	
	// The calendar popups
	class StartCalendarOpener implements ActionListener {
		/**
		 * The popup opens on the date currently shown in the start box. The calendar widget and
		 * its JIDE setup are created only on the first click and reused afterwards;
		 * EndCalendarOpener does the same for the end.
		 */
		public void actionPerformed(ActionEvent ae) {
			// Get the current time
			Date currentDate = new Date(
					(long) (fStartDate.getTime() + 
							convertTimeToSeconds(fStartTime) * 1000.0));
			if (fCalStartWidget == null) {
				// Init Jide
				MJUtilities.initJIDE();
				fCalStartWidget = new Calendar(UniformTimeDialog.this, 
						resources.getString(key + "CalTitleStart"), new StartDateConsumer());
			}
			fCalStartWidget.setSelectedDate(currentDate);
			fCalStartWidget.show();
		}
	}
	
	class EndCalendarOpener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			// Get the current time
			Date currentDate = new Date(
					(long) (fStartDate.getTime() + 
							convertTimeToSeconds(fEndTime) * 1000.0));
			if (fCalEndWidget == null) {
				// Init Jide
				MJUtilities.initJIDE();
				fCalEndWidget = new Calendar(UniformTimeDialog.this, 
						resources.getString(key + "CalTitleEnd"), new EndDateConsumer());
			}
			fCalEndWidget.setSelectedDate(currentDate);
			fCalEndWidget.show();
		}
	}
	
	class StartDateConsumer implements IDateConsumer {
		/**
		 * The picked date is written as text in the current format and then parsed like typed
		 * input, so the date is rounded to that format and the fields and widgets stay consistent.
		 */
		public void setDate(Date d) {
			fStartTimeBox.setText(getCurrentFormat().format(d));
			consumeStartDate();
		}
	}
	
	class EndDateConsumer implements IDateConsumer {
		public void setDate(Date d) {
			fEndTimeBox.setText(getCurrentFormat().format(d));
			consumeEndDate();
		}
	}

	
	// The button listeners
	class OKButtonListener implements ActionListener {
		/**
		 * OK applies the values and closes the dialog, while Apply applies them and keeps it open
		 * with refreshed values.
		 */
		public void actionPerformed(ActionEvent ae) {
			apply(true);
		}
	}
	class ApplyButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			apply(false);
		}
	}
	
}
