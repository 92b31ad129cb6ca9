package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

/**
 * This class manages the GUI widgets used to display options
 */
public class OptimGUIOptionWidgets {
    /**
     * Shared by all inner classes, which write each user selection into the option models through
     * it.
     */
    private OptimGUIModels models;

    /**
     * Insets are (top, left, bottom, right). Label cells start 10 px from the left edge, and
     * indented ones at 28 px.
     */
    private Insets initialInsets = new Insets(0,10,5,0);
    private Insets initialIndentInsets = new Insets(0,28,5,0);
    /**
     * Combo cells keep 5 px from their label and 10 px from the right edge.
     */
    private Insets finalInsets = new Insets(0,5,5,10);
    /**
     * No bottom gap, so a pre-label sits right on top of the row it introduces.
     */
    private Insets preLabelInitialInsets = new Insets(0,10,0,0);

    
    /**
     * Combo box whose entries map one-to-one onto option values: comboStrings[i] is shown for
     * optimOptions[i]. The two arrays must be the same length and in the same order.
     */
    public class OptionComboBox extends OptimGUIOption {
        private MJLabel label; // label for the combo box (label to the right side).
        private MJLabel preLabel; // label on the left side above the combo box
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();

        /**
         * array of values the combo box maps to.
         */
        private String[] optimOptions;
        /**
         * String representations of values
         */
        private String[] comboStrings;
        /**
         * the default string value
         */
        private String defaultStr;
        /**
         * the option name of the value that gets stored into the Options or
         * OptimOptions
         */
        private String optionField;

        /** The text displayed to the left of the combo box. */
        private String labelString;

        /** The text displayed on a separate line above the combo box. */
        private String preLabelString = "";

        /** Set to true if the text should be indented. */
        private boolean bIndent = false;

        /**
         * @param commandString the option to get whose value and options fields will be used
         * @param labelString the string the should be used for the label in the GUI
         * @param comboStrings array of Strings that are displayed in the combo box
         * @param options array of options to use for the strings in comboStrings
         * @param defaultString the default string to use for the value
         */
        public OptionComboBox(String commandString, 
                              String labelString,
                              String[] comboStrings, 
                              String[] options, 
                              String defaultString) {
            // With this constructor the command string is also the key under which the value is
            // stored.
            this(commandString,labelString,comboStrings,options,defaultString,commandString,false);
        }

        /**
         * @param commandString the option to get whose value and options fields will be used
         * @param labelString the string the should be used for the label in the GUI
         * @param comboStrings array of Strings that are displayed in the combo box
         * @param options array of options to use for the strings in comboStrings
         * @param defaultString the default string to use for the value
         * @param optionKey the key for insertion into the optimization options table
         */
        public OptionComboBox(String commandString, 
                               String labelString,
                               String[] comboStrings, 
                               String[] options, 
                               String defaultString,
                               String optionKey) {
            this(commandString,labelString,comboStrings,options,defaultString,optionKey,false);
        }        

