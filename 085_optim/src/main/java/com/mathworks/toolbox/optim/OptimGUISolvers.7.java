package com.mathworks.toolbox.optim;

public class OptimGUISolvers {

    private OptimGUIPanels optimGUIPanels;
    private OptimGUI optimGUI;
    private OptimGUIModels models;

    /**
     * Inner, non-static solver classes read the outer optimGUI, models and optimGUIPanels. These
     * fields must be set before any solver is constructed, because the constructors register
     * listeners through optimGUI.
     */
    private class FseminfSolver extends Solver implements OptimGUI.OptionChangedListener {
            /**
             * Create a new FseminfSolver object.
             */
            private FseminfSolver(final String solverID, final String solverNameInCombo,
                               final OptimGUIGroup[] optionGroups,
                               final OptimGUIGroup[] sectionGroups,
                               final String solverDescriptor) {
                super(solverID, solverNameInCombo, optionGroups, sectionGroups, solverDescriptor);

                // Register interest in options that enable and disable other options
                optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
                // Each registered ID must match a branch in optionChanged, or its change events
                // are ignored.
                optimGUI.registerInterestInOptionChanging("GradObj", this);
                optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
                optimGUI.registerInterestInOptionChanging("FinDiffType", this);

                // Add options to each problem panel corresponding to this solver
                super.addOptionsInProblemPanels(OptimGUIOptionWidgets.getOptimGUIOptionWidgets().
                                                getOption("FminimaxDerivatives"));
            }

            public void optionChanged(final String optionID, final Object optionValue) {
                // call respective *ChangedActions
                if (optionID.equals("RelLineSrchBnd")) {
                    relLineSrchBndChangedAction(optionValue);
                }
                if (optionID.equals("GradObj")) {
                    gradientChangedAction();
                }
                if (optionID.equals("DerivativeCheck")) {
                    derivativeCheckChangedAction();
                }
                if (optionID.equals("FinDiffType")) {
                    finDiffTypeChangedAction();
                }
            }

            /**
             * DerivativeCheck is enabled only while GradObj is "on". The finite-difference widgets
             * are recomputed here too, because their rule also depends on GradObj.
             */
            private void gradientChangedAction() {
                OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
                OptimGUIOptionWidgets.OptimGUIOption derivativeCheck = optionWidgets.
                    getOption("DerivativeCheck");
                OptimGUIOptionWidgets.OptimGUIOption diffMinChange = optionWidgets.
                    getOption("DiffMinChange");
                OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = optionWidgets.
                    getOption("DiffMaxChange");
                OptimGUIOptionWidgets.OptimGUIOption finDiffType = optionWidgets.
                        getOption("FinDiffType");
                OptimGUIOptionWidgets.OptimGUIOption finDiffRelStep = optionWidgets.
                        getOption("FinDiffRelStep");

                // Gradient enables the DerivativeCheck checkbox
                boolean enabledValue = models.getCompleteOptionModelValue("GradObj").equals("on");
                derivativeCheck.setConditionallyEnabledState(enabledValue);

                enabledValue = enableDiffMinMaxChange();
                diffMinChange.setConditionallyEnabledState(enabledValue);
                diffMaxChange.setConditionallyEnabledState(enabledValue);
                finDiffType.setConditionallyEnabledState(enabledValue);
                finDiffRelStep.setConditionallyEnabledState(enabledValue);
            }

            private void derivativeCheckChangedAction() {
                OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
                OptimGUIOptionWidgets.OptimGUIOption diffMinChange = optionWidgets.
                    getOption("DiffMinChange");
                OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = optionWidgets.
                    getOption("DiffMaxChange");
                OptimGUIOptionWidgets.OptimGUIOption finDiffType = optionWidgets.
                    getOption("FinDiffType");
                OptimGUIOptionWidgets.OptimGUIOption finDiffRelStep = optionWidgets.
                        getOption("FinDiffRelStep");

                boolean enabledValue = enableDiffMinMaxChange();
                diffMinChange.setConditionallyEnabledState(enabledValue);
                diffMaxChange.setConditionallyEnabledState(enabledValue);
                finDiffType.setConditionallyEnabledState(enabledValue);
                finDiffRelStep.setConditionallyEnabledState(enabledValue);
            }

