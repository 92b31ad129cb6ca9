package com.mathworks.toolbox.optim;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class handles everything either directly to do with solvers or that
 * requires the solver name as a parameter. For instance, all the various
 * Solver objects are instantiated here.
 */
public class OptimGUISolvers {

    // This listener listens for solver combo box (The list of solver) selections.
    private class SolverChoiceListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // A JComboBox selection change also fires a DESELECTED event for the item being left.
            // Acting only on SELECTED runs the action once per change instead of twice.
            if(e.getStateChange() == ItemEvent.SELECTED) {
                solverChoiceChangedAction(true);
            }
        }
    }
    
    /**
     * Stays null when MATLAB is not available, so any use of it has to allow for null.
     */
    private Matlab fMatlab;
    
    // Keep track of all the various solver types.
    private HashMap<String, Solver> allSolvers = new HashMap<String, Solver>();
    /**
     * Both maps are only read or cleared in this class; nothing here puts entries into them.
     */
    private HashMap<String, Solver> allSolversByCombo = new HashMap<String, Solver>();
    /**
     * Holds the combo entries in display order. setupSolverCombo copies it into the combo once, so
     * entries added after construction never appear.
     */
    private Vector<String> allSolverComboStringsOrdered = new Vector<String> ();
    
    // This is the solver choice combo box widget
    private MJComboBox fSolverCombo;
    
    // This is the SolverChoiceListener mentioned above.
    private SolverChoiceListener fSolverChoiceListener = new SolverChoiceListener();
    
    private OptimGUIPanels optimGUIPanels;
    private OptimGUI optimGUI;
    private OptimGUIModels models;
    private boolean bHasUseParallel = false;

    /**
     * hasUseParallel is unboxed on assignment, so passing a null Boolean throws
     * NullPointerException.
     */
    public OptimGUISolvers(OptimGUIPanels optimGUIPanels, OptimGUI optimGUI, String allAvailableSolverNames, Boolean hasUseParallel) {
        if(Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab();
        }
        // The panels and the parallel flag must be set before createSolvers runs. Every create
        // method reads optimGUIPanels, and fgoalattain, fmincon and fminimax read bHasUseParallel.
        this.optimGUIPanels = optimGUIPanels;
        this.optimGUI = optimGUI;
        bHasUseParallel = hasUseParallel;
        models = OptimGUIModels.getOptimGUIModels();
        
        createSolvers(allAvailableSolverNames);
    }
    
    /**
     * After cleanup the panel, GUI and model references are null and both maps are empty, so every
     * name lookup returns null.
     */
    public void cleanup() {
        optimGUIPanels = null;
        optimGUI = null;
        models = null;
        allSolvers.clear();
        allSolversByCombo.clear();
        // The listener has to be removed before its field is nulled; in the other order the old
        // listener would stay attached to the combo.
        fSolverCombo.removeItemListener(fSolverChoiceListener);
        fSolverChoiceListener = null;
    }
    
    private void setupSolverCombo() {
        // Initialize the solver combo from OptimGUIPanels.
        fSolverCombo = optimGUIPanels.getSolverCombo();
        // Entries go into the combo in list order, one per created solver.
        for(int i=0; i<allSolverComboStringsOrdered.size(); i++) {
            fSolverCombo.addItem(allSolverComboStringsOrdered.elementAt(i));
        }
        fSolverCombo.setName("SolverCombo");
        
        // Only the width is forced to 100 pixels; the height keeps the combo's own preferred
        // value.
        Dimension dim = fSolverCombo.getPreferredSize();
        dim.width = 100;
        fSolverCombo.setPreferredSize(dim);
    }
    
    public void clearCurrentSolverProblemFields() {
        // The cast expects every combo item to be a String, as setupSolverCombo adds them.
        getSolver((String)fSolverCombo.getSelectedItem()).clearProblemFields();
    }
    
    public boolean selectedSolverHasRequiredFields() {
        return getSolver((String)fSolverCombo.getSelectedItem()).hasRequiredFields();
    }
    
    /**
     * Returns null for a name that was never created, and for every name after cleanup.
     */
    public Solver getSolverFromName(String name) {
        if(allSolvers.containsKey(name))
            return allSolvers.get(name);
        return null;
    }
    
    public void addChoiceListener() {
        fSolverCombo.addItemListener(fSolverChoiceListener);
    }
    
    public void removeChoiceListener() {
        fSolverCombo.removeItemListener(fSolverChoiceListener);
    }
    
    public void setSolver(String solverToSet) {
        // The listener is detached while the selection is set from code, so this change does not
        // run solverChoiceChangedAction. It is attached again once the selection is made.
        removeChoiceListener();
        Solver s = getSolverFromName(solverToSet);
        // Unknown names fall back to fmincon, so fmincon is expected among the available solver
        // names.
        if(s == null) {
            // Fall back to fmincon if the name is unknown.
            s = getSolverFromName("fmincon");
        }
        // The combo is set by the solver's combo entry, not its name, because the entries are the
        // strings the combo holds.
        fSolverCombo.setSelectedItem(s.getComboEntry());
        addChoiceListener();
    }
    
    /**
     * Each check is a substring test on the whole list, so a name that sits inside a longer listed
     * name also passes. For example, "ga" is found in "gamultiobj", so listing only gamultiobj
     * still makes the ga check true.
     */
    private void createSolvers(String allAvailableSolverNames) {
        // Create a solver for each name found in the list of available solvers.
        
        if(allAvailableSolverNames.contains("fgoalattain")) {
            createFgoalattainSolver();
        }
        if(allAvailableSolverNames.contains("fminbnd")) {
            createFminbndSolver();
        }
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
    
    private void createFgoalattainSolver() {
        OptimGUIProblemWidgets widgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> problemGroupList = new Vector<OptimGUIGroup>();
        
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

        // The group list is turned into an array of the same size because the solver constructor
        // takes arrays.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[problemGroupList.size()];
        problemGroupList.copyInto(problemGroups);
        
        // Option groups are given as a resource key plus option names. The groups appear in the
        // order they are added here.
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
        // With parallel support the help key gets a parallel suffix and the approximated
        // derivatives group gains OptimUseParallel. Both change together under the same flag.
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
        
        optionGroups = new OptimGUIGroup[optionGroupList.size()];
        optionGroupList.copyInto(optionGroups);
        
        // The new solver is not stored here, and nothing in this class adds to allSolvers,
        // allSolversByCombo or allSolverComboStringsOrdered. The solver reaches the maps and the
        // combo only if its own constructor registers it. The combo text is the name, " - ", then
        // the localized description, e.g. "fgoalattain - " followed by the string for
        // choice.fgoalattain.
        new FgoalattainSolver("fgoalattain", "fgoalattain - "+OptimGUI.getString("choice.fgoalattain"), problemGroups, optionGroups, solverDesc);
    }

    private void createFminbndSolver() {
        OptimGUIProblemWidgets widgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> problemGroupList = new Vector<OptimGUIGroup>();
        
        problemGroupList.addElement(new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                    widgets.getProblemPanelRow("PRObjective"),
                    widgets.getProblemPanelRow("PRX1X2"),
                })
        );

        OptimGUIGroup[] problemGroups = new OptimGUIGroup[problemGroupList.size()];
        problemGroupList.copyInto(problemGroups);
        
        // fminbnd takes only the objective and the interval row, and its stopping criteria stop at
        // TolX with no TolFun entry.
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
        // The display group here uses DisplayV2 with no Diagnostics entry, where the constrained
        // solvers use DisplayV1 and Diagnostics.
        OptimGUIGroup[] optionGroups = new OptimGUIGroup[optionGroupList.size()];
        optionGroupList.copyInto(optionGroups);
        
        new FminbndSolver("fminbnd", "fminbnd - "+OptimGUI.getString("choice.fminbnd"), problemGroups, optionGroups, "csh_fminbnd");
    }

    private void createFminconSolver() {
        OptimGUIProblemWidgets widgets = optimGUIPanels.getProblemWidgets();
        // The first problem group has an empty title, so the algorithm row sits on its own above
        // the titled Problem group.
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

        // Two groups here, so the array holds the untitled algorithm group first and the Problem
        // group second.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[problemGroupList.size()];
        problemGroupList.copyInto(problemGroups);
        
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
            // Unlike fgoalattain and fminimax, fmincon keeps the same help key when parallel is
            // available; only this option list changes.
            optionGroupList.addElement(new OptimGUIGroup(
                    "optionButton.ApproximatedDerivatives",
                    new String[]{"FinDiffType","FinDiffRelStep","DiffMinChange","DiffMaxChange","OptimUseParallel"}) );
        } else {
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
        
        // fmincon's help key is fixed whatever the parallel flag says.
        new FminconSolver("fmincon", "fmincon - " +OptimGUI.getString("choice.fmincon"), problemGroups, optionGroups, "csh_fmincon");
    }

    /**
     * fminimax shares its problem rows with fgoalattain except for the goals and weights row.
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
        // As for fgoalattain, the parallel flag switches both the help key and the approximated
        // derivatives option list.
        if(bHasUseParallel) {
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
        
        optionGroups = new OptimGUIGroup[optionGroupList.size()];
        optionGroupList.copyInto(optionGroups);
        
        new FminimaxSolver("fminimax", "fminimax - "+OptimGUI.getString("choice.fminimax"), problemGroups, optionGroups, solverDesc);
    }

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

        OptimGUIGroup[] problemGroups = new OptimGUIGroup[problemGroupList.size()];
        problemGroupList.copyInto(problemGroups);
        
        // fminsearch needs only an objective and a start point; its stopping criteria add TolFun
        // but no constraint tolerances.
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
        // As with fminbnd, display uses DisplayV2 without Diagnostics.
        OptimGUIGroup[] optionGroups = new OptimGUIGroup[optionGroupList.size()];
        optionGroupList.copyInto(optionGroups);
        
        new FminsearchSolver("fminsearch", "fminsearch - "+OptimGUI.getString("choice.fminsearch"), problemGroups, optionGroups, "csh_fminsearch");
    }

}
