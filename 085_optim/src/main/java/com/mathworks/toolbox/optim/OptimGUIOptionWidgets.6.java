package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.optim.widgets.OptimGUITextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Hashtable;
import javax.swing.ButtonGroup;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// -----------------------------------------------------------------------
public class OptimGUIOptionWidgets {
    private HashMap<String, OptimGUIOption> allOptionWidgets = new HashMap<String, OptimGUIOption>();

    private OptimGUIPanels optimGUIPanels;
    private OptimGUIModels models;

    // Insets used when laying out the option widgets
    private Insets initialInsets = new Insets(0, 10, 5, 0);
    /**
     * Check boxes use a smaller left inset than labels (5 vs 10); indented ones use 25.
     * finalInsets adds a 10 pixel right margin to the last column.
     */
    private Insets initialCheckBoxInsets = new Insets(0, 5, 5, 0);
    private Insets initialIndentCheckBoxInsets = new Insets(0, 25, 5, 0);
    private Insets internalInsets = new Insets(0, 2, 5, 0);
    private Insets finalInsets = new Insets(0, 5, 5, 10);

    // -----------------------------------------------------------------------
    public void resetDefaults() {
        // Set default values
        for (OptimGUIOption option : allOptionWidgets.values()) {
            // Each option decides its own default. The empty solver string makes PrecondBandWidth
            // pick CG.
            option.setDefault("");
        }
    }
    
    // --------------------------------------------------------------------    
    public boolean isOptionEnabled(String option) {
        // Whether an option is enabled depends on the solver currently selected in the solver
        // panel.
        return optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverOptionEnabled(option);
    }           

    // -----------------------------------------------------------------------    
    public class DerivativeComboBox extends OptimGUIOption {
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        private String option2, optionField;
        String derivativesApprox = OptimGUI.getString("choice.Approx");
        
        /**
         * @param optionName Display Name for Panel
         * @param string2  The string for the "on" selection
         * @param optionField The name of the MATLAB option field set with a value
         */
        // -----------------------------------------------------------------------
        public DerivativeComboBox(String optionName, String string2, String optionField) {
            super(optionName);
            this.optionField = optionField;
            
            super.setOptionFields(new String[]{this.optionField});
            
            this.option2 = string2;
            combo = new MJComboBox(new Object[] {derivativesApprox, option2});
            // Set name for combo; no action needed
            combo.setName(optionName + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        // -----------------------------------------------------------------------
        public void cleanup() {
            combo.removeItemListener(fComboListener);
            // After cleanup the combo no longer updates the model.
            fComboListener = null;
        }        
        
        // -----------------------------------------------------------------------        
        public void setConditionallyEnabledState(boolean value) {
            // Covers the user-set enabled
            super.setConditionallyEnabledState(value);
            // Passes the state to the widgets as well as recording it in the base class.
            setEnabled(value);
        }

        // -----------------------------------------------------------------------
        public Hashtable updateGUI(Hashtable solverDefaults) {
            // Any value other than "on", including "[]", shows the approximation choice.
            if ( models.getModelValue(solverDefaults, optionField).equals("on") ) {
                combo.setSelectedItem(option2);
            }
            else {
                combo.setSelectedItem(derivativesApprox);
            }
            return solverDefaults;
        }

        // -----------------------------------------------------------------------
        public void setDefault(String solver) {
            // The model changes only through the item listener, which runs when the selection
            // actually changes. If approx is already selected, nothing is written.
            combo.setSelectedItem(derivativesApprox);
        }

        //-----------------------------------------------------------------------
        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    comboAction();
                }
            }
        }

        // -----------------------------------------------------------------------
        private void comboAction() {
            // Items are strings. Approximation is stored as "[]" (unset); the other choice as
            // "on".
            if ( ((String) combo.getSelectedItem()).equals(derivativesApprox) ) {
                models.putValueToOptionModels(optionField,  "[]");   
            }
            else {
                models.putValueToOptionModels(optionField,  "on");   
            }
        }

        // -----------------------------------------------------------------------
        public MJComboBox getCombo() {
            return combo;
        }

