/*
 * A dialog that lets the user pick a day from a date chooser panel and a time of day from an
 * HH:mm:ss spinner, then hands their sum to an IDateConsumer. setSelectedDate splits an incoming
 * Date or formatted string into two parts: the day with its time of day removed goes to the
 * chooser, and the full value goes to the spinner. The OK and Apply listeners reverse this by
 * adding getTimeinMs of the spinner value to the chooser's date. Every constructor builds and
 * shows the dialog, so a caller sets the initial date afterwards.
 */
package com.mathworks.toolbox.timeseries;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.spinner.DateSpinner;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Calendar extends MJDialog{
   
    /**
     * Receives the combined date from OK or Apply; when it is null the result is printed to
     * standard output instead.
     */
    public IDateConsumer fDateConsumer;
    public DateChooserPanel fdateChooserPanel;
    protected MJButton fOkButton;
    protected MJButton fCancelButton;
    protected MJButton fApplyButton;
    protected DateSpinner fDateSpinner;

    //Calendar String constants
    private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    private static final String key = "calendarView.";
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);

    /**
     * Positions the dialog relative to the owner, then builds and shows it; the other constructors
     * follow the same order.
     */
    public Calendar(JDialog owner,String title, IDateConsumer target) {

        super(owner,title);
        setLocationRelativeTo(owner);
        init(title, target);
    }

    public Calendar(JFrame frame,String title, IDateConsumer target) {
        super(frame,title);
        setLocationRelativeTo(frame);
        init(title, target);
    }

    public Calendar(Component c,String title, IDateConsumer target) {
        // Parents the dialog to the window that holds the given component.
        super((JFrame)SwingUtilities.getWindowAncestor(c),title);
        setLocationRelativeTo(SwingUtilities.getWindowAncestor(c));
        init(title, target);
    }

    /**
     * Changes where later OK or Apply results go without rebuilding the dialog.
     */
    public void setTarget(IDateConsumer target){
        fDateConsumer = target;
    }

    private void init(String title, IDateConsumer target) {
        fDateConsumer = target;
        MJPanel main = new MJPanel(new BorderLayout(5,5));
        fdateChooserPanel = new DateChooserPanel();
        MJPanel timePanel = new MJPanel(new BorderLayout(5,5));
        timePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        timePanel.add(new MJLabel(resources.getString(key+"Time")),BorderLayout.WEST);
        // Only the spinner's time of day matters, because getTimeinMs reads just its hours,
        // minutes and seconds when the result is built.
        fDateSpinner = new DateSpinner("HH:mm:ss");
        fDateSpinner.setCommitsOnValidEdit(false);
        fDateSpinner.setAllowsInvalid(false);
        timePanel.add(fDateSpinner,BorderLayout.CENTER);
        main.add(fdateChooserPanel,BorderLayout.CENTER);
        main.add(timePanel,BorderLayout.SOUTH);
        timePanel.setBackground(Color.white);
        main.setBackground(Color.white);
        //Create Button panel
        MJPanel buttonPanel = new MJPanel(new BorderLayout(5,5));
        buttonPanel.setBackground(Color.white);
        MJPanel buttons = new MJPanel();
        buttons.setBackground(Color.white);
        fOkButton = new MJButton(resources.getString(key+"OK"));
        fOkButton.addActionListener(new OKButtonListener());

        fCancelButton = new MJButton(resources.getString(key+"Cancel"));
        fCancelButton.addActionListener(new ActionListener( ) {
                public void actionPerformed(ActionEvent e ) {
                    Calendar.this.dispose();
                }
            });
        fApplyButton = new MJButton(resources.getString(key+"Apply"));
        fApplyButton.addActionListener(new ApplyButtonListener());

        buttons.add(fOkButton);
        buttons.add(fCancelButton);
        buttons.add(fApplyButton);
        buttonPanel.add(buttons,BorderLayout.EAST);
        getContentPane().add(main,BorderLayout.CENTER);
        getContentPane().add(buttonPanel,BorderLayout.SOUTH);
        getContentPane().setBackground(Color.white);
        // Packing and showing here means each constructor returns with the dialog already visible.
        pack();
        show();

    }

    /*
     * Sets the selected date and time of this calendar on the event dispatch thread.
     * @param initDate the specified date
     */
    public void setSelectedDate(final String initDate) {
        // Swing components are updated on the event dispatch thread; called from another thread,
        // the update is queued and may not have happened yet when this method returns.
        if(SwingUtilities.isEventDispatchThread()){
            utSetSelectedDate(initDate);
        }
        else{
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        utSetSelectedDate(initDate);
                    }
                });
        }
    }


    public void setSelectedDate(final Date initDate) {
        if(SwingUtilities.isEventDispatchThread()){
            utSetSelectedDate(initDate);
        }
        else{
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        utSetSelectedDate(initDate);
                    }
                });

        }

    }

    private void utSetSelectedDate(Date date) {
        // The chooser gets the day with its time of day subtracted: for 14:30:05, 52,205,000 ms is
        // removed, leaving midnight plus any milliseconds. The spinner keeps the full value.
        fdateChooserPanel.setSelectedDate(new Date(date.getTime() - getTimeinMs(date)));
        fDateSpinner.getModel().setValue(date);

    }

    private void utSetSelectedDate(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss");
        Date newDate;
        try{
            // Expects text in the dd-MMM-yyyy kk:mm:ss pattern, the same one DateTextField writes,
            // so a field's text can be fed back in.
            newDate = formatter.parse(date);
        }
        catch(ParseException e){
            // Text that cannot be parsed falls back to the current date and time instead of
            // failing.
            newDate = new Date();
        }
        fdateChooserPanel.setSelectedDate(new Date(newDate.getTime() - getTimeinMs(newDate)));
        fDateSpinner.getModel().setValue(newDate);

    }
        
    /**
     * Returns the time of day of d in milliseconds, built from its hours, minutes and seconds in
     * the default time zone; the milliseconds of d are not counted.
     */
    static long getTimeinMs(Date d){
        long hours;
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(d);
        hours = cal.get(java.util.Calendar.HOUR_OF_DAY);        
        //Hour ranges from 0-23
        if(hours == 24)
            hours = 0;
        hours = hours*3600*1000;
        long ms =  hours + ((cal.get(java.util.Calendar.MINUTE))*60*1000 + cal.get(java.util.Calendar.SECOND)*1000);
        return ms;
    }

    class OKButtonListener implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            // Recombines day and time: a chooser date at midnight plus 52,205,000 ms from a
            // spinner showing 14:30:05 gives 14:30:05 on that day.
            long msDiff = getTimeinMs((Date)fDateSpinner.getModel().getValue());
            Date selectedDate  = fdateChooserPanel.getSelectedDate();
            // With no day selected nothing is sent and the dialog stays open.
            if(selectedDate !=null){
                if(fDateConsumer != null)
                    fDateConsumer.setDate(new Date(selectedDate.getTime()+ msDiff));
                else
                    System.out.println(new Date(selectedDate.getTime() + msDiff));
                // OK closes the dialog after delivering the date; Apply delivers the same value
                // but leaves the dialog open.
                Calendar.this.dispose();
            }
        }
    }

    class ApplyButtonListener implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            // Does nothing when no day is chosen, so repeated Apply clicks are harmless until a
            // day is picked.
            if(fdateChooserPanel.getSelectedDate() != null ){
                long msDiff = getTimeinMs((Date)fDateSpinner.getModel().getValue());
                if(fDateConsumer != null)                
                    fDateConsumer.setDate(new Date(fdateChooserPanel.getSelectedDate().getTime()+ msDiff));
                else
                    System.out.println(new Date(fdateChooserPanel.getSelectedDate().getTime()+ msDiff));
            }
        }
    }
}
