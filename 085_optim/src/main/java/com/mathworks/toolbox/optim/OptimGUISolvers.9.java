package com.mathworks.toolbox.optim;

/**
 * Holds the per-solver panel classes. Their constructors call optimGUI and their actions read
 * models and optimGUIPanels, so those fields must be set before any solver is built or selected.
 */
public class OptimGUISolvers {

    private OptimGUIModels models;
    private OptimGUI optimGUI;
    private OptimGUIPanels optimGUIPanels;

    /**
     * Extra values associated with running a particular solver.
     */
    public class RunInfo {
        /**
         * Whether a run started with this solver may be paused.
         */
        boolean bAllowRunToBePaused;

        public RunInfo(boolean bAllowRunToBePaused) {
            this.bAllowRunToBePaused = bAllowRunToBePaused;
        }

        public boolean getAllowRunToBePaused() {
            return bAllowRunToBePaused;
        }
    }


    /**
     * Class holding panel for LINPROG Solver. It registers itself as a listener on
     * the options that affect it.
     */
    private class LinprogSolver
            extends Solver
            implements OptimGUI.OptionChangedListener {

        /**
         * This registers with optimGUI during construction, so the listener is active as soon as
         * the solver exists.
         */
        private LinprogSolver(String name, String hashKey, OptimGUIGroup[] problemGroups,
                              OptimGUIGroup[] optionGroups, String helpCat,
                              RunInfo runInfo) {
            super(name, hashKey, problemGroups, optionGroups, "optim", helpCat, runInfo);
            // The linprog defaults depend only on these two options, so a change to either one
            // triggers a recompute.
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("LargeScale", this);

            OptimGUIOptionWidgets optionWidgets =
                    OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption algorithm = optionWidgets.getOption("LinprogAlgorithm");
            super.addOptionsInProblemPanels(algorithm);
        }

        // Interface method OptionChangedListener
        public void optionChanged(String changedOption, Object changedValue) {
            // Both registered options lead to the same full recompute from the model, so the
            // option name and value passed in are not needed.
            setupOptionsAndProblemFields();

        }

        // Updates option defaults and problem rows for the selected algorithm
        private void setupOptionsAndProblemFields() {
            OptimGUIOptionWidgets optionWidgets =
                    OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption tolFun = optionWidgets.getOption("TolFun");
            OptimGUIOptionWidgets.OptimGUIOption maxIter = optionWidgets.getOption("MaxIter");
            OptimGUIOptionWidgets.OptimGUIOption diagnostics = optionWidgets.getOption("Diagnostics");
            OptimGUIOptionWidgets.OptimGUIOption tolCon = optionWidgets.getOption("TolCon");
            OptimGUIOptionWidgets.OptimGUIOption maxTime = optionWidgets.getOption("MaxTime");
            OptimGUIOptionWidgets.OptimGUIOption preProcess = optionWidgets.getOption("Preprocess");

            OptimGUIProblemWidgets problemPanels = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemWidgets.ProblemPanelRow startPointRow = problemPanels.getProblemPanelRow("PRStartPointWithRadio");

            // Only "interior-point-legacy" takes the first branch. Any other value, including an
            // empty one, gets the defaults of the else branch.
            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            if (algorithm.equals("interior-point-legacy")) {
                maxIter.setTextForDefaultRadio("85");
                tolFun.setTextForDefaultRadio("1e-8");
                tolFun.setConditionallyEnabledState(true);
                startPointRow.setEnabled(false);
                // Options this algorithm does not use get a blank default and are disabled, so no
                // stale default from the other branch stays visible.
                tolCon.setTextForDefaultRadio("");
                tolCon.setConditionallyEnabledState(false);
                maxTime.setTextForDefaultRadio("");
                maxTime.setConditionallyEnabledState(false);
                preProcess.setEnabled(false);
                diagnostics.setEnabled(true);
            } else {
                // This default is shown as a formula, not a number. For example, 2 equalities, 3
                // inequalities and 5 variables give 10*(2+3+5) = 100.
                maxIter.setTextForDefaultRadio("10*(numberOfEqualities+numberOfInequalities+numberOfVariables)");
                tolFun.setTextForDefaultRadio("1e-7");
                tolFun.setConditionallyEnabledState(true);
                startPointRow.setEnabled(false);
                tolCon.setTextForDefaultRadio("1e-4");
                tolCon.setConditionallyEnabledState(true);
                maxTime.setTextForDefaultRadio("Inf");
                maxTime.setConditionallyEnabledState(true);
                preProcess.setEnabled(true);
                diagnostics.setEnabled(true);
            }
        }


        public void solverSelectedActions(boolean toBeDisplayed) {
            super.solverSelectedActions(toBeDisplayed);
            // This runs after the base-class selection work, so the algorithm-specific defaults
            // and enabled states here are the ones left in place.
            setupOptionsAndProblemFields();
        }

        public boolean hasRequiredFields() {
            StringBuffer errorMsg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            if (problemWidgets.getProblemField("f").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.noFunction"));
            }
            // The error is added only when all six constraint fields are empty. Any one non-empty
            // field among inequalities, equalities or bounds is enough.
            if (problemWidgets.getProblemField("Aineq").isEmpty() && problemWidgets.getProblemField("bineq").isEmpty() &&
                    problemWidgets.getProblemField("Aeq").isEmpty() &&
                    problemWidgets.getProblemField("beq").isEmpty() && problemWidgets.getProblemField("lb").isEmpty() &&
                    problemWidgets.getProblemField("ub").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.noConstraint"));
            }

            return displayMissingRequiredFieldsMessage(errorMsg.toString(), true);
        }
    }


