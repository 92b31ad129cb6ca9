package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class OptimGUIOptionWidgets {
    private OptimGUI optimGUI;

    private OptimGUIPanels optimGUIPanels;

    private OptimGUIModels models;


    // Insets for option widgets
    private Insets initialInsets = new Insets(0, 10, 5, 0);
    private Insets finalInsets   = new Insets(0, 5,  5, 10);


    // Options map. For easy reference to the instance via its key
    private HashMap<String, OptimGUIOption> allOptionWidgets = new HashMap<String, OptimGUIOption>();

    
    public class FminconInteriorPointHessian extends OptimGUIOption implements ActionListener
    {
        private ComboListener fComboListener = new ComboListener();
        FunctionHandle[] functions;
        FunctionHandle currentFunction = null;
        MJComboBox combo;
        MJPanel panel;
        GridBagConstraints gbc;
        int row;
        int paramStartRow = 0; // for solving row of parameter for GBL
        MJLabel spacerLabel1 = new MJLabel(" ");
        MJLabel spacerLabel2 = new MJLabel(" ");
        MJLabel spacerLabel3 = new MJLabel(" ");
		MJLabel[] spacerLabelArray = new MJLabel[3];
        Vector<MJLabel> addedSpacers = new Vector<MJLabel>();
        Vector<CooperativeWidget> addedCoopWidgets = new Vector<CooperativeWidget>();
        int numExtraItems = 3; // spacer blank rows
        MJLabel label;
        String[] choices;
        String[] functionNames;
        String defaultStr;
        String optionName; // Hessian option name
        
        public FminconInteriorPointHessian(String name,String s,FunctionHandle[] functionHandles, String defaultString)
        {
            // The base constructor registers this widget in allOptionWidgets under name.
            super(name);
            this.optionName = name;
            // This reads the enclosing instance's optimGUI, which must be set before any instance
            // is built.
            resizeSpacerLabels();
            label = new MJLabel(" " + s);
            functions = functionHandles;
            defaultStr = defaultString;
            choices = new String[functions.length];
            functionNames = new String[functions.length];

			spacerLabelArray[0] = spacerLabel1;
			spacerLabelArray[1] = spacerLabel2;
			spacerLabelArray[2] = spacerLabel3;

            for(int i=0; i<functions.length; i++) {
                choices[i] = functions[i].getChoiceLabel();
                functionNames[i] = functions[i].getFunctionName();
                if (functions[i].parameters!=null){
                    for (CooperativeWidget paramWidget: functions[i].parameters) {
                        // Every function's parameter widgets are wired, including hidden ones, and
                        // actionPerformed always reads currentFunction.
                        paramWidget.addActionListener(this);
                    }
                }
            }
            combo = new MJComboBox(choices);
            // functions must be non-empty; the first handle matches the combo box's initial
            // selection.
            currentFunction = functions[0];
            combo.setName(optionName+"ComboBox");
            combo.addItemListener(fComboListener);
        }

        /**
         * Parameters of every function are cleaned up, not just the shown one.
         */
        public void cleanup() {
            int i;
            for(i=0; i<functions.length; i++) {
                if (functions[i].parameters!=null) {
                   for (CooperativeWidget paramWidget: functions[i].parameters) {
                      paramWidget.cleanup();
                   }
            	}
            }
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED is handled, because a selection change also fires DESELECTED for
                // the old item and would otherwise trigger a second action.
                if (e.getStateChange()==ItemEvent.SELECTED) {
                    comboListenerAction(true);
                }
            }
        }


        public void setConditionallyEnabledState(boolean bEnabled) {
            super.setConditionallyEnabledState(bEnabled);
            // Only the parameters of the current function are enabled or disabled; the widgets for
            // hidden functions keep their state.
            this.setEnabled(bEnabled);
        }

        public void setEnabled(boolean b) {
            label.setEnabled(b);
            combo.setEnabled(b);
            if (currentFunction!=null) {
                if (currentFunction.parameters != null){
                    for (CooperativeWidget paramWidget: currentFunction.parameters) {
                        paramWidget.setEnabled(b);
                    }
                }
            }
        }

        // Called when user types in the parameter field associated with a Hessian function,
        // or when user selects a Hessian function from the combo box.
        public void actionPerformed(ActionEvent e) {
            // Store the selected Hessian setting in the option models
            String stateString = currentFunction.getFunctionName();
            // With "lbfgs" the stored value depends on the first parameter (history size). A blank
            // field stores "[]" and a literal "[]" stores plain "lbfgs". Anything else is trimmed
            // and wrapped, so " 10 " stores {'lbfgs' 10}.
            if (currentFunction.getFunctionName().equals("lbfgs")) {
                CooperativeWidget param = currentFunction.parameters[0]; // number of history
                // If nothing then default
                if (param.getValue().trim().equals("")) {
                    stateString = "[]";
                } else if (!param.getValue().equals("[]")) {
                    stateString = "{'lbfgs' "+param.getValue().trim()+"}";
                }
            }
            models.putValueToOptionModels(optionName, stateString);
        }
 
        /**
         * Widgets added by the previous selection are removed first so that reselecting does not
         * stack rows. panel and gbc must already be set by addToPanel.
         */
        public void comboListenerAction(boolean doActionPerformed) {
            int i;
            // Clean up existing widgets
            for(i=0; i<addedSpacers.size(); i++) {
                panel.remove(addedSpacers.elementAt(i));
            }
            addedSpacers.removeAllElements();
            for(i=0; i<addedCoopWidgets.size(); i++) {
                addedCoopWidgets.elementAt(i).removeFromPanel(panel);
            }
            addedCoopWidgets.removeAllElements();

            // If no choice label matches, currentFunction keeps its previous value.
            String str = (String)combo.getSelectedItem();
            for(i=0; i<functions.length; i++) {
                if (str.equals(functions[i].getChoiceLabel())) {
                    currentFunction = functions[i];
                    break;
                }
            }
            int parameterVPadding = 0;
            int nextRow = paramStartRow; // get the current row grid y
            if (currentFunction.parameters != null){ // parameter for user listbox
                for (parameterVPadding = 0; parameterVPadding < currentFunction.parameters.length;
                        parameterVPadding++) {
                    CooperativeWidget param = currentFunction.parameters[parameterVPadding];
                    nextRow = param.addToPanel(panel,gbc,nextRow);
                    addedCoopWidgets.addElement(param);
                }
                if (currentFunction.getFunctionName().equals("lbfgs")) {
                    // A single spacer follows the lbfgs parameter.
                    nextRow = addSpacerRows(nextRow,0);
                }
            } else { // Add three blank sets of rows after the combo box
                // Each pass uses a different spacer label, because adding the same component twice
                // would only move it.
                for (parameterVPadding = 0; parameterVPadding < 3; parameterVPadding++) {
                    nextRow = addSpacerRows(nextRow,parameterVPadding);
                }
            }
             
            panel.validate();
            panel.repaint();
            if (doActionPerformed) {
                actionPerformed(null);
            }
        }
        
        Hashtable updateGUI(Hashtable<String, String> value) 
          {
            // Hessian = (empty field)
            if (models.getModelValue(value,this.optionName).equals("[]")) {
                this.setDefault(""); // set this GUI and the models
            } else { 
                // Hessian = (nonempty field)
                String algorithm = models.getModelValue(value,"Algorithm");
                // If not interior-point
                if (!algorithm.equals("interior-point") && !algorithm.equals("[]")) {
                   if (algorithm.equals("trust-region-reflective")) {   
                     trustRegionHessianCheck(value);
                     // The listener stays attached here, so this writes to the models only if the
                     // selection actually changes.
                     combo.setSelectedItem(defaultStr);
                  } else { // Some other algorithm
                     // The listener is detached so that selecting the default does not run
                     // actionPerformed and write to the models. The widgets are then rebuilt
                     // without that write.
                     combo.removeItemListener(fComboListener);
                     combo.setSelectedItem(defaultStr);
                     combo.addItemListener(fComboListener);
                       // put up widgets for the values
                     comboListenerAction(false);
                    } 	                 
                  } else {
                    String origVal =  interiorPointHessianCheck(value, false);
                    // Reset so that a name matching no handle leaves currentFunction null, and the
                    // null check below then skips every widget and combo update.
                    currentFunction = null;
                    // Brackets, braces, spaces and commas all split tokens, so "{lbfgs, 10}"
                    // yields "lbfgs" then "10". nextToken throws if origVal holds only those
                    // characters.
                    StringTokenizer t = new StringTokenizer(origVal, "[]{} ,"); //commas too
                    String name = t.nextToken(); // get first field name
                    name = fieldToFunctionName(name); //get functionName or CustomFunction 
                    // Unknown names arrive here as "CustomFunction" and only select something if a
                    // handle has that function name.
                    setCurrentFunctionFromName(name); // get suitable combo box selection
                    if (currentFunction != null) {
                       // get parameter values, if the Hessian is not user supplied
                        if (!currentFunction.getFunctionName().equals("user-supplied")) {
                            if (currentFunction.parameters != null) {
                               // e.g. lbfgs has one param
                               for (CooperativeWidget ptoken : currentFunction.parameters) {
                                  // It is possible the user did not add the right number of tokens
                                  // so check hasMoreTokens before using it
                                  if (t.hasMoreTokens()) {
                                      // Tokens are assigned to parameters in order. Extra tokens
                                      // are ignored, and a parameter with no token keeps its
                                      // current value.
                                      ptoken.setValue(t.nextToken());
                                  }
                               }
                            }
                        }
                      combo.setSelectedItem(currentFunction.getChoiceLabel());
                    }
                }
            }
              return value;
        }


         // Given an original field value, get a matching function name, or CustomFunction
        private String fieldToFunctionName(String functionName) {
            for (String com: functionNames) {
                if (functionName.equals(com)) {
                    return functionName;
                }
            }
            // if can't match, return this default one
            return "CustomFunction";
        }

         // Given a functionName, set the current function to the matching handle
        private void setCurrentFunctionFromName(String name) {
           for(int i=0; i<functionNames.length; i++) {
               if (name.equals(functionNames[i])) {
                  currentFunction = functions[i];
                  break;
               }
           }
       }

        public void setDefault(String value){ 

            for(FunctionHandle f : functions)
            {
                if (f.parameters != null) {
                    for (CooperativeWidget param: f.parameters) {
                        param.setDefault();
                    }
                }
            }
            // optimization function model can be "[]" if solver changed
            if (optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverOption(optionName)) {
                // The listener may write the default function to the models while the selection
                // changes. The "[]" written next must come after it so that "[]" wins.
                combo.setSelectedItem(defaultStr);
                // Must set OptimOptions model to []
                models.putValueToOptionModels(optionName, "[]");
            } else {
            	// This solver lacks the option, so the selection changes with the listener
            	// detached and no model is written.
            	combo.removeItemListener(fComboListener);
                combo.setSelectedItem(defaultStr);
                combo.addItemListener(fComboListener);
            }
        }

        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int row) 
        {
            this.panel = panel;
            this.gbc   = gbc;
            this.row   = row;

            this.gbc.gridx  = 0;
            this.gbc.gridy  = this.row;
            // GridBagLayout copies the constraints on add, so gbc can be reused and changed for
            // the next component.
            this.gbc.insets = initialInsets;
            this.gbc.fill   = GridBagConstraints.NONE;
            this.gbc.anchor = GridBagConstraints.LINE_START;
            this.gbc.weightx= 0.;
            this.gbc.gridwidth = 1;
            this.panel.add(label, this.gbc);

            this.gbc.gridx  = 1;
            this.gbc.gridy  = this.row;
            this.gbc.insets = finalInsets;
            this.gbc.fill   = GridBagConstraints.HORIZONTAL;
            this.gbc.anchor = GridBagConstraints.LINE_END;
            this.gbc.weightx= 1.;
            // The combo box spans grid columns 1 through 3.
            this.gbc.gridwidth = 3;
            this.panel.add(combo, this.gbc);
            
            this.row++;

            // Parameter widgets and spacers are laid out starting at this row, directly below the
            // combo box.
            paramStartRow = this.row; // this will get the current grid row

            // Three rows are always reserved below the combo box; for example, row 5 puts the
            // combo at 5 and spacers at 6-8, and returns 9. comboListenerAction then replaces
            // these spacers with the actual layout starting at paramStartRow.
            for (int extraIndex=0; extraIndex < numExtraItems; extraIndex++) {
                this.row = addSpacerRows(this.row,extraIndex);	
            }
           
            comboListenerAction(false);

            this.panel.revalidate();
            this.panel.repaint();

            return this.row;
        }

        // add a fixed number of blank rows in the panel as a spacer.
        private int addSpacerRows(int nextRow,int extraIndex){
            // Insets, fill and anchor are left as the last caller set them.
            gbc.gridx = 0;
            gbc.gridy = nextRow;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            panel.add(spacerLabelArray[extraIndex],gbc);
            addedSpacers.addElement(spacerLabelArray[extraIndex]);
            nextRow++;	
            return nextRow;
        }

        // Make spacerLabels have preferred height same as the height
        // returned by OptimGUI.getCoopWidgetHeight()
        private void resizeSpacerLabels() {

           Dimension spacerDim = spacerLabel1.getPreferredSize();
           spacerDim.height = optimGUI.getCoopWidgetHeight();
           spacerLabel1.setPreferredSize(spacerDim);
           // get the same height for all three
           spacerLabel2.setPreferredSize(spacerDim);
           spacerLabel3.setPreferredSize(spacerDim);
        }
    }
    
    public OptimGUIOption getOption(String key) 
    {
        if (allOptionWidgets.containsKey(key)) {
            return allOptionWidgets.get(key);
        }
        return null;
     }
    
    private Hashtable<String,String> handleIncompatibleValue(Hashtable<String,String> valueMap,
                 String solverName, String parameter, String incompatibleValue, 
                 String explanation, String newVal, String displayedNewVal)
    {
       String str = optimGUIPanels.getOptimSolvers().getSelectedSolver().getSolverName();
       // Nothing changes unless the selected solver is solverName. Otherwise valueMap is returned
       // as given.
       if (str.equals(solverName)) { 
          displayIncompatibleMessage(incompatibleValue, parameter,
               explanation, displayedNewVal, true);
          // The replacement is recorded in the option models, the returned map, and the
          // changed-because-invalid model.
          models.putValueToOptionModels(parameter, newVal);
          valueMap.put(parameter,newVal);
          models.getChangedBecauseInvalidOptionModel().put(parameter, newVal);
       }
       return valueMap;
    }         
    
    
    private void displayIncompatibleMessage(String incompatibleValue,String optionName,
                                            String explanningText,String patchValue, boolean dialog) {
        MessageFormat mf = new MessageFormat(OptimGUI.getString("msg.incompatibleValue"));
        // The option name fills two message arguments, {1} and {3}.
        Object[] mfArguments = {
            getDisplayString(incompatibleValue),
            getDisplayString(optionName),
            explanningText,
            getDisplayString(optionName),
            patchValue
        };
        if (dialog) {
            MJOptionPane.showMessageDialog(optimGUIPanels,
                    mf.format(mfArguments),
                    OptimGUI.getString("title.incompatibleOptionValues"),
                    MJOptionPane.INFORMATION_MESSAGE);
        } else {
            optimGUI.appendResults(mf.format(mfArguments));
        }
    }
    

    /**
     * Base class for checkbox, combo box and editfield widget for OptimGUI options panel
     */
    public abstract class OptimGUIOption {
        String key;
        /**
         * By default an option covers exactly one field, its own key.
         */
        String[] optionFields = new String[1];
        public OptimGUIOption(String key){
            this.key = key;
            // A later option created with the same key replaces this one in the map.
            allOptionWidgets.put(this.key, this);
            optionFields[0] = this.key;
        }

        String getKey(){
            return key;
        }

        void setOptionFields(String[] fields) {
            optionFields = fields;
        }

        String[] getOptionFields() {
            return optionFields;
        }

        void setDefault(String str){}
        
        void setTextForDefaultRadio (String msgString) {}
        
        Hashtable updateGUI(Hashtable<String, String> value) {return value;}

        void setEnabled(boolean b) {}

        boolean isEnabled() {return true;}

        int addToPanel(MJPanel panel, GridBagConstraints gbc, int row) {
            // By default no components are added, but the row still advances by one.
            return ++row;
        }

        void solverChangedAction(String solverChoice) {}

        // Whether the control is conditionally enabled when another particular control is enabled
        boolean bConditionallyEnabledState = true;

        public boolean getConditionallyEnabledState(){
            return bConditionallyEnabledState;
        }
        public void setConditionallyEnabledState(boolean bState) {
            bConditionallyEnabledState = bState;
        }

        public void cleanup(){
            // Do nothing
        }
    }
}