        /**
         * @param commandString the option to get whose value and options fields will be used
         * @param labelString the string the should be used for the label in the GUI
         * @param comboStrings array of Strings that are displayed in the combo box
         * @param options array of options to use for the strings in comboStrings
         * @param defaultString the default string to use for the value
         * @param optionKey the key for insertion into the optimization options table
         * @param bIndent Whether to indent the display or not.
         */
        public OptionComboBox(String commandString, 
                              String labelString,
                              String[] comboStrings, 
                              String[] options, 
                              String defaultString,
                              String optionKey,
                              boolean bIndent) {
            super(commandString);

            optionField = optionKey;
            // Only this single field is tied to the widget, whatever the command string is.
            super.setOptionFields(new String[]{optionField});
            optimOptions = options;
            this.comboStrings = comboStrings;
            defaultStr = defaultString;
            this.labelString = labelString;
            this.bIndent = bIndent;
            
            // The combo lists the display strings, so selection indexes follow comboStrings order.
            combo = new MJComboBox(this.comboStrings);
            label = new MJLabel(this.labelString);
            preLabel = new MJLabel(preLabelString);
            combo.setName(commandString + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        /**
         * Detaches the listener so later selections no longer write to the models. The listener is
         * then dropped.
         */
        public void cleanup() {
            combo.removeItemListener(fComboListener);
            fComboListener = null;
        }

        /**
         * A non-empty string makes addToPanel give the pre-label its own row. The empty string
         * means no pre-label row.
         */
        public void setPreLabelString(String labelStr) {
            preLabelString = labelStr;
            preLabel.setText(preLabelString);
        }

        /**
         * The state goes to the base class first, and then the widgets are enabled or disabled to
         * match.
         */
        public void setConditionallyEnabledState(boolean state) {
            super.setConditionallyEnabledState(state);
            setEnabled(state);
        }

        /**
         * Returns the next free row: gridy+1, or gridy+2 when a pre-label row is added.
         */
        public int addToPanel(MJPanel panel, GridBagConstraints c, int gridy) {
            // If there is a pre-label, put it on its own row first.
            if (!preLabelString.equals( "" )) {
                c.gridx = 0;
                c.gridy = gridy;
                c.insets = preLabelInitialInsets;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.LINE_START;
                c.weightx = 0;
                // Spans all four columns used by the label (1) and combo (3) below.
                c.gridwidth = 4;

                panel.add(preLabel, c);
                ++gridy;
            }

            c.gridx = 0;
            c.gridy = gridy;
            if (bIndent) {
                c.insets = initialIndentInsets;
            } else {
                c.insets = initialInsets;
            }
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0;
            c.gridwidth = 1;
    
            panel.add(label, c);
    
            c.gridx = 1;
            c.gridy = gridy;
            c.insets = finalInsets;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            // The combo takes all extra horizontal space, and the label keeps its preferred width.
            c.weightx = 1.0;
            c.gridwidth = 3;
    
            panel.add(combo, c);
            ++gridy;
            return gridy;
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void setEnabled(boolean enabled) {            
            combo.setEnabled(enabled);
            label.setEnabled(enabled);
            preLabel.setEnabled(enabled);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    comboListenerAction();
                }
            }
        }

        /**
         * Looks up the option value at the selected position. For example, with options
         * {"on","off"} and default "off", picking the second entry stores "[]" rather than "off".
         */
        public void comboListenerAction() {
            int integer_toIndex = combo.getSelectedIndex();

            // the default value is stored as "[]"
            String value;
            if (optimOptions[integer_toIndex].equals(defaultStr)) {
                value = "[]";
            } else {
                value = optimOptions[integer_toIndex];
            }

            models.putValueToOptionModels(optionField, value);

        }
        
        /**
         * 
         * @param v the new value to load into the combo box
         */
        public void setSelectedItem(String v) {
            combo.setSelectedItem(v);
        }

        public void setSelectedIndex(int index) {
            combo.setSelectedIndex(index);
        }

        /**
         * Selects the combo entry for the default value.
         */
        public void setDefault(String solverName) {
            combo.setSelectedItem(optionToComboEntry(defaultStr));
        }

        public void solverChangedAction(String solverName) {
            if (solverName.equals("")) {
                label.setText(labelString);
            } else {
                label.setText(solverName);
            }
        }

        /**
         * Matching is exact and case-sensitive. The option must not be null, since equals is
         * called on it.
         */
        public String optionToComboEntry(String option) {    
            for (int i=0; i<optimOptions.length; i++){
                if (option.equals(optimOptions[i])){       
                    return comboStrings[i]; 
                }
            }
    
            // if it isn't found, fall back to the first entry
            return comboStrings[0];    
        }

        // return true if a value is valid, false if invalid
        public boolean isOptionValid(String option){    
            boolean valid = false;
            for (String optimOption : this.optimOptions){
                if (option.equals(optimOption)){       
                    valid = true;
                    break;
                }
            }
    
            return valid;
        }

        public Hashtable updateGUI(Hashtable<String, String> h) {
            // Detached while the selection is rebuilt from the table, so setDefault and
            // setSelectedItem do not write values back into the models.
            combo.removeItemListener(fComboListener);
            // Starts from the default entry, which stays shown when the key is absent or its value
            // matches no option.
            setDefault("");
            if (h.containsKey(optionField)) {
                String optionValue = (String)h.get(optionField);
                // "[]" is how an unset (default) value is stored, so it is shown as the default
                // entry.
                if (optionValue.equals("[]")) {
                    optionValue = defaultStr;
                }
                for (int i=0; i<optimOptions.length; i++) {
                    if (optionValue.equals(optimOptions[i])) {
                        // add the option toString's value to the Combo Box
                        combo.setSelectedItem(comboStrings[i]);
                        break;
                    }
                }
            }

            // Reattached only after the table is loaded, so later user choices are written to the
            // models again.
            combo.addItemListener(fComboListener);

            // The table is returned unchanged.
            return h;
        }
    }

