/*
 * Builds and owns the optimization tool window. The constructor records the window as the shared
 * instance, creates the problem and option models from the tables passed in, builds the panels
 * from them and shows the frame. While the window is open, the panels and models call back into it
 * for shared flags and for per-option notifications. The shared flags include the run mode, the
 * busy and updating markers and the changed state. The notifications go through
 * OptionChangedNotifier objects kept in a table by option key. Closing always goes through
 * dispose, which may ask for confirmation during a run, then saves preferences, tells MATLAB the
 * tool is closing and releases notifiers, panels and models; localized strings fall back to an
 * untranslated bundle.
 */
package com.mathworks.toolbox.optim;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.mwswing.desk.DTWindowRegistry;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Implements DTWindowCloser so the desktop window registry can ask the window to close. It is
 * added to the registry in the constructor and removed again in cleanup.
 */
public class OptimGUI extends MJFrame implements DTWindowCloser
{
   /**
    * Holds the most recently constructed window. It is set first thing in the constructor and
    * reset to null by dispose and cleanup, so getOptimGUI returns null when no window is open.
    */
   private static OptimGUI sOptimGUI = null;
   /**
    * Holds the localized strings read by getString. It is loaded once, when the class is
    * initialized.
    */
   static ResourceBundle fRes;

  // Have a untranslated resource bundle to fall back to
  static ResourceBundle fUntranslatedRes;

    static {
        
        // Both bundles are loaded in the static initializer. If either bundle can't be found,
        // getBundle throws MissingResourceException and the class fails to initialize.
        fRes = ResourceBundle.getBundle("com.mathworks.toolbox.optim.resources.RES_Optim");
        // getString only uses this bundle when a key is missing from the localized one.
        fUntranslatedRes = ResourceBundle.getBundle("com.mathworks.toolbox.optim.resources.RES_Optim_notranslation");
    }

    // Solver keys
    public static final String LINPROG = "linprog";
    public static final String QUADPROG = "quadprog";
    public static final String FMINUNC = "fminunc";
    public static final String FMINCON = "fmincon";
    public static final String FSOLVE = "fsolve";
    public static final String LSQLIN = "lsqlin";
    public static final String LSQNONLIN = "lsqnonlin";
    public static final String LSQCURVEFIT = "lsqcurvefit";
    public static final String FMINIMAX = "fminimax";
    public static final String FSEMINF = "fseminf";
    public static final String FGOALATTAIN = "fgoalattain";
    public static final String FMINBND = "fminbnd";
    public static final String FMINSEARCH = "fminsearch";
    public static final String FZERO = "fzero";
    public static final String LSQNONNEG = "lsqnonneg";
    public static final String GA = "ga";
    public static final String GAMULTIOBJ = "gamultiobj";
    public static final String PATTERNSEARCH = "patternsearch";
    public static final String SIMULANNEALBND = "simulannealbnd";

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      List of Option constants which exist in MATLAB solvers.
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////

    // Solver object argument names
    public static final String     SOLVER_KEY = "solver";
    public static final String     OBJECTIVE_KEY = "objective";
    public static final String     X0_KEY = "x0";
    public static final String     AINEQ_KEY = "Aineq";
    public static final String     BINEQ_KEY = "bineq";
    public static final String     AEQ_KEY = "Aeq";
    public static final String     BEQ_KEY = "beq";
    public static final String     LB_KEY = "lb";
    public static final String     UB_KEY = "ub";
    public static final String     XDATA_KEY = "xdata";
    public static final String     YDATA_KEY = "ydata";
    public static final String     NONLCON_KEY = "nonlcon";
    public static final String     INTCON_KEY = "intcon";
    public static final String     OPTIONS_KEY = "options";
    public static final String     GOAL_KEY = "goal";
    public static final String     FITNESSFCN_KEY = "fitnessfcn";
    public static final String     NVARS_KEY = "nvars";
    public static final String     WEIGHT_KEY = "weight";
    public static final String     X1_KEY = "x1";
    public static final String     X2_KEY = "x2";
    public static final String     NTHETA_KEY = "ntheta";
    public static final String     SEMINFCON_KEY = "seminfcon";
    
    //initial points keys
    public static final String     GARANDCHOICE_KEY = "garandchoice";
    public static final String     PSRANDCHOICE_KEY = "patternsearchrandchoice";
    public static final String     MOGARANDCHOICE_KEY = "gamultiobjrandchoice";
    public static final String     SIMULANNEALBNDRANDCHOICE_KEY = "simulannealbndrandchoice";

    // Problem data keys
    public static final String     F_PW_KEY = "f";
    /**
     * Each problem-data item has both a String key and a Character key. The constructor's problem
     * model takes Object keys, so either form can be used as a key there.
     */
    public static final Character  F_KEY = new Character('f');
    
    public static final String     C_PW_KEY = "C";
    public static final Character  C_KEY = new Character('C');

    public static final String     D_PW_KEY = "D";
    public static final Character  D_KEY = new Character('d');

    public static final String     H_PW_KEY = "H";
    public static final Character  H_KEY = new Character('H');

