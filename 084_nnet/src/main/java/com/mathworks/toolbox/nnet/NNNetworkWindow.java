/*
 * Builds and runs a tabbed frame for one named network, with the pages View, Initialize, Simulate,
 * Train, Adapt and Weights. Each exchange with the network goes through NNTGUI.postEvent, which
 * takes a string tag, the network name and any Vectors the call fills in. The code reads each
 * reply from that Vector after the call returns. An empty reply Vector means success; otherwise
 * its first element is a problem text shown in an NNWarningDialog. Data choices are filled from
 * the manager's list boxes, and a successful run puts its result names back into those lists. The
 * window registers with its manager when built and unregisters in close().
 */
package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.MWTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

/**
 * The class implements all three listener interfaces itself, so every button and choice registers
 * this one object. The handlers then tell the widgets apart by comparing the event source with the
 * fields. Only the Close buttons differ: they use CloseButtonListener instances.
 */
class NNNetworkWindow
    extends MWFrame
    implements WindowListener,
               ItemListener,
               ActionListener
    {
    /**
     * Initial size passed to setBounds. pack() later replaces the size with the preferred one, but
     * the left edge computed from this width stays. For example, a 1280-pixel-wide screen gives x
     * = (1280 - 580) / 2 = 350.
     */
    private static int WINDOW_WIDTH = 580;
    private static int WINDOW_HEIGHT = 350;
    /**
     * Pixel gap, both horizontal and vertical, used by every FlowLayout button row and by the
     * ranges button rows.
     */
    private static int SPACING = 6;
    /**
     * Column count for the result-name text fields. The training and adaption parameter fields use
     * 8 columns instead.
     */
    private static int TEXT_COLUMNS = 14;
    /**
     * Placeholder kept as the first item of every data choice. simulate, train and adapt also send
     * it in place of any disabled main data choice, so each of those slots still carries a name.
     */
    private static String zeroString = "(zeros)";

    /**
     * Owner whose list boxes (inputList, targetList, inputDelayList, layerDelayList) feed the data
     * choices and whose output, delay and error lists receive result names. The constructor
     * registers this window with it, and close() unregisters it.
     */
    protected NNManager manager;
    /**
     * Network name sent with most postEvent calls and used as the prefix of the default result
     * names.
     */
    protected String name;

    /**
     * Capability flags, read once in the constructor from reply elements 0 to 6 in declaration
     * order and never reassigned afterwards. They decide which labels, choices, fields and buttons
     * are enabled. setButtonEnables, updateValidation and updateTesting also consult them later.
     */
    boolean hasInputs;
    boolean hasOutputs;
    boolean hasTargets;
    boolean hasInputDelays;
    boolean hasLayerDelays;
    boolean hasTrainFcn;
    boolean hasAdaptFcn;

    // gui panels and sub-panels
    private MWTabPanel tabPanel;

    // gui text areas, choices, textfields, labels
    private MWButton viewManagerButton;	 
    /**
     * Editable text of the network's input ranges. It is null, together with the other three
     * ranges widgets, when the network has no inputs. updateInputRanges and
     * updateInputRangesChoice test for that null.
     */
    private MWTextArea rangesTextArea;
    /**
     * Holds the header item "Get from input:" at index 0, followed by the manager's input names.
     * Picking an input copies that input's range into the network through setRangesWithChoice.
     */
    private MWChoice rangesChoice;
    private MWButton rangesRevertButton;
    private MWButton rangesSetButton;

    // WINDOW - INITIALIZE 
    private MWButton initManagerButton;	 
    /**
     * revertButton and initButton belong to the group that setButtonEnables switches off while an
     * operation runs.
     */
    private MWButton revertButton;
    private MWButton initButton;
    // WINDOW - SIMULATE 
    private MWLabel simInputsLabel;
    private MWLabel simInitInputStatesLabel;
    private MWLabel simInitLayerStatesLabel;
    private MWLabel simTargetsCheckboxLabel;
    private MWLabel simTargetsLabel;
    private MWChoice simInputsChoice;
    private MWChoice simInitInputStatesChoice;
    private MWChoice simInitLayerStatesChoice;
    /**
     * Controls simTargetsChoice and simErrorsField through updateSimTargets. The box is created
     * unchecked, so both of those start disabled.
     */
    private MWCheckbox simTargetsCheckbox;
    private MWChoice simTargetsChoice;
    private MWLabel simOutputsLabel;
    private MWLabel simFinalInputsLabel;
    private MWLabel simFinalLayersLabel;
    private MWLabel simErrorsLabel;
    /**
     * Holds the name under which each simulation result is stored, with defaults set by
     * updateResultNames. A disabled field is read as "", and simulate() then adds no manager entry
     * for it.
     */
    private MWTextField simOutputsField;
    private MWTextField simFinalInputsField;
    private MWTextField simFinalLayersField;
    private MWTextField simErrorsField;
    private MWButton simManagerButton;
    private MWButton simButton;
    // WINDOW - TRAINING 
    private MWLabel trainInputsLabel;
    private MWLabel trainInitInputStatesLabel;
    private MWLabel trainInitLayerStatesLabel;
    private MWLabel trainTargetsLabel;
    private MWChoice trainInputsChoice;
    private MWChoice trainInitInputStatesChoice;
    private MWChoice trainInitLayerStatesChoice;
    private MWChoice trainTargetsChoice;
    private MWLabel trainOutputsLabel;
    private MWLabel trainFinalInputsLabel;
    private MWLabel trainFinalLayersLabel;
    private MWLabel trainErrorsLabel;
    private MWTextField trainOutputsField;
    private MWTextField trainFinalInputsField;
    private MWTextField trainFinalLayersField;
    private MWTextField trainErrorsField;
    /**
     * trainingParameterNames and trainingParameterFields are parallel by index: the name at i
     * belongs to the text field at i. Both stay empty when hasTrainFcn is false, and train() then
     * sends an empty value Vector.
     */
    private Vector trainingParameterNames;
    private Vector trainingParameterFields;
    /**
     * train() uses the state of this checkbox, not the enabled state of the validation choices, to
     * decide whether validation names are sent.
     */
    private MWCheckbox validationCheckbox;
    private MWLabel validationInputsLabel;
    private MWLabel validationInitInputStatesLabel;
    private MWLabel validationInitLayerStatesLabel;
    private MWLabel validationTargetsLabel;
    private MWChoice validationInputsChoice;
    private MWChoice validationInitInputStatesChoice;
    private MWChoice validationInitLayerStatesChoice;
    private MWChoice validationTargetsChoice;
    /**
     * Works like validationCheckbox but for test data. train() reads the test choices only while
     * this box is ticked.
     */
    private MWCheckbox testCheckbox;
    private MWLabel testInputsLabel;
    private MWLabel testInitInputStatesLabel;
    private MWLabel testInitLayerStatesLabel;
    private MWLabel testTargetsLabel;
    private MWChoice testInputsChoice;
    private MWChoice testInitInputStatesChoice;
    private MWChoice testInitLayerStatesChoice;
    private MWChoice testTargetsChoice;
    private MWButton trainManagerButton;
    private MWButton trainButton;
    // WINDOW - ADAPTATION 
    private MWLabel adaptInputsLabel;
    private MWLabel adaptInitInputStatesLabel;
    private MWLabel adaptInitLayerStatesLabel;
    private MWLabel adaptTargetsLabel;
    private MWChoice adaptInputsChoice;
    private MWChoice adaptInitInputStatesChoice;
    private MWChoice adaptInitLayerStatesChoice;
    private MWChoice adaptTargetsChoice;
    private MWLabel adaptOutputsLabel;
    private MWLabel adaptFinalInputsLabel;
    private MWLabel adaptFinalLayersLabel;
    private MWLabel adaptErrorsLabel;
    private MWTextField adaptOutputsField;
    private MWTextField adaptFinalInputsField;
    private MWTextField adaptFinalLayersField;
    private MWTextField adaptErrorsField;
    /**
     * adaptionParameterNames and adaptParameterFields are parallel by index, like the training
     * pair. Both stay empty without an adapt function.
     */
    private Vector adaptionParameterNames;
    private Vector adaptParameterFields;
    private MWButton adaptManagerButton;
    private MWButton adaptButton;
    // WINDOW - WEIGHTS
    MWChoice weightsChoice;
    MWTextArea weightsTextArea;
    MWButton weightsManagerButton;
    MWButton weightsRevertButton;
    MWButton weightsSetButton;

    //----------------------------------------------------------------------
    public NNNetworkWindow(NNManager manager, String name)
        {
        // MAIN WINDOW INITIALIZATION
        super();
        // The name is stored before any postEvent call, because every call below passes it.
        this.name = name;
        this.manager = manager;
        // Pairs with manager.removeNetworkWindow in close(). The manager holds this window from
        // here on, even while the rest of the constructor is still building it.
        manager.addNetworkWindow(this);
        this.setTitle("Network: " + name);
        // Centers the frame horizontally and places it 10 pixels below the top of the screen.
        this.setBounds((Toolkit.getDefaultToolkit().getScreenSize().width - WINDOW_WIDTH) / 2,
                       10,
                       WINDOW_WIDTH,
                       WINDOW_HEIGHT);
        this.setLayout(new BorderLayout());

        // Get network info for specific inits...
        Vector tagAndArgs = new Vector();
        // The reply must hold at least seven strings. Only the exact text "true" sets a flag; any
        // other string leaves it false.
        NNTGUI.postEvent("getnetworkinfo", name, tagAndArgs);
        hasInputs = ((String) tagAndArgs.elementAt(0)).equals("true");
        hasOutputs = ((String) tagAndArgs.elementAt(1)).equals("true");
        hasTargets = ((String) tagAndArgs.elementAt(2)).equals("true");
        hasInputDelays = ((String) tagAndArgs.elementAt(3)).equals("true");
        hasLayerDelays = ((String) tagAndArgs.elementAt(4)).equals("true");
        hasTrainFcn = ((String) tagAndArgs.elementAt(5)).equals("true");
        hasAdaptFcn = ((String) tagAndArgs.elementAt(6)).equals("true");

        // inner tab panels of the Train and Adapt tabs, selected once the window is built
        MWTabPanel trainTabs;
        MWTabPanel adaptTabs;

        //-------------------- WINDOW - VIEW --------------------
        TAB: {
            // Each tab is built in its own block labelled TAB. Java allows the label to repeat
            // because the blocks do not nest. The blocks let every tab reuse local names such as
            // panel1, panel2 and closeButtonListener without clashes.
            tabPanel = new MWTabPanel();
            this.add(tabPanel, "Center");
            MWPanel panel1 = new MWPanel(new BorderLayout());
            tabPanel.addPanel("View", panel1);

            tagAndArgs = new Vector();
            // The whole getdiagram reply Vector is handed to NetworkCanvas, which fills the center
            // of the View tab.
            NNTGUI.postEvent("getdiagram", name, tagAndArgs);
            panel1.add(new NetworkCanvas(tagAndArgs), "Center");

            MWPanel panel2 = new MWPanel(new FlowLayout(FlowLayout.LEFT, SPACING, SPACING));
            panel1.add(panel2, "South");
			 // Left-aligned button row at the bottom of the View tab. The Manager button is
			 // handled in actionPerformed through goToManager.
			 viewManagerButton = new MWButton("Manager");
			 panel2.add(viewManagerButton);
			 viewManagerButton.addActionListener(this);
            // Every tab creates its own CloseButtonListener. All of them route to windowClosing
            // and so to close().
            CloseButtonListener closeButtonListener = new CloseButtonListener();
            MWButton button2 = new MWButton("Close");
            button2.addActionListener(closeButtonListener);
            panel2.add(button2);
            }

        //-------------------- WINDOW - INITIALIZE --------------------
        TAB: {
            MWPanel panel1 = new MWPanel(new BorderLayout());
            tabPanel.addPanel("Initialize", panel1);
            MWGroupbox panel2 = new MWGroupbox("Directions");
            // One column with a row per label, so the box grows to two or three lines depending on
            // hasInputs.
            panel2.setLayout(new GridLayout(0,1));
            panel1.add(panel2, "North");
            panel2.add(new MWLabel("Click [REVERT WEIGHTS] to set weights and biases to their last initial values."));
            panel2.add(new MWLabel("Click [INITIALIZE WEIGHTS] to set weights and biases to new initial values."));
            // The third direction line and the whole Input Ranges box appear only for networks
            // with inputs. Otherwise the center of this tab stays empty.
            if (hasInputs)
                panel2.add(new MWLabel("Use the \"Input Ranges\" area below to view and edit input ranges."));
            if (hasInputs)
                {
                MWGroupbox panel3 = new MWGroupbox("Input Ranges");
                panel3.setLayout(new BorderLayout());
                panel1.add(panel3, "Center");
                MWPanel panel4 = new MWPanel(new BorderLayout());
                panel3.add(panel4, "South");
                MWPanel panel5 = new MWPanel(new FlowLayout(FlowLayout.LEFT, SPACING, SPACING));
                panel4.add(panel5, "West");
                MWPanel panel6 = new MWPanel(new FlowLayout(FlowLayout.RIGHT, SPACING, SPACING));
                panel4.add(panel6, "East");

                rangesTextArea = new  MWTextArea();
                panel3.add(rangesTextArea, "Center");
                // This fills the text area at once. It works only because rangesTextArea was
                // assigned on the line above, since updateInputRanges returns early while the
                // field is null.
                updateInputRanges();

                rangesChoice = new MWChoice();
                panel5.add(rangesChoice, "West");
                rangesChoice.addItemListener(this);
                // Reads manager.inputList, so the manager's lists must already exist when a window
                // is built. The listener is attached before the fill, so the code relies on the
                // fill not being reported as a user pick.
                updateInputRangesChoice();

                rangesRevertButton = new MWButton("Revert Ranges");
                panel6.add(rangesRevertButton);
                rangesRevertButton.addActionListener(this);

                rangesSetButton = new MWButton(" Set Ranges ");
                panel6.add(rangesSetButton);
                rangesSetButton.addActionListener(this);
                }
            else
                {
                // These nulls mark the missing ranges area. Both update methods check
                // rangesTextArea or rangesChoice, and without the buttons neither Set Ranges nor
                // Revert Ranges can fire.
                rangesTextArea = null;
                rangesChoice = null;
                rangesRevertButton = null;
                rangesSetButton = null;
                }

            // Bottom bar of the Initialize tab: Manager and Close on the left, the weight actions
            // on the right. The Simulate, Train, Adapt and Weights tabs use the same split.
            MWPanel panel2b = new MWPanel(new BorderLayout());
            panel1.add(panel2b, "South");
            MWPanel panel5 = new MWPanel(new FlowLayout(FlowLayout.LEFT, SPACING, SPACING ));
            panel2b.add(panel5, "West");
            MWPanel panel6 = new MWPanel(new FlowLayout(FlowLayout.RIGHT, SPACING, SPACING));
            panel2b.add(panel6, "East");

			 // Every tab has its own Manager button. All five lead to goToManager.
			 initManagerButton = new MWButton("Manager");
			 panel5.add(initManagerButton);
			 initManagerButton.addActionListener(this);
            CloseButtonListener closeButtonListener = new CloseButtonListener();
            MWButton button2 = new MWButton("Close");
            button2.addActionListener(closeButtonListener);
            panel5.add(button2);

            revertButton = new MWButton("Revert Weights");
            panel6.add(revertButton);
            revertButton.addActionListener(this);
            initButton = new MWButton("Initialize Weights");
            panel6.add(initButton);
            initButton.addActionListener(this);
            }

        //-------------------- WINDOW - SIMULATE -------------------- 
        TAB: {
            // Two group boxes sit side by side in a two-column grid at the top: data choices on
            // the left, result names on the right.
            MWPanel panel1 = new MWPanel(new MWBorderLayout());
            tabPanel.addPanel("Simulate", panel1);
            MWPanel panel2 = new MWPanel(new GridLayout(0,2));
            panel1.add(panel2, "North");
            MWGroupbox panel3 = new MWGroupbox("Simulation Data");
            panel3.setLayout(new GridLayout(0,2));
            panel2.add(panel3);
            {
            // Each row is a label followed by a widget, enabled only when the network has the
            // matching part. Each choice holds zeroString alone until updateChoices fills it at
            // the end of the constructor.
            simInputsLabel = new MWLabel("Inputs", 0);
            panel3.add(simInputsLabel);
            simInputsChoice = new MWChoice();
            simInputsChoice.add(zeroString);
            panel3.add(simInputsChoice);
            simInputsLabel.setEnabled(hasInputs);
            simInputsChoice.setEnabled(hasInputs);

            simInitInputStatesLabel = new MWLabel("Init Input Delay States", 0);
            panel3.add(simInitInputStatesLabel);
            simInitInputStatesChoice = new MWChoice();
            simInitInputStatesChoice.add(zeroString);
            panel3.add(simInitInputStatesChoice);
            simInitInputStatesLabel.setEnabled(hasInputDelays);
            simInitInputStatesChoice.setEnabled(hasInputDelays);

            simInitLayerStatesLabel = new MWLabel("Init Layer Delay States", 0);
            panel3.add(simInitLayerStatesLabel);
            simInitLayerStatesChoice = new MWChoice();
            simInitLayerStatesChoice.add(zeroString);
            panel3.add(simInitLayerStatesChoice);
            simInitLayerStatesLabel.setEnabled(hasLayerDelays);
            simInitLayerStatesChoice.setEnabled(hasLayerDelays);

            simTargetsCheckboxLabel = new MWLabel("Supply Targets", 0);
            panel3.add(simTargetsCheckboxLabel);
            // Created unchecked. Its listener calls updateSimTargets, which keeps the Targets
            // choice and the Errors field in step with the tick.
            simTargetsCheckbox = new MWCheckbox("", false);
            panel3.add(simTargetsCheckbox);
            simTargetsCheckbox.addItemListener(this);
            simTargetsCheckboxLabel.setEnabled(hasTargets);
            simTargetsCheckbox.setEnabled(hasTargets);

            simTargetsLabel = new MWLabel("Targets", 0);
            panel3.add(simTargetsLabel);
            simTargetsChoice = new MWChoice();
            simTargetsChoice.add(zeroString);
            panel3.add(simTargetsChoice);
            simTargetsLabel.setEnabled(hasTargets);
            // Starts disabled even when hasTargets is set, because simTargetsCheckbox starts
            // unchecked. updateSimTargets enables it once the box is ticked.
            simTargetsChoice.setEnabled(false);
            }

            MWGroupbox panel4 = new MWGroupbox("Simulation Results");
            panel4.setLayout(new GridLayout(0,2));
            panel2.add(panel4);
            {
            simOutputsLabel = new MWLabel("Outputs", 0);
            panel4.add(simOutputsLabel);
            // Placeholder text only. updateResultNames overwrites it with the network-prefixed
            // default before the window is shown.
            simOutputsField = new MWTextField("outputs", TEXT_COLUMNS);
            panel4.add(simOutputsField);
            simOutputsLabel.setEnabled(hasOutputs);
            simOutputsField.setEnabled(hasOutputs);

            simFinalInputsLabel = new MWLabel("Final Input Delay States", 0);
            panel4.add(simFinalInputsLabel);
            simFinalInputsField = new MWTextField("inputStates", TEXT_COLUMNS);
            panel4.add(simFinalInputsField);
            simFinalInputsLabel.setEnabled(hasInputDelays);
            simFinalInputsField.setEnabled(hasInputDelays);

            simFinalLayersLabel = new MWLabel("Final Layer Delay States", 0);
            panel4.add(simFinalLayersLabel);
            simFinalLayersField = new MWTextField("layerStates", TEXT_COLUMNS);
            panel4.add(simFinalLayersField);
            simFinalLayersLabel.setEnabled(hasLayerDelays);
            simFinalLayersField.setEnabled(hasLayerDelays);

            // Two blank cells pad the results box to five rows. Errors then lines up with the
            // Targets row of the data box, which also has five rows: Inputs, two delay-state rows,
            // Supply Targets and Targets.
            panel4.add(new MWCanvas());
            panel4.add(new MWCanvas());

            simErrorsLabel = new MWLabel("Errors", 0);
            panel4.add(simErrorsLabel);
            simErrorsField = new MWTextField("errors", TEXT_COLUMNS);
            panel4.add(simErrorsField);
            simErrorsLabel.setEnabled(hasTargets);
            // Like simTargetsChoice, this is enabled only while Supply Targets is ticked. When it
            // is unticked, simulate() sends "" for errors and adds no error entry.
            simErrorsField.setEnabled(false);
            }

            MWPanel panel5 = new MWPanel(new BorderLayout());
            panel1.add(panel5, "South");
            MWPanel panel6 = new MWPanel(new FlowLayout(FlowLayout.LEFT, SPACING, SPACING));
            panel5.add(panel6, "West");
            MWPanel panel7 = new MWPanel(new FlowLayout(FlowLayout.RIGHT, SPACING, SPACING));
            panel5.add(panel7, "East");

			 simManagerButton = new MWButton("Manager");
			 panel6.add(simManagerButton);
			 simManagerButton.addActionListener(this);
            CloseButtonListener closeButtonListener = new CloseButtonListener();
            MWButton button = new MWButton("Close");
            button.addActionListener(closeButtonListener);
            panel6.add(button);

            // Disabled and re-enabled by setButtonEnables around every operation, but otherwise
            // always enabled, because a simulate function is not checked for.
            simButton = new MWButton("Simulate Network");
            panel7.add(simButton);
            simButton.addActionListener(this);
            }

        //-------------------- WINDOW - TRAINING --------------------
        TAB: {
            MWPanel panel1 = new MWPanel(new BorderLayout());
            tabPanel.addPanel("Train", panel1);
            // Inner tabs are Training Info, Training Parameters and Optional Info. The whole inner
            // panel is disabled for networks without a training function.
            MWTabPanel tab1 = new MWTabPanel(1);
            trainTabs = tab1;
            panel1.add(tab1, "Center");
            tab1.setEnabled(hasTrainFcn);
            MWPanel panel2 = new MWPanel(new BorderLayout());
            tab1.addPanel("Training Info", panel2);
            MWPanel panel3 = new MWPanel(new GridLayout(0,2));
            panel2.add(panel3, "North");
            MWGroupbox panel4 = new MWGroupbox("Training Data");
            panel4.setLayout(new GridLayout(0,2));
            panel3.add(panel4);
            panel4.setEnabled(hasTrainFcn);
            {
            trainInputsLabel = new MWLabel("Inputs", 0);
            panel4.add(trainInputsLabel);
            trainInputsChoice = new MWChoice();
            trainInputsChoice.add(zeroString);
            panel4.add(trainInputsChoice);
            // Every widget on the Train tab needs both its own part flag and hasTrainFcn. For
            // example, a trainable network without input delays keeps the Init Input Delay States
            // row disabled.
            trainInputsLabel.setEnabled(hasInputs && hasTrainFcn);
            trainInputsChoice.setEnabled(hasInputs && hasTrainFcn);

            trainTargetsLabel = new MWLabel("Targets", 0);
            panel4.add(trainTargetsLabel);
            trainTargetsChoice = new MWChoice();
            trainTargetsChoice.add(zeroString);
            panel4.add(trainTargetsChoice);
            trainTargetsLabel.setEnabled(hasTargets && hasTrainFcn);
            trainTargetsChoice.setEnabled(hasTargets && hasTrainFcn);

            trainInitInputStatesLabel = new MWLabel("Init Input Delay States", 0);
            panel4.add(trainInitInputStatesLabel);
            trainInitInputStatesChoice = new MWChoice();
            trainInitInputStatesChoice.add(zeroString);
            panel4.add(trainInitInputStatesChoice);
            trainInitInputStatesLabel.setEnabled(hasInputDelays && hasTrainFcn);
            trainInitInputStatesChoice.setEnabled(hasInputDelays && hasTrainFcn);

            trainInitLayerStatesLabel = new MWLabel("Init Layer Delay States", 0);
            panel4.add(trainInitLayerStatesLabel);
            trainInitLayerStatesChoice = new MWChoice();
            trainInitLayerStatesChoice.add(zeroString);
            panel4.add(trainInitLayerStatesChoice);
            trainInitLayerStatesLabel.setEnabled(hasLayerDelays && hasTrainFcn);
            trainInitLayerStatesChoice.setEnabled(hasLayerDelays && hasTrainFcn);
            }

            MWGroupbox panel5 = new MWGroupbox("Training Results");
            // The two-column results grid here and in the Adapt tab adds a 1-pixel vertical gap
            // between rows.
            panel5.setLayout(new GridLayout(0,2,0,1));
            panel3.add(panel5);
            panel5.setEnabled(hasTrainFcn);
            {
            trainOutputsLabel = new MWLabel("Outputs", 0);
            panel5.add(trainOutputsLabel);
            trainOutputsField = new MWTextField("outputs", TEXT_COLUMNS);
            panel5.add(trainOutputsField);
            trainOutputsLabel.setEnabled(hasOutputs && hasTrainFcn);
            trainOutputsField.setEnabled(hasOutputs && hasTrainFcn);

            trainErrorsLabel = new MWLabel("Errors", 0);
            panel5.add(trainErrorsLabel);
            trainErrorsField = new MWTextField("errors", TEXT_COLUMNS);
            panel5.add(trainErrorsField);
            trainErrorsLabel.setEnabled(hasTargets && hasTrainFcn);
            trainErrorsField.setEnabled(hasTargets && hasTrainFcn);

            trainFinalInputsLabel = new MWLabel("Final Input Delay States", 0);
            panel5.add(trainFinalInputsLabel);
            trainFinalInputsField = new MWTextField("inputStates", TEXT_COLUMNS);
            panel5.add(trainFinalInputsField);
            trainFinalInputsLabel.setEnabled(hasInputDelays && hasTrainFcn);
            trainFinalInputsField.setEnabled(hasInputDelays && hasTrainFcn);

            trainFinalLayersLabel = new MWLabel("Final Layer Delay States", 0);
            panel5.add(trainFinalLayersLabel);
            trainFinalLayersField = new MWTextField("layerStates", TEXT_COLUMNS);
            panel5.add(trainFinalLayersField);
            trainFinalLayersLabel.setEnabled(hasLayerDelays && hasTrainFcn);
            trainFinalLayersField.setEnabled(hasLayerDelays && hasTrainFcn);
            }

            MWPanel panel6 = new MWPanel(new BorderLayout());
            MWPanel panel7 = new MWPanel(new BorderLayout());
            tab1.addPanel("Training Parameters", panel7);
            panel7.add(panel6, "West");
            // Six rows. When rows are non-zero, GridLayout ignores the zero column count and
            // derives the columns from the component count. The 36 components added below
            // therefore give six columns: three label/field pairs per row.
            MWPanel panel8 = new MWPanel(new GridLayout(6,0,6,1));
            panel6.add(panel8, "North");

            trainingParameterNames = new Vector();
            Vector trainingParameterValues = new Vector();
            trainingParameterFields = new Vector();
            if (hasTrainFcn)
                {
                // gettrainparams fills the names and values Vectors in parallel. The values are
                // cast to String because they become the initial field text.
                NNTGUI.postEvent("gettrainparams", name, trainingParameterNames, trainingParameterValues);
                int n = trainingParameterNames.size();
                // Pre-sizing the Vector with nulls lets setElementAt put each field at its
                // parameter's index, even though the fields are created in row order.
                for (int i = 0; i < n; i++)
                    trainingParameterFields.addElement(null);
                // Rows j = 0..5 and columns i = 0..2 give k = j + 6i, so the parameters run down
                // the first column and then the second. With n = 8, row 0 shows parameters 0 and 6
                // and then a blank pair, and row 1 shows 1 and 7 and a blank pair. Rows 2 to 5
                // each show one parameter followed by two blank pairs. The loops reach indices 0
                // through 17.
                for (int j = 0; j < 6; j++)
                for (int i = 0; i < 3; i++)
                    {
                    int k = j + i * 6;
                    if (k < n)
                        {
                        MWTextField textField = new MWTextField( (String) trainingParameterValues.elementAt(k), 8);
                        trainingParameterFields.setElementAt(textField, k);
                        panel8.add(new MWLabel((String) trainingParameterNames.elementAt(k)));
                        panel8.add(textField);
                        }
                    else
                        {
                        // Two blank canvases stand in for a missing label and field, so every row
                        // keeps three pairs and the columns stay aligned.
                        panel8.add(new MWCanvas());
                        panel8.add(new MWCanvas());
                        }
                    }
                }

            MWPanel panel9 = new MWPanel(new BorderLayout());
            tab1.addPanel("Optional Info", panel9);
            // Two rows hold the two checkboxes, with a 6-pixel gap between them. The bottom inset
            // of 10 separates them from the data boxes below.
            MWPanel panel10 = new MWPanel(new GridLayout(2,0,0,6));
            panel10.setInsets(new Insets(0,0,10,0));
            panel9.add(panel10, "North");

            // Its listener calls updateValidation, which enables the four validation choices as
            // far as the network has those parts.
            validationCheckbox = new MWCheckbox(
                "Supply optional valdiation data? " 
                + "(Used for early stopping for many networks.)");
            panel10.add(validationCheckbox);
            validationCheckbox.addItemListener(this);
            validationCheckbox.setEnabled(hasTrainFcn);

            // Its listener calls updateTesting, which enables the four test choices on the same
            // rule as validation.
            testCheckbox = new MWCheckbox(
                "Supply optional testing data? " 
                + "(Useful for estimating a network's ability to generalize.)");
            panel10.add(testCheckbox);
            testCheckbox.addItemListener(this);
            testCheckbox.setEnabled(hasTrainFcn);

            MWPanel panel11 = new MWPanel(new BorderLayout());
            panel9.add(panel11, "Center");
            MWPanel panel12 = new MWPanel(new GridLayout(0,2));
            panel11.add(panel12, "North");

            MWGroupbox panel13 = new MWGroupbox("Validation Data");
            panel13.setLayout(new GridLayout(0,2));
            panel12.add(panel13);
            panel13.setEnabled(hasTrainFcn);
            {
            validationInputsLabel = new MWLabel("Inputs", 0);
            panel13.add(validationInputsLabel);
            validationInputsChoice = new MWChoice();
            validationInputsChoice.add(zeroString);
            panel13.add(validationInputsChoice);
            validationInputsLabel.setEnabled(hasInputs && hasTrainFcn);
            // The validation choices start disabled, and their labels follow the part flags and
            // hasTrainFcn. The choices themselves wait for the checkbox.
            validationInputsChoice.setEnabled(false);

            validationTargetsLabel = new MWLabel("Targets", 0);
            panel13.add(validationTargetsLabel);
            validationTargetsChoice = new MWChoice();
            validationTargetsChoice.add(zeroString);
            panel13.add(validationTargetsChoice);
            validationTargetsLabel.setEnabled(hasTargets && hasTrainFcn);
            validationTargetsChoice.setEnabled(false);

            validationInitInputStatesLabel = new MWLabel("Init Input Delay States", 0);
            panel13.add(validationInitInputStatesLabel);
            validationInitInputStatesChoice = new MWChoice();
            validationInitInputStatesChoice.add(zeroString);
            panel13.add(validationInitInputStatesChoice);
            validationInitInputStatesLabel.setEnabled(hasInputDelays && hasTrainFcn);
            validationInitInputStatesChoice.setEnabled(false);

            validationInitLayerStatesLabel = new MWLabel("Init Layer Delay States", 0);
            panel13.add(validationInitLayerStatesLabel);
            validationInitLayerStatesChoice = new MWChoice();
            validationInitLayerStatesChoice.add(zeroString);
            panel13.add(validationInitLayerStatesChoice);
            validationInitLayerStatesLabel.setEnabled(hasLayerDelays && hasTrainFcn);
            validationInitLayerStatesChoice.setEnabled(false);
            }
            // Mirrors the Validation Data box for test data, with choices that start disabled
            // until testCheckbox is ticked.
            MWGroupbox panel14 = new MWGroupbox("Test Data");
            panel14.setLayout(new GridLayout(0,2));
            panel12.add(panel14);
            panel14.setEnabled(hasTrainFcn);
            {
            testInputsLabel = new MWLabel("Inputs", 0);
            panel14.add(testInputsLabel);
            testInputsChoice = new MWChoice();
            testInputsChoice.add(zeroString);
            panel14.add(testInputsChoice);
            testInputsLabel.setEnabled(hasInputs && hasTrainFcn);
            testInputsChoice.setEnabled(false);

            testTargetsLabel = new MWLabel("Targets", 0);
            panel14.add(testTargetsLabel);
            testTargetsChoice = new MWChoice();
            testTargetsChoice.add(zeroString);
            panel14.add(testTargetsChoice);
            testTargetsLabel.setEnabled(hasTargets && hasTrainFcn);
            testTargetsChoice.setEnabled(false);

            testInitInputStatesLabel = new MWLabel("Init Input Delay States", 0);
            panel14.add(testInitInputStatesLabel);
            testInitInputStatesChoice = new MWChoice();
            testInitInputStatesChoice.add(zeroString);
            panel14.add(testInitInputStatesChoice);
            testInitInputStatesLabel.setEnabled(hasInputDelays && hasTrainFcn);
            testInitInputStatesChoice.setEnabled(false);

            testInitLayerStatesLabel = new MWLabel("Init Layer Delay States", 0);
            panel14.add(testInitLayerStatesLabel);
            testInitLayerStatesChoice = new MWChoice();
            testInitLayerStatesChoice.add(zeroString);
            panel14.add(testInitLayerStatesChoice);
            testInitLayerStatesLabel.setEnabled(hasLayerDelays && hasTrainFcn);
            testInitLayerStatesChoice.setEnabled(false);
            }


            MWPanel panel15 = new MWPanel(new BorderLayout());
            panel1.add(panel15, "South");
            MWPanel panel16 = new MWPanel(new FlowLayout(FlowLayout.LEFT, SPACING, SPACING));
            panel15.add(panel16, "West");
            MWPanel panel17 = new MWPanel(new FlowLayout(FlowLayout.RIGHT, SPACING, SPACING));
            panel15.add(panel17, "East");

            trainManagerButton = new MWButton("Manager");
            panel16.add(trainManagerButton);
            trainManagerButton.addActionListener(this);
            CloseButtonListener closeButtonListener = new CloseButtonListener();
            MWButton button = new MWButton("Close");
            button.addActionListener(closeButtonListener);
            panel16.add(button);

            trainButton = new MWButton("Train Network");
            panel17.add(trainButton);
            trainButton.addActionListener(this);
            // Stays disabled for networks without a training function. setButtonEnables keeps it
            // that way by touching it only when hasTrainFcn is set.
            trainButton.setEnabled(hasTrainFcn);
            }

        //-------------------- WINDOW - ADAPTATION --------------------
        TAB: {
            MWPanel panel1 = new MWPanel(new BorderLayout());
            tabPanel.addPanel("Adapt", panel1);
            // The Adapt tab mirrors Train but has no optional validation or test page, only
            // Adaption Info and Adaption Parameters.
            MWTabPanel tab1 = new MWTabPanel(1);
            adaptTabs = tab1;
            panel1.add(tab1, "Center");
            tab1.setEnabled(hasAdaptFcn);

            MWPanel panel2 = new MWPanel(new BorderLayout());
            tab1.addPanel("Adaption Info", panel2);
            MWPanel panel3 = new MWPanel(new GridLayout(0,2));
            panel2.add(panel3, "North");
            MWGroupbox panel4 = new MWGroupbox("Adaption Data");
            panel4.setLayout(new GridLayout(0,2));
            panel3.add(panel4);
            panel4.setEnabled(hasAdaptFcn);
            {
            adaptInputsLabel = new MWLabel("Inputs", 0);
            panel4.add(adaptInputsLabel);
            adaptInputsChoice = new MWChoice();
            adaptInputsChoice.add(zeroString);
            panel4.add(adaptInputsChoice);
            // Each widget on the Adapt tab needs both its part flag and hasAdaptFcn.
            adaptInputsLabel.setEnabled(hasInputs && hasAdaptFcn);
            adaptInputsChoice.setEnabled(hasInputs && hasAdaptFcn);

            adaptTargetsLabel = new MWLabel("Targets", 0);
            panel4.add(adaptTargetsLabel);
            adaptTargetsChoice = new MWChoice();
            adaptTargetsChoice.add(zeroString);
            panel4.add(adaptTargetsChoice);
            adaptTargetsLabel.setEnabled(hasTargets && hasAdaptFcn);
            adaptTargetsChoice.setEnabled(hasTargets && hasAdaptFcn);

            adaptInitInputStatesLabel = new MWLabel("Init Input Delay States", 0);
            panel4.add(adaptInitInputStatesLabel);
            adaptInitInputStatesChoice = new MWChoice();
            adaptInitInputStatesChoice.add(zeroString);
            panel4.add(adaptInitInputStatesChoice);
            adaptInitInputStatesLabel.setEnabled(hasInputDelays && hasAdaptFcn);
            adaptInitInputStatesChoice.setEnabled(hasInputDelays && hasAdaptFcn);

            adaptInitLayerStatesLabel = new MWLabel("Init Layer Delay States", 0);
            panel4.add(adaptInitLayerStatesLabel);
            adaptInitLayerStatesChoice = new MWChoice();
            adaptInitLayerStatesChoice.add(zeroString);
            panel4.add(adaptInitLayerStatesChoice);
            adaptInitLayerStatesLabel.setEnabled(hasLayerDelays && hasAdaptFcn);
            adaptInitLayerStatesChoice.setEnabled(hasLayerDelays && hasAdaptFcn);
            }

            MWGroupbox panel5 = new MWGroupbox("Adaption Results");
            panel5.setLayout(new GridLayout(0,2,0,1));
            panel3.add(panel5);
            panel5.setEnabled(hasAdaptFcn);
            {
            adaptOutputsLabel = new MWLabel("Outputs", 0);
            panel5.add(adaptOutputsLabel);
            adaptOutputsField = new MWTextField("outputs", TEXT_COLUMNS);
            panel5.add(adaptOutputsField);
            adaptOutputsLabel.setEnabled(hasOutputs && hasAdaptFcn);
            adaptOutputsField.setEnabled(hasOutputs && hasAdaptFcn);

            adaptErrorsLabel = new MWLabel("Errors", 0);
            panel5.add(adaptErrorsLabel);
            adaptErrorsField = new MWTextField("errors", TEXT_COLUMNS);
            panel5.add(adaptErrorsField);
            adaptErrorsLabel.setEnabled(hasTargets && hasAdaptFcn);
            adaptErrorsField.setEnabled(hasTargets && hasAdaptFcn);

            adaptFinalInputsLabel = new MWLabel("Final Input Delay States", 0);
            panel5.add(adaptFinalInputsLabel);
            adaptFinalInputsField = new MWTextField("inputStates", TEXT_COLUMNS);
            panel5.add(adaptFinalInputsField);
            adaptFinalInputsLabel.setEnabled(hasInputDelays && hasAdaptFcn);
            adaptFinalInputsField.setEnabled(hasInputDelays && hasAdaptFcn);

            adaptFinalLayersLabel = new MWLabel("Final Layer Delay States", 0);
            panel5.add(adaptFinalLayersLabel);
            adaptFinalLayersField = new MWTextField("layerStates", TEXT_COLUMNS);
            panel5.add(adaptFinalLayersField);
            adaptFinalLayersLabel.setEnabled(hasLayerDelays && hasAdaptFcn);
            adaptFinalLayersField.setEnabled(hasLayerDelays && hasAdaptFcn);
            }

            MWPanel panel6 = new MWPanel(new BorderLayout());
            MWPanel panel7 = new MWPanel(new BorderLayout());
            tab1.addPanel("Adaption Parameters", panel7);
            panel7.add(panel6, "West");
            // Same six-row parameter grid as on the Train tab: 36 components give three
            // label/field pairs per row.
            MWPanel panel8 = new MWPanel(new GridLayout(6,0,6,1));
            panel6.add(panel8, "North");

            adaptionParameterNames = new Vector();
            Vector adaptionParameterValues = new Vector();
            adaptParameterFields = new Vector();
            if (hasAdaptFcn)
                {
                // getadaptparams fills names and values in parallel. The fields below are placed
                // at their parameter index, with parameters running down the columns.
                NNTGUI.postEvent("getadaptparams", name, adaptionParameterNames, adaptionParameterValues);
                int n = adaptionParameterNames.size();
                for (int i = 0; i < n; i++)
                    adaptParameterFields.addElement(null);
                // Same column-major placement as training: k = j + 6i, so the parameter at index 7
                // sits in row 1, column 1.
                for (int j = 0; j < 6; j++)
                for (int i = 0; i < 3; i++)
                    {
                    int k = j + i * 6;
                    if (k < n)
                        {
                        MWTextField textField = new MWTextField((String) adaptionParameterValues.elementAt(k), 8);
                        adaptParameterFields.setElementAt(textField, k);
                        panel8.add(new MWLabel((String) adaptionParameterNames.elementAt(k)));
                        panel8.add(textField);
                        }
                    else
                        {
                        panel8.add(new MWCanvas());
                        panel8.add(new MWCanvas());
                        }
                    }
                }

            MWPanel panel9 = new MWPanel(new BorderLayout());
            panel1.add(panel9, "South");
            MWPanel panel10 = new MWPanel(new FlowLayout(FlowLayout.LEFT, SPACING, SPACING));
            panel9.add(panel10, "West");
            MWPanel panel11 = new MWPanel(new FlowLayout(FlowLayout.RIGHT, SPACING, SPACING));
            panel9.add(panel11, "East");

			 adaptManagerButton = new MWButton("Manager");
			 panel10.add(adaptManagerButton);
			 adaptManagerButton.addActionListener(this);
            CloseButtonListener closeButtonListener = new CloseButtonListener();
            MWButton closeButton = new MWButton("Close");
            closeButton.addActionListener(closeButtonListener);
            panel10.add(closeButton);

            adaptButton = new MWButton("Adapt Network");
            panel11.add(adaptButton);
            adaptButton.addActionListener(this);
            // Stays disabled without an adapt function. setButtonEnables touches it only when
            // hasAdaptFcn is set.
            adaptButton.setEnabled(hasAdaptFcn);
            }

        //-------------------- WINDOW - WEIGHTS --------------------
        TAB: {
            MWPanel panel1 = new MWPanel(new BorderLayout());
            tabPanel.addPanel("Weights", panel1);
            MWPanel panel2 = new MWPanel(new FlowLayout(FlowLayout.LEFT, SPACING, SPACING));
            panel1.add(panel2, "North");
            {
            weightsChoice = new MWChoice();
            Vector weightNames = new Vector();
            // The weight names are fetched once. updateChoices does not refresh this choice, so
            // its list stays as it was when the window was built.
            NNTGUI.postEvent("getweightnames", name, weightNames);
            for (int i = 0; i<weightNames.size(); i++)
                weightsChoice.add((String) weightNames.elementAt(i));
            panel2.add(new MWLabel("Select the weight or bias to view: "));
            panel2.add(weightsChoice);
            weightsChoice.addItemListener(this);
            }

            weightsTextArea = new MWTextArea();
            panel1.add(weightsTextArea, "Center");
            // Shows the value for whatever the choice selects after filling. Later calls come from
            // selection changes, Revert Weight, Set Weight and the network operations.
            updateWeightValue();

            MWPanel panel3 = new MWPanel(new BorderLayout());
            panel1.add(panel3, "South");
            MWPanel panel4 = new MWPanel(new FlowLayout(FlowLayout.LEFT, SPACING, SPACING));
            panel3.add(panel4, "West");
            MWPanel panel5 = new MWPanel(new FlowLayout(FlowLayout.RIGHT, SPACING, SPACING));
            panel3.add(panel5, "East");

            weightsManagerButton = new MWButton("Manager");
            panel4.add(weightsManagerButton);
            weightsManagerButton.addActionListener(this);

            CloseButtonListener closeButtonListener = new CloseButtonListener();
            MWButton button2 = new MWButton("Close");
            button2.addActionListener(closeButtonListener);
            panel4.add(button2);

            // Revert Weight only reloads the stored value into the text area, dropping unsaved
            // edits. Set Weight checks the text and then stores it.
            weightsRevertButton = new MWButton("Revert Weight");
            panel5.add(weightsRevertButton);
            weightsRevertButton.addActionListener(this);

            weightsSetButton = new MWButton(" Set Weight ");
            panel5.add(weightsSetButton);
            weightsSetButton.addActionListener(this);
            }


        // pack() sizes the frame from the finished component tree, replacing the size given to
        // setBounds.
        this.pack();
        this.addWindowListener(this);

        // updateChoices and updateResultNames touch widgets on every tab. They can only run after
        // all tab blocks have assigned those fields, and calling them earlier would hit unassigned
        // fields.
        this.updateChoices();
        this.updateResultNames();

        // The outer tab panel and both inner ones are set to their first pages before the frame
        // becomes visible.
        this.tabPanel.selectPanel("View");
        trainTabs.selectPanel("Training Info");
        adaptTabs.selectPanel("Adaption Info");
        this.setVisible(true);
        this.toFront();

        }

    //----------------------------------------------------------------------
    private class CloseButtonListener implements ActionListener
        {
        public void actionPerformed(ActionEvent e)
            {
            // Passes a null event, which windowClosing never reads. A Close button and the frame's
            // close box therefore end in the same close().
            windowClosing(null);
            }
        }

    //----------------------------------------------------------------------
    private void updateInputRanges()
        {
        // there is no ranges area when the network has no inputs
        if (rangesTextArea == null)
            return;
        // Replaces the whole text area with the first reply string. Any unsaved edits are dropped,
        // which is what Revert Ranges relies on.
        Vector tagAndArgs = new Vector();
        NNTGUI.postEvent("getinputranges", name, tagAndArgs);
        rangesTextArea.setText( (String) tagAndArgs.elementAt(0) );
        }

    //----------------------------------------------------------------------
    protected void updateInputRangesChoice()
        {
        // Rebuilds the list from scratch on each call, so names that are no longer in
        // manager.inputList disappear. The choice is enabled only when at least one input follows
        // the header; for example, a single manager input gives two items and an enabled choice.
        if (rangesChoice != null) 
            {
            rangesChoice.removeAll();
            rangesChoice.add("Get from input:");
            int numItems = manager.inputList.getItemCount();
            for (int i = 0; i < numItems; i++)
                rangesChoice.add(manager.inputList.getItem(i));
            rangesChoice.setEnabled(rangesChoice.getItemCount() > 1);
            }
        }

    //----------------------------------------------------------------------
    private void updateWeightValue()
        {
        // Asks for the value of the selected weight or bias and overwrites the text area.
        // Selection changes, Revert Weight, Set Weight, revert, initialize, train and adapt all
        // refresh the view this way.
        Vector tagAndArgs = new Vector();
        NNTGUI.postEvent("getweightvalue", name, weightsChoice.getSelectedItem(), tagAndArgs);
        weightsTextArea.setText((String) tagAndArgs.elementAt(0));
        }

    //----------------------------------------------------------------------
    private void updateResultNames()
        {
        // Resets every result field to the network-prefixed default; a network named net1 gets
        // net1_outputs, net1_inputStates, net1_layerStates and net1_errors. The scroll reset makes
        // each field show the start of its text.
        simOutputsField.setText(name + "_outputs");
        simOutputsField.getView().setHScrollAmount(0);
        simFinalInputsField.setText(name + "_inputStates");
        simFinalInputsField.getView().setHScrollAmount(0);
        simFinalLayersField.setText(name + "_layerStates");
        simFinalLayersField.getView().setHScrollAmount(0);
        simErrorsField.setText(name + "_errors");
        simErrorsField.getView().setHScrollAmount(0);

        trainOutputsField.setText(name + "_outputs");
        trainOutputsField.getView().setHScrollAmount(0);
        trainFinalInputsField.setText(name + "_inputStates");
        trainFinalInputsField.getView().setHScrollAmount(0);
        trainFinalLayersField.setText(name + "_layerStates");
        trainFinalLayersField.getView().setHScrollAmount(0);
        trainErrorsField.setText(name + "_errors");
        trainErrorsField.getView().setHScrollAmount(0);

        adaptOutputsField.setText(name + "_outputs");
        adaptOutputsField.getView().setHScrollAmount(0);
        adaptFinalInputsField.setText(name + "_inputStates");
        adaptFinalInputsField.getView().setHScrollAmount(0);
        adaptFinalLayersField.setText(name + "_layerStates");
        adaptFinalLayersField.getView().setHScrollAmount(0);
        adaptErrorsField.setText(name + "_errors");
        adaptErrorsField.getView().setHScrollAmount(0);
        }

    //----------------------------------------------------------------------
    private void updateValidation()
        {
        // makes sure validation data is only enabled when there
        // is a network input that it can be connected to.
        boolean val = validationCheckbox.getState();
        // Each choice needs both the ticked box and the matching network part, so unticking
        // disables all four.
        validationInputsChoice.setEnabled(val && hasInputs);
        validationInitInputStatesChoice.setEnabled(val && hasInputDelays);
        validationInitLayerStatesChoice.setEnabled(val && hasLayerDelays);
        validationTargetsChoice.setEnabled(val && hasTargets);
        }

    //----------------------------------------------------------------------
    private void updateTesting()
        {
        // makes sure test data is only enabled when there
        // is a network input that it can be connected to.
        boolean val = testCheckbox.getState();
        // Same rule as for validation, applied to the four test choices.
        testInputsChoice.setEnabled(val && hasInputs);
        testInitInputStatesChoice.setEnabled(val && hasInputDelays);
        testInitLayerStatesChoice.setEnabled(val && hasLayerDelays);
        testTargetsChoice.setEnabled(val && hasTargets);
        }

    //----------------------------------------------------------------------
    protected void updateChoices()
        {
        // Refreshes all twenty data choices from the manager's four lists: four per data group
        // across simulate, train, validation, test and adapt. Each choice keeps its earlier
        // selection as far as updateChoice can restore it. The ranges choice is rebuilt last.
        updateChoice(simInputsChoice, manager.inputList);
        updateChoice(simInitInputStatesChoice, manager.inputDelayList);
        updateChoice(simInitLayerStatesChoice, manager.layerDelayList);
        updateChoice(simTargetsChoice, manager.targetList);
        updateChoice(trainInputsChoice, manager.inputList);
        updateChoice(trainInitInputStatesChoice, manager.inputDelayList);
        updateChoice(trainInitLayerStatesChoice, manager.layerDelayList);
        updateChoice(trainTargetsChoice, manager.targetList);
        updateChoice(validationInputsChoice, manager.inputList);
        updateChoice(validationInitInputStatesChoice, manager.inputDelayList);
        updateChoice(validationInitLayerStatesChoice, manager.layerDelayList);
        updateChoice(validationTargetsChoice, manager.targetList);
        updateChoice(testInputsChoice, manager.inputList);
        updateChoice(testInitInputStatesChoice, manager.inputDelayList);
        updateChoice(testInitLayerStatesChoice, manager.layerDelayList);
        updateChoice(testTargetsChoice, manager.targetList);
        updateChoice(adaptInputsChoice, manager.inputList);
        updateChoice(adaptInitInputStatesChoice, manager.inputDelayList);
        updateChoice(adaptInitLayerStatesChoice, manager.layerDelayList);
        updateChoice(adaptTargetsChoice, manager.targetList);
        updateInputRangesChoice();
        }

    //----------------------------------------------------------------------
    private void updateChoice(MWChoice choice, MWListbox list)
        {
        // The old selection is read before removeAll clears the items and is then reselected by
        // name. Because zeroString is re-added first, a choice that showed the placeholder keeps
        // it.
        String oldSelection = choice.getSelectedItem();
        choice.removeAll();
        choice.add(zeroString);
        int n = list.getItemCount();
        for (int i = 0; i < n; i++)
            choice.add(list.getItem(i));
        choice.select(oldSelection);
        }

    //----------------------------------------------------------------------
    private void setButtonEnables(boolean val)
        {
        // Only the action buttons are toggled; the Manager, Close, weight and range buttons stay
        // usable. trainButton and adaptButton are skipped when the network lacks that function, so
        // re-enabling never turns them on.
        revertButton.setEnabled(val);
        initButton.setEnabled(val);
        simButton.setEnabled(val);
        if (hasTrainFcn)
            trainButton.setEnabled(val);
        if (hasAdaptFcn)
            adaptButton.setEnabled(val);
        }

    //----------------------------------------------------------------------
    private void updateSimTargets()
        {
        // Ties the Targets choice and the Errors field to the tick. simulate() then sends
        // zeroString and "" for them whenever the box is unticked.
        boolean val = simTargetsCheckbox.getState();
        simTargetsChoice.setEnabled(val);
        simErrorsField.setEnabled(val);
        }

    //----------------------------------------------------------------------
    private void goToManager()
        {
        // Brings the manager frame forward and asks for focus for it. Every Manager button uses
        // this method.
        manager.toFront();
        manager.requestFocus();
        }

    //----------------------------------------------------------------------
    protected void close()
        {
        // The window is hidden first, then taken out of the manager's set of windows, then
        // disposed.
        this.setVisible(false);
        manager.removeNetworkWindow(this);
        this.dispose();
        }

    //----------------------------------------------------------------------
    private void revert()
        {
        // Action buttons stay disabled for the length of the call. The ranges are reloaded before
        // the revert event and the weight view after it.
        setButtonEnables(false);
        updateInputRanges();
        NNTGUI.postEvent("revert", name);
        updateWeightValue();
        setButtonEnables(true);
        }

    //----------------------------------------------------------------------
    private void initialize()
        {
        // Same sequence as revert, but posts the initialize tag, so the weight view afterwards
        // shows the freshly initialized value.
        setButtonEnables(false);
        updateInputRanges();
        NNTGUI.postEvent("initialize", name);
        updateWeightValue();
        setButtonEnables(true);
        }

    //----------------------------------------------------------------------
    private void simulate()
        {
        // Get the data fields.

        setButtonEnables(false);

        boolean useTargets = simTargetsCheckbox.getState();

        // A disabled choice sends zeroString whatever it displays. A network without input delays,
        // for instance, gets the placeholder for that slot.
        String inputs = (simInputsChoice.isEnabled()) ? simInputsChoice.getSelectedItem() : zeroString;
        String initInputStates = (simInitInputStatesChoice.isEnabled()) ? simInitInputStatesChoice.getSelectedItem() : zeroString;
        String initLayerStates = (simInitLayerStatesChoice.isEnabled()) ? simInitLayerStatesChoice.getSelectedItem() : zeroString;
        String targets = (simTargetsChoice.isEnabled()) ? simTargetsChoice.getSelectedItem() : zeroString;

        // A disabled result field is read as "". The length checks below then skip adding that
        // name to the manager.
        String outputs      = (simOutputsField.isEnabled()) ? simOutputsField.getText() : "";
        String finalInputs  = (simFinalInputsField.isEnabled()) ? simFinalInputsField.getText() : "";
        String finalLayers  = (simFinalLayersField.isEnabled()) ? simFinalLayersField.getText() : "";
        String errors       = (simErrorsField.isEnabled()) ? simErrorsField.getText() : "";

        Vector tagAndArgs = new Vector();
        // Sends the network name, four data names, four result names and the reply Vector. An
        // empty reply afterwards counts as success.
        NNTGUI.postEvent("simulate", name, inputs, initInputStates, initLayerStates, targets, outputs, finalInputs, finalLayers, errors, tagAndArgs);

        if (tagAndArgs.size() == 0)
            {
            // On success, each non-empty result name is passed to manager.removeItem and then
            // added to the list for its kind: outputs, input delay states, layer delay states or
            // errors.
            if (outputs.length() > 0)
                {
                manager.removeItem(outputs);
                manager.outputList.addItem(outputs); 
                }
            if (finalInputs.length() > 0)
                {
                manager.removeItem(finalInputs);
                manager.inputDelayList.addItem(finalInputs); 
                }
            if (finalLayers.length() > 0)
                {
                manager.removeItem(finalLayers);
                manager.layerDelayList.addItem(finalLayers); 
                }
            if (errors.length() > 0)
                {
                manager.removeItem(errors);
                manager.errorList.addItem(errors); 
                }
            // Called once after all four lists may have changed, not after each add.
            manager.updateNetworkWindows();
            }
        else
            {
            // On failure no list changes; the first reply string is shown as a warning attached to
            // this window.
            String problem = (String) tagAndArgs.elementAt(0);
            NNWarningDialog dialog = new NNWarningDialog(this, problem);
            }
        setButtonEnables(true);
        }

    //----------------------------------------------------------------------
    protected void train()
        {
        // Get the data fields.

        setButtonEnables(false);

        // actionPerformed starts an NNTrainThread for the Train button instead of calling a method
        // here directly. The main data slots are read by the same enabled-or-placeholder rule as
        // in simulate().
        String inputs = (trainInputsChoice.isEnabled()) ? trainInputsChoice.getSelectedItem() : zeroString;
        String initInputStates = (trainInitInputStatesChoice.isEnabled()) ? trainInitInputStatesChoice.getSelectedItem() : zeroString;
        String initLayerStates = (trainInitLayerStatesChoice.isEnabled()) ? trainInitLayerStatesChoice.getSelectedItem() : zeroString;
        String targets = (trainTargetsChoice.isEnabled()) ? trainTargetsChoice.getSelectedItem() : zeroString;

        String outputs = (trainOutputsField.isEnabled()) ? trainOutputsField.getText() : "";
        String finalInputs = (trainFinalInputsField.isEnabled()) ? trainFinalInputsField.getText() : "";
        String finalLayers = (trainFinalLayersField.isEnabled()) ? trainFinalLayersField.getText() : "";
        String errors = (trainErrorsField.isEnabled()) ? trainErrorsField.getText() : "";

        String validationInputs = "";
        String validationInitInputStates = "";
        String validationInitLayerStates = "";
        String validationTargets = "";
        // Validation names are sent only when the checkbox is ticked and are "" otherwise. When
        // sent, they are taken from the selected items of the four validation choices.
        if (validationCheckbox.getState())
            {
            validationInputs = validationInputsChoice.getSelectedItem();
            validationInitInputStates = validationInitInputStatesChoice.getSelectedItem();
            validationInitLayerStates = validationInitLayerStatesChoice.getSelectedItem();
            validationTargets = validationTargetsChoice.getSelectedItem();
            }

        String testInputs = "";
        String testInitInputStates = "";
        String testInitLayerStates = "";
        String testTargets = "";
        // Test names follow the same rule as validation: the selected items while testCheckbox is
        // ticked, and "" otherwise.
        if (testCheckbox.getState())
            {
            testInputs = testInputsChoice.getSelectedItem();
            testInitInputStates = testInitInputStatesChoice.getSelectedItem();
            testInitLayerStates = testInitLayerStatesChoice.getSelectedItem();
            testTargets = testTargetsChoice.getSelectedItem();
            }

        Vector tagAndArgs;

        // Send back any changes to the training parameters so netork knows.

        Vector trainingParameterValues = new Vector();
        // Every parameter value is checked with checkvalue before any is sent. The first illegal
        // value shows a warning and aborts, so settrainparams receives either all values or none.
        int len = trainingParameterFields.size();
        for (int i = 0; i < len; i++)
            {
            String nameString = (String) trainingParameterNames.elementAt(i);
            String valueString = ((MWTextField) trainingParameterFields.elementAt(i)).getText();
            tagAndArgs = new Vector();
            NNTGUI.postEvent("checkvalue", nameString, valueString, tagAndArgs);
            if (tagAndArgs.size() == 0)
                trainingParameterValues.addElement(valueString);
            else
                {
                String s = "Training parameter '" + nameString + "' does not have a legal value.";
                NNWarningDialog dialog = new NNWarningDialog(this, s);
                // Buttons must be re-enabled before this early return, or the window would be left
                // with its action buttons disabled.
                setButtonEnables(true);
                return;
                }
            }

        // Values are sent in the order of trainingParameterNames, one String per parameter.
        NNTGUI.postEvent("settrainparams", name, trainingParameterValues);

        // Get training and results info();

        tagAndArgs = new Vector();
        // Sends sixteen data and result names: four main data slots, four result names, four
        // validation slots and four test slots, followed by the reply Vector.
        NNTGUI.postEvent("train", name,
                       inputs, initInputStates, initLayerStates, targets, 
                       outputs, finalInputs, finalLayers, errors, 
                       validationInputs, validationInitInputStates, validationInitLayerStates, validationTargets, 
                       testInputs, testInitInputStates, testInitLayerStates, testTargets, 
                       tagAndArgs);

        if (tagAndArgs.size() == 0)
            {
            if (outputs.length() > 0)
                {
                manager.removeItem(outputs);
                manager.outputList.addItem(outputs); 
                }
            if (finalInputs.length() > 0)
                {
                manager.removeItem(finalInputs);
                manager.inputDelayList.addItem(finalInputs); 
                }
            if (finalLayers.length() > 0)
                {
                manager.removeItem(finalLayers);
                manager.layerDelayList.addItem(finalLayers); 
                }
            if (errors.length() > 0)
                {
                manager.removeItem(errors);
                manager.errorList.addItem(errors); 
                }
            // The weight view is reloaded so it shows the values after training, before the
            // manager's windows are updated.
            updateWeightValue();
            manager.updateNetworkWindows();
            }
        else
            {
            String problem = (String) tagAndArgs.elementAt(0);
            NNWarningDialog dialog = new NNWarningDialog(this, problem);
            }

        setButtonEnables(true);
        }

    //----------------------------------------------------------------------
    private void adapt()
        {

        // Get the data fields.

        setButtonEnables(false);

        // Adapt reads its slots by the same enabled-or-placeholder rule as simulate and train.
        String inputs = (adaptInputsChoice.isEnabled()) ? adaptInputsChoice.getSelectedItem() : zeroString;
        String initInputStates = (adaptInitInputStatesChoice.isEnabled()) ? adaptInitInputStatesChoice.getSelectedItem() : zeroString;
        String initLayerStates = (adaptInitLayerStatesChoice.isEnabled()) ? adaptInitLayerStatesChoice.getSelectedItem() : zeroString;
        String targets = (adaptTargetsChoice.isEnabled()) ? adaptTargetsChoice.getSelectedItem() : zeroString;

        String outputs = (adaptOutputsField.isEnabled()) ? adaptOutputsField.getText() : "";
        String finalInputs = (adaptFinalInputsField.isEnabled()) ? adaptFinalInputsField.getText() : "";
        String finalLayers = (adaptFinalLayersField.isEnabled()) ? adaptFinalLayersField.getText() : "";
        String errors = (adaptErrorsField.isEnabled()) ? adaptErrorsField.getText() : "";

        Vector tagAndArgs;

        // Send back any changes to the adaption parameters so network knows.

        Vector adaptionParameterValues = new Vector();
        // Checks each adaption parameter in turn. The first illegal one shows a warning and stops,
        // so no parameters are sent.
        int len = adaptParameterFields.size();
        for (int i = 0; i < len; i++)
            {
            String nameString = (String) adaptionParameterNames.elementAt(i);
            String valueString = ((MWTextField) adaptParameterFields.elementAt(i)).getText();
            tagAndArgs = new Vector();
            NNTGUI.postEvent("checkvalue", nameString, valueString, tagAndArgs);
            if (tagAndArgs.size() == 0)
                adaptionParameterValues.addElement(valueString);
            else
                {
                String s = "Adaption parameter '" + nameString + "' does not have a legal value.";
                NNWarningDialog dialog = new NNWarningDialog(this, s);
                // Re-enables the action buttons before leaving, as in train().
                setButtonEnables(true);
                return;
                }
            }

        // Values go in the order of adaptionParameterNames.
        NNTGUI.postEvent("setadaptparams", name, adaptionParameterValues);

        // Get adaption and results info();

        tagAndArgs = new Vector();
        // Unlike train, adapt carries no validation or test names: only the four data slots, the
        // four result names and the reply.
        NNTGUI.postEvent("adapt", name,
                     inputs, initInputStates, initLayerStates, targets, 
                     outputs, finalInputs, finalLayers, errors, tagAndArgs);

        if (tagAndArgs.size() == 0)
            {
            if (outputs.length() > 0)
                {
                manager.removeItem(outputs);
                manager.outputList.addItem(outputs); 
                }
            if (finalInputs.length() > 0)
                {
                manager.removeItem(finalInputs);
                manager.inputDelayList.addItem(finalInputs); 
                }
            if (finalLayers.length() > 0)
                {
                manager.removeItem(finalLayers);
                manager.layerDelayList.addItem(finalLayers); 
                }
            if (errors.length() > 0)
                {
                manager.removeItem(errors);
                manager.errorList.addItem(errors); 
                }
            // Here updateNetworkWindows runs before the weight view is reloaded; train() reloads
            // first.
            manager.updateNetworkWindows();
            updateWeightValue();
            }
        else
            {
            String problem = (String) tagAndArgs.elementAt(0);
            NNWarningDialog dialog = new NNWarningDialog(this, problem);
            }

        setButtonEnables(true);
        }

    //----------------------------------------------------------------------
    private void setWeightValue()
        {
        // The edited text is checked against the selected weight first. Only an accepted value is
        // stored, and the text area is then reloaded. If the value is rejected, the edited text
        // stays in place for correction.
        String text = weightsTextArea.getText();
        String selection = weightsChoice.getSelectedItem();
        Vector tagAndArgs = new Vector();
        NNTGUI.postEvent("checkweightvalue", name, selection, text, tagAndArgs);
        if (tagAndArgs.size()==0)
            {
            NNTGUI.postEvent("setweightvalue", name, selection, text);
            updateWeightValue();
            }
        else
            {
            String problem = (String) tagAndArgs.elementAt(0);
            NNWarningDialog dialog = new NNWarningDialog(this, problem);
            }

        }

    //----------------------------------------------------------------------
    private void setInputRanges()
        {
        // rangesTextArea is non-null here because rangesSetButton, the only caller through
        // actionPerformed, exists only when the text area does.
        String text = rangesTextArea.getText();
        Vector tagAndArgs = new Vector();
        NNTGUI.postEvent("checkinputranges", name, text, tagAndArgs);
        if (tagAndArgs.size()==0)
            {
            NNTGUI.postEvent("setinputranges", name, text);
            // Reloading after the set replaces the typed text with the stored ranges.
            updateInputRanges();
            }
        else
            {
            String problem = (String) tagAndArgs.elementAt(0);
            NNWarningDialog dialog = new NNWarningDialog(this, problem);
            }
        }

    //----------------------------------------------------------------------
    private void setRangesWithChoice()
        {
        // Get the values from the input
        String whichRange = rangesChoice.getSelectedItem();

        // getdatarange is keyed by the chosen input name alone, without the network name. Its
        // reply is then checked against this network before being applied.
        Vector tagAndArgs = new Vector();
        NNTGUI.postEvent("getdatarange", whichRange, tagAndArgs);
        String newText = (String) tagAndArgs.elementAt(0);

        // Put them into the text area
        Vector tagAndArgs2 = new Vector();
        NNTGUI.postEvent("checkinputranges", name, newText, tagAndArgs2);
        // An accepted range is stored and shown. A rejected one leaves both the network's ranges
        // and the text area unchanged.
        if (tagAndArgs2.size() == 0)
            {
            NNTGUI.postEvent("setinputranges", name, newText);
            updateInputRanges();
            }
        else
            new NNWarningDialog(this, "That input you selected is incorrectly sized for this network.");  
        // Revert the choice to start
        rangesChoice.select(0);
        }

    //----------------------------------------------------------------------
    void setPanel(String name)
        {
        // Selects an outer tab by its title: View, Initialize, Simulate, Train, Adapt or Weights.
        // The parameter hides the name field inside this method.
        tabPanel.selectPanel(name);
        }

    //======================================================================
    // WINDOW LISTENER STUFF
    public void windowOpened(WindowEvent e) {}
    /**
     * Both the frame's close box and every Close button end here, through close().
     */
    public void windowClosing(WindowEvent e) { this.close(); }
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}

    //----------------------------------------------------------------------
    // ITEM LISTENER STUFF
    public void itemStateChanged(ItemEvent e) 
    	{
        // Dispatches by source identity. rangesChoice may be null, and a null field never equals a
        // real event source.
        Object source = e.getSource();
        if (source == validationCheckbox)
            updateValidation();
        else if (source == testCheckbox)
            updateTesting();
        else if (source == simTargetsCheckbox)
            updateSimTargets();
        else if (source == weightsChoice)
            updateWeightValue();
	  	else if (source == rangesChoice)
	  	   setRangesWithChoice();
        }
    //======================================================================
    // ACTION LISTENER STUFF
    public void actionPerformed(ActionEvent e)
        {
        // Train is the only action that starts a new thread, an NNTrainThread for this window; the
        // other actions run here on the event thread. Weight and range Revert buttons only reload
        // values, and all five Manager buttons share goToManager.
        Object source = e.getSource();
        if (source == revertButton)
            revert();
        else if (source == initButton)
            initialize();
        else if (source == simButton)
            simulate();
        else if (source == trainButton)
            new NNTrainThread(this).start();
        else if (source == adaptButton)
            adapt();
        else if (source == weightsManagerButton)
            goToManager();
        else if (source == weightsRevertButton)
            updateWeightValue();
        else if (source == weightsSetButton)
            setWeightValue();
        else if (source == rangesRevertButton)
            updateInputRanges();
        else if (source == rangesSetButton)
            setInputRanges();
        else if (source == viewManagerButton)
            goToManager();
        else if (source == initManagerButton)
            goToManager();
        else if (source == simManagerButton)
            goToManager();
        else if (source == trainManagerButton)
            goToManager();
        else if (source == adaptManagerButton)
            goToManager();
        }

    //======================================================================

    }
