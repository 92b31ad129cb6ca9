/*
 * A singleton modal dialog for editing a uniformly sampled time vector: format (numeric or one of
 * several date patterns), units, start and end, with the derived interval and sample count shown
 * read-only. Its public fields (fAbsTimeFlag, fStartDate, fStartTime, fEndTime, fLength,
 * fCurrentTimeStr) are the shared state: utUpdate renders them into the widgets, and the text
 * fields, calendar pickers and combos parse user edits back into them. In date mode fStartTime and
 * fEndTime are offsets from fStartDate in the selected units. OK and Apply validate the range and
 * then hand the result to the tsguis.tsUniformTimeDlg gateway, either by evaluating it against
 * fVar or by calling it with fNode.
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

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** 
 * Uniform time information dialog
 * 
 */
public class UniformTimeDialog extends TSModalDialog {
   
   /**
    * Index 0 is "numeric"; any index k above 0 selects fExternalFormats[k-1] for display and
    * fInternalFormats[k-1] for parsing, so the combo order must match both arrays.
    */
   protected MJComboBox fFormatCombo;
   protected MJComboBox fUnitsCombo;
   protected MJTextField fStartTimeBox;
   protected MJTextField fEndTimeBox;
   protected MJLabel fIntervalLbl;
   protected MJLabel fNumSampLbl;
   protected MJLabel fCurrentTimeLbl;
   protected MJButton fApplyButton;
   protected MJButton fStartCalendarButton;
   protected MJButton fEndCalendarButton;
   
   /**
    * These patterns are what the user sees, in the MATLAB date-pattern style that getFormatString
    * returns.
    */
   protected String[] fExternalFormats = {"dd-mmm-yyyy HH:MM:SS",
                                        	"dd-mmm-yyyy","mm/dd/yy",
                                        	"mmm.dd,yyyy HH:MM:SS",
                                        	"mmm.dd,yyyy","mm/dd/yyyy"};
   /**
    * These are SimpleDateFormat patterns kept parallel by index with fExternalFormats, e.g.
    * "dd-mmm-yyyy HH:MM:SS" is parsed with "dd-MMM-yyyy HH:mm:ss"; both arrays must keep the same
    * length and order.
    */
   protected String[] fInternalFormats = {"dd-MMM-yyyy HH:mm:ss",
                                        	"dd-MMM-yyyy","MM/dd/yy",
                                        	"MMM.dd,yyyy HH:mm:ss",
                                        	"MMM.dd,yyyy","MM/dd/yyyy"};
   /**
    * The order is relied on by index elsewhere: 4 ("seconds") is the default unit and 1 ("days")
    * is forced when a date format is chosen.
    */
   protected String[] fTimeUnits = {"weeks", "days", "hours", "minutes", "seconds",
                               "milliseconds", "microseconds", "nanoseconds" };
   /**
    * Seconds per unit, parallel to fTimeUnits, e.g. "days" maps to 24*60*60 = 86400.
    */
   protected double[] fUnitsConv = {7*24*60*60, 24*60*60, 60*60, 60, 1,
		                                1e-3, 1e-6, 1e-9 };
	   
   /**
    * The calendar popups are created lazily, the first time their "..." button is pressed, and are
    * then reused.
    */
   protected Calendar fCalStartWidget;
   protected Calendar fCalEndWidget;
   //Singleton
   static UniformTimeDialog fInstance = null;
   /**
    * A hidden parent frame, created once together with the singleton.
    */
   static MJDialogParent fParent = null;
   /**
    * Prefix for every resource string lookup made by this dialog.
    */
   protected final static String key = "uniformTimeDlg.";
   
   public boolean fAbsTimeFlag = false;
   public Date fStartDate = null;
   /**
    * In numeric mode these are absolute time numbers; in date mode they are offsets from
    * fStartDate in the units selected in fUnitsCombo.
    */
   public double fStartTime = 0;
   public double fEndTime = 0;
   /**
    * The number of samples; it is shown as-is and used as the divisor base in getInterval.
    */
   public int fLength = 0;
   public String fCurrentTimeStr;
   