    public static final String     X0V1_PW_KEY = "X0V1";

    public static final String     X0V2_PW_KEY = "X0V2";

    public static final String     X0V3_PW_KEY = "X0V3";
   
    // Old Options
    public static final String     Display_KEY = "Display";
    public static final String     MaxFunEvals_KEY = "MaxFunEvals";
    public static final String     MaxIter_KEY = "MaxIter";
    public static final String     TolFun_KEY = "TolFun";
    public static final String     TolX_KEY = "TolX";
    public static final String     FunValCheck_KEY = "FunValCheck";
    public static final String     OutputFcn_KEY = "OutputFcn";
    public static final String     OutputFcns_KEY = "OutputFcns";

    // Common options
    public static final String     DerivativeCheck_KEY = "DerivativeCheck";
    public static final String     Diagnostics_KEY= "Diagnostics";
    public static final String     DiffMaxChange_KEY = "DiffMaxChange";
    public static final String     DiffMinChange_KEY = "DiffMinChange";
    public static final String     FinDiffRelStep_KEY = "FinDiffRelStep";
    public static final String     DistanceMeasureFcn_KEY = "DistanceMeasureFcn";
    public static final String     GoalsExactAchieve_KEY = "GoalsExactAchieve";
    public static final String     GradConstr_KEY = "GradConstr";
    public static final String     GradObj_KEY = "GradObj";
    public static final String     Hessian_KEY = "Hessian";
    public static final String     HessMult_KEY = "HessMult";
    public static final String     HessFcn_KEY = "HessFcn";
    public static final String     HessPattern_KEY = "HessPattern";
    public static final String     HessUpdate_KEY = "HessUpdate";
    public static final String     Jacobian_KEY = "Jacobian";
    public static final String     JacobMult_KEY = "JacobMult";
    public static final String     JacobPattern_KEY = "JacobPattern";
    public static final String     LargeScale_KEY = "LargeScale";
    public static final String     MaxNodes_KEY = "MaxNodes";
    public static final String     MaxPCGIter_KEY = "MaxPCGIter";
    public static final String     MaxSQPIter_KEY = "MaxSQPIter";
    public static final String     MaxTime_KEY = "MaxTime";
    public static final String     MeritFunction_KEY = "MeritFunction";
    public static final String     MinAbsMax_KEY = "MinAbsMax";
    public static final String     Preprocess_KEY = "Preprocess";
    public static final String     ParetoFraction_KEY = "ParetoFraction";
    public static final String     PlotFcns_KEY = "PlotFcns";
    public static final String     PrecondBandWidth_KEY = "PrecondBandWidth";
    public static final String     RelLineSrchBnd_KEY = "RelLineSrchBnd";
    public static final String     RelLineSrchBndDuration_KEY = "RelLineSrchBndDuration";
    public static final String     ScaleProblem_KEY = "ScaleProblem";
    public static final String     TolCon_KEY = "TolCon";
    public static final String     TolPCG_KEY = "TolPCG";
    public static final String     TolConSQP_KEY = "TolConSQP";
    public static final String     TypicalX_KEY = "TypicalX";
    public static final String     InitDamping_KEY = "InitDamping";

    // parallel options
    public static final String     UseParallel_KEY = "UseParallel";
    public static final String     OptimUseParallel_OW_KEY = "OptimUseParallel";
    public static final String     GADSUseParallel_OW_KEY = "GADSUseParallel";

    // Options with solver based names
    public static final String     Algorithm_KEY = "Algorithm";
    public static final String     InitBarrierParam_KEY = "InitBarrierParam";
    public static final String     InitTrustRegionRadius_KEY = "InitTrustRegionRadius";
    public static final String     ObjectiveLimit_KEY = "ObjectiveLimit";
    public static final String     MaxProjCGIter_KEY = "MaxProjCGIter";
    public static final String     TolProjCG_KEY = "TolProjCG";
    public static final String     TolProjCGAbs_KEY = "TolProjCGAbs";
    public static final String     AlwaysHonorConstraints_KEY = "AlwaysHonorConstraints";
    public static final String     FinDiffType_KEY = "FinDiffType";

    //How the problem is scaled - mapped to different solvers
    public static final String     FminconScaleProblem_OW_KEY = "FminconScaleProblem";
    public static final String     SubproblemAlgorithm_KEY = "SubproblemAlgorithm";
    public static final String     LsqcurvefitScaleProblem_OW_KEY = "LsqcurvefitScaleProblem";
    public static final String     LsqnonlinScaleProblem_OW_KEY = "LsqnonlinScaleProblem";
    public static final String     FsolveScaleProblem_OW_KEY = "FsolveScaleProblem";

    //Simulated Annealing options
    public static final String     StallIterLimit_KEY = "StallIterLimit";
    public static final String     AnnealingFcn_KEY = "AnnealingFcn";
    public static final String     ReannealInterval_KEY = "ReannealInterval";
    public static final String     TemperatureFcn_KEY = "TemperatureFcn";
    public static final String     InitialTemperature_KEY = "InitialTemperature";
    public static final String     AcceptanceFcn_KEY = "AcceptanceFcn";
    // Separate key for the SA acceptance function
    public static final String     SAAcceptanceFcn_OW_KEY = "SAAcceptanceFcn";
    public static final String     DataType_KEY = "DataType";