            /**
             * Finite-difference settings matter only when derivatives are estimated. So they are
             * enabled when GradObj is not "on", or when GradObj is "on" and DerivativeCheck is
             * also "on". With GradObj on and DerivativeCheck off, all four stay disabled.
             */
            private boolean enableDiffMinMaxChange() {
                boolean enabledValue;
                enabledValue = false;
                if (models.getCompleteOptionModelValue("GradObj").equals("on")) {
                    if (models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                        enabledValue = true;
                    }
                }
                else {
                    if (!models.getCompleteOptionModelValue("GradObj").equals("on")) {
                        // Gradients are estimated by finite differences
                        enabledValue = true;
                    }
                }
                return enabledValue;
            }

            private void doSolverChangedActions() {
                OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

                optionWidgets.getOption("MaxIter").solverChangedAction("400");
                // The default budget scales with problem size. With 5 variables, it reads 500
                // evaluations.
                optionWidgets.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");

                optionWidgets.getOption("TolX").solverChangedAction("1e-4");
                OptimGUIOptionWidgets.OptimGUIOption tolFun = optionWidgets.getOption("TolFun");
                tolFun.solverChangedAction("1e-4");
                // TolFun is always enabled for this solver, whatever state another solver left it
                // in.
                tolFun.setConditionallyEnabledState(true);
                optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
                // PlotFcns takes one space-separated list of function handles. Keep the trailing
                // spaces inside each literal so that the joined names stay separate.
                optionWidgets.getOption("PlotFcns").
                    solverChangedAction("@optimplotx @optimplotfunccount " +
                                        "@optimplotfval @optimplotconstrviolation " +
                                        "@optimplotstepsize @optimplotfirstorderopt");
            }

            /** Called when this solver is selected using the solver combo box.
             *
             * @param performSolverChangedActions true means perform actions required to change
             *            a solver, such as setting problem and option widgets to default settings.
             */
            public void solverSelectedActions(final boolean performSolverChangedActions) {
                // Order matters. The base class runs first, then solver-specific defaults, then
                // enabled states are recomputed from the current model values. The FinDiffType
                // action runs last, after FinDiffType's own enabled state has been set.
                super.solverSelectedActions(performSolverChangedActions);
                doSolverChangedActions();
                enableConditionally();
                finDiffTypeChangedAction();
            }

            /**
             * TypicalX is always enabled for this solver.
             */
            public void enableConditionally() {
                OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
                OptimGUIOptionWidgets.OptimGUIOption o = optionWidgets.getOption("TypicalX");
                o.setConditionallyEnabledState(true);

                // The RelLineSrchBnd action receives the current model value because no change
                // event carries one here.
                relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
                // Both calls below set the same four finite-difference widgets from the same model
                // values, so their order does not change the result.
                gradientChangedAction();
                derivativeCheckChangedAction();
            }

            public boolean hasRequiredFields() {
                // Every missing field adds its message, so the user sees all missing fields in one
                // report. If nothing is appended, the message is empty.
                StringBuffer message = new StringBuffer("");
                OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

                OptimGUIProblemWidgets.ModelField field = problemWidgets.
                    getProblemField("objective");
                if (field.isEmpty()) {
                    message.append(OptimGUI.getString("error.noObjectiveFunction"));
                }

                // Starting point
                field = problemWidgets.getProblemField("X0V1");
                if (field.isEmpty()) {
                    message.append(OptimGUI.getString("error.noStartPoint"));
                }

                // Number of semi-infinite constraints
                field = problemWidgets.getProblemField("ntheta");
                // This solver also requires the number of semi-infinite constraints and the
                // constraint function, beyond the objective and start point.
                if (field.isEmpty()) {
                    message.append(OptimGUI.getString("error.noNumSemiInfCons"));
                }

                // Semiinfcon functions
                field = problemWidgets.getProblemField("seminfcon");
                if (field.isEmpty()) {
                    message.append(OptimGUI.getString("error.noSemiInfConFun"));
                }

                // Unlike the other solvers, this one passes a second argument of true.
                return displayMissingRequiredFieldsMessage(message.toString(), true);
            }
    }