    /**
     * Combo box that maps a single choice onto the UseParallel and
     * Vectorized options.
     */
    public class VectorizeParallelOptionComboBox extends OptimGUIOption {
        private MJLabel label; // label for the combo box (label to the right side).
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        private String labelString; // label to the left of the combo box


        public VectorizeParallelOptionComboBox() {
            super("GADSUseParallel");
            // watch both options that this combo box sets
            super.setOptionFields(new String[]{"UseParallel","Vectorized"});

            String serialStr = OptimGUI.getString("choice.inSerial");
            String vectorizeStr = OptimGUI.getString("choice.vectorized");
            String parallelStr = OptimGUI.getString("choice.inParallel");
            // The order here (serial, vectorized, parallel) fixes the selection indexes.
            // comboListenerAction compares the localized text, not the index.
            String[] comboStrings = {serialStr,vectorizeStr,parallelStr};
            labelString = OptimGUI.getString("label.evaluateFitnessConstraintFunctions");
                
            combo = new MJComboBox(comboStrings);
            label = new MJLabel(labelString);
            combo.setName("GADSUseParallelComboBox");
            combo.addItemListener(fComboListener);
        }

        public void setConditionallyEnabledState(boolean state) {
            super.setConditionallyEnabledState(state);
            setEnabled(state);
        }

        public int addToPanel(MJPanel panel, GridBagConstraints c, int gridy) {
            c.gridx = 0;
            c.gridy = gridy;
            c.insets = initialInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0;
            c.gridwidth = 1;
    
            panel.add(label, c);
    
            c.gridx = 1;
            c.gridy = gridy;
            c.insets = finalInsets;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 1.0;
            c.gridwidth = 3;
    
            panel.add(combo, c);
            ++gridy;
            return gridy;
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void setEnabled(boolean enabled) {            
            combo.setEnabled(enabled);
            label.setEnabled(enabled);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    comboListenerAction();
                }
            }
        }

        /**
         * Mapping written to the models: serial gives Vectorized "[]" and UseParallel "[]".
         * Vectorized gives "on" and "[]". Any other entry (parallel) gives "off" and "1".
         */
        public void comboListenerAction() {
            String selectedItemStr = (String)combo.getSelectedItem();

            if (selectedItemStr.equals(OptimGUI.getString("choice.inSerial"))) {
                models.putValueToOptionModels("Vectorized", "[]");
                models.putValueToOptionModels("UseParallel", "[]");
            } else if (selectedItemStr.equals(OptimGUI.getString("choice.vectorized"))) { 
                models.putValueToOptionModels("Vectorized","on");
                models.putValueToOptionModels("UseParallel", "[]");
            } else {
                models.putValueToOptionModels("Vectorized","off");
                models.putValueToOptionModels("UseParallel","1");
            } 
        }
        
        public void setSelectedItem(String v) {
            combo.setSelectedItem(v);
        }

        public void setSelectedIndex(int index) {
            combo.setSelectedIndex(index);
        }

        /**
         * Selects the serial evaluation entry.
         */
        public void setDefault(String solverName) {
            combo.setSelectedItem(OptimGUI.getString("choice.inSerial"));
        }

        public void solverChangedAction(String solverName) {
            if (solverName.equals("")) {
                label.setText(labelString);
            } else {
                label.setText(solverName);
            }
        }

        public Hashtable updateGUI(Hashtable<String, String> h) {
            // The listener is detached so loading the table does not write Vectorized/UseParallel
            // back.
            combo.removeItemListener(fComboListener);
            setDefault("");

            String useParallelValue = "[]";
            if (h.containsKey("UseParallel")) {
                 useParallelValue = (String)h.get("UseParallel");
            }
            String vectorizedValue = "[]";
            if (h.containsKey("Vectorized")) {
                vectorizedValue = (String)h.get("Vectorized");
            }

            // Both values "[]" (or absent) leave the serial entry from setDefault.
            if (!vectorizedValue.equals("[]") || 
                !useParallelValue.equals("[]")) {
                // UseParallel "1" (spaces trimmed) wins even if Vectorized is "on". Other
                // combinations, such as Vectorized "off" with UseParallel "[]", stay serial.
                if (useParallelValue.trim().equals("1")) {
                    combo.setSelectedItem(OptimGUI.getString("choice.inParallel"));
                } else if (vectorizedValue.equals("on")) {
                    combo.setSelectedItem(OptimGUI.getString("choice.vectorized"));
                }
            }

            combo.addItemListener(fComboListener);

            return h;
        }
    }