    // Mutual options
    public static final String     HybridInterval_KEY = "HybridInterval";
    public static final String     DisplayInterval_KEY = "DisplayInterval";
    // Separate display values depending on the solver
    public static final String     DisplayV1_OW_KEY = "DisplayV1";
    public static final String     DisplayV2_OW_KEY = "DisplayV2";
    public static final String     DisplayV3_OW_KEY = "DisplayV3";
    public static final String     DisplayV4_OW_KEY = "DisplayV4";
    public static final String     DisplayV5_OW_KEY = "DisplayV5";
    public static final String     DisplayV6_OW_KEY = "DisplayV6";
    public static final String     DisplayV7_OW_KEY = "DisplayV7";
    public static final String     DisplayV8_OW_KEY = "DisplayV8";
    public static final String     DisplayV9_OW_KEY = "DisplayV9";

    // PopulationType
    public static final String PopulationType_KEY = "PopulationType";
    // PopulationSize
    public static final String PopulationSize_KEY = "PopulationSize";
    // CreationFcn
    public static final String CreationFcn_KEY = "CreationFcn";
    // InitialPopulation
    public static final String InitialPopulation_KEY = "InitialPopulation";
    // InitialScores
    public static final String InitialScores_KEY = "InitialScores";
    // PopInitRange
    public static final String PopInitRange_KEY = "PopInitRange";
    // FitnessScalingFcn
    public static final String FitnessScalingFcn_KEY = "FitnessScalingFcn";
    // SelectionFcn
    public static final String SelectionFcn_KEY = "SelectionFcn";
    // Selection Fcn for MOGA
    public static final String MogaSelectionFcn_OW_KEY = "MogaSelectionFcn";
    // Selection Fcn for GA
    public static final String GaSelectionFcn_OW_KEY = "GaSelectionFcn";
    // MutationFcn
    public static final String MutationFcn_KEY = "MutationFcn";
    // Elitecount
    public static final String EliteCount_KEY = "EliteCount";
    // CrossoverFraction
    public static final String CrossoverFraction_KEY = "CrossoverFraction";
    // CrossoverFcn
    public static final String CrossoverFcn_KEY = "CrossoverFcn";
    // Separate crossover function keys for MOGA and GA
    public static final String GAMultCrossoverFcn_OW_KEY = "GAMultCrossoverFcn";
    public static final String GACrossoverFcn_OW_KEY = "GACrossoverFcn";
    // MigrationDirection
    public static final String MigrationDirection_KEY = "MigrationDirection";
    // MigrationFraction
    public static final String MigrationFraction_KEY = "MigrationFraction";
    // MigrationInterval
    public static final String MigrationInterval_KEY = "MigrationInterval";
    // InitialPenalty
    public static final String InitialPenalty_KEY = "InitialPenalty";
    // PenaltyFactor
    public static final String PenaltyFactor_KEY = "PenaltyFactor";
    // Hybrid Fcn for GA - mapping HybridFcn KEY to a different one
    public static final String HybridFcn_KEY = "HybridFcn";
    public static final String GAHybridFcn_OW_KEY = "GAHybridFcn";
    public static final String MogaHybridFcn_OW_KEY = "MogaHybridFcn";
    // Generations
    public static final String Generations_KEY = "Generations";
    // TimeLimit
    public static final String TimeLimit_KEY = "TimeLimit";
    // FitnessLImit
    public static final String FitnessLimit_KEY = "FitnessLimit";
    // StallLimit
    public static final String StallGenLimit_KEY = "StallGenLimit";
    public static final String StallTimeLimit_KEY = "StallTimeLimit";
    // StallTest
    public static final String StallTest_KEY = "StallTest";
    //vectorized fuction evaluation
    public static final String Vectorized_KEY = "Vectorized";

    // Pattern search options
    public static final String NonlinConAlgorithm_KEY = "NonlinConAlgorithm";
    public static final String PollMethod_KEY = "PollMethod";
    public static final String CompletePoll_KEY = "CompletePoll";
    public static final String PollingOrder_KEY = "PollingOrder";
    public static final String CompleteSearch_KEY = "CompleteSearch";
    public static final String SearchMethod_KEY = "SearchMethod";
    public static final String InitialMeshSize_KEY = "InitialMeshSize";
    public static final String MaxMeshSize_KEY = "MaxMeshSize";
    public static final String MeshAccelerator_KEY = "MeshAccelerator";
    public static final String MeshRotate_KEY = "MeshRotate";
    public static final String ScaleMesh_KEY = "ScaleMesh";
    public static final String MeshExpansion_KEY = "MeshExpansion";
    public static final String MeshContraction_KEY = "MeshContraction";
    public static final String Cache_KEY = "Cache";
    public static final String CacheTol_KEY = "CacheTol";
    public static final String CacheSize_KEY = "CacheSize";
    public static final String TolMesh_KEY = "TolMesh";
    public static final String TolBind_KEY = "TolBind";