    private class FsolveSolver extends Solver implements OptimGUI.OptionChangedListener {
        private FsolveSolver(final String solverID, final String solverNameInCombo,
                          final OptimGUIGroup[] optionGroups,
                             final OptimGUIGroup[] sectionGroups,
                             final String solverDescriptor) {
            super(solverID, solverNameInCombo, optionGroups, sectionGroups, solverDescriptor);

            // Register interest in important options changing
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            // LargeScale and Algorithm are both registered because isTrustRegionReflective reads
            // both.
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("Jacobian", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            optimGUI.registerInterestInOptionChanging("FinDiffType", this);
            OptimGUIOptionWidgets optimGUIOptionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            
            // Add options to each problem panel corresponding to this solver.
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("FsolveAlgorithm"));
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("FsolveDerivatives"));
        }
        
        public void optionChanged(final String optionID, final Object optionValue) {
            // call respective *ChangedActions
            if (optionID.equals("LargeScale") || optionID.equals("Algorithm")) {
                algorithmChangedAction();
            }
            if (optionID.equals("Jacobian")) {
                jacobianChangedAction(optionValue);
            }
            if (optionID.equals("PrecondBandWidth")) {
                maxTolPCGAction();
            }
            if (optionID.equals("DerivativeCheck")) {
                derivativeCheckChangedAction();
            }
            if (optionID.equals("FinDiffType")) {
                finDiffTypeChangedAction();
            }
        }

        /**
         * Either setting alone selects the trust-region-reflective path. Algorithm must match
         * "trust-region-reflective" exactly, or LargeScale must be "on".
         */
        private boolean isTrustRegionReflective() {
            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            String largeScale = models.getCompleteOptionModelValue("LargeScale");
            return algorithm.equals("trust-region-reflective") ||
                    largeScale.equals("on");
        }

        private void algorithmChangedAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            OptimGUIOptionWidgets.OptimGUIOption maxFunEvals = optionWidgets.
                    getOption("MaxFunEvals");
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth = optionWidgets.
                    getOption("PrecondBandWidth");
            OptimGUIOptionWidgets.OptimGUIOption scaleProblem = optionWidgets.
                    getOption("FsolveScaleProblem");
            OptimGUIOptionWidgets.OptimGUIOption initDamping = optionWidgets.
                    getOption("InitDamping");

            // Levenberg-marquardt gets twice the evaluation budget. With 10 variables, the default
            // text reads 2000 instead of 1000. FsolveScaleProblem and InitDamping are enabled only
            // for this algorithm.
            if (algorithm.equals("levenberg-marquardt")) {
                String s = "200*numberOfVariables";
                maxFunEvals.setTextForDefaultRadio(s);
                scaleProblem.setConditionallyEnabledState(true);
                initDamping.setConditionallyEnabledState(true);
            } else {
                String s = "100*numberOfVariables";
                maxFunEvals.setTextForDefaultRadio(s);
                scaleProblem.setConditionallyEnabledState(false);
                initDamping.setConditionallyEnabledState(false);
            }

            if (isTrustRegionReflective()) {
                precondBandWidth.setConditionallyEnabledState(true);
            } else {
                precondBandWidth.setConditionallyEnabledState(false);
            }

