package com.mathworks.toolbox.optim;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.LightweightHelpPanel;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.optim.widgets.OptimGUIProblemFieldWidget;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Maps combo box entries to Solver objects and reapplies the chosen solver's panels, defaults and
 * option dependencies.
 */
public class OptimGUISolvers  
{ 	
    private Matlab fMatlab;
    /**
     * Keyed by the combo box item string.
     */
    private HashMap<String, Solver> allSolversByCombo = new HashMap<String, Solver>();
    private MJComboBox fSolverCombo;
    private OptimGUIPanels optimGUIPanels;
    private OptimGUI optimGUI;
    private OptimGUIModels models;

    private class SolverChoiceListener implements ItemListener {
        public void itemStateChanged(ItemEvent e){ 
            // A combo box selection change also fires a DESELECTED event for the previous item.
            // Reacting only to SELECTED keeps the solver switch from running twice.
            if(e.getStateChange() == ItemEvent.SELECTED){
                solverChoiceChangedAction(true);
            }
        }
    };

    public void solverChoiceChangedAction(boolean fromChoiceListener) {
        optimGUI.setBusySignal(true);
        // This runs first so the panels and the "solver" entry in the problem model already
        // reflect the new choice before needToResetDefaults is asked about it.
        String solver = solverChanged();
        boolean resetDefaults = optimGUIPanels.needToResetDefaults(solver);

        /* Reset the options to their defaults when a new solver is chosen
         * from the combo box and the panels require it */
        if(fromChoiceListener && resetDefaults){
            // Both option models are emptied before the reset request, so no earlier choice
            // survives in them. Display is then put back as "off".
            models.clearCompleteOptionModel();
            models.clearChangedOptionModel();
            fMatlab.fevalConsoleOutput("optimguiswitchyard",
                                       new Object[] {"resetOptions"}, 0, (CompletionObserver) null);
            models.putValueToOptionModels("Display", "off");
            OptimGUIOptionWidgets widgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOptionWidgets.PlotFunctions plotFcns = 
                (OptimGUIOptionWidgets.PlotFunctions) widgets.getOption("PlotFcns");
            // The plot function widgets are redrawn from the emptied complete model, so they match
            // the reset state.
            plotFcns.reallyUpdateGUI(models.getCompleteOptionModel()); // Resets GUI
        }
        
        Solver selectedSolver = getSelectedSolver();
        // Only a combo-driven change may reset defaults. Programmatic calls always pass false, so
        // the current option values are kept.
        if (fromChoiceListener) {
            selectedSolver.solverSelectedActions(resetDefaults);
        } else {
            selectedSolver.solverSelectedActions(false);
        }
        fSolverCombo.requestFocus();
        // Cleared after the solver's own selection actions, so option changes those actions make
        // are not counted.
        OptimGUI.getOptimGUI().setOptionsChangedSinceNewSolverWasSelected(false); 
        optimGUI.setBusySignal(false);
    }

    public String solverChanged() 
    {
        LightweightHelpPanel helpPanel = optimGUIPanels.getHelpPanel();
        Solver newSolver = getSelectedSolver();
        optimGUIPanels.updateProblemPanel(newSolver);
        optimGUIPanels.updateMiddlePanel(newSolver);
        String solver = newSolver.getSolverName();
        helpPanel.displayTopic(newSolver.getMapFile(),
                               newSolver.getHelpTopic());
        models.putValueToProblemModel("solver", solver);
        return solver;
    }

    public Solver getSelectedSolver() {
        return getSolver((String) fSolverCombo.getSelectedItem());
    }

    public String getSolverName() {
        return getSolver((String) fSolverCombo.getSelectedItem()).getSolverName();
    }
    
    /**
     * Returns null for an item that was never registered or for no selection. getSelectedSolver
     * then returns null and getSolverName throws NullPointerException.
     */
    private Solver getSolver(String selectedItem) {
        if (allSolversByCombo.containsKey(selectedItem)) {
            return ((Solver) allSolversByCombo.get(selectedItem));
        } else {
            return null;
        }
    }

    /**
     * The constructor always overwrites the field's initial true.
     */
    public class RunInfo {
        boolean bAllowRunToBePaused = true;

