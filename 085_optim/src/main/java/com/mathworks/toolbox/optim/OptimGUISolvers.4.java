package com.mathworks.toolbox.optim;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.optim.OptimGUI.OptionChangedListener;
import com.mathworks.toolbox.optim.OptimGUIOptionWidgets.OptimGUIOption;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.ProblemPanelRow;
import com.mathworks.toolbox.optim.widgets.OptimGUIProblemFieldWidget;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class OptimGUISolvers
{
    private HashMap<String, Solver> allSolvers = new HashMap<String, Solver>();
    private HashMap<String, Solver> allSolversByCombo = new HashMap<String, Solver>();
    private Vector<String> allSolverComboStringsOrdered = new Vector<String>();

    private MJComboBox fSolverCombo;
    private OptimGUIPanels optimGUIPanels;
    private OptimGUI optimGUI;
    private OptimGUIModels models;


    public class RunInfo
      {
        boolean bAllowRunToBePaused;
        
        public RunInfo(boolean bAllowRunToBePaused) {
          this.bAllowRunToBePaused = bAllowRunToBePaused;
        }
        
        public boolean getAllowRunToBePaused() {
          return bAllowRunToBePaused;
        }
      }

    public class Solver
    {
        String solverName;
        String comboEntry;
        String helpTopic;
        String mapfile;
        OptimGUIGroup[] problemGroups;
        OptimGUIGroup[] optionGroups;
        boolean bSolverHasBeenSuccessfullyRun = false;
        RunInfo runInfo;

        Vector<OptimGUIOption> allSolverOptionWidgets = new Vector<OptimGUIOption>();
        Vector<OptimGUIProblemFieldWidget> allSolverProblemWidgets = new Vector<OptimGUIProblemFieldWidget>();
        Vector<ProblemPanelRow> allSolverProblemPanelRows = new Vector<ProblemPanelRow>();

        /**
         * Every solver built this way uses the "optim" help map file and a RunInfo that allows the
         * run to be paused.
         */
        public Solver(String solverName, String comboEntry,
                      OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic) {
            this( solverName, comboEntry, problemGroups, optionGroups, "optim", helpTopic, new RunInfo(true) );
        }

        public Solver(String solverName, String comboEntry,
                OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String toolboxName, String helpTopic) {
              this( solverName, comboEntry, problemGroups, optionGroups, toolboxName, helpTopic, new RunInfo(true) );
        }

        /**
         * Constructing a solver registers it with the enclosing OptimGUISolvers, so optimGUIPanels
         * and models must already be set. Both group arrays must be non-null, or the widget
         * collection throws.
         */
        public Solver(String solverName, String comboEntry,
                      OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String toolboxName, String helpTopic,
                      RunInfo runInfo) {
            this.solverName = solverName;
            this.comboEntry = comboEntry;
            this.helpTopic = helpTopic;
            this.mapfile = MLHelpServices.getMapfileName(toolboxName, "helptargets");
            this.problemGroups = problemGroups;
            this.optionGroups = optionGroups;
            this.runInfo = runInfo;

            // A second solver with the same name or combo entry replaces the earlier one in the
            // maps. The ordered combo list then holds that entry twice.
            allSolvers.put(solverName, this);
            allSolversByCombo.put(comboEntry, this);
            // The combo list keeps construction order, unlike the two HashMaps.
            allSolverComboStringsOrdered.addElement(comboEntry);
            // This runs from the base constructor, before any subclass constructor body, so the
            // subclass's extra registrations come after it.
            setAllSolverOptionAndProblemWidgets();
        }

        /**
         * This matches against each option's field names, not its key; isSolverWidget matches the
         * key instead.
         */
        public boolean isSolverOption(String var) {
            boolean bSolverHasOption = false;

            Enumeration e = allSolverOptionWidgets.elements();
            while (e.hasMoreElements()) {
                OptimGUIOption opt = (OptimGUIOption) e.nextElement();
                String[] optionFields = opt.getOptionFields();
                for (String field : optionFields)
                {
                  if (var.equals(field)) {
                    bSolverHasOption = true;
                    break;
                   }
                }
                if (bSolverHasOption)
                    break;
            }

            return bSolverHasOption;
        }

        public boolean isSolverWidget(String var) {
            boolean bSolverHaswidget = false;

            Enumeration e = allSolverOptionWidgets.elements();
            while (e.hasMoreElements()) {
                OptimGUIOption opt = (OptimGUIOption) e.nextElement();
                if (var.equals(opt.key)) {
                    bSolverHaswidget = true;
                    break;
                }
            }

            return bSolverHaswidget;
        }

        /**
         * An unknown name and a disabled option both give false. The first option listing the
         * field decides the result.
         */
        public boolean isSolverOptionEnabled(String var) {
            boolean bSolverHasOption = false;
            boolean bEnabledState = false;
            Enumeration e = allSolverOptionWidgets.elements();
            while (e.hasMoreElements()) {
                OptimGUIOption opt = (OptimGUIOption) e.nextElement();
                String[] optionFields = opt.getOptionFields();
                for (String field : optionFields) {
                  if (var.equals(field)) {
                    bSolverHasOption = true;
                    bEnabledState = opt.getConditionallyEnabledState();
                    break;
                   }
                }
                if (bSolverHasOption)
                    break;
            }

            return bEnabledState;
        }

        // Add all options declared in solver group to the list of allSolverOptionWidgets,
        // and all widgets (e.g. listboxes, comboboxes) to the list of allSolverProblemWidgets
        // from options groups and problem groups.
        public void setAllSolverOptionAndProblemWidgets() {
            // Each call appends without clearing the lists, so calling it again adds every widget
            // and row a second time.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            for (OptimGUIGroup group : optionGroups)
            {
                String[] optionWidgetKeys = group.getOptionKeys();
                for (String key : optionWidgetKeys)
                {
                    OptimGUIOption opt = optionWidgets.getOption(key);
                    // Keys with no registered option are skipped, so a group may list options this
                    // GUI does not define.
                    if (opt != null)
                        allSolverOptionWidgets.addElement(opt);
                }
            }

            for (OptimGUIGroup group : problemGroups) {
                for (ProblemPanelRow row : group.getProblemPanelRows()) {
                    // Rows are kept even when they have no field widgets, so the row itself is
                    // still enabled or disabled.
                    allSolverProblemPanelRows.addElement(row);
                    OptimGUIProblemFieldWidget[] widgets = row.getProblemFieldWidgets();
                    if (widgets != null) {
                        for (OptimGUIProblemFieldWidget widget : widgets) {
                            if (widget != null)
                                allSolverProblemWidgets.addElement(widget);
                        }
                    }
                }
            }
        }

        // Add an option declared within a problem panel to the list of allSolverOptionWidgets
        public void addOptionsInProblemPanels(OptimGUIOption opt) {
            // The option is appended as given. Unlike the keys from the option groups, it is not
            // checked for null, and a repeat is added again.
            allSolverOptionWidgets.addElement(opt);
        }

        public void addNonStandardProblemWidgets(OptimGUIProblemFieldWidget widget) {
            allSolverProblemWidgets.addElement(widget);
        }

        public void setEnableDuringRun(boolean bEnable) {
            setEnabledAllWidgets(bEnable);
        }

        public Vector<OptimGUIOption> getAllSolverOptionWidgets() {
            // This returns the solver's own list, so a caller that changes it changes what this
            // solver enables.
            return allSolverOptionWidgets;
        }

        /**
         * Updates the option and problem widgets when this solver is selected.
         */
        public void solverSelectedActions(boolean bValidateContent) {

            // Restore default plot function
            optimGUIPanels.getOptionWidgets().getOption("PlotFcns").solverChangedAction("");

            // Update option default values
            optimGUIPanels.getOptionWidgets().updateSolverOptionWidgets(models.getCompleteOptionModel(), this);

            // Enable all widgets that apply for this solver
            setEnabledAllWidgets(true);

            // Remove previous save state information
            optimGUIPanels.clearSaveStatePanel();

            // Put in simple start points if possible
            optimGUIPanels.getProblemWidgets().updateStartPoints( (String)fSolverCombo.getSelectedItem() );
        }

        // Enable or disable the complete set of OptimGUI option panel flags and problem panel fields
        // that apply for this particular solver.
        private void setEnabledAllWidgets(boolean bEnable) {
            Enumeration e = allSolverOptionWidgets.elements();
            while (e.hasMoreElements()) {
                ((OptimGUIOption)e.nextElement()).setEnabled(bEnable);
            }

            e = allSolverProblemWidgets.elements();
            while (e.hasMoreElements()) {
                ((OptimGUIProblemFieldWidget)e.nextElement()).setEnabled(bEnable);
            }

            e = allSolverProblemPanelRows.elements();
            while (e.hasMoreElements()) {
                ((ProblemPanelRow)e.nextElement()).setEnabled(bEnable);
            }
        }

        /**
         * Solvers that do not override this have no required fields.
         */
        public boolean hasRequiredFields() {
            return true;
        }

        public String getSolverName() {
            return solverName;
        }

        public String getComboEntry() {
             return comboEntry;
        }

        public String getHelpTopic() {
            return helpTopic;
        }

        public String getMapFile() { return mapfile; }

        public void clearProblemFields() {
            Enumeration e = allSolverProblemWidgets.elements();
            while (e.hasMoreElements()) {
                OptimGUIProblemFieldWidget fieldWidget = (OptimGUIProblemFieldWidget) e.nextElement();
                fieldWidget.clearWidget();
            }
        }

        public OptimGUIGroup[] getOptionGroups() {
            return optionGroups;
        }

        public OptimGUIGroup[] getProblemGroups() {
            return problemGroups;
        }
        
        public RunInfo getRunInfo() {
            return runInfo;
        }
        
        /**
         * This does nothing here; subclasses override it to re-evaluate options that depend on
         * other option values.
         */
        public void enableConditionally() {}
        
        public void setSolverHasBeenSuccessfullyRun() {
          bSolverHasBeenSuccessfullyRun = true;
        }
        
        public boolean getSolverHasBeenSuccessfullyRun() {
          return bSolverHasBeenSuccessfullyRun;
        }
    }


    private class FminbndSolver extends Solver
    {
        private FminbndSolver(String solverName, String comboEntry,
                              OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic) {
            super(solverName, comboEntry, problemGroups, optionGroups, helpTopic);
        }

        //**************************************************************************
        //  Solver-sensitive action functions
        //**************************************************************************

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // This runs after the base actions, so these defaults overwrite whatever the base set,
            // including the empty PlotFcns value.
            optionWidgets.getOption("MaxIter").solverChangedAction("500");
            optionWidgets.getOption("MaxFunEvals").solverChangedAction("500");
            optionWidgets.getOption("TolX").solverChangedAction("1e-4");
            optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorNanComplex"));
            optionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval");
        }

        @Override
        public void solverSelectedActions(boolean bValidateContent) {
            // The base resets PlotFcns and enables this solver's widgets first;
            // doSolverChangedActions then applies the solver-specific defaults on top.
            super.solverSelectedActions(bValidateContent);
            doSolverChangedActions();
        }

        //**************************************************************************
        //  Required field checking
        //**************************************************************************

        @Override
        public boolean hasRequiredFields() {

            // Build an empty string buffer to hold missing field strings
            StringBuffer fStrMissingFields = new StringBuffer("");

            OptimGUIProblemWidgets problemGroup = optimGUIPanels.getProblemWidgets();

            if (problemGroup.getProblemField("objective").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noObjectiveFunction"));
            if (problemGroup.getProblemField("x1").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noX1"));
            if (problemGroup.getProblemField("x2").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noX2"));

            return displayMissingRequiredFieldsMessage(fStrMissingFields.toString());
        }
    }


    private class FgoalattainSolver extends Solver
                                    implements OptionChangedListener
    {
        private FgoalattainSolver(String solverName, String comboEntry,
                                  OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic) {
            super(solverName, comboEntry, problemGroups, optionGroups, helpTopic);
            // These four option keys are the ones optionChanged handles below.
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("GradObj", this);
            optimGUI.registerInterestInOptionChanging("GradConstr", this);
            optimGUI.registerInterestInOptionChanging("FinDiffType", this);

            // Option in problem panel for solver; add to list of relevant solver options
            OptimGUIOptionWidgets allOptimGUIOptions = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            // These options sit in the problem panel rather than in an option group. Adding them
            // here makes them enable and disable with this solver.
            super.addOptionsInProblemPanels(allOptimGUIOptions.getOption("FminimaxDerivatives"));
            super.addOptionsInProblemPanels(allOptimGUIOptions.getOption("GradConstr"));
        }

        //**************************************************************************
        //  Solver-sensitive action functions
        //**************************************************************************

        @Override
        public void solverSelectedActions(boolean bValidateContents) {
            // Order matters. Defaults are set first, then the dependent enabled states are
            // recomputed from the model, then the FinDiffType handling runs.
            super.solverSelectedActions(bValidateContents);
            doSolverChangedActions();
            enableConditionally();
            finDiffTypeChangedAction();
        }

        //**************************************************************************
        //  Option panel actions
        //**************************************************************************

        @Override
        public void optionChanged(String optionKey, Object changedValue) {
            // The checks are independent ifs, so a single key can trigger at most its own branch.
            // GradObj and GradConstr share one action.
            if (optionKey.equals("RelLineSrchBnd"))
                relLineSrchBndChangedAction(changedValue);
            if (optionKey.equals("GradObj") || optionKey.equals("GradConstr"))
                gradientChangedAction();
            if (optionKey.equals("FinDiffType"))
                finDiffTypeChangedAction();
        }

        private void gradientChangedAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOption optDiffMinChange = optionWidgets.getOption("DiffMinChange");
            OptimGUIOption optDiffMaxChange = optionWidgets.getOption("DiffMaxChange");
            OptimGUIOption optFinDiffType = optionWidgets.getOption("FinDiffType");
            OptimGUIOption optFinDiffRelStep = optionWidgets.getOption("FinDiffRelStep");
            OptimGUIOption optOptimUseParallel = optionWidgets.getOption("OptimUseParallel");

            // One rule governs all five options, not only DiffMinChange and DiffMaxChange.
            optDiffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            optDiffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            optFinDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());
            optFinDiffRelStep.setConditionallyEnabledState(enableDiffMinMaxChange());
            optOptimUseParallel.setConditionallyEnabledState(enableDiffMinMaxChange());
        }

        // Determine if DiffMinChange and DiffMaxChange should be enabled
        private boolean enableDiffMinMaxChange() {
            // This is true unless both GradObj and GradConstr are exactly "on" (case-sensitive).
            // For example, GradObj "on" with GradConstr "off" gives true, while "on" with "on"
            // gives false. A null model value throws.
            boolean bEnabled = false;

            String strGradObj = models.getCompleteOptionModelValue("GradObj");
            String strGradConstr = models.getCompleteOptionModelValue("GradConstr");

            if ( !strGradObj.equals("on") || !strGradConstr.equals("on") )
                bEnabled = true;

            return bEnabled;
        }

        //**************************************************************************
        //  Solver-sensitive action functions
        //**************************************************************************

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            optionWidgets.getOption("MaxIter").solverChangedAction("400");
            // The default is an expression string evaluated per problem, not a fixed number.
            optionWidgets.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");
            optionWidgets.getOption("TolX").solverChangedAction("1e-6");
            OptimGUIOption optTolFun = optionWidgets.getOption("TolFun");
            optTolFun.solverChangedAction("1e-6");
            // TolFun is forced enabled whenever this solver is selected.
            optTolFun.setConditionallyEnabledState(true);
            optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            optionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotconstrviolation @optimplotstepsize");
        }

        // Update the conditionally enabled options: RelLineSrchBnd, the
        // gradient-dependent options and TypicalX.
        @Override
        public void enableConditionally() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOption opt = optionWidgets.getOption("TypicalX");

            // The current model value is passed, so the RelLineSrchBnd state matches the model
            // even when no change event fired.
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            gradientChangedAction();
            // TypicalX is always enabled for this solver.
            opt.setConditionallyEnabledState(true);
        }

        //**************************************************************************
        //  Required field checking
        //**************************************************************************

        @Override
        public boolean hasRequiredFields() {

            // Build an empty string buffer to hold missing field strings
            StringBuffer fStrMissingFields = new StringBuffer("");

            OptimGUIProblemWidgets problemGroup = optimGUIPanels.getProblemWidgets();

            // One message is appended per empty field, in the order objective, start point X0V1,
            // goal, weight.
            if (problemGroup.getProblemField("objective").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noObjectiveFunction"));
            if (problemGroup.getProblemField("X0V1").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noStartPoint"));
            if (problemGroup.getProblemField("goal").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noGoals"));
            if (problemGroup.getProblemField("weight").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noWeights"));

            return displayMissingRequiredFieldsMessage(fStrMissingFields.toString());
        }
    }

}
