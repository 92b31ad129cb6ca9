/*
 * Builds the Swing panel where the user sets up a scope acquisition (acquire mode, sample count,
 * trigger type, channel, condition, levels and pretrigger), keeps a Trigger object in step with
 * every edit, and starts or stops the MATLAB analog input object. Each listened-to component
 * carries an Integer under the ACTION client property, and actionPerformed and focusLost dispatch
 * on it, with verifyEnteredValue parsing, clamping or reverting typed text. setChannelSet must run
 * after construction and before any acquisition, since it creates the three TriggerIndicator
 * markers that later calls use. Start and stop record an intent in matlabAction, hand this
 * Runnable to Matlab.whenMatlabReady, call MATLAB from run(), and read the result in matlabEvent,
 * which locks or unlocks the panel. Dragging an indicator comes back through dataChanged, which
 * writes the new value into the trigger and the matching text field.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * The TriggerPane class allows the user to set the trigger
 * parameters and start / stop the scope acquisition.
 * This class is
 * basically just a View and controller for the trigger object.
 */
public class TriggerPane extends ScopePane implements
                        ChannelSetListener, ActionListener, 
                        FocusListener, DataChangedListener,
                        Runnable, MatlabListener {
    /**
     * Background used for every text field that is switched off, so disabled fields look grey
     * rather than white.
     */
    private static final Color DISABLED_COLOR = new Color(212, 208, 200);
    
    /**
     * Client property key under which each listened-to component stores its Integer action code;
     * actionPerformed and focusLost read it back to choose a branch.
     */
    private static final String ACTION = "ACTION";
    /**
     * Action codes for the switch in actionPerformed and verifyEnteredValue; each value must stay
     * distinct, because the same number is used both as a case label and as the client property
     * value.
     */
    private static final int TRIGGER_TYPE = 0;
    private static final int TRIGGER_BUTTON = 1;
    private static final int TRIGGER_COND = 2;
    private static final int FILL_DISPLAY = 3;
    private static final int FIXED_LENGTH_VALUE = 4;
    private static final int VALUE_ONE = 5;
    private static final int VALUE_TWO = 6;
    private static final int ACQUISTION_TYPE = 7;
    private static final int TRIGGER_CHAN = 8;
    private static final int FIXED_LENGTH = 9;
    private static final int PRETRIGGER = 10;
    
    /**
     * Boxed copies of the action codes, made once so each component can store its code as a client
     * property object.
     */
    private static final Integer ITRIGGER_TYPE = new Integer(TRIGGER_TYPE);
    private static final Integer ITRIGGER_BUTTON = new Integer(TRIGGER_BUTTON);
    private static final Integer ITRIGGER_COND = new Integer(TRIGGER_COND);
    private static final Integer IFILL_DISPLAY = new Integer(FILL_DISPLAY);
    private static final Integer IFIXED_LENGTH_VALUE = new Integer(FIXED_LENGTH_VALUE);
    private static final Integer IVALUE_ONE = new Integer(VALUE_ONE);
    private static final Integer IVALUE_TWO = new Integer(VALUE_TWO);
    private static final Integer IACQUISTION_TYPE = new Integer(ACQUISTION_TYPE);
    private static final Integer ITRIGGER_CHAN = new Integer(TRIGGER_CHAN);
    private static final Integer IFIXED_LENGTH = new Integer(FIXED_LENGTH);
    private static final Integer IPRETRIGGER = new Integer(PRETRIGGER);

    /**
     * Values of matlabAction, telling run() and matlabEvent whether the pending MATLAB call is a
     * start or a stop.
     */
    private static final int NOACTION = 0;
    private static final int START = 1;
    private static final int STOP = 2;
    
    /**
     * Set just before Matlab.whenMatlabReady is called and reset to NOACTION at the end of
     * matlabEvent, so a result with no pending request does nothing.
     */
    private int matlabAction = NOACTION;
    
    /**
     * Condition names in the order of their combo index, which is passed straight to
     * trigger.setCondition: Rising 0, Falling 1, Leaving 2, Entering 3. Leaving and Entering are
     * the two-level conditions that use Value2.
     */
    private final static String [] triggerTypes = 
        {"Rising", "Falling", "Leaving", "Entering"};
     
    /**
     * MATLAB analog input object passed to softscopehelper and stop. While it is null, the Trigger
     * button starts only the local trigger and makes no MATLAB call.
     */
    private MLArrayRef object;
    private ChannelSet channelSet;
    /**
     * Smallest sample count accepted in the Count field, worked out from the sample rate in
     * updateSampleRate and never below 1.
     */
    private int minLength;
    private Trigger trigger;
    
    /**
     * True from the moment run() begins a MATLAB start until the panel is unlocked again or a stop
     * succeeds.
     */
    private boolean isRunning = false;
    
    private JPanel triggerPanel;
    
    private JLabel acquisitionLabel;
    private JComboBox acquisitionComboBox;
    private JLabel samplesToAcquireLabel;
    private JRadioButton fillDisplay;
    private JRadioButton lengthLabel;
    private JTextField lengthTextField;
    /**
     * Last accepted Count text, used to restore lengthTextField when an entry fails to parse.
     */
    private String triggerLength;
    
    private JLabel preTriggerLabel;
    private JTextField preTriggerTextField;
    private JLabel preTriggerUnits;
    /**
     * Last accepted pretrigger text, used to restore the field when an entry is negative or
     * unreadable.
     */
    private String preTriggerValue = "0";
    
    private JComboBox dataDependency;
    private JComboBox triggerChannels;
    private JComboBox triggerCondition;
    private JTextField triggerValue1;
    private JTextField triggerValue2;
    
    private JLabel typeLabel;
    private JLabel triggerChannelLabel;
    private JLabel triggerConditionLabel;
    private JLabel triggerValue1Label;
    private JLabel triggerValue2Label;
    
    /**
     * Last accepted Value1 and Value2 texts, restored when an entry fails to parse and returned by
     * the getters in place of the live field text.
     */
    private String value1 = "0";
    private String value2 = "0";
  
    /**
     * Channel whose trace currently feeds the trigger with new data. The TRIGGER_CHAN branch uses
     * it to detach the trigger from the previous trace before attaching it to the new one.
     */
    private DataChannel triggerChannel;
  
    /**
     * Set by enableAllComponents() and cleared by the Trigger button branch.
     */
    private boolean enableAllComponents = false;
    
    /**
     * Draggable markers for the pretrigger time and the two trigger levels. They stay null until
     * setChannelSet, and the code that uses them relies on that call having happened.
     */
    private TriggerIndicator preTriggerIndicator;
    private TriggerIndicator triggerValue1Indicator;
    private TriggerIndicator triggerValue2Indicator;
    /**
     * The three indicators in the order pretrigger, Value1, Value2, handed to whichever channel is
     * the trigger channel.
     */
    private Vector triggerIndicators;
    
    private MJButton triggerButton;
    private Scope scope;
    private Matlab matlab;
    

    /**
    * Create an instance of the TriggerPane object with the
    * the specified Scope as the holder of this panel.
    * The default Name label is Trigger
    */
    public TriggerPane(Scope scope) {
        // Delegates with the default tab name.
        this(scope, "Trigger");
    }

    /**
     * Create an instance of the TriggerPane object with the
     * the specified Scope as the holder of this panel and 
     * the specified name label.
     */
    public TriggerPane(Scope scope, String name) {
        super(name);
               
        // Matlab instance used by run() for the feval calls.
        matlab = new Matlab();
        
        this.scope = scope;
        triggerPanel = new JPanel(new BorderLayout(0, 0));
        triggerPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        triggerPanel.setPreferredSize(new Dimension(preferredWidth, 190));
        
       
        // The trigger gets its defaults before createView, because the view reads them to
        // preselect the acquire mode, radio buttons, Count text and enabled state. The
        // data-independent default keeps construction from reaching code that needs a channel set.
        trigger = new Trigger(this.scope);
        trigger.setType(1);
        trigger.setDataDependency(false);
        trigger.setFixedLength(false);
        trigger.setLength(500);
       
        createView();
        
        // Places the assembled trigger panel in the centre of this pane.
        add(triggerPanel, BorderLayout.CENTER);
    }
    
    
    /**
     * Set the channel set associated with this trigger pane.
     */
    public void setChannelSet(ChannelSet channelSet) {
        // Each step here depends on the one before. The combo must be filled before the indicators
        // are added, because they are placed on the display of the selected channel, and the
        // indicators must exist before the list is built and handed to that channel.
        this.channelSet = channelSet;
        
        // Filling the combo can fire its action events, so the TRIGGER_CHAN branch may run during
        // this call while the indicators are still null.
        updateChannelComboBox();
   
        addPreTriggerIndicator();
        addTriggerLevelIndicators();
        
        // The pretrigger indicator is made visible when it is created, so it has to be hidden
        // again here while the trigger is data independent.
        if (!trigger.isDataDependent()) {
            enableTriggerDelay(false);
        }
   
        triggerIndicators = new Vector();
        triggerIndicators.addElement(preTriggerIndicator);
        triggerIndicators.addElement(triggerValue1Indicator);
        triggerIndicators.addElement(triggerValue2Indicator);
         
        String selectedChannel = (String)triggerChannels.getSelectedItem();
        if (selectedChannel != null) {
            ((DataChannel)this.channelSet.getChannel(selectedChannel)).
                                    setTriggerIndicators(triggerIndicators);
        }
         
        // The pane listens for channel changes only after its own setup is done, so the combo
        // rebuilds it triggers cannot find half-built state.
        this.channelSet.addChannelSetListener(this);
        addTriggerListener();
    }

    
    /**
     * Add a tracefilter listener that will keep our trigger updated a the arrival 
     * of new data.
     */
    protected void addTriggerListener() {
        // Refreshes minLength from the channel set's sample rate, then attaches the trigger to the
        // trace of the first data channel found and stores that channel as triggerChannel. If
        // there are no data channels, nothing is attached and triggerChannel keeps its old value.
        calculateMinFixedTriggerLength();
        Vector channels = channelSet.getChannels();
        
        for(int i = 0; i < channels.size(); i++) {
            Channel channel = (Channel)channels.elementAt(i);
            if (channel instanceof DataChannel) {
                triggerChannel = (DataChannel)channel;
                triggerChannel.getTrace().addTraceDataUpdatedListener(trigger);
                
                return;
            }
        }
    }
    
    /**
     * Determine the minimum allowable fixed length trigger. This is roughly calculated as 
     * the samplerate / 125.
     */
    protected void calculateMinFixedTriggerLength() {
        // Does nothing until a channel set has been given.
        if (channelSet != null) {
            updateSampleRate(channelSet.getSampleRate());
        }
    }

    /** Re-sets the minLength from the given sample rate */
    public void updateSampleRate(double sampleRate) {
        // Integer division of the rate by 125. For example, 1000 Hz gives 8, while 100 Hz gives 0,
        // which is raised to 1, so a fixed count is never allowed to be zero.
        minLength = (int)(sampleRate / 125);
        if (minLength == 0) {
            minLength = 1;
        }
        
        // if the enter stop length is less than the minimum value
        // set it to the minimum value.
        verifyEnteredValue(FIXED_LENGTH_VALUE);
    }

    
    /**
     * Set the analog input object.
     */
    public void setAnalogInputObject(MLArrayRef object) {
        this.object = object;
        // Recomputes the minimum count, since the sample rate comes from the channel set.
        calculateMinFixedTriggerLength();
    }

    /**
     * Create the user interface for the trigger panel.
     */
    public void createView() {
        // Layout from top to bottom: acquire selector, sample count, trigger settings box with
        // pretrigger, and the Trigger/Stop button.
        triggerPanel.add(createAcquisitionSelection(), BorderLayout.NORTH);
     
        JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
        triggerPanel.add(centerPanel, BorderLayout.CENTER);
        
        centerPanel.add(createLengthPanel(), BorderLayout.NORTH);
        
        JPanel channelBoxPanel = new JPanel(new BorderLayout(0, 0));
        channelBoxPanel.add(createChannelBox(), BorderLayout.NORTH);
        centerPanel.add(channelBoxPanel, BorderLayout.CENTER);

        triggerButton = new MJButton("Trigger");
        // Keeping focus off the button means a click does not take focus from a text field.
        // verifyEnteredValue is called directly in the TRIGGER_BUTTON branch for that reason.
        triggerButton.setFocusTraversable(false);
        triggerButton.addActionListener(this);
        triggerButton.putClientProperty(ACTION, ITRIGGER_BUTTON);
        triggerButton.setPreferredSize(new Dimension(73, 23));
        triggerPanel.add(triggerButton, BorderLayout.SOUTH);
              
        Border border = BorderFactory.createRaisedBevelBorder();
        Border padding = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        // Replaces the plain bevel set in the constructor with a bevel plus 4-pixel padding.
        triggerPanel.setBorder(BorderFactory.createCompoundBorder(border, padding));
    }
 
    private JPanel createAcquisitionSelection() {
        JPanel panel1 = new JPanel(new BorderLayout(0, 0));
      
        panel1.setBorder(BorderFactory.createCompoundBorder
            (new MeasurementBorder(), 
             (BorderFactory.createEmptyBorder(2, 0, 5, 0))));
        
        JPanel panel2 = new JPanel(new BorderLayout(17, 0));
        panel1.add(panel2, BorderLayout.NORTH);
        
        acquisitionLabel = new JLabel("Acquire:");
        panel2.add(acquisitionLabel, BorderLayout.WEST);
        
        acquisitionComboBox = new JComboBox();
        // The item order gives the index passed to trigger.setType: One Shot 0, Continuous 1,
        // Sequence 2. enableAllComponents tests getType() against 2 for that reason.
        acquisitionComboBox.addItem("One Shot");
        acquisitionComboBox.addItem("Continuous"); 
        acquisitionComboBox.addItem("Sequence"); 
        // Preselects using the trigger's current type through Trigger.typeValues, before the
        // listener is attached so this does not fire an action.
        acquisitionComboBox.
                setSelectedItem(Trigger.typeValues[trigger.getType()]);
        acquisitionComboBox.addActionListener(this);
        acquisitionComboBox.putClientProperty(ACTION, IACQUISTION_TYPE);
        
        panel2.add(acquisitionComboBox, BorderLayout.CENTER);
        
        return panel1;
    }

    private JPanel createLengthPanel() {
        JPanel lengthPanel = new JPanel(new BorderLayout(0, 0));
        lengthPanel.setBorder(new MeasurementBorder());
       
        samplesToAcquireLabel = new JLabel("Samples to acquire:", JLabel.LEFT);      
        lengthPanel.add(samplesToAcquireLabel, BorderLayout.NORTH);

        JPanel radioGroup = new JPanel(new GridLayout(2, 1, 0, 0));
        radioGroup.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        
        // The two radio buttons are not in a ButtonGroup. The FILL_DISPLAY and FIXED_LENGTH
        // branches of actionPerformed clear the other button themselves.
        fillDisplay = new JRadioButton("Fill the display", 
                                       !trigger.isFixedLength());
        fillDisplay.setMargin(new Insets(0, 0, 0, 0));
        fillDisplay.addActionListener(this);
        fillDisplay.putClientProperty(ACTION, IFILL_DISPLAY);
        radioGroup.add(fillDisplay);

        lengthLabel = new JRadioButton("Count:", trigger.isFixedLength());
        lengthLabel.setMargin(new Insets(0, 0, 0, 0));
        lengthLabel.addActionListener(this);
        lengthLabel.putClientProperty(ACTION, IFIXED_LENGTH);
        
        JPanel countPanel = new JPanel(new BorderLayout(4, 0));
        countPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        
        // The Count field starts with the trigger's length, 500 from the constructor, and that
        // text becomes the fallback for rejected entries.
        triggerLength = String.valueOf(trigger.getLength());
        lengthTextField = new JTextField(triggerLength);
        lengthTextField.addActionListener(this);
        lengthTextField.addFocusListener(this);
        lengthTextField.putClientProperty(ACTION, IFIXED_LENGTH_VALUE);
        
        // The Count field can be edited only in fixed-length mode, and its background shows which
        // mode is active.
        if (trigger.isFixedLength()) {
            lengthTextField.setEnabled(true);
            lengthTextField.setBackground(Color.white);
        } else {
            lengthTextField.setEnabled(false);
            lengthTextField.setBackground(DISABLED_COLOR);
        }
        
        countPanel.add(lengthLabel, BorderLayout.WEST);
        countPanel.add(lengthTextField, BorderLayout.CENTER);
        
        lengthTextField.setPreferredSize(new Dimension(25, 14));
        radioGroup.add(countPanel);
        
        lengthPanel.add(radioGroup, BorderLayout.CENTER);

        return lengthPanel;
    }
    
    private JPanel createChannelBox() {
        
        JPanel channelBoxPanel = new JPanel(new BorderLayout(0, 0));
        channelBoxPanel.setBorder(BorderFactory.createCompoundBorder
            (new MeasurementBorder(), 
             (BorderFactory.createEmptyBorder(3, 0, 6, 0))));
        
        JPanel innerPanel = new JPanel(new BorderLayout(5, 0));
        
        // Five rows of labels line up with the five rows of fields below through matching
        // GridLayouts, so rows must be added in the same order to both.
        JPanel labelPanel = new JPanel(new GridLayout(5, 1, 0, 2));
        
        typeLabel = new JLabel("Type:");
        triggerChannelLabel = new JLabel("Channel:");
        triggerConditionLabel = new JLabel("Condition:");
        triggerValue1Label = new JLabel("Value1:");
        triggerValue2Label = new JLabel("Value2:");
        
        labelPanel.add(typeLabel);
        labelPanel.add(triggerChannelLabel);
        labelPanel.add(triggerConditionLabel);
        labelPanel.add(triggerValue1Label);
        labelPanel.add(triggerValue2Label);
        innerPanel.add(labelPanel, BorderLayout.WEST);
        
        JPanel fieldPanel = new JPanel(new GridLayout(5, 1, 0, 2));
        
        // The words dependent and independent are compared as strings in actionPerformed and
        // configureForNewHardware, so the item text must stay in step with those checks.
        dataDependency = new JComboBox();
        dataDependency.addItem("dependent");
        dataDependency.addItem("independent");
        
        if (trigger.isDataDependent()) {
            dataDependency.setSelectedItem("dependent");
        } else {
            dataDependency.setSelectedItem("independent");
        }
        
        dataDependency.addActionListener(this);
        dataDependency.putClientProperty(ACTION, ITRIGGER_TYPE);
        
        // Left empty here and filled from the channel set by updateChannelComboBox.
        triggerChannels = new JComboBox(); 
        triggerChannels.addActionListener(this);
        triggerChannels.putClientProperty(ACTION, ITRIGGER_CHAN);
   
        triggerCondition = new JComboBox(triggerTypes);
        triggerCondition.addActionListener(this);
        triggerCondition.putClientProperty(ACTION, ITRIGGER_COND);
        
        triggerValue1 = new JTextField(value1);
        triggerValue1.addActionListener(this);
        triggerValue1.addFocusListener(this);
        triggerValue1.putClientProperty(ACTION, IVALUE_ONE);
        
        triggerValue2 = new JTextField(value2);
        triggerValue2.addActionListener(this);
        triggerValue2.addFocusListener(this);
        triggerValue2.putClientProperty(ACTION, IVALUE_TWO);
        
        fieldPanel.add(dataDependency);
        fieldPanel.add(triggerChannels);
        fieldPanel.add(triggerCondition);
        fieldPanel.add(triggerValue1);
        fieldPanel.add(triggerValue2);
        
        innerPanel.add(fieldPanel, BorderLayout.CENTER);
        innerPanel.add(createPreTriggerPanel(), BorderLayout.SOUTH);
    
        // Set here with the trigger's default, which is false, so it reaches
        // removeTriggerLevelIndicators, which returns at once while the indicators are null. The
        // enabling path needs a channel set and indicators, which do not exist yet.
        enableSoftwareTriggerComponents(trigger.isDataDependent());
        
        channelBoxPanel.add(innerPanel, BorderLayout.NORTH);
        
        return channelBoxPanel;
    }
    
    private JPanel createPreTriggerPanel() {
        JPanel pretriggerPanel = new JPanel(new BorderLayout(4, 0));
        pretriggerPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        
        preTriggerLabel = new JLabel("Pretrigger:");
        preTriggerTextField = new JTextField(preTriggerValue);
        preTriggerUnits = new JLabel("sec.");
       
        pretriggerPanel.add(preTriggerLabel, BorderLayout.WEST);
        pretriggerPanel.add(preTriggerTextField, BorderLayout.CENTER);
        pretriggerPanel.add(preTriggerUnits, BorderLayout.EAST);
            
        preTriggerTextField.addActionListener(this);
        preTriggerTextField.addFocusListener(this);
        preTriggerTextField.putClientProperty(ACTION, IPRETRIGGER);
      
        // The pretrigger delay applies only to data-dependent triggers, so it starts disabled
        // under the constructor's defaults. The indicator null check in enableTriggerDelay covers
        // this early call.
        if (!trigger.isDataDependent()) {
            enableTriggerDelay(false);
        }
   
        return pretriggerPanel;
    }
    
    /**
     * Catch events of this objects components.
     */
    public void actionPerformed(ActionEvent e) {
        // Every source must have an ACTION client property, or the cast and unboxing here fail.
        JComponent source = (JComponent)e.getSource();
        int action = ((Integer)source.getClientProperty(ACTION)).intValue();
      
        switch(action) {
        
        case TRIGGER_TYPE:
            // Applies the type to the UI before the trigger and the pretrigger controls, so the
            // level indicators and condition fields match the new choice.
            boolean dependency = 
                ((String)dataDependency.getSelectedItem()).equals("dependent");
            enableSoftwareTriggerComponents(dependency);
            trigger.setDataDependency(dependency);
            enableTriggerDelay(dependency);
            break;
        case TRIGGER_BUTTON:
            // The button text doubles as the run state: "Stop" means an acquisition is running.
            // The flag is cleared here; enableAllComponents sets it again when the panel is
            // unlocked.
            enableAllComponents = false;
            if (triggerButton.getText().equals("Stop")) {
                matlabAction = STOP;
                Matlab.whenMatlabReady(this);      
                return;
            }
            // The entries are checked first so the trigger starts with the values on screen, even
            // if focus never left the text fields.
            verifyEnteredValue(FIXED_LENGTH_VALUE);
            verifyEnteredValue(PRETRIGGER);
            verifyEnteredValue(VALUE_ONE);
            verifyEnteredValue(VALUE_TWO);
            // The trigger is started and the channels reset before MATLAB is asked to start, so
            // incoming data lands in cleared stores.
            trigger.start();
            reset();
            
            // The panel is locked before the start is requested. A failed MATLAB start
            // re-enables it through enableAllComponentsCallback.
            disableAllComponents();
            
            if (object != null) {
                matlabAction = START;
                Matlab.whenMatlabReady(this);
            }
                
            break;
        case TRIGGER_COND:
            // Value2 is enabled and its indicator shown for Leaving and Entering only, then the
            // trigger gets the condition index and both level values.
            updateTriggerCondition();
            updateTriggerLevelIndicators();
            trigger.setCondition(triggerCondition.getSelectedIndex());
            // str2num throws here on text that is not a number, and this branch has no handler of
            // its own.
            trigger.setConditionValue1(str2num(triggerValue1.getText()));
            trigger.setConditionValue2(str2num(triggerValue2.getText()));
            break;
        case FILL_DISPLAY:
            // Keeps the two radio buttons exclusive by hand and greys out the Count field.
            fillDisplay.setSelected(true);
            lengthLabel.setSelected(false);
            lengthTextField.setEnabled(false);
            lengthTextField.setBackground(DISABLED_COLOR);
            trigger.setFixedLength(false);
            break;
        case FIXED_LENGTH_VALUE:
            verifyEnteredValue(FIXED_LENGTH_VALUE);
            break;
        case VALUE_ONE:
            verifyEnteredValue(VALUE_ONE);
            break;
        case VALUE_TWO:
            verifyEnteredValue(VALUE_TWO);
            break;
        case ACQUISTION_TYPE:
            // Sequence mode turns off the type selector and forces dependent. Changing the
            // selection fires the data dependency combo's listener, so the TRIGGER_TYPE branch
            // then updates the trigger and the controls.
            enableDataIndependency(
                   !((String)acquisitionComboBox.getSelectedItem()).
                   equals("Sequence"));
            trigger.setType(acquisitionComboBox.getSelectedIndex());
            break;
        case TRIGGER_CHAN:
            // The selection is null while the combo is empty during a rebuild, and a name with no
            // matching channel returns early.
            String selectedChannel = (String)triggerChannels.getSelectedItem();
            if (selectedChannel != null) {
                DataChannel channel = 
                    (DataChannel)channelSet.getChannel(selectedChannel);
         
                if (channel == null) {
                    return;
                }
         
                trigger.setHWChannelIndex(channel.getHwChannel());
                // Moves the indicators before triggerChannel is replaced, because
                // updateTriggerIndicatorChannel clears the indicator list on the old
                // triggerChannel.
                updateTriggerIndicatorChannel(channel);
                
                // Detaches the trigger from the previous trace first, so only one trace at a time
                // feeds it new data.
                if(triggerChannel != null) {
                    Trace trace = triggerChannel.getTrace();
                    if (trace != null) {
                        trace.removeTraceDataUpdatedListener(trigger);
                    }
                }
                triggerChannel = channel;
                triggerChannel.getTrace().addTraceDataUpdatedListener(trigger);
            }
            break;
        case FIXED_LENGTH:
            lengthLabel.setSelected(true);
            fillDisplay.setSelected(false);
            lengthTextField.setEnabled(true);
            lengthTextField.setBackground(Color.white);
            trigger.setFixedLength(true);
            // Uses the current Count text as the length. That text holds the last value accepted
            // by verifyEnteredValue, or the starting 500.
            trigger.setLength((new Integer(lengthTextField.getText())).
                                      intValue());
            break;
        case PRETRIGGER:
            verifyEnteredValue(PRETRIGGER);
            break;
        }
    }
    
    /**
     * Catch events of this objects components.
     */
    public void focusLost(FocusEvent e) {
        // Leaving a text field commits it the same way as pressing Enter. Only the four fields
        // with a focus listener reach here, and the action code picks the matching check.
        JComponent source = (JComponent)e.getSource();
        int action = ((Integer)source.getClientProperty(ACTION)).intValue();
        
        verifyEnteredValue(action);
    }
    
    private void verifyEnteredValue(int trigAction) {
        
        int len;
        
        // Each case parses the field, applies it to the trigger and its indicator, and saves the
        // text as the new fallback. On bad input the field goes back to the last good text.
        switch(trigAction) {
        case FIXED_LENGTH_VALUE:
            
            try {
                // Clamped first up to minLength, then down to the channel buffer size. For
                // example, with minLength 8, "3" becomes 8. If the buffer size is below minLength,
                // the buffer size wins because it is checked second.
                len = (new Integer(lengthTextField.getText())).intValue();
                if (len < minLength) {
                    len = minLength;
                    lengthTextField.setText(String.valueOf(len));
                }
                if (len > Channel.getChannelBufferSize()) {
                    len = Channel.getChannelBufferSize();
                    lengthTextField.setText(String.valueOf(len));
                }
                // When a clamp rewrote the field, the clamped text is stored as triggerLength. Any
                // parse failure, for example an empty or decimal entry, restores the previous
                // text.
                if ( len > 0) {
                    triggerLength = lengthTextField.getText();
                    trigger.setLength(len);
                } else {
                    lengthTextField.setText(triggerLength);
                }
            } catch (Exception ex) { 
                lengthTextField.setText(triggerLength);
            }
            
            break;
        case VALUE_ONE:
            
            try {
                // The cached text is updated only after parsing succeeds, so an unreadable entry
                // falls back to the last good level. Any exception thrown while updating the
                // trigger or indicator restores the text too.
                double value = str2num(triggerValue1.getText());
                value1 = triggerValue1.getText();
                trigger.setConditionValue1(value);
                triggerValue1Indicator.setValue(value);
                
            } catch (Exception ex) {
                triggerValue1.setText(value1); 
            }
            
            break;
        case VALUE_TWO:
            
            try {
                double value = str2num(triggerValue2.getText()); 
                value2 = triggerValue2.getText();
                trigger.setConditionValue2(value);
                triggerValue2Indicator.setValue(value);
                
            } catch (Exception ex) {
                triggerValue2.setText(value2);
            }  
            
            break;
        case PRETRIGGER:
            
            try {
                double pre = str2num(preTriggerTextField.getText());
                // A negative delay is refused and the old text restored, matching the clamp to
                // zero in dataChanged for dragged values.
                if (pre >= 0) {
                    preTriggerValue = preTriggerTextField.getText();
                    trigger.setTriggerDelay(pre);
                    preTriggerIndicator.setValue(pre);
                } else {
                    preTriggerTextField.setText(preTriggerValue);
                }
            } catch (Exception ex) {
                preTriggerTextField.setText(preTriggerValue);   
            }
            
            break;
        }
    }
    
    
    /**
     * Used for Sequence mode, which allows only data-dependent triggering. Disabling also forces
     * the selection to dependent.
     */
    private void enableDataIndependency(boolean enable) {
        typeLabel.setEnabled(enable);
        dataDependency.setEnabled(enable);
        if (!enable) {
          dataDependency.setSelectedItem("dependent");
        }
    }
  
    /**
     * Enabling re-applies the condition rules, so Value2 stays off for Rising and Falling, and
     * shows the level indicators. Disabling greys both value fields and takes the indicators off
     * the display.
     */
    private void enableSoftwareTriggerComponents(boolean enable) {
        triggerChannels.setEnabled(enable);
        triggerCondition.setEnabled(enable);
        triggerValue1.setEnabled(enable);
        triggerValue2.setEnabled(enable);
        triggerChannelLabel.setEnabled(enable);
        triggerConditionLabel.setEnabled(enable);
        triggerValue1Label.setEnabled(enable);
        triggerValue2Label.setEnabled(enable);

        if (enable) {
            updateTriggerCondition();
            triggerValue1.setBackground(Color.white);
            updateTriggerLevelIndicators();
        } else {
            triggerValue1.setBackground(DISABLED_COLOR);
            triggerValue2.setBackground(DISABLED_COLOR);
            removeTriggerLevelIndicators();
        }
    }

    /**
     * Enable / disable the pretrigger components.
     */
    public void enableTriggerDelay(boolean enable) {
        // The indicator checks are needed because createPreTriggerPanel calls this before
        // setChannelSet creates the pretrigger indicator.
        preTriggerTextField.setEnabled(enable);
        preTriggerLabel.setEnabled(enable);
        preTriggerUnits.setEnabled(enable);
     
        if (enable) {
            if (preTriggerIndicator != null) {
                preTriggerIndicator.setVisible(true);       
            }
           
            preTriggerTextField.setBackground(Color.white);
        } else {
            if (preTriggerIndicator != null) {
                preTriggerIndicator.setVisible(false);
            }
            preTriggerTextField.setBackground(DISABLED_COLOR);
        }
    }
    
    /**
     * Add the pretrigger trigger indicator to the default trigger channel
     */
    protected void addPreTriggerIndicator() {
        // Needs a selected channel name that the channel set knows and a channel with a display.
        // setChannelSet fills the combo first to provide it.
        String triggerChannelName = 
            ((String)this.triggerChannels.getSelectedItem());
    
        Channel channel = channelSet.getChannel(triggerChannelName);
        
        ScopeDisplay display = channel.getScopeDisplay();
        
        preTriggerIndicator = new TriggerIndicator(display);
        preTriggerIndicator.setVisible(true);

        // The display is added as its own mouse and motion listener so the indicator can be
        // dragged on it. updateTriggerIndicatorChannel undoes this when the indicators move to
        // another display.
        display.add(preTriggerIndicator);
      
        display.addMouseListener(display);
        display.addMouseMotionListener(display);
        
        preTriggerIndicator.addDataChangedListener(this);
    }
    
    /**
     * Add the trigger level trigger indicator to the default trigger channel
     */
    protected void addTriggerLevelIndicators() {
        String triggerChannelName = 
            ((String)this.triggerChannels.getSelectedItem());
        
        Channel channel = channelSet.getChannel(triggerChannelName);
        
        // The level indicators are tied to the channel's trace, while the pretrigger indicator is
        // tied to the display. They are not added to the display here;
        // updateTriggerLevelIndicators adds them when needed.
        triggerValue1Indicator = new TriggerIndicator(channel.getTrace()); 
        triggerValue2Indicator = new TriggerIndicator(channel.getTrace()); 
        
        triggerValue1Indicator.setDisplay(channel.getScopeDisplay());
        triggerValue2Indicator.setDisplay(channel.getScopeDisplay());
        
        triggerValue1Indicator.addDataChangedListener(this);
        triggerValue2Indicator.addDataChangedListener(this);
    }
  
    /**
     * Remove the trigger level trigger indicators from the default 
     * trigger channel
     */
    protected void removeTriggerLevelIndicators() {
        // Returns at once before setChannelSet has created the level indicators.
        if (triggerValue1Indicator != null) {
            String triggerChannelName = 
                ((String)this.triggerChannels.getSelectedItem());
    
            Channel channel = channelSet.getChannel(triggerChannelName);
    
            ScopeDisplay display = channel.getScopeDisplay();
    
            triggerValue1Indicator.setVisible(false);
            triggerValue2Indicator.setVisible(false);
    
            if (display != null) {
                display.remove(triggerValue1Indicator);
                display.remove(triggerValue2Indicator);
            }
        }
    }
 
    /**
     * Properly add / remove the trigger level indicators when changing the 
     * trigger condition.
     */
    protected void updateTriggerLevelIndicators() {
        // Returns early while the channel set reports itself invalid or the selected channel has
        // no display, leaving the indicators as they were.
        if (!channelSet.isValid()) {
            return;
        }
        
        String triggerChannelName = 
            ((String)this.triggerChannels.getSelectedItem());
       
        Channel channel = channelSet.getChannel(triggerChannelName);
        ScopeDisplay display = channel.getScopeDisplay();
        
        if (display == null) {
            return;
        }
      
        // Value1 is always shown. Value2 is added only for the two-level conditions and removed
        // otherwise, matching the rule in updateTriggerCondition.
        display.add(triggerValue1Indicator);
        triggerValue1Indicator.setVisible(true);
        
        String condition = (String)this.triggerCondition.getSelectedItem();
        
        if (condition.equals("Entering") || condition.equals("Leaving")) {
            display.add(triggerValue2Indicator);
            triggerValue2Indicator.setVisible(true);
        } else {
            display.remove(triggerValue2Indicator);
            triggerValue2Indicator.setVisible(false);
        }
    }
    
    /**
     * Update the channel referenced by the trigger level indicators.
     */
    protected void updateTriggerIndicatorChannel(DataChannel channel) {
        // Does nothing before the indicators exist. When the display changes, all three indicators
        // and the display's mouse self-listening move from the old display to the new one.
        if (preTriggerIndicator != null) {
            ScopeDisplay oldDisplay = preTriggerIndicator.getDisplay();
            ScopeDisplay newDisplay = channel.getScopeDisplay();
            
            if (oldDisplay != newDisplay) {
                if (oldDisplay != null) {
                    oldDisplay.remove(preTriggerIndicator);   
                    oldDisplay.remove(triggerValue1Indicator);
                    oldDisplay.remove(triggerValue2Indicator);
        
                    oldDisplay.removeMouseListener(oldDisplay);
                    oldDisplay.removeMouseMotionListener(oldDisplay);
                }
                
                preTriggerIndicator.setDisplay(newDisplay);
                triggerValue1Indicator.setDisplay(newDisplay);
                triggerValue2Indicator.setDisplay(newDisplay);
                
                if (newDisplay != null) {
                    newDisplay.add(preTriggerIndicator);
                    newDisplay.add(triggerValue1Indicator);
                    newDisplay.add(triggerValue2Indicator);
                                
                    newDisplay.addMouseListener(newDisplay);
                    newDisplay.addMouseMotionListener(newDisplay);
                }
            }
            
            // Only the current trigger channel holds the indicator list. This must run while
            // triggerChannel still names the previous channel.
            if (triggerChannel != null) {
                triggerChannel.setTriggerIndicators(null);
            }
            channel.setTriggerIndicators(triggerIndicators);
            
            // The level indicators follow the new channel's trace even when both channels share
            // one display.
            triggerValue1Indicator.setTrace(channel.getTrace());
            triggerValue2Indicator.setTrace(channel.getTrace());
        }
    }

    /**
     * Called when a user drags an indicator. Its first value goes to the trigger, is formatted
     * with TriggerIndicator.DECIMAL_FORMAT into the field, and the formatted text becomes the new
     * fallback.
     */
    public void dataChanged(DataSource source) {
        if (source == triggerValue1Indicator) {
            double [] v = triggerValue1Indicator.getValue();
            trigger.setConditionValue1(v[0]);
            triggerValue1.setText(TriggerIndicator.DECIMAL_FORMAT.format(v[0]));
            value1 = triggerValue1.getText();
        } else if (source == triggerValue2Indicator) {
            double [] v = triggerValue2Indicator.getValue();
            trigger.setConditionValue2(v[0]);
            triggerValue2.setText(TriggerIndicator.DECIMAL_FORMAT.format(v[0]));
            value2 = triggerValue2.getText();
        } else if (source == preTriggerIndicator) {
            double [] v = preTriggerIndicator.getValue();
            // A pretrigger dragged below zero is clamped to 0, since the delay cannot be negative.
            if (v[0] < 0) {
                v[0] = 0;
            }
            trigger.setTriggerDelay(v[0]);
            preTriggerTextField.setText
                (TriggerIndicator.DECIMAL_FORMAT.format(v[0]));
            preTriggerValue = preTriggerTextField.getText();
        }
    }

    private void updateTriggerCondition() {
        String conditionTest = (String)triggerCondition.getSelectedItem();
        
        // Single-level conditions need only Value1, so Value2 is greyed out. Leaving and Entering
        // enable it.
        if (conditionTest.equals("Falling") || 
            conditionTest.equals("Rising")) {
            triggerValue2.setEnabled(false);
            triggerValue2Label.setEnabled(false);
            triggerValue2.setBackground(DISABLED_COLOR);
        } else {
            triggerValue2.setEnabled(true);
            triggerValue2Label.setEnabled(true);
            triggerValue2.setBackground(Color.white);
        }
    }
    
    /**
     * Start or stop MATLAB's analoginput object
     */ 
    public void run() {
        // Runs the request recorded in matlabAction. feval gets this pane as its listener, so the
        // outcome arrives in matlabEvent.
        switch (matlabAction) {
        case START:
            try {
                // isRunning is set before the call, so the pane reports running while MATLAB is
                // starting.
                isRunning = true;
                
                // softscopehelper receives the analog input object, the trigger and this pane,
                // which it can call back, for example through enableAllComponentsCallback.
                Object [] args = new Object[3];
                args[0] = object;
                args[1] = trigger;
                args[2] = this;
                
                matlab.feval("softscopehelper", args, 0, this);
            } catch (Exception ex) {
                TMStringUtil.error("Acquisition Error", 
                        "An error occurred while starting the analoginput object.");
                // The panel was locked before the start request, so a failure to issue the call
                // has to unlock it.
                enableAllComponentsCallback();
            }
            break;
        case STOP:
            try {
                // A failure to issue the stop is ignored. The panel stays locked with Stop
                // showing, so the user can press it again.
                Object [] args = new Object[1];
                args[0] = object;
                matlab.feval("stop", args, 0, this);
            } catch (Exception ex) {}
            break;
        }
    }
    
    /**
     * Handle the result of starting or stopping the analoginput object.
     */ 
    public void matlabEvent(MatlabEvent evt) {
        switch(matlabAction) {
        case START:
            // A nonzero status from a start reports an error and unlocks the panel. On success the
            // panel stays locked until a stop.
            if (evt.getStatus() != 0) {
                TMStringUtil.error("Acquisition Error", 
                        "An error occurred while starting the analoginput object.");
                enableAllComponentsCallback();
            }
            break;
        case STOP:
            // Only a successful stop restores the button, unlocks the controls and stops the
            // trigger. On failure the panel keeps its running state so the stop can be retried.
            if (evt.getStatus() == 0) {
                triggerButton.setText("Trigger");
                enableAllComponents();
                isRunning = false;
                
                trigger.stop();
            } else {
                TMStringUtil.error("Acquisition Error", 
                        "An error occurred while stopping the analoginput object.");
            }
            break;
        }
        // Cleared after either result, so each request is handled by one event only.
        matlabAction = NOACTION;
    }
    
    public void enableAllComponentsCallback() {
        // The enable work is put on the Swing event thread with invokeLater, so it is safe to call
        // from run() or from MATLAB.
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                enableAllComponents();
            }
        });
    }
 
    private String cleanup(String s) {
        return s.replace(TMStringUtil.STR_CARRIAGE.charAt(0), 
                TMStringUtil.LINESEP.charAt(0));
    }
    
    /**
     * Disable all components of this panel
     */
    public void disableAllComponents() {
        // The Stop text also serves as the running flag that the TRIGGER_BUTTON branch reads.
        triggerButton.setText("Stop");
        
        acquisitionLabel.setEnabled(false);
        acquisitionComboBox.setEnabled(false);
        fillDisplay.setEnabled(false);
        samplesToAcquireLabel.setEnabled(false);
        lengthLabel.setEnabled(false);
        lengthTextField.setEnabled(false);
        lengthTextField.setBackground(DISABLED_COLOR);
        preTriggerLabel.setEnabled(false);
        preTriggerTextField.setEnabled(false);
        preTriggerUnits.setEnabled(false);
        preTriggerTextField.setBackground(DISABLED_COLOR);
        dataDependency.setEnabled(false);
        triggerChannels.setEnabled(false);
        triggerCondition.setEnabled(false);
        triggerValue1.setEnabled(false);
        triggerValue2.setEnabled(false);
        triggerValue1.setBackground(DISABLED_COLOR);
        triggerValue2.setBackground(DISABLED_COLOR);
        typeLabel.setEnabled(false);
        triggerChannelLabel.setEnabled(false);
        triggerConditionLabel.setEnabled(false);
        triggerValue1Label.setEnabled(false);
        triggerValue2Label.setEnabled(false);
        // Indicators are made fixed so levels cannot be dragged during a run. This needs
        // setChannelSet to have created them.
        triggerValue1Indicator.setMoveable(false);
        triggerValue2Indicator.setMoveable(false);
        preTriggerIndicator.setMoveable(false);
    }

    /**
     * Enable all components of this panel
     */
    public void enableAllComponents() {
        // Re-enables only what the trigger's current settings allow. The Count field needs fixed
        // length, pretrigger and the software trigger fields need a dependent trigger, and the
        // type selector stays off in Sequence mode (type 2).
        enableAllComponents = true;
        
        triggerButton.setText("Trigger");
        
        acquisitionLabel.setEnabled(true);
        acquisitionComboBox.setEnabled(true);
        samplesToAcquireLabel.setEnabled(true);
        fillDisplay.setEnabled(true);
        lengthLabel.setEnabled(true);
        
        if (trigger.isFixedLength()) {
            lengthTextField.setEnabled(true);
            lengthTextField.setBackground(Color.white);
        }
        
        if (trigger.isDataDependent()) {
            preTriggerLabel.setEnabled(true);
            preTriggerTextField.setEnabled(true);
            preTriggerUnits.setEnabled(true);
            preTriggerTextField.setBackground(Color.white);
        }
        
        if (trigger.getType() != 2) {
            dataDependency.setEnabled(true);
        }
           
        typeLabel.setEnabled(true);
        if (trigger.isDataDependent()) {
            enableSoftwareTriggerComponents(true);
        }
        
        // Guards the case where the panel is unlocked before setChannelSet has created the
        // indicators.
        if (triggerValue1Indicator != null) {
            triggerValue1Indicator.setMoveable(true);
            triggerValue2Indicator.setMoveable(true);
            preTriggerIndicator.setMoveable(true);
        }
        
        isRunning = false;
    }
    
    /**
     * Make sure components appear correctly for the new hardware device.
     */
    protected void configureForNewHardware() {
        // Re-applies the data dependency combo's current choice to the software trigger fields and
        // the pretrigger controls.
        boolean dependency = 
                ((String)dataDependency.getSelectedItem()).equals("dependent");
        enableSoftwareTriggerComponents(dependency);
        enableTriggerDelay(dependency);
    }
     
    
    public void channelAdded(Channel channel) {
        // Only data channels can be trigger sources, so other channel kinds leave the combo alone.
        if (channel instanceof DataChannel) {
            updateChannelComboBox();
        }
    }
    
    public void channelRemoved(Channel channel) {
        if (channel instanceof DataChannel) {
            updateChannelComboBox();
        }
    }

    public void channelRenamed() {
        updateChannelComboBox();
    }
    
    public void displayRemoved(JComponent display) {}
     
    private void updateChannelComboBox() {
        // The old selection is saved and restored after the refill. If that name is gone, the
        // combo keeps the item it selected while being refilled.
        String tempTrigger = (String)triggerChannels.getSelectedItem();
        
        Vector channels = getChannelNames();
        triggerChannels.removeAllItems();
        
        for(int i = 0; i < channels.size(); i++) {
            triggerChannels.addItem(channels.elementAt(i));
        }
        
        if (tempTrigger != null) {
            triggerChannels.setSelectedItem(tempTrigger);
        }
    }
    
    private Vector getChannelNames() {
        Vector names = new Vector();
        // Collects the names of the data channels only, in channel set order, to fill the trigger
        // channel combo.
        Vector channels = channelSet.getChannels();
        
        for(int i = 0; i < channels.size(); i++) {
            Channel channel = (Channel)channels.elementAt(i);
            if (channel instanceof DataChannel) {
                names.addElement(channel.getName());
            }
        }  
        
        return names;
    }
    
    /**                                  
     * Reset the data stores, traces and displays of all added channels.
     */                                     
    public void reset() {
        // Reference channels keep their stored data and are only given a new end point from the
        // trigger's samples per trigger. Other channels have their data store and trace cleared.
        // Every channel with a display has it reset.
        ScopeDisplay.resetInterval();
        Vector channels = channelSet.getAllAddedChannels();
        
        for(int i = 0; i < channels.size(); i++) {
            Channel channel = (Channel)channels.elementAt(i);
            if (!(channel instanceof ReferenceChannel)) {
                channel.getDataStore().reset();
                channel.getTrace().reset();
            }
            if (channel.getScopeDisplay() != null) {
                channel.getScopeDisplay().reset();
            }
          
            if (channel instanceof ReferenceChannel) {
                ((ReferenceChannel)channel).configureStoreEndPoint
                        (trigger.getSamplesPerTrigger());
            }
        }
        // The measurement pane is reset last, after all channel data is cleared.
        scope.resetMeasurementPane();
    }
    
    /**
     * Get the name of this pane.
     */
    public String getName() {
        // Returns the name field.
        return this.name;
    }
    
    /**
     * Get the type of this pane.
     */
    public String getType() {
        // Fixed type string for this pane.
        return "TriggerPane";
    }
    
    /**
     * Determin if the analoginput object is running.
     */
    public boolean isRunning() {
        return this.isRunning;
    }
    
    /**
     * Stop the analoginput object.
     */
    public void stop() {
        // Same path as pressing Stop: the request is recorded and run() sends it to MATLAB.
        matlabAction = STOP;
        Matlab.whenMatlabReady(this);      
    }
   
    /**
     * Convert a string into double.
     */
    public double str2num(String str) {
       // Throws NumberFormatException for text that is not a number and NullPointerException for
       // null. The callers in verifyEnteredValue catch these and restore the field.
       return (new Double(str)).doubleValue();
    }   
    
    public void delete() {
        // Disposes the analog input object only if one has been set.
        if (object != null) {
            object.dispose();
        }
    }
    
    /**
     * Delete.
     */
    public void delete(Object object) {}

	public void focusGained(FocusEvent e) {}

    
    /**
     * Get the trigger object associated with this trigger pane
     */
    public Trigger getTrigger() {
        // Returns the trigger this pane keeps in step with its controls.
        return trigger;
    }
    
    
    /**
     * All three indicators share one colour. The getter reads it from the pretrigger indicator, so
     * setChannelSet must have run.
     */
    public void setTriggerIndicatorColor(Color c) {
        this.preTriggerIndicator.setColor(c);
        this.triggerValue1Indicator.setColor(c);
        this.triggerValue2Indicator.setColor(c);
    }
    
    public Color getTriggerIndicatorColor() {
        return this.preTriggerIndicator.getColor();
    }
   
    /**
     * Same rule for the colour shown while an indicator is selected.
     */
    public void setTriggerIndicatorSelectedColor(Color c) {
        this.preTriggerIndicator.setSelectedColor(c);
        this.triggerValue1Indicator.setSelectedColor(c);
        this.triggerValue2Indicator.setSelectedColor(c);
    }
    
    public Color getTriggerIndicatorSelectedColor() {
        return this.preTriggerIndicator.getSelectedColor();
    }
   
    /**
     * Returns the acquire mode text, for example Sequence.
     */
    protected String getAcquire() {
        return (String)acquisitionComboBox.getSelectedItem();
    }
   
    protected void setAcquire(String aq) {
        // Selecting an item can fire the combo's listener, so the ACQUISTION_TYPE branch then
        // updates the trigger type and the type selector.
        acquisitionComboBox.setSelectedItem(aq);
    }
    
    protected String getFillDisplay() {
        // Returns "true" or "false" rather than a boolean.
        return String.valueOf(fillDisplay.isSelected());
    }
    
    protected void setFillDisplay(boolean fd) {
        // Sets only the button. Unlike the FILL_DISPLAY branch, it does not change the other radio
        // button, the Count field or the trigger.
        fillDisplay.setSelected(fd);
    }
   
    protected String getCount() {
        // Returns "true" or "false" for the Count radio button.
        return String.valueOf(lengthLabel.isSelected());
    }
    
    protected void setCount(boolean c) {
        
        // Sets only the button. The trigger's fixed-length flag is unchanged until the
        // FIXED_LENGTH branch runs.
        lengthLabel.setSelected(c);
    }
   
    protected String getCountValue() {
        // Returns the last accepted count text, not the live field text.
        return triggerLength;
    }
    
    protected void setCountValue(String cv) {
        // Sets the cached text and the field but not the trigger's length. That happens at the
        // next verifyEnteredValue or FIXED_LENGTH action, such as pressing Trigger.
        triggerLength = cv;
        lengthTextField.setText(cv);
    }
      
    protected String getTriggerType() {
        // Returns dependent or independent, as shown in the combo.
        return (String)this.dataDependency.getSelectedItem();
    }
    
    protected void setTriggerType(String tt) {
        // Selecting an item can fire the TRIGGER_TYPE branch, which applies the choice to the
        // trigger and the controls.
        this.dataDependency.setSelectedItem(tt);
    }
    
    protected String getTriggerChannel() {
        // Returns the selected channel name, or null while the combo is empty.
        return (String)this.triggerChannels.getSelectedItem();
    }
      
    protected void setTriggerChannel(String tc) {
        // Selecting an item can fire the TRIGGER_CHAN branch, which moves the indicators and the
        // trace listener.
        this.triggerChannels.setSelectedItem(tc);
    }
   
    protected String getTriggerCondition() {
        // Returns the selected condition name, one of triggerTypes.
        return (String)this.triggerCondition.getSelectedItem();
    }
    
    protected void setTriggerCondition(String tc) {
        // Selecting an item can fire the TRIGGER_COND branch, which parses both value fields.
        this.triggerCondition.setSelectedItem(tc);
    }

    protected String getTriggerValue1() {
        // Returns the last accepted Value1 text.
        return this.value1;
    }
    
    protected void setTriggerValue1(String tv1) {
        // Sets the cache and the field only. The trigger gets the level when the field is next
        // verified or the condition changes.
        this.value1 = tv1;
        this.triggerValue1.setText(tv1);
    }
    
    protected String getTriggerValue2() {
        // Returns the last accepted Value2 text.
        return this.value2;
    }
    
    protected void setTriggerValue2(String tv2) {
        // Same as setTriggerValue1, for the second level.
        this.value2 = tv2;
        this.triggerValue2.setText(tv2);
    }
}
