package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.toolbox.optim.widgets.LabeledFunctionHandleTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Creates and manages the option widgets of the optimization GUI.
 */
public class OptimGUIOptionWidgets {
    private OptimGUI optimGUI;
    private OptimGUIPanels optimGUIPanels;
    private OptimGUIModels models;
    /**
     * Insets of top 0, left 5, bottom 5 and right 10 are used for the ScalarChooser text field and
     * slider cells. This one instance is assigned to each GridBagConstraints that uses it.
     */
    private Insets finalInsets = new Insets(0, 5, 5, 10);

    /**
     * Combo box strings, values and defaults that apply while a controlling
     * option has a given value.
     */
    public class ControllingValueAndOptions {
        /**
         * The combo arrays below are parallel: comboStrings[i] is the displayed text for
         * comboValues[i]. defaultString is the displayed text for defaultValue. The arrays are
         * stored and returned by reference, not copied.
         */
        private String controllingValue;
        private String[] comboStrings;
        private String[] comboValues;
        private String defaultValue;
        private String defaultString;

        public ControllingValueAndOptions(String controllingValue, String[] comboStrings, String[] comboValues,
                String defaultValue, String defaultString) {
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

    /**
     * Set up the 'CreationFcn' option
     */
    private void createCreationFcnWidget() {

        // Set up components used in combo box
        LabeledFunctionHandleTextField creationFcnCustom =
            new LabeledFunctionHandleTextField(
                    "CreationFcnCustom",
                    OptimGUI.getString("label.functionName"),
                    "@YourFcnNameHere");
        // The custom entry uses the value "CustomFunction" here. In the controlled value lists it
        // appears as "@YourFcnNameHere", the same text the custom text field starts with.
        FunctionHandle [] handles = {
            new FunctionHandle(OptimGUI.getString("choice.useProblemDependentDefault"), "[]"),
            new FunctionHandle(OptimGUI.getString("choice.uniform"), "@gacreationuniform"),
            new FunctionHandle(OptimGUI.getString("choice.feasiblePopulation"), "@gacreationlinearfeasible"),
            new FunctionHandle(OptimGUI.getString("choice.nonlinFeasPopulation"), "@gacreationnonlinearfeasible"),
            new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", creationFcnCustom)};

        // Create the GUI combo box
        VariableComboBox creationFcn =
            new VariableComboBox(
                    "CreationFcn",
                    OptimGUI.getString("option.creationFcn"),
                    handles,
                    OptimGUI.getString("choice.useProblemDependentDefault"),
                    1,
                    "CreationFcn");

        // Save the controlled values
        String[] comboStringsForDouble = {
                OptimGUI.getString("choice.useProblemDependentDefault"),
                OptimGUI.getString("choice.uniform"),
                OptimGUI.getString("choice.feasiblePopulation"),
                OptimGUI.getString("choice.nonlinFeasPopulation"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForDouble = {
                "[]",
                "@gacreationuniform",
                "@gacreationlinearfeasible",
                "@gacreationnonlinearfeasible",
                "@YourFcnNameHere"};
        // With PopulationType "doubleVector", all five choices are offered and the
        // problem-dependent default "[]" is selected.
        ControllingValueAndOptions uniformDOUBLE = new ControllingValueAndOptions("doubleVector",
                                                                                  comboStringsForDouble,
                                                                                  comboValuesForDouble,
                                                                                  "[]",
                                                                                  OptimGUI.getString("choice.useProblemDependentDefault"));

        String[] comboStringsForBit = {
                OptimGUI.getString("choice.uniform"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForBit = {
                "@gacreationuniform",
                "@YourFcnNameHere"};
        // With PopulationType "bitstring", only uniform creation or a custom function is offered,
        // defaulting to uniform.
        ControllingValueAndOptions uniformBIT = new ControllingValueAndOptions("bitstring",
                                                                               comboStringsForBit,
                                                                               comboValuesForBit,
                                                                               "@gacreationuniform",
                                                                               OptimGUI.getString("choice.uniform"));

        String[] comboStringsForCustom = {
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForCustom = {
                "@YourFcnNameHere"};
        // With PopulationType "custom", a custom function is the only choice offered.
        ControllingValueAndOptions uniformCUSTOM = new ControllingValueAndOptions("custom",
                                                                                 comboStringsForCustom,
                                                                                 comboValuesForCustom,
                                                                                 "@YourFcnNameHere",
                                                                                 OptimGUI.getString("choice.custom"));

        creationFcn.setControllerOptionsArray(new ControllingValueAndOptions[] {uniformDOUBLE,
                                                                               uniformBIT,
                                                                               uniformCUSTOM});
        // Ties the offered choices to the PopulationType option, passing "doubleVector" as its
        // controlling value.
        creationFcn.setControllingOption("PopulationType", "doubleVector");

        // Add the display string for this option
        setDisplayStrings(new String[] {
            "doubleVector", OptimGUI.getString("choice.doubleVector"),
            "bitstring", OptimGUI.getString("choice.bitString"),
            "CreationFcn", OptimGUI.getString("option.creationFcnNoColon"),
            "@gacreationlinearfeasible", OptimGUI.getString("choice.feasiblePopulation"),
            "@gacreationnonlinearfeasible", OptimGUI.getString("choice.nonlinFeasPopulation"),
            "custom", OptimGUI.getString("choice.custom"),
            "@gacreationuniform", OptimGUI.getString("choice.uniform")});

    }



    /**
     * Set up the 'MutationFcn' option
     */
    private void createMutationFcnWidget() {
        // Set up components used in combo box
        LabeledSlider mutationFcnScale = new LabeledSlider(
                "MutationFcnScale",
                OptimGUI.getString("label.scale"),
                1.0, 0.0, 10.0);
        LabeledSlider mutationFcnShrink = new LabeledSlider(
                "MutationFcnShrink",
                OptimGUI.getString("label.shrink"),
                1.0, -1.0, 3.0);
        LabeledSlider mutationFcnRate = new LabeledSlider(
                "MutationFcnRate",
                OptimGUI.getString("label.rate"),
            .01, 0.0, 1.0);
        LabeledFunctionHandleTextField mutationFcnCustom =
            new LabeledFunctionHandleTextField(
                    "MutationFcnCustom",
                    OptimGUI.getString("label.functionName"),
                    "@YourFcnNameHere");
        // The Gaussian entry carries the scale and shrink sliders and the uniform entry carries
        // the rate slider, so each slider belongs only to the choice it is listed with.
        FunctionHandle [] handles = {
            new FunctionHandle(OptimGUI.getString("choice.useProblemDependentDefault"), "[]"),
            new FunctionHandle(OptimGUI.getString("choice.gaussian"), "@mutationgaussian", mutationFcnScale, mutationFcnShrink),
            new FunctionHandle(OptimGUI.getString("choice.uniform"), "@mutationuniform", mutationFcnRate),
            new FunctionHandle(OptimGUI.getString("choice.adaptfeas"), "@mutationadaptfeasible"),
            new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", mutationFcnCustom)};

        // Create the GUI combo box
        VariableComboBox mutationFcn =
            new VariableComboBox("MutationFcn",
                                 OptimGUI.getString("option.mutationFcn"),
                                 handles,
                                 OptimGUI.getString("choice.useProblemDependentDefault"),
                                 4,
                                 "MutationFcn");


        // Save the controlled values
        String[] comboStringsForDouble = {
                OptimGUI.getString("choice.useProblemDependentDefault"),
                OptimGUI.getString("choice.gaussian"),
                OptimGUI.getString("choice.uniform"),
                OptimGUI.getString("choice.adaptfeas"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForDouble = {
                "[]",
                "@mutationgaussian",
                "@mutationuniform",
                "@mutationadaptfeasible",
                "@YourFcnNameHere"};
        ControllingValueAndOptions uniformDOUBLE = new ControllingValueAndOptions("doubleVector",
                                                                                  comboStringsForDouble,
                                                                                  comboValuesForDouble,
                                                                                  "[]",
                                                                                  OptimGUI.getString("choice.useProblemDependentDefault"));

        // The bitstring set offers only uniform mutation or a custom function.
        String[] comboStringsForBit = {
                OptimGUI.getString("choice.uniform"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForBit = {
                "@mutationuniform",
                "@YourFcnNameHere"};
        ControllingValueAndOptions uniformBIT = new ControllingValueAndOptions("bitstring",
                                                                               comboStringsForBit,
                                                                               comboValuesForBit,
                                                                               "@mutationuniform",
                                                                               OptimGUI.getString("choice.uniform"));

        String[] comboStringsForCustom = {
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForCustom = {
                "@YourFcnNameHere"};
        ControllingValueAndOptions uniformCUSTOM = new ControllingValueAndOptions("custom",
                                                                                 comboStringsForCustom,
                                                                                 comboValuesForCustom,
                                                                                 "@YourFcnNameHere",
                                                                                 OptimGUI.getString("choice.custom"));

        mutationFcn.setControllerOptionsArray(new ControllingValueAndOptions[] {uniformDOUBLE,
                                                                               uniformBIT,
                                                                               uniformCUSTOM});
        mutationFcn.setControllingOption("PopulationType", "doubleVector");

        // Add the display string for this option
        setDisplayStrings(new String[] {
            "MutationFcn", OptimGUI.getString("option.mutationFcnNoColon"),
            "@mutationgaussian", OptimGUI.getString("choice.gaussian"),
            "@mutationadaptfeasible", OptimGUI.getString("choice.adaptfeas"),
            "@mutationuniform", OptimGUI.getString("choice.uniform")});
    }

    /**
     * Set up the 'CrossoverFcn' option
     */
    private void createCrossoverFcnWidget(String name, String crossoverTypeString, String crossoverTypeValue) {
        // Set up components used in combo box
        LabeledSlider crossoverFcnIntermediate = new LabeledSlider(
                name+"Intermediate",
                OptimGUI.getString("label.ratio"),
                1.0, 0.0, 1.0);
        LabeledSlider crossoverFcnHeuristic = new LabeledSlider(
                name+"Heuristic",
                OptimGUI.getString("label.ratio"),
                1.2, 0.0, 2.0);
        LabeledFunctionHandleTextField crossoverFcnCustom =
            new LabeledFunctionHandleTextField(
                    name+"Custom",
                    OptimGUI.getString("label.functionName"),
                    "@YourFcnNameHere");
        FunctionHandle [] handles = {
            new FunctionHandle(OptimGUI.getString("choice.useProblemDependentDefault"), "[]"),
            new FunctionHandle(OptimGUI.getString("choice.scattered"), "@crossoverscattered"),
            new FunctionHandle(OptimGUI.getString("choice.singlePoint"), "@crossoversinglepoint"),
            new FunctionHandle(OptimGUI.getString("choice.twoPoint"), "@crossovertwopoint"),
            new FunctionHandle(OptimGUI.getString("choice.intermediate"), "@crossoverintermediate", crossoverFcnIntermediate),
            new FunctionHandle(OptimGUI.getString("choice.heuristic"), "@crossoverheuristic", crossoverFcnHeuristic),
            new FunctionHandle(OptimGUI.getString("choice.arithmetic"), "@crossoverarithmetic"),
            new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", crossoverFcnCustom)};

        // Create the 'CrossoverFcn' combo box
        VariableComboBox crossoverFcn =
            new VariableComboBox(name,
                                 OptimGUI.getString("option.crossoverFcn"),
                                 handles,
                                 crossoverTypeString,
                                 2,
                                 "CrossoverFcn");

        // Save the controlled values
        String[] comboStringsForDouble = {
                OptimGUI.getString("choice.useProblemDependentDefault"),
                OptimGUI.getString("choice.scattered"),
                OptimGUI.getString("choice.singlePoint"),
                OptimGUI.getString("choice.twoPoint"),
                OptimGUI.getString("choice.intermediate"),
                OptimGUI.getString("choice.heuristic"),
                OptimGUI.getString("choice.arithmetic"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForDouble = {
                "[]",
                "@crossoverscattered",
                "@crossoversinglepoint",
                "@crossovertwopoint",
                "@crossoverintermediate",
                "@crossoverheuristic",
                "@crossoverarithmetic",
                "@YourFcnNameHere"};
        // Only the doubleVector set takes its default from the caller. The bitstring and custom
        // sets use fixed defaults.
        ControllingValueAndOptions uniformDOUBLE = new ControllingValueAndOptions("doubleVector",
                                                                                  comboStringsForDouble,
                                                                                  comboValuesForDouble,
                                                                                  crossoverTypeValue,
                                                                                  crossoverTypeString);

        // The bitstring set drops the problem-dependent default, intermediate, heuristic and
        // arithmetic choices.
        String[] comboStringsForBit = {
                OptimGUI.getString("choice.scattered"),
                OptimGUI.getString("choice.singlePoint"),
                OptimGUI.getString("choice.twoPoint"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForBit = {
                "@crossoverscattered",
                "@crossoversinglepoint",
                "@crossovertwopoint",
                "@YourFcnNameHere"};
        ControllingValueAndOptions uniformBIT = new ControllingValueAndOptions("bitstring",
                                                                               comboStringsForBit,
                                                                               comboValuesForBit,
                                                                               "@crossoverscattered",
                                                                               OptimGUI.getString("choice.scattered"));

        String[] comboStringsForCustom = {
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForCustom = {
                "@YourFcnNameHere"};
        ControllingValueAndOptions uniformCUSTOM = new ControllingValueAndOptions("custom",
                                                                                 comboStringsForCustom,
                                                                                 comboValuesForCustom,
                                                                                 "@YourFcnNameHere",
                                                                                 OptimGUI.getString("choice.custom"));

        crossoverFcn.setControllerOptionsArray(new ControllingValueAndOptions[] {uniformDOUBLE,
                                                                               uniformBIT,
                                                                               uniformCUSTOM});
        crossoverFcn.setControllingOption("PopulationType", "doubleVector");

        // Add the display string for this option
        setDisplayStrings(new String[] {
            "CrossoverFcn", OptimGUI.getString("option.crossoverFcnNoColon"),
            "[]", OptimGUI.getString("choice.useProblemDependentDefault"),
            "@crossoverscattered", OptimGUI.getString("choice.scattered"),
            "@crossoversinglepoint", OptimGUI.getString("choice.singlePoint"),
            "@crossovertwopoint", OptimGUI.getString("choice.twoPoint"),
            "@crossoverintermediate", OptimGUI.getString("choice.intermediate"),
            "@crossoverheuristic", OptimGUI.getString("choice.heuristic"),
            "@crossoverarithmetic", OptimGUI.getString("choice.arithmetic")});
    }



    /**
     * Set up the 'AnnealingFcn' option
     */
    private void createAnnealingFcnWidget() {

        // Set up components used in combo box
        LabeledFunctionHandleTextField annealingFcnCustom =
            new LabeledFunctionHandleTextField(
                    "AnnealingFcnCustom",
                    OptimGUI.getString("label.functionName"),
                    "@YourFcnNameHere");
        FunctionHandle [] handles = {
            new FunctionHandle(OptimGUI.getString("choice.annealingFast"), "@annealingfast"),
            new FunctionHandle(OptimGUI.getString("choice.annealingBoltz"), "@annealingboltz"),
            new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", annealingFcnCustom)};

        // Create the GUI combo box
        VariableComboBox annealingFcn =
            new VariableComboBox("AnnealingFcn",
                                 OptimGUI.getString("label.AnnealingFcn"),
                                 handles,
                                 OptimGUI.getString("choice.annealingFast"),
                                 1,
                                 "AnnealingFcn");

        String[] comboStringsForDouble = {
                OptimGUI.getString("choice.annealingFast"),
                OptimGUI.getString("choice.annealingBoltz"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForDouble = {
                "@annealingfast",
                "@annealingboltz",
                "@YourFcnNameHere"};
        // Annealing is keyed on a DataType option with "double" and "custom" values. There is no
        // bitstring set here.
        ControllingValueAndOptions uniformDOUBLE = new ControllingValueAndOptions("double",
                                                                                  comboStringsForDouble,
                                                                                  comboValuesForDouble,
                                                                                  "@annealingfast",
                                                                                  OptimGUI.getString("choice.annealingFast"));

        String[] comboStringsForCustom = {
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForCustom = {
                "@YourFcnNameHere"};
        ControllingValueAndOptions uniformCUSTOM = new ControllingValueAndOptions("custom",
                                                                                 comboStringsForCustom,
                                                                                 comboValuesForCustom,
                                                                                 "@YourFcnNameHere",
                                                                                 OptimGUI.getString("choice.custom"));

        annealingFcn.setControllerOptionsArray(new ControllingValueAndOptions[] {uniformDOUBLE,
                                                                               uniformCUSTOM});
        // Ties the annealing choices to DataType, passing "double" as its controlling value.
        annealingFcn.setControllingOption("DataType", "double");

        // Add the display string for this option
        setDisplayStrings(new String[] {
            "AnnealingFcn", OptimGUI.getString("label.AnnealingFcnNoColon"),
            "@annealingfast", OptimGUI.getString("choice.annealingFast"),
            "@annealingboltz", OptimGUI.getString("choice.annealingBoltz")});

    }




    /**
     * Each SolverOption should update itself based on the options
     * hashtable provided.
     *
     * @param changedByUser the option values to apply
     */
    public void updateGUIOptionsAndResetModel(Hashtable<String,String> changedByUser) {
        // The first model update receives a shallow copy, so changes it makes to that table do not
        // reach changedByUser, which is applied to the widgets next.
        Hashtable<String,String> options = (Hashtable<String,String>)changedByUser.clone();
        models.updateCompleteOptionsModel(options);

        // Update the solver-dependent widgets.
        OptimGUISolvers.Solver solver = optimGUIPanels.getOptimSolvers().getSelectedSolver();
        updateSolverOptionWidgets(changedByUser, solver);

        // Runs after the widget pass, so changedByUser is the last set of values written to the
        // model.
        models.updateCompleteOptionsModel(changedByUser);

        // Conditionally disable/enable widgets according to whether this is an option for the solver.
        solver.enableConditionally();
        // Plot functions are skipped by solverChangedAction in the widget loop and are refreshed
        // here instead, after the conditional enabling. The cast assumes the "PlotFcns" option is
        // a PlotFunctions.
        PlotFunctions plotFcns = (PlotFunctions)(getOption("PlotFcns"));
        plotFcns.reallyUpdateGUI(changedByUser);

        models.transferChangedBecauseInvalidToChangedOptionModel();
        // The busy signal is cleared only when every preceding step completes without throwing.
        optimGUI.setBusySignal(false);
    }

    // Update all the solver-dependent option widgets
    public void updateSolverOptionWidgets(Hashtable<String,String> changedByUser,
                                          OptimGUISolvers.Solver solver) {
        // The updating flag is raised around the loop and lowered only after the last option has
        // been updated.
        optimGUI.setOptionsUpdating(true);
        for (OptimGUIOption option : solver.getAllSolverOptionWidgets()){
            option.updateGUI(changedByUser);
            // Every solver option except PlotFunctions receives solverChangedAction with an empty
            // string.
            if (! (option instanceof PlotFunctions))
                option.solverChangedAction("");
        }
        optimGUI.setOptionsUpdating(false);
    }
    
    
    
    // Scalar option edited through a text field and a slider spanning [lowerBound, upperBound]
    public class ScalarChooser extends DefaultWithRadios implements ChangeListener, ActionListener {

        /**
         * This holds the slider index (0..1000000), not the double shown to the user; convert with
         * intToDouble.
         */
        protected int value;
        MJSlider slider;
        DefaultRadioTextField textField;
        double lowerBound, upperBound;

        public ScalarChooser(String name, String label, double currentValue, double lowerBound, double upperBound, String defaultString) {
            super(name, label, defaultString);
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            // The initial index is computed before the slider exists, because the slider is built
            // from it. A currentValue outside the bounds gives an out-of-range starting index.
            value = doubleToInt(currentValue);

            //Create the slider
            slider = new MJSlider(0, 1000000, value);
            slider.setName(name+"Slider");
            Dimension prefSize = slider.getPreferredSize();
            // Only the preferred width is forced to 40; the height keeps the component's own
            // preferred value.
            prefSize.width = 40;
            slider.setPreferredSize(prefSize);

            // The text field belongs to the superclass, so text set here is what the superclass
            // displays and reads.
            textField = super.getTextField();
            prefSize = textField.getPreferredSize();
            prefSize.width = 40;
            textField.setPreferredSize(prefSize);
            textField.setText(valueToText(value));

            slider.addChangeListener(this);
            textField.addActionListener(this);
            // Add focus listener so when text field loses focus, it gets updated also
            textField.addFocusListener(new FocusAdapter() {
                 public void focusLost(FocusEvent e) {
                    // Losing focus commits the typed text the same way Enter does. The event
                    // argument is never read, so null is acceptable.
                    ScalarChooser.this.actionPerformed(null);
                }
            });

        }

        public void cleanup() {
            // Removes every focus listener on the text field, including the commit-on-focus-loss
            // adapter, not only the ones this class added.
            for (FocusListener listener : textField.getFocusListeners())
                textField.removeFocusListener(listener);
        }


        //This method is required by ChangeListener.
        public void stateChanged(ChangeEvent e) {
            setInternalValue(slider.getValue());
        }

        // This method is required by ActionListener.
        public void actionPerformed(ActionEvent e) {
            try {
                // Double.valueOf throws on unparsable text and setInternalValue throws on an
                // out-of-range index. Either way the catch below restores the text of the last
                // accepted value, and the option is not updated.
                setInternalValue(textToValue(textField.getText()));
            } catch (Exception ex) {
                // revert to last acceptable value
                textField.setText(valueToText(value));
            }
        }

        // called when value is set in text or slider field
        // throws IllegalArgumentException if not valid
        protected void setInternalValue(int intValue) throws IllegalArgumentException {
            if (intValue >= slider.getMinimum()&& intValue <= slider.getMaximum()) {
                // The equality check ends the feedback loop. slider.setValue fires stateChanged,
                // which calls back here with the same index; because value was already assigned,
                // that call does nothing, so updateOptionAction runs once per real change.
                if (intValue != value) {
                    value = intValue;
                    String displayedValueString = valueToText(value);
                    textField.setText(displayedValueString);
                    slider.setValue(value);

                    // notify that the option was updated
                    super.updateOptionAction();
                }
            } else {
                throw new IllegalArgumentException();
            }
        }

        // parses the text as a double and
        // converts it into the slider's index value
        protected int textToValue(String textFromField) {
            return doubleToInt(Double.valueOf(textFromField));
        }

        // converts the slider's index value
        // into the text of the double it stands for
        protected String valueToText(int value) {
            return Double.toString(intToDouble(value));
        }

        // takes in a double x in the range and
        // converts into the slider's index value
        private int doubleToInt(double x) {
            // Maps x in [lowerBound, upperBound] onto slider steps 0..1000000, truncating toward
            // zero. With bounds 0 and 10, x = 1.0 gives 100000 and x = 2.5 gives 250000. Values
            // outside the bounds give indexes outside 0..1000000, which setInternalValue rejects.
            // The bounds must differ, or the division has no finite result.
            return (int)(1000000 * (x-lowerBound) / (upperBound-lowerBound));
        }

        // converts a slider index value i into the double range
        private double intToDouble(int i) {
            // Inverse of doubleToInt; the arithmetic is in double, so i times the span cannot
            // overflow int. With bounds 0 and 10, i = 100000 gives 1.0. A round trip can lose
            // precision: in [0, 1], 0.0000005 maps to index 0 and is shown back as "0.0".
            return lowerBound + i * (upperBound-lowerBound)/1000000;
        }

        /**
         * Add contents to main panel of GUI.
         * @param panel parent panel to add to.
         * @param gc contents are added via GridBagConstraints objects
         * @param row row to start adding at
         * @return the next free row, as returned by the superclass
         */
        public int addToPanel(MJPanel panel, GridBagConstraints gc, int row) {
            int nextRow = super.addToPanel(panel, gc, row);

            // Textfield
            nextRow--;
            gc.gridx = 2; gc.gridy = nextRow; gc.insets = finalInsets;
            gc.fill = GridBagConstraints.HORIZONTAL; gc.anchor = GridBagConstraints.LINE_END; gc.weightx = 1; gc.gridwidth = 1;
            panel.add(textField, gc);

            // Slider
            gc.gridx = 3; gc.gridy = nextRow; gc.insets = finalInsets;
            gc.fill = GridBagConstraints.HORIZONTAL; gc.anchor = GridBagConstraints.LINE_END; gc.weightx = 1; gc.gridwidth = 1;
            panel.add(slider, gc);

            // Returns the row after the shared one.
            return ++nextRow;
        }

    } // END class ScalarChooser


} // end class OptimGUIOptionWidgets