    // Algorithm choices
    public static final String TrustRegionReflective_CHOICE = "trust-region-reflective";
    public static final String TrustRegionDogleg_CHOICE = "trust-region-dogleg";
    public static final String LevenbergMarquardt_CHOICE = "levenberg-marquardt";
    public static final String ActiveSet_CHOICE = "active-set";
    public static final String InteriorPoint_CHOICE = "interior-point";
    public static final String InteriorPointLegacy_CHOICE = "interior-point-legacy";
    public static final String InteriorPointConvex_CHOICE = "interior-point-convex";
    public static final String SQP_CHOICE = "sqp";
    public static final String DualSimplex_CHOICE = "dual-simplex";
    public static final String QuasiNewton_CHOICE = "quasi-newton";
    public static final String TrustRegion_CHOICE = "trust-region";
    public static final String UserSupplied_CHOICE = "user-supplied";

    // Hessian choices
    public static final String BFGS_CHOICE = "bfgs";

    public static final String LBFGS_CHOICE = "lbfgs";

    public static final String ObjAndConstr_CHOICE = "obj-and-constr";

    public static final String NONE_CHOICE = "none";

    /**
     * Boolean option values are carried as the strings "1" and "0", not as Java booleans.
     */
    public static final String TRUE = "1";
    public static final String FALSE = "0";

    public static final String CUSTOM_FUNCTION = "CustomFunction";

    public static final String PlotInterval_KEY = "PlotInterval";

    //
    // Derivative option keys for each solver
    //
    public static final String FminconDerivatives_OW_KEY = "FminconDerivatives";   
    public static final String FminuncDerivatives_OW_KEY = "FminuncDerivatives";
    public static final String FminimaxDerivatives_OW_KEY = "FminimaxDerivatives";
    public static final String FsolveDerivatives_OW_KEY = "FsolveDerivatives";
  
    // 
    // Algorithm option keys for each solver
    //
    public static final String FminconAlgorithm_OW_KEY = "FminconAlgorithm";
    public static final String FminuncAlgorithm_OW_KEY = "FminuncAlgorithm";
    public static final String LsqlinAlgorithm_OW_KEY = "LsqlinAlgorithm";
    public static final String FsolveAlgorithm_OW_KEY = "FsolveAlgorithm";
    public static final String LsqcurvefitAlgorithm_OW_KEY = "LsqcurvefitAlgorithm";
    public static final String LsqnonlinAlgorithm_OW_KEY = "LsqnonlinAlgorithm";
    public static final String LinprogAlgorithm_OW_KEY = "LinprogAlgorithm";
    public static final String QuadprogAlgorithm_OW_KEY = "QuadprogAlgorithm";    
    
    /////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //     List of constants used just to label GUI Objects
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////

    // Panels closely relating to the Problem Setup and Results GUI panel (PR panel)

    public static final String PRSeparator1_KEY = "PRSeparator1";
    public static final String PRSeparator2_KEY = "PRSeparator2";
    public static final String PRStartPointWithRadio_KEY = "PRStartPointWithRadio";
    public static final String PRFzeroStartPoint_KEY = "PRFzeroStartPoint";
    public static final String PRConstraintLabel_KEY = "PRConstraintLabel";

    public static final String PRF_KEY = "PRF";
    public static final String PRObjective_KEY = "PRObjective";
    public static final String PREquation_KEY = "PREquation";

    // Problem Setup Textfields
    public static final String PRStartPointTF_KEY = "PRStartPointTF";

    // Algorithms, derivatives and algorithm menus
    public static final String PRFminconDeriv_KEY = "PRFminconDeriv";
    public static final String PRFminuncDeriv_KEY = "PRFminuncDeriv";
    public static final String PRFminimaxDeriv_KEY = "PRFminimaxDeriv";
    public static final String PRFsolveDeriv_KEY = "PRFsolveDeriv";

    // Labels describing the various constraints
    public static final String PRGradConstr_KEY = "PRGradConstr";
    public static final String PRLinInEqu_KEY = "PRLinInEqu";
    public static final String PRLinEqu_KEY = "PRLinEqu";
    public static final String PRBounds_KEY = "PRBounds";

    public static final String PRFminconAlg_KEY = "PRFminconAlg";
    public static final String PRFminuncAlg_KEY = "PRFminuncAlg";
    public static final String PRLargeMediumAlg_KEY = "PRLargeMediumAlg"; 
    public static final String PRLsqlinAlg_KEY = "PRLsqlinAlg"; 
    public static final String PRLinprogAlg_KEY = "PRLinprogAlg";
    public static final String PRFsolveAlg_KEY = "PRFsolveAlg";
    public static final String PRLsqcurvefitAlg_KEY = "PRLsqcurvefitAlg";
    public static final String PRLsqnonlinAlg_KEY = "PRLsqnonlinAlg";
    public static final String PRQuadprogAlg_KEY = "PRQuadprogAlg";