        // -----------------------------------------------------------------------
        public void setEnabled(boolean value) {
            combo.setEnabled(value);
        }
    }

    // -----------------------------------------------------------------------
    public class DisplayOptionLsqlin extends OptimGUIOption implements OptimGUI.OptionChangedListener{
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        
        String offChoice = OptimGUI.getString("choice.off");
        String finalChoice = OptimGUI.getString("choice.final");
    
        String finalDetailedChoice =  OptimGUI.getString("choice.finalDetailed");
        String iterChoice = OptimGUI.getString("choice.iterative");
        String iterDetailedChoice = OptimGUI.getString("choice.iterativeDetailed");
        
        private MJLabel label = new MJLabel(OptimGUI.getString("label.levelOfDisplay"));
       
        /**
         * @param fieldKey The name of the MATLAB option field set with a value
         */
        public DisplayOptionLsqlin (String fieldKey) {
            super(fieldKey);
     
            // The MATLAB field is always Display; fieldKey only names the widget.
            super.setOptionFields(new String[]{"Display"});          
    
            // Starts with only off and final; setDisplay adds the other three when the algorithm
            // allows them.
            combo = new MJComboBox(new Object[] {offChoice,finalChoice});
                // Each change of the Algorithm option calls optionChanged, which rebuilds the list
                // of display choices.
                OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm", this);
            // Set name for combo; no action needed
            combo.setName(fieldKey + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        public void optionChanged(String name, Object newValue){
            setDisplay();
        }
        
        public void setDisplay() {
            String currentSolver = models.getCompleteOptionModelValue("Algorithm");
            // Interior-point, or an unset Algorithm ("[]"), offers all five display levels; any
            // other algorithm offers only off and final.
            if (currentSolver.equals("interior-point") || currentSolver.equals("[]")) {
                // A count of 2 means only off and final are listed. The guard keeps repeated
                // Algorithm changes from adding the three entries twice.
                if (combo.getItemCount()==2){
                    combo.addItem(finalDetailedChoice);
                    combo.addItem(iterChoice);
                    combo.addItem(iterDetailedChoice);
                }
            }
            else {
                // Index 5 means the three extra entries are present. They are removed from the
                // highest index down so each remaining index stays valid, which leaves only off
                // and final.
                if (combo.getItemCount()==5) {
                    int currentItem = combo.getSelectedIndex();
                    combo.removeItemAt(4);
                    combo.removeItemAt(3);
                    combo.removeItemAt(2);
                    // The old selection was one of the removed entries (index 2 to 4), so the
                    // widget falls back to off. The model is also written directly, so it holds
                    // "off" whatever events the removals fired.
                    if (currentItem > 1) {
                        combo.setSelectedIndex(0);
                        models.putValueToOptionModels("Display",  "off");
                    }
                }
            }
        }
        // ----------------------------------------------------------------------- 
        public Hashtable updateGUI(Hashtable solverDefaults) {
            // If Algorithm widget not yet selected we default to off
            setDefault("");
           if ( solverDefaults.containsKey("Display") ) { 
                String solver = models.getModelValue(solverDefaults,"Algorithm");
                // True when Algorithm is set to something other than interior-point or "[]". The
                // detailed and iterative values are then not accepted and fall through to the
                // final branch.
                boolean interiorGone = !(solver.equals("interior-point") || solver.equals("[]"));
                
                String newValue = models.getModelValue(solverDefaults,"Display");
                
                if (newValue.equals("off")) {
                    combo.setSelectedItem(offChoice);
                }
                else if (newValue.equals("final")) {
                    combo.setSelectedItem(finalChoice);
                }
                else if (newValue.equals("final-detailed") && !interiorGone) {
                    combo.setSelectedItem(finalDetailedChoice);
                }
                else if (newValue.equals("iter") && !interiorGone) {
                    combo.setSelectedItem(iterChoice);
                }   
                else if (newValue.equals("iter-detailed") && !interiorGone) {
                    combo.setSelectedItem(iterDetailedChoice);
                } 
                else {
                    // Unknown values, or values not allowed for the current algorithm, reset both
                    // the widget and the model to "off".
                    combo.setSelectedItem(offChoice);
                    models.putValueToOptionModels("Display",  "off");
                }
           }
		   return solverDefaults; 
        }
        
     // -----------------------------------------------------------------------
        public void setDefault(String solver) {
            // Removal runs from the highest index down, as in setDisplay, so the list ends with
            // off and final only.
            if (combo.getItemCount()==5) {
                combo.removeItemAt(4);
                combo.removeItemAt(3);
                combo.removeItemAt(2);   
            }
            combo.setSelectedItem(offChoice);
            models.putValueToOptionModels("Display",  "off");
        }
        
       // -----------------------------------------------------------------------
        /** Set everything enabled or disable state */
        public void setEnabled(boolean value) {
            combo.setEnabled(value);
            label.setEnabled(value);
        }
        
        //-----------------------------------------------------------------------
        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String newValue;
                    // Maps the displayed label back to its MATLAB value. offChoice, and any
                    // unmatched label, maps to "off".
                    String selection = (String) combo.getSelectedItem();
                    if (selection.equals(iterChoice)) {
                        newValue = "iter";
                    }
                    else if (selection.equals(iterDetailedChoice)) {
                        newValue = "iter-detailed";
                    } 
                    else if (selection.equals(finalChoice)) {
                        newValue = "final";
                    }
                    else if (selection.equals(finalDetailedChoice)) {
                        newValue = "final-detailed";
                    }
                    else {
                        newValue = "off";          
                    }
                    models.putValueToOptionModels("Display",  newValue);
                }
            }
        }
        
        //-----------------------------------------------------------------------
        public int addToPanel(MJPanel optionPanel, GridBagConstraints gbc, int y) {
            // Layout the combo box
            gbc.gridx = 0;
            gbc.gridy = y;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0.0;
            gbc.gridwidth = 1;
            optionPanel.add(label, gbc);
            gbc.gridx = 1;
            gbc.gridy = y;
            gbc.insets = finalInsets;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 1.0;
            gbc.gridwidth = 3;
            optionPanel.add(combo,gbc);
            // The label sits in column 0 and the combo spans columns 1 to 3, all on one row; the
            // next free row is returned.
            return ++y;
        }
        
        public MJComboBox getCombo() {
            return combo;
        }

        /**
         * A solver change re-evaluates the display list for the current Algorithm value.
         */
        public void solverChangedAction(String solver) {
            setDisplay();
        }
    }
    
    public class DisplayOption extends OptionComboBox {
        public DisplayOption(String fieldKey, String label, String[] valuesStrings, String[] comboItems, String defaultValue) {
            super(fieldKey, label, valuesStrings, comboItems, defaultValue, "Display");
        }
        
        public void solverChangedAction(String newSolver) {
           
            String value = models.getCompleteOptionModelValue("Display");
            
            // If value is [], reset to the default
            if (value.equals("[]")) {
                // "[]" means unset, and a value the new solver does not accept also resets to the
                // default. Otherwise the combo shows the entry for the kept value.
                setDefault("");
            }
            else if (isOptionValid(value)) {
                getCombo().setSelectedItem(optionToComboEntry(value));
            }
            else {
                setDefault("");
            }
        }   
    }
    
    // -----------------------------------------------------------------------
    public class OptionCheckBox extends OptimGUIOption implements ActionListener {
        private String key;
        private String selectedOption;
        private MJCheckBox checkBox;
        private String defaultCheckBoxString;
        private String notSelectedOption;
        private boolean defaultState, bIndent;
        
        public OptionCheckBox(String name, String optionName, String selectedOption, String notSelectedOption,
                boolean defaultState) {
            this(name, optionName, selectedOption, notSelectedOption, defaultState, false, name);
        }

        public OptionCheckBox(String name, String  optionName, String selectedOption, String notSelectedOption,
                boolean defaultState, boolean bIndent, String fieldKey) {
            super(name);
            
            // Set option field name, if different from name of check box
            if (!name.equals(fieldKey))  {
                super.setOptionFields(new String[]{fieldKey});
            }
            
            this.defaultCheckBoxString = optionName;
            checkBox = new MJCheckBox(optionName);
            this.key = fieldKey;
            this.selectedOption = selectedOption;
            this.notSelectedOption = notSelectedOption;
            this.defaultState = defaultState;
            this.bIndent = bIndent;
            // Set name and add action listener
            checkBox.setName(name + "CheckBox");
            checkBox.addActionListener( this);
        }

        // ------------------------------------------------------------------------
        public void setConditionallyEnabledState(boolean value) {
            // Covers the user-set enabled
            super.setConditionallyEnabledState(value);
            setEnabled(value);
        }
        
        // ------------------------------------------------------------------------
        public MJCheckBox getCheckBox() {
            return checkBox;
        }

        //-----------------------------------------------------------------------
        public int addToPanel(MJPanel optionPanel, GridBagConstraints gbc, int y) {
            //  Layout the check box
            gbc.gridx = 0;
            gbc.gridy = y;
            if (bIndent) {
                gbc.insets = initialIndentCheckBoxInsets;
            } else {
                gbc.insets = initialCheckBoxInsets;
            }
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1.0;
            // Spans all four columns; weight 1.0 lets the row take the spare width.
            gbc.gridwidth = 4;
            optionPanel.add(checkBox, gbc);
            return ++y;
        }

        // -----------------------------------------------------------------------
        public void actionPerformed(ActionEvent evt) {
            if ( checkBox.isSelected() ) {
                models.putValueToOptionModels( key, selectedOption );
            }
            else {
                models.putValueToOptionModels( key, notSelectedOption );
            }
        }

        // -----------------------------------------------------------------------
        public Hashtable updateGUI(Hashtable solverDefaults) {
            // Reset to defaults any values not set by the user
            checkBox.removeActionListener(this);

            // Set the widget to its default for that algorithm
            checkBox.setSelected(defaultState);

            if ( solverDefaults.containsKey(key) ) {
                // Values are assumed to be strings; surrounding spaces are ignored before
                // comparing.
                String newValue = ((String)solverDefaults.get(key)).trim();
                // "[]" means unset, so the box keeps defaultState. Any value other than
                // selectedOption, including notSelectedOption, unchecks it.
                if (newValue.equals("[]")) {
                    checkBox.setSelected(defaultState);
                } else if (newValue.equals(selectedOption)) {
                    checkBox.setSelected(true);
                } else {
                    checkBox.setSelected(false);
                }
            }
            checkBox.addActionListener(this);
            return solverDefaults;
        }

        // -----------------------------------------------------------------------
        public void setDefault(String solver) {
            // Acts only when the state differs, so an unchanged box does not rewrite the model.
            // The event argument is unused, so null is passed.
            if ( checkBox.isSelected() != defaultState ) {
                checkBox.setSelected(defaultState);
                actionPerformed(null);
            }
        }

        // -----------------------------------------------------------------------
        /** Set everything enabled or disable state */
        public void setEnabled(boolean value) {
            checkBox.setEnabled( value );
        }
        
        // -----------------------------------------------------------------------
        public void solverChangedAction(String currentSelectedSolter){
            // The box text follows the string passed in; an empty string restores the original
            // label.
            if (currentSelectedSolter.equals("")) {
                checkBox.setText(defaultCheckBoxString);
            }
            else {
                checkBox.setText(currentSelectedSolter);
            }   
        }
    }

    // -----------------------------------------------------------------------   
    public class PrecondBandWidth extends OptimGUIOption {
        private MJLabel fSubproblemLabel       = new MJLabel( OptimGUI.getString("label.subproblemMethod") );
        private MJRadioButton fPrecondBandCFRB    = new MJRadioButton( OptimGUI.getString("radioButton.cholesky") );
        private MJRadioButton fPrecondBandCGRB    = new MJRadioButton( OptimGUI.getString("radioButton.preConCG"), true );
        private MJLabel fPrecondBandWidthLabel = new MJLabel( OptimGUI.getString("label.preconBand") );
        private PrecondBandWidthTextField fPrecondBandWidthTF = new PrecondBandWidthTextField();

        private TextFieldListener textFieldListener = new TextFieldListener();

        private PrecondBandWidthListener fPrecondBandWidthListener = new PrecondBandWidthListener();
        private String key;
        /**
         * @param fieldKey The name of the MATLAB field set with a value. 
         */
        // -----------------------------------------------------------------------
        public PrecondBandWidth(String fieldKey) {
            super(fieldKey);
            
            this.key = fieldKey;
            fPrecondBandCFRB.setName(  fieldKey + "CFRB");
            fPrecondBandCGRB.setName(  fieldKey + "CGRB");
            fPrecondBandWidthTF.setName( fieldKey + "TF");
            // Need a different size for the Precond Band Width width...
            Dimension bws = fPrecondBandWidthTF.getPreferredSize();
            // Only the width is narrowed to 20; the preferred height is kept.
            bws.width = 20;
            fPrecondBandWidthTF.setPreferredSize( bws );


            // The group makes Cholesky and CG mutually exclusive.
            ButtonGroup bg = new ButtonGroup();
            bg.add(fPrecondBandCFRB);
            bg.add(fPrecondBandCGRB);
            // Init the precond band width to 0
            fPrecondBandWidthTF.setText( "0" );
            // Add listeners to keep enabled/disabled state updated
            fPrecondBandWidthTF.getDocument().addDocumentListener(textFieldListener);            
            fPrecondBandCFRB.addActionListener(fPrecondBandWidthListener);            
            fPrecondBandCGRB.addActionListener(fPrecondBandWidthListener);            
            
            // The model takes the typed bandwidth when focus leaves the field; the document
            // listener itself only selects CG.
            fPrecondBandWidthTF.addFocusListener(
                    new FocusAdapter() {
                        public void focusLost(FocusEvent ev) {
                            updateOptionAction();
                        }
                    });
        }

        // ------------------------------------------------------------------------        
        public void cleanup() {
            // Lets the text field release its own resources.
            fPrecondBandWidthTF.cleanup();         
        }
            
        // ------------------------------------------------------------------------
        public void setConditionallyEnabledState(boolean value) {
            // Covers the user-set enabled
            super.setConditionallyEnabledState(value);
            setEnabled(value);
        }
        // -----------------------------------------------------------------------
        public int addToPanel(MJPanel optionPanel, GridBagConstraints gbc, int y) {
            // Layout the subproblem label, radio buttons and band width field
            gbc.gridx = 0;
            gbc.gridy = y;
            gbc.insets = initialInsets;

            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            optionPanel.add(fSubproblemLabel, gbc);

            gbc.gridx = 1;
            gbc.gridy = y;
            gbc.insets = internalInsets;

            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 3;
            optionPanel.add(fPrecondBandCFRB, gbc);
            gbc.gridx = 1;

            // Each radio button gets its own row, and the bandwidth label and field share a third.
            // Example: y = 5 uses rows 5, 6 and 7 and returns 8.
            gbc.gridy = ++y;
            gbc.insets = internalInsets;

            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 3;
            optionPanel.add(fPrecondBandCGRB, gbc);
            gbc.gridx = 1;

            gbc.gridy = ++y;
            // The extra left indent places the bandwidth label under the radio button text.
            gbc.insets =  new Insets(0,24,5,0);

            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 2;
            optionPanel.add(fPrecondBandWidthLabel, gbc);

            gbc.gridx = 3;
            gbc.gridy = y;
            gbc.insets = finalInsets;

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 1.0;
            gbc.gridwidth = 1;
            optionPanel.add(fPrecondBandWidthTF, gbc);
            return ++y;
        }

        // --------------------------------------------------------------------    
        public boolean isPrecondBandCGRBSelected() {
            return fPrecondBandCGRB.isSelected();
        }
    

        // -----------------------------------------------------------------------
        public void setEnabled(boolean value) {
            fSubproblemLabel.setEnabled(value);
            fPrecondBandCGRB.setEnabled(value);
            fPrecondBandCFRB.setEnabled(value);
            fPrecondBandWidthLabel.setEnabled(value);
            fPrecondBandWidthTF.setEnabled(value);
            // All parts are first set to value. When enabling, the bandwidth field and label stay
            // active only with CG selected, e.g. enabling with Cholesky chosen leaves the field
            // disabled.
            if (value){
                if (fPrecondBandCGRB.isSelected() ){
                    fPrecondBandWidthLabel.setEnabled(true);
                    fPrecondBandWidthTF.setEnabled(true);    
                    }
                    else {
                        fPrecondBandWidthLabel.setEnabled(false);
                        fPrecondBandWidthTF.setEnabled(false);
                    }
            }
        }

        // -----------------------------------------------------------------------
        public Hashtable updateGUI(Hashtable solverDefaults) {
            // Reset to defaults any values not set by the user
            fPrecondBandWidthTF.getDocument().removeDocumentListener(textFieldListener);
            fPrecondBandCFRB.removeActionListener(fPrecondBandWidthListener);
            fPrecondBandCGRB.removeActionListener(fPrecondBandWidthListener);
            
            // Set the widgets to their default for that algorithm
            fPrecondBandCGRB.setSelected(true);

            // Set the default value for the bandwidth text field
            fPrecondBandWidthTF.setText( "0" );

            // Set the val neeed for Widget
            if ( solverDefaults.containsKey( key ) ) { 
                String newValue = (String)solverDefaults.get(key);
                // "Inf" in any letter case selects Cholesky. Any other value is shown as the
                // bandwidth with CG selected, e.g. "3" gives CG with "3" in the field.
                if ( newValue.equalsIgnoreCase("Inf") ) {
                    fPrecondBandCFRB.setSelected(true);
                }
                else {
                    fPrecondBandCGRB.setSelected(true);
                    fPrecondBandWidthTF.setText(newValue);
                }
            }
            fPrecondBandWidthTF.getDocument().addDocumentListener(textFieldListener);          
            fPrecondBandCFRB.addActionListener(fPrecondBandWidthListener);            
            fPrecondBandCGRB.addActionListener(fPrecondBandWidthListener); 
            return  solverDefaults;  
                
        }
        // -----------------------------------------------------------------------
        public void setDefault(String solver) {
            fPrecondBandWidthTF.setText( "0" );
            // Only a solver argument equal to the Cholesky label selects Cholesky; resetDefaults
            // passes "", which selects CG. updateOptionAction then writes "Inf" or "0" to the
            // model.
            if (  solver.equals(OptimGUI.getString("radioButton.cholesky") ) ) {
                fPrecondBandCFRB.setSelected(true);
            }
            else {
                fPrecondBandCGRB.setSelected(true);
            }
            updateOptionAction();
      }

        // ------------------------------------------------------------------------
        private class PrecondBandWidthTextField extends OptimGUITextField {

            // Override drop, in case something is dragged into TF
            public void drop(DropTargetDropEvent e) {
                // Text dropped into the field is pushed to the model right away, since no focus
                // change may follow.
                updateOptionAction();
            }
        }
        
        //------------------------------------------------------------------------
        private class TextFieldListener implements DocumentListener {
            
            // -----------------------------------------------------------------------
            public void insertUpdate(DocumentEvent e) {
                    // Typing or deleting bandwidth text forces the CG button, since the bandwidth
                    // only applies to CG. Attribute changes (changedUpdate) are ignored.
                    fPrecondBandCGRB.setSelected(true);             
            }

            // -----------------------------------------------------------------------
            public void removeUpdate(DocumentEvent e) {
                    fPrecondBandCGRB.setSelected(true);    
            }
            
            // -----------------------------------------------------------------------
            public void changedUpdate(DocumentEvent e) {}

        } // private inner class        

        //-----------------------------------------------------------------------
        private class PrecondBandWidthListener implements ActionListener {
            public void actionPerformed(ActionEvent ev) {
                updateOptionAction();
            }
        }

        // ------------------------------------------------------------------------
        private void updateOptionAction() {
            // Set up the PrecondBandWidth string
            if ( fPrecondBandCFRB.isSelected() ) {
                // Cholesky is stored as the MATLAB value "Inf". Otherwise the trimmed field text
                // is stored as is, which can be empty or non-numeric; nothing here validates it.
                models.putValueToOptionModels( key,  "Inf");                 
            }
            else { // Otherwise get the text in the band width text field
                String bwString = fPrecondBandWidthTF.getText().trim();
                models.putValueToOptionModels( key, bwString );
            }
            // Enable/disable widgets based on PrecondBandWidth
            fPrecondBandWidthTF.setEnabled( !fPrecondBandCFRB.isSelected() && fPrecondBandCGRB.isEnabled() );
            fPrecondBandWidthLabel.setEnabled( !fPrecondBandCFRB.isSelected() && fPrecondBandCGRB.isEnabled() );
        }
    }
}
