package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJOptionPane;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Hashtable;

/**
 * Option widgets whose combo items or stored values depend on other option values; each widget
 * writes its choice to the shared option models.
 */
public class OptimGUIOptionWidgets {
    private OptimGUIPanels optimGUIPanels;
    private OptimGUIModels models;
    
    /**
     * One entry per value of a controlling option: comboStrings are the display items offered for
     * that value, comboValues are the model values checked for compatibility, and
     * defaultValue/defaultString give the fallback. The arrays are stored as given, not copied.
     */
    public class ControllingValueAndOptions {
        private String controllingValue;
        private String[] comboStrings, comboValues;
        private String defaultValue;
        private String defaultString;
    
        public ControllingValueAndOptions(String controllingValue, String[] comboStrings, String[] comboValues, String defaultValue, String defaultString) {
            this.controllingValue = controllingValue;
            this.comboStrings = comboStrings;
            this.comboValues = comboValues;
            this.defaultValue = defaultValue;
            this.defaultString = defaultString;
        }
    
        public String getControllingValue() {
            return controllingValue;
        }
    
        public String[] getComboStrings() {
            return comboStrings;
        }
    
        public String[] getComboValues() {
            return comboValues;
        }
    
        public String getDefaultValue() {
            return defaultValue;
        }
    
        public String getDefaultString() {
            return defaultString;
        }
    }
    
    public class LsqAlgorithmComboBox extends OptimGUIOption {
        private MJComboBox combo;

        private ComboListener fComboListener  = new ComboListener();

        String fTrustRegionReflectiveStr = OptimGUI.getString("choice.trustRegionReflective");
        String fLevenbergMarquardtStr = OptimGUI.getString("choice.LM");
        
        String solverName;

