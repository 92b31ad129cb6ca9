/*
 * Builds one Solver object for every solver name found in a supplied list, lists them in a combo
 * box, and drives the option and problem panels when the user switches solvers. Each Solver
 * constructor records itself in two lookup maps and an ordered list that later fills the combo. A
 * combo selection runs solverChoiceChangedAction, which updates the panels and help topic, may
 * reset the option models, and then calls the chosen solver's solverSelectedActions. Solver
 * subclasses listen for option changes and recompute which option widgets are conditionally
 * enabled, using values read from the shared OptimGUIModels.
 */
package com.mathworks.toolbox.optim;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Vector;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.ProblemPanelRow;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.toolbox.optim.OptimGUI.OptionChangedListener;
import com.mathworks.toolbox.optim.OptimGUIOptionWidgets.OptimGUIOption;
import com.mathworks.toolbox.optim.widgets.OptimGUIProblemFieldWidget;
import java.util.Enumeration;
import com.mathworks.mlwidgets.help.LightweightHelpPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwswing.MJOptionPane;

/**
 * This class handles everything either directly to do with solvers or that
 * requires the solver name as a parameter. For instance, all the various
 * Solver objects are instantiated here.
 */
public class OptimGUISolvers {

    // This listener listens for solver combo box (The list of solver) selections.
    private class SolverChoiceListener implements ItemListener {
        /**
         * A combo box fires one event for the item losing selection and another for the item
         * gaining it. Only the SELECTED event is handled, so each user change runs
         * solverChoiceChangedAction exactly once. The argument true tells that method the change
         * came from this listener; programmatic selections made through setSolver detach the
         * listener first, so they never reach this point.
         */
        public void itemStateChanged(ItemEvent e) {
            // DESELECTED events are ignored. Without this test a change of solver would run the
            // full switch twice, once for the old entry and once for the new one.
            if(e.getStateChange() == ItemEvent.SELECTED) {
                solverChoiceChangedAction(true);
            }
        }
    }
    
    /**
     * Stays null when Matlab.isMatlabAvailable() reports false during construction. It is used
     * only in solverChoiceChangedAction, to evaluate "optimguiswitchyard" with the argument
     * "resetOptions" when the option defaults are reset.
     */
    private Matlab fMatlab;
    
    // Keep track of all the various solver types.
    private HashMap<String, Solver> allSolvers = new HashMap<String, Solver>();
    /**
     * Keyed by the combo display text, such as "fmincon - " plus a localized description, whereas
     * allSolvers is keyed by the short solver name. Both maps hold the same Solver objects.
     * getSolver resolves the combo's selected item through this map. The Solver constructor fills
     * both maps, so solver names and combo entries are expected to be unique; a repeated key would
     * replace the earlier entry.
     */
    private HashMap<String, Solver> allSolversByCombo = new HashMap<String, Solver>();
    /**
     * HashMap iteration order is unspecified, so this Vector records combo entries in the order
     * solvers were created. setupSolverCombo adds the entries in this order, which makes the combo
     * follow the sequence of checks in createSolvers.
     */
    private Vector<String> allSolverComboStringsOrdered = new Vector<String> ();
    
    // This is the solver choice combo box widget
    private MJComboBox fSolverCombo;
    
    // This is the SolverChoiceListener mentioned above.
    private SolverChoiceListener fSolverChoiceListener = new SolverChoiceListener();
    
    /**
     * Supplies the combo box, the option and problem widget sets, the help panel and the
     * save-state panel. Nearly every method and Solver subclass reaches the GUI through it.
     * cleanup sets it to null.
     */
    private OptimGUIPanels optimGUIPanels;
    /**
     * Used to register option-change listeners, to append text to the results area and to toggle
     * the busy signal. cleanup sets it to null.
     */
    private OptimGUI optimGUI;
    /**
     * The shared model store. Conditional enabling reads option values from it as strings, such as
     * "on", "off" or "[]", and compares them exactly unless a case-insensitive test is used.
     */
    private OptimGUIModels models;
    /**
     * Fixed at construction. It selects between help-topic keys, for example "csh_fminimax" versus
     * "csh_fminimaxparallel". It also decides whether option groups include OptimUseParallel or
     * GADSUseParallel, and for the GA-style solvers whether GADSUseParallel or Vectorized is
     * shown.
     */
    private boolean bHasUseParallel = false;

    /**
     * The order matters: optimGUIPanels, optimGUI, bHasUseParallel and models must be assigned
     * before createSolvers runs, because every create method and every Solver constructor reads
     * them. The combo listener is not attached here; a caller must invoke addChoiceListener
     * separately once construction is done.
     */
    public OptimGUISolvers(OptimGUIPanels optimGUIPanels, OptimGUI optimGUI, String allAvailableSolverNames, Boolean hasUseParallel) {
        // When this check fails, fMatlab remains null.
        if(Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab();
        }
        this.optimGUIPanels = optimGUIPanels;
        this.optimGUI = optimGUI;
        // The Boolean argument is auto-unboxed, so a null hasUseParallel would throw a
        // NullPointerException here.
        bHasUseParallel = hasUseParallel;
        // OptimGUIModels is obtained through a static accessor, so every part of the GUI that
        // calls it shares the same model object.
        models = OptimGUIModels.getOptimGUIModels();
        
        // createSolvers builds the Solver objects and then fills the combo, so fSolverCombo is set
        // only after this call returns.
        createSolvers(allAvailableSolverNames);
    }
    
    /**
     * Releases the references to the panels, the GUI and the models, empties both solver maps and
     * detaches the combo listener. After it runs, the fields it nulls are no longer available to
     * the other methods of this object.
     */
    public void cleanup() {
        optimGUIPanels = null;
        optimGUI = null;
        models = null;
        // Clearing the maps drops the Solver objects. Each Solver is an inner object that also
        // holds a reference to this instance.
        allSolvers.clear();
        allSolversByCombo.clear();
        // The listener is removed from the combo before the field is nulled. Otherwise the combo
        // would keep the listener, and through it this object, reachable.
        fSolverCombo.removeItemListener(fSolverChoiceListener);
        fSolverChoiceListener = null;
    }
    
    /**
     * Called once, at the end of createSolvers. It takes the combo owned by OptimGUIPanels and
     * appends one entry per solver, in creation order. It then names the component and fixes its
     * preferred width.
     */
    private void setupSolverCombo() {
        // Initialize the solver combo from OptimGUIPanels.
        fSolverCombo = optimGUIPanels.getSolverCombo();
        // Entries are added by index so that the combo order matches allSolverComboStringsOrdered
        // exactly.
        for(int i=0; i<allSolverComboStringsOrdered.size(); i++) {
            fSolverCombo.addItem(allSolverComboStringsOrdered.elementAt(i));
        }
        // Component.setName gives the combo a fixed name that other code can use to find it; it
        // does not change the displayed text.
        fSolverCombo.setName("SolverCombo");
        
        // Only the width is replaced; the preferred height computed by the combo is kept. For
        // example, a preferred size of 320 by 22 becomes 100 by 22, which stops long entries from
        // widening the panel.
        Dimension dim = fSolverCombo.getPreferredSize();
        dim.width = 100;
        fSolverCombo.setPreferredSize(dim);
    }
    
    /**
     * Resolves the combo text to its Solver and empties every problem field widget that solver
     * owns. If the combo shows an entry that is missing from the map, getSolver returns null and
     * the call throws.
     */
    public void clearCurrentSolverProblemFields() {
        getSolver((String)fSolverCombo.getSelectedItem()).clearProblemFields();
    }
    
    /**
     * Delegates to the selected solver. Most subclasses override hasRequiredFields to show a
     * dialog that lists what is missing and then return false. The base Solver always returns
     * true.
     */
    public boolean selectedSolverHasRequiredFields() {
        return getSolver((String)fSolverCombo.getSelectedItem()).hasRequiredFields();
    }
    
    /**
     * Looks up a solver by its short name, such as "fmincon", not by its combo text. Returns null
     * for a name that was never created, for instance when createSolvers did not find it in the
     * availability string.
     */
    public Solver getSolverFromName(String name) {
        // containsKey followed by get; for a missing key a plain get would also give null.
        if(allSolvers.containsKey(name))
            return allSolvers.get(name);
        return null;
    }
    
    /**
     * Each call adds one more registration. The combo then delivers events to every registration,
     * so calls must be paired with removeChoiceListener to avoid running solverChoiceChangedAction
     * more than once per change.
     */
    public void addChoiceListener() {
        fSolverCombo.addItemListener(fSolverChoiceListener);
    }
    
    /**
     * Used by setSolver so that a programmatic selection does not trigger the listener.
     */
    public void removeChoiceListener() {
        fSolverCombo.removeItemListener(fSolverChoiceListener);
    }
    
    /**
     * Selects a solver by short name without running the selection actions, because the listener
     * is detached around setSelectedItem. The name is converted to its combo text first, since the
     * combo holds display strings. An unknown name falls back to fmincon; for example
     * setSolver("unknown") selects fmincon's entry.
     */
    public void setSolver(String solverToSet) {
        // Must come before setSelectedItem. Otherwise the SELECTED event would call
        // solverChoiceChangedAction(true) and could reset option defaults.
        removeChoiceListener();
        Solver s = getSolverFromName(solverToSet);
        if(s == null) {
            // Fall back to fmincon if the name is unknown.
            s = getSolverFromName("fmincon");
        }
        // setSelectedItem compares against the combo's items, so the display string from
        // getComboEntry is needed rather than the short name.
        fSolverCombo.setSelectedItem(s.getComboEntry());
        // Reattaches the listener, so only later user selections reach solverChoiceChangedAction.
        addChoiceListener();
    }
    
    /**
     * Each test is String.contains on the whole availability string, so it is a substring match
     * rather than a token match; for instance "gamultiobj" also contains "ga". The checks run in a
     * fixed alphabetical sequence, and because each Solver appends its combo entry on
     * construction, this sequence becomes the combo order.
     */
    private void createSolvers(String allAvailableSolverNames) {
        // Create a solver for each name found in the list of available solvers.
        
        if(allAvailableSolverNames.contains("fgoalattain")) {
            // Each create method builds its groups and constructs its Solver subclass.
            // Registration happens inside the Solver constructor, so nothing needs to be returned.
            createFgoalattainSolver();
        }
        if(allAvailableSolverNames.contains("fminbnd")) {
            createFminbndSolver();
        }
        // fmincon is the fallback solver in setSolver, so that method relies on this branch having
        // run.
        if(allAvailableSolverNames.contains("fmincon")) {
            createFminconSolver();
        }
        if(allAvailableSolverNames.contains("fminimax")) {
            createFminimaxSolver();
        }
        if(allAvailableSolverNames.contains("fminsearch")) {
            createFminsearchSolver();
        }
        if(allAvailableSolverNames.contains("fminunc")) {
            createFminuncSolver();
        }
        if(allAvailableSolverNames.contains("fseminf")) {
            createFseminfSolver();
        }
        if(allAvailableSolverNames.contains("fsolve")) {
            createFsolveSolver();
        }
        if(allAvailableSolverNames.contains("fzero")) {
            createFzeroSolver();
        }
        // This test also succeeds whenever "gamultiobj" or "simulannealbnd" appears, because both
        // contain the letters "ga".
        if(allAvailableSolverNames.contains("ga")) {
            createGASolver();
        }
        if(allAvailableSolverNames.contains("gamultiobj")) {
            createGAMultiObjSolver();
        }
        if(allAvailableSolverNames.contains("linprog")) {
            createLinprogSolver();
        }
        if(allAvailableSolverNames.contains("lsqcurvefit")) {
            createLsqcurvefitSolver();
        }
        if(allAvailableSolverNames.contains("lsqlin")) {
            createLsqlinSolver();
        }
        if(allAvailableSolverNames.contains("lsqnonlin")) {
            createLsqnonlinSolver();
        }
        if(allAvailableSolverNames.contains("lsqnonneg")) {
            createLsqnonnegSolver();
        }
        if(allAvailableSolverNames.contains("patternsearch")) {
            createPatternSearchSolver();
        }
        if(allAvailableSolverNames.contains("quadprog")) {
            createQuadprogSolver();
        }
        if(allAvailableSolverNames.contains("simulannealbnd")) {
            createSimulAnnealBndSolver();
        }
        
        // After all solvers are created, fill the combo with their entries in creation order.
        setupSolverCombo();
    }
    