        public RunInfo(boolean allowRunToBePaused) {
            this.bAllowRunToBePaused = allowRunToBePaused;
        }

        public boolean getAllowRunToBePaused() {
            return bAllowRunToBePaused;
        }
    }

    private class QuadprogSolver extends Solver implements OptimGUI.OptionChangedListener {

        private QuadprogSolver(String solverName, 
                               String solverDisplayName, 
                               OptimGUIGroup [] problemGroups,
                               OptimGUIGroup [] optionGroups,
                               String helpTopic,
                               RunInfo runInfo) {
            super(solverName,                        // name
                  solverDisplayName,                 // display name
                  problemGroups,                     // problem controls
                  optionGroups,                      // option controls
                  "optim",                           // map file
                  helpTopic,                         // help topic
                  runInfo
                  );

            // Registered in the constructor, so optimGUI must already be set when solvers are
            // built. Each constructed instance adds another listener.
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);

            super.addOptionsInProblemPanels(OptimGUIOptionWidgets.getOptimGUIOptionWidgets().getOption("QuadprogAlgorithm"));
        }

        public void optionChanged(String optionName, Object value) {
            if (optionName.equals("Algorithm")) {
                algorithmChangedAction();
            }           
            if (optionName.equals("PrecondBandWidth")) {
                // Passing false means an unset Algorithm keeps MaxPCGIter and TolPCG disabled.
                trustRegionMaxTolPCGDefaultZeroAction(false);
            }
        }
	
        public void enableConditionally() {
            algorithmChangedAction();
        }

        /**
         * Any Algorithm other than "trust-region-reflective", including an unset one, takes the
         * else branch. That branch gives TolCon a default and enables linear inequalities. The
         * trust-region branch blanks and disables TolCon and enables only the start point.
         */
        private void algorithmChangedAction() {
            OptimGUIOptionWidgets options = 
                OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption tolFun = 
                options.getOption("TolFun");
            OptimGUIOptionWidgets.OptimGUIOption tolX = 
                options.getOption("TolX");
            OptimGUIOptionWidgets.OptimGUIOption tolCon = 
                options.getOption("TolCon");
            OptimGUIOptionWidgets.OptimGUIOption hessMult = 
                options.getOption("HessMult");
            OptimGUIOptionWidgets.OptimGUIOption typicalx = 
                options.getOption("TypicalX");
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth = 
                options.getOption("PrecondBandWidth");

            String alg = models.getCompleteOptionModelValue("Algorithm");

            OptimGUIProblemWidgets problemW = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemWidgets.ProblemPanelRow lin_inequalites =  
                problemW.getProblemPanelRow("PRLinInEqu");
            OptimGUIProblemWidgets.ProblemPanelRow startPoint =  
                problemW.getProblemPanelRow("PRStartPointWithRadio");

            if (alg.equals("trust-region-reflective")) {
                tolX.setTextForDefaultRadio("100*eps");
                tolX.setConditionallyEnabledState(true);
                tolFun.setTextForDefaultRadio("100*eps");
                tolFun.setConditionallyEnabledState(true);
                tolCon.setTextForDefaultRadio("");
                tolCon.setConditionallyEnabledState(false); 
                hessMult.setConditionallyEnabledState(true);
                typicalx.setConditionallyEnabledState(true);
                lin_inequalites.setEnabled(false);
                startPoint.setEnabled(true);
                precondBandWidth.setConditionallyEnabledState(true);
            } else {  
                tolX.setTextForDefaultRadio("1e-12");
                tolX.setConditionallyEnabledState(true);
                tolFun.setTextForDefaultRadio("1e-8");
                tolFun.setConditionallyEnabledState(true);
                tolCon.setTextForDefaultRadio("1e-8");
                tolCon.setConditionallyEnabledState(true); 
                lin_inequalites.setEnabled(true);
                startPoint.setEnabled(false);
                hessMult.setConditionallyEnabledState(false);
                typicalx.setConditionallyEnabledState(false);
                precondBandWidth.setConditionallyEnabledState(false);
            }
            // Called last because whether the PCG options apply depends on the Algorithm just
            // handled.
            trustRegionMaxTolPCGDefaultZeroAction(false);
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets options =
                optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption option = options.getOption("MaxIter");
            option.solverChangedAction("200");
            option = options.getOption("TolCon");
            ((OptimGUIOptionWidgets.DefaultWithRadios)option).setLabelText(OptimGUI.getString("label.constraintTolerance"));
            enableConditionally(); //may change text of tolcon
        }