    /**
     * Display choices off, final and iterative. Changes to Algorithm and LargeScale are routed
     * through setDisplay.
     */
    public class DisplayOptionLinprog extends OptimGUIOption implements OptimGUI.OptionChangedListener {
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        String offChoice = OptimGUI.getString("choice.off");
        String finalChoice = OptimGUI.getString("choice.final");
        String iterChoice = OptimGUI.getString("choice.iterative");
        private MJLabel label = new MJLabel(OptimGUI.getString("label.levelOfDisplay")); // label to the left of the combo

        public void optionChanged(String field_name, Object value) {
            setDisplay();
        }

        public void setDisplay() {
        }
        
        public DisplayOptionLinprog(String commandString) {
            super(commandString);
            super.setOptionFields(new String[]{"Display"});
           
            combo = new MJComboBox(new Object[]{offChoice, finalChoice, iterChoice});
            OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm",this);
            OptimGUI.getOptimGUI().registerInterestInOptionChanging("LargeScale",this);
            combo.setName(commandString + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        /**
         * The listener stays attached here, so selection changes reach it and write the matching
         * Display value into the models.
         */
        public Hashtable updateGUI(Hashtable h) {
            setDefault("");
            if (h.containsKey("Display")) {
                String optionValue = models.getModelValue(h, "Display");
                if (optionValue.equals("off")) {
                    combo.setSelectedItem(offChoice);
                } else if (optionValue.equals("final")) {
                    combo.setSelectedItem(finalChoice);
                } else {
                    combo.setSelectedItem(iterChoice);
                }
            }

            return h;
        }

        /**
         * Selects the "off" entry.
         */
        public void setDefault(String solverName) {
            combo.setSelectedItem(offChoice);
        }

        public void setEnabled(boolean enabled) {
            combo.setEnabled(enabled);
            label.setEnabled(enabled);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String temp = (String)combo.getSelectedItem();
                    if (temp.equals(offChoice)) {
                        models.putValueToOptionModels("Display", "off");
                    } else if (temp.equals(finalChoice)) {
                        models.putValueToOptionModels("Display", "final");
                    } else {
                        models.putValueToOptionModels("Display", "iter");                        
                    }
                }
            }
        }

        public int addToPanel(MJPanel panel, GridBagConstraints c, int gridy) {
            c.gridx = 0;
            c.gridy = gridy;
            c.insets = initialInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0;
            c.gridwidth = 1;
    
            panel.add(label, c);
    
            c.gridx = 1;
            c.gridy = gridy;
            c.insets = finalInsets;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 1.0;
            c.gridwidth = 3;
    
            panel.add(combo, c);
            ++gridy;
            return gridy;
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void solverChangedAction(String solverName){
            setDisplay();
        }
    }

    /**
     * Display choices whose list depends on the algorithm. There are 5 entries for
     * interior-point-convex or an unset algorithm ("[]"), and only off and final (2 entries)
     * otherwise. The item count of 2 or 5 is how the current state is told apart.
     */
    public class DisplayOptionQuadprog extends OptimGUIOption implements OptimGUI.OptionChangedListener {
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        String offChoice = OptimGUI.getString("choice.off");
        String finalChoice = OptimGUI.getString("choice.final");
        String finalDetailedChoice = OptimGUI.getString("choice.finalDetailed");
        String iterChoice = OptimGUI.getString("choice.iterative");
        String iterDetailedChoice = OptimGUI.getString("choice.iterativeDetailed");
        
        private MJLabel label = new MJLabel(OptimGUI.getString("label.levelOfDisplay")); // label to the left of the combo
        
        public void optionChanged(String field_name, Object value) {
            setDisplay();
        }