   protected Matlab fMatlab = new Matlab();
   
   /**
    * Private so that callers go through getInstance.
    */
   private UniformTimeDialog(JFrame frame) {
      
      super(frame);
      fMfileGateway = "tsguis.tsUniformTimeDlg";
      this.setTitle(resources.getString(key+"Definition"));

      // Built first so that its preferred size can give every row label the same width, which
      // keeps the fields in line.
      final MJLabel samplesLbl = new MJLabel(resources.getString(key+"Samples"));
      MJPanel mainPanel = new MJPanel(new BorderLayout(5,5));
      MJPanel gridPanel = new MJPanel(new GridLayout(6,1,5,5));
      mainPanel.add(gridPanel, BorderLayout.NORTH);
      MJLabel tmpLbl = new MJLabel(resources.getString(key+"Format"));
      tmpLbl.setPreferredSize(samplesLbl.getPreferredSize());
      fFormatCombo = new MJComboBox();
      fFormatCombo.addItem("numeric");
      // "numeric" is added first, so the combo index of each date pattern is its array index plus
      // one.
      for (int k=1; k<= fExternalFormats.length; k++) 
         fFormatCombo.addItem(fExternalFormats[k-1]);
      fFormatCombo.setSelectedIndex(0);
      // Added after the initial selection so that the setup does not fire the listener.
      fFormatCombo.addItemListener(new FormatComboActionListener());
      MJPanel tmpPanel = new MJPanel(new BorderLayout(5,5));
      tmpPanel.add(tmpLbl, BorderLayout.WEST);
      tmpPanel.add(fFormatCombo, BorderLayout.CENTER);
      gridPanel.add(tmpPanel);
      
      tmpPanel = new MJPanel(new BorderLayout(5,5));
      tmpLbl = new MJLabel(resources.getString(key+"Units"));
      tmpLbl.setPreferredSize(samplesLbl.getPreferredSize());
      fUnitsCombo = new MJComboBox();
      for (int k=0; k< fTimeUnits.length; k++) {
         fUnitsCombo.addItem(fTimeUnits[k]);
      }
      fUnitsCombo.setSelectedIndex(4);
      tmpPanel.add(tmpLbl, BorderLayout.WEST);
      tmpPanel.add(fUnitsCombo, BorderLayout.CENTER);
      gridPanel.add(tmpPanel);
      
      tmpPanel = new MJPanel(new BorderLayout(5,5));
      tmpLbl = new MJLabel(resources.getString(key+"Start"));
      tmpLbl.setPreferredSize(samplesLbl.getPreferredSize());
      fStartTimeBox = new MJTextField();
      // Pressing Enter and leaving the field both commit the typed text through consumeStartDate.
      fStartTimeBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            consumeStartDate();
         }
      });
      fStartTimeBox.addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent evt) {
         }
         public void focusLost(FocusEvent evt) {
            consumeStartDate();
         }
      });
      fStartCalendarButton = new MJButton("...");
      fStartCalendarButton.addActionListener(new StartCalendarOpener());
      fStartCalendarButton.setMargin(new Insets(0,2,0,2));
      // The calendar buttons stay disabled until utUpdate sees date mode.
      fStartCalendarButton.setEnabled(false);
      tmpPanel.add(tmpLbl, BorderLayout.WEST);
      tmpPanel.add(fStartTimeBox, BorderLayout.CENTER);
      tmpPanel.add(fStartCalendarButton, BorderLayout.EAST);
      gridPanel.add(tmpPanel);
      
      tmpPanel = new MJPanel(new BorderLayout(5,5));
      tmpLbl = new MJLabel(resources.getString(key+"End"));
      tmpLbl.setPreferredSize(samplesLbl.getPreferredSize());
      fEndTimeBox = new MJTextField();
      fEndTimeBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            consumeEndDate();
         }
      });
      fEndTimeBox.addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent evt) {
         }
         public void focusLost(FocusEvent evt) {
            consumeEndDate();
         }
      });
      fEndCalendarButton = new MJButton("...");
      fEndCalendarButton.addActionListener(new EndCalendarOpener());
      fEndCalendarButton.setMargin(new Insets(0,2,0,2));
      fEndCalendarButton.setEnabled(false);
      tmpPanel.add(tmpLbl, BorderLayout.WEST);
      tmpPanel.add(fEndTimeBox, BorderLayout.CENTER);
      tmpPanel.add(fEndCalendarButton, BorderLayout.EAST);
      gridPanel.add(tmpPanel);
      
      tmpPanel = new MJPanel(new BorderLayout(5,5));
      tmpLbl = new MJLabel(resources.getString(key+"Interval"));
      tmpLbl.setPreferredSize(samplesLbl.getPreferredSize());
      fIntervalLbl = new MJLabel();
      tmpPanel.add(tmpLbl, BorderLayout.WEST);
      MJPanel tmpPanel2 = new MJPanel(new BorderLayout(5,5));
      tmpPanel2.add(fIntervalLbl, BorderLayout.WEST);
      tmpPanel.add(tmpPanel2, BorderLayout.CENTER);
      gridPanel.add(tmpPanel);
      
      tmpPanel = new MJPanel(new BorderLayout(5,5));
      fNumSampLbl = new MJLabel();;
      tmpPanel.add(samplesLbl, BorderLayout.WEST);
      tmpPanel2 = new MJPanel(new BorderLayout(5,5));
      tmpPanel2.add(fNumSampLbl, BorderLayout.WEST);
      tmpPanel.add(tmpPanel2, BorderLayout.CENTER);
      gridPanel.add(tmpPanel);
      
      //Current time
      fCurrentTimeLbl = new MJLabel(fCurrentTimeStr);
      mainPanel.add(fCurrentTimeLbl, BorderLayout.SOUTH);
      
      //South button panel
      MJPanel buttonsPanel = new MJPanel(new BorderLayout(5,5));
      MJPanel buttonSubPanel = new MJPanel();
      // OK and Apply share apply(), which hides the dialog after success for OK and refreshes it
      // for Apply.
      fOKButton.addActionListener(new OKButtonListener());
      buttonSubPanel.add(fOKButton);
      buttonSubPanel.add(fCancelButton);
      fApplyButton = new MJButton(resources.getString(key+"Apply"));
      fApplyButton.addActionListener((new ApplyButtonListener()));
      buttonSubPanel.add(fApplyButton);
      buttonSubPanel.add(fHelpButton);
      buttonsPanel.add(buttonSubPanel, BorderLayout.EAST);
      
      // Re-reading the end box on a unit change keeps the end date fixed in date mode and rescales
      // fEndTime, e.g. an end one day after the start becomes 24 when the units change from days
      // to hours; in numeric mode the number is simply parsed again.
      fUnitsCombo.addActionListener((new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            consumeEndDate();
         }
      }));
      
      //Main panel
      MJPanel dlgContentPane = new MJPanel(new BorderLayout(5,10));
      dlgContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      dlgContentPane.add(mainPanel, BorderLayout.NORTH);
      dlgContentPane.add(buttonsPanel, BorderLayout.SOUTH);
      
      getContentPane().add(dlgContentPane, BorderLayout.CENTER);
      
      pack();//Size dialog
   }

   /**
    * Lazy and unsynchronized; the first call builds the hidden parent and the dialog.
    */
   public static UniformTimeDialog getInstance() {
      if (fInstance == null) {
         fParent = new MJDialogParent();
         fInstance = new UniformTimeDialog(fParent);
      }
      return(fInstance);
   }
   
   public void open(String varName) {
      fVar = varName;
      // Clearing fNode makes apply use the eval path that assigns the result back to fVar.
      fNode = null;
      getInstance();
      Object[] in = new Object[1];
      in[0] = "tsguis.tsUniformTimeDlg("+fVar+",'open');";
      // The request is queued with no listener, so showing the dialog does not wait for it to
      // complete.
      fMatlab.feval("eval",in,0,(MatlabListener)null);
      setVisible(true);
   }
   
   /**
    * Ensures utUpdate and setVisible run on the Swing event thread, queuing them there when called
    * from another thread.
    */
   public void update() {
      if (SwingUtilities.isEventDispatchThread())  {
         utUpdate();
         setVisible(true);
      }
      else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               utUpdate();
               setVisible(true);
            }
         });
      }
   }
   
   /**
    * Pushes the public state into the widgets; every edit handler ends by calling it, so invalid
    * input is overwritten with the last good values.
    */
   private void utUpdate() {
      fStartCalendarButton.setEnabled(fAbsTimeFlag);
      fEndCalendarButton.setEnabled(fAbsTimeFlag);
      if (!fAbsTimeFlag && fCalStartWidget != null && fCalStartWidget.isVisible()) {
         fCalStartWidget.setVisible(false);
      }
      if (!fAbsTimeFlag && fCalEndWidget != null && fCalEndWidget.isVisible()) {
         fCalEndWidget.setVisible(false);
      }
      // Bringing the combo into line with fAbsTimeFlag must come before the formatting below,
      // because getCurrentFormat cannot be used while "numeric" is selected; the index change also
      // fires FormatComboActionListener, which runs utUpdate once more.
      if (fAbsTimeFlag && fFormatCombo.getSelectedIndex() == 0) {
         fFormatCombo.setSelectedIndex(1);
      }
      else if (!fAbsTimeFlag && fFormatCombo.getSelectedIndex() > 0) {
         fFormatCombo.setSelectedIndex(0);
      }
         
      if (fAbsTimeFlag) {// Use Dates
         Date tmpDate;
         // The displayed start is fStartDate plus the start offset in milliseconds, e.g.
         // fStartTime 2 in hours adds 7,200,000 ms; fStartDate must be set in date mode.
         tmpDate = new Date((long)(fStartDate.getTime()+(convertTimeToSeconds(fStartTime))*1000));
         fStartTimeBox.setText(getCurrentFormat().format(tmpDate));
         long endTimeMs = (long) (fStartDate.getTime()+(convertTimeToSeconds(fEndTime))*1000);
         // End dates at or beyond this limit are reported as an overflow
         if(endTimeMs<2.5337E14){
            tmpDate = new Date(endTimeMs);
            fEndTimeBox.setText(getCurrentFormat().format(tmpDate));
         }else{
            // Returning here leaves OK and Apply disabled and the interval and sample labels stale
            // until a later update gets past this check.
            fEndTimeBox.setText(resources.getString(key+"Overflow"));
            fOKButton.setEnabled(false);
            fApplyButton.setEnabled(false);
            return;
         }
      }
      else {// Use numbers
         fStartTimeBox.setText(String.valueOf(fStartTime));
         fEndTimeBox.setText(String.valueOf(fEndTime));
      }
      fIntervalLbl.setText(String.valueOf(getInterval()));
      fNumSampLbl.setText(String.valueOf(fLength));
      fCurrentTimeLbl.setText(fCurrentTimeStr);
      fOKButton.setEnabled(true);
      fApplyButton.setEnabled(true);
   }
   
   /**
    * Returns an empty string in numeric mode.
    */
   public String getStartDateStr() {
      String tmpStr = "";
      if (fAbsTimeFlag) //Use Date
         tmpStr = getCurrentFormat().format(fStartDate);
      return(tmpStr);
   }
   
   /**
    * Returns "numeric" or the displayed date pattern, not the SimpleDateFormat one.
    */
   public String getFormatString() {
      return((String)fFormatCombo.getSelectedItem());
   }
   
   /**
    * The spacing is (end - start) / (n - 1), e.g. 0 to 10 over 11 samples gives 1; with one sample
    * or none it returns 0 rather than divide by zero.
    */
   public double getInterval() {
      if (fLength > 1)
         return ((fEndTime - fStartTime)/((double)fLength - 1));
      else        
         return(0);
   }
   
   public String getUnits() {
      return((String) fUnitsCombo.getSelectedItem());
   }
   
   class FormatComboActionListener implements ItemListener {
      public void itemStateChanged(ItemEvent evt) {
         // A change of selection fires both a DESELECTED and a SELECTED event; only the second is
         // handled.
         if (evt.getStateChange() == ItemEvent.DESELECTED) return;
         fAbsTimeFlag = fFormatCombo.getSelectedIndex() != 0;
         if (fFormatCombo.getSelectedIndex() > 0) {
        	 // Date formats are edited in days, so the units are switched there.
        	 if (fUnitsCombo.getSelectedIndex() != 1)
        		 fUnitsCombo.setSelectedIndex(1);
        	 try {
        		 // Formatting and then re-parsing truncates fStartDate to what the new pattern can
        		 // show, e.g. a date-only pattern drops the time of day; any failure leaves
        		 // fStartDate unchanged.
        		 fStartDate = getCurrentFormat().parse(getCurrentFormat().format(fStartDate));
        	 }
        	 catch (Exception e) {}
         }
         utUpdate();
      }
   }
   
   // If fAbsTimeFlag is on then fEndTime is an offset from fStartDate,
   // otherwise fEndTime is a time number
   
   public double convertTimeToSeconds(double time) {
      // Matches the selected unit by name and scales by its factor, e.g. 2 hours gives 7200; an
      // unmatched name returns the input unchanged.
      double t = time;
      for (int k=0; k<fTimeUnits.length; k++)
         if (fTimeUnits[k].equals(getUnits())) {
            t = fUnitsConv[k]*time;
         }
      return(t);
   }
   
   /**
    * The inverse of convertTimeToSeconds, e.g. 7200 seconds in hours gives 2.
    */
   public double convertTimeFromSeconds(double time) {
      double t = time;
      for (int k=0; k<fTimeUnits.length; k++)
         if (fTimeUnits[k].equals(getUnits())) {
            t = time/fUnitsConv[k];
         }
      return(t);
   }
   
   public void consumeStartDate() {
      // In date mode the parsed date becomes the new base and the start offset resets to 0;
      // fEndTime stays an offset, so the end date moves with the start and the duration is kept.
      if (fAbsTimeFlag) {
         try {
            fStartDate = getCurrentFormat().parse(fStartTimeBox.getText());
            fStartTime = 0;
         } catch (ParseException e) {}
      }
      else {
         try {
            fStartTime = Double.parseDouble(fStartTimeBox.getText());
         } catch (NumberFormatException e) {}
      }
      utUpdate();
   }

   public void consumeEndDate() {
      if (fAbsTimeFlag) {
         try {
              // The end offset is the millisecond gap from fStartDate, turned into seconds and
              // then into the current units, e.g. an end two days after the start gives 2.0 in
              // days.
              fEndTime = convertTimeFromSeconds((getCurrentFormat().parse(fEndTimeBox.getText()).getTime() - fStartDate.getTime())/1000.0);
         } catch (ParseException e) {}
      }
      else {
         try {
             fEndTime = Double.parseDouble(fEndTimeBox.getText());
         } catch (NumberFormatException e) {}
      }
      utUpdate();
   }
   
   /**
    * A new formatter is built on each call from the selected pattern; the k-1 lookup requires a
    * date format to be selected, since index 0 ("numeric") has no entry.
    */
   public java.text.SimpleDateFormat getCurrentFormat() {
      int k = fFormatCombo.getSelectedIndex();
      java.text.SimpleDateFormat fmt = new SimpleDateFormat(fInternalFormats[k-1]);
      return(fmt);
   }
   public void apply(final boolean closeWhenDone) {
	   // An empty or reversed range is refused with an error dialog before anything is sent on.
	   if (fStartTime >= fEndTime) {
		   // Display a dialog
		   MJOptionPane.showMessageDialog(this,resources.getString(key+"OutOrder"),
				   resources.getString(key+"TsTools"),
				   JOptionPane.ERROR_MESSAGE);
		   return;
	   }
	   if (fNode == null) {
	         Object[] in = new Object[1];
	         // The gateway's 'ok' result is assigned back into the variable named by fVar.
	         in[0] = fVar+"= tsguis.tsUniformTimeDlg("+fVar+",'ok');";
		     fMatlab.feval("eval",in,0,new CompletionObserver() {
	             public void completed(int id, Object obj) {
	                //Respond to MATLAB error & behave as it were a Java exception
	                if (Matlab.getExecutionStatus(id) != 0)  {
	                    String msg = "MATLAB error";
	                    try {
	                        Object err = Matlab.mtFeval("lasterr",null,1);
	                        if (err instanceof String)
	                            msg = (String) err;
	                    } catch (Exception ee) {}
	                    throwErrorDialog(msg);
	                }
	                else if (!closeWhenDone) {
	                    update();
	                }
	                else {
	                    setVisibleState(false);
	                }
	            }
	        });
	   }
	   else {
	        // With a node, the gateway is called with the node and "ok" once MATLAB is idle, and
	        // any exception it throws becomes an error dialog.
	        Matlab.whenMatlabIdle(new Runnable() {
	            public void run() {
	                Object[] in = new Object[1];
	                try {
	                    Object[] args = new Object[2];
	                    args[0] = fNode;
	                    args[1] = "ok";
	                    Matlab.mtFeval("tsguis.tsUniformTimeDlg",args,0);
	                    if (!closeWhenDone) {
	                        update();
	                    }
	                    else {
	                        setVisibleState(false);
	                    }
	                } catch (Exception e) {
	                    throwErrorDialog(e.getMessage());
	                }
	            }
	        });
	    }
   }
   
	/**
	 * Shows or hides the dialog on the Swing event thread, because apply's callbacks can run on
	 * other threads.
	 */
	public void setVisibleState(final boolean status) {
		if (SwingUtilities.isEventDispatchThread()) {
			setVisible(status);
		}
		else {
			// Off the event thread the visibility change is queued to run there.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setVisible(status);
				}
			});
		}

	}
   
   class ApplyButtonListener implements ActionListener {
      public void actionPerformed(ActionEvent evt) {
         apply(false);
      }
   }
   class OKButtonListener implements ActionListener {
      public void actionPerformed(ActionEvent evt) {
         apply(true);
      }
   }
   
   /**
    * The calendar opens on the current start date (base plus offset) and is created, with JIDE
    * initialised, on first use.
    */
   class StartCalendarOpener implements ActionListener {
      public void actionPerformed(ActionEvent evt) {
        Date d = new Date((long)(fStartDate.getTime()+convertTimeToSeconds(fStartTime)*1000));
        if (fCalStartWidget == null)	{
        	MJUtilities.initJIDE();
            fCalStartWidget = new Calendar(UniformTimeDialog.this,
            		                       resources.getString(key+"CalTitleStart"),
            		                       new StartDateConsumer());
        }
        fCalStartWidget.setSelectedDate(d);
        fCalStartWidget.show();
      }
   }

   class EndCalendarOpener implements ActionListener {
      public void actionPerformed(ActionEvent evt) { 
        // The end date shown is built from fStartDate plus fEndTime in the same way as in
        // utUpdate.
        Date d = new Date((long)(fStartDate.getTime()+convertTimeToSeconds(fEndTime)*1000));
        if (fCalEndWidget == null)	{
        	MJUtilities.initJIDE();
            fCalEndWidget = new Calendar(UniformTimeDialog.this,
            		                       resources.getString(key+"CalTitleEnd"),
            		                       new EndDateConsumer());
        }
        fCalEndWidget.setSelectedDate(d);
        fCalEndWidget.show();
      }
   }

   /**
    * The picked date is written into the text box in the current format and then committed through
    * the same path as typed input, so both share one parsing and validation route.
    */
   class StartDateConsumer implements IDateConsumer {
     public void setDate(Date d) {
    	fStartTimeBox.setText(getCurrentFormat().format(d));
    	consumeStartDate();
     }
   }
   
   /**
    * Mirrors StartDateConsumer for the end field, so a picked end date is turned into an offset by
    * consumeEndDate.
    */
   class EndDateConsumer implements IDateConsumer {
      public void setDate(Date d) {
         fEndTimeBox.setText(getCurrentFormat().format(d));
         consumeEndDate();
      }
   }
   
} //End of class UniformTimeDialog