        public LsqAlgorithmComboBox(String optionName, String solverName) {
            super(optionName);
            super.setOptionFields(new String[] {"Algorithm", "LargeScale"});
            combo = new MJComboBox(new Object[]{fTrustRegionReflectiveStr,fLevenbergMarquardtStr});
            this.solverName = solverName;

            combo.setName(optionName + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        /**
         * Selects the combo item matching the Algorithm value; an unknown value is
         * replaced by trust-region-reflective.
         */
        public Hashtable updateGUI(Hashtable<String, String> displayedOptions) {
            String Algorithm = models.getModelValue(displayedOptions, "Algorithm");
            
            // A "[]" Algorithm value is shown as trust-region-reflective, because that is the
            // default.
            if (Algorithm.equals("[]") || Algorithm.equals("trust-region-reflective") || Algorithm.equals("levenberg-marquardt")) {
                if (Algorithm.equals("levenberg-marquardt")) {
                    combo.setSelectedItem(fLevenbergMarquardtStr);
                } else {
                    combo.setSelectedItem(fTrustRegionReflectiveStr);    
                }
            } else {
                // Any other value is passed to handleIncompatibleValue, which may return a changed
                // table. The combo then shows the default either way.
                displayedOptions = handleIncompatibleValue(displayedOptions, solverName, 
                        "Algorithm", Algorithm, solverName, "trust-region-reflective",
                        OptimGUI.getString("choice.trustRegionReflective"));
                combo.setSelectedItem(fTrustRegionReflectiveStr);
            }

            return displayedOptions;
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent ie) {
                // 1 is ItemEvent.SELECTED. Deselection events are ignored, so a change of item
                // writes the models only once.
                if(ie.getStateChange() == 1) {
                    if (((String)combo.getSelectedItem()).equals(fTrustRegionReflectiveStr)) {
                        // Trust-region-reflective is the default, so it is stored as "[]".
                        // LargeScale is cleared only on this branch; choosing Levenberg-Marquardt
                        // leaves it unchanged.
                        models.putValueToOptionModels("Algorithm", "[]");
                        models.putValueToOptionModels("LargeScale", "[]");
                    } else {
                        models.putValueToOptionModels("Algorithm", "levenberg-marquardt");
                    }
                }
            }
        }

        /**
         * The argument is ignored; the default is always trust-region-reflective.
         */
        public void setDefault(String defaultString) {
            combo.setSelectedItem(fTrustRegionReflectiveStr);
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void setEnabled(boolean b) {
            combo.setEnabled(b);
        }
    }
    
    /**
     * A combo whose items depend on the current value of a controlling option (see
     * setControllingOption and setControllerOptionsArray).
     */
    public class VariableComboBox extends OptionComboBoxWithExtraFields implements OptimGUI.OptionChangedListener {
        private String controllingOption;
        private String controllingOptionDefaultValue;
        ControllingValueAndOptions[] controllingValueAndOptionsArray;
    
        String key;

        /**
         * Key is passed to super and also used when reporting incompatible values.
         */
        public VariableComboBox(String optionName, String defaultOption, 
                                FunctionHandle functionHandles[], 
                                String defaultFunctionHandleString,
                                int functionHandleType, 
                                String key) {
            super(optionName, defaultOption, functionHandles, 
                    defaultFunctionHandleString,"[]", 
                    functionHandleType, key);   
            
            this.key = key;

            combo.setName(optionName + "ComboBox");
        }
        
        /**
         * Registers with the GUI, so a change to the controlling option calls optionChanged and
         * refills the items.
         */
        public void setControllingOption(String controllingOption, String controllingOptionDefaultValue) {
            this.controllingOption = controllingOption;
            this.controllingOptionDefaultValue = controllingOptionDefaultValue; 
            
            OptimGUI.getOptimGUI().registerInterestInOptionChanging(this.controllingOption, this);
        }
        
        /**
         * Builds the model string for the current function and writes it to the models.
         */
        public void actionPerformed(ActionEvent e) {
            int i;
            String str = "";
            String strToPutToOptionModels = "";
                if (currentFunction.parameters == null) {
                // default object
                    str = currentFunction.getFunctionName();
                } else if ((currentFunction.getFunctionName()).equals("CustomFunction")) {
                    str = currentFunction.parameters[0].getValue();
                    if ((str.trim()).equals("")) {
                        // empty custom input is taken as the default value []
                        str = "[]";
                    }
                } else {
                    // A named function with parameters becomes a cell string. For example, "foo"
                    // with values 1 and 2 gives "{ foo, [1], [2] }".
                    str = "{ " + currentFunction.getFunctionName() ;
                    String params = "";
                    for (i = 0; i < currentFunction.parameters.length ;i++) {
                        params = params + ", " + "[" + currentFunction.parameters[i].getValue() + "]";
                    }
                    if ((params.trim()).equals("")) {
                        params = "[]";
                    }
                    str = str + params + " }";
                }
                // A value equal to the default for the current controller value is stored as "[]",
                // so the model keeps the default rather than an explicit copy.
                if (str.equals(getDefaultValue())) {
                    str = "[]";
                }
            strToPutToOptionModels = str;
            models.putValueToOptionModels(optionName, strToPutToOptionModels);
        }
        
        private String getDefaultValue() {
            // Needs controllingOption to be set. The default is the one for the controller's
            // current model value.
            return this.getControllingValueAndOptions(models.getCompleteOptionModelValue(controllingOption)).getDefaultValue();
        }
        
        /**
         * An absent or "[]" value resets the items and the widget. Any other value is shown, then
         * checked against the controlling option.
         */
        public Hashtable updateGUI(Hashtable displayedOptions) {
            if (displayedOptions.containsKey(this.optionName) ) {
                String varComboModelValue = (String) displayedOptions.get(this.optionName);
                varComboModelValue = varComboModelValue.trim();
                if (varComboModelValue.equals("[]")) {
                    setDefault(""); 
                    super.initWidget();  
                } else {
                    super.updateGUIActionNotDefault(varComboModelValue);
                    String solver = optimGUIPanels.getOptimSolvers().getSelectedSolver().getSolverName();
                    String controllingModelValue = models.getModelValue(displayedOptions, controllingOption); 
                    
                    if (!isCompatibleOption(controllingModelValue, varComboModelValue)) {
                        ControllingValueAndOptions cvo = this.getControllingValueAndOptions(controllingModelValue);// used for the controlling model value
                        // The message names the controller and its value, and the default offered
                        // is the one for that controller value.
                        displayedOptions = handleIncompatibleValue(displayedOptions, solver, key, varComboModelValue,
                                getDisplayString(this.controllingOption) + ": " + getDisplayString(controllingModelValue), 
                                cvo.getDefaultValue(),
                                cvo.getDefaultString());
                    }
                }
            } else {
                setDefault("");    
                super.initWidget();  
            }
            return displayedOptions;
        }
        
        public void setDefault(String defaultString) {

            // The listener is detached while the items are rebuilt, so clearing and refilling the
            // combo does not write to the models.
            combo.removeItemListener(fComboListener);
            combo.removeAllItems();
             
            // Initial items come from the controller's default value, not its current value.
            ControllingValueAndOptions cvo = this.getControllingValueAndOptions(controllingOptionDefaultValue);// used for the default initial value
            String[] comboStrings = cvo.getComboStrings();
            for (int i = 0; i < comboStrings.length; i++) {
                combo.addItem(comboStrings[i]); 
            }
            combo.addItemListener(fComboListener);
            
            super.setDefault(defaultString);
        }
        
        private boolean selectedItemStillAnOption(String selectedItem, String[] items) {
            for (int j = 0; j < items.length; j++) {
                if (selectedItem.equals(items[j])) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * A "[]" model value means the controller's default value. If no entry matches, the last
         * entry examined is returned (null when the array is empty).
         */
        public ControllingValueAndOptions getControllingValueAndOptions(String modelValue) {
            ControllingValueAndOptions cvo = null;
            
            if (modelValue.equals("[]")) {
                modelValue = controllingOptionDefaultValue;
            }
            
            for (int i = 0; i < controllingValueAndOptionsArray.length; i++) {
                cvo = controllingValueAndOptionsArray[i]; 
                if (modelValue.equals(cvo.getControllingValue())) {
                    return cvo;
                }
            }
            System.out.println("Error: could not find controller");  
            // should never occur else configuration error
            return cvo;
        }
        
        
        public void setControllerOptionsArray(ControllingValueAndOptions[] controllerHashtable) {
            this.controllingValueAndOptionsArray = controllerHashtable;
        }
    
        /**
         *  Refreshes the combo items when the solver changes.
         */
        public void solverChangedAction(String solverName) {
            // The solver name is not used; the items are rebuilt from the controlling option's
            // current value.
            updateComboItems(controllingOption);
        }
        
        /** The controller must already be set.
         *  Refills the combo with the items allowed by the current controller value and
         *  keeps the selection if it is still available; otherwise, unless the selection
         *  was a default or the controller is custom, the user is told it is incompatible.
         */
        private void updateComboItems(String controllerName) {
            // The value is read from controllingOption. controllerName is used only in the
            // displayed message.
            String controllerValue = models.getCompleteOptionModelValue(controllingOption);
            
            combo.removeItemListener(fComboListener);
            // The selection must be read before removeAllItems, which discards it.
            String selectedItem = (String) combo.getSelectedItem();
            combo.removeAllItems();

            ControllingValueAndOptions cvo = getControllingValueAndOptions(controllerValue);// used for the current value
            String[] comboStrings = cvo.getComboStrings();
            for (int i = 0; i < comboStrings.length; i++) {
                combo.addItem(comboStrings[i]); 
            }
            
            
            // The old selection is kept only if the same display string is offered for the new
            // controller value.
            if (selectedItemStillAnOption(selectedItem, comboStrings)) {
                combo.setSelectedItem(selectedItem);
            } else {
                // A default selection is left to be picked up; any other selection that is
                // no longer available is reported to the user.
                if (!selectedWasADefault(selectedItem) && !controllerValue.equalsIgnoreCase("custom")) { 
                    String currentAlgorithmMessage = getDisplayString(controllerName)+
                            ": " + getDisplayString(cvo.getControllingValue()); 
                    String defaultString = cvo.getDefaultString();
                    String optionStr = getDisplayString(key);
                    
                    displayIncompatibleMessage(selectedItem,optionStr,currentAlgorithmMessage,defaultString, false);
                }
            }
            
            /*
             * If the widget belongs to the selected solver, update the alias models.
             */
            if (optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverWidget(widgetName)) {
                super.comboListenerAction(true);
            }
                
            // The listener is reattached last, so none of the item changes above reach the models
            // through it.
            combo.addItemListener(fComboListener);
        }
        
        /**
         * Compares model values (comboValues), not display strings.
         */
        private boolean isCompatibleOption(String controllingModelValue, 
                String variableComboModelValue) {
            /*
             * The current solver is not taken into consideration here.
             * Always compatible when defaults are picked
             */
            if (variableComboModelValue.equals("[]")) {
                return true;
            }
 
            /*
             * In the default state of the controller, the value of the controller is not checked.
             */
            if (controllingModelValue.equals(controllingOptionDefaultValue)) {
                return true;
            } 

            if (controllingModelValue.equals("[]")) {
                controllingModelValue = controllingOptionDefaultValue;
            }
            String cmpStrings[] = ((this.getControllingValueAndOptions(controllingModelValue)).getComboValues());
            for (int i=0; i<cmpStrings.length; i++) {
                if (variableComboModelValue.equals(cmpStrings[i])) {
                    return true; // compatible
                }
            }
            
            /*
             * Not allowed for the current controller: it is incompatible only if it is one
             * of the values allowed for the default controller value; otherwise it is not
             * checked and taken as compatible.
             */
            cmpStrings = ((this.getControllingValueAndOptions(controllingOptionDefaultValue)).getComboValues());
            for (int i=0; i<cmpStrings.length; i++) {
                if (variableComboModelValue.equals(cmpStrings[i])) {
                    return false; 
                }
            }
            
            return true;
        }

        /** This combo reacts when the controlling option changes
         * 
         */
        public void optionChanged(String widgetName, Object value) {
            // Only changes to this widget's own controlling option trigger a refill.
            if (widgetName.equals(this.controllingOption)) {
                updateComboItems(controllingOption);
            }
        }
        
        /**
         * True if the item is the default display string of any controller value, not only the
         * current one.
         */
        private boolean selectedWasADefault(String selectedItem) {
            for (int i = 0; i < controllingValueAndOptionsArray.length; i++) {
                if (selectedItem.equals(controllingValueAndOptionsArray[i].getDefaultString())) {
                    return true; 
                }
            }
            return false;
        }
    }

    public class LinprogAlgorithmComboBox extends OptimGUIOption {
        private MJComboBox combo;

        private ComboListener fComboListener  = new ComboListener();

        String fInterPointStr = OptimGUI.getString("choice.interiorPointLegacy");
        String fDualSimplexStr = OptimGUI.getString("choice.dualSimplex");
        
        public LinprogAlgorithmComboBox(String optionName) {
        	super(optionName);
            super.setOptionFields(new String[] {"Algorithm", "LargeScale"});

            combo = new MJComboBox(new Object[]{fDualSimplexStr,fInterPointStr});

            combo.setName(optionName + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        /**
         * Selects the combo item matching the Algorithm value.
         */
        public Hashtable updateGUI(Hashtable displayedOptions) {
            // Any value other than interior-point-legacy, including unknown ones, is shown as dual
            // simplex without an incompatibility report.
            if (models.getModelValue(displayedOptions,"Algorithm").equals("interior-point-legacy")) {
                combo.setSelectedItem(fInterPointStr);
            } else {
                combo.setSelectedItem(fDualSimplexStr);    
            }

            return displayedOptions;
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent ie) {
                if(ie.getStateChange() == 1) {
                    if (((String)combo.getSelectedItem()).equals(fInterPointStr)) {
                        models.putValueToOptionModels("Algorithm", "interior-point-legacy");
                    } else {
                        models.putValueToOptionModels("Algorithm", "dual-simplex");
                    }
                    // LargeScale is cleared whichever algorithm is picked.
                    models.putValueToOptionModels("LargeScale", "[]");
                }
            }
        }

        public void setDefault(String defaultString) {
            combo.setSelectedItem(fDualSimplexStr);
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void setEnabled(boolean b) {
            combo.setEnabled(b);
        }
    }
    
    public class FsolveAlgorithmComboBox  extends OptimGUIOption {
        private MJComboBox combo;

        private ComboListener fComboListener = new ComboListener();

        String fTrustRegionReflectiveStr = OptimGUI.getString("choice.trustRegion");
        String fTrustRegionDoglegStr = OptimGUI.getString("choice.trustRegionDogleg");
        String fLMStr = OptimGUI.getString("choice.LM");

        public FsolveAlgorithmComboBox(String optionName) {
            super(optionName); 

            super.setOptionFields(new String[] {"Algorithm"});

            combo = new MJComboBox(new Object[]{fTrustRegionDoglegStr,fTrustRegionReflectiveStr,fLMStr});
            combo.setSelectedItem(fTrustRegionDoglegStr);

            combo.setName(optionName + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        /**
         * Selects the combo item matching the Algorithm value; an unknown value is
         * replaced by trust-region-dogleg.
         */
        public Hashtable updateGUI(Hashtable<String, String> displayedOptions) {
            String Algorithm = models.getModelValue(displayedOptions, "Algorithm");
            // Values outside the four accepted ones are reported, with trust-region-dogleg offered
            // as the replacement.
            if (!(Algorithm.equals("[]") || Algorithm.equals("trust-region-reflective") || 
                    Algorithm.equals("levenberg-marquardt") || Algorithm.equals("trust-region-dogleg"))) {
                displayedOptions = handleIncompatibleValue(displayedOptions, "fsolve",
                        "Algorithm", Algorithm, "fsolve", "trust-region-dogleg",
                        OptimGUI.getString("choice.trustRegionDogleg"));
            }
            // The original value is tested here, so after an unknown value is reported the else
            // branch shows dogleg.
            if (Algorithm.equals("trust-region-reflective")) {
                combo.setSelectedItem(fTrustRegionReflectiveStr);    
            } else if (Algorithm.equals("levenberg-marquardt")) {
                combo.setSelectedItem(fLMStr);
            } else {
                combo.setSelectedItem(fTrustRegionDoglegStr);    
            }
            
            return displayedOptions;
        }
        
        /**
         * Acts only when fsolve is the selected solver. The new algorithm is then written to the
         * models, to the displayed table and to the changed-because-invalid record.
         */
        private Hashtable<String, String> settingAlgorithmWarning(Hashtable<String, String> displayedOptions,
                String warningMessage, String previousAlgorithm, String newAlgorithm) {
            String solverDisplay = optimGUIPanels.getOptimSolvers().getSelectedSolver().getSolverName();
            
            if (solverDisplay.equals("fsolve")) {
                MessageFormat formatter = new MessageFormat(warningMessage);
                // {0} refers to the previous algorithm, and {1} to the new one.
                Object[] args = { previousAlgorithm, newAlgorithm };
                MJOptionPane.showMessageDialog(optimGUIPanels, 
                        formatter.format(args), OptimGUI.getString("title.obsoleteOption"), 
                        MJOptionPane.INFORMATION_MESSAGE);            
                
                models.putValueToOptionModels("Algorithm", newAlgorithm);
                displayedOptions.put("Algorithm", newAlgorithm);
                
                Hashtable<String, String> changedBecauseInvalidOptionModel = models.getChangedBecauseInvalidOptionModel();
                changedBecauseInvalidOptionModel.put("Algorithm",newAlgorithm);
            }
            return displayedOptions;
        }

        /**
         * Only the exact string "on" counts as large scale.
         */
        private boolean isLargeScale() {
            String largeScale = models.getCompleteOptionModelValue("LargeScale");
            if (largeScale.equals("on")) {
                return true;
            }
            return false;
        }

        public void setDefault(String defaultString) {
            combo.setSelectedItem(fTrustRegionDoglegStr);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent ie) {
                if(ie.getStateChange() == 1) {
                    comboListenerAction();
                }
            }
        }

        private void comboListenerAction() {
            String selectedItem = (String)combo.getSelectedItem();
            if (selectedItem.equals(fTrustRegionReflectiveStr)) {
                models.putValueToOptionModels("Algorithm", "trust-region-reflective");
            } else if (selectedItem.equals(fTrustRegionDoglegStr)) {
                // Dogleg is the default, so it is stored as "[]".
                models.putValueToOptionModels("Algorithm", "[]");
            } else {
                models.putValueToOptionModels("Algorithm", "levenberg-marquardt");
            }
            // LargeScale is cleared after every choice.
            models.putValueToOptionModels("LargeScale", "[]");
        }

        public void setEnabled(boolean b) {
            combo.setEnabled(b);
        }

        public MJComboBox getCombo() {
            return combo;
        }
    }    
    
    public class FminuncDerivComboBox extends OptimGUIOption implements OptimGUI.OptionChangedListener {
        private MJComboBox combo;        

        private ComboListener fComboListener= new ComboListener();
        
        String derivativesApprox = OptimGUI.getString("choice.Approx");
        String derivativesGrad = OptimGUI.getString("choice.Grad");
        String derivativesGradHess = OptimGUI.getString("choice.GradHess");
        
        public FminuncDerivComboBox(String optionName) {
            super(optionName);    
            super.setOptionFields(new String[] { "GradObj", "Hessian" });
       
            combo = new MJComboBox(new Object[]{derivativesApprox, derivativesGrad, derivativesGradHess});
            
            OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm",this);
            
            combo.setName(optionName + "ComboBox");
            combo.addItemListener(fComboListener);
        }
        
        /**
         * After cleanup, combo changes no longer reach the models, and the listener reference is
         * dropped.
         */
        public void cleanup() {
            combo.removeItemListener(fComboListener);
            fComboListener = null;          
        }

        /**
         * The item count tracks whether the gradient-and-Hessian item is present: 3 with it, 2
         * without. Only "trust-region" adds it and only "off" removes it; other values leave the
         * items as they are.
         */
        public void optionChanged(String widgetName, Object value) {
            if (widgetName.equals("Algorithm")) {
                // the gradient-and-Hessian item is only offered for trust-region
                if (value.equals("trust-region")) {
                    if (combo.getItemCount()==2) {
                        combo.addItem(derivativesGradHess);
                     }
                } else if (value.equals("off")) {
                    if (combo.getItemCount()==3) {
                        // need to reset the selection
                        int i = combo.getSelectedIndex();
                        combo.removeItemAt(2);
                        if (i==2) {
                            combo.setSelectedIndex(1);
                            comboAction();
                        }
                    }   
                }
            }
        }

        public Hashtable updateGUI(Hashtable<String, String> displayedOptions) {
            String Algorithm = models.getModelValue(displayedOptions, "Algorithm");
            String GradObj = models.getModelValue(displayedOptions, "GradObj");

            /* Bring the combo items in line with the current algorithm. */
            optionChanged("Algorithm",Algorithm);
            
            String Hessian = models.getModelValue(displayedOptions, "Hessian");
            if (Hessian.equals("[]") || Hessian.equals("on") || Hessian.equals("off") || Hessian.equals("user-supplied")) {
                
            } else {
                // An unrecognised Hessian value is reported with "off" as the replacement and
                // treated locally as "off" when choosing the item.
                handleIncompatibleValue(displayedOptions, "fminunc",
                        "Hessian", Hessian, "fminunc", "off", "off");
                Hessian = "off";
            }
            // The gradient-and-Hessian item is selected only under trust-region, which is the only
            // algorithm for which it is present.
            if ((Hessian.equals("on") || Hessian.equals("user-supplied")) && Algorithm.equals("trust-region")) {
                combo.setSelectedItem(derivativesGradHess);                
            } else if (GradObj.equals("on")) {
                combo.setSelectedItem(derivativesGrad);
            } else {
                combo.setSelectedItem(derivativesApprox);
            }
            
            return displayedOptions;
        }
        
        public void setDefault(String defaultString) {
            // restore the third item if it was removed
            if (combo.getItemCount() == 2) {
                combo.addItem(derivativesGradHess);
            }
            combo.setSelectedItem(derivativesApprox);
        }
        
        public void setEnabled(boolean b) {
            combo.setEnabled(b);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent ie) {
                if(ie.getStateChange() == 1) {
                    comboAction();  
                }
            }
        }
        
        public void comboAction() {
            
            String selectedItem = (String)combo.getSelectedItem();
            if (selectedItem.equals(derivativesApprox)) {
                // Approximation clears both options back to their defaults.
                models.putValueToOptionModels("GradObj", "[]");
                models.putValueToOptionModels("Hessian", "[]");
            } else if (selectedItem.equals(derivativesGrad)) {
                models.putValueToOptionModels("GradObj", "on");
                models.putValueToOptionModels("Hessian", "off");
            } else {
                models.putValueToOptionModels("GradObj", "on");
                // An existing "user-supplied" Hessian is kept rather than being overwritten with
                // "on".
                if (!(models.getCompleteOptionModelValue("Hessian")).equals("user-supplied")) {
                    models.putValueToOptionModels("Hessian", "on");    
                }
            } 
        }

        public MJComboBox getCombo() {
            return combo;
        }
    }
}
