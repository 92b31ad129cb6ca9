/*
 * Builds a Swing panel for choosing a time range: a relative or absolute choice with a format
 * list, start and end bounds that each come from a date field or an event list, and a horizontal
 * panner row with reset and help buttons below. The constructor calls init, which creates every
 * public control. Callers then drive the panel through setabstimemode, setevents and showErrorDlg.
 * setabstimemode swaps COMBformatunits between absformats and relformats and toggles the calendar
 * buttons, so both arrays must be assigned before it runs. setevents fills both event combos from
 * one shared list and enables or disables the event choices through utsetEventsActive.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

/**
 * Every control is a public field so outside code can read selections and attach its own
 * listeners; the panel itself adds listeners only to the two calendar buttons.
 */
public class tsDomainTimePanel extends MJPanel {
    
    public ButtonGroup BTNGRPTimeType;
    public MJRadioButton RADIORelTime,RADIOAbsTime;
    public MJComboBox COMBformatunits;
    
    /**
     * Each Time/Event pair shares a group, so a bound is taken either from its date field or from
     * its event combo, never from both at once.
     */
    public ButtonGroup BTNGRPStartTime,BTNGRPEndTime;
    public MJRadioButton RADIOStartTime,RADIOStartEvent;
    public MJButton BTNStartCal;                    // opens calendar; enabled only in absolute mode
    public MJRadioButton RADIOEndTime,RADIOEndEvent;
    public MJComboBox COMBOStartEvent;              // only enabled if events are active
    public DateTextField TXTEndTime;
    public MJButton BTNEndCal;                      // opens calendar; enabled only in absolute mode
    public MJComboBox COMBOEndEvent;                // only enabled if events are active
    public DateTextField TXTStartTime;
    public tsMatlabCallbackScrollBar BarStartPan;
    public MJButton BTNResetTime,BTNHelp;
    
    // JIDE calendar widgets
    protected Calendar fCalStartWidget,fCalEndWidget;
    
