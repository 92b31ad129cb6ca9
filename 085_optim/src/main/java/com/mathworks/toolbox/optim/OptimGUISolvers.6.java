package com.mathworks.toolbox.optim;

/**
 * Solver definitions for OptimGUI. Each inner class sets one solver's option defaults,
 * enabled-state rules and required-field checks. The classes are inner, not static, so they read
 * models, optimGUIPanels and optimGUI of this instance. Those fields must be set before a solver
 * is built, because the constructors register with optimGUI.
 */
public class OptimGUISolvers {

    /** Models for OptimGUI components */
    private OptimGUIModels models;

    /** Panels of OptimGUI */
    private OptimGUIPanels optimGUIPanels;

    private OptimGUI optimGUI;

    //============================================================================
    //============================== Inner Classes ===============================
    //============================================================================

    private class FminimaxSolver extends Solver implements OptimGUI.OptionChangedListener
    {
       private FminimaxSolver(String algorithm, String description,
                                   OptimGUIGroup[] leftGroups,
                                   OptimGUIGroup[] rightGroups, String helpText) {
           super(algorithm, description, leftGroups, rightGroups, helpText);

           // Each name registered here has a branch in optionChanged. An option that is not
           // registered never reaches the listener, so add new options in both places.
           optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
           optimGUI.registerInterestInOptionChanging("GradObj", this);
           optimGUI.registerInterestInOptionChanging("GradConstr", this);
           optimGUI.registerInterestInOptionChanging("FinDiffType", this);

           // The widgets are obtained from the static accessor here, while the action methods use
           // optimGUIPanels.getOptionWidgets().
           OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
           super.addOptionsInProblemPanels(optionWidgets.getOption("FminimaxDerivatives"));
           super.addOptionsInProblemPanels(optionWidgets.getOption("GradConstr"));
       }

       /**
        * The branches are independent ifs, not else-if. Each option name matches exactly one
        * branch.
        */
       public void optionChanged(String option, Object newValue) {
           if (option.equals("RelLineSrchBnd")) {
               relLineSrchBndChangedAction(newValue);
           }
           // Both names lead to the same action because the enabling test reads both values.
           if (option.equals("GradObj") || option.equals("GradConstr")) {
               gradientChangedAction();
           }

           if (option.equals("FinDiffType"))
               finDiffTypeChangedAction();
       }

       private void gradientChangedAction() {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
           OptimGUIOptionWidgets.OptimGUIOption diffMinChange = optionWidgets.getOption("DiffMinChange");
           OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = optionWidgets.getOption("DiffMaxChange");
           OptimGUIOptionWidgets.OptimGUIOption finDiffType = optionWidgets.getOption("FinDiffType");
           OptimGUIOptionWidgets.OptimGUIOption finDiffRelStep = optionWidgets.getOption("FinDiffRelStep");
           OptimGUIOptionWidgets.OptimGUIOption optimUseParallel = optionWidgets.getOption("OptimUseParallel");

           diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
           diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
           finDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());
           finDiffRelStep.setConditionallyEnabledState(enableDiffMinMaxChange());
           optimUseParallel.setConditionallyEnabledState(enableDiffMinMaxChange());
       }

       /**
        * The same test gates all five finite-difference widgets in gradientChangedAction. For
        * example, GradObj "on" with GradConstr "off" still enables them.
        */
       private boolean enableDiffMinMaxChange() {
          // Finite differencing is needed unless both the objective and the
          // constraint gradients are supplied
          boolean enable = false;
          String gradObj = models.getCompleteOptionModelValue("GradObj");
          String gradConstr = models.getCompleteOptionModelValue("GradConstr");
          if (!gradObj.equals("on") || !gradConstr.equals("on")) {
              enable = true;
          }
          return enable;
       }

       private void doSolverChangedActions() {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

           // Defaults are handed to the widgets as strings. "100*numberOfVariables" is passed as
           // text and is not evaluated here.
           optionWidgets.getOption("MaxIter").solverChangedAction("400");
           optionWidgets.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");
           optionWidgets.getOption("TolX").solverChangedAction("1e-6");
           OptimGUIOptionWidgets.OptimGUIOption tolFun = optionWidgets.getOption("TolFun");
           tolFun.solverChangedAction("1e-6");
           // TolFun is enabled explicitly on every selection, so its state does not depend on
           // which solver was chosen before.
           tolFun.setConditionallyEnabledState(true);
           String errorString = OptimGUI.getString("checkbox.errorInfNanComplex");
           optionWidgets.getOption("FunValCheck").solverChangedAction(errorString);
           // plotFcns2 starts with a space, which keeps the two lists separated after
           // concatenation.
           String plotFcns1 = "@optimplotx @optimplotfunccount @optimplotfval";
           String plotFcns2 = " @optimplotconstrviolation @optimplotstepsize";
           optionWidgets.getOption("PlotFcns").solverChangedAction(plotFcns1 + plotFcns2);
       }

