/*
 * Builds a Swing panel for simulation options: start and stop time fields, a solver type combo, a
 * solver combo, and a card area that switches between variable-step and fixed-step option fields.
 * The constructor parses resource strings into static label and solver arrays, then creates the
 * widgets, then sets the first selections; createWidgets depends on those arrays being loaded
 * first. Choosing a type swaps the solver list and the visible card and restores the solver last
 * picked for that type, while choosing a solver enables or disables four fields. Callers read and
 * write the eight text fields and three combo indices as arrays in a fixed order, and the setters
 * run their updates through the event thread.
 */
package com.mathworks.toolbox.control.settings;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * The <code>SimOptionPanel</code> class provides a GUI panel
 * to get simulation options.
 *
 */
public class SimOptionPanel extends MJPanel implements Mediator
{
    //~ Constants ..................................................................................................................................

    private static final String key = "simoption.";
    /**
     * Base name of the resource bundle; every label and list is read from it under keys that start
     * with the "simoption." prefix.
     */
    private static final String resStr = "com.mathworks.toolbox.control.resources.Explorer_Dialogs";
    
    /**
     * Shared helper used here to split resource strings, build label arrays and run tasks on the
     * event thread.
     */
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    private ResourceBundle resources  = ResourceBundle.getBundle(resStr);
    
    // constants for CardLayout
    private static final String VARIABLE = "Variable Step Options";
    /**
     * These two names are used both when the cards are added and when widgetChanged shows one, so
     * they must stay identical in both places.
     */
    private static final String FIXED = "Fixed Step Options";

    // Array of GroupBox Strings
    private static String[] groupstrs;    

    // Array for Solver Combobox for Fixed and Variable solvers
    private static String[] fixedsolvers;
    /**
     * These arrays are static but are reassigned by every constructor call, so all instances share
     * whatever was loaded last.
     */
    private static String[] variablesolvers;        

    //~ Instance variables .........................................................................................................................
    private GridBagLayout gbl = new GridBagLayout();

    /**
     * Remembered solver index for each solver type, indexed by the types combo's selected index:
     * slot 0 for variable step, slot 1 for fixed step. A type index above 1 would fall outside
     * this array.
     */
    private int[] lastSelectedIndex = new int[] {0, 0};

    private String type;

    /**
     * Its layout is a CardLayout, which widgetChanged casts to in order to switch cards.
     */
    private MJPanel typesPanel;           // panel for variable and fixed step
    private MJComboBox typesCombo;
    private MJComboBox solversCombo;
    private MJComboBox zeroCrossCombo;

    private MJTextField startTimeField;
    private MJTextField stopTimeField;
    private MJTextField maxStepSizeField;
    private MJTextField minStepSizeField;
    private MJTextField initStepSizeField;
    private MJTextField fixedStepSizeField;
    private MJTextField relTolField;
    private MJTextField absTolField;

    /**
     * The static arrays are filled before createWidgets because it builds the solver combo from
     * variablesolvers and the group borders from groupstrs.
     */
    public SimOptionPanel (String type)
    {
        this.type = type;
        
        this.setLayout(gbl);

        // Unpack fixed and variable string values
        groupstrs = utils.tokenize(resources.getString(key + "grouplabels"), "|"); 
        fixedsolvers = utils.tokenize(resources.getString(key + "fixedsolvers"), "|");
        variablesolvers = utils.tokenize(resources.getString(key + "variablesolvers"), "|");

        createWidgets();
        // Runs after createWidgets so the combo listeners are already attached and the initial
        // selections pass through widgetChanged.
        initWidgets();
    }    

    /**
     * Initialize the widgets in this panel.
     */
    public void initWidgets()
    {
        // JComboBox fires an action event from setSelectedIndex, so this installs the variable
        // solver list and restores slot 0, which is 0 at first; the solver event then disables the
        // four fields.
        typesCombo.setSelectedIndex(0);
        // This then moves to solver 1, which stores 1 in lastSelectedIndex[0] and re-enables the
        // four fields.
        solversCombo.setSelectedIndex(1);
        // The zero-crossing combo has no listener, so this only sets its value; it needs at least
        // two entries.
        zeroCrossCombo.setSelectedIndex(1);       
    }