    private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    private static final String key = "timedomainpanel.";
    /**
     * Loaded when the panel is built; every label is read from this bundle under the key prefix,
     * so a missing key makes getString throw MissingResourceException and the panel fails to
     * build.
     */
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);;
    
    /**
     * setabstimemode loads these lists into COMBformatunits for absolute and relative mode. Both
     * must be non-null before that method runs, and the index passed to it must fit the chosen
     * array.
     */
    public String[] relformats,absformats;
    
    /** Creates a new instance of tsDomainTimePanel */
    public tsDomainTimePanel() {
        // Leaves 5-pixel gaps between the main grid in the center and the panner row in the south.
        super(new BorderLayout(5,5));
        init();
    }

    /**
     * Creates and lays out all controls and assigns the public fields, so every other method
     * relies on this having run first.
     */
    public void init()
    {
        //////////////////////////////////////////
        // 
        // HEIRARCHY OF PANELS
        // 
        // OUTERPANEL   (Center: main displays for choosing start/end and format, South: panner
        //   MAIN       (grid of 3: TimeType, start and end, each in its own panel
        //   SOUTH      (West: label, Center: panner, East: 2 buttons
        //  
        //////////////////////////////////////
        // Set up the MAIN
        MJPanel mainpanel = new MJPanel(new GridLayout(1, 3, 5, 5));
                         
        //----------------
        MJPanel timeTypePanel = new MJPanel(new BorderLayout(5, 5));
        MJPanel timeTypePanel2 = new MJPanel(new BorderLayout(5, 5));
        
        timeTypePanel.setBorder(BorderFactory.createTitledBorder(resources.getString(key + "TimeVec")));
        RADIORelTime = new MJRadioButton(resources.getString(key + "Relative"));
        RADIOAbsTime = new MJRadioButton(resources.getString(key + "Absolute"));
        
        // Grouping makes the two radios mutually exclusive; neither is selected here, so the time
        // type stays unset until setabstimemode picks one.
        BTNGRPTimeType = new ButtonGroup();
        BTNGRPTimeType.add(RADIORelTime);
        BTNGRPTimeType.add(RADIOAbsTime);
        
        timeTypePanel2.add(RADIORelTime,BorderLayout.NORTH);
        timeTypePanel2.add(RADIOAbsTime,BorderLayout.CENTER);
        
        // The format label sits to the west and the combo fills the rest of the row.
        MJPanel hpan = new MJPanel(new BorderLayout(5, 5));
        MJLabel hlabel = new MJLabel(resources.getString(key + "FormUnits"));
        COMBformatunits = new MJComboBox();
        hpan.add(hlabel,BorderLayout.WEST);
        hpan.add(COMBformatunits,BorderLayout.CENTER);
        
        timeTypePanel2.add(hpan,BorderLayout.SOUTH);
        timeTypePanel.add(timeTypePanel2,BorderLayout.NORTH);
        
        //----------------
        MJPanel startPanel = new MJPanel(new BorderLayout(5, 5));
        MJPanel startPanel2 = new MJPanel(new BorderLayout(5, 5));
        startPanel2.setBorder(BorderFactory.createTitledBorder(resources.getString(key + "Start")));
        
        BTNGRPStartTime = new ButtonGroup();    
        
        ///    STARTTIME
        RADIOStartTime = new MJRadioButton(resources.getString(key + "Time"));
        // Time is the default source for the start bound, the same state utsetevents restores when
        // there are no events.
        RADIOStartTime.setSelected(true);
                
        RADIOStartEvent = new MJRadioButton(resources.getString(key + "Event"));
        
        BTNGRPStartTime.add(RADIOStartTime);
        BTNGRPStartTime.add(RADIOStartEvent);
        
        MJPanel startPanel3 = new MJPanel(new BorderLayout(5, 5));
        startPanel3.add(RADIOStartTime,BorderLayout.WEST);
        TXTStartTime = new DateTextField(15);
        startPanel3.add(TXTStartTime,BorderLayout.CENTER);
        if(PlatformInfo.isMacintosh()){
            // special requests for Macintosh: square button as high as the text field
            BTNStartCal = new MJButton("...");
            Dimension d = TXTStartTime.getPreferredSize();
            d.width = d.height;
            BTNStartCal.setPreferredSize(d);
            }
        else
            BTNStartCal = new MJButton("...");
        // Narrows the left and right margins to 2 pixels to keep the "..." button small; the same
        // Insets object is applied to the end button further down.
        Insets insets = BTNStartCal.getMargin();
        insets.left = 2;
        insets.right = 2;
        BTNStartCal.setMargin(insets);
        BTNStartCal.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent evt) {
            // The calendar is built only on the first click, after JIDE is initialized, and the
            // same widget is reused after that.
            if(fCalStartWidget == null){
                // initialize JIDE calendar
                MJUtilities.initJIDE();
                // create the calendar widget
                fCalStartWidget = new Calendar(TXTStartTime,resources.getString(key + "StartDate"),TXTStartTime);
            }
            // Each click loads the widget from the field's current text, so a date typed into the
            // field shows up in the calendar.
            fCalStartWidget.setSelectedDate(TXTStartTime.getText());
            fCalStartWidget.setVisible(true);
            }
        });
        startPanel3.add(BTNStartCal,BorderLayout.EAST);
        
        // The event choice sits under the time choice in the same titled group.
        MJPanel startPanel4 = new MJPanel(new BorderLayout(5, 5));
        startPanel4.add(RADIOStartEvent,BorderLayout.WEST);
        COMBOStartEvent = new MJComboBox();
        startPanel4.add(COMBOStartEvent,BorderLayout.CENTER);
        
        startPanel.add(startPanel3,BorderLayout.NORTH);
        startPanel.add(startPanel4,BorderLayout.SOUTH);
        
        startPanel2.add(startPanel,BorderLayout.NORTH);
        //----------------
        ///   ENDTIME

        MJPanel endPanel = new MJPanel(new BorderLayout(5, 5));
        MJPanel endPanel2 = new MJPanel(new BorderLayout(5, 5));
        endPanel2.setBorder(BorderFactory.createTitledBorder(resources.getString(key + "End")));
        
        BTNGRPEndTime = new ButtonGroup();
        RADIOEndTime = new MJRadioButton(resources.getString(key + "Time"));
        RADIOEndTime.setSelected(true);
        RADIOEndEvent = new MJRadioButton(resources.getString(key + "Event"));
        
        BTNGRPEndTime.add(RADIOEndTime);
        BTNGRPEndTime.add(RADIOEndEvent);
        
        MJPanel endPanel3 = new MJPanel(new BorderLayout(5, 5));
        endPanel3.add(RADIOEndTime,BorderLayout.WEST);
        TXTEndTime = new DateTextField(15);
        endPanel3.add(TXTEndTime,BorderLayout.CENTER);
        if(PlatformInfo.isMacintosh()){
            // special requests for Macintosh: square button as high as the text field
            BTNEndCal = new MJButton("...");
            Dimension d = TXTStartTime.getPreferredSize();
            d.width = d.height;
            BTNEndCal.setPreferredSize(d);
            }
        else
            BTNEndCal = new MJButton("...");
        // Reuses the narrowed margins prepared for the start button.
        BTNEndCal.setMargin(insets);
        BTNEndCal.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent evt){
            if(fCalEndWidget == null){
                // initialize JIDE calendar
                MJUtilities.initJIDE();
                // create the calendar widget
                fCalEndWidget = new Calendar(TXTEndTime,resources.getString(key + "EndDate"),TXTEndTime);
            }
            fCalEndWidget.setSelectedDate(TXTEndTime.getText());
            fCalEndWidget.setVisible(true);
            }
        });
        
        endPanel3.add(BTNEndCal,BorderLayout.EAST);
        
        MJPanel endPanel4 = new MJPanel(new BorderLayout(5, 5));
        endPanel4.add(RADIOEndEvent,BorderLayout.WEST);
        COMBOEndEvent = new MJComboBox();
        endPanel4.add(COMBOEndEvent,BorderLayout.CENTER);
        
        endPanel.add(endPanel3,BorderLayout.NORTH);
        endPanel.add(endPanel4,BorderLayout.SOUTH);
        
        endPanel2.add(endPanel,BorderLayout.NORTH);
        
        // Sizes all three combos to the date field's preferred size so the controls line up across
        // the three columns.
        COMBformatunits.setPreferredSize(TXTEndTime.getPreferredSize());
        COMBOStartEvent.setPreferredSize(TXTEndTime.getPreferredSize());
        COMBOEndEvent.setPreferredSize(TXTEndTime.getPreferredSize());
        
        // GridLayout(1, 3) gives the time type, start and end groups equal widths, in that order
        // from left to right.
        mainpanel.add(timeTypePanel);
        mainpanel.add(startPanel2);
        mainpanel.add(endPanel2);
        
        //////////////////////////////////////
        // Set up the SOUTH panel 
        BTNResetTime = new MJButton(resources.getString(key + "ResetTime"));
        BTNHelp = new MJButton(resources.getString(key + "Help"));
        // The 20-pixel horizontal gap separates the reset button from the help button.
        MJPanel resethelppan = new MJPanel(new BorderLayout(20, 5));
        resethelppan.add(BTNResetTime,BorderLayout.WEST);
        resethelppan.add(BTNHelp,BorderLayout.EAST);
        
        MJPanel southmain = new MJPanel(new BorderLayout(5, 5));
        
        southmain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        MJLabel label = new MJLabel(resources.getString(key + "Panner"));
        southmain.add(label,BorderLayout.WEST);
        BarStartPan = new tsMatlabCallbackScrollBar();
        // Glue above and below keeps the bar at its own height, centred vertically beside the
        // label and buttons.
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(Box.createVerticalGlue());
        box.add(BarStartPan);
        box.add(Box.createVerticalGlue());
        BarStartPan.setOrientation(tsMatlabCallbackScrollBar.HORIZONTAL);
        southmain.add(box,BorderLayout.CENTER);
        southmain.add(resethelppan,BorderLayout.EAST);
        
        // done with panners, and resets
        
        //////////////////////////////////////
        
        add(mainpanel,BorderLayout.CENTER);
        add(southmain,BorderLayout.SOUTH);
        }

    /**
     * Always queues the update on the event thread, even when called from it, so the change
     * appears only after the current event finishes. The list is rebuilt, and pos applied, only
     * when its item count differs from the target array. For example, with 5 absolute and 3
     * relative formats, switching from relative to absolute clears the 3 items, adds 5 and selects
     * pos. Calling it again in absolute mode leaves the current selection as it is.
     */
    public void setabstimemode(final boolean mode,final int pos){
        // whenever the relabs mode is changed, update the radio buttons, calendar buttons and format list
        // the button is either set to abs mode (true) or rel mode
        SwingUtilities.invokeLater(new Runnable()
            {public void run()
                {
                if(mode == true)
                    {RADIOAbsTime.setSelected(true);
                    BTNEndCal.setEnabled(true);
                    BTNStartCal.setEnabled(true);
                    if(absformats.length != COMBformatunits.getItemCount())
                        {COMBformatunits.removeAllItems();
                        for(int i=0;i<absformats.length;i++)
                            COMBformatunits.addItem(absformats[i]);
                        COMBformatunits.setSelectedIndex(pos);
                        }
                    }
                else
                    {RADIORelTime.setSelected(true);
                    BTNEndCal.setEnabled(false);
                    BTNStartCal.setEnabled(false);
                    if(relformats.length != COMBformatunits.getItemCount())
                        {COMBformatunits.removeAllItems();
                        for(int i=0;i<relformats.length;i++)
                            COMBformatunits.addItem(relformats[i]);
                        COMBformatunits.setSelectedIndex(pos);
                        }
                    }
                }
            });
        }

    /**
     * Shows a modal warning on the event thread with a localized title, parented to the window
     * that holds this panel.
     */
    public void showErrorDlg(final String errorMsg)
    {MJUtilities.runOnEventDispatchThread(new Runnable(){
        public void run(){
            MJOptionPane.showMessageDialog(getTopLevelAncestor(),
                errorMsg,resources.getString(key + "Timeseries"),MJOptionPane.WARNING_MESSAGE);}});  
    }
    
    //////////////////////////////////
    ///// --------  START EVENTS UPDATE SECTION
    //////////////////////////////////
    
    public void utsetEventsActive(boolean opt){
        // Enables or disables both event radios and both event combos together. Enabling also
        // re-enables the two Time radios, while disabling leaves them as they were.
        RADIOStartEvent.setEnabled(opt);
        COMBOStartEvent.setEnabled(opt);
        RADIOEndEvent.setEnabled(opt);
        COMBOEndEvent.setEnabled(opt);
        if (opt==true) {
            RADIOStartTime.setEnabled(true);
            RADIOEndTime.setEnabled(true);
        }
    }
    
    /**
     * Runs utsetevents at once when already on the event thread and otherwise queues it there, so
     * the combos are changed only on that thread.
     */
    public void setevents(final String[] events)
    {
        // This routine is used to change choices in the event lists.
        if (SwingUtilities.isEventDispatchThread())
            utsetevents(events);
        else
            SwingUtilities.invokeLater(new Runnable(){public void run() {utsetevents(events);}});
    }
    
    /**
     * Replaces both event lists with events unless they already hold exactly that list; null or
     * empty input clears and disables the event choices instead.
     */
    public void utsetevents(final String[] events)
    {int i;
    if(events != null && events.length > 0)
        {int flagstart = 0;
        int flagend=0;            
        
        // Returns early when both combos already hold the same items in the same order. For
        // example, both holding {e1, e2} with events {e1, e2} leaves both flags at 0 and returns
        // without touching selections or enabled state. Any count mismatch skips the comparison
        // and rebuilds.
        if (COMBOStartEvent.getItemCount()==events.length 
            &&COMBOEndEvent.getItemCount()==events.length){
            
            for (i=0;i<COMBOStartEvent.getItemCount();i++){
                if (!events[i].equals(COMBOStartEvent.getItemAt(i))){
                    flagstart=1;
                    break;
                    }
                }
            for (i=0;i<COMBOEndEvent.getItemCount();i++){
                if (!events[i].equals(COMBOEndEvent.getItemAt(i))){
                    flagend = 1;
                    break;
                    }
                }
            if (flagstart==0 && flagend==0){
                return;     //nothings changed
                }
            }
        
        // Selections are saved before the combos are cleared so they can be reapplied after the
        // refill.
        String s1 = (String) COMBOStartEvent.getSelectedItem();
        String s2 = (String) COMBOEndEvent.getSelectedItem();
        
        COMBOStartEvent.setEnabled(true);
        COMBOStartEvent.removeAllItems();
        COMBOEndEvent.setEnabled(true);
        COMBOEndEvent.removeAllItems();
        
        for(i=0;i<events.length;i++)
            {COMBOStartEvent.addItem(events[i]);
            COMBOEndEvent.addItem(events[i]);
            }
        // A previous selection is reapplied by value. With none, start defaults to the first event
        // and end to the last, so events {a, b, c} give start a and end c.
        if (s1!=null){
            COMBOStartEvent.setSelectedItem(s1);
            }
        else if (COMBOStartEvent.getItemCount()>0){
            COMBOStartEvent.setSelectedIndex(0);
            }
        if (s2!=null){
            COMBOEndEvent.setSelectedItem(s2);
            }
        else if (COMBOEndEvent.getItemCount()>0){
            COMBOEndEvent.setSelectedIndex(COMBOEndEvent.getItemCount()-1);
            }
        // Turns on the event radios and both Time radios.
        utsetEventsActive(true);
        }
    else
        {
        // With no events, both combos are cleared and disabled and both bounds switch back to Time
        // before the event radios are disabled, so no bound is left pointing at an event.
        COMBOEndEvent.setEnabled(false);
        COMBOStartEvent.setEnabled(false);
        COMBOEndEvent.removeAllItems();
        COMBOStartEvent.removeAllItems();
                             
        RADIOStartTime.setSelected(true);
        RADIOEndTime.setSelected(true);
        utsetEventsActive(false);
        }
    }
    
    /////
    /////  END EVENTS UPDATE SECTION
    /////
}