    /**
     * Holds the panel for the LSQCURVEFIT solver. It listens to every option that changes which of
     * its other options are enabled.
     */
    private class LsqcurvefitSolver
            extends Solver
            implements OptimGUI.OptionChangedListener {

        private LsqcurvefitSolver(String name, String hashKey, OptimGUIGroup[] problemGroups,
                                  OptimGUIGroup[] optionGroups, String helpCat) {
            super(name, hashKey, problemGroups, optionGroups, helpCat);
            // register for events from options which can affect this solver
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            optimGUI.registerInterestInOptionChanging("Jacobian", this);
            optimGUI.registerInterestInOptionChanging("FinDiffType", this);

            OptimGUIOptionWidgets optionWidgets =
                    OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption algorithm = optionWidgets.getOption("LsqcurvefitAlgorithm");
            super.addOptionsInProblemPanels(algorithm);

            // The FsolveDerivatives option is also shown in the problem panels, next to the
            // algorithm choice.
            OptimGUIOptionWidgets.OptimGUIOption FsolveDerivatives = optionWidgets.getOption("FsolveDerivatives");
            super.addOptionsInProblemPanels(FsolveDerivatives);

        }

        // Interface method OptionChangedListener
        public void optionChanged(String changedOption, Object changedValue) {
            // Each option name is tested on its own. A single name can match at most one case, so
            // only one action runs per event.
            if (changedOption.equals("Algorithm") ||
                    changedOption.equals("LargeScale")) {
                algorithmChangedAction();
            }
            if (changedOption.equals("Jacobian"))
                jacobianChangedAction(changedValue);
            if (changedOption.equals("DerivativeCheck"))
                derivativeCheckChangedAction();
            if (changedOption.equals("PrecondBandWidth"))
                maxTolPCGDefaultInfAction();
            if (changedOption.equals("FinDiffType"))
                finDiffTypeChangedAction();
        }

        /**
         * This is an exact, case-sensitive match on the model's Algorithm value.
         */
        private boolean isLevenbergMarquardtOn() {
            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            return algorithm.equals("levenberg-marquardt");
        }

        private void enableScaleProblem() {
            OptimGUIOptionWidgets optionWidgets =
                    optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption scaleProblem = optionWidgets.getOption("LsqcurvefitScaleProblem");
            scaleProblem.setConditionallyEnabledState(isLevenbergMarquardtOn());
        }

        private void enableInitDamping() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption initDamping = optionWidgets.getOption("InitDamping");
            initDamping.setConditionallyEnabledState(isLevenbergMarquardtOn());
        }