    // Constraints Panel textfields and pushbuttons
    public static final String PRnvars_KEY = "PRnvars";
    public static final String PRfitnessfcn_KEY = "PRfitnessfcn";
    public static final String PRNonLinCon_KEY = "PRNonLinCon";
    public static final String PRIntCon_KEY = "PRIntCon";
    public static final String PRGoalsWeights_KEY = "PRGoalsWeights";
    public static final String PRX1X2_KEY = "PRX1X2";
    public static final String PRCD_KEY = "PRCD";
    public static final String PRCD_WITH_CONSTRAINTS_KEY = "PRCD_WITH_CONSTRAINTS";
    public static final String PRHF_KEY = "PRHF";
    public static final String PRNumSeminfCon_KEY = "PRNumSeminfCon";
    public static final String PRSeminfConFcn_KEY = "PRSeminfConFcn";
    public static final String PRXDataYData_KEY = "PRXDataYData";

    // Configuration flag used to handle events in the case programatically set data is received.
    private boolean changedState = false;
    /**
     * Set when a change arrives during a run. The later return to the unchanged state then reports
     * that the changes were applied.
     */
    private boolean changesPending = false; // used to indicate pending changes while running
    /**
     * Set from outside through setStatusCleared; setChangedState resets it to false when not
     * running.
     */
    private boolean statusCleared = false;
    /**
     * Besides its setter, only updateOptimGUI writes it here, clearing it when a fresh model is
     * loaded.
     */
    private boolean optionsChangedSinceNewSolverWasSelected = false;
    /**
     * Set to true while the constructor runs, so readers of getDisregardOptionChanges can ignore
     * option changes fired during setup. This class only sets it to true; clearing it is left to
     * callers of the setter.
     */
    private boolean disregardOptionChanges = false;
    /**
     * Minimum row height in pixels for widgets laid out side by side; setCoopWidgetHeight can only
     * raise it.
     */
    private int     coopWidgetHeight = 24;


    // Run modes for Optim toolbox - initially assume not in session
    public static final int RUN_MODE_STOPPED = 0;
    public static final int RUN_MODE_RUNNING = 1;
    public static final int RUN_MODE_PAUSED = 2;
    /**
     * Starts as stopped. dispose asks for confirmation whenever the mode is not stopped.
     */
    private       int fRunMode = RUN_MODE_STOPPED;
    /**
     * These flags have getters and setters, and nothing in this class reads them itself.
     */
    private       boolean busySignal = false;
    private       boolean problemUpdating = false;
    private       boolean optionsUpdating = false;

    // Option widgets and model
    OptimGUIPanels optimPanels;
    OptimGUIModels models;

    /**
     * Holds one notifier per option key. Each OptionChangedNotifier inserts itself into this table
     * in its own constructor.
     */
    private Hashtable<String, OptionChangedNotifier> optionsWithInterests;
    /**
     * Kept in a field so cleanup can remove the same adapter instance that the constructor added.
     */
    private MyWindowAdapter myWindowAdapter = new MyWindowAdapter();

    /**
     * Returns the live window, or null before the first construction and after dispose.
     */
    public static OptimGUI getOptimGUI() {
        return sOptimGUI;
    }

    /**
     * Order matters here. The shared instance is set before the models and panels are created,
     * because both receive it. Option changes are marked as disregarded and the notifier table is
     * created before the panels are built, so any registration made during panel setup finds the
     * table in place.
     */
    public OptimGUI(Hashtable<Object, String> problemModel, Hashtable<String, String> optionModel, String solver,
                    boolean showWaitBar) {
        // Singleton object - store a reference
        sOptimGUI = this;

        // set the global height for coop widgets
        setCoopWidgetHeight();

        // create options model
        models = new OptimGUIModels(sOptimGUI, problemModel, optionModel);

        // Set the default close operation of the Frame to DO_NOTHING; closing
        // is handled by calling dispose().
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Register interest in being notified when the user requests the
        // window to close.
        DTWindowRegistry.getInstance().addCloser(this);

        // disregard option changes at first -> cannot respond to any
        // option changes triggered during GUI init
        disregardOptionChanges = true;

        // notifiers for options that have registered listeners
        optionsWithInterests = new Hashtable<String, OptionChangedNotifier>();

        // initialize solver and option panels
        optimPanels = new OptimGUIPanels(sOptimGUI, solver, showWaitBar);

        // safe initialization
        optimPanels.safeInitGUI(models.getInitialProblemModel(), models.getInitialOptionModel());

        // Set frame header name
        setTitle(getString("title.OptimGUI")); //$NON-NLS-1$
        // The frame name is a fixed, non-translated identifier, kept separate from the localized
        // title.
        setName("OptimGUI"); //$NON-NLS-1$

        // Sends the window's close button through dispose and passes the opened event on to the
        // panels.
        addWindowListener(myWindowAdapter);

        // show() makes the frame visible, the same as setVisible(true).
        show();

        // bring the window to the front
        toFront();

        // Cleared last, so a changed state set while the panels were being built and filled does
        // not count as a user change.
        changedState = false;

    } // end constructor