       /**
        * Order matters: defaults are pushed first, then enableConditionally sets enabled states
        * from the current model, and FinDiffType handling runs last.
        */
       public void solverSelectedActions(boolean initializing) {
           super.solverSelectedActions(initializing);
           doSolverChangedActions();
           enableConditionally();
           finDiffTypeChangedAction();
       }

       public void enableConditionally() {
           optimGUIPanels.getOptionWidgets().getOption("TypicalX").
               setConditionallyEnabledState(true);
           relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
           gradientChangedAction();
       }

       public boolean hasRequiredFields() {
           StringBuffer message = new StringBuffer("");
           OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

           // Both checks always run. When both fields are empty, both messages are appended with
           // the objective message first. The message stays empty when both are filled.
           if (problemWidgets.getProblemField("objective").isEmpty()) {
                message.append(OptimGUI.getString("error.noObjectiveFunction"));
           }
           if (problemWidgets.getProblemField("X0V1").isEmpty()) {
               message.append(OptimGUI.getString("error.noStartPoint"));
           }
           boolean result = displayMissingRequiredFieldsMessage(message.toString());
           return result;
       }
   }

    private class FminuncSolver extends Solver implements OptimGUI.OptionChangedListener
    {
       private FminuncSolver(String algorithm, String description,
                                   OptimGUIGroup[] leftGroups,
                                   OptimGUIGroup[] rightGroups, String helpText) {
           super(algorithm, description, leftGroups, rightGroups, helpText);

           // Seven options are registered, matching the seven branches of optionChanged.
           optimGUI.registerInterestInOptionChanging("Algorithm", this);
           optimGUI.registerInterestInOptionChanging("PrecondBandWidth",this);
           optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
           optimGUI.registerInterestInOptionChanging("Hessian", this);
           optimGUI.registerInterestInOptionChanging("GradObj", this);
           optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
           optimGUI.registerInterestInOptionChanging("FinDiffType", this);

           OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
           super.addOptionsInProblemPanels(optionWidgets.getOption("FminuncAlgorithm"));
           super.addOptionsInProblemPanels(optionWidgets.getOption("FminuncDerivatives"));
       }

       public void optionChanged(String option, Object newValue) {
           if (option.equals("Algorithm")) {
               algorithmChangedAction(newValue);
           }
           if (option.equals("RelLineSrchBnd")) {
               relLineSrchBndChangedAction(newValue);
           }
           if (option.equals("Hessian")) {
               hessianChangedAction(newValue);
           }
           if (option.equals("GradObj")) {
               gradientChangedAction();
           }

           if (option.equals("DerivativeCheck")) {
              derivativeCheckChangedAction();
           }

           if (option.equals("PrecondBandWidth"))
               maxTolPCGDefaultZeroAction();

           if (option.equals("FinDiffType"))
               finDiffTypeChangedAction();
       }

       private void algorithmChangedAction(Object newValue) {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
           OptimGUIOptionWidgets.OptimGUIOption optionPrecondBandWidth = optionWidgets.getOption("PrecondBandWidth");
           OptimGUIOptionWidgets.OptimGUIOption maxSQPIter = optionWidgets.getOption("MaxSQPIter");
           OptimGUIOptionWidgets.OptimGUIOption hessMult = optionWidgets.getOption("HessMult");
           OptimGUIOptionWidgets.OptimGUIOption hessPattern = optionWidgets.getOption("HessPattern");
           OptimGUIOptionWidgets.OptimGUIOption hessUpdate = optionWidgets.getOption("HessUpdate");
           OptimGUIOptionWidgets.OptimGUIOption relLineSrchBnd = optionWidgets.getOption("RelLineSrchBnd");
           OptimGUIOptionWidgets.OptimGUIOption relLineSrchBndDuration = optionWidgets.getOption("RelLineSrchBndDuration");
           OptimGUIOptionWidgets.OptimGUIOption objectiveLimit = optionWidgets.getOption("ObjectiveLimit");

           gradientChangedAction();

           // Any algorithm value other than "trust-region" takes the else branch and gets the
           // line-search settings.
           if (newValue.equals("trust-region")) {
              optionPrecondBandWidth.setConditionallyEnabledState(true);
              hessPattern.setConditionallyEnabledState(true);
              hessUpdate.setConditionallyEnabledState(false);
              relLineSrchBnd.setConditionallyEnabledState(false);
              relLineSrchBndDuration.setConditionallyEnabledState(false);
              maxSQPIter.setConditionallyEnabledState(false);
              // Within trust-region, HessMult is enabled only when Hessian is neither "[]" nor
              // "off". Any other value counts as supplied.
              if (!(models.getCompleteOptionModelValue("Hessian").equals("[]")) &&
                  !(models.getCompleteOptionModelValue("Hessian").equals("off"))) {
                 hessMult.setConditionallyEnabledState(true);
              } else {
                 hessMult.setConditionallyEnabledState(false);
              }
              objectiveLimit.setConditionallyEnabledState(false);
           } else {
              optionPrecondBandWidth.setConditionallyEnabledState(false);
              hessUpdate.setConditionallyEnabledState(true);
              relLineSrchBnd.setConditionallyEnabledState(true);
              // RelLineSrchBndDuration stays disabled while RelLineSrchBnd is "[]". It is enabled
              // as soon as a bound is entered.
              if (models.getCompleteOptionModelValue("RelLineSrchBnd").equals("[]")) {
                  relLineSrchBndDuration.setConditionallyEnabledState(false);
              } else {
                  relLineSrchBndDuration.setConditionallyEnabledState(true);
              }
              maxSQPIter.setConditionallyEnabledState(true);
              hessMult.setConditionallyEnabledState(false);
              hessPattern.setConditionallyEnabledState(false);
              objectiveLimit.setConditionallyEnabledState(true);
          }
          maxTolPCGDefaultZeroAction();
       }

       private void hessianChangedAction(Object newValue) {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
           OptimGUIOptionWidgets.OptimGUIOption hessMult = optionWidgets.getOption("HessMult");
           OptimGUIOptionWidgets.OptimGUIOption hessPattern = optionWidgets.getOption("HessPattern");

           gradientChangedAction();

           // Only the exact value "on" counts as on. "[]" or any other value takes the off branch.
           if (newValue.equals("on")) {
               hessMult.setConditionallyEnabledState(true);
               hessPattern.setConditionallyEnabledState(false);
            } else { // Hessian is off
               hessMult.setConditionallyEnabledState(false);
               // HessPattern is enabled only with trust-region and a Hessian that is not "on".
               if ((models.getCompleteOptionModelValue("Algorithm").equals("trust-region"))) {
                   hessPattern.setConditionallyEnabledState(true);
               } else {
                    hessPattern.setConditionallyEnabledState(false);
               }
           }
       }

       /**
        * DerivativeCheck depends on GradObj alone, while the finite-difference fields also depend
        * on DerivativeCheck; see enableDiffMinMaxChange.
        */
       private void gradientChangedAction() {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
           OptimGUIOptionWidgets.OptimGUIOption derivativeCheck = optionWidgets.getOption("DerivativeCheck");
           OptimGUIOptionWidgets.OptimGUIOption diffMinChange = optionWidgets.getOption("DiffMinChange");
           OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = optionWidgets.getOption("DiffMaxChange");

           derivativeCheck.setConditionallyEnabledState(enableDerivativeCheck());
           diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
           diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
           finDiffTypeAction();
       }

       /**
        * Sets FinDiffType and FinDiffRelStep from the same test as DiffMinChange and
        * DiffMaxChange, so all four are enabled or disabled together.
        */
       private void finDiffTypeAction() {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
           OptimGUIOptionWidgets.OptimGUIOption finDiffType = optionWidgets.getOption("FinDiffType");
           OptimGUIOptionWidgets.OptimGUIOption finDiffRelStep = optionWidgets.getOption("FinDiffRelStep");
           finDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());
           finDiffRelStep.setConditionallyEnabledState(enableDiffMinMaxChange());
       }

       private void derivativeCheckChangedAction() {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
           OptimGUIOptionWidgets.OptimGUIOption diffMinChange = optionWidgets.getOption("DiffMinChange");
           OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = optionWidgets.getOption("DiffMaxChange");

           diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
           diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());

           finDiffTypeAction();
       }

       /**
        * DerivativeCheck is offered only when GradObj is exactly "on".
        */
       private boolean enableDerivativeCheck() {
           return models.getCompleteOptionModelValue("GradObj").equals("on");
       }

       /**
        * Worked cases: GradObj "off" gives true whatever DerivativeCheck is, and GradObj "on" with
        * DerivativeCheck "on" gives true. GradObj "on" with DerivativeCheck "off" is the only case
        * that gives false.
        */
       private boolean enableDiffMinMaxChange() {
          // If derivativecheck is on, then enable diffminchange/diffmaxchange fields
          // If derivativecheck is off, then enable diffminchange/diffmaxchange fields
          //    if gradobj is off
          boolean enable = false;
          if (enableDerivativeCheck() &&
              models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
              enable = true;
          } else {
              if (!(models.getCompleteOptionModelValue("GradObj").equals("on"))) {
                  enable = true;
              }
          }
          return enable;
       }

       private void doSolverChangedActions() {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

           optionWidgets.getOption("MaxIter").solverChangedAction("400");
           optionWidgets.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");
           optionWidgets.getOption("TolX").solverChangedAction("1e-6");
           OptimGUIOptionWidgets.OptimGUIOption tolFun = optionWidgets.getOption("TolFun");
           tolFun.solverChangedAction("1e-6");
           tolFun.setConditionallyEnabledState(true);
           String errorString = OptimGUI.getString("checkbox.errorInfNanComplex");
           optionWidgets.getOption("FunValCheck").solverChangedAction(errorString);
           String plotFcns1 = "@optimplotx  @optimplotfunccount @optimplotfval";
           String plotFcns2 = " @optimplotstepsize @optimplotfirstorderopt";
           optionWidgets.getOption("PlotFcns").solverChangedAction(plotFcns1 + plotFcns2);
       }

       private void setSolverDefaults() {
           optimGUIPanels.getOptionWidgets().getOption("PrecondBandWidth").setDefault(
                                 OptimGUI.getString("radioButton.preConCG"));
       }

       public void solverSelectedActions(boolean initializing) {
           super.solverSelectedActions(initializing);
           doSolverChangedActions();
           // Indicate on GUI what the current derivative settings are
           optimGUIPanels.getOptionWidgets().getOption("FminuncDerivatives").updateGUI(
                  models.getCompleteOptionModel());

           // Defaults are applied only on the first selection, so a PrecondBandWidth choice made
           // later is not overwritten when the solver is chosen again.
           if (initializing) {
              setSolverDefaults();
           }

           // Runs after the defaults and the FminuncDerivatives refresh, so the enabling rules
           // read the model as it now stands.
           enableConditionally();
           finDiffTypeChangedAction();
       }

       public void enableConditionally() {
           optimGUIPanels.getOptionWidgets().getOption("TypicalX").
               setConditionallyEnabledState(true);
           algorithmChangedAction(models.getCompleteOptionModelValue("Algorithm"));
           maxTolPCGDefaultZeroAction();
           relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
           // This runs after algorithmChangedAction, so its HessMult and HessPattern states are
           // the ones left in place. With Hessian "on", HessMult ends up enabled whatever the
           // algorithm is.
           hessianChangedAction(models.getCompleteOptionModelValue("Hessian"));
           gradientChangedAction();
           derivativeCheckChangedAction();
       }

       public boolean hasRequiredFields() {
           StringBuffer message = new StringBuffer("");
           OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

           if (problemWidgets.getProblemField("objective").isEmpty()) {
                         message.append(OptimGUI.getString("error.noObjectiveFunction"));
           }
           if (problemWidgets.getProblemField("X0V1").isEmpty()) {
                         message.append(OptimGUI.getString("error.noStartPoint"));
           }
           boolean result = displayMissingRequiredFieldsMessage(message.toString());
           return result;
       }
   }

    /**
     * Fminsearch registers no option listener and sets no conditional states beyond TolFun. It
     * only pushes its defaults, some of which scale with numberOfVariables.
     */
    private class FminsearchSolver extends Solver
    {
       private FminsearchSolver (String algorithm, String description,
                                   OptimGUIGroup[] leftGroups,
                                   OptimGUIGroup[] rightGroups, String helpText) {
           super(algorithm, description, leftGroups, rightGroups, helpText);
       }
       private void doSolverChangedActions() {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

           optionWidgets.getOption("MaxIter").solverChangedAction("200*numberOfVariables");
           optionWidgets.getOption("MaxFunEvals").solverChangedAction("200*numberOfVariables");
           optionWidgets.getOption("TolX").solverChangedAction("1e-4");
           OptimGUIOptionWidgets.OptimGUIOption tolFun = optionWidgets.getOption("TolFun");
           tolFun.solverChangedAction("1e-4");
           tolFun.setConditionallyEnabledState(true);
           // Uses the checkbox.errorNanComplex text, whereas the other two solvers use
           // checkbox.errorInfNanComplex.
           String errorString = OptimGUI.getString("checkbox.errorNanComplex");
           optionWidgets.getOption("FunValCheck").solverChangedAction(errorString);
           String plotFcns1 = "@optimplotx @optimplotfunccount @optimplotfval";
           optionWidgets.getOption("PlotFcns").solverChangedAction(plotFcns1);
       }

       public void solverSelectedActions(boolean initializing) {
           super.solverSelectedActions(initializing);
           doSolverChangedActions();
       }

       public boolean hasRequiredFields() {
           StringBuffer message = new StringBuffer("");
           OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

           if (problemWidgets.getProblemField("objective").isEmpty()) {
                message.append(OptimGUI.getString("error.noObjectiveFunction"));
           }
           if (problemWidgets.getProblemField("X0V1").isEmpty()) {
               message.append(OptimGUI.getString("error.noStartPoint"));
           }
           boolean result = displayMissingRequiredFieldsMessage(message.toString());
           return result;
       }
   }
}