        private void algorithmChangedAction() {
            OptimGUIOptionWidgets optionWidgets =
                    optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth =
                    optionWidgets.getOption("PrecondBandWidth");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemWidgets.ProblemPanelRow boundsRow = problemWidgets.getProblemPanelRow("PRBounds");
            // Only trust-region-reflective enables the bounds row and the preconditioner
            // bandwidth. Every other algorithm disables both.
            if (lsqIsTrustRegionReflective()) {
                boundsRow.setEnabled(true);
                precondBandWidth.setConditionallyEnabledState(true);
            } else {
                boundsRow.setEnabled(false);
                precondBandWidth.setConditionallyEnabledState(false);
            }
            // Changing the algorithm also moves the Levenberg-Marquardt-only options, so their
            // states are recomputed from the same model value.
            levenbergMarquardtOnAction(isLevenbergMarquardtOn());
            enableScaleProblem();
            enableInitDamping();
            maxTolPCGDefaultInfAction();

            // Refresh the Jacobian-dependent options for the new algorithm
            String currentJac = models.getCompleteOptionModelValue("Jacobian");
            // The Jacobian-dependent options are recomputed from the model value, since their
            // enabled states depend on the algorithm as well.
            jacobianChangedAction(currentJac);
        }

        private void derivativeCheckChangedAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption diffMinChange = optionWidgets.getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = optionWidgets.getOption("DiffMaxChange");
            OptimGUIOptionWidgets.OptimGUIOption finDiffType = optionWidgets.getOption("FinDiffType");
            OptimGUIOptionWidgets.OptimGUIOption finDiffRelStep = optionWidgets.getOption("FinDiffRelStep");