    // height of the tallest of a sample label, text field, radio button and slider
    private void setCoopWidgetHeight()
    {

        Dimension labelDim;
        Dimension tfDim;
        Dimension rbtnDim;
        Dimension sliderDim;

        // Each sample widget is created only to measure its preferred size in the current look and
        // feel, then dropped. The height only grows from 24. For example, preferred heights of 16,
        // 20, 22 and 27 give 27, while four heights all under 24 leave it at 24.
        labelDim = (new MJLabel("my dummy label")).getPreferredSize();
        tfDim = (new MJTextField("dummy text")).getPreferredSize();
        rbtnDim = (new MJRadioButton("dummy text")).getPreferredSize();
        // The slider's range and value don't matter; only its preferred height is used.
        sliderDim = (new MJSlider(0,1000000,50000)).getPreferredSize();
        coopWidgetHeight = Math.max(coopWidgetHeight,labelDim.height);
        coopWidgetHeight = Math.max(coopWidgetHeight,tfDim.height);
        coopWidgetHeight = Math.max(coopWidgetHeight,rbtnDim.height);
        coopWidgetHeight = Math.max(coopWidgetHeight,sliderDim.height);

    }
    
    public int getCoopWidgetHeight()
    {
        // Returns the value computed once during construction.
        return coopWidgetHeight;
    }


    // ----------------------------------------------
    //  DTWindowCloser interface
    // ----------------------------------------------

    /** Implementation of the DTWindowCloser interface */
    public boolean canClose()
    {
        // Always agrees to close. The confirmation for a running or paused solve happens in
        // dispose instead.
        return true;
    }

    /** Implementation of the DTWindowCloser interface */
    public void close()
    {
        // Setting the mode to stopped first makes dispose skip its confirmation dialog. A close
        // requested by the registry therefore goes through even during a run.
        fRunMode = RUN_MODE_STOPPED;
        dispose();
    }

    /**
     * Overrides Window.dispose so the close button, a registry close and direct calls all share
     * the same confirmation and teardown.
     */
    public void dispose()
    {
        // While the tool is paused or running, the user must confirm. Any answer other than Yes,
        // including dismissing the dialog, returns with the window open and nothing torn down.
        if (fRunMode != RUN_MODE_STOPPED) {
            String msg;
            if (fRunMode == RUN_MODE_PAUSED)
                msg = getString("question.closeThoughPaused"); //$NON-NLS-1$
            else
                msg = getString("question.closeThoughRunning"); //$NON-NLS-1$

            if (MJOptionPane.showConfirmDialog(optimPanels, msg,
                                               getString("title.OptimGUI"), //$NON-NLS-1$
                                               MJOptionPane.YES_NO_OPTION,
                                               MJOptionPane.QUESTION_MESSAGE)
                != MJOptionPane.YES_OPTION)
                return;
        }
        // save preferences
        optimPanels.savePreferences();
        // From here on the close can't be cancelled, so the shared reference is cleared.
        sOptimGUI = null;

        // MATLAB is only notified when a session is available. The call runs the MATLAB function
        // optimguiswitchyard with the single argument "optimguiclosing", asks for zero outputs and
        // passes no completion observer, so nothing here waits for it.
        if (Matlab.isMatlabAvailable())
        {
            new Matlab().fevalConsoleOutput("optimguiswitchyard", //$NON-NLS-1$
                                            new Object[] {"optimguiclosing"}, 0, //$NON-NLS-1$
                                            (CompletionObserver)null);
        }

       // All cleanup code goes here
       cleanup();
        // Frame resources are released last, after the panels and models have been cleaned up.
        super.dispose();
    }
    // All cleanup code goes here
    private void cleanup() {
        // The notifier enumeration is taken first. The table isn't changed until after the loop,
        // so the enumeration stays usable throughout.
        Enumeration<OptionChangedNotifier> enumeration = optionsWithInterests.elements();

        // remove the window adapter
        removeWindowListener(myWindowAdapter);
        myWindowAdapter = null;

        while (enumeration.hasMoreElements())
        {
            OptionChangedNotifier notifier = enumeration.nextElement();
            // Each notifier drops its listeners before the table itself is emptied.
            notifier.cleanup();
        }
        optionsWithInterests.clear();
        // The panels and models are released and their references set to null, so later use of
        // them requires a new window.
        optimPanels.cleanup();
        optimPanels = null;

        models.cleanup();
        models = null;

        // Removes the window from the registry, matching the addCloser call made in the
        // constructor.
        DTWindowRegistry.getInstance().removeCloser(this);
        sOptimGUI = null ;

        
    }

    public boolean getBusySignal()
    {
        return busySignal;
    }

    public void setBusySignal(boolean busy)
    {
        busySignal = busy;
    }

    public boolean getProblemUpdating()
    {
        return problemUpdating;
    }

    public void setProblemUpdating(boolean updating)
    {
        problemUpdating = updating;
    }

    public boolean getOptionsUpdating()
    {
        return optionsUpdating;
    }

