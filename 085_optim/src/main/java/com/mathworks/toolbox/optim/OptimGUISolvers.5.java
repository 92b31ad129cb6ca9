package com.mathworks.toolbox.optim;
import com.mathworks.mlwidgets.help.LightweightHelpPanel;
import com.mathworks.mwswing.MJTextField;

public class OptimGUISolvers {

    private OptimGUIPanels optimGUIPanels;

    private OptimGUI optimGUI;

    private OptimGUIModels models;

    /**
     * When true, each algorithm branch shows the "...parallel" variant of its help topic.
     */
    private boolean bHasUseParallel = false;

    /**
     * Per-solver handler for fmincon. It listens to the options registered below and, on each
     * change, works out again which dependent option widgets and problem rows are enabled.
     */
    private class FminconSolver extends Solver implements OptimGUI.OptionChangedListener
    {
        private FminconSolver(String solverChoiceText, String helpID, OptimGUIGroup[] optimGUIGroups,
                             OptimGUIGroup[] rows, String solverName)
        {
            super(solverChoiceText, helpID, optimGUIGroups, rows, solverName);

            // Any other connections to the this Solver object eg if one option changes what
            // else changes
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            // Only these eight option names reach optionChanged. A new dependency needs both a
            // registration here and a branch there.
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("Hessian", this);
            optimGUI.registerInterestInOptionChanging("GradObj", this);
            optimGUI.registerInterestInOptionChanging("GradConstr", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            optimGUI.registerInterestInOptionChanging("FinDiffType", this);

            OptimGUIOptionWidgets optimGUIOptionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("FminconAlgorithm"));
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("FminconDerivatives"));
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("GradConstr"));
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("HessFcn"));
        }

        // If this option changes what changes
        public void optionChanged(String optionName, Object optionValue)
        { // if Algorithm option changed
            // These are separate ifs, not an else-if chain, but each name matches only one branch.
            // GradObj and GradConstr share one handler.
            if (optionName.equals("Algorithm")) {
                algorithmChangedAction(optionValue);
            }
            if (optionName.equals("RelLineSrchBnd")) {
                relLineSrchBndChangedAction(optionValue);
            }
            if (optionName.equals("Hessian")) {
                hessianChangedAction(optionValue);
            }
            if (optionName.equals("GradObj") || optionName.equals("GradConstr")) {
                gradientChangedAction();
            }
            if (optionName.equals("DerivativeCheck")) {
                derivativeCheckChangedAction();
            }
            if (optionName.equals("PrecondBandWidth")) {
                trustRegionMaxTolPCGDefaultZeroAction(false);
            }
            if (optionName.equals("FinDiffType")) {
                finDiffTypeChangedAction();
            }
        }

        private void algorithmChangedAction(Object value)
        {
            LightweightHelpPanel helpPanel = optimGUIPanels.getHelpPanel();
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth = optionWidgets.getOption("PrecondBandWidth");
            OptimGUIOptionWidgets.OptimGUIOption maxSQPIter = optionWidgets.getOption("MaxSQPIter");
            OptimGUIOptionWidgets.OptimGUIOption tolConSQP = optionWidgets.getOption("TolConSQP");
            OptimGUIOptionWidgets.OptimGUIOption hessMult = optionWidgets.getOption("HessMult");
            OptimGUIOptionWidgets.OptimGUIOption relLineSrchBnd = optionWidgets.getOption("RelLineSrchBnd");
            OptimGUIOptionWidgets.OptimGUIOption relLineSrchBndDuration = optionWidgets.getOption("RelLineSrchBndDuration");
            OptimGUIOptionWidgets.OptimGUIOption maxIter = optionWidgets.getOption("MaxIter");
            OptimGUIOptionWidgets.OptimGUIOption maxFunEvals = optionWidgets.getOption("MaxFunEvals");
            OptimGUIOptionWidgets.OptimGUIOption tolX = optionWidgets.getOption("TolX");

            // Runs before the branch below, because whether DerivativeCheck, DiffMinChange and
            // DiffMaxChange are enabled depends on the Algorithm.
            gradientChangedAction();

            // value must be non-null. Any value other than the three names tested, including "[]",
            // falls into the interior-point branch.
            if (value.equals("active-set")) {
                if (!bHasUseParallel) {
                    helpPanel.displayTopic(getMapFile(),"csh_fminconactive");
                }else {
                    helpPanel.displayTopic(getMapFile(),"csh_fminconactiveparallel");
                }
                enableProblemRows(true);
                precondBandWidth.setConditionallyEnabledState(false);
                relLineSrchBnd.setConditionallyEnabledState(true);
                // If Rel ln bnds duration active then enable that field
                String relLineSrchBndValue = models.getCompleteOptionModelValue("RelLineSrchBnd");
                // "[]" means RelLineSrchBnd is unset. The duration field is only enabled once a
                // bound is set.
                if (relLineSrchBndValue.equals("[]")) {
                    relLineSrchBndDuration.setConditionallyEnabledState(false);
                }else {
                    relLineSrchBndDuration.setConditionallyEnabledState(true);
                }
                maxSQPIter.setConditionallyEnabledState(true);
                tolConSQP.setConditionallyEnabledState(true);
                hessMult.setConditionallyEnabledState(false);

                // The interior-point-only group also includes ObjectiveLimit, FminconScaleProblem
                // and Hessian, so all of them are disabled for active-set.
                setEnabledInteriorPointOnlyOptions(false);
                maxIter.setTextForDefaultRadio("400");
                maxFunEvals.setTextForDefaultRadio("100*numberOfVariables");
                tolX.setTextForDefaultRadio("1e-6");
            } else if (value.equals("trust-region-reflective")) {
                if (!bHasUseParallel) {
                    helpPanel.displayTopic(getMapFile(),"csh_fmincon");
                }else {
                    helpPanel.displayTopic(getMapFile(),"csh_fmincontrrparallel");
                }
                // trust-region-reflective disables the linear inequality, nonlinear constraint and
                // constraint gradient rows of the problem panel.
                enableProblemRows(false);
                precondBandWidth.setConditionallyEnabledState(true);
                relLineSrchBnd.setConditionallyEnabledState(false);
                relLineSrchBndDuration.setConditionallyEnabledState(false);
                maxSQPIter.setConditionallyEnabledState(false);
                tolConSQP.setConditionallyEnabledState(false);
                    // If Hessian on or user-supplied and TR-R then enable HessMult
                    String hessian = models.getCompleteOptionModelValue("Hessian");
                    // Under trust-region-reflective, HessMult is enabled for Hessian "on" or
                    // "user-supplied". Under interior-point, below, only "user-supplied" enables
                    // it.
                    if (hessian.equals("on") || hessian.equals("user-supplied")) {
                        hessMult.setConditionallyEnabledState(true);
                    }else {
                        hessMult.setConditionallyEnabledState(false);
                    }
                setEnabledInteriorPointOnlyOptions(false);
                maxIter.setTextForDefaultRadio("400");
                maxFunEvals.setTextForDefaultRadio("100*numberOfVariables");
                tolX.setTextForDefaultRadio("1e-6");
            } else if (value.equals("sqp")) { // sqp
                // sqp disables the same widgets as setEnabledInteriorPointOnlyOptions(false), but
                // then keeps ObjectiveLimit and FminconScaleProblem enabled, so it sets each one
                // directly.
                OptimGUIOptionWidgets.OptimGUIOption alwaysHonorConstraints = optionWidgets.getOption("AlwaysHonorConstraints");
                OptimGUIOptionWidgets.OptimGUIOption initBarrierParam = optionWidgets.getOption("InitBarrierParam");
                OptimGUIOptionWidgets.OptimGUIOption initTrustRegionRadius = optionWidgets.getOption("InitTrustRegionRadius");
                OptimGUIOptionWidgets.OptimGUIOption maxProjCGIter = optionWidgets.getOption("MaxProjCGIter");
                OptimGUIOptionWidgets.OptimGUIOption objectiveLimit = optionWidgets.getOption("ObjectiveLimit");
                OptimGUIOptionWidgets.OptimGUIOption fminconScaleProblem = optionWidgets.getOption("FminconScaleProblem");
                OptimGUIOptionWidgets.OptimGUIOption subproblemAlgorithm = optionWidgets.getOption("SubproblemAlgorithm");
                OptimGUIOptionWidgets.OptimGUIOption tolProjCG = optionWidgets.getOption("TolProjCG");
                OptimGUIOptionWidgets.OptimGUIOption tolProjCGAbs = optionWidgets.getOption("TolProjCGAbs");
                OptimGUIOptionWidgets.OptimGUIOption hessian = optionWidgets.getOption("Hessian");

                if (!bHasUseParallel) {
                    helpPanel.displayTopic(getMapFile(),"csh_fminconsqp");
                }else {
                    helpPanel.displayTopic(getMapFile(),"csh_fminconsqpparallel");
                }
                enableProblemRows(true);
                precondBandWidth.setConditionallyEnabledState(false);
                relLineSrchBnd.setConditionallyEnabledState(false);
                relLineSrchBndDuration.setConditionallyEnabledState(false);
                maxSQPIter.setConditionallyEnabledState(false);
                hessMult.setConditionallyEnabledState(false);
                tolConSQP.setConditionallyEnabledState(false);
                alwaysHonorConstraints.setConditionallyEnabledState(false);
                initBarrierParam.setConditionallyEnabledState(false);
                initTrustRegionRadius.setConditionallyEnabledState(false);
                maxProjCGIter.setConditionallyEnabledState(false);
                subproblemAlgorithm.setConditionallyEnabledState(false);
                tolProjCG.setConditionallyEnabledState(false);
                tolProjCGAbs.setConditionallyEnabledState(false);
                hessian.setConditionallyEnabledState(false);

                objectiveLimit.setConditionallyEnabledState(true);
                fminconScaleProblem.setConditionallyEnabledState(true);
                maxIter.setTextForDefaultRadio("400");
                maxFunEvals.setTextForDefaultRadio("100*numberOfVariables");
                tolX.setTextForDefaultRadio("1e-6");
            } else { // interior-point
                if (!bHasUseParallel) {
                    helpPanel.displayTopic(getMapFile(),"csh_fminconip");
                }else {
                    helpPanel.displayTopic(getMapFile(),"csh_fminconipparallel");
                }
                enableProblemRows(true);
                setEnabledInteriorPointOnlyOptions(true);
                precondBandWidth.setConditionallyEnabledState(false);
                maxSQPIter.setConditionallyEnabledState(false);
                tolConSQP.setConditionallyEnabledState(false);
                    // If Hessian user-supplied and IP then enable HessMult
                    String hessian =  models.getCompleteOptionModelValue("Hessian");
                    if (hessian.equals("user-supplied")) {
                        hessMult.setConditionallyEnabledState(true);
                    }else {
                        hessMult.setConditionallyEnabledState(false);
                    }
                relLineSrchBndDuration.setConditionallyEnabledState(false);
                relLineSrchBnd.setConditionallyEnabledState(false);
                // Interior-point has its own default radio text: 1000 / 3000 / 1e-10, against 400
                // / 100*numberOfVariables / 1e-6 for the other algorithms. This overrides the text
                // set in doSolverChangedActions.
                maxIter.setTextForDefaultRadio("1000");
                maxFunEvals.setTextForDefaultRadio("3000");
                tolX.setTextForDefaultRadio("1e-10");
            }

            // These follow-up actions read Algorithm from the model, not from value.
            finDiffTypeAction();
            trustRegionMaxTolPCGDefaultZeroAction(false);
            useParallelAction();
            hessianSparsityPatternAction();
        }

        /**
         * Sets the enabled state of the linear inequality, nonlinear constraint and constraint
         * gradient rows together.
         */
        private void enableProblemRows(boolean bParam)
        {
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

            problemWidgets.getProblemPanelRow("PRLinInEqu").setEnabled(bParam);

            problemWidgets.getProblemPanelRow("PRNonLinCon").setEnabled(bParam);

            problemWidgets.getProblemPanelRow("PRGradConstr").setEnabled(bParam);
        }

        public void finDiffTypeAction()
        {
            // Enabledness of FinDiffType & FinDiffRelStep.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            OptimGUIOptionWidgets.OptimGUIOption finDiffTypeOption = optionWidgets.getOption("FinDiffType");
            OptimGUIOptionWidgets.OptimGUIOption finDiffRelStepOption = optionWidgets.getOption("FinDiffRelStep");
            // FinDiffType and FinDiffRelStep follow the same rule as DiffMinChange and
            // DiffMaxChange.
            boolean bParam = enableDiffMinMaxChange();
            models.getCompleteOptionModelValue("Algorithm");
            finDiffTypeOption.setConditionallyEnabledState(bParam);
            finDiffRelStepOption.setConditionallyEnabledState(bParam);
        }

        public void useParallelAction()
        {
            // fmincon useParallel enabledness
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optimUseParallelOption = optionWidgets.getOption("OptimUseParallel");
            optimUseParallelOption.setConditionallyEnabledState(enableUseParallel());
        }

        /**
         * Sets the enabled state of ten options together, including Hessian and ObjectiveLimit.
         */
        public void setEnabledInteriorPointOnlyOptions(boolean bParam)
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption alwaysHonorConstraints = optionWidgets.getOption("AlwaysHonorConstraints");
            OptimGUIOptionWidgets.OptimGUIOption initBarrierParam = optionWidgets.getOption("InitBarrierParam");
            OptimGUIOptionWidgets.OptimGUIOption initTrustRegionRadius = optionWidgets.getOption("InitTrustRegionRadius");
            OptimGUIOptionWidgets.OptimGUIOption maxProjCGIter = optionWidgets.getOption("MaxProjCGIter");
            OptimGUIOptionWidgets.OptimGUIOption objectiveLimit = optionWidgets.getOption("ObjectiveLimit");
            OptimGUIOptionWidgets.OptimGUIOption fminconScaleProblem = optionWidgets.getOption("FminconScaleProblem");
            OptimGUIOptionWidgets.OptimGUIOption subproblemAlgorithm = optionWidgets.getOption("SubproblemAlgorithm");
            OptimGUIOptionWidgets.OptimGUIOption tolProjCG = optionWidgets.getOption("TolProjCG");
            OptimGUIOptionWidgets.OptimGUIOption tolProjCGAbs = optionWidgets.getOption("TolProjCGAbs");
            OptimGUIOptionWidgets.OptimGUIOption hessian = optionWidgets.getOption("Hessian");

            alwaysHonorConstraints.setConditionallyEnabledState(bParam);
            initBarrierParam.setConditionallyEnabledState(bParam);
            initTrustRegionRadius.setConditionallyEnabledState(bParam);
            maxProjCGIter.setConditionallyEnabledState(bParam);
            objectiveLimit.setConditionallyEnabledState(bParam);
            fminconScaleProblem.setConditionallyEnabledState(bParam);
            subproblemAlgorithm.setConditionallyEnabledState(bParam);
            tolProjCG.setConditionallyEnabledState(bParam);
            tolProjCGAbs.setConditionallyEnabledState(bParam);
            hessian.setConditionallyEnabledState(bParam);
        }

        /**
         * value must be non-null. HessPattern is refreshed afterwards because it also depends on
         * Hessian.
         */
        private void hessianChangedAction(Object value)
        {
            // If Hessian on or user-supplied then enable HessMult
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption hessMult = optionWidgets.getOption("HessMult");

            gradientChangedAction();

            if (value.equals("on") || value.equals("user-supplied")) {
                hessMult.setConditionallyEnabledState(true);
            }else {
                hessMult.setConditionallyEnabledState(false);
            }

            hessianSparsityPatternAction();
        }

        private void hessianSparsityPatternAction()
        {
            String algValue = models.getCompleteOptionModelValue("Algorithm");
            String hessianValue = models.getCompleteOptionModelValue("Hessian");
            // If TRR and hessian is off or [] then enable this option
            boolean bParam = false;
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption hessianSparsityPatternOption = optionWidgets.getOption("HessPattern");

            // HessPattern is enabled only for trust-region-reflective with Hessian "off" or unset
            // ("[]"). For example, trust-region-reflective with "on" disables it.
            if (algValue.equals("trust-region-reflective") &&
                (hessianValue.equals("off") || hessianValue.equals("[]"))) {
                bParam = true;
            }
            hessianSparsityPatternOption.setConditionallyEnabledState(bParam);
        }

        private void gradientChangedAction() {
            // If objfun or conlcon gradient on then enable derivative check
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption derivativeCheck = optionWidgets.getOption("DerivativeCheck");
            OptimGUIOptionWidgets.OptimGUIOption diffMinChange = optionWidgets.getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = optionWidgets.getOption("DiffMaxChange");

            boolean bParam = enableDerivativeCheck();

            derivativeCheck.setConditionallyEnabledState(bParam);
            // Max & Min Diff change also dependant on grads and deriv checking
            bParam = enableDiffMinMaxChange();
            diffMinChange.setConditionallyEnabledState(bParam);
            diffMaxChange.setConditionallyEnabledState(bParam);
            useParallelAction();
            finDiffTypeAction();
        }

        private void derivativeCheckChangedAction()
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption diffMinChange = optionWidgets.getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = optionWidgets.getOption("DiffMaxChange");

            boolean bParam = enableDiffMinMaxChange();
            diffMinChange.setConditionallyEnabledState(bParam);
            diffMaxChange.setConditionallyEnabledState(bParam);
            useParallelAction();
            finDiffTypeAction();
        }

        /**
         * For active-set, interior-point, sqp or unset ("[]"), either gradient being "on" enables
         * DerivativeCheck. For any other Algorithm, only GradObj counts. For example,
         * trust-region-reflective with GradConstr "on" and GradObj "off" returns false.
         */
        private boolean enableDerivativeCheck() {
            boolean bParamDerivCheck = false;
            String algValue = models.getCompleteOptionModelValue("Algorithm");
            if (algValue.equals("active-set") || algValue.equals("interior-point") ||
                algValue.equals("[]") || algValue.equals("sqp")) {
                if (models.getCompleteOptionModelValue("GradObj").equals("on") ||
                    models.getCompleteOptionModelValue("GradConstr").equals("on")) {
                    bParamDerivCheck = true;
                }
            }else if (models.getCompleteOptionModelValue("GradObj").equals("on")) {
                bParamDerivCheck = true;
            }

            return bParamDerivCheck;
        }

        /**
         * True when derivative checking is both enabled and "on". Otherwise it is true only for
         * the four algorithm values and only when the two gradients are not both "on". For
         * example, active-set with GradObj "on" and GradConstr "off" returns true.
         * Trust-region-reflective without a derivative check always returns false.
         */
        private boolean enableUseParallel() {
            String algValue = models.getCompleteOptionModelValue("Algorithm");
            boolean bParamUseParallel = false;
            if (enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                bParamUseParallel = true;
            }else if (algValue.equals("active-set") || algValue.equals("interior-point") ||
                      algValue.equals("[]") || algValue.equals("sqp")) {
                // This is true unless both GradConstr and GradObj are "on".
                if (!models.getCompleteOptionModelValue("GradConstr").equals("on") ||
                    !models.getCompleteOptionModelValue("GradObj").equals("on")) {
                    bParamUseParallel = true;
                }
            }
            return bParamUseParallel;
        }

        /**
         * Same rule as enableUseParallel, plus one more case: for other algorithms it is true
         * whenever GradObj is not "on". For example, trust-region-reflective with GradObj "off"
         * returns true. With GradObj "on" and DerivativeCheck "off" it returns false.
         */
        private boolean enableDiffMinMaxChange()
        {
            String algValue = models.getCompleteOptionModelValue("Algorithm");

            boolean bParamMinDiffChange = false;

            // if algorithm is not interior-point, active-set, [] or sqp then
            // disable unless Gradobj is 'off'
            if (enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                bParamMinDiffChange = true;
            }else if (algValue.equals("active-set") || algValue.equals("interior-point") ||
                      algValue.equals("[]") || algValue.equals("sqp")) {
                if (!models.getCompleteOptionModelValue("GradConstr").equals("on") ||
                    !models.getCompleteOptionModelValue("GradObj").equals("on")) {
                    bParamMinDiffChange = true;
                }
            }else if (!models.getCompleteOptionModelValue("GradObj").equals("on")) {
                bParamMinDiffChange = true;
            }
            return bParamMinDiffChange;
        }

        // Now handle the actual selection of this solver
        private void doSolverChangedActions()
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            // Defaults for this solver (radios get new default text)
            OptimGUIOptionWidgets.OptimGUIOption optionWidget = optionWidgets.getOption("MaxIter");
            // These defaults suit the non-interior-point algorithms. enableConditionally, run
            // later in solverSelectedActions, replaces the default radio text for interior-point.
            optionWidget.solverChangedAction("400");
            optionWidget = optionWidgets.getOption("MaxFunEvals");
            optionWidget.solverChangedAction("100*numberOfVariables");
            optionWidget = optionWidgets.getOption("TolX");
            optionWidget.solverChangedAction("1e-6");
            optionWidget = optionWidgets.getOption("TolFun");
            optionWidget.solverChangedAction("1e-6");
            // TolFun is enabled explicitly here and nowhere else in this class.
            optionWidget.setConditionallyEnabledState(true);

            optionWidget = optionWidgets.getOption("FunValCheck");
            optionWidget.solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            optionWidget = optionWidgets.getOption("PlotFcns");
            // Plot functions are given as one space-separated string of function handles.
            optionWidget.solverChangedAction("@optimplotx  @optimplotfunccount @optimplotfval "+
                                            "@optimplotconstrviolation @optimplotstepsize "+
                                             "@optimplotfirstorderopt");
        }

        private void setSolverDefaults() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            optionWidgets.getOption("PrecondBandWidth").setDefault(OptimGUI.getString("radioButton.preConCG"));
        }

        public void solverSelectedActions(boolean bDoDefaults)
        {
            // Base selection actions run first, then the fmincon defaults. The later steps read
            // model values and can rely on both.
            super.solverSelectedActions(bDoDefaults);
            this.doSolverChangedActions();

            // Does FminconDerivativesList combo need changing for fmincon
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // The derivatives combo is refreshed from the complete model before
            // enableConditionally reads option values from it.
            optionWidgets.getOption("FminconDerivatives").updateGUI(models.getCompleteOptionModel());

            // Solver defaults are set only when requested, and before enableConditionally, so the
            // enabled states are worked out with them in place.
            if (bDoDefaults) {
                this.setSolverDefaults();
            }
            enableConditionally();
            finDiffTypeChangedAction();
        }

        public void enableConditionally() {

            // View GUI state conditions here
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optionWidget = optionWidgets.getOption("TypicalX");
            optionWidget.setConditionallyEnabledState(true);

            // Replays each change handler with the current model values so the whole GUI matches
            // the model. gradientChangedAction ends up running several times, and each run
            // recomputes the same states.
            algorithmChangedAction(models.getCompleteOptionModelValue("Algorithm"));
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            hessianChangedAction(models.getCompleteOptionModelValue("Hessian"));
            gradientChangedAction();
            derivativeCheckChangedAction();
        }

        public boolean hasRequiredFields() {
            // Messages are appended one after another, so one call can report several missing
            // fields.
            StringBuffer strMissingRequiredFields = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            // Check objective function set
            if (problemWidgets.getProblemField("objective").isEmpty()) {
                strMissingRequiredFields.append(OptimGUI.getString("error.noObjectiveFunction"));
            }
            // Check x0 is set
            if (problemWidgets.getProblemField("X0V1").isEmpty()) {
                strMissingRequiredFields.append(OptimGUI.getString("error.noStartPoint"));
            }

            // Custom tests - Check there is a constraint somewhere
            if (problemWidgets.getProblemField("nonlcon").isEmpty() && problemWidgets.getProblemField("Aineq").isEmpty() &&
                problemWidgets.getProblemField("bineq").isEmpty() && problemWidgets.getProblemField("Aeq").isEmpty() &&
                problemWidgets.getProblemField("beq").isEmpty() && problemWidgets.getProblemField("lb").isEmpty() &&
                problemWidgets.getProblemField("ub").isEmpty()) {
                strMissingRequiredFields.append(OptimGUI.getString("error.noConstraint"));
            }

            // Assumes the HessFcn option is an InteriorPointHessFunction. Any other type throws
            // ClassCastException.
            OptimGUIOptionWidgets.InteriorPointHessFunction hessFunOptions =
                 (OptimGUIOptionWidgets.InteriorPointHessFunction)OptimGUIOptionWidgets.getOptimGUIOptionWidgets().getOption("HessFcn");

            String algValue = models.getCompleteOptionModelValue("Algorithm");
            String hessianValue = models.getCompleteOptionModelValue("Hessian");
            MJTextField hessFunTextField = hessFunOptions.getTextField();
            // A Hessian function is required only for interior-point or unset Algorithm with
            // Hessian "user-supplied". Text that is only whitespace counts as empty.
            if ((algValue.equals("interior-point") || algValue.equals("[]")) && hessianValue.equals("user-supplied") && hessFunTextField.getText().trim().equals("")) {
                // Test for exists
                strMissingRequiredFields.append(OptimGUI.getString("error.noHessianFunction"));
            }

            return displayMissingRequiredFieldsMessage(strMissingRequiredFields.toString());
        }
    }

}