            // All four finite-difference options share one enable rule, which reads the model
            // afresh on each call.
            diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            finDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());
            finDiffRelStep.setConditionallyEnabledState(enableDiffMinMaxChange());
        }

        private void jacobianChangedAction(Object changedValue) {
            OptimGUIOptionWidgets optionWidgets =
                    optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption derivativeCheck =
                    optionWidgets.getOption("DerivativeCheck");
            OptimGUIOptionWidgets.OptimGUIOption jacobMult =
                    optionWidgets.getOption("JacobMult");
            OptimGUIOptionWidgets.OptimGUIOption jacobPattern =
                    optionWidgets.getOption("JacobPattern");

            boolean jacobMultEnable = lsqEnableJacobMult();
            jacobMult.setConditionallyEnabledState(jacobMultEnable);
            boolean jacobPatternEnable = lsqEnableJacobSparsityPattern();
            jacobPattern.setConditionallyEnabledState(jacobPatternEnable);

            // This uses the value passed in, not the model, so callers must pass the Jacobian's
            // current or new value. It must not be null, because equals is called on it.
            boolean jacobianIsOn = changedValue.equals("on");
            derivativeCheck.setConditionallyEnabledState(jacobianIsOn);
            // DerivativeCheck's state has just changed, so the four finite-difference options that
            // depend on it are recomputed after it.
            derivativeCheckChangedAction();

        }

        private boolean enableDerivativeCheck() {
            String jacobianValue = models.getCompleteOptionModelValue("Jacobian");
            boolean enableCheck = jacobianValue.equals("on") ? true : false;
            return enableCheck;
        }

        private boolean enableDiffMinMaxChange() {
            // Enabled when the derivative check is on or the Jacobian is not on
            boolean enableDiff = false;
            // The result is false only when Jacobian is "on" and DerivativeCheck is not "on". With
            // Jacobian "on" and DerivativeCheck "on" it is true, and with Jacobian "off" it is
            // true whatever DerivativeCheck holds.
            if (enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                enableDiff = true;
            } else if (!models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                enableDiff = true;
            }
            return enableDiff;
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption maxIter = optionWidgets.getOption("MaxIter");
            // 400 is the MaxIter default this solver passes to the option when it is selected.
            maxIter.solverChangedAction("400");
            OptimGUIOptionWidgets.OptimGUIOption tolFun = optionWidgets.getOption("TolFun");
            tolFun.setConditionallyEnabledState(true);
            OptimGUIOptionWidgets.OptimGUIOption funvalCheck = optionWidgets.getOption("FunValCheck");
            funvalCheck.solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            OptimGUIOptionWidgets.OptimGUIOption plotFcns = optionWidgets.getOption("PlotFcns");
            // This is a space-separated list of plot function handles, offered as this solver's
            // plot choices.
            plotFcns.solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotresnorm @optimplotstepsize @optimplotfirstorderopt");

        }

        private void setSolverDefaults() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth =
                    optionWidgets.getOption("PrecondBandWidth");
            precondBandWidth.setDefault(OptimGUI.getString("radioButton.cholesky"));
        }

        public void solverSelectedActions(boolean toBeDisplayed) {
            super.solverSelectedActions(toBeDisplayed);
            doSolverChangedActions();
            if (toBeDisplayed)
                setSolverDefaults();
            enableConditionally();
            // This runs after enableConditionally, so the FinDiffType-dependent state is applied
            // on top of the algorithm and Jacobian states.
            finDiffTypeChangedAction();
        }

        public void enableConditionally() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption typicalX = optionWidgets.getOption("TypicalX");
            typicalX.setConditionallyEnabledState(true);

            // This restores every algorithm-dependent state before the line-search bound and
            // Jacobian states are applied.
            algorithmChangedAction();
            String relLineSrch = models.getCompleteOptionModelValue("RelLineSrchBnd");
            relLineSrchBndChangedAction(relLineSrch);
            String currentJac = models.getCompleteOptionModelValue("Jacobian");
            jacobianChangedAction(currentJac);
            setSolverDefaults();
        }

        public boolean hasRequiredFields() {
            StringBuffer errorMsg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            if (problemWidgets.getProblemField("objective").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.noObjectiveFunction"));
            }
            if (problemWidgets.getProblemField("X0V1").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.noStartPoint"));
            }
            // A single error covers both fields, so it is appended once even when xdata and ydata
            // are both empty.
            if (problemWidgets.getProblemField("xdata").isEmpty() || problemWidgets.getProblemField("ydata").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.noXorYData"));
            }

            return displayMissingRequiredFieldsMessage(errorMsg.toString());
        }
    } 	// LsqcurvefitSolver


    /**
     * Class holding panel for LSQLIN Solver.
     */

    private class LsqlinSolver
            extends Solver
            implements OptimGUI.OptionChangedListener {
        private LsqlinSolver(String name, String hashKey, OptimGUIGroup[] problemGroups,
                             OptimGUIGroup[] optionGroups, String helpCat,
                             RunInfo runInfo) {
            // "optim" is passed explicitly along with runInfo, unlike the five-argument
            // constructor used by LsqcurvefitSolver.
            super(name, hashKey, problemGroups, optionGroups, "optim", helpCat, runInfo);
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            OptimGUIOptionWidgets optionWidgets =
                    OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption algorithm = optionWidgets.getOption("LsqlinAlgorithm");
            super.addOptionsInProblemPanels(algorithm);
        }

        // Interface method OptionChangedListener
        public void optionChanged(String changedOption, Object changedValue) {
            if (changedOption.equals("Algorithm") || changedOption.equals("LargeScale"))
                algorithmChangedAction();
            if (changedOption.equals("PrecondBandWidth"))
                trustRegionMaxTolPCGDefaultZeroAction(false);
        }

        private void algorithmChangedAction() {
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption tolFun = optionWidgets.getOption("TolFun");
            OptimGUIOptionWidgets.OptimGUIOption tolX = optionWidgets.getOption("TolX");
            OptimGUIOptionWidgets.OptimGUIOption tolCon = optionWidgets.getOption("TolCon");
            OptimGUIOptionWidgets.OptimGUIOption jacobMult = optionWidgets.getOption("JacobMult");
            OptimGUIOptionWidgets.OptimGUIOption typicalX = optionWidgets.getOption("TypicalX");
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth = optionWidgets.getOption("PrecondBandWidth");

            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            String largeScale = models.getCompleteOptionModelValue("LargeScale");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemWidgets.ProblemPanelRow linineqRow = problemWidgets.getProblemPanelRow("PRLinInEqu");
            OptimGUIProblemWidgets.ProblemPanelRow lineqRow = problemWidgets.getProblemPanelRow("PRLinEqu");
            OptimGUIProblemWidgets.ProblemPanelRow startPointRow = problemWidgets.getProblemPanelRow("PRStartPointWithRadio");

            // There are three cases: trust-region-reflective; no Algorithm set with LargeScale
            // "off"; and everything else. An empty Algorithm with LargeScale not "off" falls into
            // the last case.
            if (algorithm.equals("trust-region-reflective")) {
                tolFun.setTextForDefaultRadio("100*eps");
                tolFun.setConditionallyEnabledState(true);
                tolX.setTextForDefaultRadio("");
                tolX.setConditionallyEnabledState(false);
                tolCon.setTextForDefaultRadio("");
                tolCon.setConditionallyEnabledState(false);
                jacobMult.setConditionallyEnabledState(true);
                typicalX.setConditionallyEnabledState(true);
                // Under trust-region-reflective the linear inequality and equality rows are
                // disabled, while the start point row stays enabled.
                linineqRow.setEnabled(false);
                lineqRow.setEnabled(false);
                startPointRow.setEnabled(true);
                precondBandWidth.setConditionallyEnabledState(true);
            } else if (algorithm.equals("") && largeScale.equals("off")) {
                tolFun.setTextForDefaultRadio("");
                tolFun.setConditionallyEnabledState(false);
                tolX.setTextForDefaultRadio("");
                tolX.setConditionallyEnabledState(false);
                tolCon.setTextForDefaultRadio("");
                tolCon.setConditionallyEnabledState(false);
                linineqRow.setEnabled(true);
                lineqRow.setEnabled(true);
                startPointRow.setEnabled(true);
                jacobMult.setConditionallyEnabledState(false);
                typicalX.setConditionallyEnabledState(false);
                precondBandWidth.setConditionallyEnabledState(false);
            } else {
                tolFun.setTextForDefaultRadio("1e-8");
                tolFun.setConditionallyEnabledState(true);
                tolX.setTextForDefaultRadio("1e-12");
                tolX.setConditionallyEnabledState(true);
                tolCon.setTextForDefaultRadio("1e-8");
                tolCon.setConditionallyEnabledState(true);
                linineqRow.setEnabled(true);
                lineqRow.setEnabled(true);
                // In this branch the start point row is disabled, while the linear constraint rows
                // are enabled.
                startPointRow.setEnabled(false);
                jacobMult.setConditionallyEnabledState(false);
                typicalX.setConditionallyEnabledState(false);
                precondBandWidth.setConditionallyEnabledState(false);
            }

            // This runs after every branch, so the PCG tolerance default always follows the
            // algorithm just applied.
            trustRegionMaxTolPCGDefaultZeroAction(false);
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption tolCon = optionWidgets.getOption("TolCon");
            ((OptimGUIOptionWidgets.DefaultWithRadios)tolCon).setLabelText(OptimGUI.getString("label.constraintTolerance"));
            OptimGUIOptionWidgets.OptimGUIOption maxIter = optionWidgets.getOption("MaxIter");
            // 200 is the MaxIter default this solver passes to the option when it is selected.
            maxIter.solverChangedAction("200");
        }

        private void setSolverDefaults() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth = optionWidgets.getOption("PrecondBandWidth");
            // This solver's default preconditioner is the preconditioned-CG choice, where
            // LSQCURVEFIT's default is the Cholesky choice.
            precondBandWidth.setDefault(OptimGUI.getString("radioButton.preConCG"));
        }

        public void solverSelectedActions(boolean toBeDisplayed) {
            super.solverSelectedActions(toBeDisplayed);
            doSolverChangedActions();
            // Defaults are reset only when the panel is about to be shown. The enable logic below
            // runs either way.
            if (toBeDisplayed)
                setSolverDefaults();
            enableConditionally();
        }

        public void enableConditionally() {
            // Here every conditional state follows from the algorithm alone.
            algorithmChangedAction();
        }

        public boolean hasRequiredFields() {
            // lsqlin requires the C and d fields
            StringBuffer errorMsg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            // The C and D fields are checked separately, so one message is added for each empty
            // field.
            if (problemWidgets.getProblemField("C").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.noC"));
            }
            if (problemWidgets.getProblemField("D").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.nod"));
            }

            return displayMissingRequiredFieldsMessage(errorMsg.toString(), true);
        }

    } 	// LsqlinSolver


}