    public void setOptionsUpdating(boolean updating)
    {
        optionsUpdating = updating;
    }

    public boolean getDisregardOptionChanges()
    {
        return disregardOptionChanges;
    }

    public void setDisregardOptionChanges(boolean disregard)
    {
        disregardOptionChanges = disregard;
    }

    public boolean getOptionsChangedSinceNewSolverWasSelected()
    {
        return optionsChangedSinceNewSolverWasSelected;
    }
    
    public void setOptionsChangedSinceNewSolverWasSelected(boolean optionsChanges)
    {
        optionsChangedSinceNewSolverWasSelected = optionsChanges;
    }

    public int getRunMode()
    {
        return fRunMode;
    }

    /**
     * Within this class, only setChangedState resets the flag, and only when not running.
     */
    public void setStatusCleared(boolean newState) {
    	statusCleared = newState;
	}
	public void setIteration(String newText) {
		// Passes the text straight to the panels' iteration display.
		optimPanels.setIteration(newText);
	}
	/**
	 * Stores the mode, then lets the panels react. Paused and stopped each trigger the matching
	 * panel action with the message. Running triggers neither, so entering a run does not update
	 * the panels here.
	 */
	public void setRunMode(int mode, String msg) 
    {
    	fRunMode = mode;
    	if (fRunMode == RUN_MODE_PAUSED)
    		optimPanels.pauseAction(msg);
    	else if (fRunMode == RUN_MODE_STOPPED)
    		optimPanels.stopAction(msg);
    }
	public void setRunMode(int mode) 
	{
		// Same as the two-argument form with an empty message.
		setRunMode(mode, "");
	}

	/**
	 * During a run, each change of state is reported in the results text. A change to true appends
	 * msg.changesPending and marks changes as pending. A later change to false appends
	 * msg.changesApplied and clears the pending mark; with nothing pending it appends an empty
	 * string. A repeated false to false is no transition and appends nothing.
	 */
	public void setChangedState(boolean newChangedState)
	{
		if ((this.changedState != newChangedState) && (fRunMode == RUN_MODE_RUNNING))
		{
			String msg;
			if (newChangedState)
			{
				msg = getString("msg.changesPending"); 
				changesPending  = true;
			} else {
				if (changesPending) {
					msg = getString("msg.changesApplied"); 
					changesPending = false;
				} else {
					msg = "";
				}
			}
			optimPanels.appendResultsText(msg);
		}
		else
		{
			// This branch covers runs where the state doesn't change, and any time the tool is not
			// running; it never appends text. When not running, with the panels present and a new
			// state of true, statusCleared ends up false in every case.
			if ((fRunMode != RUN_MODE_RUNNING) && (optimPanels != null) && newChangedState)
			{
				if ((this.changedState != newChangedState) || (statusCleared == true)) {
					statusCleared = false;
				}
			}
		}
		// The new state is stored in every case, after any message has been chosen by comparing it
		// with the old state.
		this.changedState = newChangedState ;
	}
    
    public void appendResults(String results) {
        // Writes to the same results text that setChangedState reports into.
        optimPanels.appendResultsText(results);
    }

    public boolean getChangedState()
    {
        return changedState ;
    }

    /**
     * Prints the complete option model to standard output for debugging. It reads the model
     * through OptimGUIModels.getOptimGUIModels() rather than the models field. Entries appear in
     * the Hashtable's unspecified order, and every key is cast to String.
     */
    public void enumerateCompleteOptionModel() {
        System.out.println("\nCompeteOptionModel contains: ");
        Hashtable options = OptimGUIModels.getOptimGUIModels().getCompleteOptionModel();
        String key;
        Object value;
        Enumeration e = options.keys();
        while (e.hasMoreElements()) {
            key = (String)e.nextElement();
            value = options.get(key);
            System.out.println("Key: "+key+" Value: "+value);
        }
        System.out.println(" ");
    }

    /**
     * Prints the changed option model the same way. Unlike getChangedOptionModelAndClear, it
     * leaves the model as it is.
     */
    public void enumerateChangedOptionModel() {
        System.out.println("\nChangedOptionModel contains: ");
        Hashtable options = OptimGUIModels.getOptimGUIModels().getChangedOptionModel();
        String key;
        Object value;
        Enumeration e = options.keys();
        while (e.hasMoreElements()) {
            key = (String)e.nextElement();
            value = options.get(key);
            System.out.println("Key: "+key+" Value: "+value);
        }
        System.out.println(" ");
    }

    public Hashtable getOptionsWithInterestsHashtable()
    {
        // Returns the live table, not a copy, so callers see the notifiers registered by key.
        return optionsWithInterests;
    }

    public boolean isOptionEnabled(String key)
    {
        // Delegates to the panels' option widgets, so it only works while the panels exist.
        return optimPanels.getOptionWidgets().isOptionEnabled(key);
    }

    /**
     * Loading a new model counts as a fresh start, so both change flags are cleared before the
     * panels are refilled. Changes reported during the refill can set the flags again.
     */
    public void updateOptimGUI(Hashtable problemModel, Hashtable<String, String> optionModel)
    {
        // clear the changes since we're loading up fresh model.
        changedState = false;
        optionsChangedSinceNewSolverWasSelected = false;
        optimPanels.safeUpdateProblemAndOptions(problemModel, optionModel);
    }
    