            // Both of these depend on the algorithm, so they are re-evaluated here. The Jacobian
            // value comes from the model because no new value was passed in.
            maxTolPCGAction();
            jacobianChangedAction(models.getCompleteOptionModelValue("Jacobian"));
        }

        /**
         * optionValue is compared with equals, so it must not be null. When the listener fires, it
         * is the new Jacobian value.
         */
        private void jacobianChangedAction(final Object optionValue) {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption derivativeCheck =
                    optionWidgets.getOption("DerivativeCheck");
            OptimGUIOptionWidgets.OptimGUIOption jacobMult =
                    optionWidgets.getOption("JacobMult");
            OptimGUIOptionWidgets.OptimGUIOption jacobPattern =
                    optionWidgets.getOption("JacobPattern");

            boolean enabledValue = fsolveEnableJacobMult();
            jacobMult.setConditionallyEnabledState(enabledValue);

            jacobPattern.setConditionallyEnabledState(enableJacobSparsityPattern());

            // Jacobian enables the DerivativeCheck checkbox
            enabledValue = optionValue.equals("on");
            derivativeCheck.setConditionallyEnabledState(enabledValue);
            enableDiffMinMax();
        }

        /**
         * The sparsity pattern is offered only on the trust-region-reflective path while the
         * Jacobian is estimated, meaning Jacobian is anything but "on".
         */
        private boolean enableJacobSparsityPattern() {
            boolean enabledValue;
            enabledValue = false;
            if (isTrustRegionReflective()) {
                if (!models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                    // Jacobian is estimated by finite differences
                    enabledValue = true;
                }
            }
            return enabledValue;
        }

        /**
         * Unlike isTrustRegionReflective, this reads only Algorithm. LargeScale "on" by itself
         * never enables JacobMult; it also needs Algorithm "trust-region-reflective" and Jacobian
         * "on".
         */
        private boolean fsolveEnableJacobMult() {
            boolean enabledValue;
            enabledValue = false;
            if (models.getCompleteOptionModelValue("Algorithm").equals(
                    "trust-region-reflective")) {
                if (models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                    enabledValue = true;
                }
            }
            return enabledValue;
        }

        private void derivativeCheckChangedAction() {
            enableDiffMinMax();
        }
        
        /**
         * MaxPCGIter and TolPCG are enabled only on the trust-region-reflective path with a
         * PrecondBandWidth other than "[]" or Inf. Every other combination disables both.
         */
        private void maxTolPCGAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption maxPCGIter = optionWidgets.
                getOption("MaxPCGIter");
            OptimGUIOptionWidgets.OptimGUIOption tolPCG = optionWidgets.
                getOption("TolPCG");

            String precond = models.getCompleteOptionModelValue("PrecondBandWidth");

            if (isTrustRegionReflective()) {
                // "[]" must match exactly, while "Inf" matches in any case, so "inf" and "INF"
                // also disable the PCG settings. Any other band width enables them.
                if (precond.equals("[]") || precond.equalsIgnoreCase("Inf")) {
                    maxPCGIter.setConditionallyEnabledState(false);
                    tolPCG.setConditionallyEnabledState(false);
                } else {
                    maxPCGIter.setConditionallyEnabledState(true);
                    tolPCG.setConditionallyEnabledState(true);
                }
            } else {
                maxPCGIter.setConditionallyEnabledState(false);
                tolPCG.setConditionallyEnabledState(false);
            }
        }

        /**
         * Same rule as the gradient case, keyed on Jacobian: the finite-difference widgets are
         * enabled when Jacobian is not "on", or when both Jacobian and DerivativeCheck are "on".
         */
        private void enableDiffMinMax() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption diffMinChange = optionWidgets.
                getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = optionWidgets.
                getOption("DiffMaxChange");
            OptimGUIOptionWidgets.OptimGUIOption finDiffType = optionWidgets.
                getOption("FinDiffType");
            OptimGUIOptionWidgets.OptimGUIOption finDiffRelStep = optionWidgets.
                    getOption("FinDiffRelStep");
            String jacobian = models.getCompleteOptionModelValue("Jacobian");

            boolean enabledValue = false;
            if (jacobian.equals("on")) {
                if (models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                    enabledValue = true;
                }
            } else {
                if (!models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                    // Derivatives are estimated by finite differences
                    enabledValue = true;
                }
            }

            diffMinChange.setConditionallyEnabledState(enabledValue);
            diffMaxChange.setConditionallyEnabledState(enabledValue);
            finDiffType.setConditionallyEnabledState(enabledValue);
            finDiffRelStep.setConditionallyEnabledState(enabledValue);
        }
        
        /**
         * MaxFunEvals is not set here because algorithmChangedAction chooses its default text from
         * the algorithm.
         */
        private void doSolverChangedActions () {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            // set defaults for the appropriate options
            optionWidgets.getOption("MaxIter").solverChangedAction("400");
            optionWidgets.getOption("TolFun").setConditionallyEnabledState(true);
            optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            // This list uses the residual-norm plot where the semi-infinite solver uses the
            // constraint-violation plot.
            optionWidgets.getOption("PlotFcns").
                    solverChangedAction("@optimplotx @optimplotfunccount " +
                                        "@optimplotfval @optimplotresnorm " +
                                        "@optimplotstepsize @optimplotfirstorderopt");
        }

        private void setSolverDefaults() {
            // PrecondBandWidth defaults to the Cholesky choice
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // Set on every enableConditionally call, after algorithmChangedAction has already read
            // the PrecondBandWidth value.
            optionWidgets.getOption("PrecondBandWidth").setDefault(OptimGUI.getString("radioButton.cholesky"));
        }

        /** Called when this solver is selected using the solver combo box.
         *
         * @param performSolverChangedActions true means perform actions required to change
         *            a solver, such as setting problem and option widgets to default settings.
         */
        public void solverSelectedActions(final boolean performSolverChangedActions) {
            // Defaults are applied only when a real solver change is requested.
            // enableConditionally still calls setSolverDefaults on every selection.
            super.solverSelectedActions(performSolverChangedActions);
            doSolverChangedActions();
            if (performSolverChangedActions) {
                setSolverDefaults();
            }
            enableConditionally();
            
            finDiffTypeChangedAction();
        }

        public void enableConditionally() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption o = optionWidgets.getOption("TypicalX");
            o.setConditionallyEnabledState(true);

            // The algorithm-dependent states must be settled before the derivative-check states,
            // because jacobianChangedAction also recomputes the finite-difference widgets.
            algorithmChangedAction();
            derivativeCheckChangedAction();
            setSolverDefaults();
        }

        public boolean hasRequiredFields() {
            StringBuffer message = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

            OptimGUIProblemWidgets.ModelField field = problemWidgets.
                getProblemField("objective");
            if (field.isEmpty()) {
                message.append(OptimGUI.getString("error.noObjectiveFunction"));
            }

            field = problemWidgets.getProblemField("X0V1");
            if (field.isEmpty()) {
                message.append(OptimGUI.getString("error.noStartPoint"));
            }

            return displayMissingRequiredFieldsMessage(message.toString());
        }

    }

    /**
     * No option listener is registered, so no option changes enable or disable other options for
     * this solver.
     */
    private class FzeroSolver extends Solver {
            /**
             * Create a new FzeroSolver object.
             */
            private FzeroSolver(final String solverID, final String solverNameInCombo,
                               final OptimGUIGroup[] optionGroups,
                                final OptimGUIGroup[] sectionGroups,
                                final String solverDescriptor) {
                super(solverID, solverNameInCombo, optionGroups, sectionGroups, solverDescriptor);
            }

            /** Called when this solver is selected using the solver combo box.
             *
             * @param performSolverChangedActions true means perform actions required to change
             *            a solver, such as setting problem and option widgets to default settings.
             */
            public void solverSelectedActions(final boolean performSolverChangedActions) {
                super.solverSelectedActions(performSolverChangedActions);
                doSolverChangedActions();
            }

            private void doSolverChangedActions () {
                OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

                // The TolX default is the text "eps", not a number, unlike the numeric strings
                // used by the other solvers.
                optionWidgets.getOption("TolX").solverChangedAction("eps");
                optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
                optionWidgets.getOption("PlotFcns").
                              solverChangedAction("@optimplotx @optimplotfunccount " +
                                        "@optimplotfval");
            }

            public boolean hasRequiredFields() {
                StringBuffer message = new StringBuffer("");
                OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

                OptimGUIProblemWidgets.ModelField field = problemWidgets.
                    getProblemField("objective");
                if (field.isEmpty()) {
                    // This solver reports an empty objective with its own equation message rather
                    // than the objective-function message.
                    message.append(OptimGUI.getString("error.noEquation"));
                }

                // The cast assumes the "X0V3" field is a FzeroStartPoint. Any other field type
                // throws ClassCastException.
                OptimGUIProblemWidgets.FzeroStartPoint fzeroStartPointField = (OptimGUIProblemWidgets.FzeroStartPoint)problemWidgets.
                getProblemField("X0V3");
                String errorStr = fzeroStartPointField.getIntervalErrorStr();
               // The interval error text is appended without an emptiness check, unlike the fields
               // above.
               message.append(errorStr);

                return displayMissingRequiredFieldsMessage(message.toString());
            }

    }
}