    /**
     * Widget has changed state
     * @param widget the component that changed
     */    
    public void widgetChanged(JComponent widget)
    {
        // Handle selection of items from the typesCombo and solversCombo widgets
        if (widget == typesCombo) {
        
            // Get the index of the currently selected solver type
            int index = typesCombo.getSelectedIndex();
        
            // isVariable if current index = 0
            boolean isVariable = index == 0 ? true : false;

            // A new model is built on every type change, so the solver list always matches the
            // chosen type: index 0 gives variable solvers and any other index gives fixed solvers.
            DefaultComboBoxModel model;
            if (isVariable) {
                model = new DefaultComboBoxModel(variablesolvers);
            }
            else {
                model = new DefaultComboBoxModel(fixedsolvers);                
            }

            // After the model swap, restoring the remembered index fires the solver listener,
            // which writes the same index back and updates the fields. For example, the first
            // switch to fixed step restores 0, so the four fields are disabled.
            solversCombo.setModel(model);
            solversCombo.setSelectedIndex(lastSelectedIndex[index]);            
            
            ((CardLayout)typesPanel.getLayout()).show(typesPanel, isVariable ? VARIABLE : FIXED);
        }
        else if (widget == solversCombo) {

            int solverIndex = solversCombo.getSelectedIndex();
            // The type index is read when the solver event fires; during a type change it is
            // already the new type, so the index is stored against the new type.
            int typeIndex = typesCombo.getSelectedIndex();
            // The first solver entry is treated as automatic; only the min step, initial step and
            // both tolerance fields follow it, while max step and fixed step stay enabled.
            boolean auto = solverIndex == 0 ? true : false;

            lastSelectedIndex[typeIndex] = solverIndex;

            // Enable / disable the options depending on whether the solver is auto
            minStepSizeField.setEnabled(!auto);
            initStepSizeField.setEnabled(!auto);
            absTolField.setEnabled(!auto);
            relTolField.setEnabled(!auto);
        }
    }    

    //~ Helper methods .............................................................................................................................