    public Hashtable getChangedOptionModelAndClear()
    {
        // Delegates to the models, which return the changed options and empty their record of
        // them.
        return models.getChangedOptionModelAndClear();    
    }

    /**
     * Looks the key up in the localized bundle, then in the untranslated one, and never throws. A
     * key found in neither gives "MISSING RESOURCE: " followed by the key, for example "MISSING
     * RESOURCE: some.key".
     */
    static String getString(String key) {
        String s;
        try {
          s = fRes.getString(key);
        }
        catch (Exception e ) {
          try {
             s = fUntranslatedRes.getString(key);
          }
          catch( Exception ee ) {
             s = "MISSING RESOURCE: " + key;
          }
        }
        return s;
    }

    /**
     * Reuses the notifier already stored for the key, or creates one. A new notifier adds itself
     * to optionsWithInterests in its constructor, so no put is needed here. A listener added twice
     * for the same key is kept only once.
     */
    public void registerInterestInOptionChanging(String key, OptionChangedListener oc)
    {
        OptionChangedNotifier notifier;
        if(optionsWithInterests.containsKey(key))
        {
            notifier = optionsWithInterests.get(key);
        }
        else
        {
            notifier = new OptionChangedNotifier(key);
        }
        notifier.addOptionChangedListener(oc);
    }

    // User interface for OptimGUI.optionChanged.
    public interface OptionChangedListener {
       /**
        * Called by triggerNotification with the option key and its new value. Only listeners that
        * are Solver or OptimGUIOption instances are ever called.
        */
       void optionChanged(String key, java.lang.Object newValue);
    }

    /// notifier class
    public class OptionChangedNotifier
    {
        /**
         * Holds the listeners for one option key, in registration order and without duplicates.
         */
        Vector<OptionChangedListener> fListeners;
        String key;
        /**
         * Self reference that the constructor puts into the outer table.
         */
        OptionChangedNotifier notifier = this;

        /**
         * This is a non-static inner class, so its constructor writes into the enclosing window's
         * optionsWithInterests. Hashtable.put replaces any notifier already stored under the same
         * key.
         */
        public OptionChangedNotifier(String opKey)
        {
            key = opKey;
            optionsWithInterests.put(key,notifier);
            fListeners = new Vector<OptionChangedListener>();
        }

        /**
         * Empties the listener list; the outer cleanup clears the table afterwards.
         */
        public void cleanup()
        {
            fListeners.clear();
            notifier = null;
        }
        /**
         * Synchronized on the notifier. Duplicates are found with equals, through indexOf.
         */
        public synchronized void addOptionChangedListener(OptionChangedListener oc) {
            if (fListeners.indexOf(oc) == -1) { // don't allow duplicates
                    fListeners.addElement(oc);
            }
        }
        /**
         * Removes only the first match; removing a listener that was never added does nothing.
         */
        public synchronized void removeOptionChangedListener(OptionChangedListener oc) {
            // remove the option changed listener from the list
            int ind = fListeners.indexOf(oc) ;
            if (ind == -1) {
                // not registered, nothing to remove
                return ;
            }
            fListeners.removeElementAt(ind) ;
        }

        /**
         * Walks the listeners in registration order and calls each one that applies to the
         * selected solver. Listeners of any other kind are skipped without notice.
         */
        public void triggerNotification(Object newValue) {
            int i;
            boolean notify;
            for (i=0; i< fListeners.size(); i++)
            {   notify = false;
                // The selected solver is fetched again for each listener, through the enclosing
                // window's panels.
                OptimGUISolvers.Solver currentSolver = optimPanels.getOptimSolvers().getSelectedSolver();
                // A solver listener is called only if it is the selected solver, compared by
                // identity. An option widget is called only when the selected solver counts this
                // key among its options. For example, with one solver selected, a key that solver
                // uses reaches the option widgets but not a listener belonging to another solver.
                if ((fListeners.elementAt(i) instanceof OptimGUISolvers.Solver) && (currentSolver == fListeners.elementAt(i))) {
                    notify = true;    // listener is the currently selected solver
                } else if ((fListeners.elementAt(i) instanceof OptimGUIOptionWidgets.OptimGUIOption) && (currentSolver.isSolverOption(key))) {
                    notify = true; //If the option is in currentSolver make the change
                }
                if (notify){
                  fListeners.elementAt(i).optionChanged(key, newValue);
                }
            }
        }
    }

    /**
     * Handles window events on the frame itself. The close button goes through dispose, where the
     * user can still cancel during a run. The opened event, fired the first time the frame is
     * shown, is passed on to the panels.
     */
    private class MyWindowAdapter extends WindowAdapter {
       public void windowClosing(WindowEvent e) {
             dispose();
       }
       public void windowOpened(WindowEvent e) {
          optimPanels.OGWindowOpened();
       }
    }

} // OptimGUI
