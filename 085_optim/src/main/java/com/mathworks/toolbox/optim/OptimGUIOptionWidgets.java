package com.mathworks.toolbox.optim;

import com.mathworks.toolbox.optim.widgets.LabeledFunctionHandleTextField;
import java.awt.Insets;
import java.util.HashMap;

/**
 * This class creates all of the GUI option widgets - checkboxes, combo boxes, etc.
 */

public class OptimGUIOptionWidgets
{
  /**
   * Combo box for the Display option. When the solver changes, it shows the
   * current Display value if this combo box supports it, else its default.
   */
  public class DisplayOption extends OptionComboBox
  {
    /**
     * labels and values are parallel: labels[i] is shown for values[i]. Both arrays need the same
     * length and order.
     */
    public DisplayOption(String name, String label, String[] labels, String[] values, String defaultValue)
    {
      // All DisplayOption variants bind to the single "Display" option; only the widget name tells
      // them apart.
      super(name,label,labels,values,defaultValue,"Display");
    }

    /**
     * This runs when the solver changes. A stored "[]" and a value this list does not accept both
     * fall back to the default; only an accepted value is shown.
     */
    @Override
    public void solverChangedAction(String solver)
    {
      // This reads the shared Display value through the outer instance's models field. After
      // cleanup that field is null, and this call throws NullPointerException. Every DisplayOption
      // reads the same "Display" entry, whatever its own widget name is.
      String displayValue = OptimGUIOptionWidgets.this.models.getCompleteOptionModelValue("Display");
      // "[]" is compared literally, so only that exact text counts as unset. A variant such as "[
      // ]" falls through to the validity check instead.
      if (displayValue.equals("[]"))
      {
        setDefault("");
      }
      else if (isOptionValid(displayValue))
      {
        // This selects the entry that optionToComboEntry maps the stored value to, not the raw
        // option value.
        getCombo().setSelectedItem(optionToComboEntry(displayValue));
      }
      else
      {
        // This branch is reached when isOptionValid rejects the stored value. The combo box then
        // shows its default rather than the solver's current setting.
        setDefault("");
      }
    }
  }

  private OptimGUI optimGUI;

  /**
   * Emptied by cleanup after each widget's own cleanup has run.
   */
  private HashMap<String, OptimGUIOption> allOptionWidgets = new HashMap<>();

  // displayStrings stores pairs of items that define what choices
  // need to be displayed differently in the GUI than they are in the optim file.
  HashMap<String, String> displayStrings = new HashMap<>();

  private OptimGUIPanels optimGUIPanels;
  /**
   * This is set in the constructor and nulled by cleanup. Inner widgets such as DisplayOption read
   * it through the outer instance.
   */
  private OptimGUIModels models;

  private static OptimGUIOptionWidgets optimGUIOptionWidgets = null;

  /**
   * java.awt.Insets take top, left, bottom, right. The initial insets start a row 10 pixels from
   * the left, and the final insets add 10 on the right.
   */
  private Insets initialInsets = new Insets(0,10,5,0);
  private Insets initialCheckBoxInsets = new Insets(0,5,5,0);
  /**
   * The indented variants shift content right: text by 18 pixels (28 against 10) and check boxes
   * by 20 (25 against 5).
   */
  private Insets initialIndentInsets = new Insets(0,28,5,0);
  private Insets initialIndentCheckBoxInsets = new Insets(0,25,5,0);
  private Insets internalInsets = new Insets(0,2,5,0);
  private Insets finalInsets = new Insets(0,5,5,10);
  /**
   * This one has zero bottom spacing, unlike the others, which use 5.
   */
  private Insets preLabelInitialInsets = new Insets(0,10,0,0);

  public OptimGUIOptionWidgets(OptimGUI optimGUI, OptimGUIPanels optimGUIPanels)
  {
    this.optimGUI = optimGUI;
    this.optimGUIPanels = optimGUIPanels;
    // This must run before createWidgets, because HessianFunction is built from this static field
    // during widget creation. The field holds only the latest instance, so constructing a second
    // object replaces the first.
    optimGUIOptionWidgets = this;
    // This is assigned before createWidgets, so the field is already set while the widgets are
    // being built.
    models = OptimGUIModels.getOptimGUIModels();
    createWidgets();
  }

  /**
   * Once this runs, the instance cannot be used again. The static instance is cleared
   * unconditionally, even if a newer instance has since replaced it. From then on
   * getOptimGUIOptionWidgets returns null.
   */
  public void cleanup()
  {
    optimGUI = null;
    optimGUIPanels = null;
    optimGUIOptionWidgets = null;
    models = null;
    // Widgets are cleaned after the fields above are nulled. A widget cleanup that reaches back
    // through models or getOptimGUIOptionWidgets therefore finds null. Clearing the map afterwards
    // means a second cleanup call reaches no widget twice.
    for (OptimGUIOption widget : allOptionWidgets.values()) {
      widget.cleanup();
    }
    allOptionWidgets.clear();
  }

  /**
   * This takes a flat array of key/value pairs and steps two at a time: {"none", label} stores
   * label under "none". The length must be even, or reading args[i+1] for the last key throws
   * ArrayIndexOutOfBoundsException. A repeated key keeps the last value. The caller builds the
   * whole array before any pair is stored. So an entry computed with getDisplayString inside that
   * same array sees only mappings from earlier calls, or else the key itself.
   */
  public void setDisplayStrings(String[] args)
  {
    for (int i=0; i < args.length; i++, i++) {
      displayStrings.put(args[i],args[i+1]);
    }
  }

  /**
   * Values with no entry pass through unchanged, so callers can use this for every value, mapped
   * or not.
   */
  public String getDisplayString(String optionValue)
  {
    if (displayStrings.containsKey(optionValue))
    {
      return displayStrings.get(optionValue);
    }
    else
    {
      return optionValue;
    }
  }

  /**
   * This returns null before the first constructor runs and after cleanup.
   */
  public static OptimGUIOptionWidgets getOptimGUIOptionWidgets()
  {
    return optimGUIOptionWidgets;
  }

