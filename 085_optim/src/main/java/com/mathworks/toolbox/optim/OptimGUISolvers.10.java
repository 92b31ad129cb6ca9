package com.mathworks.toolbox.optim;
import com.mathworks.toolbox.optim.widgets.OptimGUIProblemFieldWidget;
import java.util.Enumeration;
import java.util.Vector;

/**
 * OptimGUISolvers manages the solver-specific details for solvers in the
 * OptimGUI.
 **/

public class OptimGUISolvers
{
    private OptimGUIPanels optimGUIPanels;
    private OptimGUI optimGUI;
    private OptimGUIModels models;
    private boolean bHasUseParallel = false;

    @SuppressWarnings("unchecked")
    private class PatternSearchSolver extends Solver implements OptimGUI.OptionChangedListener
    {
        Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;

        private PatternSearchSolver(String solverID,
                                    String name,
                                    OptimGUIGroup[] problemFieldsToEnable,
                                    OptimGUIGroup[] problemFieldsToClear,
                                    String helpMapNum) {
            // Unlike the other solvers here, this one passes "gads" to the base class.
            super(solverID,name,problemFieldsToEnable,problemFieldsToClear,"gads",helpMapNum);
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            super.addNonStandardProblemWidgets(problemWidgets.getProblemField("patternsearchrandchoice"));
            // The list is built here, so setEnableDuringRun never sees it null once the object
            // exists.
            setOptionsToDisableDuringRun();

            // From here on, changes to these two options call optionChanged on this instance.
            optimGUI.registerInterestInOptionChanging("SearchMethod", this);
            optimGUI.registerInterestInOptionChanging("PollMethod", this);
        }

        public void solverSelectedActions(boolean isSolverSelected)
        {
            super.solverSelectedActions(isSolverSelected);
            // This runs after the base-class actions so these pattern-search defaults overwrite
            // anything the shared handling set.
            doSolverChangedActions();

            // Need to add 'randchoice' check box to Save State panel.
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemWidgets.PSRandChoice randChoice =
                (OptimGUIProblemWidgets.PSRandChoice)problemWidgets.getProblemField("patternsearchrandchoice");

            // The checkbox is added on every call, whether the solver is being selected or
            // deselected.
            optimGUIPanels.addToSaveStatePanel(randChoice.getCheckBox());
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optionWidget;
            // The space-separated list is the default plot selection for this solver, including
            // the PlotInterval setting.
            String plotFcnsDefaultValue = "@psplotbestf @psplotmeshsize @psplotfuncount @psplotbestx @psplotmaxconstr PlotInterval";
            optionWidget = optionWidgets.getOption("PlotFcns");
            optionWidget.solverChangedAction(plotFcnsDefaultValue);

            // Only one of GADSUseParallel or Vectorized receives the evaluation-label default,
            // chosen by bHasUseParallel. With the flag false, that is Vectorized.
            if (bHasUseParallel) {
                optionWidget = optionWidgets.getOption("GADSUseParallel");
            }
            else {
                optionWidget = optionWidgets.getOption("Vectorized");
            }
            optionWidget.solverChangedAction(OptimGUI.getString("label.evaluateObjectiveConstraintFunctions"));

            optionWidget = optionWidgets.getOption("MaxIter");
            // These defaults are MATLAB expressions kept as strings. For example, 3 variables give
            // 300 iterations and 6000 evaluations.
            optionWidget.solverChangedAction("100*numberOfVariables");

            optionWidget = optionWidgets.getOption("MaxFunEvals");
            optionWidget.solverChangedAction("2000*numberOfVariables");

            optionWidget = optionWidgets.getOption("TimeLimit");
            optionWidget.solverChangedAction("Inf");

            optionWidget = optionWidgets.getOption("TolX");
            optionWidget.solverChangedAction("1e-6");

            optionWidget = optionWidgets.getOption("TolFun");
            optionWidget.solverChangedAction("1e-6");
            // TolFun is re-enabled explicitly because another solver may have left it disabled.
            // solverChangedAction alone does not reset that state.
            optionWidget.setConditionallyEnabledState(true); // Reset to enabled.

            optionWidget = optionWidgets.getOption("TolCon");
            optionWidget.solverChangedAction("1e-6");

            // This runs after all defaults above are pushed, so the MeshRotate and mesh-option
            // states reflect the current PollMethod and SearchMethod models.
            enableConditionally();
        }