        private void setSolverDefaults() {
            OptimGUIOptionWidgets.OptimGUIOption precond = 
                optimGUIPanels.getOptionWidgets().getOption("PrecondBandWidth"); 
            precond.setDefault(OptimGUI.getString("radioButton.preConCG"));
        }

        public void solverSelectedActions(boolean resetDefaults) {
            super.solverSelectedActions(resetDefaults);
            doSolverChangedActions();
            if (resetDefaults) {
                // Runs after doSolverChangedActions, so the preconditioned-CG default is applied
                // on top of the per-solver option setup.
                setSolverDefaults();
            }
        }

        /**
         * H and f are both required. Messages for each missing field are joined into one dialog.
         */
        public boolean hasRequiredFields() {
            StringBuffer errMsg = new StringBuffer("");

            OptimGUIProblemWidgets problemWidgets = 
                optimGUIPanels.getProblemWidgets();
            if (problemWidgets.getProblemField("H").isEmpty()) {
                errMsg.append(OptimGUI.getString("error.noHessian"));
            }
            if (problemWidgets.getProblemField("f").isEmpty()) {
                errMsg.append(OptimGUI.getString("error.noCoef"));
            }
            // Passing true warns about an empty start point, but only after H and f are both
            // present.
            return displayMissingRequiredFieldsMessage(errMsg.toString(), true); 
        }
    }

    private class SimulAnnealBndSolver extends Solver implements OptimGUI.OptionChangedListener {
        
        private SimulAnnealBndSolver(String solverName, 
                                     String solverDisplayName, 
                                     OptimGUIGroup [] problemGroups,
                                     OptimGUIGroup [] optionGroups,
                                     String helpTopic) {
            super(solverName,                        // name
                  solverDisplayName,                 // display name
                  problemGroups,                     // problem controls
                  optionGroups,                      // option controls
                  "gads",                            // map file
                  helpTopic);                        // help topic

            super.addNonStandardProblemWidgets( optimGUIPanels.getProblemWidgets().getProblemField("simulannealbndrandchoice"));
            optimGUI.registerInterestInOptionChanging("DataType", this);
            optimGUI.registerInterestInOptionChanging("HybridFcn", this);
            // Must stay in the constructor: setEnableDuringRun iterates this vector and would fail
            // while it is still null.
            setOptionsToDisableDuringRun();
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionW =
                optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption option = optionW.getOption("MaxIter");
            option.solverChangedAction("Inf");

            option = optionW.getOption("MaxFunEvals");
            option.solverChangedAction("3000*numberOfVariables");

            option = optionW.getOption("ObjectiveLimit");
            option.solverChangedAction("-Inf");
            
            option = optionW.getOption("PlotFcns");
            option.solverChangedAction("@saplotbestf @saplotbestx @saplotstopping @saplottemperature @saplotx @saplotf PlotInterval");

            option = optionW.getOption("TolFun");
            option.setConditionallyEnabledState(true);

            enableConditionally(); 

            option = optionW.getOption("AnnealingFcn");
            option.solverChangedAction("");
        }

        public void enableConditionally() {
            dataTypeChangedAction();
        }

        private void dataTypeChangedAction() {
            String dataType = models.getCompleteOptionModelValue("DataType");
            OptimGUIOptionWidgets optionW =
                optimGUIPanels.getOptionWidgets();
            // GAHybridFcn is disabled for a custom DataType, ignoring case.
            OptimGUIOptionWidgets.OptimGUIOption option = optionW.getOption("GAHybridFcn");
            boolean enable = true;
            if (dataType.equalsIgnoreCase("custom")) {
                enable = false;
            }
            option.setConditionallyEnabledState(enable);
            // Must follow the GAHybridFcn update, because enableHybridInterval reads that widget's
            // enabled state.
            enableHybridInterval();
        }

        public void optionChanged(String name, Object value) {
            // value is cast to String for every registered option, so DataType and HybridFcn must
            // deliver String values.
            String text = (String)value;
            if (name.equals("DataType")) {
                dataTypeChangedAction();
                if (text.equalsIgnoreCase("custom")) {
                    // The custom data type note is appended only when DataType changes, not when
                    // enableConditionally reruns the check.
                    optimGUI.appendResults(OptimGUI.getString("msg.simannealCustomDataTypeInfo"));
                }
            }
            if (name.equals("HybridFcn")) {
                enableHybridInterval();
            }
        }    

        /**
         * Objective and X0V1 are required. No start point warning follows here.
         */
        public boolean hasRequiredFields() {
            StringBuffer errMsg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = 
                optimGUIPanels.getProblemWidgets();
            if (problemWidgets.getProblemField("objective").isEmpty()){
                errMsg.append(OptimGUI.getString("error.noObjectiveFunction"));
            }
            if (problemWidgets.getProblemField("X0V1").isEmpty()){
                errMsg.append(OptimGUI.getString("error.noStartPoint"));
            } 
            return displayMissingRequiredFieldsMessage(errMsg.toString());
        }

        /**
         * Null until setOptionsToDisableDuringRun runs.
         */
        Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;
    
        private void setOptionsToDisableDuringRun() {
            optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();
            OptimGUIOptionWidgets widgets = optimGUIPanels.getOptionWidgets();
            optionsToDisableDuringRun.addElement(widgets.getOption("InitialTemperature"));
            optionsToDisableDuringRun.addElement(widgets.getOption("DataType"));
        }

        /**
         * Toggles InitialTemperature, DataType and every entry of allSolverProblemWidgets
         * together.
         */
        public void setEnableDuringRun(boolean oktoEnable) {
            Enumeration e = optionsToDisableDuringRun.elements();
            while (e.hasMoreElements()) {
                OptimGUIOptionWidgets.OptimGUIOption option = (OptimGUIOptionWidgets.OptimGUIOption) e.nextElement();
                option.setEnabled(oktoEnable);
            }
            e = allSolverProblemWidgets.elements();
            while (e.hasMoreElements()) {
                OptimGUIProblemFieldWidget  pfw = 
                    (OptimGUIProblemFieldWidget) e.nextElement();
                pfw.setEnabled(oktoEnable);
            }
        }

        public void solverSelectedActions(boolean resetDefaults) {
            super.solverSelectedActions(resetDefaults);
            doSolverChangedActions();
            // Enable ObjectiveLimit and set its label for simulannealbnd
            OptimGUIOptionWidgets.DefaultWithRadios option = (OptimGUIOptionWidgets.DefaultWithRadios)optimGUIPanels.getOptionWidgets().getOption("ObjectiveLimit");
            option.setEnabled(true);
            option.setLabelText(OptimGUI.getString("label.ObjectiveLimit"));

            OptimGUIProblemWidgets.GARandChoice pfw = 
                (OptimGUIProblemWidgets.GARandChoice) optimGUIPanels. getProblemWidgets().getProblemField("simulannealbndrandchoice");
            // Added again each time this solver is selected.
            optimGUIPanels.addToSaveStatePanel(pfw.getCheckBox());
        }
        public void setSolverHasBeenSuccessfullyRun() {
            super.setSolverHasBeenSuccessfullyRun();
            // The random choice field is enabled again once a run has succeeded.
            optimGUIPanels.getProblemWidgets().getProblemField("simulannealbndrandchoice").setEnabled(true);
        }
    }


    /*********************************** Code used by multiple solvers ********************/
    /* Enable HybridInterval only when a hybrid function is set and its option is enabled */
    private void enableHybridInterval() 
    {
        OptimGUIOptionWidgets options =
            optimGUIPanels.getOptionWidgets();
        OptimGUIOptionWidgets.OptimGUIOption interval = 
            options.getOption("HybridInterval");
        OptimGUIOptionWidgets.OptimGUIOption hybridfcn = 
            options.getOption("GAHybridFcn");
        // "[]" in HybridFcn means no hybrid function is set.
        if(models.getCompleteOptionModelValue("HybridFcn").equals("[]")){
            interval.setEnabled(false);
        }else{
            interval.setEnabled(true);
        }
        // Checked after the HybridFcn test, so a disabled GAHybridFcn always disables
        // HybridInterval.
        if (!hybridfcn.isEnabled()) { //If disabled from other options
            interval.setEnabled(false);
        }
    }

    /***********  Validation and misc code used by all solvers   ***********************/

    private boolean displayMissingRequiredFieldsMessage(String errMsg){
        return displayMissingRequiredFieldsMessage(errMsg, false);
    }

    private boolean displayMissingRequiredFieldsMessage(String errMsg, boolean warnNoStartPoint) {
        // An empty message means every required field was filled. Otherwise the dialog is shown
        // and false is returned.
        if (!errMsg.equals("")) {
            MJOptionPane.showMessageDialog(optimGUIPanels, errMsg, 
                                           OptimGUI.getString("title.missingValue"),
                                           MJOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            if (warnNoStartPoint) {
                checkStartPoint();
            }
            return true;
        }
    }
        
    private void checkStartPoint() {
        // check for emptiness & warn the user if necessary
        if (optimGUIPanels.getProblemWidgets().getProblemField("X0V2").isEmpty()) {
            MJOptionPane.showMessageDialog(optimGUIPanels, 
                                           OptimGUI.getString("msg.letAlgorithmChooseStartPoint"), 
                                           OptimGUI.getString("title.noStartPointSpecified"),
                                           MJOptionPane.WARNING_MESSAGE);
        }          
    }    

    /* Enable and disable options to be compatible with chosen algorithm */

    private void levenbergMarquardtOnAction(boolean v5options) 
    {
        OptimGUIOptionWidgets options = 
            optimGUIPanels.getOptionWidgets();
        OptimGUIOptionWidgets.OptimGUIOption maxfunevals = 
            options.getOption("MaxFunEvals");
        // v5options selects the larger MaxFunEvals default text, 200 instead of 100 times
        // numberOfVariables.
        if (v5options) {
            maxfunevals.setTextForDefaultRadio("200*numberOfVariables");
        } else {
            maxfunevals.setTextForDefaultRadio("100*numberOfVariables");
        }
    }

    /**
     * MaxPCGIter and TolPCG apply only to trust-region-reflective with a finite preconditioner
     * bandwidth. PrecondBandWidth "Inf" in any case disables them. Example: Algorithm
     * "trust-region-reflective" with PrecondBandWidth "0" enables both.
     */
    private void trustRegionMaxTolPCGDefaultZeroAction(boolean algHasBeenSet) 
    {
        String precond = 
            models.getCompleteOptionModelValue("PrecondBandWidth");
        String alg =
            models.getCompleteOptionModelValue("Algorithm");

        OptimGUIOptionWidgets options = 
            optimGUIPanels.getOptionWidgets();
        OptimGUIOptionWidgets.OptimGUIOption maxPCGIter = 
            options.getOption("MaxPCGIter");
        OptimGUIOptionWidgets.OptimGUIOption tolPCG = 
            options.getOption("TolPCG");

        // Both are disabled first, so any path that skips the if leaves them off.
        maxPCGIter.setConditionallyEnabledState(false);
        tolPCG.setConditionallyEnabledState(false);
        // An unset Algorithm ("[]") counts as trust-region-reflective only when algHasBeenSet is
        // true. Both calls in this class pass false, so with "[]" the PCG options stay disabled.
        if (( alg.equals("trust-region-reflective") 
              || (algHasBeenSet && alg.equals("[]"))
              )
            && !precond.equalsIgnoreCase("Inf")) {
            maxPCGIter.setConditionallyEnabledState(true);
            tolPCG.setConditionallyEnabledState(true);
        }
    }

    /**
     * Enables the PCG options only when Algorithm is exactly "trust-region".
     * "trust-region-reflective" does not match this test.
     */
    private void maxTolPCGDefaultZeroAction() {
        boolean islargescale = 
            models.getCompleteOptionModelValue("Algorithm").equals("trust-region");                    
        String precond = 
            models.getCompleteOptionModelValue("PrecondBandWidth");

        OptimGUIOptionWidgets options = 
            optimGUIPanels.getOptionWidgets();
        OptimGUIOptionWidgets.OptimGUIOption maxPCGIter = 
            options.getOption("MaxPCGIter");
        OptimGUIOptionWidgets.OptimGUIOption tolPCG = 
            options.getOption("TolPCG");

        if (islargescale && !precond.equalsIgnoreCase("Inf")) {
            maxPCGIter.setConditionallyEnabledState(true);
            tolPCG.setConditionallyEnabledState(true);
        } else {
            maxPCGIter.setConditionallyEnabledState(false);
            tolPCG.setConditionallyEnabledState(false);
        }
    }

    private void maxTolPCGDefaultInfAction() 
    {
        String alg =
            models.getCompleteOptionModelValue("Algorithm");
        String precond = 
            models.getCompleteOptionModelValue("PrecondBandWidth");

        OptimGUIOptionWidgets options = 
            optimGUIPanels.getOptionWidgets();
        OptimGUIOptionWidgets.OptimGUIOption maxPCGIter = 
            options.getOption("MaxPCGIter");
        OptimGUIOptionWidgets.OptimGUIOption tolPCG = 
            options.getOption("TolPCG");

        // Unlike trustRegionMaxTolPCGDefaultZeroAction, an unset Algorithm always counts here. An
        // unset PrecondBandWidth ("[]") disables the PCG options.
        if (( alg.equals("[]") 
              || alg.equals("trust-region-reflective")
              )                    
            && !precond.equals("[]") 
            && !(precond.equalsIgnoreCase("Inf"))) {

            maxPCGIter.setConditionallyEnabledState(true);
            tolPCG.setConditionallyEnabledState(true);
        } else {
            maxPCGIter.setConditionallyEnabledState(false);
            tolPCG.setConditionallyEnabledState(false);
        }
    }

    private void relLineSrchBndChangedAction(Object value) 
    {
        OptimGUIOptionWidgets options = 
            optimGUIPanels.getOptionWidgets();
        OptimGUIOptionWidgets.OptimGUIOption relLineSrchBndDuration = 
            options.getOption("RelLineSrchBndDuration");

        // value must be non-null. Any value other than "[]" enables RelLineSrchBndDuration.
        if (value.equals("[]")) {
            relLineSrchBndDuration.setConditionallyEnabledState(false);
        } else {
            relLineSrchBndDuration.setConditionallyEnabledState(true);
        }
    }

    private void finDiffTypeChangedAction() { 
        String type = 
            models.getCompleteOptionModelValue("FinDiffType");

        OptimGUIOptionWidgets options =
            optimGUIPanels.getOptionWidgets();
        OptimGUIOptionWidgets.OptimGUIOption finDiffRelStep = 
            options.getOption("FinDiffRelStep");
        OptimGUIOptionWidgets.OptionComboBox finDiffType = 
            (OptimGUIOptionWidgets.OptionComboBox)options.getOption("FinDiffType");

        // Only "central" selects the cube-root step. Forward and any other value get the
        // square-root default and the forward label.
        if (type.equals("central")) { 
            finDiffRelStep.setTextForDefaultRadio("eps^(1/3)*ones(numberOfVariables,1)");
            finDiffType.setPreLabelString(OptimGUI.getString("label.finiteDifferencesCentral"));
        } else {
            finDiffRelStep.setTextForDefaultRadio("sqrt(eps)*ones(numberOfVariables,1)");
            finDiffType.setPreLabelString(OptimGUI.getString("label.finiteDifferencesForward"));
        }
    }

    /**
     * JacobMult applies only when trust-region-reflective is in effect and Jacobian is "on".
     */
    private boolean lsqEnableJacobMult(){
        boolean retval = false;
        if (lsqIsTrustRegionReflective()) {
            if (models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * levenberg-marquardt overrides LargeScale. Otherwise any LargeScale value other than exactly
     * "off", including "[]", counts as trust-region-reflective.
     */
    private boolean lsqIsTrustRegionReflective() {
        if (models.getCompleteOptionModelValue("Algorithm").equals("levenberg-marquardt")) {
            return false;
        }
        if (models.getCompleteOptionModelValue("LargeScale").equals("off")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * This is the complementary case: trust-region-reflective with Jacobian set to anything but
     * "on".
     */
    private boolean lsqEnableJacobSparsityPattern(){
        boolean retval = false;
        if (lsqIsTrustRegionReflective()) {
            if (!models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                retval = true;
            }
        }
        return retval;
    }
   
}