  /**
   * Creates all widgets in one location.
   */
  private void createWidgets()
  {
    // Combo boxes
    new FminconDerivComboBox("FminconDerivatives");
    new FminuncDerivComboBox("FminuncDerivatives");
    // The third argument names the option each derivative widget edits: GradObj, Jacobian or
    // GradConstr.
    new DerivativeComboBox("FminimaxDerivatives",OptimGUI.getString("choice.Grad"),"GradObj");
    new DerivativeComboBox("FsolveDerivatives",OptimGUI.getString("choice.Jacob"),"Jacobian");
    new DerivativeComboBox("GradConstr",OptimGUI.getString("choice.GradNonL"),"GradConstr");

    new DefaultWithRadios("MaxIter",OptimGUI.getString("label.maxIter"),"400");
    // Defaults are text shown to the user, not evaluated numbers. With 5 variables,
    // "100*numberOfVariables" stands for 500.
    new DefaultWithRadios("MaxFunEvals",OptimGUI.getString("label.maxFunEvals"),"100*numberOfVariables");
    new DefaultWithRadios("MaxNodes",OptimGUI.getString("label.maxNotes"),"1000*numberOfVariables");

    new DefaultWithRadios("MaxTime",OptimGUI.getString("label.timeLimit"),"7200");

    new DefaultWithRadios("TolX",OptimGUI.getString("label.xTol"),"1e-6");
    new DefaultWithRadios("TolFun",OptimGUI.getString("label.funTol"),"1e-6");
    new DefaultWithRadios("TolCon",OptimGUI.getString("label.tolCon"),"1e-6");

    // Checkboxes
    String funValLabel = OptimGUI.getString("checkbox.errorInfNanComplex");

    new OptionCheckBox("FunValCheck",funValLabel,"on","off",false);

    String[] fminconAlgorithmLabels =
    {
      OptimGUI.getString("choice.interiorPoint"),
      OptimGUI.getString("choice.sqp"),
      OptimGUI.getString("choice.activeSet"),
      OptimGUI.getString("choice.trustRegionReflective")
    };
    // This array is index-matched with fminconAlgorithmLabels. Reordering one without the other
    // shows a label for the wrong value. The default "interior-point" below must be one of these
    // values.
    String[] fminconAlgorithmValues = {"interior-point", "sqp", "active-set", "trust-region-reflective"};

    new OptionComboBoxWithValidityCheck("FminconAlgorithm","fmincon",
                          OptimGUI.getString("label.algorithm"),fminconAlgorithmLabels,
                          fminconAlgorithmValues,"Algorithm","interior-point");

    String[] fminuncAlgorithmLabels = {OptimGUI.getString("choice.quasiNewton"),OptimGUI.getString("choice.trustRegion")};
    String[] fminuncAlgorithmValues = {"quasi-newton","trust-region"};

    new OptionComboBoxWithValidityCheck("FminuncAlgorithm","fminunc",
                              OptimGUI.getString("label.algorithm"),fminuncAlgorithmLabels,
                              fminuncAlgorithmValues,"Algorithm","quasi-newton");

    String[] lsqlinAlgorithmLabels =
    {
      OptimGUI.getString("choice.interiorPoint"),
      OptimGUI.getString("choice.trustRegionReflective")
    };

    String[] lsqlinAlgorithmValues = {"interior-point", "trust-region-reflective"};

    new OptionComboBoxWithValidityCheck("LsqlinAlgorithm","lsqlin",
                              OptimGUI.getString("label.algorithm"),lsqlinAlgorithmLabels,
                              lsqlinAlgorithmValues,"Algorithm","interior-point");

    String[] quadprogAlgorithmLabels =
    {
      OptimGUI.getString("choice.interiorPointConvex"),
      OptimGUI.getString("choice.trustRegionReflective")
    };

    String[] quadprogAlgorithmValues = {"interior-point-convex", "trust-region-reflective"};

    new OptionComboBoxWithValidityCheck("QuadprogAlgorithm","quadprog",
                              OptimGUI.getString("label.algorithm"),quadprogAlgorithmLabels,
                              quadprogAlgorithmValues,"Algorithm","interior-point-convex");

    new LsqAlgorithmComboBox("LsqcurvefitAlgorithm","lsqcurvefit");
    new LsqAlgorithmComboBox("LsqnonlinAlgorithm","lsqnonlin");
    new LinprogAlgorithmComboBox("LinprogAlgorithm");
    new FsolveAlgorithmComboBox("FsolveAlgorithm");

    new OptionCheckBox("DerivativeCheck",OptimGUI.getString("checkbox.validateUserSupplied"),
               "on", "off", false);
    new DefaultWithRadios("JacobPattern",OptimGUI.getString("label.jacobSparse"),"sparse(ones(Jrows,Jcols))");
    // This default comes from OptimGUI.getString instead of a fixed expression, so it follows the
    // localized text.
    new DefaultWithRadios("JacobMult",OptimGUI.getString("label.jacobMult"),OptimGUI.getString("label.noMultiplyFun"));
    new DefaultWithRadios("HessPattern",OptimGUI.getString("label.hessSparse"),"sparse(ones(numberOfVariables))");
    new DefaultWithRadios("HessMult",OptimGUI.getString("label.hessMult"),OptimGUI.getString("label.noMultiplyFun"));
    new DefaultWithRadios("DiffMinChange",OptimGUI.getString("label.minimumPerturb"),"0","",true);
    new DefaultWithRadios("DiffMaxChange",OptimGUI.getString("label.maximumPerturb"),"Inf","",true);
    new DefaultWithRadios("FinDiffRelStep",OptimGUI.getString("label.perturbationFactor"),
                  "sqrt(eps)*ones(numberOfVariables,1)","",true);
    new PrecondBandWidth("PrecondBandWidth"); 
    new DefaultWithRadios("TypicalX",OptimGUI.getString("label.typicalX"),"ones(numberOfVariables,1)");
    new DefaultWithRadios("InitDamping",OptimGUI.getString("label.initDamping"),"0.01");

    String[] hessUpdateLabels =
    {
      OptimGUI.getString("choice.bfgs"),
      OptimGUI.getString("choice.dfp"),
      OptimGUI.getString("choice.steepDesc")
    };
    String[] hessUpdateValues = {"bfgs","dfp","steepdesc"};

    new OptionComboBox("HessUpdate",OptimGUI.getString("label.hessUpdate"),
               hessUpdateLabels,hessUpdateValues,"bfgs");

    DefaultWithRadios rlb = new DefaultWithRadios("RelLineSrchBnd",
                                      OptimGUI.getString("label.Bounds"),
                                      OptimGUI.getString("label.noBounds"),
                                      OptimGUI.getString("label.relativeLineSearchBound"),
                                      true);
    DefaultWithRadios rb = new DefaultWithRadios("RelLineSrchBndDuration",
                                      "",
                                      "1",
                                      OptimGUI.getString("label.numberOfItersToUseBound"),
                                      true);
    // Only this second field's prelabel is indented; the RelLineSrchBnd widget created just above
    // keeps the normal one.
    rb.setIndentPrelabel(true);

    // Note the order of option combo boxes with display strings must be the same in
    // the lists of strings that get/set the option.

    String[] meritFunctionLabels =
    {
      OptimGUI.getString("choice.multiobj"),
      OptimGUI.getString("choice.singleobj")
    };
    String[] meritFunctionValues = {"multiobj", "singleobj"};

    new OptionComboBox("MeritFunction",OptimGUI.getString("label.meritFun"),
               meritFunctionLabels,meritFunctionValues,"multiobj");

    String[] preprocessLabels =
    {
      OptimGUI.getString("choice.preprocessNone"),
      OptimGUI.getString("choice.preprocessBasic")
    };
    String[] preprocessValues = {"none", "basic"};

    new OptionComboBox("Preprocess",OptimGUI.getString("label.preprocess"),
               preprocessLabels,preprocessValues,"basic");
    new DefaultWithRadios("MinAbsMax",
                  "", 
                  "0",
                  OptimGUI.getString("label.numberOfObjsToMinimizeMaxAbsVal"));
    new DefaultWithRadios("GoalsExactAchieve",
                  OptimGUI.getString("label.goalsExactAchieve"), 
                  "0");

    // The default never drops below 1: one variable gives max(1,0) = 1, and seven give max(1,3) =
    // 3.
    new DefaultWithRadios("MaxPCGIter",
                  OptimGUI.getString("label.maxIters"), 
                  "max(1,floor(numberOfVariables/2))",
                  OptimGUI.getString("label.preconConjugateGradient"),
                  true);
    new DefaultWithRadios("TolPCG",
                  OptimGUI.getString("label.tol"),
                  "0.1","",true);
    // The default is split across two lines. Joined, it reads
    // 10*max(numberOfVariables,numberOfInequalities+numberOfBounds). With 3 variables, 2
    // inequalities and 4 bounds that is 10*max(3,6) = 60.
    new DefaultWithRadios("MaxSQPIter",
                  OptimGUI.getString("label.SQPMaxIter"),
                  "10*max(numberOfVariables,...").setDefaultStrLine2("numberOfInequalities+numberOfBounds)");
    new DefaultWithRadios("TolConSQP",
                  OptimGUI.getString("label.SQPConTol"),
                  "1e-6");

    new PlotFunctions("PlotFcns");

    new OutputOption("OutputFcn");
    new OutputOption("OutputFcns");

    String[] displayV1Labels =
    {
      OptimGUI.getString("choice.off"),
      OptimGUI.getString("choice.final"),
      OptimGUI.getString("choice.finalDetailed"),
      OptimGUI.getString("choice.notify"),
      OptimGUI.getString("choice.notifyDetailed"),
      OptimGUI.getString("choice.iterative"),
      OptimGUI.getString("choice.iterativeDetailed")
    };
    String[] displayV1Values = {"off", "final", "final-detailed", "notify", "notify-detailed", "iter", "iter-detailed"};

    new DisplayOption("DisplayV1",OptimGUI.getString("label.levelOfDisplay"),
              displayV1Labels,displayV1Values,"off");

    String[] displayV2Labels=
    {
      OptimGUI.getString("choice.off"),
      OptimGUI.getString("choice.notify"),
      OptimGUI.getString("choice.final"),
      OptimGUI.getString("choice.iterative")
    };
    // DisplayV2 lists notify before final, unlike DisplayV1; the labels above follow the same
    // order as these values.
    String[] displayV2Values = {"off", "notify", "final", "iter"};

    new DisplayOption("DisplayV2",OptimGUI.getString("label.levelOfDisplay"),
              displayV2Labels,displayV2Values,"off");

    String[] displayV3Labels=
    {
      OptimGUI.getString("choice.off"),
      OptimGUI.getString("choice.final"),
      OptimGUI.getString("choice.finalDetailed"),
      OptimGUI.getString("choice.iterative"),
      OptimGUI.getString("choice.iterativeDetailed")
    };
    String[] displayV3Values = {"off", "final", "final-detailed", "iter", "iter-detailed"};

    new DisplayOption("DisplayV3",OptimGUI.getString("label.levelOfDisplay"),
              displayV3Labels,displayV3Values,"off");

    String[] displayV4Labels=
    {
      OptimGUI.getString("choice.off"),
      OptimGUI.getString("choice.notify"),
      OptimGUI.getString("choice.final")
    };
    String[] displayV4Values = {"off", "notify", "final"};

    new DisplayOption("DisplayV4",OptimGUI.getString("label.levelOfDisplay"),
              displayV4Labels,displayV4Values,"off");

    new DisplayOptionLsqlin("DisplayV5");
    new DisplayOptionLinprog("DisplayV6");
    new DisplayOptionQuadprog("DisplayV9");

    new DefaultWithRadios("ParetoFraction",
                    OptimGUI.getString("label.ParetoFraction"),
                    "0.35");
    new DefaultWithRadios("DistanceMeasureFcn",
                    OptimGUI.getString("label.DistanceMeasureFcn"),
                    "@distancecrowding");

    String[] displayV7Labels=
    {
      OptimGUI.getString("choice.off"),
      OptimGUI.getString("choice.final"),
      OptimGUI.getString("choice.iterative"),
      OptimGUI.getString("choice.diagnose")
    };
    String[] displayV7Values = {"off", "final", "iter", "diagnose"};

    new DisplayOption("DisplayV7",OptimGUI.getString("label.levelOfDisplay"),
              displayV7Labels,displayV7Values,"off");

    new OptionCheckBox("Diagnostics",OptimGUI.getString("label.diagnostics"), "on", "off", false);
    new DefaultWithRadios("StallIterLimit",
                  OptimGUI.getString("label.StallIteration"),
                  "500*numberOfVariables");

    // Hard-coded simulated annealing functions.

    createAnnealingFcnWidget();
    new DefaultWithRadios("ReannealInterval",
                  OptimGUI.getString("label.ReannealingInterval"),
                  "100");
    FunctionHandle tempExpHandle =
        new FunctionHandle(OptimGUI.getString("choice.tempExp"),
               "@temperatureexp"); 

    FunctionHandle tempBoltzHandle =
        new FunctionHandle(OptimGUI.getString("choice.tempBoltz"),
               "@temperatureboltz"); 

    FunctionHandle tempFastHandle =
        new FunctionHandle(OptimGUI.getString("choice.tempFast"),
               "@temperaturefast"); 

    // br is reused for several fields below. Each FunctionHandle already holds the object it was
    // given, so reassigning br later does not change earlier handles.
    LabeledText br = new LabeledFunctionHandleTextField("TemperatureFcnCustom",
                                        OptimGUI.getString("label.functionName"),
                                        "@YourFcnNameHere");
    FunctionHandle tempCustomHandle =
        new FunctionHandle(OptimGUI.getString("choice.custom"),"CustomFunction",br); 
    FunctionHandle[] temperatureFcnHandles =
    { 
      tempExpHandle,
      tempBoltzHandle,
      tempFastHandle,
      tempCustomHandle
    };
    // The default label and value must name the same handle: choice.tempExp with
    // "@temperatureexp", as in tempExpHandle.
    new OptionComboBoxWithExtraFields("TemperatureFcn",
                      OptimGUI.getString("label.temperatureUpdateFcn"),
                      temperatureFcnHandles,
                      OptimGUI.getString("choice.tempExp"),
                      "@temperatureexp",1); 

    new DefaultWithRadios("InitialTemperature",
                  OptimGUI.getString("label.InitialTemp"),
                  "100");
    FunctionHandle acceptanceNoneHandle =
        new FunctionHandle(OptimGUI.getString("choice.simuAnnealingAccept"),
               "[]"); 
    br = new LabeledFunctionHandleTextField("SAAcceptanceFcnCustom",
                            OptimGUI.getString("label.functionName"),
                            "@YourFcnNameHere");
    FunctionHandle acceptanceCustomHandle =
        new FunctionHandle(OptimGUI.getString("choice.custom"),
             "CustomFunction",br);

    FunctionHandle[] acceptanceFcnHandles =
    { 
      acceptanceNoneHandle,
      acceptanceCustomHandle
    };

    // The extra argument gives the option name (AcceptanceFcn) that this widget stands for.
    new OptionComboBoxWithExtraFields("SAAcceptanceFcn",
                      OptimGUI.getString("label.AcceptanceProbabilityFunction"),
                      acceptanceFcnHandles,
                      OptimGUI.getString("choice.simuAnnealingAccept"),
                      "[]",1,"AcceptanceFcn"); 

    String[] dataTypeLabels =
    {
      OptimGUI.getString("choice.double"),
      OptimGUI.getString("choice.custom")
    };
    String[] dataTypeValues = {"double", "custom"};

    new OptionComboBox("DataType",OptimGUI.getString("label.dataType"),
               dataTypeLabels,dataTypeValues,"double");

    new HybridInterval();

    new DefaultWithRadios("DisplayInterval",
                  OptimGUI.getString("label.displayInterval"),
                  "10");

    new DefaultWithRadios("InitBarrierParam",
                  OptimGUI.getString("label.initBarrierParam"),
                  "0.1");

    new DefaultWithRadios("InitTrustRegionRadius",
                  OptimGUI.getString("label.initTrustRegionRadius"),
                  "sqrt(numberOfVariables)");
    new DefaultWithRadios("ObjectiveLimit",
                  OptimGUI.getString("label.unboundednessThreshold"),
                  "-1e20");

    // Joined with the second line, the default is 2*(numberOfVariables-numberOfEqualities). With
    // 10 variables and 3 equalities that gives 2*7 = 14.
    new DefaultWithRadios("MaxProjCGIter",
                  OptimGUI.getString("label.maxIters"), 
                  "2*(numberOfVariables-...",
                  OptimGUI.getString("prelabel.projectedConjugateGradients"),
                  true).setDefaultStrLine2("numberOfEqualities)");

    new DefaultWithRadios("TolProjCG",
                  OptimGUI.getString("label.relativeTolerance"),
                  "1e-2","",true);
    new DefaultWithRadios("TolProjCGAbs",
                  OptimGUI.getString("label.absoluteTolerance"),
                  "1e-10","",true);

    String[] alwaysHonorLabels =
    {
      OptimGUI.getString("choice.boundsLC"),
      OptimGUI.getString("choice.none")
    };

    String[] alwaysHonorValues = {"bounds", "none"};

    // The label is empty here; the text is set as a prelabel through the chained call instead.
    new OptionComboBox("AlwaysHonorConstraints","",alwaysHonorLabels,
               alwaysHonorValues,"bounds").setPreLabelString
        (OptimGUI.getString("label.constraintsToHonorAtEachIteration"));

    String[] finDiffTypeLabels =
    {
      OptimGUI.getString("choice.forwardLC"),
      OptimGUI.getString("choice.central")
    };

    String[] finDiffTypeValues = {"forward", "central"};

    new OptionComboBox("FinDiffType",OptimGUI.getString("label.finDiffType"), finDiffTypeLabels,
               finDiffTypeValues, "forward","FinDiffType", true).setPreLabelString
        (OptimGUI.getString("label.finiteDifferencesForward"));

    String[] fminconScaleLabels =
    {
      OptimGUI.getString("choice.none"),
      OptimGUI.getString("choice.objAndConstr")
    };

    String[] fminconScaleValues = {"none", "obj-and-constr"};

    new OptionComboBoxWithValidityCheck("FminconScaleProblem","fmincon",
                              OptimGUI.getString("label.scaleProblem"),fminconScaleLabels,
                              fminconScaleValues,"ScaleProblem");

    // lsq solvers scale options

    String[] scaleProblemLabels =
    {
      OptimGUI.getString("choice.none"),
      OptimGUI.getString("choice.jacobian")
    };

    // One pair of arrays serves all three widgets below, so an edit here changes lsqcurvefit,
    // lsqnonlin and fsolve together.
    String[] scaleProblemValues = {"none", "jacobian"};

    // Same choices for lsqcurvefit, lsqnonlin and fsolve, but one widget for each solver.

    new OptionComboBoxWithValidityCheck("LsqcurvefitScaleProblem","lsqcurvefit",
                              OptimGUI.getString("label.scaleProblem"),scaleProblemLabels,
                              scaleProblemValues,"ScaleProblem");

    new OptionComboBoxWithValidityCheck("LsqnonlinScaleProblem","lsqnonlin",
                              OptimGUI.getString("label.scaleProblem"),scaleProblemLabels,
                              scaleProblemValues,"ScaleProblem");
                              
    new OptionComboBoxWithValidityCheck("FsolveScaleProblem","fsolve",
                              OptimGUI.getString("label.scaleProblem"),scaleProblemLabels,
                              scaleProblemValues,"ScaleProblem");

    String[] subproblemLabels =
    {
      OptimGUI.getString("choice.ldlFactorization"),
      OptimGUI.getString("choice.cg")
    };

    String[] subproblemValues = {"ldl-factorization", "cg"};

    new OptionComboBox("SubproblemAlgorithm",OptimGUI.getString("label.subproblemAlgorithm"),
               subproblemLabels,subproblemValues,"ldl-factorization");

    // Population widgets 
    String[] populationTypeLabels =
    {
      OptimGUI.getString("choice.doubleVector"),
      OptimGUI.getString("choice.bitString"),
      OptimGUI.getString("choice.custom")
    };

    String[] populationTypeValues = {"doubleVector", "bitstring", "custom"};

    new OptionComboBox("PopulationType",OptimGUI.getString("option.populationType"),
               populationTypeLabels,populationTypeValues,"doubleVector");

    new DefaultWithRadios("PopulationSize",
                  OptimGUI.getString("option.populationSize"),
                  OptimGUI.getString("option.populationSizeDefault"));

    createCreationFcnWidget();

    new DefaultWithRadios("InitialPopulation",
                  OptimGUI.getString("option.initialPop"),
                  "[]");

    new DefaultWithRadios("InitialScores",
                  OptimGUI.getString("option.initialScores"),
                  "[]");

    new DefaultWithRadios("PopInitRange",
                  OptimGUI.getString("option.initialRange"),
                  "[-10;10]");

    new InteriorPointHessFunction("HessFcn");

    FunctionHandle bfgsHandle =
        new FunctionHandle(OptimGUI.getString("choice.BFGS"),
               "bfgs");
    // Only the L-BFGS handle carries an extra field, with default "10". The BFGS and
    // finite-difference handles carry none.
    br = 
        new LabeledText("Hessianlbfgs",
                        OptimGUI.getString("label.quasiNewtonMemory"),
                        "10");
    FunctionHandle lbfgsHandle =
        new FunctionHandle(OptimGUI.getString("choice.LBFGS"),
               "lbfgs",br);

    FunctionHandle hessianFinDiffHandle =
        new FunctionHandle(OptimGUI.getString("choice.finDiffGrads"),
               "fin-diff-grads");

    // This passes the static field, not `this`. It already refers to this instance only because
    // the constructor assigns it before calling createWidgets. Moving that assignment later would
    // hand HessianFunction null or an older instance.
    HessianFunction hessianFunction = new HessianFunction(optimGUIOptionWidgets);

    FunctionHandle hessianUserSuppliedHandle =
        new FunctionHandle(OptimGUI.getString("choice.userSupplied"),
               "user-supplied",hessianFunction);

    FunctionHandle[] hessianHandles =
    {
      bfgsHandle,
      lbfgsHandle,
      hessianFinDiffHandle,
      hessianUserSuppliedHandle
    };

    new FminconInteriorPointHessian("Hessian",
                        OptimGUI.getString("label.hessianColon")+"             ",
                        hessianHandles,"BFGS");

    FunctionHandle fitnessScalingFcnRank =
         new FunctionHandle(OptimGUI.getString("choice.rank"),
                            "@fitscalingrank");
    FunctionHandle fitnessScalingFcnProp =
         new FunctionHandle(OptimGUI.getString("choice.proportional"),
                            "@fitscalingprop");
    br = new LabeledText("FitnessScalingFcnQuantity",
        OptimGUI.getString("label.quantity"),
        "0.4");
    FunctionHandle fitnessScalingFcnTop =
         new FunctionHandle(OptimGUI.getString("choice.top"),
                            "@fitscalingtop",br);

    br = new LabeledText("FitnessScalingFcnMaxSurvivalRate",
        OptimGUI.getString("label.maxSurvivalRate"),
        "2");
    FunctionHandle fitnessScalingFcnShiftLinear =
         new FunctionHandle(OptimGUI.getString("choice.shiftLinear"),
                            "@fitscalingshiftlinear",br);

    br = new LabeledFunctionHandleTextField(
         "FitnessScalingFcnCustom",
         OptimGUI.getString("label.functionName"),
         "@YourFcnNameHere");
    FunctionHandle fitnessScalingFcnCustom =
         new FunctionHandle(OptimGUI.getString("choice.custom"),
                            "CustomFunction",br);
    FunctionHandle[] fitnessScalingHandles =
    {
      fitnessScalingFcnRank,
      fitnessScalingFcnProp,
      fitnessScalingFcnTop,
      fitnessScalingFcnShiftLinear,
      fitnessScalingFcnCustom
    };
    new OptionComboBoxWithExtraFields("FitnessScalingFcn",OptimGUI.getString("option.scalingFcn"),
        fitnessScalingHandles,OptimGUI.getString("choice.rank"),
        "@fitscalingrank",2);
    
    // GA selection function. There is a GA selection function and a MOGA
    // selection function.
    // Note: MOGA does not have Stochastic Uniform, Remainder, or Roulette as
    // choices.
    
    FunctionHandle selectionFcnStochastic = new FunctionHandle(
            OptimGUI.getString("choice.stochasticUniform"),
            "@selectionstochunif");
    FunctionHandle selectionFcnRemainder = new FunctionHandle(
            OptimGUI.getString("choice.remainder"),
            "@selectionremainder");
    FunctionHandle selectionFcnUniform = new FunctionHandle(
            OptimGUI.getString("choice.uniform"),
            "@selectionuniform");
    FunctionHandle selectionFcnRoulette = new FunctionHandle(
            OptimGUI.getString("choice.roulette"),
            "@selectionroulette");
    br = new LabeledText("GaSelectionFcnTournamentSize",
        OptimGUI.getString("label.tournamentSize"),
        "4");

    FunctionHandle selectionFcnTournament = new FunctionHandle(
            OptimGUI.getString("choice.tournament"),
            "@selectiontournament",br);

    br = new LabeledFunctionHandleTextField(
        "GaSelectionFcnCustom",
        OptimGUI.getString("label.functionName"),
        "@YourFcnNameHere");
    FunctionHandle selectionFcnCustom = new FunctionHandle(
            OptimGUI.getString("choice.custom"),
            "CustomFunction",br);

    FunctionHandle[] selectionFcnHandles = {
            selectionFcnStochastic,
            selectionFcnRemainder,
            selectionFcnUniform,
            selectionFcnRoulette,
            selectionFcnTournament,
            selectionFcnCustom
    };

    // This widget shares the SelectionFcn option with MogaSelectionFcn below. The two differ in
    // their choices and in the tournament size default: "4" here and "2" for MOGA.
    new OptionComboBoxWithExtraFields("GaSelectionFcn",
            OptimGUI.getString("option.selectionFcn"),
            selectionFcnHandles, OptimGUI.getString("choice.stochasticUniform"),
            "@selectionstochunif",2,"SelectionFcn");

    // MOGA Selection Fcn
    br = new LabeledText("MogaSelectionFcnTournamentSize",
        OptimGUI.getString("label.tournamentSize"),
        "2");

    FunctionHandle mogaSelectionFcnTournament = new FunctionHandle(
            OptimGUI.getString("choice.tournament"),
            "@selectiontournament",br);

    br = new LabeledFunctionHandleTextField(
        "MogaSelectionFcnCustom",
        OptimGUI.getString("label.functionName"),
        "@YourFcnNameHere");
    FunctionHandle mogaSelectionFcnCustom = new FunctionHandle(
            OptimGUI.getString("choice.custom"),
            "CustomFunction",br);

    FunctionHandle[] mogaSelectionFcnHandles = {
            mogaSelectionFcnTournament,
            mogaSelectionFcnCustom
    };

    new OptionComboBoxWithExtraFields("MogaSelectionFcn",
            OptimGUI.getString("option.selectionFcn"),
            mogaSelectionFcnHandles, OptimGUI.getString("choice.tournament"),
            "@selectiontournament",2,"SelectionFcn");

    new DefaultWithRadios("EliteCount",
                  OptimGUI.getString("option.eliteCount"),
                  "0.05*PopulationSize");

    // The scalar default 0.8 must lie in the range 0 to 1 given next to it and agree with the text
    // default "0.8".
    new ScalarChooser("CrossoverFraction",OptimGUI.getString("option.crossoverFraction"),
        0.8,0,1,
        "0.8");

    createMutationFcnWidget();
    // One helper builds both crossover widgets. GACrossoverFcn defaults to "[]" under the
    // problem-dependent-default label, and GAMultCrossoverFcn to "@crossoverintermediate".
    createCrossoverFcnWidget("GACrossoverFcn", OptimGUI.getString("choice.useProblemDependentDefault"), "[]");
    createCrossoverFcnWidget("GAMultCrossoverFcn", OptimGUI.getString("choice.intermediate"),"@crossoverintermediate");

    String[] migrationDirectionLabels =
    {
      OptimGUI.getString("choice.forward"),
      OptimGUI.getString("choice.both")
    };

    String[] migrationDirectionValues = {"forward", "both"};

    new OptionComboBox("MigrationDirection",OptimGUI.getString("option.migrationDirection"),
               migrationDirectionLabels,migrationDirectionValues,"forward");

    // The same rule applies here: 0.2 lies within 0 to 1 and matches the text "0.2".
    new ScalarChooser("MigrationFraction", OptimGUI.getString("option.migrationFraction"), 0.2,0,1,
           "0.2");

    new DefaultWithRadios("MigrationInterval",
                  OptimGUI.getString("option.migrationInterval"), 
                  "20");

    new DefaultWithRadios("InitialPenalty",
                  OptimGUI.getString("option.initialPenalty"), 
                  "10"); 
    new DefaultWithRadios("PenaltyFactor",
                  OptimGUI.getString("option.penaltyFactor"), 
                  "100"); 

    String[] nonlinConLabels =
    {
      OptimGUI.getString("choice.nlconAugLag"),
      OptimGUI.getString("choice.nlconPenalty")
    };

    String[] nonlinConValues = {"auglag", "penalty"};

    new OptionComboBox("NonlinConAlgorithm",OptimGUI.getString("label.nonlinConAlgorithm"),
               nonlinConLabels,nonlinConValues,"auglag");

    // Hybrid functions
    FunctionHandle gaHybridFcnNone =
      new FunctionHandle(OptimGUI.getString("choice.none"),
                           "[]");

    // "[  ]" with inner spaces is a different string from "[]", so an exact comparison against
    // "[]" does not match it.
    br = new LabeledText("GAHybridFcnFminsearch",
                OptimGUI.getString("label.optionsColon"),
                "[  ]");
    FunctionHandle fminsearchHybridFcn =
      new FunctionHandle(OptimGUI.getString("choice.gaHybridFminsearch"),
                           "@fminsearch",br);

    br = new LabeledText("GAHybridFcnPatternsearch",
        OptimGUI.getString("label.optionsColon"),
        "[  ]");    
    FunctionHandle patternSearchHybridFcn =
      new FunctionHandle(OptimGUI.getString("choice.gaHybridPatternsearch"),
                           "@patternsearch",
                           br);

    br = new LabeledText("GAHybridFcnFminunc",
                OptimGUI.getString("label.optionsColon"),
                "[  ]"); 
    FunctionHandle fminuncHybridFcn =
      new FunctionHandle(OptimGUI.getString("choice.gaHybridFminunc"),
                           "@fminunc",br);

    br = new LabeledText("GAHybridFcnFmincon",
                OptimGUI.getString("label.optionsColon"),
                "[  ]"); 
    FunctionHandle fminconHybridFcn =
      new FunctionHandle(OptimGUI.getString("choice.gaHybridFmincon"),
                           "@fmincon",br);

    FunctionHandle[] gaHybridFcnHandles =
    {
      gaHybridFcnNone,
      fminsearchHybridFcn,
      patternSearchHybridFcn,
      fminuncHybridFcn,
      fminconHybridFcn
    };

    // GAHybridFcn and MogaHybridFcn both stand for HybridFcn, each with its own list of hybrid
    // solvers.
    new OptionComboBoxWithExtraFields("GAHybridFcn",
                      OptimGUI.getString("option.hybridFcn"),
                      gaHybridFcnHandles,OptimGUI.getString("choice.none"),
                      "[]",2,"HybridFcn"); 
 
    FunctionHandle mogaHybridFunctionNone =
      new FunctionHandle(OptimGUI.getString("choice.none"),
                           "[]");
    br = new LabeledText("MogaHybridFcnFgoalattain",
                OptimGUI.getString("label.optionsColon"),
                "[  ]"); 
    FunctionHandle mogaHybridFunctionFgoalattain =
      new FunctionHandle(OptimGUI.getString("choice.mogaHybridFgoalattain"),
                           "@fgoalattain",br);

    FunctionHandle[] mogaHybridFcnHandles =
    {
      mogaHybridFunctionNone,
      mogaHybridFunctionFgoalattain
    };

    new OptionComboBoxWithExtraFields("MogaHybridFcn",
                      OptimGUI.getString("option.hybridFcn"),
                      mogaHybridFcnHandles,OptimGUI.getString("choice.none"),
                      "[]",2,"HybridFcn"); 

    new DefaultWithRadios("Generations",
                  OptimGUI.getString("option.generations"), 
                  "100*numberOfVariables");
    new DefaultWithRadios("TimeLimit", OptimGUI.getString("option.timeLimit"), 
                  "Inf");
     new DefaultWithRadios("FitnessLimit",
                  OptimGUI.getString("option.fitnessLimit"), 
                  "-Inf");   
    new DefaultWithRadios("StallGenLimit",
                  OptimGUI.getString("option.stallGenerations"), 
                  "50");    
    new DefaultWithRadios("StallTimeLimit",
                  OptimGUI.getString("option.stallTimeLimit"), 
                  "Inf");   
    String[] stallTestLabels =
    {
      OptimGUI.getString("choice.stallTestAverageChange"),
      OptimGUI.getString("choice.stallTestGeometricWeighted")
    };

    String[] stallTestValues = {"averageChange", "geometricWeighted"};

    new OptionComboBox("StallTest",
               OptimGUI.getString("label.stallTest"),
               stallTestLabels,stallTestValues,"averageChange");

    // This stores "1" and "0" rather than "on" and "off". It writes to the UseParallel option, not
    // to one named after the widget.
    new OptionCheckBox("OptimUseParallel",
                   OptimGUI.getString("label.evaluateInParallel"),
                   "1","0",false,true,"UseParallel");  

    String[] vectorizedLabels =
    {
      OptimGUI.getString("choice.inSerial"),
      OptimGUI.getString("choice.vectorized")
    };

    // "off" stands for evaluation in serial and "on" for vectorized evaluation, index-matched with
    // the labels above.
    String[] vectorizedValues = {"off", "on"};

    new OptionComboBox("Vectorized",
               OptimGUI.getString("label.evaluateFitnessConstraintFunctions"),
               vectorizedLabels,vectorizedValues,"off");
    new VectorizeParallelOptionComboBox();

    // Pattern search widgets

    String[] pollMethodLabels =
    {
      OptimGUI.getString("option.GPSbasis2N"),
      OptimGUI.getString("option.GPSbasisNp1"),
      OptimGUI.getString("option.GSSbasis2N"),
      OptimGUI.getString("option.GSSbasisNp1"),
      OptimGUI.getString("option.MADSbasis2N"),
      OptimGUI.getString("option.MADSbasisNp1")
    };

    String[] pollMethodValues = {"GPSPositiveBasis2N", "GPSPositiveBasisNp1", "GSSPositiveBasis2N",
                             "GSSPositiveBasisNp1",    "MADSPositiveBasis2N","MADSPositiveBasisNp1"};

    new OptionComboBox("PollMethod",
               OptimGUI.getString("label.PollMethod"),
               pollMethodLabels,
               pollMethodValues,"GPSPositiveBasis2N");

    String[] completePollLabels =
    {
      OptimGUI.getString("choice.off"),
      OptimGUI.getString("choice.on")
    };
    String[] completePollValues = {"off", "on"};

    new OptionComboBox("CompletePoll",
               OptimGUI.getString("label.CompletePoll"),
               completePollLabels,completePollValues,"off");

    String[] pollingOrderLabels =
    {
      OptimGUI.getString("option.consecutive"),
      OptimGUI.getString("option.random"),
      OptimGUI.getString("option.success")
    };

    String[] pollingOrderValues = {"Consecutive", "Random", "Success"};

    new OptionComboBox("PollingOrder",
               OptimGUI.getString("label.PollingOrder"),
               pollingOrderLabels,pollingOrderValues,"Consecutive");
    String[] completeSearchLabels =
    {
      OptimGUI.getString("choice.off"),
      OptimGUI.getString("choice.on")
    };

    String[] completeSearchValues = {"off", "on"};

    new OptionComboBox("CompleteSearch",
               OptimGUI.getString("label.CompleteSearch"),
               completeSearchLabels,completeSearchValues,"off");

    // Search method choices

    FunctionHandle searchHandleNone =
      new FunctionHandle(OptimGUI.getString("choice.none"),
                         "[]"); 
    // Search handle values carry a leading "@", while the PollMethod values above use the same
    // names without it.
    FunctionHandle searchHandleGpsBasis2n =
      new FunctionHandle(OptimGUI.getString("option.GPSbasis2N"),
                         "@GPSPositiveBasis2N"); 
    FunctionHandle searchHandleGpsBasisNp1 =
      new FunctionHandle(OptimGUI.getString("option.GPSbasisNp1"),
                         "@GPSPositiveBasisNp1"); 
    FunctionHandle searchHandleGssBasis2n =
      new FunctionHandle(OptimGUI.getString("option.GSSbasis2N"),
                         "@GSSPositiveBasis2N"); 
    FunctionHandle searchHandleGssBasisNp1 =
      new FunctionHandle(OptimGUI.getString("option.GSSbasisNp1"),
                         "@GSSPositiveBasisNp1"); 
    FunctionHandle searchHandleMadsBasis2n =
      new FunctionHandle(OptimGUI.getString("option.MADSbasis2N"),
                         "@MADSPositiveBasis2N"); 
    FunctionHandle searchHandleMadsBasisNp1 =
      new FunctionHandle(OptimGUI.getString("option.MADSbasisNp1"),
                         "@MADSPositiveBasisNp1");
   
    // The GA, Latin hypercube and Nelder-Mead search handles each take two extra fields, passed as
    // br and br2. Both variables are reassigned before each new handle.
    br = new LabeledText("SearchMethodGAIterationLimit",
        OptimGUI.getString("label.iterationLimit"),
        "1");
    LabeledText br2 = new LabeledText("SearchMethodGAOptions",
       OptimGUI.getString("option.options"),
        "[]");
    FunctionHandle searchHandleGA =
      new FunctionHandle(OptimGUI.getString("label.ga"),
                         "@searchga",
                         br,
                         br2);
             
    br = new LabeledText("SearchMethodLhsIterationLimit",
        OptimGUI.getString("label.iterationLimit"),
        "1");
    br2 = new LabeledText("SearchMethodDesignLevel",
        OptimGUI.getString("label.designLevel"),
        "15*numberOfVariables");
    FunctionHandle searchHandleLHS = 
      new FunctionHandle(OptimGUI.getString("label.lhs"),
                         "@searchlhs",
                         br,br2);

    br = new LabeledText("SearchMethodNMIterationLimit",
        OptimGUI.getString("label.iterationLimit"),
        "1");
    br2 = new LabeledText("SearchMethodNMOption",
        OptimGUI.getString("option.options"),
        "[]");
    FunctionHandle searchHandleNM = 
      new FunctionHandle(OptimGUI.getString("label.nelderMead"),
                         "@searchneldermead",
                         br,br2);
    
    // Custom search function
    br2 = new LabeledFunctionHandleTextField("SearchMethodCustom",
                                OptimGUI.getString("label.functionName"),
                                "@YourFcnNameHere");
     
    FunctionHandle searchHandleCustom = 
      new FunctionHandle(OptimGUI.getString("choice.custom"),
                         "CustomFunction",br2);
    FunctionHandle[] searchMethodHandles =
    {
      searchHandleNone,
      searchHandleGpsBasis2n,
      searchHandleGpsBasisNp1,
      searchHandleGssBasis2n,
      searchHandleGssBasisNp1,
      searchHandleMadsBasis2n,
      searchHandleMadsBasisNp1,
      searchHandleGA,
      searchHandleLHS,
      searchHandleNM,
      searchHandleCustom
    };
    // The default choice.none with "[]" matches searchHandleNone at the head of the list.
    new OptionComboBoxWithExtraFields("SearchMethod", OptimGUI.getString("label.SearchMethod"), searchMethodHandles,
        OptimGUI.getString("choice.none"),"[]",4);

    new DefaultWithRadios("InitialMeshSize",
                  OptimGUI.getString("label.InitialMeshSize"),
                  "1.0");
 
    new DefaultWithRadios("MaxMeshSize",
                  OptimGUI.getString("label.MaxMeshSize"), 
                  "Inf");

    String[] meshAcceleratorLabels =
    {
      OptimGUI.getString("choice.off"),
      OptimGUI.getString("choice.on")
    };
    String[] meshAcceleratorValues = {"off", "on"};

    new OptionComboBox("MeshAccelerator",
               OptimGUI.getString("label.Accelerator"),
               meshAcceleratorLabels,meshAcceleratorValues,"off");
    String[] meshRotateLabels =
    {
      OptimGUI.getString("choice.on"),
      OptimGUI.getString("choice.off")
    };
    // This list puts "on" first, unlike the off-first lists around it; the default "on" must still
    // be one of the values.
    String[] meshRotateValues = {"on", "off"};

    new OptionComboBox("MeshRotate",
               OptimGUI.getString("label.MeshRotate"),
               meshRotateLabels, meshRotateValues,"on");

    String[] scaleMeshLabels =
    {
      OptimGUI.getString("choice.on"),
      OptimGUI.getString("choice.off")
    };
    String[] scaleMeshValues = {"on", "off"};

    new OptionComboBox("ScaleMesh",
               OptimGUI.getString("label.ScaleVariable"),
               scaleMeshLabels,scaleMeshValues,"on");
    new DefaultWithRadios("MeshExpansion",
                  OptimGUI.getString("label.MeshExpandFactor"),
                  "2.0");

    new DefaultWithRadios("MeshContraction",
                  OptimGUI.getString("label.MeshContractFactor"),
                  "0.5");
    String[] cacheLabels =
    {
      OptimGUI.getString("choice.off"),
      OptimGUI.getString("choice.on")
    };
    String[] cacheValues = {"off", "on"};

    new OptionComboBox("Cache",
               OptimGUI.getString("label.Cache"),
               cacheLabels,cacheValues,"off");

    new DefaultWithRadios("CacheTol",
                  OptimGUI.getString("label.CacheTol"),
                  "eps");
    new DefaultWithRadios("CacheSize",
                  OptimGUI.getString("label.CacheSize"),
                  "1e4");
    new DefaultWithRadios("TolMesh",
                  OptimGUI.getString("label.MeshTolerance"),
                  "1e-6");
    new DefaultWithRadios("TolBind",
                  OptimGUI.getString("label.BindTolerance"),
                  "1e-3");
    // end pattern search widgets

    setDisplayStrings(new String[] {
        "trust-region-reflective",
        OptimGUI.getString("choice.trustRegionReflective"),      
        "none",
        OptimGUI.getString("choice.none"),
        "obj-and-constr",
        OptimGUI.getString("choice.objAndConstr"),
        "bfgs",
        getDisplayString("bfgs"),
        "user-supplied",
        OptimGUI.getString("choice.userSupplied")
        });
  }

}