    /**
     * Assembles one titled problem group from rows fetched by key, then a list of option groups,
     * each holding a resource key for its button and the option keys to show. The parallel flag
     * changes both the help topic and whether OptimUseParallel appears. Constructing
     * FgoalattainSolver registers it in the maps and the combo list.
     */
    private void createFgoalattainSolver() {
        // Rows are shared objects owned by OptimGUIProblemWidgets. The same row object, such as
        // "PRObjective", appears in several solvers' groups.
        OptimGUIProblemWidgets widgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> problemGroupList = new Vector<OptimGUIGroup>();
        
        // The row order in this array is the order the rows take in the problem panel.
        // "PRGoalsWeights" appears only in this solver's layout.
        problemGroupList.addElement(new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                    widgets.getProblemPanelRow("PRObjective"),
                    widgets.getProblemPanelRow("PRFminimaxDeriv"),
                    widgets.getProblemPanelRow("PRStartPointTF"),
                    widgets.getProblemPanelRow("PRGoalsWeights"),
                    widgets.getProblemPanelRow("PRSeparator1"),
                    widgets.getProblemPanelRow("PRConstraintLabel"),
                    widgets.getProblemPanelRow("PRLinInEqu"),
                    widgets.getProblemPanelRow("PRLinEqu"),
                    widgets.getProblemPanelRow("PRBounds"),
                    widgets.getProblemPanelRow("PRNonLinCon"),
                    widgets.getProblemPanelRow("PRGradConstr")
                })
        );

        // The array is sized from the Vector, so copyInto fills it exactly. copyInto would throw
        // IndexOutOfBoundsException if the array were shorter.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[problemGroupList.size()];
        problemGroupList.copyInto(problemGroups);
        
        // Groups are displayed in the order they are added. "Separator" entries in option key
        // lists mark positions inside a group rather than real options.
        Vector<OptimGUIGroup> optionGroupList = new Vector<OptimGUIGroup>();
        // Stopping Criteria
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.StoppingCriteria",
                new String[]{"MaxIter","MaxFunEvals","TolX","TolFun","TolCon","TolConSQP"}) );
        
        // Function Value Check
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.FunctionValueCheck",
                new String[]{"FunValCheck"}) );
        
        // Declared here and assigned only after all groups are added.
        OptimGUIGroup[] optionGroups;
        // The help key and the approximated derivatives group depend on parallel support.
        String solverDesc;
        // The help key gets a "parallel" suffix and OptimUseParallel is added as the last key of
        // the approximated-derivatives group. Without parallel support, that group ends at
        // DiffMaxChange.
        if(bHasUseParallel) {
            solverDesc = "csh_fgoalattainparallel";
            // Approximated Derivatives
            optionGroupList.addElement(new OptimGUIGroup(
                    "optionButton.ApproximatedDerivatives",
                    new String[]{"FinDiffType","FinDiffRelStep","DiffMinChange","DiffMaxChange","OptimUseParallel"}) );
        } else {
            solverDesc = "csh_fgoalattain";
            // Approximated Derivatives
            optionGroupList.addElement(new OptimGUIGroup(
                    "optionButton.ApproximatedDerivatives",
                    new String[]{"FinDiffType","FinDiffRelStep","DiffMinChange","DiffMaxChange"}) );
        }
        
        // Algorithm Settings
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.AlgorithmSettings",
                new String[]{"TypicalX","Separator","RelLineSrchBnd",
                "RelLineSrchBndDuration","Separator","MeritFunction"}) );
        
        // Multiobjective Problem Settings:
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.MultiobjectiveProblemSettings",
                new String[]{"GoalsExactAchieve"}) );
        
        // Inner Iterative Stopping Criteria
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.InnerIterativeStoppingCriteria",
                new String[]{"MaxSQPIter"}) );
        
        // Plots
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.Plots",
                new String[]{"PlotFcns"}) );
        
       // Output Function
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.OutputFunction",
                new String[]{"OutputFcn"}) );
        
        // Display to Command Window
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.DisplayToCommandWindow",
                new String[]{"DisplayV1","Diagnostics"}) );
        
        // Every option group has been added by now, so the array captures the complete list in
        // display order.
        optionGroups = new OptimGUIGroup[optionGroupList.size()];
        optionGroupList.copyInto(optionGroups);
        
        // The result is not stored because the Solver constructor already put the object into
        // allSolvers, allSolversByCombo and the ordered list. The combo text joins the short name,
        // " - " and a localized description fetched by key.
        new FgoalattainSolver("fgoalattain", "fgoalattain - "+OptimGUI.getString("choice.fgoalattain"), problemGroups, optionGroups, solverDesc);
    }

    /**
     * fminbnd uses only two problem rows: the objective and "PRX1X2". Its option groups contain no
     * derivative, algorithm or constraint settings. Its help key does not depend on parallel
     * support.
     */
    private void createFminbndSolver() {
        OptimGUIProblemWidgets widgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> problemGroupList = new Vector<OptimGUIGroup>();
        
        // The trailing comma after the last row is legal in a Java array initializer and adds no
        // element, so the array has two rows.
        problemGroupList.addElement(new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                    widgets.getProblemPanelRow("PRObjective"),
                    widgets.getProblemPanelRow("PRX1X2"),
                })
        );

        OptimGUIGroup[] problemGroups = new OptimGUIGroup[problemGroupList.size()];
        problemGroupList.copyInto(problemGroups);
        
        // Stopping criteria here list only MaxIter, MaxFunEvals and TolX. DisplayV2 chooses a
        // display widget variant different from the DisplayV1 used by the gradient-based solvers.
        Vector<OptimGUIGroup> optionGroupList = new Vector<OptimGUIGroup>();
        // Stopping Criteria
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.StoppingCriteria",
                new String[]{"MaxIter","MaxFunEvals","TolX"}) );
        
        // Function Value Check
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.FunctionValueCheck",
                new String[]{"FunValCheck"}) );
        
        // Plots
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.Plots",
                new String[]{"PlotFcns"}) );
        
       // Output Function
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.OutputFunction",
                new String[]{"OutputFcn"}) );
        
        // Display to Command Window
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.DisplayToCommandWindow",
                new String[]{"DisplayV2"}) );
        OptimGUIGroup[] optionGroups = new OptimGUIGroup[optionGroupList.size()];
        optionGroupList.copyInto(optionGroups);
        
        // The help key is a fixed string rather than one chosen by bHasUseParallel.
        new FminbndSolver("fminbnd", "fminbnd - "+OptimGUI.getString("choice.fminbnd"), problemGroups, optionGroups, "csh_fminbnd");
    }

    /**
     * fmincon's problem panel has two groups. The first has an empty title and holds only the
     * algorithm chooser row "PRFminconAlg", so it appears above the titled problem group.
     */
    private void createFminconSolver() {
        OptimGUIProblemWidgets widgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> problemGroupList = new Vector<OptimGUIGroup>();
        // Untitled group holding the algorithm choice
        problemGroupList.addElement(new OptimGUIGroup(
                "",
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                    widgets.getProblemPanelRow("PRFminconAlg")
                })
        );
        // Problem group
        problemGroupList.addElement(new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                    widgets.getProblemPanelRow("PRObjective"),
                    widgets.getProblemPanelRow("PRFminconDeriv"),
                    widgets.getProblemPanelRow("PRStartPointTF"),
                    widgets.getProblemPanelRow("PRSeparator1"),
                    widgets.getProblemPanelRow("PRConstraintLabel"),
                    widgets.getProblemPanelRow("PRLinInEqu"),
                    widgets.getProblemPanelRow("PRLinEqu"),
                    widgets.getProblemPanelRow("PRBounds"),
                    widgets.getProblemPanelRow("PRNonLinCon"),
                    widgets.getProblemPanelRow("PRGradConstr")
                })
        );

        // The problem group array therefore has length two, with the algorithm group first.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[problemGroupList.size()];
        problemGroupList.copyInto(problemGroups);
        
        // The stopping-criteria keys include a "Separator" followed by ObjectiveLimit, which
        // places ObjectiveLimit in its own visual block.
        Vector<OptimGUIGroup> optionGroupList = new Vector<OptimGUIGroup>();
        // Stopping Criteria
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.StoppingCriteria",
                new String[]{"MaxIter","MaxFunEvals","TolX","TolFun","TolCon","TolConSQP",
                "Separator","ObjectiveLimit"}) );
        
        // Function Value Check
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.FunctionValueCheck",
                new String[]{"FunValCheck"}) );
        
        // User Supplied Derivatives
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.UserSuppliedDerivatives",
                new String[]{"DerivativeCheck", "HessPattern","HessMult"}) );
        // Approximated Derivatives, with the parallel option when it is available
        if(bHasUseParallel) {
            // With parallel support the same group gains OptimUseParallel. Unlike fgoalattain and
            // fminimax, the help key here stays "csh_fmincon"; algorithmChangedAction later shows
            // parallel-specific topics.
            optionGroupList.addElement(new OptimGUIGroup(
                    "optionButton.ApproximatedDerivatives",
                    new String[]{"FinDiffType","FinDiffRelStep","DiffMinChange","DiffMaxChange","OptimUseParallel"}) );
        } else {
            // This list is the same as above without OptimUseParallel.
            optionGroupList.addElement(new OptimGUIGroup(
                    "optionButton.ApproximatedDerivatives",
                    new String[]{"FinDiffType","FinDiffRelStep","DiffMinChange","DiffMaxChange"}) );
        }
        // Hessian
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.Hessian",
                new String[]{"Hessian"}) );
        
        // Algorithm Settings
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.AlgorithmSettings",
                new String[]{"PrecondBandWidth","TypicalX","Separator","RelLineSrchBnd",
                "RelLineSrchBndDuration","Separator","SubproblemAlgorithm","FminconScaleProblem",
                "AlwaysHonorConstraints","InitTrustRegionRadius","InitBarrierParam"}) );
        
        // Inner Iterative Stopping Criteria
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.InnerIterativeStoppingCriteria",
                new String[]{"MaxPCGIter","TolPCG","Separator","MaxSQPIter","Separator","MaxProjCGIter","TolProjCG","TolProjCGAbs"}) );
        
        // Plots
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.Plots",
                new String[]{"PlotFcns"}) );
        
        // Output Function
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.OutputFunction",
                new String[]{"OutputFcn"}) );
        
        
        // Display to Command Window
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.DisplayToCommandWindow",
                new String[]{"DisplayV1","Diagnostics"}) );
        
        OptimGUIGroup[] optionGroups = new OptimGUIGroup[optionGroupList.size()];
        optionGroupList.copyInto(optionGroups);
        
        // The help topic passed here is the one solverChanged shows at first.
        // algorithmChangedAction replaces it with an algorithm-specific topic whenever the
        // algorithm is applied.
        new FminconSolver("fmincon", "fmincon - " +OptimGUI.getString("choice.fmincon"), problemGroups, optionGroups, "csh_fmincon");
    }

    /**
     * The layout matches fgoalattain except that there is no "PRGoalsWeights" row and the
     * multiobjective group holds MinAbsMax instead of GoalsExactAchieve. The inner iterative group
     * starts with a "Separator". The help key again switches to a parallel variant.
     */
    private void createFminimaxSolver() {
        OptimGUIProblemWidgets widgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> problemGroupList = new Vector<OptimGUIGroup>();
        
        problemGroupList.addElement(new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                    widgets.getProblemPanelRow("PRObjective"),
                    widgets.getProblemPanelRow("PRFminimaxDeriv"),
                    widgets.getProblemPanelRow("PRStartPointTF"),
                    widgets.getProblemPanelRow("PRSeparator1"),
                    widgets.getProblemPanelRow("PRConstraintLabel"),
                    widgets.getProblemPanelRow("PRLinInEqu"),
                    widgets.getProblemPanelRow("PRLinEqu"),
                    widgets.getProblemPanelRow("PRBounds"),
                    widgets.getProblemPanelRow("PRNonLinCon"),
                    widgets.getProblemPanelRow("PRGradConstr")
                })
        );

        // A single problem group, so the array has length one.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[problemGroupList.size()];
        problemGroupList.copyInto(problemGroups);
        
        Vector<OptimGUIGroup> optionGroupList = new Vector<OptimGUIGroup>();
        // Stopping Criteria
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.StoppingCriteria",
                new String[]{"MaxIter","MaxFunEvals","TolX","TolFun","TolCon","TolConSQP"}) );
        
        // Function Value Check
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.FunctionValueCheck",
                new String[]{"FunValCheck"}) );
        
        OptimGUIGroup[] optionGroups;
        // The help key and the approximated derivatives group depend on parallel support.
        String solverDesc;
        if(bHasUseParallel) {
            // Chosen when parallel support exists; the matching option group below adds
            // OptimUseParallel.
            solverDesc = "csh_fminimaxparallel";
            // Approximated Derivatives
            optionGroupList.addElement(new OptimGUIGroup(
                    "optionButton.ApproximatedDerivatives",
                    new String[]{"FinDiffType","FinDiffRelStep","DiffMinChange","DiffMaxChange","OptimUseParallel"}) );
        } else {
            solverDesc = "csh_fminimax";
            // Approximated Derivatives
            optionGroupList.addElement(new OptimGUIGroup(
                    "optionButton.ApproximatedDerivatives",
                    new String[]{"FinDiffType","FinDiffRelStep","DiffMinChange","DiffMaxChange"}) );
        }
        
        // Algorithm Settings
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.AlgorithmSettings",
                new String[]{"TypicalX","Separator","RelLineSrchBnd",
                "RelLineSrchBndDuration","Separator","MeritFunction"}) );
        
        // Multiobjective Problem Settings:
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.MultiobjectiveProblemSettings",
                new String[]{"MinAbsMax"}) );
        
        // Inner Iterative Stopping Criteria
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.InnerIterativeStoppingCriteria",
                new String[]{"Separator","MaxSQPIter"}) );
        
        // Plots
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.Plots",
                new String[]{"PlotFcns"}) );
        
       // Output Function
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.OutputFunction",
                new String[]{"OutputFcn"}) );
        
        // Display to Command Window
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.DisplayToCommandWindow",
                new String[]{"DisplayV1","Diagnostics"}) );
        
        // The Multiobjective group here contains MinAbsMax; that difference from fgoalattain is
        // the only change in the option list apart from the leading separator in the inner
        // iterative group.
        optionGroups = new OptimGUIGroup[optionGroupList.size()];
        optionGroupList.copyInto(optionGroups);
        
        // Registers fminimax; its combo entry comes from the resource key "choice.fminimax".
        new FminimaxSolver("fminimax", "fminimax - "+OptimGUI.getString("choice.fminimax"), problemGroups, optionGroups, solverDesc);
    }

    /**
     * The smallest derivative-free layout: objective and start point rows only, with no algorithm
     * row and no constraint rows. Its option groups mirror fminbnd plus TolFun.
     */
    private void createFminsearchSolver() {
        OptimGUIProblemWidgets widgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> problemGroupList = new Vector<OptimGUIGroup>();
        
        problemGroupList.addElement(new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                    widgets.getProblemPanelRow("PRObjective"),
                    widgets.getProblemPanelRow("PRStartPointTF"),
                })
        );

        // One problem group, copied into an array of length one.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[problemGroupList.size()];
        problemGroupList.copyInto(problemGroups);
        
        Vector<OptimGUIGroup> optionGroupList = new Vector<OptimGUIGroup>();
        // Stopping Criteria
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.StoppingCriteria",
                new String[]{"MaxIter","MaxFunEvals","TolX","TolFun"}) );
        
        // Function Value Check
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.FunctionValueCheck",
                new String[]{"FunValCheck"}) );
        
        // Plots
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.Plots",
                new String[]{"PlotFcns"}) );
        
       // Output Function
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.OutputFunction",
                new String[]{"OutputFcn"}) );
        
        // Display to Command Window
        optionGroupList.addElement(new OptimGUIGroup(
                "optionButton.DisplayToCommandWindow",
                new String[]{"DisplayV2"}) );
        OptimGUIGroup[] optionGroups = new OptimGUIGroup[optionGroupList.size()];
        optionGroupList.copyInto(optionGroups);
        
        // Registers fminsearch with fixed help key "csh_fminsearch".
        new FminsearchSolver("fminsearch", "fminsearch - "+OptimGUI.getString("choice.fminsearch"), problemGroups, optionGroups, "csh_fminsearch");
    }

    /**
     * Holds whether a solver run may be paused.
     */
    public class RunInfo {
        /**
         * Package-visible flag read through getAllowRunToBePaused. Solvers built through the
         * shorter Solver constructors receive true; linprog, lsqlin and quadprog receive false.
         */
        boolean bAllowRunToBePaused;

        /**
         * RunInfo is an inner, non-static class, so it can only be created through an
         * OptimGUISolvers instance, as the Solver constructors do.
         */
        public RunInfo(boolean bAllowRunToBePaused) {
            this.bAllowRunToBePaused = bAllowRunToBePaused;
        }

        /**
         * Plain accessor; the flag is fixed at construction and has no setter.
         */
        public boolean getAllowRunToBePaused() {
            return bAllowRunToBePaused;
        }
    }

    /**
     * Create the fminunc panel
     */
    private void createFminuncSolver() {
        // GUI Components for problem Panel
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // A raw Vector is used here, unlike the generic Vector in the earlier methods. It still
        // holds only OptimGUIGroup objects, so copyInto into an OptimGUIGroup array succeeds.
        Vector probGroupVector = new Vector();

        // The algorithm row sits in an untitled group ahead of the titled problem group, as in
        // fmincon.
        OptimGUIProblemWidgets.ProblemPanelRow probAlgTitle = problemWidgets.getProblemPanelRow("PRFminuncAlg");
        probGroupVector.addElement(
                new OptimGUIGroup("",
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probAlgTitle
                        }
                )
        );

        // "PRFminuncDeriv" is the fminunc-specific derivatives row; the objective and start point
        // rows are shared with other solvers.
        OptimGUIProblemWidgets.ProblemPanelRow probObjective = problemWidgets.getProblemPanelRow("PRObjective");
        OptimGUIProblemWidgets.ProblemPanelRow probGrad = problemWidgets.getProblemPanelRow("PRFminuncDeriv");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRStartPointTF");
        // The second group holds the objective, derivatives and start point rows in that order.
        probGroupVector.addElement(
                new OptimGUIGroup(OptimGUI.getString("title.problem"),
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probObjective,
                                probGrad,
                                probX0
                        }
                )
        );


        // Two problem groups: the untitled algorithm group followed by the titled problem group.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[probGroupVector.size()];
        probGroupVector.copyInto(probGroups);


        // Set up options
        Vector optionGroupVector = new Vector();

        // e.g. If you want a set of options grouped in a panel do this
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.StoppingCriteria",
                        new String[]{
                                "MaxIter",
                                "MaxFunEvals",
                                "TolX",
                                "TolFun",
                                "Separator",
                                "ObjectiveLimit"
                        }
                )
        );
        // Each addElement appends one option group, and the panel shows them in the same sequence.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.FunctionValueCheck",
                        new String[]{
                                "FunValCheck"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                        new String[]{
                                "DerivativeCheck",
                                "HessPattern",
                                "HessMult"
                        }
                )
        );
        // HessUpdate is placed after a separator at the end of the approximated-derivatives group
        // rather than in algorithm settings.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                        new String[]{
                                "FinDiffType",
                                "FinDiffRelStep",
                                "DiffMinChange",
                                "DiffMaxChange",
                                "Separator",
                                "HessUpdate",
                        }
                )
        );
        // Algorithm settings hold only PrecondBandWidth and TypicalX. The trailing comma adds no
        // element.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.AlgorithmSettings",
                        new String[]{
                                "PrecondBandWidth",
                                "TypicalX",
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                        new String[]{
                                "MaxPCGIter",
                                "TolPCG"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.Plots",
                        new String[]{
                                "PlotFcns"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.OutputFunction",
                        new String[]{
                                "OutputFcn"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{
                                "DisplayV1",
                                "Diagnostics"
                        }
                )
        );
        // Option groups become the array passed as the Solver's optionGroups.
        OptimGUIGroup[] fminuncOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(fminuncOptions);

        // The three strings are derived from one method name. For "fminunc" they give the combo
        // text "fminunc - " followed by the text for resource "choice.fminunc", and the help key
        // "csh_fminunc".
        String whichMethod = "fminunc";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // Construction registers the solver; the reference is not kept.
        new FminuncSolver(whichMethod,
                solverName,
                probGroups,
                fminuncOptions,
                helpName
        );
    }
    /**
     * Create the fseminf panel
     */
    private void createFseminfSolver() {
        // GUI Components for problem Panel
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // fseminf has no algorithm row. Its problem group places "PRNumSeminfCon" and
        // "PRSeminfConFcn" between the constraint label and the linear constraint rows.
        Vector probGroupVector = new Vector();

        OptimGUIProblemWidgets.ProblemPanelRow probObjective = problemWidgets.getProblemPanelRow("PRObjective");
        OptimGUIProblemWidgets.ProblemPanelRow probGrad = problemWidgets.getProblemPanelRow("PRFminimaxDeriv");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRStartPointTF");
        OptimGUIProblemWidgets.ProblemPanelRow probSeparator1 = problemWidgets.getProblemPanelRow("PRSeparator1");
        OptimGUIProblemWidgets.ProblemPanelRow probConstraintLabel = problemWidgets.getProblemPanelRow("PRConstraintLabel");
        OptimGUIProblemWidgets.ProblemPanelRow probNumSeminfCon = problemWidgets.getProblemPanelRow("PRNumSeminfCon");
        OptimGUIProblemWidgets.ProblemPanelRow probSeminfCon = problemWidgets.getProblemPanelRow("PRSeminfConFcn");
        OptimGUIProblemWidgets.ProblemPanelRow probLinCon = problemWidgets.getProblemPanelRow("PRLinInEqu");
        OptimGUIProblemWidgets.ProblemPanelRow probLinEqu = problemWidgets.getProblemPanelRow("PRLinEqu");
        OptimGUIProblemWidgets.ProblemPanelRow probBounds = problemWidgets.getProblemPanelRow("PRBounds");
        // Ten rows in one titled group. The row list omits nonlinear constraints and gradient
        // constraints.
        probGroupVector.addElement(
                new OptimGUIGroup(OptimGUI.getString("title.problem"),
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probObjective,
                                probGrad,
                                probX0,
                                probSeparator1,
                                probConstraintLabel,
                                probNumSeminfCon,
                                probSeminfCon,
                                probLinCon,
                                probLinEqu,
                                probBounds
                        }
                )
        );

        // One problem group array.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[probGroupVector.size()];
        probGroupVector.copyInto(probGroups);

        // Set up options
        Vector optionGroupVector = new Vector();
        // Stopping criteria mirror fgoalattain: MaxIter through TolConSQP.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.StoppingCriteria",
                        new String[]{
                                "MaxIter",
                                "MaxFunEvals",
                                "TolX",
                                "TolFun",
                                "TolCon",
                                "TolConSQP"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.FunctionValueCheck",
                        new String[]{
                                "FunValCheck"
                        }
                )
        );
        // Only DerivativeCheck is offered as a user-supplied derivative option.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                        new String[]{
                                "DerivativeCheck"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                        new String[]{
                                "FinDiffType",
                                "FinDiffRelStep",
                                "DiffMinChange",
                                "DiffMaxChange"
                        }
                )
        );
        // Algorithm settings end at RelLineSrchBndDuration, without MeritFunction.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.AlgorithmSettings",
                        new String[]{
                                "TypicalX",
                                "Separator",
                                "RelLineSrchBnd",
                                "RelLineSrchBndDuration"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                        new String[]{
                                "MaxSQPIter"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.Plots",
                        new String[]{
                                "PlotFcns"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.OutputFunction",
                        new String[]{
                                "OutputFcn"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{
                                "DisplayV1",
                                "Diagnostics"
                        }
                )
        );

        // The option array order decides the order of option buttons.
        OptimGUIGroup[] fseminfOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(fseminfOptions);

        String whichMethod = "fseminf";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // Registers fseminf under the help key "csh_fseminf".
        new FseminfSolver(whichMethod,
                solverName,
                probGroups,
                fseminfOptions,
                helpName);
    }
    /**
     * Create the fsolve panel
     */
    private void createFsolveSolver() {
        // GUI Components for problem Panel
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // fsolve has an untitled algorithm group with "PRFsolveAlg", then a problem group of
        // objective, derivatives ("PRFsolveDeriv") and start point. No constraint rows are
        // offered.
        Vector probGroupVector = new Vector();

        OptimGUIProblemWidgets.ProblemPanelRow probAlgTitle = problemWidgets.getProblemPanelRow("PRFsolveAlg");
        probGroupVector.addElement(
                new OptimGUIGroup("",
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probAlgTitle
                        }
                )
        );

        OptimGUIProblemWidgets.ProblemPanelRow probObjective = problemWidgets.getProblemPanelRow("PRObjective");
        OptimGUIProblemWidgets.ProblemPanelRow probGrad = problemWidgets.getProblemPanelRow("PRFsolveDeriv");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRStartPointTF");
        probGroupVector.addElement(
                new OptimGUIGroup(OptimGUI.getString("title.problem"),
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probObjective,
                                probGrad,
                                probX0
                        }
                )
        );

        // Two problem groups.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[probGroupVector.size()];
        probGroupVector.copyInto(probGroups);


        // Set up options
        Vector optionGroupVector = new Vector();
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.StoppingCriteria",
                        new String[]{
                                "MaxIter",
                                "MaxFunEvals",
                                "TolX",
                                "TolFun"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.FunctionValueCheck",
                        new String[]{
                                "FunValCheck"
                        }
                )
        );
        // Jacobian-related options JacobPattern and JacobMult replace the Hessian options used by
        // fminunc.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                        new String[]{
                                "DerivativeCheck",
                                "JacobPattern",
                                "JacobMult"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                        new String[]{
                                "FinDiffType",
                                "FinDiffRelStep",
                                "DiffMinChange",
                                "DiffMaxChange"
                        }
                )
        );
        // InitDamping and FsolveScaleProblem appear in algorithm settings; FsolveSolver enables
        // them only for the levenberg-marquardt algorithm.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.AlgorithmSettings",
                        new String[]{
                                "PrecondBandWidth",
                                "TypicalX",
                                "InitDamping",
                                "FsolveScaleProblem"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                        new String[]{
                                "MaxPCGIter",
                                "TolPCG",
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.Plots",
                        new String[]{
                                "PlotFcns"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.OutputFunction",
                        new String[]{
                                "OutputFcn"
                        }
                )
        );
        // DisplayV3 is the display widget variant shared with lsqcurvefit and lsqnonlin.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{
                                "DisplayV3",
                                "Diagnostics"
                        }
                )
        );
        // Option groups as an array.
        OptimGUIGroup[] fsolveOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(fsolveOptions);

        String whichMethod = "fsolve";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // Registers fsolve under "csh_fsolve".
        new FsolveSolver(whichMethod,
                solverName,
                probGroups,
                fsolveOptions,
                helpName);
    }
    /**
     * Create the fzero panel
     */
    private void createFzeroSolver() {
        // GUI Components for problem Panel
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // fzero uses an equation row and its own start point row "PRFzeroStartPoint" instead of
        // the objective and "PRStartPointTF" rows.
        Vector probGroupVector = new Vector();

        // "PREquation" is fetched here; FzeroSolver still checks the problem field keyed
        // "objective" when validating.
        OptimGUIProblemWidgets.ProblemPanelRow probFunction = problemWidgets.getProblemPanelRow("PREquation");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRFzeroStartPoint");
        probGroupVector.addElement(
                new OptimGUIGroup(OptimGUI.getString("title.problem"),
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probFunction,
                                probX0,
                        }
                )
        );


        // One problem group.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[probGroupVector.size()];
        probGroupVector.copyInto(probGroups);


        // Set up options
        Vector optionGroupVector = new Vector();
        // The only stopping criterion is TolX.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.StoppingCriteria",
                        new String[]{
                                "TolX"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.FunctionValueCheck",
                        new String[]{
                                "FunValCheck"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.Plots",
                        new String[]{
                                "PlotFcns"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.OutputFunction",
                        new String[]{
                                "OutputFcn"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{
                                "DisplayV2"
                        }
                )
        );
        // Five option groups.
        OptimGUIGroup[] fzeroOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(fzeroOptions);

        String whichMethod = "fzero";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // Registers fzero under "csh_fzero".
        new FzeroSolver(whichMethod,
                solverName,
                probGroups,
                fzeroOptions,
                helpName);
    }
    /**
     * Create the linprog panel
     */
    private void createLinprogSolver() {
        // GUI Components for problem Panel
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // linprog starts with an untitled group for "PRLinprogAlg". Its problem group uses "PRF"
        // instead of an objective function row and ends with the radio-style start point row after
        // a second separator.
        Vector probGroupVector = new Vector();

        OptimGUIProblemWidgets.ProblemPanelRow probAlgTitle = problemWidgets.getProblemPanelRow("PRLinprogAlg");
        probGroupVector.addElement(
                new OptimGUIGroup("",
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probAlgTitle
                        }
                )
        );

        // "PRF" is the row for the problem field "f", which LinprogSolver.hasRequiredFields
        // requires.
        OptimGUIProblemWidgets.ProblemPanelRow probObjective = problemWidgets.getProblemPanelRow("PRF");
        OptimGUIProblemWidgets.ProblemPanelRow probSeparator1 = problemWidgets.getProblemPanelRow("PRSeparator1");
        OptimGUIProblemWidgets.ProblemPanelRow probConstraintLabel = problemWidgets.getProblemPanelRow("PRConstraintLabel");
        OptimGUIProblemWidgets.ProblemPanelRow probLinCon = problemWidgets.getProblemPanelRow("PRLinInEqu");
        OptimGUIProblemWidgets.ProblemPanelRow probLinEqu = problemWidgets.getProblemPanelRow("PRLinEqu");
        OptimGUIProblemWidgets.ProblemPanelRow probBounds = problemWidgets.getProblemPanelRow("PRBounds");
        OptimGUIProblemWidgets.ProblemPanelRow probSeparator2 = problemWidgets.getProblemPanelRow("PRSeparator2");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRStartPointWithRadio");
        // Eight rows including two separators.
        probGroupVector.addElement(
                new OptimGUIGroup(OptimGUI.getString("title.problem"),
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probObjective,
                                probSeparator1,
                                probConstraintLabel,
                                probLinCon,
                                probLinEqu,
                                probBounds,
                                probSeparator2,
                                probX0
                        }
                )
        );

        // Two problem groups.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[probGroupVector.size()];
        probGroupVector.copyInto(probGroups);

        // Set up options
        Vector optionGroupVector = new Vector();
        // Stopping criteria include MaxTime; LinprogSolver enables or disables MaxTime and TolCon
        // by algorithm.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.StoppingCriteria",
                        new String[]{
                                "MaxIter",
                                "MaxTime",
                                "TolFun",
                                "TolCon"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.AlgorithmSettings",
                        new String[]{
                                "Preprocess"
                        }
                )
        );
        // DisplayV6 is used only by linprog in this file.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{
                                "DisplayV6",
                                "Diagnostics"
                        }
                )
        );

        // Three option groups.
        OptimGUIGroup[] linprogOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(linprogOptions);

        String whichMethod = "linprog";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // The seven-argument constructor is used, so RunInfo(false) replaces the default
        // RunInfo(true) that the short constructors supply.
        new LinprogSolver(whichMethod,
                solverName,
                probGroups,
                linprogOptions,
                helpName,
                new RunInfo(false));
    }
    /**
     * Create the lsqcurvefit panel
     */
    private void createLsqcurvefitSolver() {
        // GUI Components for problem Panel
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // lsqcurvefit adds an "PRXDataYData" row after the start point. Its only constraint row is
        // the bounds row, which algorithmChangedAction enables only for the
        // trust-region-reflective case.
        Vector probGroupVector = new Vector();

        OptimGUIProblemWidgets.ProblemPanelRow probAlgTitle = problemWidgets.getProblemPanelRow("PRLsqcurvefitAlg");
        probGroupVector.addElement(
                new OptimGUIGroup("",
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probAlgTitle
                        }
                )
        );

        OptimGUIProblemWidgets.ProblemPanelRow probFunction = problemWidgets.getProblemPanelRow("PRObjective");
        // The fsolve derivatives row is reused for lsqcurvefit's derivatives choice.
        OptimGUIProblemWidgets.ProblemPanelRow probGrad = problemWidgets.getProblemPanelRow("PRFsolveDeriv");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRStartPointTF");
        OptimGUIProblemWidgets.ProblemPanelRow probXDataYData = problemWidgets.getProblemPanelRow("PRXDataYData");
        OptimGUIProblemWidgets.ProblemPanelRow probSeparator1 = problemWidgets.getProblemPanelRow("PRSeparator1");
        OptimGUIProblemWidgets.ProblemPanelRow probConstraintLabel = problemWidgets.getProblemPanelRow("PRConstraintLabel");
        OptimGUIProblemWidgets.ProblemPanelRow probBounds = problemWidgets.getProblemPanelRow("PRBounds");
        // Seven rows in the titled group; the trailing comma adds no element.
        probGroupVector.addElement(
                new OptimGUIGroup(OptimGUI.getString("title.problem"),
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probFunction,
                                probGrad,
                                probX0,
                                probXDataYData,
                                probSeparator1,
                                probConstraintLabel,
                                probBounds,
                        }
                )
        );


        // Two problem groups, the untitled algorithm group first.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[probGroupVector.size()];
        probGroupVector.copyInto(probGroups);


        // Set up options
        Vector optionGroupVector = new Vector();
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.StoppingCriteria",
                        new String[]{
                                "MaxIter",
                                "MaxFunEvals",
                                "TolX",
                                "TolFun"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.FunctionValueCheck",
                        new String[]{
                                "FunValCheck"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                        new String[]{
                                "DerivativeCheck",
                                "JacobPattern",
                                "JacobMult"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                        new String[]{
                                "FinDiffType",
                                "FinDiffRelStep",
                                "DiffMinChange",
                                "DiffMaxChange"
                        }
                )
        );
        // LsqcurvefitScaleProblem follows a separator; LsqcurvefitSolver enables it only for
        // levenberg-marquardt.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.AlgorithmSettings",
                        new String[]{
                                "PrecondBandWidth",
                                "TypicalX",
                                "InitDamping",
                                "Separator",
                                "LsqcurvefitScaleProblem"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                        new String[]{
                                "MaxPCGIter",
                                "TolPCG",
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.Plots",
                        new String[]{
                                "PlotFcns"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.OutputFunction",
                        new String[]{
                                "OutputFcn"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{
                                "DisplayV3",
                                "Diagnostics"
                        }
                )
        );
        // Nine option groups.
        OptimGUIGroup[] lsqcurvefitOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(lsqcurvefitOptions);

        String whichMethod = "lsqcurvefit";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // Registers lsqcurvefit under "csh_lsqcurvefit".
        new LsqcurvefitSolver(whichMethod,
                solverName,
                probGroups,
                lsqcurvefitOptions,
                helpName);
    }
    /**
     * Create the lsqlin panel
     */
    private void createLsqlinSolver() {
        // GUI Components for problem Panel
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // lsqlin uses an untitled algorithm group and a problem group whose first row is
        // "PRCD_WITH_CONSTRAINTS". That row is followed by the linear constraint and bounds rows
        // and the radio-style start point row.
        Vector probGroupVector = new Vector();

        OptimGUIProblemWidgets.ProblemPanelRow probAlgTitle = problemWidgets.getProblemPanelRow("PRLsqlinAlg");
        probGroupVector.addElement(
                new OptimGUIGroup("",
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probAlgTitle
                        }
                )
        );

        // This row carries the C and D fields that LsqlinSolver.hasRequiredFields checks.
        OptimGUIProblemWidgets.ProblemPanelRow probObj = problemWidgets.getProblemPanelRow("PRCD_WITH_CONSTRAINTS");
        OptimGUIProblemWidgets.ProblemPanelRow probSeparator1 = problemWidgets.getProblemPanelRow("PRSeparator1");
        OptimGUIProblemWidgets.ProblemPanelRow probConstraintLabel = problemWidgets.getProblemPanelRow("PRConstraintLabel");
        OptimGUIProblemWidgets.ProblemPanelRow probLinCon = problemWidgets.getProblemPanelRow("PRLinInEqu");
        OptimGUIProblemWidgets.ProblemPanelRow probLinEqu = problemWidgets.getProblemPanelRow("PRLinEqu");
        OptimGUIProblemWidgets.ProblemPanelRow probBounds = problemWidgets.getProblemPanelRow("PRBounds");
        OptimGUIProblemWidgets.ProblemPanelRow probSeparator2 = problemWidgets.getProblemPanelRow("PRSeparator2");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRStartPointWithRadio");
        probGroupVector.addElement(
                new OptimGUIGroup(OptimGUI.getString("title.problem"),
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probObj,
                                probSeparator1,
                                probConstraintLabel,
                                probLinCon,
                                probLinEqu,
                                probBounds,
                                probSeparator2,
                                probX0
                        }
                )
        );

        // Two problem groups.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[probGroupVector.size()];
        probGroupVector.copyInto(probGroups);

        // Set up options
        Vector optionGroupVector = new Vector();
        // Stopping criteria include TolCon; algorithmChangedAction rewrites its default text and
        // enabled state for each algorithm.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.StoppingCriteria",
                        new String[]{
                                "MaxIter",
                                "TolX",
                                "TolFun",
                                "TolCon"
                        }
                )
        );
        // JacobMult is the only user-supplied derivative option.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                        new String[]{
                                "JacobMult"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.AlgorithmSettings",
                        new String[]{
                                "PrecondBandWidth",
                                "TypicalX"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                        new String[]{
                                "MaxPCGIter",
                                "TolPCG"
                        }
                )
        );
        // DisplayV5 is the lsqlin display variant.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{
                                "DisplayV5",
                                "Diagnostics"
                        }
                )
        );
        // Five option groups.
        OptimGUIGroup[] lsqlinOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(lsqlinOptions);

        String whichMethod = "lsqlin";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // Passes RunInfo(false), as linprog does.
        new LsqlinSolver(whichMethod,
                solverName,
                probGroups,
                lsqlinOptions,
                helpName,
                new RunInfo(false));
    }
    /**
     * Create the lsqnonlin panel
     */
    private void createLsqnonlinSolver() {
        // GUI Components for problem Panel
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // lsqnonlin shares lsqcurvefit's layout minus the xdata/ydata row.
        Vector probGroupVector = new Vector();

        // The algorithm row "PRLsqnonlinAlg" goes in an untitled group.
        OptimGUIProblemWidgets.ProblemPanelRow probAlgTitle = problemWidgets.getProblemPanelRow("PRLsqnonlinAlg");
        probGroupVector.addElement(
                new OptimGUIGroup("",
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probAlgTitle
                        }
                )
        );

        OptimGUIProblemWidgets.ProblemPanelRow probFunction = problemWidgets.getProblemPanelRow("PRObjective");
        OptimGUIProblemWidgets.ProblemPanelRow probGrad = problemWidgets.getProblemPanelRow("PRFsolveDeriv");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRStartPointTF");
        OptimGUIProblemWidgets.ProblemPanelRow probSeparator1 = problemWidgets.getProblemPanelRow("PRSeparator1");
        OptimGUIProblemWidgets.ProblemPanelRow probConstraintLabel = problemWidgets.getProblemPanelRow("PRConstraintLabel");
        OptimGUIProblemWidgets.ProblemPanelRow probBounds = problemWidgets.getProblemPanelRow("PRBounds");
        // Six rows; the bounds row is the only constraint row.
        probGroupVector.addElement(
                new OptimGUIGroup(OptimGUI.getString("title.problem"),
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probFunction,
                                probGrad,
                                probX0,
                                probSeparator1,
                                probConstraintLabel,
                                probBounds,
                        }
                )
        );


        // Two problem groups.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[probGroupVector.size()];
        probGroupVector.copyInto(probGroups);


        // Set up options
        Vector optionGroupVector = new Vector();
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.StoppingCriteria",
                        new String[]{
                                "MaxIter",
                                "MaxFunEvals",
                                "TolX",
                                "TolFun"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.FunctionValueCheck",
                        new String[]{
                                "FunValCheck"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                        new String[]{
                                "DerivativeCheck",
                                "JacobPattern",
                                "JacobMult"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                        new String[]{
                                "FinDiffType",
                                "FinDiffRelStep",
                                "DiffMinChange",
                                "DiffMaxChange"
                        }
                )
        );
        // LsqnonlinScaleProblem is enabled by LsqnonlinSolver only for levenberg-marquardt.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.AlgorithmSettings",
                        new String[]{
                                "PrecondBandWidth",
                                "TypicalX",
                                "InitDamping",
                                "Separator",
                                "LsqnonlinScaleProblem"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                        new String[]{
                                "MaxPCGIter",
                                "TolPCG",
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.Plots",
                        new String[]{
                                "PlotFcns"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.OutputFunction",
                        new String[]{
                                "OutputFcn"
                        }
                )
        );
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{
                                "DisplayV3",
                                "Diagnostics"
                        }
                )
        );
        // Nine option groups.
        OptimGUIGroup[] lsqnonlinOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(lsqnonlinOptions);

        String whichMethod = "lsqnonlin";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // Registers lsqnonlin under "csh_lsqnonlin".
        new LsqnonlinSolver(whichMethod,
                solverName,
                probGroups,
                lsqnonlinOptions,
                helpName);
    }
 // Reference to main optimization GUI panel class

    private void createLsqnonnegSolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();
        // lsqnonneg needs just the "PRCD" row; LsqnonnegSolver checks the C and D fields behind
        // it.
        vProblemGroups.addElement(
        	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
        	       new ProblemPanelRow[] {
        	    		  problemWidgets.getProblemPanelRow("PRCD")
        	       }));

        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        // One problem group.
        vProblemGroups.copyInto(probgroups);

        // Create all the option panel groups

        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // STOPPING CRITERIA
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        			"TolX" }));

        // DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
        			new String[] {
        				"DisplayV4" }));

        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        // Two option groups: TolX and DisplayV4.
        vOptionGroups.copyInto(optiongroups);

        // Create the lsqnonneg solver

        new LsqnonnegSolver("lsqnonneg",
                        "lsqnonneg - " + OptimGUI.getString("choice.lsqnonneg"),
                        probgroups,
                        optiongroups,
                        "csh_lsqnonneg");
    }

    /**
     * ga builds one problem group ending with "PRIntCon" and many option groups that are specific
     * to the GA family. The help tag and the final user-function-evaluation group both depend on
     * bHasUseParallel. GASolver passes "gads" as the help toolbox name instead of the default
     * "optim".
     */
    private void createGASolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();
        // The fitness function and nvars rows replace the objective and start point rows;
        // GASolver.hasRequiredFields checks "fitnessfcn" and "nvars".
        vProblemGroups.addElement(
        	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
        	       new ProblemPanelRow[] {
        	        problemWidgets.getProblemPanelRow("PRfitnessfcn"),
        	        problemWidgets.getProblemPanelRow("PRnvars"),
        	        problemWidgets.getProblemPanelRow("PRSeparator1"),
        	        problemWidgets.getProblemPanelRow("PRConstraintLabel"),
        	    	problemWidgets.getProblemPanelRow("PRLinInEqu"),
        	    	problemWidgets.getProblemPanelRow("PRLinEqu"),
        	    	problemWidgets.getProblemPanelRow("PRBounds"),
        	    	problemWidgets.getProblemPanelRow("PRNonLinCon"),
        	    	problemWidgets.getProblemPanelRow("PRIntCon")
        	       }));

        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        // One problem group.
        vProblemGroups.copyInto(probgroups);

        // Create all the option panel groups

        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // POPULATION OPTIONS
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.Population",
        		new String[] {
        			"PopulationType",
        			"PopulationSize",
        			"CreationFcn",
        			"InitialPopulation",
        			"InitialScores",
        			"PopInitRange"
        		}));

        // FITNESS SCALING OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.FitnessScaling",
       	       new String[] {
       	    	   "FitnessScalingFcn"
       	       }));

        // SELECTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Selection",
       	       new String[] {
       	    	   "GaSelectionFcn"
       	       }));

        // REPRODUCTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Reproduction",
       	       new String[] {
       	    	   "EliteCount",
       	    	   "CrossoverFraction"
       	       }));

        // MUTATION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Mutation",
       	       new String[] {
       	    	   "MutationFcn"
       	       }));

        // CROSSOVER OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Crossover",
       	       new String[] {
       	    	   "GACrossoverFcn"
       	       }));

        // MIGRATION OPTIONS
       	vOptionGroups.addElement(
       		new OptimGUIGroup("optionButton.Migration",
       			new String[] {
       				"MigrationDirection",
       				"MigrationFraction",
       				"MigrationInterval"
       			}));


        // Constraint Parameters
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.ConstraintParameters",
       		   new String[] {
       			  "NonlinConAlgorithm",
       	    	   "InitialPenalty",
       	    	   "PenaltyFactor"
       	       }));


       // HYBRID FUNCTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Hybrid",
       	       new String[] {
       	    	   "GAHybridFcn"
       	       }));

        // STOPPING CRITERIA
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        			"Generations",
        			"TimeLimit",
        			"FitnessLimit",
        			"StallGenLimit",
     	            "StallTimeLimit",
     	            "StallTest",
     	            "TolFun",
     	            "TolCon"
        		}));

        // PLOT FUNCTIONS
    	vOptionGroups.addElement(
    		new OptimGUIGroup("optionButton.Plots",
    			new String[] {
    				"PlotFcns" }));

        // OUTPUT FUNCTION
        vOptionGroups.addElement(
            new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {
                        "OutputFcns" }));


       	// DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
        			new String[] {
        				"DisplayV7" }));

        // user function evaluation
        String helpTag = "csh_gatool";
        // The last option group holds either GADSUseParallel or Vectorized, never both.
        // GASolver.doSolverChangedActions labels whichever of the two is present.
        if ( bHasUseParallel )
        {
        	// Parallel support also switches the help tag from "csh_gatool" to "csh_gaparallel".
        	helpTag = "csh_gaparallel";
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"GADSUseParallel" }));
        }
        else
        {
            // Without parallel support the evaluation group shows Vectorized.
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"Vectorized"
            				}));
        }



        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        // The option array follows the add order, with user function evaluation last.
        vOptionGroups.copyInto(optiongroups);

        // Create the ga solver

        new GASolver("ga",
                        "ga - " + OptimGUI.getString("choice.ga"),
                        probgroups,
                        optiongroups,
                        helpTag);

    }


    /**
     * gamultiobj mirrors ga but has no integer-constraint row, no fitness scaling group and no
     * constraint parameters group. It uses the Moga selection and hybrid keys, GAMultCrossoverFcn,
     * and adds DistanceMeasureFcn and ParetoFraction.
     */
    private void createGAMultiObjSolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();
        // Eight rows; there is no "PRIntCon", so GAMultiObjSolver does not register for "intcon".
        vProblemGroups.addElement(
        	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
        	       new ProblemPanelRow[] {
        	        problemWidgets.getProblemPanelRow("PRfitnessfcn"),
        	        problemWidgets.getProblemPanelRow("PRnvars"),
        	        problemWidgets.getProblemPanelRow("PRSeparator1"),
        	        problemWidgets.getProblemPanelRow("PRConstraintLabel"),
        	    	problemWidgets.getProblemPanelRow("PRLinInEqu"),
        	    	problemWidgets.getProblemPanelRow("PRLinEqu"),
        	    	problemWidgets.getProblemPanelRow("PRBounds"),
        	    	problemWidgets.getProblemPanelRow("PRNonLinCon")
        	       }));


        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        // One problem group.
        vProblemGroups.copyInto(probgroups);

        // Create all the option panel groups

        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // POPULATION OPTIONS
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.Population",
        		new String[] {
        			"PopulationType",
        			"PopulationSize",
        			"CreationFcn",
        			"InitialPopulation",
        			"InitialScores",
        			"PopInitRange"
        		}));


        // SELECTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Selection",
       	       new String[] {
       	    	   "MogaSelectionFcn"
       	       }));


        // REPRODUCTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Reproduction",
       	       new String[] {
       	    	   "CrossoverFraction"
       	       }));

        // MUTATION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Mutation",
       	       new String[] {
       	    	   "MutationFcn"
       	       }));

        // CROSSOVER OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Crossover",
       	       new String[] {
       	    	   "GAMultCrossoverFcn"
       	       }));

        // MIGRATION OPTIONS
       	vOptionGroups.addElement(
       		new OptimGUIGroup("optionButton.Migration",
       			new String[] {
       				"MigrationDirection",
       				"MigrationFraction",
       				"MigrationInterval"
       			}));


        // Multiobjective Problem Settings
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.MultiobjectiveProblemSettings",
       		   new String[] {
       	    	   "DistanceMeasureFcn", "ParetoFraction"
       	       }));


       // HYBRID FUNCTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Hybrid",
       	       new String[] {
       	    	   "MogaHybridFcn"
       	       }));

        // STOPPING CRITERIA
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        			"Generations",
        			"TimeLimit",
        			"FitnessLimit",
        			"StallGenLimit",
     	            "StallTimeLimit",
     	            "TolFun",
     	            "TolCon"
        		}));

        // PLOT FUNCTIONS
    	vOptionGroups.addElement(
    		new OptimGUIGroup("optionButton.Plots",
    			new String[] {
    				"PlotFcns" }));

        // OUTPUT FUNCTION
        vOptionGroups.addElement(
            new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {
                        "OutputFcns" }));


       	// DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
        			new String[] {
        				"DisplayV7" }));


        // user function evaluation
        String helpTag = "csh_mogatool";
        // Parallel support switches the help tag to "csh_mogaparallel" and shows GADSUseParallel
        // instead of Vectorized.
        if ( bHasUseParallel )
        {
        	// Tag used instead of "csh_mogatool".
        	helpTag = "csh_mogaparallel";
            // The same GADSUseParallel key as ga; the label text is set by GAMultiObjSolver.
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"GADSUseParallel" }));
        }
        else
        {
            // Vectorized appears when parallel support is absent.
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"Vectorized"
            				}));
        }

        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        // The option array is passed to GAMultiObjSolver.
        vOptionGroups.copyInto(optiongroups);

        // Create the gamultiobj solver

        new GAMultiObjSolver("gamultiobj",
                        "gamultiobj - " + OptimGUI.getString("choice.gamultiobj"),
                        probgroups,
                        optiongroups,
                        helpTag);

    }



    /**
     * patternsearch uses the objective and start point rows plus linear, bounds and nonlinear
     * constraint rows. Its option groups are poll, search, mesh, constraint parameters, cache,
     * stopping, plots, output, display and evaluation.
     */
    private void createPatternSearchSolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();
        // Eight rows in one titled group.
        vProblemGroups.addElement(
        	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
        	       new ProblemPanelRow[] {
        			problemWidgets.getProblemPanelRow("PRObjective"),
        			problemWidgets.getProblemPanelRow("PRStartPointTF"),
        			problemWidgets.getProblemPanelRow("PRSeparator1"),
        	        problemWidgets.getProblemPanelRow("PRConstraintLabel"),
        	    	problemWidgets.getProblemPanelRow("PRLinInEqu"),
        	    	problemWidgets.getProblemPanelRow("PRLinEqu"),
        	    	problemWidgets.getProblemPanelRow("PRBounds"),
        	    	problemWidgets.getProblemPanelRow("PRNonLinCon")
        	       }));

        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        // One problem group.
        vProblemGroups.copyInto(probgroups);

        // Create all the option panel groups

        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // POLL OPTIONS
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.Poll",
        		new String[] {
        			"PollMethod",
        			"CompletePoll",
        			"PollingOrder"
        		}));


        // SEARCH METHOD OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Search",
       	       new String[] {
       	    	   "CompleteSearch",
       	    	   "SearchMethod"
       	       }));

        // MESH OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Mesh",
       	       new String[] {
       	    	   "InitialMeshSize",
       	    	   "MaxMeshSize",
       	    	   "MeshAccelerator",
       	    	   "MeshRotate",
       	    	   "ScaleMesh",
       	    	   "MeshExpansion",
       	    	   "MeshContraction"
       	       }));


        // Constraint Parameters
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.ConstraintParameters",
       		   new String[] {
       	    	   "InitialPenalty",
       	    	   "PenaltyFactor",
       	    	   "TolBind"
       	       }));


        // CACHE OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Cache",
       	       new String[] {
       	    	   "Cache",
       	    	   "CacheTol",
       	    	   "CacheSize"
       	       }));

        // STOPPING CRITERIA
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        			"TolMesh",
        			"MaxIter",
        			"MaxFunEvals",
        			"TimeLimit",
        			"TolX",
        			"TolFun",
        			"TolCon"
        		}));

        // PLOT FUNCTIONS
    	vOptionGroups.addElement(
    		new OptimGUIGroup("optionButton.Plots",
    			new String[] {
    				"PlotFcns" }));

        // OUTPUT FUNCTION
        vOptionGroups.addElement(
            new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {
                        "OutputFcns" }));


        // DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
        			new String[] {
        				"DisplayV7" }));

        // user function evaluation
        String helpTag = "csh_psearchtool";
        // As with ga, parallel support changes the help tag and the final option group.
        if ( bHasUseParallel )
        {
        	// Tag used instead of "csh_psearchtool".
        	helpTag = "csh_psearchparallel";
            // GADSUseParallel is relabeled in PatternSearchSolver.doSolverChangedActions.
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"GADSUseParallel" }));
        }
        else
        {
            // Vectorized appears when parallel support is absent.
            vOptionGroups.addElement(
            		new OptimGUIGroup("optionButton.UserFunctionEvaluation",
            			new String[] {
            				"Vectorized"
            				}));
        }


        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        // The option array is passed to PatternSearchSolver; its combo text uses resource key
        // "choice.ps".
        vOptionGroups.copyInto(optiongroups);

        // Create the PatternSearch solver

        new PatternSearchSolver("patternsearch",
                        "patternsearch - " + OptimGUI.getString("choice.ps"),
                        probgroups,
                        optiongroups,
                        helpTag);
    }

    /**
     * quadprog has an untitled group for "PRQuadprogAlg" and a problem group starting with "PRHF".
     * That row carries the H and f fields that QuadprogSolver.hasRequiredFields checks.
     */
    private void createQuadprogSolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();


        // The algorithm chooser group has an empty title, so it shows no heading.
        vProblemGroups.addElement(
              new OptimGUIGroup("" ,
               new ProblemPanelRow[] {
                    problemWidgets.getProblemPanelRow("PRQuadprogAlg")
               }));

        // Eight rows, including two separators and the radio-style start point row.
        vProblemGroups.addElement(
      	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
      	               new ProblemPanelRow[] {
      	    	            problemWidgets.getProblemPanelRow("PRHF"),
      	                    problemWidgets.getProblemPanelRow("PRSeparator1"),
      	                    problemWidgets.getProblemPanelRow("PRConstraintLabel"),
      	                    problemWidgets.getProblemPanelRow("PRLinInEqu"),
      	                    problemWidgets.getProblemPanelRow("PRLinEqu"),
      	                    problemWidgets.getProblemPanelRow("PRBounds"),
      	                    problemWidgets.getProblemPanelRow("PRSeparator2"),
      	                    problemWidgets.getProblemPanelRow("PRStartPointWithRadio")
      	       }));
        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        // Two problem groups.
        vProblemGroups.copyInto(probgroups); // Create all the option panel groups

        // Five option groups follow.
        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // STOPPING CRITERIA
        vOptionGroups.addElement(
            new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        			"MaxIter" ,
        			"TolX" ,
        			"TolFun",
     	            "TolCon"
        		}));

        // HessMult is enabled by QuadprogSolver only for trust-region-reflective.
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
        				new String[] {
        					"HessMult"}));

        // PrecondBandWidth and TypicalX are also conditionally enabled by the algorithm.
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.AlgorithmSettings",
        				new String[] {
        					"PrecondBandWidth",
        					"TypicalX"}));

        // MaxPCGIter and TolPCG are governed by trustRegionMaxTolPCGDefaultZeroAction.
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
        				new String[] {
        					"MaxPCGIter",
        					"TolPCG"}));

        // DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
          		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
          			new String[] {
          				"DisplayV9",
          				"Diagnostics"
          			}));

        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        // The array is passed to QuadprogSolver.
        vOptionGroups.copyInto(optiongroups);

        // Uses RunInfo(false), as linprog and lsqlin do; the combo text comes from
        // "choice.quadprog".
        new QuadprogSolver("quadprog",
                "quadprog - " + OptimGUI.getString("choice.quadprog"),
                probgroups,
                optiongroups,
                "csh_quadprog",
                new RunInfo(false));
    }


    /**
     * simulannealbnd offers objective, start point and bounds only. Its options cover stopping,
     * annealing, acceptance, problem type, hybrid, plots, output and display.
     */
    private void createSimulAnnealBndSolver()
    {
        // Problem panel widgets used for making problem groups
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create all the problem panel groups

        // PROBLEM GROUP
        Vector<OptimGUIGroup> vProblemGroups = new Vector<OptimGUIGroup>();
        // Five rows; the bounds row is the only constraint row.
        vProblemGroups.addElement(
        	      new OptimGUIGroup(OptimGUI.getString("title.problem") ,
        	       new ProblemPanelRow[] {
        				problemWidgets.getProblemPanelRow("PRObjective"),
                        problemWidgets.getProblemPanelRow("PRStartPointTF"),
                        problemWidgets.getProblemPanelRow("PRSeparator1"),
        	    	   problemWidgets.getProblemPanelRow("PRConstraintLabel"),
        	    	   problemWidgets.getProblemPanelRow("PRBounds")

                    }));

        // Turn the Vector of problem panel groups into a static array of groups
        OptimGUIGroup[] probgroups = new OptimGUIGroup[vProblemGroups.size()];
        // One problem group.
        vProblemGroups.copyInto(probgroups);

        // Create all the option panel groups

        Vector<OptimGUIGroup> vOptionGroups = new Vector<OptimGUIGroup>();

        // STOPPING CRITERIA
        vOptionGroups.addElement(
        	new OptimGUIGroup("optionButton.StoppingCriteria",
        		new String[] {
        		    "MaxIter",
        			"MaxFunEvals",
        			"TimeLimit",
        			"TolFun",
        			"ObjectiveLimit",
        			"StallIterLimit"
        		}));

        // ANNEALING OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.AnnealingParameters",
       	                    new String[] {
        			"AnnealingFcn",
        			"ReannealInterval",
        			"TemperatureFcn",
        			"InitialTemperature"
        		}));

     // Acceptance criteria
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.AcceptanceCriteria",
       	                    new String[] {
        			"SAAcceptanceFcn" }));

     // PROBLEM TYPE
        vOptionGroups.addElement(
               new OptimGUIGroup("optionButton.ProblemType",
       	                    new String[] {
        			               "DataType" }));

      // HYBRID FUNCTION OPTIONS
        vOptionGroups.addElement(
           	new OptimGUIGroup("optionButton.Hybrid",
       	       new String[] {
       	    	   "GAHybridFcn",
       	    	    "HybridInterval"
       	       }));

      // PLOT FUNCTIONS
    	vOptionGroups.addElement(
    		new OptimGUIGroup("optionButton.Plots",
    			new String[] {
    				"PlotFcns" }));

        // OUTPUT FUNCTION
        vOptionGroups.addElement(
            new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {
                        "OutputFcns" }));

       	// DISPLAY TO COMMAND WINDOW
        vOptionGroups.addElement(
        		new OptimGUIGroup("optionButton.DisplayToCommandWindow",
        			new String[] {
        				"DisplayV7",
        				"DisplayInterval"
        			}));

        // Turn the Vector of options panel groups into a static array of groups
        OptimGUIGroup[] optiongroups = new OptimGUIGroup[vOptionGroups.size()];
        // The option array; the combo text uses resource key "choice.sa" and the help key is
        // "csh_satool".
        vOptionGroups.copyInto(optiongroups);

        // Create the simulannealbnd solver

        new SimulAnnealBndSolver("simulannealbnd",
                        "simulannealbnd - " + OptimGUI.getString("choice.sa"),
                        probgroups,
                        optiongroups,
                        "csh_satool");

    }

    /**
     * Base type for every solver entry. It holds display metadata and the widget sets that apply
     * to the solver, collected from its groups, and it offers hooks the subclasses override for
     * selection, conditional enabling, required-field checks and run-time enabling. Being an inner
     * class, it reaches optimGUIPanels, models and the registration maps of the enclosing
     * instance.
     */
    public class Solver
    {
        /**
         * Short name such as "fmincon"; the key in allSolvers, and the value put in the problem
         * model under "solver" by solverChanged.
         */
        String solverName;
        /**
         * Display text in the combo and key in allSolversByCombo.
         */
        String comboEntry;
        /**
         * Help topic passed with mapfile to the help panel's displayTopic in solverChanged.
         */
        String helpTopic;
        /**
         * Map file name resolved once in the constructor from the toolbox name and "helptargets".
         */
        String mapfile;
        /**
         * Groups shown in the problem panel; also the source of allSolverProblemPanelRows and
         * allSolverProblemWidgets.
         */
        OptimGUIGroup[] problemGroups;
        /**
         * Groups shown in the options panel; their keys fill allSolverOptionWidgets.
         */
        OptimGUIGroup[] optionGroups;
        /**
         * Starts false and is only ever set to true, through setSolverHasBeenSuccessfullyRun.
         */
        boolean bSolverHasBeenSuccessfullyRun = false;
        /**
         * Pause permission passed in or defaulted to RunInfo(true).
         */
        RunInfo runInfo;

        /**
         * Option widgets this solver controls. It is filled from the option groups and then
         * extended through addOptionsInProblemPanels. Used for enabling and for the isSolver*
         * queries.
         */
        Vector<OptimGUIOption> allSolverOptionWidgets = new Vector<OptimGUIOption>();
        /**
         * Field widgets from the problem rows plus any extras added through
         * addNonStandardProblemWidgets. clearProblemFields and the run-time enabling methods walk
         * this list.
         */
        Vector<OptimGUIProblemFieldWidget> allSolverProblemWidgets = new Vector<OptimGUIProblemFieldWidget>();
        /**
         * Every row from the problem groups, enabled and disabled together with the widgets in
         * setEnabledAllWidgets.
         */
        Vector<ProblemPanelRow> allSolverProblemPanelRows = new Vector<ProblemPanelRow>();

        /**
         * Short form used by most optimization solvers: the help toolbox is "optim" and the run
         * may be paused.
         */
        public Solver(String solverName, String comboEntry,
                      OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic) {
            // Delegates to the full constructor so that registration happens in one place.
            this( solverName, comboEntry, problemGroups, optionGroups, "optim", helpTopic, new RunInfo(true) );
        }

        /**
         * Used by the ga, gamultiobj, patternsearch and simulannealbnd solvers to pass "gads" as
         * the toolbox name; the run may still be paused.
         */
        public Solver(String solverName, String comboEntry,
                OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String toolboxName, String helpTopic) {
              this( solverName, comboEntry, problemGroups, optionGroups, toolboxName, helpTopic, new RunInfo(true) );
        }

        /**
         * Records the metadata, registers this object in both maps and the ordered combo list, and
         * collects its widgets. A subclass constructor body runs only after this returns, so any
         * listeners or extra widgets it adds come after the standard ones.
         */
        public Solver(String solverName, String comboEntry,
                      OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String toolboxName, String helpTopic,
                      RunInfo runInfo) {
            this.solverName = solverName;
            this.comboEntry = comboEntry;
            this.helpTopic = helpTopic;
            // The map file name is computed once here. Every later help call, including
            // algorithm-specific topics in FminconSolver, uses this stored value through
            // getMapFile.
            this.mapfile = MLHelpServices.getMapfileName(toolboxName, "helptargets");
            this.problemGroups = problemGroups;
            this.optionGroups = optionGroups;
            this.runInfo = runInfo;

            // Registration happens inside the constructor, so the create methods can discard the
            // new object. A second solver with the same name or combo text would replace the map
            // entry but still append another combo string.
            allSolvers.put(solverName, this);
            allSolversByCombo.put(comboEntry, this);
            // Appending here is what gives the combo its creation order.
            allSolverComboStringsOrdered.addElement(comboEntry);
            // Runs once per object. Calling it again would append duplicates, because the three
            // vectors are never cleared.
            setAllSolverOptionAndProblemWidgets();
        }

        /**
         * True when any option widget of this solver lists var among its option fields. The
         * comparison is exact and case-sensitive, and the search stops at the first match. var
         * must not be null, because var.equals is called on it.
         */
        public boolean isSolverOption(String var) {
            boolean bSolverHasOption = false;

            Enumeration e = allSolverOptionWidgets.elements();
            while (e.hasMoreElements()) {
                OptimGUIOption opt = (OptimGUIOption) e.nextElement();
                String[] optionFields = opt.getOptionFields();
                // A widget can carry several option fields, so each field is checked in turn.
                for (String field : optionFields)
                {
                  if (var.equals(field)) {
                    bSolverHasOption = true;
                    break;
                   }
                }
                // Leaves the outer loop once the inner loop has found a match.
                if (bSolverHasOption)
                    break;
            }

            return bSolverHasOption;
        }

        /**
         * Unlike isSolverOption, this compares var with each widget's own key field rather than
         * its option fields. A widget whose key differs from the field names it writes is found
         * only by this method.
         */
        public boolean isSolverWidget(String var) {
            boolean bSolverHaswidget = false;

            Enumeration e = allSolverOptionWidgets.elements();
            while (e.hasMoreElements()) {
                OptimGUIOption opt = (OptimGUIOption) e.nextElement();
                // Exact string comparison against the widget key.
                if (var.equals(opt.key)) {
                    bSolverHaswidget = true;
                    break;
                }
            }

            return bSolverHaswidget;
        }

        /**
         * Returns the conditionally enabled state of the first widget whose option fields include
         * var. When no widget lists var it returns false, the same as for a disabled option;
         * isSolverOption tells the two cases apart.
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
                    // The state comes from the widget that owns the field, not from a lookup by
                    // key.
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
            // Option widgets come from OptimGUIOptionWidgets by key. Keys that yield null from
            // getOption are skipped, so layout entries in the key lists do not add elements.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            // Group order and key order are kept, so allSolverOptionWidgets follows the option
            // panel's display order.
            for (OptimGUIGroup group : optionGroups)
            {
                String[] optionWidgetKeys = group.getOptionKeys();
                for (String key : optionWidgetKeys)
                {
                    OptimGUIOption opt = optionWidgets.getOption(key);
                    if (opt != null)
                        allSolverOptionWidgets.addElement(opt);
                }
            }

            // Every row is kept, even a row without field widgets, so setEnabledAllWidgets can
            // still toggle separators and labels.
            for (OptimGUIGroup group : problemGroups) {
                for (ProblemPanelRow row : group.getProblemPanelRows()) {
                    allSolverProblemPanelRows.addElement(row);
                    // A row may return null or contain null entries, and both are skipped.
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
            // Adds the widget as given, with no null filtering. This differs from
            // setAllSolverOptionAndProblemWidgets, which skips nulls.
            allSolverOptionWidgets.addElement(opt);
        }

        /**
         * Used for widgets that are not reached through the problem groups, such as the
         * random-state choices of the GA-family solvers. Once added, they are cleared and enabled
         * along with the other problem widgets.
         */
        public void addNonStandardProblemWidgets(OptimGUIProblemFieldWidget widget) {
            allSolverProblemWidgets.addElement(widget);
        }

        /**
         * The base version toggles every option widget, field widget and row of this solver. The
         * GA, GA multiobjective, pattern search and simulated annealing solvers override it to
         * toggle a smaller set.
         */
        public void setEnableDuringRun(boolean bEnable) {
            setEnabledAllWidgets(bEnable);
        }

        /**
         * Returns the live Vector rather than a copy, so changes made by a caller change this
         * solver's list.
         */
        public Vector<OptimGUIOption> getAllSolverOptionWidgets() {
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
            // Three passes in turn: option widgets, field widgets, then rows. A row and the
            // widgets inside it may each receive the same call.
            Enumeration e = allSolverOptionWidgets.elements();
            while (e.hasMoreElements()) {
                ((OptimGUIOption)e.nextElement()).setEnabled(bEnable);
            }

            // The Enumeration variable is reused for the next Vector.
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
         * The base check always passes. A subclass that does not override this never blocks a run
         * on missing fields.
         */
        public boolean hasRequiredFields() {
            return true;
        }

        /**
         * The short name, such as "fmincon".
         */
        public String getSolverName() {
            return solverName;
        }

        /**
         * Display text used as the combo item; setSolver selects by this value.
         */
        public String getComboEntry() {
             return comboEntry;
        }

        /**
         * Topic key fixed at construction; algorithm-specific topics are shown directly by
         * FminconSolver.
         */
        public String getHelpTopic() {
            return helpTopic;
        }

        /**
         * Combined with a help topic in the help panel's displayTopic calls.
         */
        public String getMapFile() { return mapfile; }

        /**
         * Calls clearWidget on every field widget, including those added through
         * addNonStandardProblemWidgets. Rows without widgets are unaffected.
         */
        public void clearProblemFields() {
            Enumeration e = allSolverProblemWidgets.elements();
            while (e.hasMoreElements()) {
                OptimGUIProblemFieldWidget fieldWidget = (OptimGUIProblemFieldWidget) e.nextElement();
                fieldWidget.clearWidget();
            }
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        public OptimGUIGroup[] getOptionGroups() {
            return optionGroups;
        }

        /**
         * Returns the stored array itself; the panels rebuild from it in updateProblemPanel.
         */
        public OptimGUIGroup[] getProblemGroups() {
            return problemGroups;
        }
        
        /**
         * Pause permission for this solver; linprog, lsqlin and quadprog return a RunInfo holding
         * false.
         */
        public RunInfo getRunInfo() {
            return runInfo;
        }
        
        /**
         * Empty hook. Subclasses override it to recompute every conditionally enabled option from
         * the current model values; the base solver has no conditional options.
         */
        public void enableConditionally() {}
        
        /**
         * Only sets the flag to true. Subclasses that disable a random-state checkbox during a run
         * re-enable it in their overrides.
         */
        public void setSolverHasBeenSuccessfullyRun() {
          bSolverHasBeenSuccessfullyRun = true;
        }
        
        /**
         * True after any successful run of this solver object, for the lifetime of the object.
         */
        public boolean getSolverHasBeenSuccessfullyRun() {
          return bSolverHasBeenSuccessfullyRun;
        }
    }


    /**
     * fminbnd has no option-change listeners: selecting it only applies default texts, and it
     * requires the objective and both interval ends.
     */
    private class FminbndSolver extends Solver
    {
        /**
         * Plain pass-through to the short Solver constructor, so the help toolbox is "optim" and
         * RunInfo allows pausing.
         */
        private FminbndSolver(String solverName, String comboEntry,
                              OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic) {
            super(solverName, comboEntry, problemGroups, optionGroups, helpTopic);
        }

        //**************************************************************************
        //  Solver-sensitive action functions
        //**************************************************************************

        private void doSolverChangedActions() {
            // Each solverChangedAction call gives an option its new default text for this solver;
            // MaxIter and MaxFunEvals both default to "500" here.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            optionWidgets.getOption("MaxIter").solverChangedAction("500");
            optionWidgets.getOption("MaxFunEvals").solverChangedAction("500");
            optionWidgets.getOption("TolX").solverChangedAction("1e-4");
            // FunValCheck's text comes from a resource key; fminbnd and fminsearch use
            // "checkbox.errorNanComplex" while the others use "checkbox.errorInfNanComplex".
            optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorNanComplex"));
            optionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval");
        }

        /**
         * The base version runs first: it resets PlotFcns to "", refreshes the option widgets from
         * the model, enables this solver's widgets and clears the save-state panel. The
         * solver-specific defaults are then applied over that state.
         */
        @Override
        public void solverSelectedActions(boolean bValidateContent) {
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

            // Each empty field appends its message to the buffer. Messages are appended with no
            // separator, so any spacing between them comes from the resource strings themselves.
            OptimGUIProblemWidgets problemGroup = optimGUIPanels.getProblemWidgets();

            // The problem fields are read by key from the shared problem widgets, not from this
            // solver's own lists.
            if (problemGroup.getProblemField("objective").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noObjectiveFunction"));
            if (problemGroup.getProblemField("x1").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noX1"));
            if (problemGroup.getProblemField("x2").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noX2"));

            // A non-empty buffer shows one error dialog listing every missing item and returns
            // false. An empty buffer returns true without the start-point warning, because the
            // one-argument overload passes false.
            return displayMissingRequiredFieldsMessage(fStrMissingFields.toString());
        }
    }


    /**
     * Listens to four options. On selection it applies defaults and then recomputes conditional
     * enabling. Its required fields are objective, start point, goals and weights.
     */
    private class FgoalattainSolver extends Solver
                                    implements OptionChangedListener
    {
        private FgoalattainSolver(String solverName, String comboEntry,
                                  OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic) {
            // super must come first in a constructor. It also makes this solver visible in the
            // maps before the listener registrations below.
            super(solverName, comboEntry, problemGroups, optionGroups, helpTopic);
            // Registering for these keys makes optionChanged below run when RelLineSrchBnd,
            // GradObj, GradConstr or FinDiffType changes.
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("GradObj", this);
            optimGUI.registerInterestInOptionChanging("GradConstr", this);
            optimGUI.registerInterestInOptionChanging("FinDiffType", this);

            // Option in problem panel for solver; add to list of relevant solver options
            OptimGUIOptionWidgets allOptimGUIOptions = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            // These option widgets live in the problem panel, so they are not in the option
            // groups. Adding them here makes setEnabledAllWidgets and the isSolver* queries
            // include them.
            super.addOptionsInProblemPanels(allOptimGUIOptions.getOption("FminimaxDerivatives"));
            super.addOptionsInProblemPanels(allOptimGUIOptions.getOption("GradConstr"));
        }

        //**************************************************************************
        //  Solver-sensitive action functions
        //**************************************************************************

        @Override
        public void solverSelectedActions(boolean bValidateContents) {
            // The order matters: defaults first, then enableConditionally recomputes the enabled
            // states from model values, and finDiffTypeChangedAction sets the FinDiffRelStep
            // default text and the FinDiffType label last.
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
            // Separate if statements rather than else-if. Each key can match only one test, so at
            // most one action runs per call.
            if (optionKey.equals("RelLineSrchBnd"))
                relLineSrchBndChangedAction(changedValue);
            if (optionKey.equals("GradObj") || optionKey.equals("GradConstr"))
                gradientChangedAction();
            if (optionKey.equals("FinDiffType"))
                finDiffTypeChangedAction();
        }

        /**
         * All five finite-difference options get the same enabled state. enableDiffMinMaxChange is
         * evaluated once for each of them, and each evaluation reads the model afresh.
         */
        private void gradientChangedAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOption optDiffMinChange = optionWidgets.getOption("DiffMinChange");
            OptimGUIOption optDiffMaxChange = optionWidgets.getOption("DiffMaxChange");
            OptimGUIOption optFinDiffType = optionWidgets.getOption("FinDiffType");
            OptimGUIOption optFinDiffRelStep = optionWidgets.getOption("FinDiffRelStep");
            // OptimUseParallel is looked up even when it is not in this solver's option groups, so
            // the widget itself must exist in OptimGUIOptionWidgets.
            OptimGUIOption optOptimUseParallel = optionWidgets.getOption("OptimUseParallel");

            optDiffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            optDiffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            optFinDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());
            optFinDiffRelStep.setConditionallyEnabledState(enableDiffMinMaxChange());
            optOptimUseParallel.setConditionallyEnabledState(enableDiffMinMaxChange());
        }

        // Determine if DiffMinChange and DiffMaxChange should be enabled
        private boolean enableDiffMinMaxChange() {
            // True unless both GradObj and GradConstr are exactly "on". For example, GradObj "on"
            // with GradConstr "off" gives true, while both "on" gives false.
            boolean bEnabled = false;

            String strGradObj = models.getCompleteOptionModelValue("GradObj");
            String strGradConstr = models.getCompleteOptionModelValue("GradConstr");

            // Model values are compared exactly, so "On" is treated as not "on".
            if ( !strGradObj.equals("on") || !strGradConstr.equals("on") )
                bEnabled = true;

            return bEnabled;
        }

        //**************************************************************************
        //  Solver-sensitive action functions
        //**************************************************************************

        private void doSolverChangedActions() {
            // fgoalattain's defaults: MaxIter "400", MaxFunEvals "100*numberOfVariables", TolX and
            // TolFun "1e-6", and a plot list that adds constraint-violation and step-size plots.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            optionWidgets.getOption("MaxIter").solverChangedAction("400");
            optionWidgets.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");
            optionWidgets.getOption("TolX").solverChangedAction("1e-6");
            OptimGUIOption optTolFun = optionWidgets.getOption("TolFun");
            optTolFun.solverChangedAction("1e-6");
            // TolFun is re-enabled explicitly, because another solver may have left it
            // conditionally disabled.
            optTolFun.setConditionallyEnabledState(true);
            optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            optionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotconstrviolation @optimplotstepsize");
        }

        // Update the conditionally enabled options: RelLineSrchBnd, the
        // gradient-dependent options and TypicalX.
        @Override
        public void enableConditionally() {
            // Recomputes every conditional option from the model: TypicalX is always enabled,
            // RelLineSrchBndDuration follows RelLineSrchBnd, and the finite-difference group
            // follows the gradients.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOption opt = optionWidgets.getOption("TypicalX");

            // Passes the model's current string, so the same rule as optionChanged applies without
            // waiting for a change event.
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            gradientChangedAction();
            opt.setConditionallyEnabledState(true);
        }

        //**************************************************************************
        //  Required field checking
        //**************************************************************************

        @Override
        public boolean hasRequiredFields() {

            // Build an empty string buffer to hold missing field strings
            StringBuffer fStrMissingFields = new StringBuffer("");

            // The required fields are objective, X0V1, goal and weight, and each missing one adds
            // its own message.
            OptimGUIProblemWidgets problemGroup = optimGUIPanels.getProblemWidgets();

            if (problemGroup.getProblemField("objective").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noObjectiveFunction"));
            if (problemGroup.getProblemField("X0V1").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noStartPoint"));
            if (problemGroup.getProblemField("goal").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noGoals"));
            if (problemGroup.getProblemField("weight").isEmpty())
                fStrMissingFields.append(OptimGUI.getString("error.noWeights"));

            // Uses the one-argument overload, so no start-point warning is shown.
            return displayMissingRequiredFieldsMessage(fStrMissingFields.toString());
        }
    }

    /**
     * The most detailed listener. Algorithm, Hessian, gradient, derivative-check, preconditioner
     * and finite-difference choices all feed back into which options and problem rows are enabled.
     * The constructor passes its five arguments positionally to Solver as name, combo entry,
     * problem groups, option groups and help topic.
     */
    private class FminconSolver extends Solver implements OptimGUI.OptionChangedListener
    {
        private FminconSolver(String solverChoiceText, String helpID, OptimGUIGroup[] optimGUIGroups,
                             OptimGUIGroup[] rows, String solverName)
        {
            // The short Solver constructor, so the help toolbox is "optim".
            super(solverChoiceText, helpID, optimGUIGroups, rows, solverName);

            // Any other connections to the this Solver object eg if one option changes what
            // else changes
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            // Each registered key is dispatched in optionChanged; Algorithm is registered just
            // above this line.
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("Hessian", this);
            optimGUI.registerInterestInOptionChanging("GradObj", this);
            optimGUI.registerInterestInOptionChanging("GradConstr", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            optimGUI.registerInterestInOptionChanging("FinDiffType", this);

            OptimGUIOptionWidgets optimGUIOptionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            // Four option widgets shown in fmincon's problem panel are added so they are enabled
            // and queried with the rest.
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("FminconAlgorithm"));
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("FminconDerivatives"));
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("GradConstr"));
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("HessFcn"));
        }

        // If this option changes what changes
        public void optionChanged(String optionName, Object optionValue)
        { // if Algorithm option changed
            // Independent tests, so one call triggers the one action that matches the changed key.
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
            // A PrecondBandWidth change only rechecks the PCG inner-iteration options. The
            // argument false means the "[]" algorithm value does not count as
            // trust-region-reflective.
            if (optionName.equals("PrecondBandWidth")) {
                trustRegionMaxTolPCGDefaultZeroAction(false);
            }
            if (optionName.equals("FinDiffType")) {
                finDiffTypeChangedAction();
            }
        }

        /**
         * Four cases keyed by the algorithm string: "active-set", "trust-region-reflective",
         * "sqp", and everything else, "[]" included, treated as interior-point. Each case shows
         * its help topic, with a parallel variant when bHasUseParallel is set, enables the problem
         * rows, sets conditional states and updates the MaxIter, MaxFunEvals and TolX default
         * texts. Shared follow-ups run afterwards.
         */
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

            // Runs first so the derivative-check and finite-difference options reflect the new
            // algorithm. The branches below do not set DerivativeCheck, DiffMinChange or
            // DiffMaxChange.
            gradientChangedAction();

            // value comes from the model or the change event and is compared as an exact string.
            if (value.equals("active-set")) {
                if (!bHasUseParallel) {
                    // The help topic uses the map file stored at construction.
                    helpPanel.displayTopic(getMapFile(),"csh_fminconactive");
                }else {
                    helpPanel.displayTopic(getMapFile(),"csh_fminconactiveparallel");
                }
                // Active-set allows linear inequalities, nonlinear constraints and constraint
                // gradients.
                enableProblemRows(true);
                precondBandWidth.setConditionallyEnabledState(false);
                relLineSrchBnd.setConditionallyEnabledState(true);
                // If Rel ln bnds duration active then enable that field
                String relLineSrchBndValue = models.getCompleteOptionModelValue("RelLineSrchBnd");
                // A RelLineSrchBnd of "[]" disables the duration option; any other value enables
                // it.
                if (relLineSrchBndValue.equals("[]")) {
                    relLineSrchBndDuration.setConditionallyEnabledState(false);
                }else {
                    relLineSrchBndDuration.setConditionallyEnabledState(true);
                }
                maxSQPIter.setConditionallyEnabledState(true);
                tolConSQP.setConditionallyEnabledState(true);
                hessMult.setConditionallyEnabledState(false);

                // Active-set turns off all ten interior-point-only options, including
                // ObjectiveLimit and Hessian.
                setEnabledInteriorPointOnlyOptions(false);
                // Default texts for active-set: 400 iterations, 100 evaluations per variable, TolX
                // 1e-6.
                maxIter.setTextForDefaultRadio("400");
                maxFunEvals.setTextForDefaultRadio("100*numberOfVariables");
                tolX.setTextForDefaultRadio("1e-6");
            } else if (value.equals("trust-region-reflective")) {
                if (!bHasUseParallel) {
                    helpPanel.displayTopic(getMapFile(),"csh_fmincon");
                }else {
                    helpPanel.displayTopic(getMapFile(),"csh_fmincontrrparallel");
                }
                enableProblemRows(false);
                precondBandWidth.setConditionallyEnabledState(true);
                relLineSrchBnd.setConditionallyEnabledState(false);
                relLineSrchBndDuration.setConditionallyEnabledState(false);
                maxSQPIter.setConditionallyEnabledState(false);
                tolConSQP.setConditionallyEnabledState(false);
                    // If Hessian on or user-supplied and TR-R then enable HessMult
                    String hessian = models.getCompleteOptionModelValue("Hessian");
                    // With trust-region-reflective, HessMult follows the Hessian value: enabled
                    // for "on" or "user-supplied", otherwise disabled.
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

                // The help topic is chosen per algorithm and per parallel flag.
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

                // These two stay enabled under sqp even though the other interior-point options
                // are disabled.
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
                    // Under interior-point, HessMult is enabled only for "user-supplied"; "on"
                    // leaves it disabled.
                    if (hessian.equals("user-supplied")) {
                        hessMult.setConditionallyEnabledState(true);
                    }else {
                        hessMult.setConditionallyEnabledState(false);
                    }
                relLineSrchBndDuration.setConditionallyEnabledState(false);
                relLineSrchBnd.setConditionallyEnabledState(false);
                // Interior-point defaults differ: "1000" iterations, "3000" evaluations and TolX
                // "1e-10". For example, switching from active-set to interior-point changes
                // MaxIter's default text from "400" to "1000".
                maxIter.setTextForDefaultRadio("1000");
                maxFunEvals.setTextForDefaultRadio("3000");
                tolX.setTextForDefaultRadio("1e-10");
            }

            // finDiffTypeAction and useParallelAction were already run inside
            // gradientChangedAction. They run again here after the branch, together with the PCG
            // and HessPattern rules.
            finDiffTypeAction();
            trustRegionMaxTolPCGDefaultZeroAction(false);
            useParallelAction();
            hessianSparsityPatternAction();
        }

        /**
         * Toggles the linear inequality, nonlinear constraint and constraint gradient rows
         * together; trust-region-reflective is the only caller passing false.
         */
        private void enableProblemRows(boolean bParam)
        {
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

            problemWidgets.getProblemPanelRow("PRLinInEqu").setEnabled(bParam);

            problemWidgets.getProblemPanelRow("PRNonLinCon").setEnabled(bParam);

            problemWidgets.getProblemPanelRow("PRGradConstr").setEnabled(bParam);
        }

        /**
         * FinDiffType and FinDiffRelStep share the rule used for DiffMinChange and DiffMaxChange,
         * so all four finite-difference options switch together.
         */
        public void finDiffTypeAction()
        {
            // Enabledness of FinDiffType & FinDiffRelStep.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            OptimGUIOptionWidgets.OptimGUIOption finDiffTypeOption = optionWidgets.getOption("FinDiffType");
            OptimGUIOptionWidgets.OptimGUIOption finDiffRelStepOption = optionWidgets.getOption("FinDiffRelStep");
            boolean bParam = enableDiffMinMaxChange();
            models.getCompleteOptionModelValue("Algorithm");
            finDiffTypeOption.setConditionallyEnabledState(bParam);
            finDiffRelStepOption.setConditionallyEnabledState(bParam);
        }

        /**
         * OptimUseParallel follows enableUseParallel, which repeats the DiffMin/Max rule without
         * its final GradObj branch.
         */
        public void useParallelAction()
        {
            // fmincon useParallel enabledness
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optimUseParallelOption = optionWidgets.getOption("OptimUseParallel");
            optimUseParallelOption.setConditionallyEnabledState(enableUseParallel());
        }

        /**
         * Toggles the ten options that only the interior-point algorithm uses. The sqp branch sets
         * the same widgets one by one instead.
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
         * Runs gradientChangedAction first, then sets HessMult from this value alone: "on" or
         * "user-supplied" enables it. enableConditionally calls this after algorithmChangedAction,
         * so during a full refresh the HessMult state set here is the one that remains.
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

            // HessPattern depends on both algorithm and Hessian, so it is recomputed whenever
            // either changes.
            hessianSparsityPatternAction();
        }

        /**
         * HessPattern is enabled only when the algorithm is exactly "trust-region-reflective" and
         * the Hessian is "off" or "[]". For example, "trust-region-reflective" with Hessian "on"
         * disables it.
         */
        private void hessianSparsityPatternAction()
        {
            String algValue = models.getCompleteOptionModelValue("Algorithm");
            String hessianValue = models.getCompleteOptionModelValue("Hessian");
            // If TRR and hessian is off or [] then enable this option
            boolean bParam = false;
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption hessianSparsityPatternOption = optionWidgets.getOption("HessPattern");

            if (algValue.equals("trust-region-reflective") &&
                (hessianValue.equals("off") || hessianValue.equals("[]"))) {
                bParam = true;
            }
            hessianSparsityPatternOption.setConditionallyEnabledState(bParam);
        }

        /**
         * Updates DerivativeCheck, then DiffMinChange and DiffMaxChange, then OptimUseParallel and
         * the FinDiffType and FinDiffRelStep pair, each from the model's current values.
         */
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

        /**
         * A DerivativeCheck change can enable finite differencing even when gradients are
         * supplied, so the DiffMin/Max, parallel and FinDiff options are recomputed.
         */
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
         * For active-set, interior-point, "[]" or sqp, the check is allowed when either GradObj or
         * GradConstr is "on". For any other algorithm only GradObj counts. For example,
         * trust-region-reflective with only GradConstr "on" gives false.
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
         * True when a derivative check is allowed and DerivativeCheck is "on". Otherwise, for the
         * four general algorithms, it is true unless both gradients are "on". For
         * trust-region-reflective without an active derivative check it is false.
         */
        private boolean enableUseParallel() {
            String algValue = models.getCompleteOptionModelValue("Algorithm");
            boolean bParamUseParallel = false;
            if (enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                bParamUseParallel = true;
            }else if (algValue.equals("active-set") || algValue.equals("interior-point") ||
                      algValue.equals("[]") || algValue.equals("sqp")) {
                if (!models.getCompleteOptionModelValue("GradConstr").equals("on") ||
                    !models.getCompleteOptionModelValue("GradObj").equals("on")) {
                    bParamUseParallel = true;
                }
            }
            return bParamUseParallel;
        }

        /**
         * Same first two rules as enableUseParallel, plus a third: for other algorithms it is true
         * when GradObj is not "on". For example, trust-region-reflective with GradObj "off" gives
         * true, while with GradObj "on" and DerivativeCheck "off" it gives false.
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
            // Applies fmincon's default texts, re-enables TolFun, and sets FunValCheck and
            // PlotFcns. Algorithm-dependent defaults are applied afterwards by
            // algorithmChangedAction.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            // Defaults for this solver (radios get new default text)
            OptimGUIOptionWidgets.OptimGUIOption optionWidget = optionWidgets.getOption("MaxIter");
            optionWidget.solverChangedAction("400");
            optionWidget = optionWidgets.getOption("MaxFunEvals");
            optionWidget.solverChangedAction("100*numberOfVariables");
            optionWidget = optionWidgets.getOption("TolX");
            optionWidget.solverChangedAction("1e-6");
            optionWidget = optionWidgets.getOption("TolFun");
            optionWidget.solverChangedAction("1e-6");
            optionWidget.setConditionallyEnabledState(true);

            optionWidget = optionWidgets.getOption("FunValCheck");
            optionWidget.solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            optionWidget = optionWidgets.getOption("PlotFcns");
            // The plot defaults are one space-separated string built from three literals.
            optionWidget.solverChangedAction("@optimplotx  @optimplotfunccount @optimplotfval "+
                                            "@optimplotconstrviolation @optimplotstepsize "+
                                             "@optimplotfirstorderopt");
        }

        /**
         * Sets the PrecondBandWidth default to the localized preconditioned-CG radio label. Only
         * done when the defaults are being reset.
         */
        private void setSolverDefaults() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            optionWidgets.getOption("PrecondBandWidth").setDefault(OptimGUI.getString("radioButton.preConCG"));
        }

        /**
         * bDoDefaults is true only when the selection came from the combo listener and the panels
         * reported that defaults need resetting; see solverChoiceChangedAction.
         */
        public void solverSelectedActions(boolean bDoDefaults)
        {
            super.solverSelectedActions(bDoDefaults);
            this.doSolverChangedActions();

            // Does FminconDerivativesList combo need changing for fmincon
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // Refreshes the derivatives widget from the complete option model so it reflects
            // GradObj and related settings.
            optionWidgets.getOption("FminconDerivatives").updateGUI(models.getCompleteOptionModel());

            if (bDoDefaults) {
                this.setSolverDefaults();
            }
            // Runs after the defaults so that conditional enabling sees the final values.
            enableConditionally();
            finDiffTypeChangedAction();
        }

        /**
         * Full refresh in a fixed order: algorithm rules, line search duration, Hessian,
         * gradients, then derivative check. Later calls overwrite states set by earlier ones where
         * they touch the same widget.
         */
        public void enableConditionally() {

            // View GUI state conditions here
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optionWidget = optionWidgets.getOption("TypicalX");
            optionWidget.setConditionallyEnabledState(true);

            // The model value is passed as the algorithm, so "[]" takes the interior-point branch.
            algorithmChangedAction(models.getCompleteOptionModelValue("Algorithm"));
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            hessianChangedAction(models.getCompleteOptionModelValue("Hessian"));
            gradientChangedAction();
            derivativeCheckChangedAction();
        }

        /**
         * Requires an objective and a start point, at least one of the seven constraint fields,
         * and a Hessian function when the algorithm is interior-point or "[]" with Hessian
         * "user-supplied". For example, an objective and x0 with every constraint field empty
         * yields the no-constraint message.
         */
        public boolean hasRequiredFields() {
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

            // The HessFcn widget must be an InteriorPointHessFunction, otherwise the cast throws
            // ClassCastException.
            OptimGUIOptionWidgets.InteriorPointHessFunction hessFunOptions =
                 (OptimGUIOptionWidgets.InteriorPointHessFunction)OptimGUIOptionWidgets.getOptimGUIOptionWidgets().getOption("HessFcn");

            String algValue = models.getCompleteOptionModelValue("Algorithm");
            String hessianValue = models.getCompleteOptionModelValue("Hessian");
            MJTextField hessFunTextField = hessFunOptions.getTextField();
            // Blank means empty after trim, so a field holding only spaces counts as missing.
            if ((algValue.equals("interior-point") || algValue.equals("[]")) && hessianValue.equals("user-supplied") && hessFunTextField.getText().trim().equals("")) {
                // Test for exists
                strMissingRequiredFields.append(OptimGUI.getString("error.noHessianFunction"));
            }

            // Shown without the start-point warning.
            return displayMissingRequiredFieldsMessage(strMissingRequiredFields.toString());
        }
    }

    //============================================================================
    //============================== Inner Classes ===============================
    //============================================================================

    private class FminimaxSolver extends Solver implements OptimGUI.OptionChangedListener
    {
       /**
        * fminimax listens to four options: line search bound, both gradient switches and
        * finite-difference type. Its required fields are objective and start point.
        */
       private FminimaxSolver(String algorithm, String description,
                                   OptimGUIGroup[] leftGroups,
                                   OptimGUIGroup[] rightGroups, String helpText) {
           // The arguments are passed positionally to the short Solver constructor.
           super(algorithm, description, leftGroups, rightGroups, helpText);

           optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
           optimGUI.registerInterestInOptionChanging("GradObj", this);
           optimGUI.registerInterestInOptionChanging("GradConstr", this);
           optimGUI.registerInterestInOptionChanging("FinDiffType", this);

           OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
           // The fminimax derivatives widget and GradConstr sit in the problem panel and are added
           // so they follow this solver's enabling.
           super.addOptionsInProblemPanels(optionWidgets.getOption("FminimaxDerivatives"));
           super.addOptionsInProblemPanels(optionWidgets.getOption("GradConstr"));
       }

       /**
        * Dispatches each registered key to its action; unregistered keys do nothing.
        */
       public void optionChanged(String option, Object newValue) {
           if (option.equals("RelLineSrchBnd")) {
               relLineSrchBndChangedAction(newValue);
           }
           if (option.equals("GradObj") || option.equals("GradConstr")) {
               gradientChangedAction();
           }

           if (option.equals("FinDiffType"))
               finDiffTypeChangedAction();
       }

       /**
        * Same rule as FgoalattainSolver: the five finite-difference options switch together.
        */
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
        * True unless both GradObj and GradConstr are exactly "on".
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

       /**
        * fminimax shares fgoalattain's numeric defaults and plot list.
        */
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
           // The plot list is built from two literals; plotFcns2 starts with a space so that the
           // joined string stays space-separated.
           String plotFcns1 = "@optimplotx @optimplotfunccount @optimplotfval";
           String plotFcns2 = " @optimplotconstrviolation @optimplotstepsize";
           optionWidgets.getOption("PlotFcns").solverChangedAction(plotFcns1 + plotFcns2);
       }

       /**
        * The initializing flag is passed to the base only; fminimax has no PrecondBandWidth
        * default to set.
        */
       public void solverSelectedActions(boolean initializing) {
           super.solverSelectedActions(initializing);
           doSolverChangedActions();
           enableConditionally();
           finDiffTypeChangedAction();
       }

       /**
        * TypicalX is enabled unconditionally, then the line search duration and finite-difference
        * options are recomputed.
        */
       public void enableConditionally() {
           optimGUIPanels.getOptionWidgets().getOption("TypicalX").
               setConditionallyEnabledState(true);
           relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
           gradientChangedAction();
       }

       /**
        * Missing objective or X0V1 each add a message; the dialog appears only if at least one was
        * added.
        */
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
     * fminunc distinguishes a "trust-region" algorithm value from all others. It reacts to
     * Algorithm, Hessian, GradObj, DerivativeCheck, PrecondBandWidth, RelLineSrchBnd and
     * FinDiffType.
     */
    private class FminuncSolver extends Solver implements OptimGUI.OptionChangedListener
    {
       private FminuncSolver(String algorithm, String description,
                                   OptimGUIGroup[] leftGroups,
                                   OptimGUIGroup[] rightGroups, String helpText) {
           super(algorithm, description, leftGroups, rightGroups, helpText);

           optimGUI.registerInterestInOptionChanging("Algorithm", this);
           optimGUI.registerInterestInOptionChanging("PrecondBandWidth",this);
           optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
           optimGUI.registerInterestInOptionChanging("Hessian", this);
           optimGUI.registerInterestInOptionChanging("GradObj", this);
           optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
           optimGUI.registerInterestInOptionChanging("FinDiffType", this);

           OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
           // Algorithm and derivatives widgets from fminunc's problem panel join its option list.
           super.addOptionsInProblemPanels(optionWidgets.getOption("FminuncAlgorithm"));
           super.addOptionsInProblemPanels(optionWidgets.getOption("FminuncDerivatives"));
       }

       /**
        * Only GradObj is handled as a gradient change; GradConstr is not registered by this
        * solver.
        */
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

           // PrecondBandWidth is rechecked with maxTolPCGDefaultZeroAction, which tests for
           // "trust-region" rather than "trust-region-reflective".
           if (option.equals("PrecondBandWidth"))
               maxTolPCGDefaultZeroAction();

           if (option.equals("FinDiffType"))
               finDiffTypeChangedAction();
       }

       /**
        * The trust-region case enables PrecondBandWidth and HessPattern and disables the line
        * search, SQP, HessUpdate and ObjectiveLimit options. It enables HessMult unless Hessian is
        * "[]" or "off". Any other value reverses most of these. The PCG options are rechecked
        * last.
        */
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

           // Recomputes gradient-dependent options first, as in fmincon.
           gradientChangedAction();

           if (newValue.equals("trust-region")) {
              optionPrecondBandWidth.setConditionallyEnabledState(true);
              hessPattern.setConditionallyEnabledState(true);
              hessUpdate.setConditionallyEnabledState(false);
              relLineSrchBnd.setConditionallyEnabledState(false);
              relLineSrchBndDuration.setConditionallyEnabledState(false);
              maxSQPIter.setConditionallyEnabledState(false);
              // For example, Hessian "on" gives an enabled HessMult, while "off" or "[]" disables
              // it.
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
              // The duration option is enabled only when RelLineSrchBnd has a value other than
              // "[]".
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

       /**
        * Hessian "on" enables HessMult and disables HessPattern. Any other value disables HessMult
        * and enables HessPattern only under "trust-region".
        */
       private void hessianChangedAction(Object newValue) {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
           OptimGUIOptionWidgets.OptimGUIOption hessMult = optionWidgets.getOption("HessMult");
           OptimGUIOptionWidgets.OptimGUIOption hessPattern = optionWidgets.getOption("HessPattern");

           gradientChangedAction();

           if (newValue.equals("on")) {
               hessMult.setConditionallyEnabledState(true);
               hessPattern.setConditionallyEnabledState(false);
            } else { // Hessian is off
               hessMult.setConditionallyEnabledState(false);
               if ((models.getCompleteOptionModelValue("Algorithm").equals("trust-region"))) {
                   hessPattern.setConditionallyEnabledState(true);
               } else {
                    hessPattern.setConditionallyEnabledState(false);
               }
           }
       }

       /**
        * DerivativeCheck needs GradObj "on". The DiffMin/Max pair and the FinDiff pair follow
        * enableDiffMinMaxChange.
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
        * Keeps FinDiffType and FinDiffRelStep in step with DiffMinChange and DiffMaxChange.
        */
       private void finDiffTypeAction() {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
           OptimGUIOptionWidgets.OptimGUIOption finDiffType = optionWidgets.getOption("FinDiffType");
           OptimGUIOptionWidgets.OptimGUIOption finDiffRelStep = optionWidgets.getOption("FinDiffRelStep");
           finDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());
           finDiffRelStep.setConditionallyEnabledState(enableDiffMinMaxChange());
       }

       /**
        * A DerivativeCheck change only affects the finite-difference options.
        */
       private void derivativeCheckChangedAction() {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
           OptimGUIOptionWidgets.OptimGUIOption diffMinChange = optionWidgets.getOption("DiffMinChange");
           OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = optionWidgets.getOption("DiffMaxChange");

           diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
           diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());

           finDiffTypeAction();
       }

       /**
        * fminunc has no constraint gradient, so only GradObj decides.
        */
       private boolean enableDerivativeCheck() {
           return models.getCompleteOptionModelValue("GradObj").equals("on");
       }

       /**
        * True when GradObj and DerivativeCheck are both "on", or when GradObj is not "on". For
        * example, GradObj "on" with DerivativeCheck "off" gives false.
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

       /**
        * fminunc's defaults match fmincon's numbers but use a plot list without the
        * constraint-violation plot.
        */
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

       /**
        * Same preconditioned-CG default as fmincon, applied only when defaults are reset.
        */
       private void setSolverDefaults() {
           optimGUIPanels.getOptionWidgets().getOption("PrecondBandWidth").setDefault(
                                 OptimGUI.getString("radioButton.preConCG"));
       }

       /**
        * The initializing flag gates setSolverDefaults, after the derivatives widget has been
        * refreshed from the model.
        */
       public void solverSelectedActions(boolean initializing) {
           super.solverSelectedActions(initializing);
           doSolverChangedActions();
           // Indicate on GUI what the current derivative settings are
           optimGUIPanels.getOptionWidgets().getOption("FminuncDerivatives").updateGUI(
                  models.getCompleteOptionModel());

           if (initializing) {
              setSolverDefaults();
           }

           enableConditionally();
           finDiffTypeChangedAction();
       }

       /**
        * The PCG rule runs twice, once inside algorithmChangedAction and once here; the last
        * result stands.
        */
       public void enableConditionally() {
           optimGUIPanels.getOptionWidgets().getOption("TypicalX").
               setConditionallyEnabledState(true);
           algorithmChangedAction(models.getCompleteOptionModelValue("Algorithm"));
           maxTolPCGDefaultZeroAction();
           relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
           hessianChangedAction(models.getCompleteOptionModelValue("Hessian"));
           gradientChangedAction();
           derivativeCheckChangedAction();
       }

       /**
        * Requires objective and start point; no constraint check.
        */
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
     * fminsearch has no listeners. Selection applies derivative-free defaults, and it requires
     * objective and start point.
     */
    private class FminsearchSolver extends Solver
    {
       private FminsearchSolver (String algorithm, String description,
                                   OptimGUIGroup[] leftGroups,
                                   OptimGUIGroup[] rightGroups, String helpText) {
           super(algorithm, description, leftGroups, rightGroups, helpText);
       }
       /**
        * MaxIter and MaxFunEvals default to the expression text "200*numberOfVariables", which is
        * shown as the default radio text.
        */
       private void doSolverChangedActions() {
           OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

           optionWidgets.getOption("MaxIter").solverChangedAction("200*numberOfVariables");
           optionWidgets.getOption("MaxFunEvals").solverChangedAction("200*numberOfVariables");
           optionWidgets.getOption("TolX").solverChangedAction("1e-4");
           OptimGUIOptionWidgets.OptimGUIOption tolFun = optionWidgets.getOption("TolFun");
           tolFun.solverChangedAction("1e-4");
           tolFun.setConditionallyEnabledState(true);
           String errorString = OptimGUI.getString("checkbox.errorNanComplex");
           optionWidgets.getOption("FunValCheck").solverChangedAction(errorString);
           String plotFcns1 = "@optimplotx @optimplotfunccount @optimplotfval";
           optionWidgets.getOption("PlotFcns").solverChangedAction(plotFcns1);
       }

       /**
        * The base selection runs first, then these defaults.
        */
       public void solverSelectedActions(boolean initializing) {
           super.solverSelectedActions(initializing);
           doSolverChangedActions();
       }

       /**
        * Missing objective or X0V1 each add a message.
        */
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
     * fseminf listens to line search bound, GradObj, DerivativeCheck and finite-difference type.
     * Its required fields are objective, start point and both semi-infinite constraint fields. The
     * constructor passes its five arguments positionally to the short Solver constructor.
     */
    private class FseminfSolver extends Solver implements OptimGUI.OptionChangedListener {
            /**
             * Create a new FseminfSolver object.
             */
            private FseminfSolver(final String solverID, final String solverNameInCombo,
                               final OptimGUIGroup[] optionGroups,
                               final OptimGUIGroup[] sectionGroups,
                               final String solverDescriptor) {
                // The super call must precede the registrations below.
                super(solverID, solverNameInCombo, optionGroups, sectionGroups, solverDescriptor);

                // Register interest in options that enable and disable other options
                optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
                optimGUI.registerInterestInOptionChanging("GradObj", this);
                optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
                optimGUI.registerInterestInOptionChanging("FinDiffType", this);

                // Add options to each problem panel corresponding to this solver
                super.addOptionsInProblemPanels(OptimGUIOptionWidgets.getOptimGUIOptionWidgets().
                                                getOption("FminimaxDerivatives"));
            }

            /**
             * Dispatches each registered key to its action.
             */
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
             * DerivativeCheck follows GradObj alone. The four finite-difference options then
             * follow enableDiffMinMaxChange together.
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

            /**
             * Recomputes the four finite-difference options after DerivativeCheck changes.
             */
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
             * True when GradObj and DerivativeCheck are both "on", or when GradObj is anything
             * other than "on". For example, GradObj "off" gives true whatever DerivativeCheck
             * holds.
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

            /**
             * fseminf uses "1e-4" for TolX and TolFun and a plot list that includes first-order
             * optimality.
             */
            private void doSolverChangedActions() {
                OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

                optionWidgets.getOption("MaxIter").solverChangedAction("400");
                optionWidgets.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");

                optionWidgets.getOption("TolX").solverChangedAction("1e-4");
                OptimGUIOptionWidgets.OptimGUIOption tolFun = optionWidgets.getOption("TolFun");
                tolFun.solverChangedAction("1e-4");
                tolFun.setConditionallyEnabledState(true);
                optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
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
                // There are no solver defaults to reset, so the flag only reaches the base method.
                super.solverSelectedActions(performSolverChangedActions);
                doSolverChangedActions();
                enableConditionally();
                finDiffTypeChangedAction();
            }

            /**
             * TypicalX is always enabled, then line search duration, gradients and derivative
             * check are recomputed.
             */
            public void enableConditionally() {
                OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
                OptimGUIOptionWidgets.OptimGUIOption o = optionWidgets.getOption("TypicalX");
                o.setConditionallyEnabledState(true);

                relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
                gradientChangedAction();
                derivativeCheckChangedAction();
            }

            /**
             * Four fields are required: objective, X0V1, ntheta and seminfcon. Passing true shows
             * the start-point warning only when all four are present.
             */
            public boolean hasRequiredFields() {
                StringBuffer message = new StringBuffer("");
                OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

                OptimGUIProblemFieldWidget field = problemWidgets.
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
                if (field.isEmpty()) {
                    message.append(OptimGUI.getString("error.noNumSemiInfCons"));
                }

                // Semiinfcon functions
                field = problemWidgets.getProblemField("seminfcon");
                if (field.isEmpty()) {
                    message.append(OptimGUI.getString("error.noSemiInfConFun"));
                }

                // With warnNoStartPoint true, checkStartPoint inspects the "X0V2" field rather
                // than the "X0V1" field checked above.
                return displayMissingRequiredFieldsMessage(message.toString(), true);
            }
    }

    /**
     * fsolve treats "trust-region-reflective" or LargeScale "on" as the trust-region case. It
     * enables Jacobian, preconditioner and finite-difference options accordingly, and applies
     * levenberg-marquardt defaults when that algorithm is chosen.
     */
    private class FsolveSolver extends Solver implements OptimGUI.OptionChangedListener {
        private FsolveSolver(final String solverID, final String solverNameInCombo,
                          final OptimGUIGroup[] optionGroups,
                             final OptimGUIGroup[] sectionGroups,
                             final String solverDescriptor) {
            // Positional pass-through to the short Solver constructor.
            super(solverID, solverNameInCombo, optionGroups, sectionGroups, solverDescriptor);

            // Register interest in important options changing
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("Jacobian", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            optimGUI.registerInterestInOptionChanging("FinDiffType", this);
            // The static accessor is used to reach the option widgets shown in fsolve's problem
            // panel.
            OptimGUIOptionWidgets optimGUIOptionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            
            // Add options to each problem panel corresponding to this solver.
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("FsolveAlgorithm"));
            super.addOptionsInProblemPanels(optimGUIOptionWidgets.getOption("FsolveDerivatives"));
        }
        
        /**
         * LargeScale and Algorithm both run the full algorithm refresh, since either can make
         * isTrustRegionReflective true.
         */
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
         * True for Algorithm "trust-region-reflective" or LargeScale "on". For example, Algorithm
         * "[]" with LargeScale "on" gives true.
         */
        private boolean isTrustRegionReflective() {
            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            String largeScale = models.getCompleteOptionModelValue("LargeScale");
            return algorithm.equals("trust-region-reflective") ||
                    largeScale.equals("on");
        }

        /**
         * Levenberg-marquardt sets the MaxFunEvals default to "200*numberOfVariables" and enables
         * scale problem and initial damping; other values use "100*numberOfVariables" and disable
         * them. PrecondBandWidth follows isTrustRegionReflective. Then the PCG and Jacobian rules
         * are recomputed.
         */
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

            maxTolPCGAction();
            // The Jacobian value is read from the model, so the Jacobian-dependent options are
            // refreshed without a Jacobian change event.
            jacobianChangedAction(models.getCompleteOptionModelValue("Jacobian"));
        }

        /**
         * JacobMult requires Algorithm exactly "trust-region-reflective" with Jacobian "on", while
         * JacobPattern uses the broader isTrustRegionReflective test. DerivativeCheck follows the
         * passed value, then the finite-difference options are recomputed.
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
         * True only in the trust-region case when Jacobian is not "on".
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
         * Tests the Algorithm string alone, so LargeScale "on" with Algorithm "[]" gives false.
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

        /**
         * Only the finite-difference options depend on DerivativeCheck.
         */
        private void derivativeCheckChangedAction() {
            enableDiffMinMax();
        }
        
        /**
         * PCG options are enabled only in the trust-region case and only when PrecondBandWidth is
         * neither "[]" nor "Inf"; the "Inf" test ignores case. For example, "inf" disables them.
         */
        private void maxTolPCGAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption maxPCGIter = optionWidgets.
                getOption("MaxPCGIter");
            OptimGUIOptionWidgets.OptimGUIOption tolPCG = optionWidgets.
                getOption("TolPCG");

            String precond = models.getCompleteOptionModelValue("PrecondBandWidth");

            if (isTrustRegionReflective()) {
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
         * The four finite-difference options switch together: enabled when Jacobian and
         * DerivativeCheck are both "on", or when Jacobian is not "on".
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
         * Only MaxIter gets a default here; the MaxFunEvals default is set by
         * algorithmChangedAction.
         */
        private void doSolverChangedActions () {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            // set defaults for the appropriate options
            optionWidgets.getOption("MaxIter").solverChangedAction("400");
            optionWidgets.getOption("TolFun").setConditionallyEnabledState(true);
            optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            optionWidgets.getOption("PlotFcns").
                    solverChangedAction("@optimplotx @optimplotfunccount " +
                                        "@optimplotfval @optimplotresnorm " +
                                        "@optimplotstepsize @optimplotfirstorderopt");
        }

        /**
         * Sets the Cholesky radio label as the PrecondBandWidth default.
         */
        private void setSolverDefaults() {
            // PrecondBandWidth defaults to the Cholesky choice
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            optionWidgets.getOption("PrecondBandWidth").setDefault(OptimGUI.getString("radioButton.cholesky"));
        }

        /** Called when this solver is selected using the solver combo box.
         *
         * @param performSolverChangedActions true means perform actions required to change
         *            a solver, such as setting problem and option widgets to default settings.
         */
        public void solverSelectedActions(final boolean performSolverChangedActions) {
            // setSolverDefaults runs when the flag is set, and again through enableConditionally
            // on every selection.
            super.solverSelectedActions(performSolverChangedActions);
            doSolverChangedActions();
            if (performSolverChangedActions) {
                setSolverDefaults();
            }
            enableConditionally();
            
            finDiffTypeChangedAction();
        }

        /**
         * Ends by calling setSolverDefaults unconditionally, so the Cholesky default is applied on
         * every refresh.
         */
        public void enableConditionally() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption o = optionWidgets.getOption("TypicalX");
            o.setConditionallyEnabledState(true);

            algorithmChangedAction();
            derivativeCheckChangedAction();
            setSolverDefaults();
        }

        /**
         * Objective and start point are required; no start-point warning follows.
         */
        public boolean hasRequiredFields() {
            StringBuffer message = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

            OptimGUIProblemFieldWidget field = problemWidgets.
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
     * fzero has no listeners. Selection sets TolX to "eps" and the plot list, and validation
     * combines the equation check with the start-point widget's own interval error text.
     */
    private class FzeroSolver extends Solver {
            /**
             * Create a new FzeroSolver object.
             */
            private FzeroSolver(final String solverID, final String solverNameInCombo,
                               final OptimGUIGroup[] optionGroups,
                                final OptimGUIGroup[] sectionGroups,
                                final String solverDescriptor) {
                // Positional pass-through to the short Solver constructor.
                super(solverID, solverNameInCombo, optionGroups, sectionGroups, solverDescriptor);
            }

            /** Called when this solver is selected using the solver combo box.
             *
             * @param performSolverChangedActions true means perform actions required to change
             *            a solver, such as setting problem and option widgets to default settings.
             */
            public void solverSelectedActions(final boolean performSolverChangedActions) {
                // The base method runs first, then fzero's defaults.
                super.solverSelectedActions(performSolverChangedActions);
                doSolverChangedActions();
            }

            /**
             * Only TolX, FunValCheck and PlotFcns receive new defaults.
             */
            private void doSolverChangedActions () {
                OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

                optionWidgets.getOption("TolX").solverChangedAction("eps");
                optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
                optionWidgets.getOption("PlotFcns").
                              solverChangedAction("@optimplotx @optimplotfunccount " +
                                        "@optimplotfval");
            }

            /**
             * An empty objective field reports "error.noEquation" rather than the objective
             * message. The start point is checked by the FzeroStartPoint widget itself.
             */
            public boolean hasRequiredFields() {
                StringBuffer message = new StringBuffer("");
                OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

                OptimGUIProblemFieldWidget field = problemWidgets.
                    getProblemField("objective");
                if (field.isEmpty()) {
                    message.append(OptimGUI.getString("error.noEquation"));
                }

                // The "X0V3" field must be a FzeroStartPoint, otherwise the cast throws
                // ClassCastException.
                OptimGUIProblemWidgets.FzeroStartPoint fzeroStartPointField = (OptimGUIProblemWidgets.FzeroStartPoint)problemWidgets.
                getProblemField("X0V3");
                String errorStr = fzeroStartPointField.getIntervalErrorStr();
               // An empty error string adds nothing. StringBuffer.append of a null String adds the
               // text "null", which would make the message non-empty.
               message.append(errorStr);

                // Without the start-point warning.
                return displayMissingRequiredFieldsMessage(message.toString());
            }

    }
	
	/**
	 * Genetic algorithm solver using the "gads" help map. It tracks PopulationType, intcon and
	 * NonlinConAlgorithm to enable dependent options and change default texts. During a run it
	 * disables a chosen set of option and problem widgets rather than everything.
	 */
	private class GASolver extends Solver implements OptimGUI.OptionChangedListener
	{
		/**
		   The options that are disabled while the solver is running.
		 */
		Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;

		private GASolver(String solverName, String solverString, OptimGUIGroup [] solverGroups, OptimGUIGroup [] solverOptionsGroups, String documentationLabel)
		{
			// The six-argument Solver constructor passes "gads" as the help toolbox; RunInfo
			// defaults to allowing pause.
			super(solverName, solverString, solverGroups, solverOptionsGroups, "gads", documentationLabel);

			// Do special stuff not handled by the base class constructor
			OptimGUIProblemWidgets pp = optimGUIPanels.getProblemWidgets();
			// The random-state choice widget is outside the problem groups, so it is added here to
			// be cleared and toggled with the other problem widgets.
			super.addNonStandardProblemWidgets(pp.getProblemField("garandchoice"));

			// register for option changes we use to do conditional enables
			optimGUI.registerInterestInOptionChanging("PopulationType",this);
			// "intcon" is read from the problem model, not the option model, in
			// intConChangedAction and setEnableDuringRun.
			optimGUI.registerInterestInOptionChanging("intcon",this);
			optimGUI.registerInterestInOptionChanging("NonlinConAlgorithm",this);

			// set those options to be disabled while the solver is running
			setOptionsToDisableDuringRun();
		}

		/**
		 * Actions to be done when the solver is selected.
		 */
		private void doSolverChangedActions()
		{ 
			// Sets the GA plot list, labels whichever of GADSUseParallel or Vectorized exists,
			// recomputes conditional states, then blanks three function defaults, sets the TolCon
			// default text and enables TolFun.
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();

			OptimGUIOptionWidgets.OptimGUIOption o = op.getOption("PlotFcns");
			// A space-separated list of plot entries ending with "PlotInterval".
			String s =
				"@gaplotbestf "+
				"@gaplotbestindiv "+
				"@gaplotdistance "+
				"@gaplotexpectation "+
				"@gaplotgenealogy "+
				"@gaplotrange "+
				"@gaplotscorediversity "+
				"@gaplotscores "+
				"@gaplotselection "+
				"@gaplotstopping "+
				"@gaplotmaxconstr "+
				"PlotInterval";
			// Applied as the PlotFcns widget's new default for this solver.
			o.solverChangedAction(s);

			// label the parallel or the vectorized option for fitness and constraint function evaluation
			if( bHasUseParallel ) {
				o = op.getOption("GADSUseParallel");
			}
			else {
				o = op.getOption("Vectorized");
			}
			// Gives the chosen option its label text for this solver.
			o.solverChangedAction(OptimGUI.getString("label.evaluateFitnessConstraintFunctions"));

			// update the conditionally enabled options
			enableConditionally();
			
			// blank out these default values
			o = op.getOption("CreationFcn");
			// An empty string is passed as the default for CreationFcn, and likewise for
			// MutationFcn and GACrossoverFcn below.
			o.solverChangedAction("");
			o = op.getOption("MutationFcn");
			o.solverChangedAction("");
			o = op.getOption("GACrossoverFcn");
			o.solverChangedAction("");
			o = op.getOption("TolCon");
			// TolCon's default radio text becomes "1e-3".
			o.setTextForDefaultRadio("1e-3");
			o = op.getOption("TolFun");
			o.setConditionallyEnabledState(true);

		}

		/**
		 * Runs the three rules in order. The first two each end in enablePenaltyAndHybrid;
		 * nonlconAlgChangedAction then sets InitialPenalty and PenaltyFactor again, so its result
		 * stands for those two. For example, PopulationType "bitstring" with NonlinConAlgorithm
		 * "auglag" leaves both enabled.
		 */
		public void enableConditionally()
		{
			populationTypeChangedAction();
			intConChangedAction();
			nonlconAlgChangedAction();
		}

		/**
		 * TolCon is enabled unless PopulationType is "custom" or "bitstring", ignoring case. The
		 * penalty and hybrid options are then recomputed.
		 */
		private void populationTypeChangedAction()
		{
			String popType = models.getCompleteOptionModelValue("PopulationType");	
			OptimGUIOptionWidgets.OptimGUIOption otc = optimGUIPanels.getOptionWidgets().getOption("TolCon");
			if(!popType.equalsIgnoreCase("custom")&&!popType.equalsIgnoreCase("bitstring"))
				otc.setConditionallyEnabledState(true);
			else
				otc.setConditionallyEnabledState(false);
			enablePenaltyAndHybrid();
		}

		/**
		 * InitialPenalty and PenaltyFactor are enabled when NonlinConAlgorithm is "auglag" or
		 * "[]", and disabled for any other value.
		 */
		private void nonlconAlgChangedAction()
		{
			String nonlconAlg = models.getCompleteOptionModelValue("NonlinConAlgorithm");	
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption ipo = op.getOption("InitialPenalty");
			OptimGUIOptionWidgets.OptimGUIOption pfo = op.getOption("PenaltyFactor");
			if(nonlconAlg.equals("auglag") 
					|| nonlconAlg.equals("[]")
				)
			{
				ipo.setConditionallyEnabledState(true);
				pfo.setConditionallyEnabledState(true);
			}
			else
			{
				ipo.setConditionallyEnabledState(false);
				pfo.setConditionallyEnabledState(false);
			}
		}

		/**
		 * The flag is true when the problem model's intcon value is exactly "[]". When true,
		 * PopulationSize, PopInitRange and EliteCount get one set of default texts and
		 * NonlinConAlgorithm is enabled; otherwise they get fixed expressions and
		 * NonlinConAlgorithm is disabled.
		 */
		private void intConChangedAction()
		{
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();
			String intcon = models.getCompleteProblemModelValue("intcon");
			// For example, intcon "[1 2]" makes the flag false, so PopulationSize shows
			// "max(min(10*numberOfVariables, 100), 40)" and EliteCount shows the matching product.
			boolean integerProblem = intcon.equals("[]");

			OptimGUIOptionWidgets.OptimGUIOption o = op.getOption("PopulationSize");
			if(integerProblem)
				o.setTextForDefaultRadio(OptimGUI.getString("option.populationSizeDefault"));
			else
				o.setTextForDefaultRadio("max(min(10*numberOfVariables, 100), 40)");
			o = op.getOption("PopInitRange");
			if(integerProblem)
				o.setTextForDefaultRadio("[-10;10]");
			else
				o.setTextForDefaultRadio("[]");

			o = op.getOption("EliteCount");
			if(integerProblem)
				o.setTextForDefaultRadio("0.05*PopulationSize");
			else
				o.setTextForDefaultRadio("0.05*max(min(10*numberOfVariables, 100), 40)");

			// Run between the default-text updates and the NonlinConAlgorithm state, so that the
			// penalty and hybrid options reflect PopulationType.
			enablePenaltyAndHybrid();

			o = op.getOption("NonlinConAlgorithm");
			// NonlinConAlgorithm's conditional state is the flag itself.
			o.setConditionallyEnabledState(integerProblem);

		}

		/**
		   Updates the state of the penalty and hybrid options fields based on their dependencies.
		 */
		private void enablePenaltyAndHybrid()
		{
			// The three options are enabled when PopulationType is "doubleVector" (ignoring case)
			// or exactly "[]". For example, "bitstring" disables all three.
			String popType = models.getCompleteOptionModelValue("PopulationType");	
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption ipo = op.getOption("InitialPenalty");
			OptimGUIOptionWidgets.OptimGUIOption pfo = op.getOption("PenaltyFactor");
			OptimGUIOptionWidgets.OptimGUIOption hyo = op.getOption("GAHybridFcn");

			boolean bConstrGas = false;
			if (popType.equalsIgnoreCase("doubleVector") 
					|| popType.equals("[]")
				) {
				bConstrGas = true;
			}
			ipo.setConditionallyEnabledState(bConstrGas);
			pfo.setConditionallyEnabledState(bConstrGas);
			hyo.setConditionallyEnabledState(bConstrGas);
		}

		/**
		   Provides access to options that may need to be changed as a result of other
		   option choices.
		 */
		public void optionChanged(String option, Object value)
		{
			// Every value is cast to String, so a non-String value throws ClassCastException. For
			// PopulationType the value must also be non-null, because equalsIgnoreCase is called
			// on it.
			String ivalue = (String)value;
			if ( option.equals("intcon") )
			{
				// intcon changes redo the default texts and the NonlinConAlgorithm state.
				intConChangedAction();
			}
			// A "custom" population type, in any case, also posts an information message to the
			// results area before the enable rules run.
			if (option.equals("PopulationType") && ivalue.equalsIgnoreCase("custom"))			
			{
				optimGUI.appendResults(
						OptimGUI.getString("msg.gaCustomPopulationTypeInfo"));				
			}

			if ( option.equals("PopulationType") )
			{
				populationTypeChangedAction();
			}

			if ( option.equals("NonlinConAlgorithm") )
			{
				// Recomputes InitialPenalty and PenaltyFactor after a NonlinConAlgorithm change.
				nonlconAlgChangedAction();
			}
		}

		/**
		 * Requires "fitnessfcn" and "nvars"; no start-point warning.
		 */
		public boolean hasRequiredFields()
		{
			StringBuffer msg = new StringBuffer("");
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			if ( p.getProblemField("fitnessfcn").isEmpty() )
				msg.append(OptimGUI.getString("error.noFitnessFunction"));
			if ( p.getProblemField("nvars").isEmpty() )
				msg.append(OptimGUI.getString("error.noNumberOfVariables"));

			// The explicit OptimGUISolvers.this prefix reaches the enclosing instance's private
			// method; the same call works without it.
			return OptimGUISolvers.this.displayMissingRequiredFieldsMessage(msg.toString());
		}

		/**
		   Builds the list of options that will need to be disabled when the
		   solver is run.
		 */
		private void setOptionsToDisableDuringRun()
		{
			// Built once in the constructor. These six options are the ones setEnableDuringRun
			// toggles, together with the evaluation options and all problem widgets.
			optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();

			OptimGUIOptionWidgets o = optimGUIPanels.getOptionWidgets();

			optionsToDisableDuringRun.addElement(o.getOption("PopulationType"));
			optionsToDisableDuringRun.addElement(o.getOption("CreationFcn"));
			optionsToDisableDuringRun.addElement(o.getOption("InitialPopulation"));
			optionsToDisableDuringRun.addElement(o.getOption("InitialScores"));
			optionsToDisableDuringRun.addElement(o.getOption("PopInitRange"));
			optionsToDisableDuringRun.addElement(o.getOption("NonlinConAlgorithm"));
		}

		/**
		 * Set enabled/disabled state during a run.
		 */
		public void setEnableDuringRun(boolean enable)
		{
			// Toggles the six listed options. Then both Vectorized and GADSUseParallel are
			// enabled, and disabled again only when enable is false and intcon is not "[]". For
			// example, disabling with intcon "[]" leaves both enabled.
			for(Enumeration e = optionsToDisableDuringRun.elements() ; e.hasMoreElements() ;) {
				OptimGUIOptionWidgets.OptimGUIOption oo = ((OptimGUIOptionWidgets.OptimGUIOption)e.nextElement());
				oo.setEnabled(enable);
			}

			OptimGUIOptionWidgets o = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption vecOpt;
			OptimGUIOptionWidgets.OptimGUIOption parOpt;

			vecOpt = o.getOption("Vectorized");
			parOpt = o.getOption("GADSUseParallel");

			// Both are enabled first, so a later call with enable true always restores them.
			vecOpt.setEnabled(true);
			parOpt.setEnabled(true);
			// handle enable/disable based on problem type
			if ( (enable==false) && !models.getCompleteProblemModelValue("intcon").equals("[]") )
			{
				vecOpt.setEnabled(false);
				parOpt.setEnabled(false);
			}

			// Problem widgets are toggled, but not the problem rows that the base method also
			// handles.
			for(Enumeration ee = allSolverProblemWidgets.elements() ; ee.hasMoreElements() ;) {
				OptimGUIProblemFieldWidget oo = ((OptimGUIProblemFieldWidget)ee.nextElement());
				oo.setEnabled(enable);
			}
		}

		/**
		 * Runs when the solver is selected
		 */
		public void solverSelectedActions(boolean isLinkSolverButton)
		{
			// The base call clears the save-state panel, so the random-state checkbox is added
			// only after it.
			super.solverSelectedActions(isLinkSolverButton);
			doSolverChangedActions();
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			// The "garandchoice" field must be a GARandChoice for this cast to succeed.
			OptimGUIProblemWidgets.GARandChoice garc = (OptimGUIProblemWidgets.GARandChoice)p.getProblemField("garandchoice");
			optimGUIPanels.addToSaveStatePanel(garc.getCheckBox());
		}

		/**
		 * Marks the solver as successfully run and enables the random state field.
		 */
		public void setSolverHasBeenSuccessfullyRun()
		{
			// After a run, the random-state choice is enabled. setEnableDuringRun(false) disables
			// it along with the other problem widgets.
			super.setSolverHasBeenSuccessfullyRun();
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			p.getProblemField("garandchoice").setEnabled(true);
		}
	}

	/**
	 * Multiobjective GA solver using the "gads" help map. It only tracks PopulationType, which
	 * controls MogaHybridFcn and TolCon, and its run-time disabling covers five options plus the
	 * problem widgets.
	 */
	private class GAMultiObjSolver extends Solver implements OptimGUI.OptionChangedListener
	{
		/**
		   The options that are disabled while the solver is running.
		 */
		Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;

		private GAMultiObjSolver(String solverName, String solverString, OptimGUIGroup [] solverGroups, OptimGUIGroup [] solverOptionsGroups, String documentationLabel)
		{
			// "gads" help toolbox, default RunInfo.
			super(solverName, solverString, solverGroups, solverOptionsGroups, "gads", documentationLabel);

			// Do special stuff not handled by the base class constructor
			OptimGUIProblemWidgets pp = optimGUIPanels.getProblemWidgets();
			// The "gamultiobjrandchoice" widget joins the problem widgets so it is cleared and
			// toggled with them.
			super.addNonStandardProblemWidgets(pp.getProblemField("gamultiobjrandchoice"));

			// register for option changes we use to do conditional enables
			optimGUI.registerInterestInOptionChanging("PopulationType",this);

			// set those options to be disabled while the solver is running
			setOptionsToDisableDuringRun();
		}

		/**
		 * Actions to be done when the solver is selected.
		 */
		private void doSolverChangedActions()
		{
			// Sets defaults for population size, generations, TolFun, TolCon and stall limit, then
			// the plot list and the evaluation option label. After a conditional refresh it blanks
			// three function defaults.
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption o;

			// reset ones that are referring to other options
			o = op.getOption("PopulationSize");
			// The population-size default text is taken from a resource, not a numeric literal.
			o.solverChangedAction(OptimGUI.getString("option.populationSizeDefault"));
			o = op.getOption("Generations");
			o.solverChangedAction("100*numberOfVariables");
			o = op.getOption("TolFun");
			o.solverChangedAction("1e-4");
			o.setConditionallyEnabledState(true);
			o = op.getOption("TolCon");
			o.setTextForDefaultRadio("1e-3");
			o = op.getOption("StallGenLimit");
			o.solverChangedAction("100");

			o = op.getOption("PlotFcns");
			String s =
				"@gaplotdistance "+
				"@gaplotgenealogy "+
				"@gaplotpareto "+
				"@gaplotparetodistance "+
				"@gaplotrankhist "+
				"@gaplotscorediversity "+
				"@gaplotselection "+
				"@gaplotspread "+
				"@gaplotstopping "+
				"PlotInterval";
			// The multiobjective plot list, ending with "PlotInterval" as in ga.
			o.solverChangedAction(s);

			// label the parallel or the vectorized option for fitness function evaluation
			if( bHasUseParallel ) {
				o = op.getOption("GADSUseParallel");
			}
			else {
				o = op.getOption("Vectorized");
			}
			// Labels whichever evaluation option this solver's groups contain.
			o.solverChangedAction(OptimGUI.getString("label.evaluateFitnessFunctions"));

			// update the conditionally enabled options
			enableConditionally();

			// CreationFcn, MutationFcn and GAMultCrossoverFcn get empty default text after the
			// conditional refresh.
			o = op.getOption("CreationFcn");
			o.solverChangedAction("");
			o = op.getOption("MutationFcn");
			o.solverChangedAction("");

			o = op.getOption("GAMultCrossoverFcn");
			o.solverChangedAction("");
		}


		/**
		 * Only the population type rule applies to this solver.
		 */
		public void enableConditionally()
		{
			populationTypeChangedAction();
		}

		/**
		 * MogaHybridFcn and TolCon are enabled unless PopulationType is "custom" or "bitstring",
		 * ignoring case.
		 */
		private void populationTypeChangedAction()
		{
			String popType = models.getCompleteOptionModelValue("PopulationType");	
			OptimGUIOptionWidgets op = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption tolCon = op.getOption("TolCon");
			OptimGUIOptionWidgets.OptimGUIOption o = op.getOption("MogaHybridFcn");
			boolean bConstrGas = true;
			if (popType.equalsIgnoreCase("custom")
					|| popType.equalsIgnoreCase("bitstring")
				) {
				bConstrGas = false;
			}
			o.setConditionallyEnabledState(bConstrGas);
			tolCon.setConditionallyEnabledState(bConstrGas);
		}

		/**
		   Provides access to options that may need to be changed as a result of other
		   option choices.
		 */
		public void optionChanged(String option, Object value)
		{
			// The value must be a String; a "custom" PopulationType also posts an information
			// message.
			String ivalue = (String)value;
			if (option.equals("PopulationType") && ivalue.equalsIgnoreCase("custom")) {
				optimGUI.appendResults(
						OptimGUI.getString("msg.gaCustomPopulationTypeInfo"));				
			}
			if ( option.equals("PopulationType") ) {
				populationTypeChangedAction();
			}
		}

		/**
		 * Requires "fitnessfcn" and "nvars".
		 */
		public boolean hasRequiredFields()
		{
			StringBuffer msg = new StringBuffer("");
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			if ( p.getProblemField("fitnessfcn").isEmpty() )
				msg.append(OptimGUI.getString("error.noFitnessFunction"));
			if ( p.getProblemField("nvars").isEmpty() )
				msg.append(OptimGUI.getString("error.noNumberOfVariables"));

			return OptimGUISolvers.this.displayMissingRequiredFieldsMessage(msg.toString());
		}

		/**
		   Builds the list of options that will need to be disabled when the
		   solver is run.
		 */
		private void setOptionsToDisableDuringRun()
		{
			// Same list as ga without NonlinConAlgorithm.
			optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();

			OptimGUIOptionWidgets o = optimGUIPanels.getOptionWidgets();

			optionsToDisableDuringRun.addElement(o.getOption("PopulationType"));
			optionsToDisableDuringRun.addElement(o.getOption("CreationFcn"));
			optionsToDisableDuringRun.addElement(o.getOption("InitialPopulation"));
			optionsToDisableDuringRun.addElement(o.getOption("InitialScores"));
			optionsToDisableDuringRun.addElement(o.getOption("PopInitRange"));
		}

		/**
		 * Set enabled/disabled state during a run.
		 */
		public void setEnableDuringRun(boolean enable)
		{
			// Toggles the five options and then every problem widget. Unlike ga, there is no
			// special handling for the evaluation options.
			for(Enumeration e = optionsToDisableDuringRun.elements() ; e.hasMoreElements() ;) {
				OptimGUIOptionWidgets.OptimGUIOption oo = ((OptimGUIOptionWidgets.OptimGUIOption)e.nextElement());
				oo.setEnabled(enable);
			}
			for(Enumeration e = allSolverProblemWidgets.elements() ; e.hasMoreElements() ;) {
				OptimGUIProblemFieldWidget oo = ((OptimGUIProblemFieldWidget)e.nextElement());
				oo.setEnabled(enable);
			}
		}


		/**
		 * Runs when the solver is selected
		 */
		public void solverSelectedActions(boolean isLinkSolverButton)
		{
			// The base call clears the save-state panel before the checkbox is added back.
			super.solverSelectedActions(isLinkSolverButton);

			doSolverChangedActions();

			// add the random state check box to the save state panel
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			OptimGUIProblemWidgets.GARandChoice garc = (OptimGUIProblemWidgets.GARandChoice)p.getProblemField("gamultiobjrandchoice");
			optimGUIPanels.addToSaveStatePanel(garc.getCheckBox());
		}

		public void setSolverHasBeenSuccessfullyRun()
		{
			// Re-enables the random-state choice after a successful run.
			super.setSolverHasBeenSuccessfullyRun();
			OptimGUIProblemWidgets p = optimGUIPanels.getProblemWidgets();
			p.getProblemField("gamultiobjrandchoice").setEnabled(true);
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
         * Registers for Algorithm and LargeScale; any change to either reapplies the full
         * algorithm-dependent setup. Validation requires f and at least one constraint, and warns
         * when no start point is given.
         */
        private LinprogSolver(String name, String hashKey, OptimGUIGroup[] problemGroups,
                              OptimGUIGroup[] optionGroups, String helpCat,
                              RunInfo runInfo) {
            // Uses the seven-argument constructor so the RunInfo(false) from createLinprogSolver
            // is kept.
            super(name, hashKey, problemGroups, optionGroups, "optim", helpCat, runInfo);
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("LargeScale", this);

            OptimGUIOptionWidgets optionWidgets =
                    OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            // The algorithm widget from the problem panel joins this solver's options.
            OptimGUIOptionWidgets.OptimGUIOption algorithm = optionWidgets.getOption("LinprogAlgorithm");
            super.addOptionsInProblemPanels(algorithm);
        }

        // Interface method OptionChangedListener
        public void optionChanged(String changedOption, Object changedValue) {
            // The changed key and value are not inspected; the current algorithm is read from the
            // model instead.
            setupOptionsAndProblemFields();

        }

        // Updates option defaults and problem rows for the selected algorithm
        private void setupOptionsAndProblemFields() {
            // Reached through the static accessor rather than optimGUIPanels.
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

            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            // "interior-point-legacy" gets fixed defaults and disables TolCon and MaxTime. Every
            // other value sets expression defaults and enables them. The radio start point row is
            // disabled in both cases.
            if (algorithm.equals("interior-point-legacy")) {
                maxIter.setTextForDefaultRadio("85");
                tolFun.setTextForDefaultRadio("1e-8");
                tolFun.setConditionallyEnabledState(true);
                // The start point row is disabled whichever algorithm is chosen.
                startPointRow.setEnabled(false);
                tolCon.setTextForDefaultRadio("");
                tolCon.setConditionallyEnabledState(false);
                maxTime.setTextForDefaultRadio("");
                maxTime.setConditionallyEnabledState(false);
                // Preprocess and Diagnostics use setEnabled rather than the conditional state used
                // for the other options.
                preProcess.setEnabled(false);
                diagnostics.setEnabled(true);
            } else {
                // The default MaxIter text is the expression
                // "10*(numberOfEqualities+numberOfInequalities+numberOfVariables)".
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


        /**
         * The base selection runs first, then the algorithm-dependent setup.
         */
        public void solverSelectedActions(boolean toBeDisplayed) {
            super.solverSelectedActions(toBeDisplayed);
            setupOptionsAndProblemFields();
        }

        /**
         * f must be set and at least one of Aineq, bineq, Aeq, beq, lb and ub must be non-empty.
         * When both hold, the true flag triggers the start-point warning.
         */
        public boolean hasRequiredFields() {
            StringBuffer errorMsg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            if (problemWidgets.getProblemField("f").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.noFunction"));
            }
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
     * Chooses between levenberg-marquardt and trust-region-reflective behaviour through
     * lsqIsTrustRegionReflective and isLevenbergMarquardtOn. The bounds row, preconditioner,
     * scale, damping, Jacobian and finite-difference options follow from that choice.
     */
    private class LsqcurvefitSolver
            extends Solver
            implements OptimGUI.OptionChangedListener {

        private LsqcurvefitSolver(String name, String hashKey, OptimGUIGroup[] problemGroups,
                                  OptimGUIGroup[] optionGroups, String helpCat) {
            // Short Solver constructor: "optim" help toolbox, pausable run.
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

            // The fsolve derivatives widget is shared with fsolve and lsqnonlin; each solver adds
            // it to its own list.
            OptimGUIOptionWidgets.OptimGUIOption FsolveDerivatives = optionWidgets.getOption("FsolveDerivatives");
            super.addOptionsInProblemPanels(FsolveDerivatives);

        }

        // Interface method OptionChangedListener
        public void optionChanged(String changedOption, Object changedValue) {
            // LargeScale counts as an algorithm change because lsqIsTrustRegionReflective reads
            // it.
            if (changedOption.equals("Algorithm") ||
                    changedOption.equals("LargeScale")) {
                algorithmChangedAction();
            }
            if (changedOption.equals("Jacobian"))
                jacobianChangedAction(changedValue);
            if (changedOption.equals("DerivativeCheck"))
                derivativeCheckChangedAction();
            // The PCG rule used here treats "[]" as a trust-region algorithm value and also
            // disables the PCG options for PrecondBandWidth "[]".
            if (changedOption.equals("PrecondBandWidth"))
                maxTolPCGDefaultInfAction();
            if (changedOption.equals("FinDiffType"))
                finDiffTypeChangedAction();
        }

        /**
         * Exact match on "levenberg-marquardt".
         */
        private boolean isLevenbergMarquardtOn() {
            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            return algorithm.equals("levenberg-marquardt");
        }

        /**
         * The scale option is enabled only under levenberg-marquardt.
         */
        private void enableScaleProblem() {
            OptimGUIOptionWidgets optionWidgets =
                    optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption scaleProblem = optionWidgets.getOption("LsqcurvefitScaleProblem");
            scaleProblem.setConditionallyEnabledState(isLevenbergMarquardtOn());
        }

        /**
         * The initial damping option is enabled only under levenberg-marquardt.
         */
        private void enableInitDamping() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption initDamping = optionWidgets.getOption("InitDamping");
            initDamping.setConditionallyEnabledState(isLevenbergMarquardtOn());
        }

        /**
         * Bounds and PrecondBandWidth follow lsqIsTrustRegionReflective. Then MaxFunEvals gets its
         * default text, scale and damping follow levenberg-marquardt, the PCG options are
         * rechecked, and the Jacobian options are refreshed from the model.
         */
        private void algorithmChangedAction() {
            OptimGUIOptionWidgets optionWidgets =
                    optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth =
                    optionWidgets.getOption("PrecondBandWidth");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemWidgets.ProblemPanelRow boundsRow = problemWidgets.getProblemPanelRow("PRBounds");
            // For example, Algorithm "levenberg-marquardt" disables the bounds row.
            if (lsqIsTrustRegionReflective()) {
                boundsRow.setEnabled(true);
                precondBandWidth.setConditionallyEnabledState(true);
            } else {
                boundsRow.setEnabled(false);
                precondBandWidth.setConditionallyEnabledState(false);
            }
            // Sets the MaxFunEvals default text to 200 or 100 times numberOfVariables.
            levenbergMarquardtOnAction(isLevenbergMarquardtOn());
            enableScaleProblem();
            enableInitDamping();
            maxTolPCGDefaultInfAction();

            // Refresh the Jacobian-dependent options for the new algorithm
            String currentJac = models.getCompleteOptionModelValue("Jacobian");
            jacobianChangedAction(currentJac);
        }

        /**
         * All four finite-difference options share the result of enableDiffMinMaxChange.
         */
        private void derivativeCheckChangedAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption diffMinChange = optionWidgets.getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = optionWidgets.getOption("DiffMaxChange");
            OptimGUIOptionWidgets.OptimGUIOption finDiffType = optionWidgets.getOption("FinDiffType");
            OptimGUIOptionWidgets.OptimGUIOption finDiffRelStep = optionWidgets.getOption("FinDiffRelStep");

            diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            finDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());
            finDiffRelStep.setConditionallyEnabledState(enableDiffMinMaxChange());
        }

        /**
         * JacobMult and JacobPattern follow the shared lsq helpers. DerivativeCheck follows the
         * passed Jacobian value, and the finite-difference options are then recomputed from the
         * model.
         */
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

            // The passed value is compared exactly with "on".
            boolean jacobianIsOn = changedValue.equals("on");
            derivativeCheck.setConditionallyEnabledState(jacobianIsOn);
            derivativeCheckChangedAction();

        }

        /**
         * DerivativeCheck is possible only when the model's Jacobian is "on".
         */
        private boolean enableDerivativeCheck() {
            String jacobianValue = models.getCompleteOptionModelValue("Jacobian");
            boolean enableCheck = jacobianValue.equals("on") ? true : false;
            return enableCheck;
        }

        /**
         * For example, Jacobian "on" with DerivativeCheck "off" gives false; Jacobian "off" gives
         * true.
         */
        private boolean enableDiffMinMaxChange() {
            // Enabled when the derivative check is on or the Jacobian is not on
            boolean enableDiff = false;
            if (enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                enableDiff = true;
            } else if (!models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                enableDiff = true;
            }
            return enableDiff;
        }

        /**
         * Only MaxIter, TolFun, FunValCheck and PlotFcns are reset here; MaxFunEvals is handled by
         * the algorithm rule.
         */
        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption maxIter = optionWidgets.getOption("MaxIter");
            maxIter.solverChangedAction("400");
            OptimGUIOptionWidgets.OptimGUIOption tolFun = optionWidgets.getOption("TolFun");
            tolFun.setConditionallyEnabledState(true);
            OptimGUIOptionWidgets.OptimGUIOption funvalCheck = optionWidgets.getOption("FunValCheck");
            funvalCheck.solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            OptimGUIOptionWidgets.OptimGUIOption plotFcns = optionWidgets.getOption("PlotFcns");
            plotFcns.solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotresnorm @optimplotstepsize @optimplotfirstorderopt");

        }

        /**
         * Sets the Cholesky radio label as the PrecondBandWidth default.
         */
        private void setSolverDefaults() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth =
                    optionWidgets.getOption("PrecondBandWidth");
            precondBandWidth.setDefault(OptimGUI.getString("radioButton.cholesky"));
        }

        /**
         * The flag gates setSolverDefaults, although enableConditionally also calls it.
         */
        public void solverSelectedActions(boolean toBeDisplayed) {
            super.solverSelectedActions(toBeDisplayed);
            doSolverChangedActions();
            if (toBeDisplayed)
                setSolverDefaults();
            enableConditionally();
            finDiffTypeChangedAction();
        }

        /**
         * Refreshes TypicalX, the algorithm rules, the line search duration and the Jacobian
         * rules, then reapplies the Cholesky default.
         */
        public void enableConditionally() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption typicalX = optionWidgets.getOption("TypicalX");
            typicalX.setConditionallyEnabledState(true);

            algorithmChangedAction();
            String relLineSrch = models.getCompleteOptionModelValue("RelLineSrchBnd");
            relLineSrchBndChangedAction(relLineSrch);
            String currentJac = models.getCompleteOptionModelValue("Jacobian");
            jacobianChangedAction(currentJac);
            setSolverDefaults();
        }

        /**
         * Requires objective and start point; a missing xdata or ydata adds a single combined
         * message.
         */
        public boolean hasRequiredFields() {
            StringBuffer errorMsg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            if (problemWidgets.getProblemField("objective").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.noObjectiveFunction"));
            }
            if (problemWidgets.getProblemField("X0V1").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.noStartPoint"));
            }
            if (problemWidgets.getProblemField("xdata").isEmpty() || problemWidgets.getProblemField("ydata").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.noXorYData"));
            }

            return displayMissingRequiredFieldsMessage(errorMsg.toString());
        }
    }
 	// LsqcurvefitSolver


    /**
     * Class holding panel for LSQLIN Solver.
     */

    private class LsqlinSolver
            extends Solver
            implements OptimGUI.OptionChangedListener {
        /**
         * lsqlin has three cases: trust-region-reflective, "[]" with LargeScale "off", and
         * everything else. Each sets the tolerance defaults, the linear constraint rows, the start
         * point row and the trust-region-only options.
         */
        private LsqlinSolver(String name, String hashKey, OptimGUIGroup[] problemGroups,
                             OptimGUIGroup[] optionGroups, String helpCat,
                             RunInfo runInfo) {
            // Seven-argument constructor, so the RunInfo(false) passed in is kept.
            super(name, hashKey, problemGroups, optionGroups, "optim", helpCat, runInfo);
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            OptimGUIOptionWidgets optionWidgets =
                    OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption algorithm = optionWidgets.getOption("LsqlinAlgorithm");
            // The algorithm widget from the problem panel joins this solver's option list.
            super.addOptionsInProblemPanels(algorithm);
        }

        // Interface method OptionChangedListener
        public void optionChanged(String changedOption, Object changedValue) {
            // Either key recomputes the algorithm case; a PrecondBandWidth change only rechecks
            // the PCG options.
            if (changedOption.equals("Algorithm") || changedOption.equals("LargeScale"))
                algorithmChangedAction();
            if (changedOption.equals("PrecondBandWidth"))
                trustRegionMaxTolPCGDefaultZeroAction(false);
        }

        /**
         * For example, Algorithm "[]" with LargeScale "on" falls to the last case, with defaults
         * "1e-8", "1e-12" and "1e-8" and the start point row disabled.
         */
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

            // Trust-region-reflective disables both linear constraint rows and TolX and TolCon,
            // and enables JacobMult, TypicalX and PrecondBandWidth.
            if (algorithm.equals("trust-region-reflective")) {
                tolFun.setTextForDefaultRadio("100*eps");
                tolFun.setConditionallyEnabledState(true);
                tolX.setTextForDefaultRadio("");
                tolX.setConditionallyEnabledState(false);
                tolCon.setTextForDefaultRadio("");
                tolCon.setConditionallyEnabledState(false);
                jacobMult.setConditionallyEnabledState(true);
                typicalX.setConditionallyEnabledState(true);
                linineqRow.setEnabled(false);
                lineqRow.setEnabled(false);
                startPointRow.setEnabled(true);
                precondBandWidth.setConditionallyEnabledState(true);
            } else if (algorithm.equals("[]") && largeScale.equals("off")) {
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
                startPointRow.setEnabled(false);
                jacobMult.setConditionallyEnabledState(false);
                typicalX.setConditionallyEnabledState(false);
                precondBandWidth.setConditionallyEnabledState(false);
            }

            // false means "[]" does not count as trust-region-reflective for the PCG options.
            trustRegionMaxTolPCGDefaultZeroAction(false);
        }

        /**
         * TolCon must be a DefaultWithRadios for the cast; its label is replaced with the
         * constraint-tolerance text, and MaxIter's default becomes "200".
         */
        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption tolCon = optionWidgets.getOption("TolCon");
            ((OptimGUIOptionWidgets.DefaultWithRadios)tolCon).setLabelText(OptimGUI.getString("label.constraintTolerance"));
            OptimGUIOptionWidgets.OptimGUIOption maxIter = optionWidgets.getOption("MaxIter");
            maxIter.solverChangedAction("200");
        }

        /**
         * Sets the preconditioned-CG radio label as the PrecondBandWidth default.
         */
        private void setSolverDefaults() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth = optionWidgets.getOption("PrecondBandWidth");
            precondBandWidth.setDefault(OptimGUI.getString("radioButton.preConCG"));
        }

        /**
         * The algorithm refresh comes last, after the defaults are set.
         */
        public void solverSelectedActions(boolean toBeDisplayed) {
            super.solverSelectedActions(toBeDisplayed);
            doSolverChangedActions();
            if (toBeDisplayed)
                setSolverDefaults();
            enableConditionally();
        }

        /**
         * The algorithm case is the only conditional rule for lsqlin.
         */
        public void enableConditionally() {
            algorithmChangedAction();
        }

        /**
         * Both fields are required; with them present, true triggers the start-point warning.
         */
        public boolean hasRequiredFields() {
            // lsqlin requires the C and d fields
            StringBuffer errorMsg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            if (problemWidgets.getProblemField("C").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.noC"));
            }
            if (problemWidgets.getProblemField("D").isEmpty()) {
                errorMsg.append(OptimGUI.getString("error.nod"));
            }

            return displayMissingRequiredFieldsMessage(errorMsg.toString(), true);
        }

    }

    /**
     * Suppresses unchecked warnings for this class; its Vector is generic, and its Enumeration use
     * is raw.
     */
    @SuppressWarnings("unchecked")
    private class PatternSearchSolver extends Solver implements OptimGUI.OptionChangedListener
    {
        Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;

        /**
         * Pattern search solver using the "gads" help map. It tracks SearchMethod and PollMethod
         * to enable mesh options, and disables only InitialMeshSize plus the problem widgets
         * during a run.
         */
        private PatternSearchSolver(String solverID,
                                    String name,
                                    OptimGUIGroup[] problemFieldsToEnable,
                                    OptimGUIGroup[] problemFieldsToClear,
                                    String helpMapNum) {
            // Arguments are passed positionally as name, combo text, problem groups and option
            // groups, with "gads" before the help key.
            super(solverID,name,problemFieldsToEnable,problemFieldsToClear,"gads",helpMapNum);
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            // The random-state widget joins the problem widgets.
            super.addNonStandardProblemWidgets(problemWidgets.getProblemField("patternsearchrandchoice"));
            // The disable list is built before the listener registrations.
            setOptionsToDisableDuringRun();

            optimGUI.registerInterestInOptionChanging("SearchMethod", this);
            optimGUI.registerInterestInOptionChanging("PollMethod", this);
        }

        /**
         * The base call clears the save-state panel, so the checkbox is added afterwards.
         */
        public void solverSelectedActions(boolean isSolverSelected)
        {
            super.solverSelectedActions(isSolverSelected);
            doSolverChangedActions();

            // Need to add 'randchoice' check box to Save State panel.
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            // The "patternsearchrandchoice" field must be a PSRandChoice for this cast to succeed.
            OptimGUIProblemWidgets.PSRandChoice randChoice =
                (OptimGUIProblemWidgets.PSRandChoice)problemWidgets.getProblemField("patternsearchrandchoice");

            optimGUIPanels.addToSaveStatePanel(randChoice.getCheckBox());
        }

        /**
         * Sets the plot list, the evaluation label, the MaxIter, MaxFunEvals, TimeLimit and
         * tolerance defaults, then runs the conditional rules.
         */
        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optionWidget;
            String plotFcnsDefaultValue = "@psplotbestf @psplotmeshsize @psplotfuncount @psplotbestx @psplotmaxconstr PlotInterval";
            optionWidget = optionWidgets.getOption("PlotFcns");
            optionWidget.solverChangedAction(plotFcnsDefaultValue);

            if (bHasUseParallel) {
                optionWidget = optionWidgets.getOption("GADSUseParallel");
            }
            else {
                optionWidget = optionWidgets.getOption("Vectorized");
            }
            optionWidget.solverChangedAction(OptimGUI.getString("label.evaluateObjectiveConstraintFunctions"));

            optionWidget = optionWidgets.getOption("MaxIter");
            // "100*numberOfVariables" for MaxIter and "2000*numberOfVariables" for MaxFunEvals are
            // default radio texts.
            optionWidget.solverChangedAction("100*numberOfVariables");

            optionWidget = optionWidgets.getOption("MaxFunEvals");
            optionWidget.solverChangedAction("2000*numberOfVariables");

            optionWidget = optionWidgets.getOption("TimeLimit");
            optionWidget.solverChangedAction("Inf");

            optionWidget = optionWidgets.getOption("TolX");
            optionWidget.solverChangedAction("1e-6");

            optionWidget = optionWidgets.getOption("TolFun");
            optionWidget.solverChangedAction("1e-6");
            optionWidget.setConditionallyEnabledState(true); // Reset to enabled.

            optionWidget = optionWidgets.getOption("TolCon");
            optionWidget.solverChangedAction("1e-6");

            // Runs after every default is set, so the mesh and rotate rules see the current model.
            enableConditionally();
        }

        /**
         * Both handlers end up re-enabling the random-state choice and recomputing MeshRotate.
         */
        public void optionChanged(String name, Object modelValue)
        {
            if (name.equals("SearchMethod")) {
                searchMethodActions();
            }

            if (name.equals("PollMethod")) {
                pollMethodActions();
            }
        }

        /**
         * Search rules and then poll rules; the poll rules also handle the mesh options.
         */
        public void enableConditionally()
        {
            searchMethodActions();
            pollMethodActions();
        }

        /**
         * A search method change re-enables the random-state choice and recomputes MeshRotate.
         */
        private void searchMethodActions()
        {
            randChoiceAction();
            setRotateEnabled();
        }

        /**
         * Enables the random-state choice unconditionally on every search or poll change.
         */
        private void randChoiceAction()
        {
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemFieldWidget somePSWidget = problemWidgets.getProblemField("patternsearchrandchoice");
            somePSWidget.setEnabled(true);
        }

        /**
         * MeshRotate is enabled when either method string contains "GPSPositiveBasisNp1" or
         * "GSSPositiveBasisNp1" anywhere. For example, PollMethod "GPSPositiveBasis2N" with
         * SearchMethod "[]" disables it.
         */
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

        /**
         * Besides the shared rules, the four mesh size and scaling options are enabled unless
         * PollMethod contains "MADSPositive".
         */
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

            // indexOf returns -1 when the substring is absent, so any poll method without
            // "MADSPositive" enables the mesh options.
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

        /**
         * Requires objective and start point; no start-point warning.
         */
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

        /**
         * Only InitialMeshSize is disabled during a run, besides the problem widgets.
         */
        private void setOptionsToDisableDuringRun()
        {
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
           // Toggles the listed option widgets.
           while(e.hasMoreElements()) {
               OptimGUIOptionWidgets.OptimGUIOption someGADSWidget =
                  (OptimGUIOptionWidgets.OptimGUIOption) e.nextElement();
               someGADSWidget.setEnabled(firstEnable);
           }

           // Then toggles every problem widget, including the random-state choice.
           e = allSolverProblemWidgets.elements();
           while (e.hasMoreElements()) {
              OptimGUIProblemFieldWidget someGADSWidget =
                  (OptimGUIProblemFieldWidget) e.nextElement();
              someGADSWidget.setEnabled(firstEnable);
           }
        }

        /**
         * Re-enables the random-state choice after a successful run.
         */
        public void setSolverHasBeenSuccessfullyRun() {
            super.setSolverHasBeenSuccessfullyRun();
            // Re-enable the 'randchoice' check box.
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            OptimGUIProblemFieldWidget randChoice = problemWidgets.getProblemField("patternsearchrandchoice");
            randChoice.setEnabled(true);
        }

    }

    /**
     * lsqnonlin follows the same algorithm and Jacobian rules as lsqcurvefit, through the shared
     * lsq helpers, without the xdata and ydata requirement.
     */
    private class LsqnonlinSolver extends Solver implements OptimGUI.OptionChangedListener
    {

        private LsqnonlinSolver(String solverID,
                                String name,
                                OptimGUIGroup[] problemFieldsToEnable,
                                OptimGUIGroup[] problemFieldsToClear,
                                String helpMapNum)
        {
            // Short Solver constructor with "optim" help toolbox.
            super(solverID,name,problemFieldsToEnable,problemFieldsToClear,helpMapNum);

            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            optimGUI.registerInterestInOptionChanging("Jacobian", this);
            optimGUI.registerInterestInOptionChanging("FinDiffType", this);

            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            super.addOptionsInProblemPanels(optionWidgets.getOption("LsqnonlinAlgorithm"));
            // The derivatives widget shared with fsolve and lsqcurvefit is added to this solver's
            // list.
            super.addOptionsInProblemPanels(optionWidgets.getOption("FsolveDerivatives"));
        }

        /**
         * LargeScale is treated as an algorithm change because lsqIsTrustRegionReflective reads
         * it.
         */
        public void optionChanged(String name, Object modelValue)
        {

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
            // Exact comparison with "levenberg-marquardt".
            String currentAlgorithm = models.getCompleteOptionModelValue("Algorithm");
            return (currentAlgorithm.equals("levenberg-marquardt"));
        }

        /**
         * Enabled only under levenberg-marquardt.
         */
        private void enableScaleProblem()
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption scaleProblem = optionWidgets.getOption("LsqnonlinScaleProblem");
            scaleProblem.setConditionallyEnabledState(isLevenbergMarquardtOn());
        }

        /**
         * The InitDamping option is enabled only under levenberg-marquardt.
         */
        private void enableInitDamping() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption scaleProblem = optionWidgets.getOption("InitDamping");
            scaleProblem.setConditionallyEnabledState(isLevenbergMarquardtOn());
        }

        /**
         * DerivativeCheck follows the passed value. Then the finite-difference options are
         * recomputed, and JacobMult and JacobPattern follow the shared lsq helpers.
         */
        private void jacobianChangedAction(Object modelValue)
        {

            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption DerivativeCheck = optionWidgets.getOption("DerivativeCheck");
            OptimGUIOptionWidgets.OptimGUIOption JacobianMultiplyFcn = optionWidgets.getOption("JacobMult");
            OptimGUIOptionWidgets.OptimGUIOption JacobianPatStr = optionWidgets.getOption("JacobPattern");

            // For example, a Jacobian change to "off" disables DerivativeCheck and, through
            // enableDiffMinMaxChange, enables the finite-difference options.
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


        /**
         * The trust-region case decides the bounds row and PrecondBandWidth. MaxFunEvals, scale
         * and damping follow levenberg-marquardt, and then the PCG and Jacobian rules are
         * refreshed from the model.
         */
        private void algorithmChangedAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption PrecondBandWidth = optionWidgets.getOption("PrecondBandWidth");
            OptimGUIProblemWidgets.ProblemPanelRow PrBounds = optimGUIPanels.getProblemWidgets().getProblemPanelRow("PRBounds");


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
            jacobianChangedAction( models.getCompleteOptionModelValue("Jacobian") );

        }

        /**
         * All four finite-difference options switch together.
         */
        private void derivativeCheckChangedAction()
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption DiffMinChange = optionWidgets.getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption DiffMaxChange = optionWidgets.getOption("DiffMaxChange");
            OptimGUIOptionWidgets.OptimGUIOption FinDiffType   = optionWidgets.getOption("FinDiffType");
            OptimGUIOptionWidgets.OptimGUIOption FinDiffRelStep= optionWidgets.getOption("FinDiffRelStep");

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
            // Reads the model rather than an event value.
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
            // For example, Jacobian "on" with DerivativeCheck "on" gives true, and Jacobian "off"
            // also gives true.
            boolean enable = false;

            if ( enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on") ) {
                enable = true;
            }
            else if(!models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                enable = true;
            }
            return enable;
        }

        /**
         * Only MaxIter, TolFun, FunValCheck and PlotFcns are reset here.
         */
        private void doSolverChangedActions()
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption widget;

            widget = optionWidgets.getOption("MaxIter");
            widget.solverChangedAction("400");

            widget = optionWidgets.getOption("TolFun");
            widget.setConditionallyEnabledState(true);

            widget = optionWidgets.getOption("FunValCheck");
            widget.solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));

            widget = optionWidgets.getOption("PlotFcns");
            widget.solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotresnorm @optimplotstepsize @optimplotfirstorderopt");

        }

        /**
         * Sets the Cholesky radio label as the PrecondBandWidth default.
         */
        private void setSolverDefaults()
        {
            // change default value for the lsqnonlin options.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption widget;

            widget = optionWidgets.getOption("PrecondBandWidth");
            widget.setDefault( OptimGUI.getString("radioButton.cholesky") );
        }

        /**
         * The flag gates setSolverDefaults before the conditional refresh.
         */
        public void solverSelectedActions(boolean isSolverSelected)
        {
            super.solverSelectedActions(isSolverSelected);
            doSolverChangedActions();

            if ( isSolverSelected ) {
                setSolverDefaults();
            }

            // Called after the default changes above.
            enableConditionally();

            finDiffTypeChangedAction();
        }

        /**
         * Refreshes TypicalX, the algorithm rules, the line search duration, the Jacobian and
         * derivative-check rules, then reapplies the Cholesky default.
         */
        public void enableConditionally() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption typicalMove = optionWidgets.getOption("TypicalX");
            typicalMove.setConditionallyEnabledState(true);

            algorithmChangedAction();
            relLineSrchBndChangedAction( models.getCompleteOptionModelValue("RelLineSrchBnd") );
            jacobianChangedAction( models.getCompleteOptionModelValue("Jacobian") );
            derivativeCheckChangedAction();

            setSolverDefaults();
        }

        /**
         * Requires objective and start point.
         */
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

    /**
     * lsqnonneg has no listeners. Selection sets only the TolX default, and it requires the C and
     * D fields.
     */
    private class LsqnonnegSolver extends Solver{

        private LsqnonnegSolver(String solverID,
                                String name,
                                OptimGUIGroup[] problemFieldsToEnable,
                                OptimGUIGroup[] problemFieldsToClear,
                                String helpMapNum)
        {
            // Short Solver constructor.
            super(solverID,name,problemFieldsToEnable,problemFieldsToClear,helpMapNum);
        }

        private void doSolverChangedActions()
        {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption TolX = optionWidgets.getOption("TolX");
            // The default text is the expression "10*eps*norm(C,1)*length(C)".
            TolX.solverChangedAction("10*eps*norm(C,1)*length(C)");
        }

        /**
         * The base selection runs first, then the TolX default.
         */
        public void solverSelectedActions(boolean isSolverSelected)
        {
            super.solverSelectedActions(isSolverSelected);
            doSolverChangedActions();
        }

        /**
         * With C and D present, true triggers the start-point warning.
         */
        public boolean hasRequiredFields()
        {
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

    /**
     * Runs a full solver switch under the busy signal. It updates the panels and the help topic
     * and asks whether defaults need resetting. For a listener-driven change that needs it, it
     * clears both option models, asks the Matlab side to reset options, forces Display to "off"
     * and redraws PlotFcns. It then calls the solver's selection actions.
     */
    public void solverChoiceChangedAction(boolean fromChoiceListener) {
        optimGUI.setBusySignal(true);
        // solverChanged must run first: needToResetDefaults receives the new short name, and the
        // panels must already show the new solver's groups.
        String solver = solverChanged();
        boolean resetDefaults = optimGUIPanels.needToResetDefaults(solver);

        /* Reset the options to their defaults when a new solver is chosen
         * from the combo box and the panels require it */
        if(fromChoiceListener && resetDefaults){
            // Both option models are emptied before the remote reset, so the later widget refresh
            // starts from a cleared model.
            models.clearCompleteOptionModel();
            models.clearChangedOptionModel();
            // Calls "optimguiswitchyard" with "resetOptions" through fMatlab, asking for no
            // outputs and passing no completion observer.
            fMatlab.fevalConsoleOutput("optimguiswitchyard",
                                       new Object[] {"resetOptions"}, 0, (CompletionObserver) null);
            // Display is put back as "off" in the option models after they were cleared.
            models.putValueToOptionModels("Display", "off");
            OptimGUIOptionWidgets widgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOptionWidgets.PlotFunctions plotFcns = 
                (OptimGUIOptionWidgets.PlotFunctions) widgets.getOption("PlotFcns");
            // The PlotFcns widget is cast to PlotFunctions and refreshed from the cleared model.
            plotFcns.reallyUpdateGUI(models.getCompleteOptionModel()); // Resets GUI
        }
        
        Solver selectedSolver = getSelectedSolver();
        if (fromChoiceListener) {
            // A listener-driven change passes resetDefaults, so solver defaults are set only when
            // needed. A programmatic call always passes false.
            selectedSolver.solverSelectedActions(resetDefaults);
        } else {
            selectedSolver.solverSelectedActions(false);
        }
        // Focus returns to the combo after the panels have been rebuilt.
        fSolverCombo.requestFocus();
        // Goes through the static OptimGUI.getOptimGUI() rather than the optimGUI field, and
        // clears the options-changed flag for the new solver.
        OptimGUI.getOptimGUI().setOptionsChangedSinceNewSolverWasSelected(false); 
        optimGUI.setBusySignal(false);
    }

    /**
     * Updates the problem panel and the middle panel for the selected solver, shows its help
     * topic, and stores its short name in the problem model under "solver". Returns that name.
     */
    public String solverChanged() 
    {
        LightweightHelpPanel helpPanel = optimGUIPanels.getHelpPanel();
        Solver newSolver = getSelectedSolver();
        // The panels are rebuilt from the solver's groups before any defaults are applied.
        optimGUIPanels.updateProblemPanel(newSolver);
        optimGUIPanels.updateMiddlePanel(newSolver);
        String solver = newSolver.getSolverName();
        // Shows the solver's constructor-time help topic; FminconSolver later replaces it with an
        // algorithm topic when its algorithm rule runs.
        helpPanel.displayTopic(newSolver.getMapFile(),
                               newSolver.getHelpTopic());
        models.putValueToProblemModel("solver", solver);
        return solver;
    }

    /**
     * Returns null when the combo's selected item is not a registered combo entry, for example
     * when nothing is selected.
     */
    public Solver getSelectedSolver() {
        return getSolver((String) fSolverCombo.getSelectedItem());
    }

    /**
     * Throws if no registered entry is selected, because getSolver would return null.
     */
    public String getSolverName() {
        return getSolver((String) fSolverCombo.getSelectedItem()).getSolverName();
    }
    
    /**
     * containsKey guards the lookup; unknown or null items give null.
     */
    private Solver getSolver(String selectedItem) {
        if (allSolversByCombo.containsKey(selectedItem)) {
            return allSolversByCombo.get(selectedItem);
        } else {
            return null;
        }
    }

    /**
     * quadprog has two algorithm cases: trust-region-reflective and everything else. Selection
     * relabels TolCon and reapplies the case rules; validation requires H and f and warns when no
     * start point is given.
     */
    private class QuadprogSolver extends Solver implements OptimGUI.OptionChangedListener {

        private QuadprogSolver(String solverName, 
                               String solverDisplayName, 
                               OptimGUIGroup [] problemGroups,
                               OptimGUIGroup [] optionGroups,
                               String helpTopic,
                               RunInfo runInfo) {
            // The seven-argument constructor keeps the RunInfo(false) passed in and uses "optim"
            // as the help toolbox.
            super(solverName,                        // name
                  solverDisplayName,                 // display name
                  problemGroups,                     // problem controls
                  optionGroups,                      // option controls
                  "optim",                           // map file
                  helpTopic,                         // help topic
                  runInfo
                  );

            // Algorithm and PrecondBandWidth changes are dispatched in optionChanged.
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);

            // The quadprog algorithm widget from the problem panel joins this solver's options.
            super.addOptionsInProblemPanels(OptimGUIOptionWidgets.getOptimGUIOptionWidgets().getOption("QuadprogAlgorithm"));
        }

        /**
         * An Algorithm change redoes the case rules; a PrecondBandWidth change only rechecks the
         * PCG options.
         */
        public void optionChanged(String optionName, Object value) {
            if (optionName.equals("Algorithm")) {
                algorithmChangedAction();
            }           
            if (optionName.equals("PrecondBandWidth")) {
                trustRegionMaxTolPCGDefaultZeroAction(false);
            }
        }
	
        /**
         * The algorithm case is the only conditional rule.
         */
        public void enableConditionally() {
            algorithmChangedAction();
        }

        /**
         * Trust-region-reflective uses "100*eps" for TolX and TolFun, disables TolCon and the
         * linear inequality row, and enables HessMult, TypicalX, PrecondBandWidth and the start
         * point row. Any other value, "[]" included, uses "1e-12", "1e-8" and "1e-8" and reverses
         * those states.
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

            // Exact match; for example "[]" takes the else branch.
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
            // false keeps "[]" from counting as trust-region-reflective for the PCG options.
            trustRegionMaxTolPCGDefaultZeroAction(false);
        }

        /**
         * Sets MaxIter's default to "200", relabels TolCon, then runs the algorithm rules, which
         * may change TolCon's default text.
         */
        private void doSolverChangedActions() {
            OptimGUIOptionWidgets options =
                optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption option = options.getOption("MaxIter");
            option.solverChangedAction("200");
            // The TolCon widget must be a DefaultWithRadios for the cast.
            option = options.getOption("TolCon");
            ((OptimGUIOptionWidgets.DefaultWithRadios)option).setLabelText(OptimGUI.getString("label.constraintTolerance"));
            enableConditionally(); //may change text of tolcon
        }

        /**
         * Sets the preconditioned-CG radio label as the PrecondBandWidth default.
         */
        private void setSolverDefaults() {
            OptimGUIOptionWidgets.OptimGUIOption precond = 
                optimGUIPanels.getOptionWidgets().getOption("PrecondBandWidth"); 
            precond.setDefault(OptimGUI.getString("radioButton.preConCG"));
        }

        /**
         * The conditional refresh runs inside doSolverChangedActions, before setSolverDefaults.
         */
        public void solverSelectedActions(boolean resetDefaults) {
            super.solverSelectedActions(resetDefaults);
            doSolverChangedActions();
            if (resetDefaults) {
                setSolverDefaults();
            }
        }

        /**
         * H and f are both required; with them present, true triggers the start-point warning.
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
            return displayMissingRequiredFieldsMessage(errMsg.toString(), true); 
        }
    }

    /**
     * Simulated annealing solver using the "gads" help map. It tracks DataType and HybridFcn for
     * the hybrid options, and disables InitialTemperature, DataType and the problem widgets during
     * a run.
     */
    private class SimulAnnealBndSolver extends Solver implements OptimGUI.OptionChangedListener {
        
        private SimulAnnealBndSolver(String solverName, 
                                     String solverDisplayName, 
                                     OptimGUIGroup [] problemGroups,
                                     OptimGUIGroup [] optionGroups,
                                     String helpTopic) {
            // Six-argument constructor with "gads" as the help toolbox and the default pausable
            // RunInfo.
            super(solverName,                        // name
                  solverDisplayName,                 // display name
                  problemGroups,                     // problem controls
                  optionGroups,                      // option controls
                  "gads",                            // map file
                  helpTopic);                        // help topic

            // The random-state widget joins the problem widgets.
            super.addNonStandardProblemWidgets( optimGUIPanels.getProblemWidgets().getProblemField("simulannealbndrandchoice"));
            // The option widget is keyed GAHybridFcn, while this listener and enableHybridInterval
            // use the model key "HybridFcn".
            optimGUI.registerInterestInOptionChanging("DataType", this);
            optimGUI.registerInterestInOptionChanging("HybridFcn", this);
            setOptionsToDisableDuringRun();
        }

        /**
         * Sets the MaxIter, MaxFunEvals, ObjectiveLimit and plot defaults, enables TolFun, runs
         * the DataType rule, then blanks the AnnealingFcn default.
         */
        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionW =
                optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption option = optionW.getOption("MaxIter");
            // "Inf" for MaxIter and "-Inf" for ObjectiveLimit are default radio texts.
            option.solverChangedAction("Inf");

            option = optionW.getOption("MaxFunEvals");
            option.solverChangedAction("3000*numberOfVariables");

            option = optionW.getOption("ObjectiveLimit");
            option.solverChangedAction("-Inf");
            
            option = optionW.getOption("PlotFcns");
            option.solverChangedAction("@saplotbestf @saplotbestx @saplotstopping @saplottemperature @saplotx @saplotf PlotInterval");

            option = optionW.getOption("TolFun");
            option.setConditionallyEnabledState(true);

            // Runs before the AnnealingFcn default is blanked.
            enableConditionally(); 

            option = optionW.getOption("AnnealingFcn");
            option.solverChangedAction("");
        }

        /**
         * DataType is the only conditional rule; it also recomputes HybridInterval.
         */
        public void enableConditionally() {
            dataTypeChangedAction();
        }

        /**
         * GAHybridFcn is enabled unless DataType is "custom", ignoring case. HybridInterval is
         * then recomputed, and it reads GAHybridFcn's enabled state.
         */
        private void dataTypeChangedAction() {
            String dataType = models.getCompleteOptionModelValue("DataType");
            OptimGUIOptionWidgets optionW =
                optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption option = optionW.getOption("GAHybridFcn");
            boolean enable = true;
            if (dataType.equalsIgnoreCase("custom")) {
                enable = false;
            }
            option.setConditionallyEnabledState(enable);
            enableHybridInterval();
        }

        /**
         * The value must be a String. A "custom" DataType also posts an information message after
         * the hybrid rule runs.
         */
        public void optionChanged(String name, Object value) {
            String text = (String)value;
            if (name.equals("DataType")) {
                dataTypeChangedAction();
                if (text.equalsIgnoreCase("custom")) {
                    optimGUI.appendResults(OptimGUI.getString("msg.simannealCustomDataTypeInfo"));
                }
            }
            if (name.equals("HybridFcn")) {
                enableHybridInterval();
            }
        }    

        /**
         * Requires objective and start point.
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
         * Built once in the constructor through setOptionsToDisableDuringRun.
         */
        Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;
    
        /**
         * Two options, InitialTemperature and DataType, are disabled during a run.
         */
        private void setOptionsToDisableDuringRun() {
            optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();
            OptimGUIOptionWidgets widgets = optimGUIPanels.getOptionWidgets();
            optionsToDisableDuringRun.addElement(widgets.getOption("InitialTemperature"));
            optionsToDisableDuringRun.addElement(widgets.getOption("DataType"));
        }

        /**
         * Toggles the two options, then every problem widget including the random-state choice.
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

        /**
         * After the base call and defaults, ObjectiveLimit is enabled directly and relabeled. The
         * widget must be a DefaultWithRadios. The random-state checkbox is added to the save-state
         * panel that the base call cleared.
         */
        public void solverSelectedActions(boolean resetDefaults) {
            super.solverSelectedActions(resetDefaults);
            doSolverChangedActions();
            // Enable ObjectiveLimit and set its label for simulannealbnd
            OptimGUIOptionWidgets.DefaultWithRadios option = (OptimGUIOptionWidgets.DefaultWithRadios)optimGUIPanels.getOptionWidgets().getOption("ObjectiveLimit");
            option.setEnabled(true);
            option.setLabelText(OptimGUI.getString("label.ObjectiveLimit"));

            OptimGUIProblemWidgets.GARandChoice pfw = 
                (OptimGUIProblemWidgets.GARandChoice) optimGUIPanels. getProblemWidgets().getProblemField("simulannealbndrandchoice");
            optimGUIPanels.addToSaveStatePanel(pfw.getCheckBox());
        }
        /**
         * Re-enables the random-state choice after a successful run.
         */
        public void setSolverHasBeenSuccessfullyRun() {
            super.setSolverHasBeenSuccessfullyRun();
            optimGUIPanels.getProblemWidgets().getProblemField("simulannealbndrandchoice").setEnabled(true);
        }
    }


    /*********************************** Code used by multiple solvers ********************/
    /* Enable HybridInterval only when a hybrid function is set and its option is enabled */
    private void enableHybridInterval() 
    {
        // Two steps: the model value "[]" for HybridFcn disables HybridInterval and any other
        // value enables it, then a disabled GAHybridFcn widget forces it off. For example,
        // HybridFcn "@fminsearch" with DataType "custom" still leaves HybridInterval disabled.
        OptimGUIOptionWidgets options =
            optimGUIPanels.getOptionWidgets();
        OptimGUIOptionWidgets.OptimGUIOption interval = 
            options.getOption("HybridInterval");
        OptimGUIOptionWidgets.OptimGUIOption hybridfcn = 
            options.getOption("GAHybridFcn");
        if(models.getCompleteOptionModelValue("HybridFcn").equals("[]")){
            interval.setEnabled(false);
        }else{
            interval.setEnabled(true);
        }
        // This check comes second, so it overrides the result of the model test.
        if (!hybridfcn.isEnabled()) { //If disabled from other options
            interval.setEnabled(false);
        }
    }

    /***********  Validation and misc code used by all solvers   ***********************/

    private boolean displayMissingRequiredFieldsMessage(String errMsg){
        // Callers that do not need the start-point warning use this form.
        return displayMissingRequiredFieldsMessage(errMsg, false);
    }

    /**
     * An empty message returns true, first showing the start-point warning if requested. A
     * non-empty message shows a titled error dialog and returns false. Callers return this value
     * from hasRequiredFields, so it decides whether the required-field check passes.
     */
    private boolean displayMissingRequiredFieldsMessage(String errMsg, boolean warnNoStartPoint) {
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
        
    /**
     * Warns only when the "X0V2" field is empty. It is reached only after every required field was
     * present and warnNoStartPoint was true.
     */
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
        // For levenberg-marquardt the MaxFunEvals default text is "200*numberOfVariables",
        // otherwise "100*numberOfVariables".
        OptimGUIOptionWidgets options = 
            optimGUIPanels.getOptionWidgets();
        OptimGUIOptionWidgets.OptimGUIOption maxfunevals = 
            options.getOption("MaxFunEvals");
        if (v5options) {
            maxfunevals.setTextForDefaultRadio("200*numberOfVariables");
        } else {
            maxfunevals.setTextForDefaultRadio("100*numberOfVariables");
        }
    }

    /**
     * Disables MaxPCGIter and TolPCG, then enables them when the algorithm is
     * "trust-region-reflective", or "[]" when algHasBeenSet is true, and PrecondBandWidth is not
     * "Inf" in any case. Every call in this file passes false. For example,
     * "trust-region-reflective" with PrecondBandWidth "[]" enables them.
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

        // Both are disabled first, so every path that does not enable them leaves them disabled.
        maxPCGIter.setConditionallyEnabledState(false);
        tolPCG.setConditionallyEnabledState(false);
        if (( alg.equals("trust-region-reflective") 
              || (algHasBeenSet && alg.equals("[]"))
              )
            && !precond.equalsIgnoreCase("Inf")) {
            maxPCGIter.setConditionallyEnabledState(true);
            tolPCG.setConditionallyEnabledState(true);
        }
    }

    /**
     * fminunc's variant: enabled when Algorithm is exactly "trust-region" and PrecondBandWidth is
     * not "Inf" (any case), disabled otherwise.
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

    /**
     * Enabled when Algorithm is "[]" or "trust-region-reflective" and PrecondBandWidth is neither
     * "[]" nor "Inf" (any case). For example, "[]" with PrecondBandWidth "2" enables them, while
     * "trust-region-reflective" with "[]" disables them.
     */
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

    /**
     * The duration option is disabled for "[]" and enabled for any other value. The value must be
     * non-null, since equals is called on it.
     */
    private void relLineSrchBndChangedAction(Object value) 
    {
        OptimGUIOptionWidgets options = 
            optimGUIPanels.getOptionWidgets();
        OptimGUIOptionWidgets.OptimGUIOption relLineSrchBndDuration = 
            options.getOption("RelLineSrchBndDuration");

        if (value.equals("[]")) {
            relLineSrchBndDuration.setConditionallyEnabledState(false);
        } else {
            relLineSrchBndDuration.setConditionallyEnabledState(true);
        }
    }

    /**
     * FinDiffType must be an OptionComboBox for the cast. "central" sets the FinDiffRelStep
     * default to the cube-root form and the central label; any other value, "[]" included, sets
     * the square-root form and the forward label.
     */
    private void finDiffTypeChangedAction() { 
        String type = 
            models.getCompleteOptionModelValue("FinDiffType");

        OptimGUIOptionWidgets options =
            optimGUIPanels.getOptionWidgets();
        OptimGUIOptionWidgets.OptimGUIOption finDiffRelStep = 
            options.getOption("FinDiffRelStep");
        OptimGUIOptionWidgets.OptionComboBox finDiffType = 
            (OptimGUIOptionWidgets.OptionComboBox)options.getOption("FinDiffType");

        // For example, FinDiffType "forward" or "[]" both give
        // "sqrt(eps)*ones(numberOfVariables,1)".
        if (type.equals("central")) { 
            finDiffRelStep.setTextForDefaultRadio("eps^(1/3)*ones(numberOfVariables,1)");
            finDiffType.setPreLabelString(OptimGUI.getString("label.finiteDifferencesCentral"));
        } else {
            finDiffRelStep.setTextForDefaultRadio("sqrt(eps)*ones(numberOfVariables,1)");
            finDiffType.setPreLabelString(OptimGUI.getString("label.finiteDifferencesForward"));
        }
    }

    /**
     * True only in the lsq trust-region case with Jacobian "on".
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
     * False for levenberg-marquardt, and false when LargeScale is "off", otherwise true. For
     * example, Algorithm "[]" with LargeScale "on" gives true, and Algorithm
     * "trust-region-reflective" with LargeScale "off" gives false.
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
     * True only in the lsq trust-region case when Jacobian is not "on".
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
