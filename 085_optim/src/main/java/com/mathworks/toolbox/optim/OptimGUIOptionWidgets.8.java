package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class OptimGUIOptionWidgets {

    private OptimGUI optimGUI;
    private OptimGUIPanels optimGUIPanels;
    private OptimGUIModels models;

    //defines the insets for GridBagConstraints, used throughout
    private Insets initialInsets = new Insets(0, 10, 5, 0),
            finalInsets = new Insets(0, 5, 5, 10);

    public class FminconDerivComboBox extends OptimGUIOption implements OptimGUI.OptionChangedListener {
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        String derivativesApprox = OptimGUI.getString("choice.Approx");
        String derivativesGrad = OptimGUI.getString("choice.Grad");
        String derivativesGradHess = OptimGUI.getString("choice.GradHess");

        public FminconDerivComboBox(String widgetIdentifier) {
            super(widgetIdentifier);
            super.setOptionFields(new String[]{"GradObj", "Hessian"});
            combo = new MJComboBox(new Object[]{derivativesApprox, derivativesGrad, derivativesGradHess});
            OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm", this);
            combo.setName(widgetIdentifier + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        @Override
        public void cleanup() {
            combo.removeItemListener(fComboListener);
            fComboListener = null;
        }

        @Override
        public void optionChanged(String optionName, Object value) {
            if (optionName.equals("Algorithm")) {
                if (value.equals("trust-region-reflective"))
                    trustRegionHessianCheck(models.getCompleteOptionModel());
                else if (value.equals("interior-point") || value.equals("[]"))
                    interiorPointHessianCheck(models.getCompleteOptionModel(), true);
                // Removing the selected Gradient and Hessian choice would leave the combo showing
                // a choice the algorithm no longer offers, so Gradient is selected instead.
                if (addOrRemoveComboStrings(value))
                    combo.setSelectedItem(derivativesGrad);
            }
        }

        // Returns true if the removed "gradient and Hessian" choice was the selected one.
        private boolean addOrRemoveComboStrings(Object algorithm) {
            boolean removedSelected = false;
            // The item-count guards make adding and removing idempotent. The third choice exists
            // only for trust-region-reflective.
            if (algorithm.equals("trust-region-reflective") && combo.getItemCount() == 2) {
                combo.addItem(derivativesGradHess);
            } else if ((algorithm.equals("active-set") || algorithm.equals("interior-point") || algorithm.equals("[]")
                    || algorithm.equals("sqp")) && combo.getItemCount() == 3) {
                int selectedIndex = combo.getSelectedIndex();
                combo.removeItemAt(2);
                if (selectedIndex == 2)
                    removedSelected = true;
            }
            return removedSelected;
        }

        @Override
        public Hashtable updateGUI(Hashtable<String, String> hashtable) {
            String algorithm = models.getModelValue(hashtable, "Algorithm");
            String gradObj = models.getModelValue(hashtable, "GradObj");
            addOrRemoveComboStrings(algorithm);
            // active-set and sqp use GradObj only. interior-point and "[]" first have their
            // Hessian value mapped. Every other algorithm value goes through the trust-region
            // Hessian check, and "on" or "user-supplied" selects the third choice.
            if (!algorithm.equals("active-set") && !algorithm.equals("sqp")) {
                if (!algorithm.equals("interior-point") && !algorithm.equals("[]")) {
                    String hessian = trustRegionHessianCheck(hashtable);
                    if (!hessian.equals("on") && !hessian.equals("user-supplied")) {
                        if (gradObj.equals("on"))
                            combo.setSelectedItem(derivativesGrad);
                        else
                            combo.setSelectedItem(derivativesApprox);
                    } else {
                        combo.setSelectedItem(derivativesGradHess);
                    }
                } else {
                    interiorPointHessianCheck(hashtable, true);
                    if (gradObj.equals("on"))
                        combo.setSelectedItem(derivativesGrad);
                    else
                        combo.setSelectedItem(derivativesApprox);
                }
            } else if (gradObj.equals("on")) {
                combo.setSelectedItem(derivativesGrad);
            } else {
                combo.setSelectedItem(derivativesApprox);
            }
            return hashtable;
        }

        @Override
        public void setDefault(String option) {
            if (combo.getItemCount() == 2)
                combo.addItem(derivativesGradHess);
            combo.setSelectedItem(derivativesApprox);
        }

        @Override
        public void setEnabled(boolean enabled) {
            combo.setEnabled(enabled);
        }

        private class ComboListener implements ItemListener {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    comboAction();
            }
        }

        public void comboAction() {
            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            String selectedItem = (String) combo.getSelectedItem();
            if (selectedItem.equals(derivativesApprox)) {
                models.putValueToOptionModels("GradObj", "[]");
                // Hessian is written only for trust-region-reflective. For other algorithms the
                // Hessian option belongs to another widget.
                if (algorithm.equals("trust-region-reflective"))
                    models.putValueToOptionModels("Hessian", "[]");
            } else if (selectedItem.equals(derivativesGrad)) {
                models.putValueToOptionModels("GradObj", "on");
                if (algorithm.equals("trust-region-reflective"))
                    models.putValueToOptionModels("Hessian", "off");
            } else {
                models.putValueToOptionModels("GradObj", "on");
                // An existing "user-supplied" Hessian is kept rather than overwritten with "on".
                if (!models.getCompleteOptionModelValue("Hessian").equals("user-supplied"))
                    models.putValueToOptionModels("Hessian", "on");
            }
        }

        public MJComboBox getCombo() {
            return combo;
        }
    }

    public class OptionComboBoxWithValidityCheck extends OptionComboBox {
        String[] optimOptions;
        String optionField;
        String solverName;
        String defaultChoice;

        public OptionComboBoxWithValidityCheck(String widgetIdentifier, String solverName, String label, String[] choices, String[] tips, String optionField) {
            // The first tip is the default choice. The tips double as the list of valid model
            // values.
            this(widgetIdentifier, solverName, label, choices, tips, optionField, tips[0]);
        }

        public OptionComboBoxWithValidityCheck(String widgetIdentifier, String solverName, String label, String[] choices, String[] tips, String optionField, String defaultChoice) {
            super(widgetIdentifier, label, choices, tips, defaultChoice, optionField);
            this.optimOptions = tips;
            this.defaultChoice = defaultChoice;
            this.optionField = optionField;
            this.solverName = solverName;
        }

        public Hashtable<String, String> updateGUI(Hashtable<String, String> table) {
            String option = models.getModelValue(table, optionField);
            if (!isValidOption(option)) {    // Bad option for solverName
                // Handle the incompatibility
                table = handleIncompatibleValue(table, solverName, optionField, option, solverName, defaultChoice, getDisplayString(defaultChoice));
            }
            super.updateGUI(table);
            return table;
        }

        private boolean isValidOption(String modelOption) {
            // "[]" means the option is unset and is accepted for every solver.
            if (modelOption.equals("[]"))
                return true;
            for (String opt : optimOptions) {
                if (modelOption.equals(opt))
                    return true;
            }
            return false;
        }
    }

    /**
     * Maps the trust-region values to interior-point ones: "off" becomes "bfgs" and "on" becomes
     * "user-supplied". Any other value is returned unchanged. When the flag is set, the Hessian
     * widget is refreshed from the complete model.
     */
    private String interiorPointHessianCheck(Hashtable<String, String> table, boolean fixFminconInteriorPointHessianOption) {
        String option = models.getModelValue(table, "Hessian");
        if (option.equals("off")) {
            handleIncompatibleValue(table, "fmincon", "Hessian", option, "interior-point", "bfgs", getDisplayString("bfgs"));
            option = "bfgs";
            if (fixFminconInteriorPointHessianOption)
                ((FminconInteriorPointHessian) getOption("Hessian")).updateGUI(models.getCompleteOptionModel());
        } else if (option.equals("on")) {
            handleIncompatibleValue(table, "fmincon", "Hessian", option, "interior-point", "user-supplied", getDisplayString("user-supplied"));
            option = "user-supplied";
            if (fixFminconInteriorPointHessianOption)
                ((FminconInteriorPointHessian) getOption("Hessian")).updateGUI(models.getCompleteOptionModel());
        }
        return option;
    }

    /**
     * Only "[]", "on", "off" and "user-supplied" are valid for trust-region-reflective. Anything
     * else is replaced by "off".
     */
    private String trustRegionHessianCheck(Hashtable<String, String> table) {
        String option = models.getModelValue(table, "Hessian");
        if (!(option.equals("[]") || option.equals("on") ||
                option.equals("off") || option.equals("user-supplied"))) {    // Bad option for trust-region-reflective
            handleIncompatibleValue(table, "fmincon", "Hessian", option, "trust-region-reflective", "off", "off");    // Handle the incompatibility
            option = "off";
        }
        return option;
    }

    public class OptionComboBoxWithExtraFields extends OptimGUIOption implements ActionListener {
        ComboListener fComboListener = new ComboListener();
        FunctionHandle[] functions;
        FunctionHandle currentFunction = null;
        MJComboBox combo;
        MJPanel panel;
        GridBagConstraints gbc;
        int row;
        int paramStartRow = 0;
        //Create a few spacer labels and do this programmatically.
        MJLabel spacerLabel1 = new MJLabel(" "), spacerLabel2 = new MJLabel(" "),
                spacerLabel3 = new MJLabel(" "), spacerLabel4 = new MJLabel(" "),
                label;
        MJLabel[] spacerLabelArray = new MJLabel[4];
        Vector<MJLabel> addedSpacers = new Vector<MJLabel>();
        Vector<CooperativeWidget> addedCoopWidgets = new Vector<CooperativeWidget>();
        int numExtraRows = 0;
        String[] choices;
        String[] functionNames;
        String defaultStr, defaultValue, optionName, widgetName;

        public OptionComboBoxWithExtraFields(String widgetIdentifier, String label, FunctionHandle[] functions, String defaultStr,
                                             String defaultValue, int numExtraRows) {
            this(widgetIdentifier, label, functions, defaultStr, defaultValue, numExtraRows, widgetIdentifier);
        }

        public OptionComboBoxWithExtraFields(String widgetIdentifier, String labelString, FunctionHandle[] functions, String defaultStr,
                                             String defaultValue, int numExtraRows, String optionName) {
            super(widgetIdentifier);
            this.optionName = optionName;
            this.widgetName = widgetIdentifier;
            super.setOptionFields(new String[]{this.optionName});
            // Spacers take the cooperative widget height, so a spacer row is as tall as a
            // parameter row.
            resizeSpacerLabels();
            this.label = new MJLabel(labelString);
            this.functions = functions;
            this.defaultStr = defaultStr;
            this.defaultValue = defaultValue;
            this.choices = new String[functions.length];
            this.functionNames = new String[functions.length];

            spacerLabelArray[0] = spacerLabel1;
            spacerLabelArray[1] = spacerLabel2;
            spacerLabelArray[2] = spacerLabel3;
            spacerLabelArray[3] = spacerLabel4;

            this.numExtraRows = numExtraRows;

            for (int i = 0; i < functions.length; i++) {
                this.choices[i] = functions[i].getChoiceLabel();
                this.functionNames[i] = functions[i].getFunctionName();
                // Every parameter widget reports edits to this widget, which then rewrites the
                // option value.
                if (this.functions[i].parameters != null) {
                    for (CooperativeWidget widget : this.functions[i].parameters)
                        widget.addActionListener(this);
                }
            }
            combo = new MJComboBox(choices);
            combo.setName(this.widgetName + "ComboBox");
            // The first function is the initial selection, so functions must not be empty.
            currentFunction = functions[0];
            combo.addItemListener(fComboListener);
            
        }
        
        @Override
        public void cleanup() {
            for (int i=0;i<functions.length;i++) {
                if (this.functions[i].parameters != null) {
                    for (CooperativeWidget widget : this.functions[i].parameters) {
                        widget.cleanup();
                    }
                }
            }
            combo.removeItemListener(fComboListener);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    comboListenerAction(true);
            }
        }

        public void setConditionallyEnabledState(boolean state) {
            super.setConditionallyEnabledState(state);
            // The combo, its label and the current parameters are enabled together with the
            // option.
            setEnabled(state);
        }

        public void setEnabled(boolean enabled) {
            label.setEnabled(enabled);
            combo.setEnabled(enabled);
            if (currentFunction != null) {
                if (currentFunction.parameters != null) {
                    for (CooperativeWidget widget : currentFunction.parameters)
                        widget.setEnabled(enabled);
                }
            }
        }

        public boolean isEnabled() {
            return combo.isEnabled();
        }

        /**
         * Called for every edit of a parameter widget and, with a null event, after a combo
         * change. It rewrites the whole option from the current function and its parameters.
         */
        public void actionPerformed(ActionEvent a) {
            String value;
            if (currentFunction.parameters == null)
                value = currentFunction.getFunctionName();
            else {
                if (currentFunction.getFunctionName().equals("CustomFunction")) {
                    value = currentFunction.parameters[0].getValue();
                    if (value.trim().equals("")) value = "[]";
                } else {
                    // Builds a cell-array string, for example "{ foo, [1], [2] }" for function foo
                    // with parameter values 1 and 2.
                    String paramString = "{ " + currentFunction.getFunctionName();
                    String valueString = "";
                    for (CooperativeWidget widget : currentFunction.parameters)
                        valueString = valueString + ", [" + widget.getValue() + "]";
                    if (valueString.trim().equals("")) valueString = "[]";
                    value = paramString + valueString + " }";
                }
            }
            // A value equal to the default is stored as "[]", which this code treats as an unset
            // option.
            if (value.equals(defaultValue))
                value = "[]";
            models.putValueToOptionModels(optionName, value);
        }

        // Parameter: Whether to put default values into models.
        public void comboListenerAction(boolean modelChange) {
            // Remove as many extra spacers as were previously added.
            for (int i = 0; i < addedSpacers.size(); i++)
                panel.remove(addedSpacers.elementAt(i));
            addedSpacers.removeAllElements();

            // Remove all previously displayed controls.
            for (int i = 0; i < addedCoopWidgets.size(); i++)
                addedCoopWidgets.elementAt(i).removeFromPanel(panel);
            addedCoopWidgets.removeAllElements();			// Clear the control-added vector.

            // Find the chosen function based on the selected combo item,
            String selected = (String)combo.getSelectedItem();
            // If no label matches, the previous function stays current.
            for (FunctionHandle fh : functions) {
                if (selected.equals(fh.getChoiceLabel())) {
                    currentFunction = fh;
                    break;
                }
            }

            // Paint any "parameter" widgets displayed for the function. Note that there may be none.
            int parameterRow = paramStartRow;
            if (currentFunction.parameters != null) {
                for (int j = 0; j < currentFunction.parameters.length; j++) {
                    CooperativeWidget p = currentFunction.parameters[j];
                    parameterRow = p.addToPanel(panel, gbc, parameterRow);
                    // New parameter widgets follow the combo's enabled state.
                    p.setEnabled(combo.isEnabled());
                    addedCoopWidgets.addElement(p);
                }
            }

            // Add the proper number of extra spacer rows.
            int numRows = (paramStartRow + numExtraRows) - parameterRow;
            for (int i = 0; i < numRows; i++)
                parameterRow = addSpacerRows(parameterRow, i);

            // Lay out and repaint the panel so the changed rows are shown.
            panel.validate();
            panel.repaint();

            // Ensure that any default values for controls are put in the models, but only
            // when the user explicitly changes the command combo choice.
            if (modelChange)
                actionPerformed(null);
        }

        Hashtable updateGUI(Hashtable hashtable) {
            // An absent key means the option is at its default, so the widget is reset instead of
            // parsed.
            if (hashtable.containsKey(optionName))
                updateGUIActionNotDefault(((String) hashtable.get(optionName)).trim());
            else
                initWidget();
            return hashtable;
        }

        private void updateGUIActionNotDefault(String choice) {

            currentFunction = null;
            // Brackets, braces, spaces and commas are all delimiters, so "{ foo, [1], [2] }"
            // yields the tokens foo, 1 and 2. A parameter value containing any of these characters
            // is split into several tokens.
            StringTokenizer tokenizer = new StringTokenizer(choice, "[]{} ,");
            // An unknown first token is treated as a custom function, and the whole string is then
            // handed to that function's first parameter.
            String fieldName = fieldToFunctionName(tokenizer.nextToken());
            setCurrentFunctionFromName(fieldName);

            if (currentFunction != null) {
                // Parameter values are set before the combo selection because selecting a
                // different item fires the item listener, which writes the model back from the
                // current parameter values.
                if (fieldName.equals("CustomFunction"))
                    currentFunction.parameters[0].setValue(choice);
                else if (currentFunction.parameters != null) {
                    for (CooperativeWidget widget : currentFunction.parameters) {
                        // Parameters with no matching token keep their previous value.
                        if (tokenizer.hasMoreTokens())
                            widget.setValue(tokenizer.nextToken());
                    }
                }
                combo.setSelectedItem(currentFunction.getChoiceLabel());
            }
        }

        private String fieldToFunctionName(String fieldFunctionName) {
            for (String functionName : functionNames) {
                if (fieldFunctionName.equals(functionName))
                    return fieldFunctionName;
            }
            return "CustomFunction";
        }

        private void setCurrentFunctionFromName(String functionName) {
            // currentFunction stays null when no name matches, and the caller then leaves the
            // combo unchanged.
            for (int index = 0; index < functionNames.length; index++) {
                if (functionName.equals(functionNames[index])) {
                    currentFunction = functions[index];
                    break;
                }
            }
        }

        public void setDefault(String option) {
            String defaultLocal = option;
            // An empty option means use this widget's own default label.
            if (option.equals(""))
                defaultLocal = defaultStr;

            for (FunctionHandle fh : functions) {
                if (fh.parameters != null) {
                    for (CooperativeWidget widget : fh.parameters)
                        widget.setDefault();
                }
            }
            // For the current solver's own widget, the listener is left attached, and "[]" is
            // written afterwards so it overrides whatever the listener stored.
            if (optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverWidget(widgetName)) {  // Solver combo
                combo.setSelectedItem(defaultLocal);
                models.putValueToOptionModels(optionName, "[]");

            } else {
                // Select the default without triggering the combo listener
                combo.removeItemListener(fComboListener);
                combo.setSelectedItem(defaultLocal);
                combo.addItemListener(fComboListener);
            }
        }

        /**
         * The default is selected with the listener attached, so this selection can write to the
         * models.
         */
        public void initWidget() {
            combo.setSelectedItem(defaultStr);
            // Call setDefault() on all handles parameters
            for (FunctionHandle fh : functions) {
                if (fh.parameters != null) {
                    for (CooperativeWidget widget : fh.parameters)
                        widget.setDefault();
                }
            }
        }

        /**
         * The label goes in column 0 and the combo spans columns 1 to 3. numExtraRows spacer rows
         * are reserved below it. For example, at row 4 with 2 extra rows, the combo is on row 4,
         * parameters start on row 5, and 7 is returned.
         */
        public int addToPanel(MJPanel panel, GridBagConstraints c, int row) {
            this.panel = panel;
            gbc = c;
            this.row = row;

            gbc.gridx = 0;
            gbc.gridy = this.row;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            this.panel.add(label, gbc);

            gbc.gridx = 1;
            gbc.gridy = this.row;
            gbc.insets = finalInsets;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 1.0;
            gbc.gridwidth = 3;
            this.panel.add(combo, gbc);

            this.row++;
            paramStartRow = this.row;

            // Add a spacer row for each possible extra widget.
            for (int i = 0; i < numExtraRows; i++)
                this.row = addSpacerRows(this.row, i);

            /* set active option */
            comboListenerAction(false);
            this.panel.revalidate();
            this.panel.repaint();
            return this.row;
        }

        /**
         * indexInVec must be below 4, the size of spacerLabelArray, so numExtraRows can be at most
         * 4.
         */
        private int addSpacerRows(int paramRow, int indexInVec) {
            // Add one spacer row and return the next free row.
            gbc.gridx = 0;
            gbc.gridy = paramRow;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            panel.add(spacerLabelArray[indexInVec], gbc);
            addedSpacers.addElement(spacerLabelArray[indexInVec]);
            return ++paramRow;
        }

        private void resizeSpacerLabels() {
            Dimension d = spacerLabel1.getPreferredSize();
            d.height = optimGUI.getCoopWidgetHeight();
            spacerLabel1.setPreferredSize(d);
            spacerLabel2.setPreferredSize(d);
            spacerLabel3.setPreferredSize(d);
            spacerLabel4.setPreferredSize(d);
        }

        /**
         * Returns null when no choice label matches or the function has no parameter with that
         * identifier.
         */
        public CooperativeWidget getCooperativeWidget(String comboName, String widgetName) {
            CooperativeWidget widget = null;
            FunctionHandle handle = null;
        
            // Find the function handle chosen by comboName
            for (FunctionHandle f : functions) {
              if (comboName.equals(f.getChoiceLabel())) {
                handle = f;
                break;
              }
            }
            if (handle != null) {
              // Check if chosen function has the requested parameter
              for (CooperativeWidget p : handle.parameters) {
                if (p.getWidgetIdentifier().equals(widgetName)) {
                  widget = p;
                  break;
                }
              }
            }
        return widget;
        }

    }

}