    /**
     * Create all the widgets.
     */
    public void createWidgets()
    {
        // Unpack string resource values
        String[] types = utils.tokenize(resources.getString(key + "solvertypes"), "|");
        String[] zeroCross = utils.tokenize(resources.getString(key + "zerocross"), "|");

        // Create text fields
        startTimeField = new MJTextField("0.0", 10);
        // Default texts: a 0.0 to 10.0 time span, a relative tolerance of 1e-3, and "auto" for the
        // rest.
        stopTimeField = new MJTextField("10.0", 10);
        maxStepSizeField = new MJTextField("auto", 10); 
        minStepSizeField = new MJTextField("auto", 10);
        initStepSizeField = new MJTextField("auto", 10);
        fixedStepSizeField = new MJTextField("auto", 10);
        relTolField = new MJTextField("1e-3", 10);
        absTolField = new MJTextField("auto", 10);

        // Create combo boxes
        zeroCrossCombo = new MJComboBox(zeroCross);
        typesCombo = new MJComboBox(types);
        // Both combo listeners pass their own combo to widgetChanged, which tells them apart by
        // identity.
        typesCombo.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    widgetChanged(typesCombo);
                }
            });
        // The initial list is the variable solvers, which matches the type index 0 chosen in
        // initWidgets.
        solversCombo = new MJComboBox(variablesolvers);
        // The combo's preferred width comes from this prototype rather than from its items, so it
        // does not resize when widgetChanged swaps models.
        solversCombo.setPrototypeDisplayValue("xxxxxxxxxxxxxxxxxxxxxxxxxxxxx"); // Bigger than any solver string!
        solversCombo.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    widgetChanged(solversCombo);
                }
            });

	// The cards are built after the text fields and zero-crossing combo, because the card builders
	// place those fields.
	typesPanel = new MJPanel(new CardLayout());
	typesPanel.add(createVariableStepOptionsPanel(), VARIABLE);
	typesPanel.add(createFixedStepOptionsPanel(), FIXED);

        // Create the panel
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        // REMAINDER stacks the time panel above the options panel; weighty 0 and then 1 gives all
        // extra height to the options panel.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1;
        c.weighty = 0;
        add(createTimePanel(), c);
        c.weighty = 1;
        add(createOptionsPanel(), c);
    }

    /**
     * Create the time panel.
     */
    private MJPanel createTimePanel()
    {
        // Only labels 0 and 1 are used here, for start and stop time.
        MJLabel timeLabels[] = utils.createLabels(resources.getString(key + "timelabels"));
        MJPanel timePanel = new MJPanel();
        timePanel.setLayout(gbl);
        timePanel.setBorder(BorderFactory.createTitledBorder(groupstrs[0]));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.insets = new Insets(0, 5, 5, 5);
        c.weighty = 0;
        c.weightx = 0;
        // Each row follows the pattern label, field, 10-pixel strut, label, field, and the last
        // field ends the row with REMAINDER.
        timePanel.add(timeLabels[0], c);
        c.weightx = 1;
        timePanel.add(startTimeField, c);
        c.weightx = 0;
        timePanel.add(Box.createHorizontalStrut(10), c);

        timePanel.add(timeLabels[1], c);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        timePanel.add(stopTimeField, c);
        return timePanel;
    }

    /**
     * Create the options panel.
     */
    private MJPanel createOptionsPanel()
    {
        // Labels 0 and 1 of this list name the type and solver combos; labels 2 to 8 are used by
        // the two card builders.
        MJLabel solvercomboLabels[] = utils.createLabels(resources.getString(key + "solverlabels"));
        
        MJPanel optionsPanel = new MJPanel();
        optionsPanel.setLayout(gbl);
        optionsPanel.setBorder(BorderFactory.createTitledBorder(groupstrs[1]));

        MJPanel comboBoxPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        comboBoxPanel.setLayout(gbl);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.insets = new Insets(0, 5, 5, 5);
        c.weighty = 0;
        c.weightx = 0;
        comboBoxPanel.add(solvercomboLabels[0], c);
        c.weightx = 1;
        comboBoxPanel.add(typesCombo, c);
        c.weightx = 0;
        comboBoxPanel.add(Box.createHorizontalStrut(10), c);

        comboBoxPanel.add(solvercomboLabels[1], c);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        comboBoxPanel.add(solversCombo, c);
        // The combo row is added with the current constraints, which still hold REMAINDER and
        // weightx 1, so it spans the full width.
        optionsPanel.add(comboBoxPanel, c);
        c.insets = new Insets(0, 5, 10, 5);
        optionsPanel.add(new JSeparator(), c);
        c.insets = new Insets(0, 5, 5, 5);

	c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 5, 0, 5);
        // The card area takes the remaining height of the options panel.
        c.weighty = 1;
	optionsPanel.add(typesPanel, c);
        return optionsPanel;
    }

    private MJPanel createVariableStepOptionsPanel() {

        // The same resource string is parsed again into new labels because a Swing component can
        // have only one parent.
        MJLabel solverlabels[] = utils.createLabels(resources.getString(key + "solverlabels"));

	MJPanel optionsPanelGroup = new MJPanel();
        optionsPanelGroup.setLayout(gbl);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.insets = new Insets(0, 5, 5, 5);
        c.weighty = 0;
        c.weightx = 0;
        // Three rows of two label and field pairs: max step with relative tolerance, min step with
        // absolute tolerance, and initial step with zero crossing.
        optionsPanelGroup.add(solverlabels[2], c);
        c.weightx = 1;
        optionsPanelGroup.add(maxStepSizeField,c);
        c.weightx = 0;
        optionsPanelGroup.add(Box.createHorizontalStrut(10), c);
        optionsPanelGroup.add(solverlabels[3], c);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        optionsPanelGroup.add(relTolField, c);

        // 2nd row
        c.gridwidth = 1;
        c.weightx = 0;
        optionsPanelGroup.add(solverlabels[4], c);
        c.weightx = 1;
        optionsPanelGroup.add(minStepSizeField, c);
        c.weightx = 0;
        optionsPanelGroup.add(Box.createHorizontalStrut(10), c);
        optionsPanelGroup.add(solverlabels[5], c);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        optionsPanelGroup.add(absTolField, c);

        // 3rd row
        c.gridwidth = 1;
        c.weightx = 0;
        optionsPanelGroup.add(solverlabels[6], c);
        c.weightx = 1;
        optionsPanelGroup.add(initStepSizeField, c);
        c.weightx = 0;
        optionsPanelGroup.add(Box.createHorizontalStrut(10), c);
        optionsPanelGroup.add(solverlabels[7], c);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        optionsPanelGroup.add(zeroCrossCombo, c);

        // 4th blank row
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty = 1;
        // The glue takes the extra height so the rows stay at the top of the card.
        optionsPanelGroup.add(Box.createVerticalGlue(), c);

	return optionsPanelGroup;
    }

    private MJPanel createFixedStepOptionsPanel() {

        MJLabel solverlabels[] = utils.createLabels(resources.getString(key + "solverlabels"));

	MJPanel optionsPanelGroup = new MJPanel();
        optionsPanelGroup.setLayout(gbl);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.insets = new Insets(0, 5, 5, 5);
        c.weighty = 0;
        c.weightx = 0;
        optionsPanelGroup.add(solverlabels[8],c);
        c.weightx = 1;
        optionsPanelGroup.add(fixedStepSizeField, c);
        c.weightx = 0;
        optionsPanelGroup.add(Box.createHorizontalStrut(10), c);
        // Labels with only spaces fill the second label and field columns so this card keeps the
        // four-column shape of the variable-step card.
        optionsPanelGroup.add( new MJLabel("                 ") , c);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        optionsPanelGroup.add( new MJLabel("                 "), c);

        // blank row
        c.weighty = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        optionsPanelGroup.add(Box.createVerticalGlue(), c);

	return optionsPanelGroup;
    }

    /**
     * Return all of the text fields content.
     */
    public String[] getFields()
    {
        // The order is start, stop, max step, min step, initial step, fixed step, relative and
        // absolute tolerance, the same indices setFields reads; text is returned whatever the
        // enabled state or visible card.
        return new String[] { startTimeField.getText(),
                              stopTimeField.getText(),
                              maxStepSizeField.getText(),
                              minStepSizeField.getText(),
                              initStepSizeField.getText(),
                              fixedStepSizeField.getText(),
                              relTolField.getText(),
                              absTolField.getText()  };

    }

    /**
     * Set the values of the text fields.
     *
     * @param info - the values to use to set the fields to.
     */
    public void setFields(final String[] info)
    {
        // The array must hold at least eight entries in the getFields order; its contents are read
        // when the task runs, not when setFields is called.
        Runnable task = new Runnable() {
            public void run() {
                // Load the text fields with what ever info we were passed
                startTimeField.setText(info[0]);
                stopTimeField.setText(info[1]);
                maxStepSizeField.setText(info[2]);
                minStepSizeField.setText(info[3]);
                initStepSizeField.setText(info[4]);
                fixedStepSizeField.setText(info[5]);
                relTolField.setText(info[6]);
                absTolField.setText(info[7]);
	    }
        };

        // Guarantee that this is done in the event thread...
        utils.invokeInEventThread(task);
    }

    public int[] getIndices()
    {
        // The order is types, solvers, zero crossing, the same order setIndices expects.
        return new int[]{typesCombo.getSelectedIndex(),
                         solversCombo.getSelectedIndex(),
                         zeroCrossCombo.getSelectedIndex()};
    }

    public void setIndices(final int[] indices)
    {
        Runnable task = new Runnable() {
                public void run() {                
                    // The type is set first because its event swaps the solver list and restores
                    // the remembered index; the next line then applies the solver index to the new
                    // list.
                    typesCombo.setSelectedIndex(indices[0]);
                    solversCombo.setSelectedIndex(indices[1]);
                    zeroCrossCombo.setSelectedIndex(indices[2]);
	    }
        };
        utils.invokeInEventThread(task);
    }
    
    /**
     * These getters return the live combos, so selections made through them trigger the same
     * listeners as user input.
     */
    public MJComboBox getTypesCombo()
    {
        return typesCombo;
    }

    public MJComboBox getSolversCombo()
    {
        return solversCombo;
    }

    public MJComboBox getZeroCrossCombo()
    {
        return zeroCrossCombo;
    }

} // end class SimOptionPanel