        public void optionChanged(String name, Object modelValue)
        {
            if (name.equals("SearchMethod")) {
                searchMethodActions();
            }

            if (name.equals("PollMethod")) {
                pollMethodActions();
            }
        }

        public void enableConditionally()
        {
            searchMethodActions();
            pollMethodActions();
        }

        private void searchMethodActions()
        {
            randChoiceAction();
            setRotateEnabled();
        }

        /**
         * The randchoice checkbox is enabled on every search or poll change, whatever the new
         * method is.
         */
        private void randChoiceAction()
        {
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemFieldWidget somePSWidget = problemWidgets.getProblemField("patternsearchrandchoice");
            somePSWidget.setEnabled(true);
        }

        private void setRotateEnabled()
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption rotate = optionWidgets.getOption("MeshRotate");
            String pollMethod = models.getCompleteOptionModelValue("PollMethod");
            String searchMethod = models.getCompleteOptionModelValue("SearchMethod");
            // enable if one of the methods is GPSPositiveBasisNp1 or GSSPositiveBasisNp1 else disable
            if ((pollMethod.indexOf("GPSPositiveBasisNp1") != -1) || (pollMethod.indexOf("GSSPositiveBasisNp1") != -1) ||
            		(searchMethod.indexOf("GPSPositiveBasisNp1") != -1) || (searchMethod.indexOf("GSSPositiveBasisNp1") != -1)) {
            	rotate.setConditionallyEnabledState(true);
            } else {
                rotate.setConditionallyEnabledState(false);
            }
        }

        private void pollMethodActions()
        {
            randChoiceAction();
            setRotateEnabled();

            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption maxMeshSize = optionWidgets.getOption("MaxMeshSize");
            OptimGUIOptionWidgets.OptimGUIOption meshAccelerator = optionWidgets.getOption("MeshAccelerator");
            OptimGUIOptionWidgets.OptimGUIOption meshExpansion = optionWidgets.getOption("MeshExpansion");
            OptimGUIOptionWidgets.OptimGUIOption meshContraction = optionWidgets.getOption("MeshContraction");

            String pollMethod = models.getCompleteOptionModelValue("PollMethod");

            // Any poll value containing "MADSPositive" disables all four mesh options below. Every
            // other poll method, including the GPS and GSS ones, enables them.
            if (pollMethod.indexOf("MADSPositive") == -1) {
                maxMeshSize.setConditionallyEnabledState(true);
                meshAccelerator.setConditionallyEnabledState(true);
                meshExpansion.setConditionallyEnabledState(true);
                meshContraction.setConditionallyEnabledState(true);
            } else {
                maxMeshSize.setConditionallyEnabledState(false);
                meshAccelerator.setConditionallyEnabledState(false);
                meshExpansion.setConditionallyEnabledState(false);
                meshContraction.setConditionallyEnabledState(false);
            }
        }

        public boolean hasRequiredFields()
        {
            // Messages for each missing field are appended in order. An empty buffer means both
            // the objective and the start point are present.
            StringBuffer bf = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemFieldWidget field;
            field = problemWidgets.getProblemField("objective");
            if (field.isEmpty()) {
                bf.append(OptimGUI.getString("error.noObjectiveFunction"));
            }

            field = problemWidgets.getProblemField("X0V1");
            if (field.isEmpty()) {
                bf.append(OptimGUI.getString("error.noStartPoint"));
            }

            return displayMissingRequiredFieldsMessage(bf.toString());
        }

