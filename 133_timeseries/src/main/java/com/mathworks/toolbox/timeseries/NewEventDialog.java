/*
 * Builds one shared modal dialog for entering a new event's name and time and hands the result to
 * MATLAB. getInstance creates the dialog once, on first use, under an MJDialogParent. open fills
 * the time field and shows the dialog on the event dispatch thread. When MATLAB is idle, OK calls
 * the tsguis.neweventdlg gateway: it evaluates an assignment string through fVar when fNode is
 * null, and otherwise passes fNode directly. Any error is shown through throwErrorDialog.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The NewEventDialog class creates the dialog to define a new TimeSeries Tools event.
 */
public class NewEventDialog extends TSModalDialog   {
    /**
     * Prefix for every resource key this dialog looks up.
     */
    protected static final String key = "newEventDlg.";
    protected MJTextField fEventNameText;
    protected DateTextField fEventTimeText;
    protected MJButton fCalendarBtn;
    protected Calendar fCalendarWidget;
    
    /**
     * Holds the single shared dialog that getInstance returns.
     */
    static NewEventDialog fInstance = null;
    static MJDialogParent fParent = null;
    protected Matlab fMatlab = new Matlab();
        
    
    /**
     * Private, so getInstance is the only way to create the dialog.
     */
    private NewEventDialog(JFrame parent) { 
	super(parent);
	  
    // MATLAB gateway function of this dialog
    fMfileGateway = "tsguis.neweventdlg";
    
	setTitle(resources.getString(key+"Definition"));
        setName("NewEventDialog");

        // OK button listener
        fOKButton.addActionListener(new OKButtonCallback()); 
                
        // Info panel
        MJLabel txt1 = new MJLabel(resources.getString(key+"Name"));
        MJLabel txt2 = new MJLabel(resources.getString(key+"Time"));
	fEventNameText = new MJTextField(12);
        fEventNameText.setName("EventNameText");
        fEventTimeText = new DateTextField(12);
        fEventTimeText.setName("EventTimeDateText");
        fCalendarBtn = new MJButton("...");
        fCalendarBtn.setName("EventCalendarButton");
        // Starts disabled; each utOpen call decides whether the calendar applies.
        fCalendarBtn.setEnabled(false);
	fCalendarBtn.addActionListener(new CalendarOpener());
        // Change margins so that ... text is nicely inside button. 
        fCalendarBtn.setMargin(new java.awt.Insets(0,2,0,2));
        
        // Both labels get the time label's width and the name field's height, so the label rows
        // line up with the two field rows.
        Dimension d = new Dimension((int)txt2.getPreferredSize().getWidth(),
                  (int)fEventNameText.getPreferredSize().getHeight());
        txt1.setPreferredSize(d);
        txt2.setPreferredSize(d);
		
        MJPanel labelPanel = new MJPanel(new GridLayout(2,1,5,5));
        labelPanel.add(txt1);
        labelPanel.add(txt2);
        MJPanel fieldPanel = new MJPanel(new GridLayout(2,1,5,5));
        fieldPanel.add(fEventNameText);
        fieldPanel.add(fEventTimeText);
        MJPanel calendarPanel = new MJPanel(new GridLayout(2,1,5,5));
        // The empty first cell places the calendar button beside the time field in the second grid
        // row.
        calendarPanel.add(new MJPanel());
        calendarPanel.add(fCalendarBtn);
        MJPanel inputPanel = new MJPanel(new BorderLayout(5,5));
        inputPanel.add(labelPanel,BorderLayout.WEST);
        inputPanel.add(fieldPanel,BorderLayout.CENTER);
        inputPanel.add(calendarPanel,BorderLayout.EAST);
        inputPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));


        // Button panel
        MJPanel bp = new MJPanel(new BorderLayout(5,5));
        MJPanel ep = new MJPanel();
                
        fOKButton.setName("EventOKButton");
	fCancelButton.setName("EventCancelButton");
        ep.add(fOKButton); ep.add(fCancelButton); ep.add(fHelpButton);
        bp.add(ep,BorderLayout.EAST);
	
        // Customize general layout
        MJPanel topPanel = new MJPanel(new BorderLayout(5,5));
        topPanel.add(inputPanel,BorderLayout.NORTH);
        topPanel.add(bp,BorderLayout.SOUTH);
        this.getContentPane().add(topPanel);
	
        pack();
    }

    public static NewEventDialog getInstance() {

	// Created on the first call only; later calls reuse the same dialog and owner.
	if (fInstance == null)
	{
		fParent = new MJDialogParent();
		fInstance = new NewEventDialog(fParent);
	}

    // Reapplied on every call, so each returned instance stays above other windows.
    fInstance.setAlwaysOnTop(true);
	return fInstance;
    }
    
    /*
     ========================================================================
     ************************************************************************ 
     ************************* PUBLIC METHODS *****************************
     ************************************************************************
     ========================================================================
     */

    public String getName() {
    	return (fEventNameText.getText());
    }

    public String getTime() {
    	return (fEventTimeText.getText());
    }
           
    public void setNumericTime(double t) {
       // The number is shown in Java's default text form, so 3 is shown as "3.0" and 2.5 as "2.5".
       fEventTimeText.setText(String.valueOf(t));
    }

    private void utOpen(String initDate) {
       // The calendar is offered only when a date string is given; a string of length zero leaves
       // the button disabled.
       fCalendarBtn.setEnabled(initDate.length() > 0);
       fEventTimeText.setText(initDate);
       setVisible(true);
       toFront();
    }

    private void utOpen(double initTime) {
       // A numeric time is not a calendar date, so the calendar button stays off.
       fCalendarBtn.setEnabled(false);
       setNumericTime(initTime);
       setVisible(true);
       toFront();
    }

    public void open(final String initDate) {
	// Swing components must be changed on the event dispatch thread, so calls from other threads
	// are queued with invokeLater.
	if (SwingUtilities.isEventDispatchThread()) {
	    utOpen(initDate);
	} else {
	    SwingUtilities.invokeLater(new Runnable() { public void run() { utOpen(initDate); } });
	}
    }

    public void open(final double initTime) {
	if (SwingUtilities.isEventDispatchThread()) {
	    utOpen(initTime);
	} else {
	    SwingUtilities.invokeLater(new Runnable() { public void run() { utOpen(initTime); } });
	}
    }

    /*
     ========================================================================
     ************************************************************************
     ************************* CALLBACKS **********************************
     ************************************************************************
     ========================================================================
     */

    /**
     * Callback for the OK button.  Transfers control back to the MATLAB callback function.
     */
    public class OKButtonCallback implements ActionListener {

	public void actionPerformed(final ActionEvent evd) {
	    // Postpones the gateway call until MATLAB is idle and returns to the event thread at once.
	    Matlab.whenMatlabIdle(new Runnable() {
	          public void run() {
		        if (fNode == null) {
		            Object[] cb = new Object[1];
            
		            // Assigns the gateway's result back to the variable named by fVar; if fVar is
		            // "h", the command is "h= tsguis.neweventdlg(h,'ok');".
		            cb[0] = fVar+"= tsguis.neweventdlg("+fVar+",'ok');";
		            
		            fMatlab.feval("eval",cb,0,
                                          new CompletionObserver() {
                                          public void completed(int status, Object result) 
                                          {
			                                 // A nonzero execution status means the eval failed;
			                                 // the text from lasterr is shown, or a generic
			                                 // message if that lookup also fails.
			                                 if (Matlab.getExecutionStatus(status) != 0) 
                                              {
				                                String s;
                                                try {
				                                  s = (String)Matlab.mtFeval("lasterr",null,1);
                                                } catch (Exception ex) {
                                                  s = "MATLAB error";
                                                }
				                                  throwErrorDialog(s);
			                                 } 
		                                  }
	                                    }); 
                          
                        }
                        else {
		                    Object[] cb = new Object[2];
		                    // With fNode set, the gateway receives the object and 'ok' directly,
		                    // without building a command string.
		                    cb[0] = fNode; cb[1] = "ok";
                        try {
		                    Matlab.mtFeval("tsguis.neweventdlg",cb,0);
                        } catch (Exception ex) {
                            // Falls back to toString when the exception has no message.
                            throwErrorDialog(ex.getMessage() != null ? ex.getMessage() : ex.toString());
                        }
                        }
		  }
	    });
        
	}
    }    

    

   class CalendarOpener implements ActionListener {


    public void actionPerformed(ActionEvent evd) {
       Date selDate;
       try 
       {
           // Reads the text as day, month abbreviation, four-digit year and 1-24 hour time; month
           // names follow the default locale.
           DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss");
           selDate = dateFormat.parse(fEventTimeText.getText());
       } 
       catch(ParseException e) 
       {
           // Text that cannot be parsed seeds the calendar with the current time.
           selDate = new Date();
       }
  
       // Only create the Calendar dialog once.
       if (fCalendarWidget == null) 
       {
           // The calendar is built once with the time field and reused on later clicks.
           fCalendarWidget = 
               new Calendar(NewEventDialog.this, 
                                  resources.getString(key+"DefEvent"), 
                                  fEventTimeText);
       }
    
       // Set initial date to the date in the text field, or now if it cannot be parsed
       fCalendarWidget.setSelectedDate(selDate);
       // Shown only after the selected date is set, so it opens on the parsed date or the current
       // time.
       fCalendarWidget.show();
    }

   } 
    
}