        /**
         * Called on Algorithm changes and solver changes to grow or shrink the list to match the
         * algorithm.
         */
        public void setDisplay() {
            String algOption = models.getCompleteOptionModelValue("Algorithm");
            if (algOption.equals("interior-point-convex") || algOption.equals("[]")) {
                // Grows the list only from the 2-entry state, so repeated calls do not add
                // duplicates.
                if (combo.getItemCount() == 2) {
                    // add entries combo box
                    combo.addItem(finalDetailedChoice);
                    combo.addItem(iterChoice);
                    combo.addItem(iterDetailedChoice);            
                }
            } else { // other algorithm
                if (combo.getItemCount() == 5) {
                    // Read before removal, because removing the selected entry changes the
                    // selection.
                    int selectionIndex = combo.getSelectedIndex();
                    // remove entries from combo box (so in reverse order)
                    combo.removeItemAt(4);
                    combo.removeItemAt(3);
                    combo.removeItemAt(2);
                    // The old selection was a removed entry (index 2 to 4), so off is selected and
                    // stored explicitly.
                    if (selectionIndex > 1) {
                        combo.setSelectedIndex(0);
                        models.putValueToOptionModels("Display", "off");
                    }
                }
            }
        }

        public Hashtable updateGUI(Hashtable h) {
            // setDefault leaves only off and final in the list and stores Display "off". The
            // values below may then replace it.
            setDefault("");
            if (h.containsKey("Display")) {
                boolean interiorPoint;
                String algOption = models.getModelValue(h, "Algorithm");
                // As in setDisplay, an unset algorithm ("[]") counts as interior-point-convex.
                if (algOption.equals("interior-point-convex") || algOption.equals("[]")) {
                    interiorPoint = true;
                } else {
                    interiorPoint = false;
                }
                String optionValue = models.getModelValue(h, "Display");


                // The detailed and iterative values are accepted only for interior-point-convex.
                if (optionValue.equals("off")) {
                    combo.setSelectedItem(offChoice);
                } else if (optionValue.equals("final")) {
                    combo.setSelectedItem(finalChoice);
                } else if (optionValue.equals("final-detailed") && interiorPoint) {
                    combo.setSelectedItem(finalDetailedChoice);
                } else if (optionValue.equals("iter") && interiorPoint) {
                    combo.setSelectedItem(iterChoice);
                } else if (optionValue.equals("iter-detailed") && interiorPoint) {
                    combo.setSelectedItem(iterDetailedChoice);
               } else { // we got some value that is valid but not one that we should be displaying in the GUI
                    // fall back to "off"
                    combo.setSelectedItem(offChoice);
                    // Writes "off" so the stored option matches what the combo shows.
                    models.putValueToOptionModels("Display", "off");
                }
            }

            return h;
        }

        /**
         * Removes the extra entries and selects the "off" entry.
         */
        public void setDefault(String solverName) {
            // Always returns to the 2-entry state, whatever the algorithm is. Removal runs from
            // the highest index down so the remaining indexes stay valid.
            if (combo.getItemCount() == 5) {
                // remove entries combo box
                combo.removeItemAt(4);
                combo.removeItemAt(3);
                combo.removeItemAt(2);
                
            }
            combo.setSelectedItem(offChoice);
            // Written explicitly, because selecting off fires no item event when off is already
            // selected.
            models.putValueToOptionModels("Display", "off");
        }

        public void setEnabled(boolean enabled) {
            combo.setEnabled(enabled);
            label.setEnabled(enabled);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String temp = (String)combo.getSelectedItem();
                    if (temp.equals(iterChoice)) {
                       models.putValueToOptionModels("Display", "iter");
                    } else if (temp.equals(iterDetailedChoice)) {
                       models.putValueToOptionModels("Display", "iter-detailed");
                    } else if (temp.equals(finalChoice)) {
                        models.putValueToOptionModels("Display", "final");
                    } else if (temp.equals(finalDetailedChoice)) {
                        models.putValueToOptionModels("Display", "final-detailed");
                    } else {
                        models.putValueToOptionModels("Display", "off");
                    }
                }
            }
        }

        public DisplayOptionQuadprog(String commandString) {
            super(commandString);
            super.setOptionFields(new String[]{"Display"});
           
            // Starts in the 2-entry state. setDisplay adds the other three entries when the
            // algorithm allows them.
            combo = new MJComboBox(new Object[]{offChoice, finalChoice});
            OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm",this);
            combo.setName(commandString + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        public int addToPanel(MJPanel panel, GridBagConstraints c, int gridy) {
            c.gridx = 0;
            c.gridy = gridy;
            c.insets = initialInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0;
            c.gridwidth = 1;
    
            panel.add(label, c);
    
            c.gridx = 1;
            c.gridy = gridy;
            c.insets = finalInsets;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 1.0;
            c.gridwidth = 3;
    
            panel.add(combo, c);
            ++gridy;
            return gridy;
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void solverChangedAction(String solverName){
            setDisplay();
        }
    }
}