        private void setOptionsToDisableDuringRun()
        {
            // Only InitialMeshSize is locked during a run. Other pattern-search options stay
            // editable.
            optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            optionsToDisableDuringRun.addElement(optionWidgets.getOption("InitialMeshSize"));
        }

        // Disable problem fields and non-ubiquitous option widgets
        // while running.
        public void setEnableDuringRun(boolean firstEnable)
        {
            // Option widgets and problem fields are enabled/disabled to prevent
            // changes during Run.
           Enumeration e = optionsToDisableDuringRun.elements();
           while(e.hasMoreElements()) {
               OptimGUIOptionWidgets.OptimGUIOption someGADSWidget =
                  (OptimGUIOptionWidgets.OptimGUIOption) e.nextElement();
               someGADSWidget.setEnabled(firstEnable);
           }

           e = allSolverProblemWidgets.elements();
           while (e.hasMoreElements()) {
              OptimGUIProblemFieldWidget someGADSWidget =
                  (OptimGUIProblemFieldWidget) e.nextElement();
              someGADSWidget.setEnabled(firstEnable);
           }
        }

        /**
         * After a successful run the randchoice checkbox is enabled again, regardless of what
         * setEnableDuringRun last did to it.
         */
        public void setSolverHasBeenSuccessfullyRun() {
            super.setSolverHasBeenSuccessfullyRun();
            // Re-enable the 'randchoice' check box.
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemFieldWidget randChoice = problemWidgets.getProblemField("patternsearchrandchoice");
            randChoice.setEnabled(true);
        }

    }

    private class LsqnonlinSolver extends Solver implements OptimGUI.OptionChangedListener
    {

        private LsqnonlinSolver(String solverID,
                                String name,
                                OptimGUIGroup[] problemFieldsToEnable,
                                OptimGUIGroup[] problemFieldsToClear,
                                String helpMapNum)
        {
            super(solverID,name,problemFieldsToEnable,problemFieldsToClear,helpMapNum);

            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            optimGUI.registerInterestInOptionChanging("Jacobian", this);
            optimGUI.registerInterestInOptionChanging("FinDiffType", this);

            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            // These two option widgets are placed in the problem panels rather than only in the
            // options area.
            super.addOptionsInProblemPanels(optionWidgets.getOption("LsqnonlinAlgorithm"));
            super.addOptionsInProblemPanels(optionWidgets.getOption("FsolveDerivatives"));
        }

        public void optionChanged(String name, Object modelValue)
        {

            // Algorithm and LargeScale both drive the same refresh. The checks are independent, so
            // a name matching none of them does nothing.
            if (name.equals("Algorithm") || name.equals("LargeScale")){
                algorithmChangedAction();
            }
            if (name.equals("Jacobian")){
                jacobianChangedAction(modelValue);
            }

            if (name.equals("DerivativeCheck")){
                derivativeCheckChangedAction();
            }
            if (name.equals("PrecondBandWidth")) {
                maxTolPCGDefaultInfAction();
            }

            if (name.equals("FinDiffType")) {
                finDiffTypeChangedAction();
            }
        }

         // User can choose the Damping parameters only when
        // lsqnonlin 'levenberg-marquardt' is selected
        private boolean isLevenbergMarquardtOn() {
            String currentAlgorithm = models.getCompleteOptionModelValue("Algorithm");
            // This is an exact, case-sensitive comparison, unlike the substring tests used for
            // pattern search. A value that merely contains "levenberg-marquardt" does not count.
            return (currentAlgorithm.equals("levenberg-marquardt"));
        }

        private void enableScaleProblem()
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption scaleProblem = optionWidgets.getOption("LsqnonlinScaleProblem");
            scaleProblem.setConditionallyEnabledState(isLevenbergMarquardtOn());
        }

        private void enableInitDamping() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption scaleProblem = optionWidgets.getOption("InitDamping");
            scaleProblem.setConditionallyEnabledState(isLevenbergMarquardtOn());
        }

        private void jacobianChangedAction(Object modelValue)
        {

            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption DerivativeCheck = optionWidgets.getOption("DerivativeCheck");
            OptimGUIOptionWidgets.OptimGUIOption JacobianMultiplyFcn = optionWidgets.getOption("JacobMult");
            OptimGUIOptionWidgets.OptimGUIOption JacobianPatStr = optionWidgets.getOption("JacobPattern");

            // modelValue must not be null. Only the exact value "on" enables DerivativeCheck.
            if ( modelValue.equals("on") ){
                DerivativeCheck.setConditionallyEnabledState(true);

            } else {
                DerivativeCheck.setConditionallyEnabledState(false);

            }

            // 'DerivativeCheck' can be "on" or "off"
            // have a separate routine as it's needed in three places
            derivativeCheckChangedAction();

            boolean enableCondition;
            enableCondition = lsqEnableJacobMult();
            JacobianMultiplyFcn.setConditionallyEnabledState(enableCondition);
            enableCondition = lsqEnableJacobSparsityPattern();
            JacobianPatStr.setConditionallyEnabledState(enableCondition);

        }


        private void algorithmChangedAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption PrecondBandWidth = optionWidgets.getOption("PrecondBandWidth");
            OptimGUIProblemWidgets.ProblemPanelRow PrBounds = optimGUIPanels.getProblemWidgets().getProblemPanelRow("PRBounds");


            // The bounds row and PrecondBandWidth are usable only under trust-region-reflective.
            // Every other algorithm disables both.
            if ( lsqIsTrustRegionReflective() ) {
                PrBounds.setEnabled(true);
                PrecondBandWidth.setConditionallyEnabledState(true);

            }else {
                PrBounds.setEnabled(false);
                PrecondBandWidth.setConditionallyEnabledState(false);

            }

            levenbergMarquardtOnAction(isLevenbergMarquardtOn());
            enableScaleProblem();
            enableInitDamping();

            maxTolPCGDefaultInfAction();
            // Run with the current model value so the DerivativeCheck, JacobMult and JacobPattern
            // states follow the new algorithm, not only a Jacobian change.
            jacobianChangedAction( models.getCompleteOptionModelValue("Jacobian") );

        }

        private void derivativeCheckChangedAction()
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption DiffMinChange = optionWidgets.getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption DiffMaxChange = optionWidgets.getOption("DiffMaxChange");
            OptimGUIOptionWidgets.OptimGUIOption FinDiffType   = optionWidgets.getOption("FinDiffType");
            OptimGUIOptionWidgets.OptimGUIOption FinDiffRelStep= optionWidgets.getOption("FinDiffRelStep");

            // Four widgets share one rule. The predicate is re-evaluated for each call and gives
            // the same result each time.
            DiffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            DiffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            FinDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());

            // FinDiffRelStep also follows enableDiffMinMaxChange()
            // for enabling and disabling
            FinDiffRelStep.setConditionallyEnabledState(enableDiffMinMaxChange());

        }

        /*
         * Derivative check can only be done if the Jacobian is 'on'
         */
        private boolean enableDerivativeCheck()
        {
            String modelValue = models.getCompleteOptionModelValue("Jacobian");
            return modelValue.equals("on");
        }

        /*
         * If the Jacobian is on then the finite-differencing options are valid
         * only if derivative checking is enabled.
         * If derivative checking is not possible because the Jacobian is off
         * then the finite-differencing options are always enabled.
         */
        private boolean enableDiffMinMaxChange()
        {
            boolean enable = false;

            // Derivative checking needs the Jacobian on, so finite-difference options are enabled
            // when Jacobian and DerivativeCheck are both "on" (true), when Jacobian is "on" and
            // the check is "off" (false), and whenever Jacobian is not "on" (true, via the else
            // branch).
            if ( enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on") ) {
                enable = true;
            }
            else if(!models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                enable = true;
            }
            return enable;
        }

        private void doSolverChangedActions()
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption widget;

            widget = optionWidgets.getOption("MaxIter");
            widget.solverChangedAction("400");

            widget = optionWidgets.getOption("TolFun");
            // As with pattern search, TolFun is forced back to enabled in case the previous solver
            // disabled it.
            widget.setConditionallyEnabledState(true);

            widget = optionWidgets.getOption("FunValCheck");
            widget.solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));

            widget = optionWidgets.getOption("PlotFcns");
            widget.solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotresnorm @optimplotstepsize @optimplotfirstorderopt");

        }

        private void setSolverDefaults()
        {
            // change default value for the lsqnonlin options.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption widget;

            widget = optionWidgets.getOption("PrecondBandWidth");
            // The default is the localized label text, not a fixed key, so it follows the resource
            // bundle.
            widget.setDefault( OptimGUI.getString("radioButton.cholesky") );
        }

        public void solverSelectedActions(boolean isSolverSelected)
        {
            super.solverSelectedActions(isSolverSelected);
            doSolverChangedActions();

            if ( isSolverSelected ) {
                // The PrecondBandWidth default is applied here only when this solver becomes
                // selected.
                setSolverDefaults();
            }

            // Called after the default changes above.
            enableConditionally();

            finDiffTypeChangedAction();
        }

        public void enableConditionally() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption typicalMove = optionWidgets.getOption("TypicalX");
            // TypicalX is always enabled for this solver, whatever the algorithm.
            typicalMove.setConditionallyEnabledState(true);

            algorithmChangedAction();
            relLineSrchBndChangedAction( models.getCompleteOptionModelValue("RelLineSrchBnd") );
            jacobianChangedAction( models.getCompleteOptionModelValue("Jacobian") );
            derivativeCheckChangedAction();

            // Because enableConditionally also applies the solver defaults, the call at 420 sets
            // the PrecondBandWidth default even when isSolverSelected is false.
            setSolverDefaults();
        }

        public boolean hasRequiredFields()
        {
            StringBuffer bf = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemFieldWidget field;

            field = problemWidgets.getProblemField("objective");
            if (field.isEmpty()) {
                bf.append(OptimGUI.getString("error.noObjectiveFunction"));
            }

            field = problemWidgets.getProblemField("X0V1");
            if (field.isEmpty()) {
                bf.append(OptimGUI.getString("error.noStartPoint"));
            }
            return displayMissingRequiredFieldsMessage(bf.toString());
        }

    }

    private class LsqnonnegSolver extends Solver{

        private LsqnonnegSolver(String solverID,
                                String name,
                                OptimGUIGroup[] problemFieldsToEnable,
                                OptimGUIGroup[] problemFieldsToClear,
                                String helpMapNum)
        {
            super(solverID,name,problemFieldsToEnable,problemFieldsToClear,helpMapNum);
        }

        private void doSolverChangedActions()
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption TolX = optionWidgets.getOption("TolX");
            // The default is a MATLAB expression kept as text. It is evaluated later against the
            // problem's C.
            TolX.solverChangedAction("10*eps*norm(C,1)*length(C)");
        }

        public void solverSelectedActions(boolean isSolverSelected)
        {
            super.solverSelectedActions(isSolverSelected);
            doSolverChangedActions();
        }

        public boolean hasRequiredFields()
        {
            // C and D are both checked, so the message can list both at once. The extra true
            // argument is passed through unchanged.
            StringBuffer bf = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemFieldWidget field;

            field = problemWidgets.getProblemField("C");
            if (field.isEmpty()) {
                bf.append(OptimGUI.getString("error.noC"));
            }
            field = problemWidgets.getProblemField("D");
            if (field.isEmpty()) {
                bf.append(OptimGUI.getString("error.nod"));
            }
            return displayMissingRequiredFieldsMessage(bf.toString(),true);
        }
    }

}
