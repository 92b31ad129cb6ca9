package com.mathworks.toolbox.optim;

import com.mathworks.toolbox.optim.widgets.LabeledFunctionHandleTextField;
import java.awt.Insets;
import java.util.HashMap;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSlider;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.optim.widgets.OptimGUITextField;
import java.awt.dnd.DropTargetDropEvent;
import javax.swing.ButtonGroup;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.toolbox.optim.widgets.FunctionHandleTextField;
import java.awt.dnd.DropTargetAdapter;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;
import java.util.Vector;
import javax.swing.Box;
import com.mathworks.mwswing.MJComboBox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import com.mathworks.mwswing.MJOptionPane;
import java.text.MessageFormat;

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
     * Passes "Display" as the option key, so every DisplayV widget reads and writes the single
     * Display field, whatever the widget's own name is. Only the list of values offered differs
     * from one DisplayV widget to the next.
     */
    public DisplayOption(String name, String label, String[] labels, String[] values, String defaultValue)
    {
      super(name,label,labels,values,defaultValue,"Display");
    }

    /**
     * Runs on a solver change. It shows the Display value already held in the models if this
     * widget offers it, and otherwise returns the combo to its own default.
     */
    @Override
    public void solverChangedAction(String solver)
    {
      // Reads the complete option model rather than a passed table, so the choice reflects
      // whatever Display the models hold at the moment the solver switches.
      String displayValue = OptimGUIOptionWidgets.this.models.getCompleteOptionModelValue("Display");
      // "[]" means no explicit Display. setDefault ignores its argument and selects the entry for
      // this widget's default value. If that changes the selection, the combo listener writes "[]"
      // back, because the default value maps to "[]".
      if (displayValue.equals("[]"))
      {
        setDefault("");
      }
      else if (isOptionValid(displayValue))
      {
        // optionToComboEntry turns a stored value into its label; for example "iter" becomes the
        // localized iterative label. setSelectedItem fires the listener, so the same value is
        // written back when the selection changes.
        getCombo().setSelectedItem(optionToComboEntry(displayValue));
      }
      else
      {
        // Reached for values outside this widget's list. DisplayV2 offers only off, notify, final
        // and iter, so a Display of "iter-detailed" arrives here and the default entry is selected
        // in its place.
        setDefault("");
      }
    }
  }

  /**
   * Owning GUI. It supplies the run mode, the height of cooperative widgets, the busy and updating
   * flags and the results area used for messages. cleanup sets it to null.
   */
  private OptimGUI optimGUI;

  /**
   * Every widget built by createWidgets, keyed by widget key. The OptimGUIOption constructor
   * inserts each widget itself, so a later widget with the same key replaces the earlier one.
   * resetDefaults, cleanup and getOption all work from this map.
   */
  private HashMap<String, OptimGUIOption> allOptionWidgets = new HashMap<>();

  // displayStrings stores pairs of items that define what choices
  // need to be displayed differently in the GUI than they are in the optim file.
  HashMap<String, String> displayStrings = new HashMap<>();

  /**
   * Panels owner. It gives access to the solver list, and so to the selected solver and its name,
   * and it is the parent component for message dialogs.
   */
  private OptimGUIPanels optimGUIPanels;
  /**
   * Shared option models. Widgets write into them with putValueToOptionModels and read back with
   * getModelValue or getCompleteOptionModelValue.
   */
  private OptimGUIModels models;

  /**
   * Last constructed instance, returned by getOptimGUIOptionWidgets. It is null before the
   * constructor runs and again after cleanup.
   */
  private static OptimGUIOptionWidgets optimGUIOptionWidgets = null;

  /**
   * Insets are given as top, left, bottom, right in pixels. initialInsets puts a row's leading
   * label 10 pixels from the left edge with a 5-pixel gap below the row. internalInsets separates
   * the middle columns, and finalInsets leaves 10 pixels on the right of the trailing, stretching
   * component.
   */
  private Insets initialInsets = new Insets(0,10,5,0);
  private Insets initialCheckBoxInsets = new Insets(0,5,5,0);
  /**
   * Indented variants used when a widget's bIndent flag is set: a label is pushed 28 pixels in and
   * a check box 25. Both keep the 5-pixel gap below.
   */
  private Insets initialIndentInsets = new Insets(0,28,5,0);
  private Insets initialIndentCheckBoxInsets = new Insets(0,25,5,0);
  private Insets internalInsets = new Insets(0,2,5,0);
  private Insets finalInsets = new Insets(0,5,5,10);
  /**
   * Pre-label rows have no bottom gap, so the pre-label sits tight above the row it introduces.
   */
  private Insets preLabelInitialInsets = new Insets(0,10,0,0);

  /**
   * Builds every widget before returning. The three assignments before createWidgets are needed by
   * it, so they must stay ahead of that call.
   */
  public OptimGUIOptionWidgets(OptimGUI optimGUI, OptimGUIPanels optimGUIPanels)
  {
    // Must be set first: the spacer sizing in the extra-field combo boxes calls
    // optimGUI.getCoopWidgetHeight while createWidgets runs.
    this.optimGUI = optimGUI;
    this.optimGUIPanels = optimGUIPanels;
    // Published before createWidgets, which passes this static value to the HessianFunction widget
    // behind the user-supplied Hessian choice.
    optimGUIOptionWidgets = this;
    // Widget listeners and load methods call models, so the models are fetched before any widget
    // exists.
    models = OptimGUIModels.getOptimGUIModels();
    createWidgets();
  }

  /**
   * Drops this object's references, asks each widget to detach its own listeners, and then empties
   * the map. After this call the static accessor returns null.
   */
  public void cleanup()
  {
    optimGUI = null;
    optimGUIPanels = null;
    optimGUIOptionWidgets = null;
    models = null;
    for (OptimGUIOption widget : allOptionWidgets.values()) {
      widget.cleanup();
    }
    allOptionWidgets.clear();
  }

  /**
   * This takes a flat array of key/value pairs and steps two at a time: {"none", label} stores
   * label under "none". The length must be even, or reading args[i+1] for the last key throws
   * ArrayIndexOutOfBoundsException. A repeated key keeps the last value.
   */
  public void setDisplayStrings(String[] args)
  {
    for (int i=0; i < args.length; i++, i++) {
      displayStrings.put(args[i],args[i+1]);
    }
  }

  /**
   * Maps an option value to the label shown to users, falling back to the value itself. For
   * example, "bfgs" returns the BFGS choice label registered at the end of createWidgets, while an
   * unregistered value such as "sqp" comes back unchanged. The incompatibility messages are built
   * with it.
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
   * Static access to the instance set by the constructor. Callers get null before construction and
   * after cleanup.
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
    // Each constructor registers its widget in allOptionWidgets through the OptimGUIOption base
    // constructor, so the returned references need not be kept.
    new FminuncDerivComboBox("FminuncDerivatives");
    // DerivativeComboBox arguments: the widget key, the label of the non-approximated choice, and
    // the option field that receives "on" or "[]". The key and the field differ here; for example,
    // FsolveDerivatives writes Jacobian.
    new DerivativeComboBox("FminimaxDerivatives",OptimGUI.getString("choice.Grad"),"GradObj");
    new DerivativeComboBox("FsolveDerivatives",OptimGUI.getString("choice.Jacob"),"Jacobian");
    new DerivativeComboBox("GradConstr",OptimGUI.getString("choice.GradNonL"),"GradConstr");

    // DefaultWithRadios takes a key, a label and the text shown after 'use default'. That text is
    // only displayed; choosing the default radio writes "[]" to the models.
    new DefaultWithRadios("MaxIter",OptimGUI.getString("label.maxIter"),"400");
    new DefaultWithRadios("MaxFunEvals",OptimGUI.getString("label.maxFunEvals"),"100*numberOfVariables");
    new DefaultWithRadios("MaxNodes",OptimGUI.getString("label.maxNotes"),"1000*numberOfVariables");

    // The default texts are display strings. An expression such as "100*numberOfVariables" is
    // shown to the user and never evaluated here.
    new DefaultWithRadios("MaxTime",OptimGUI.getString("label.timeLimit"),"7200");

    new DefaultWithRadios("TolX",OptimGUI.getString("label.xTol"),"1e-6");
    new DefaultWithRadios("TolFun",OptimGUI.getString("label.funTol"),"1e-6");
    new DefaultWithRadios("TolCon",OptimGUI.getString("label.tolCon"),"1e-6");

    // Checkboxes
    String funValLabel = OptimGUI.getString("checkbox.errorInfNanComplex");

    // When checked, FunValCheck receives "on"; when unchecked, "off". The box starts unchecked,
    // and loading "[]" returns it to that state.
    new OptionCheckBox("FunValCheck",funValLabel,"on","off",false);

    String[] fminconAlgorithmLabels =
    {
      OptimGUI.getString("choice.interiorPoint"),
      OptimGUI.getString("choice.sqp"),
      OptimGUI.getString("choice.activeSet"),
      OptimGUI.getString("choice.trustRegionReflective")
    };
    String[] fminconAlgorithmValues = {"interior-point", "sqp", "active-set", "trust-region-reflective"};

    // The solver name decides when an invalid Algorithm value is replaced: only while fmincon is
    // the selected solver. Several widgets share the Algorithm field, one per solver, each with
    // its own list of values and its own default.
    new OptionComboBoxWithValidityCheck("FminconAlgorithm","fmincon",
                          OptimGUI.getString("label.algorithm"),fminconAlgorithmLabels,
                          fminconAlgorithmValues,"Algorithm","interior-point");

    String[] fminuncAlgorithmLabels = {OptimGUI.getString("choice.quasiNewton"),OptimGUI.getString("choice.trustRegion")};
    String[] fminuncAlgorithmValues = {"quasi-newton","trust-region"};

    // For fminunc the two values are quasi-newton, the default, and trust-region. The derivative
    // widget for fminunc adds or removes its third entry according to these same values.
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

    // One least-squares algorithm widget each for lsqcurvefit and lsqnonlin. The second argument
    // is used when deciding whether to report an incompatible Algorithm.
    new LsqAlgorithmComboBox("LsqcurvefitAlgorithm","lsqcurvefit");
    new LsqAlgorithmComboBox("LsqnonlinAlgorithm","lsqnonlin");
    // Linprog and fsolve use dedicated algorithm widgets with their own mappings to Algorithm and
    // LargeScale.
    new LinprogAlgorithmComboBox("LinprogAlgorithm");
    new FsolveAlgorithmComboBox("FsolveAlgorithm");

    new OptionCheckBox("DerivativeCheck",OptimGUI.getString("checkbox.validateUserSupplied"),
               "on", "off", false);
    new DefaultWithRadios("JacobPattern",OptimGUI.getString("label.jacobSparse"),"sparse(ones(Jrows,Jcols))");
    new DefaultWithRadios("JacobMult",OptimGUI.getString("label.jacobMult"),OptimGUI.getString("label.noMultiplyFun"));
    new DefaultWithRadios("HessPattern",OptimGUI.getString("label.hessSparse"),"sparse(ones(numberOfVariables))");
    new DefaultWithRadios("HessMult",OptimGUI.getString("label.hessMult"),OptimGUI.getString("label.noMultiplyFun"));
    // Five-argument form with an empty pre-label and bIndent true, so the label starts 28 pixels
    // in and the row reads as part of the group above it.
    new DefaultWithRadios("DiffMinChange",OptimGUI.getString("label.minimumPerturb"),"0","",true);
    new DefaultWithRadios("DiffMaxChange",OptimGUI.getString("label.maximumPerturb"),"Inf","",true);
    new DefaultWithRadios("FinDiffRelStep",OptimGUI.getString("label.perturbationFactor"),
                  "sqrt(eps)*ones(numberOfVariables,1)","",true);
    // PrecondBandWidth combines two radios and a field, and writes either "Inf" or the band-width
    // text.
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

    // Plain combo: selecting BFGS writes "[]" because "bfgs" is the default value, and the other
    // choices write their own values.
    new OptionComboBox("HessUpdate",OptimGUI.getString("label.hessUpdate"),
               hessUpdateLabels,hessUpdateValues,"bfgs");

    // RelLineSrchBnd gets a pre-label row above an indented label. Its companion
    // RelLineSrchBndDuration has an empty main label and an indented pre-label.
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
    // Must be called before the widget is laid out, because addToPanel reads the flag when
    // choosing the pre-label insets.
    rb.setIndentPrelabel(true);

    // Note the order of option combo boxes with display strings must be the same in
    // the lists of strings that get/set the option.

    String[] meritFunctionLabels =
    {
      OptimGUI.getString("choice.multiobj"),
      OptimGUI.getString("choice.singleobj")
    };
    String[] meritFunctionValues = {"multiobj", "singleobj"};

    // The label and value arrays are parallel: combo index i writes meritFunctionValues[i].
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
    // Empty label with a pre-label: the pre-label row carries the explanatory text, and the main
    // row shows only the radios and the field.
    new DefaultWithRadios("MinAbsMax",
                  "", 
                  "0",
                  OptimGUI.getString("label.numberOfObjsToMinimizeMaxAbsVal"));
    new DefaultWithRadios("GoalsExactAchieve",
                  OptimGUI.getString("label.goalsExactAchieve"), 
                  "0");

    new DefaultWithRadios("MaxPCGIter",
                  OptimGUI.getString("label.maxIters"), 
                  "max(1,floor(numberOfVariables/2))",
                  OptimGUI.getString("label.preconConjugateGradient"),
                  true);
    new DefaultWithRadios("TolPCG",
                  OptimGUI.getString("label.tol"),
                  "0.1","",true);
    // The default text is split over two lines. setDefaultStrLine2 adds an extra row under the
    // default radio, and it must be chained here, before the widget is laid out.
    new DefaultWithRadios("MaxSQPIter",
                  OptimGUI.getString("label.SQPMaxIter"),
                  "10*max(numberOfVariables,...").setDefaultStrLine2("numberOfInequalities+numberOfBounds)");
    new DefaultWithRadios("TolConSQP",
                  OptimGUI.getString("label.SQPConTol"),
                  "1e-6");

    // updateGUIOptionsAndResetModel looks up key PlotFcns and casts the result to PlotFunctions,
    // so this widget has to stay that class under this key.
    new PlotFunctions("PlotFcns");

    // Two independent output widgets, one for each field name. Each wraps its text in braces when
    // writing.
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

    // DisplayV1 to V4 and V7 are all DisplayOption instances writing Display. Each offers a
    // different subset of values, and "off" is the default of every one of them.
    new DisplayOption("DisplayV1",OptimGUI.getString("label.levelOfDisplay"),
              displayV1Labels,displayV1Values,"off");

    String[] displayV2Labels=
    {
      OptimGUI.getString("choice.off"),
      OptimGUI.getString("choice.notify"),
      OptimGUI.getString("choice.final"),
      OptimGUI.getString("choice.iterative")
    };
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

    // These Display widgets change their entries with the chosen algorithm. DisplayV6 is built
    // with three fixed entries.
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
    // FunctionHandle takes a choice label, a function name and optional parameter widgets. With no
    // parameters, the function name is the value written.
    FunctionHandle tempExpHandle =
        new FunctionHandle(OptimGUI.getString("choice.tempExp"),
               "@temperatureexp"); 

    FunctionHandle tempBoltzHandle =
        new FunctionHandle(OptimGUI.getString("choice.tempBoltz"),
               "@temperatureboltz"); 

    FunctionHandle tempFastHandle =
        new FunctionHandle(OptimGUI.getString("choice.tempFast"),
               "@temperaturefast"); 

    // br is reused for each parameter widget. Each instance is captured by the FunctionHandle
    // built right after it, so reassigning br later does not affect earlier handles.
    CooperativeWidget br = new LabeledFunctionHandleTextField("TemperatureFcnCustom",
                                        OptimGUI.getString("label.functionName"),
                                        "@YourFcnNameHere");
    // "CustomFunction" marks a custom entry. Its value is the text of its single parameter field,
    // not a fixed function name.
    FunctionHandle tempCustomHandle =
        new FunctionHandle(OptimGUI.getString("choice.custom"),"CustomFunction",br); 
    FunctionHandle[] temperatureFcnHandles =
    { 
      tempExpHandle,
      tempBoltzHandle,
      tempFastHandle,
      tempCustomHandle
    };
    // The last argument, 1, reserves one row below the combo for parameter widgets, which is
    // enough for the custom function field. Writing "@temperatureexp" is turned into "[]" because
    // it equals the default value.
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

    // The values double and custom must match the controlling values given to the AnnealingFcn
    // widget, which switches its list according to DataType.
    String[] dataTypeLabels =
    {
      OptimGUI.getString("choice.double"),
      OptimGUI.getString("choice.custom")
    };
    String[] dataTypeValues = {"double", "custom"};

    new OptionComboBox("DataType",OptimGUI.getString("label.dataType"),
               dataTypeLabels,dataTypeValues,"double");

    // HybridInterval has a fixed key and takes no arguments. It writes "end", "never" or an
    // interval number.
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

    // The chained call splits the long default text over two lines, as for MaxSQPIter.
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

    // Empty main label with a pre-label set afterwards. setPreLabelString returns nothing, so it
    // can only come last in the chain, and it must run before addToPanel.
    new OptionComboBox("AlwaysHonorConstraints","",alwaysHonorLabels,
               alwaysHonorValues,"bounds").setPreLabelString
        (OptimGUI.getString("label.constraintsToHonorAtEachIteration"));

    String[] finDiffTypeLabels =
    {
      OptimGUI.getString("choice.forwardLC"),
      OptimGUI.getString("choice.central")
    };

    String[] finDiffTypeValues = {"forward", "central"};

    // Seven-argument form: option key FinDiffType and bIndent true, so the label is indented under
    // its pre-label.
    new OptionComboBox("FinDiffType",OptimGUI.getString("label.finDiffType"), finDiffTypeLabels,
               finDiffTypeValues, "forward","FinDiffType", true).setPreLabelString
        (OptimGUI.getString("label.finiteDifferencesForward"));

    String[] fminconScaleLabels =
    {
      OptimGUI.getString("choice.none"),
      OptimGUI.getString("choice.objAndConstr")
    };

    String[] fminconScaleValues = {"none", "obj-and-constr"};

    // Six-argument form: the default becomes the first value, "none".
    new OptionComboBoxWithValidityCheck("FminconScaleProblem","fmincon",
                              OptimGUI.getString("label.scaleProblem"),fminconScaleLabels,
                              fminconScaleValues,"ScaleProblem");

    // lsq solvers scale options

    String[] scaleProblemLabels =
    {
      OptimGUI.getString("choice.none"),
      OptimGUI.getString("choice.jacobian")
    };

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

    // The values doubleVector, bitstring and custom are the controlling values on which
    // CreationFcn, MutationFcn and both crossover widgets switch their lists. Renaming one breaks
    // the lookup in getControllingValueAndOptions.
    new OptionComboBox("PopulationType",OptimGUI.getString("option.populationType"),
               populationTypeLabels,populationTypeValues,"doubleVector");

    new DefaultWithRadios("PopulationSize",
                  OptimGUI.getString("option.populationSize"),
                  OptimGUI.getString("option.populationSizeDefault"));

    // Built after PopulationType. Through setControllingOption the creation widget registers
    // interest in PopulationType changes.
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

    // One widget edits both HessFcn and HessMult: a radio picks which of the two receives the
    // text.
    new InteriorPointHessFunction("HessFcn");

    FunctionHandle bfgsHandle =
        new FunctionHandle(OptimGUI.getString("choice.BFGS"),
               "bfgs");
    // LabeledText holds the memory size that is shown only when L-BFGS is chosen.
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

    // The user-supplied Hessian parameter widget receives this instance through the static field
    // set in the constructor.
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

    // The Hessian widget's label is padded with trailing spaces. Its four choices write bfgs, an
    // L-BFGS form, fin-diff-grads and user-supplied.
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
    // Two extra rows cover the single parameter of Top or Shift linear, or the custom field.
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

    // The GA and MOGA selection widgets both write the SelectionFcn field, under different widget
    // keys and with different choice lists.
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

    // ScalarChooser takes a name, a label, the starting value 0.8, the lower bound 0, the upper
    // bound 1 and the default text. The slider spans that range.
    new ScalarChooser("CrossoverFraction",OptimGUI.getString("option.crossoverFraction"),
        0.8,0,1,
        "0.8");

    // Mutation first, then two crossover widgets. The crossover helper prefixes its parameter
    // widget names with the widget name, so the two calls produce distinct widgets.
    createMutationFcnWidget();
    // GACrossoverFcn defaults to the problem-dependent entry "[]"; GAMultCrossoverFcn defaults to
    // intermediate crossover.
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

    // The GA and MOGA hybrid widgets both write HybridFcn. Their parameter field names differ, so
    // each keeps its own options text.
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

    // OptimUseParallel writes "1" or "0" to UseParallel and is indented. The seven-argument form
    // supplies the field key, which differs from the widget name.
    new OptionCheckBox("OptimUseParallel",
                   OptimGUI.getString("label.evaluateInParallel"),
                   "1","0",false,true,"UseParallel");  

    String[] vectorizedLabels =
    {
      OptimGUI.getString("choice.inSerial"),
      OptimGUI.getString("choice.vectorized")
    };

    String[] vectorizedValues = {"off", "on"};

    // Vectorized has its own combo, and VectorizeParallelOptionComboBox writes both Vectorized and
    // UseParallel from a single choice.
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
   
    // The GA search choice carries two parameter widgets, held in br and br2, as do the LHS and
    // Nelder-Mead choices below.
    br = new LabeledText("SearchMethodGAIterationLimit",
        OptimGUI.getString("label.iterationLimit"),
        "1");
    CooperativeWidget br2 = new LabeledText("SearchMethodGAOptions",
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
    // Four extra rows. The spacer array holds exactly four labels, so four is the most
    // numExtraRows can be.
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
        OptimGUI.getString("choice.BFGS"),
        "user-supplied",
        OptimGUI.getString("choice.userSupplied")
        });
  }

    /**
     * Combo box strings, values and defaults that apply while a controlling
     * option has a given value.
     */
    public class ControllingValueAndOptions {
        /**
         * The value of the controlling option for which this entry applies, for example
         * "bitstring" of PopulationType.
         */
        private String controllingValue;
        /**
         * Combo labels offered under that controlling value; parallel to comboValues, index by
         * index.
         */
        private String[] comboStrings;
        /**
         * Option values matching comboStrings. isCompatibleOption checks model values against
         * these, and custom entries use the placeholder handle text.
         */
        private String[] comboValues;
        /**
         * The value treated as the default under this controller; VariableComboBox.actionPerformed
         * writes "[]" instead of it.
         */
        private String defaultValue;
        /**
         * Label of the default choice. It appears as the replacement in incompatibility messages,
         * and selectedWasADefault compares against it.
         */
        private String defaultString;

        /**
         * The arrays are stored as passed, without copying.
         */
        public ControllingValueAndOptions(String controllingValue, String[] comboStrings, String[] comboValues,
                String defaultValue, String defaultString) {
            this.controllingValue = controllingValue;
            this.comboStrings = comboStrings;
            this.comboValues = comboValues;
            this.defaultValue = defaultValue;
            this.defaultString = defaultString;
        }

        public String getControllingValue() {
            return controllingValue;
        }

        public String[] getComboStrings() {
            return comboStrings;
        }

        public String[] getComboValues() {
            return comboValues;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getDefaultString() {
            return defaultString;
        }
    }

    /**
     * Set up the 'CreationFcn' option
     */
    private void createCreationFcnWidget() {

        // Set up components used in combo box
        LabeledFunctionHandleTextField creationFcnCustom =
            new LabeledFunctionHandleTextField(
                    "CreationFcnCustom",
                    OptimGUI.getString("label.functionName"),
                    "@YourFcnNameHere");
        // The full set of handles. The combo's items are later replaced according to
        // PopulationType, but each label offered must match a handle label, or comboListenerAction
        // keeps the previous handle.
        FunctionHandle [] handles = {
            new FunctionHandle(OptimGUI.getString("choice.useProblemDependentDefault"), "[]"),
            new FunctionHandle(OptimGUI.getString("choice.uniform"), "@gacreationuniform"),
            new FunctionHandle(OptimGUI.getString("choice.feasiblePopulation"), "@gacreationlinearfeasible"),
            new FunctionHandle(OptimGUI.getString("choice.nonlinFeasPopulation"), "@gacreationnonlinearfeasible"),
            new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", creationFcnCustom)};

        // Create the GUI combo box
        VariableComboBox creationFcn =
            new VariableComboBox(
                    "CreationFcn",
                    OptimGUI.getString("option.creationFcn"),
                    handles,
                    OptimGUI.getString("choice.useProblemDependentDefault"),
                    1,
                    "CreationFcn");

        // Save the controlled values
        String[] comboStringsForDouble = {
                OptimGUI.getString("choice.useProblemDependentDefault"),
                OptimGUI.getString("choice.uniform"),
                OptimGUI.getString("choice.feasiblePopulation"),
                OptimGUI.getString("choice.nonlinFeasPopulation"),
                OptimGUI.getString("choice.custom")};
        // Parallel to comboStringsForDouble, index by index. The last entry stands for the custom
        // choice.
        String[] comboValuesForDouble = {
                "[]",
                "@gacreationuniform",
                "@gacreationlinearfeasible",
                "@gacreationnonlinearfeasible",
                "@YourFcnNameHere"};
        // Applies while PopulationType is "doubleVector". Its default is "[]", shown with the
        // problem-dependent label.
        ControllingValueAndOptions uniformDOUBLE = new ControllingValueAndOptions("doubleVector",
                                                                                  comboStringsForDouble,
                                                                                  comboValuesForDouble,
                                                                                  "[]",
                                                                                  OptimGUI.getString("choice.useProblemDependentDefault"));

        String[] comboStringsForBit = {
                OptimGUI.getString("choice.uniform"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForBit = {
                "@gacreationuniform",
                "@YourFcnNameHere"};
        // Bit strings allow only uniform and custom creation. Uniform is the default there, so
        // under bitstring, writing "@gacreationuniform" becomes "[]".
        ControllingValueAndOptions uniformBIT = new ControllingValueAndOptions("bitstring",
                                                                               comboStringsForBit,
                                                                               comboValuesForBit,
                                                                               "@gacreationuniform",
                                                                               OptimGUI.getString("choice.uniform"));

        String[] comboStringsForCustom = {
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForCustom = {
                "@YourFcnNameHere"};
        // A custom population type offers only the custom function, which is also its default.
        ControllingValueAndOptions uniformCUSTOM = new ControllingValueAndOptions("custom",
                                                                                 comboStringsForCustom,
                                                                                 comboValuesForCustom,
                                                                                 "@YourFcnNameHere",
                                                                                 OptimGUI.getString("choice.custom"));

        // Must be set before anything calls getControllingValueAndOptions, such as setDefault,
        // updateGUI or a PopulationType change.
        creationFcn.setControllerOptionsArray(new ControllingValueAndOptions[] {uniformDOUBLE,
                                                                               uniformBIT,
                                                                               uniformCUSTOM});
        // Registers the widget as a listener for PopulationType, and names "doubleVector" as the
        // value to assume when PopulationType is "[]".
        creationFcn.setControllingOption("PopulationType", "doubleVector");

        // Add the display string for this option
        setDisplayStrings(new String[] {
            "doubleVector", OptimGUI.getString("choice.doubleVector"),
            "bitstring", OptimGUI.getString("choice.bitString"),
            "CreationFcn", OptimGUI.getString("option.creationFcnNoColon"),
            "@gacreationlinearfeasible", OptimGUI.getString("choice.feasiblePopulation"),
            "@gacreationnonlinearfeasible", OptimGUI.getString("choice.nonlinFeasPopulation"),
            "custom", OptimGUI.getString("choice.custom"),
            "@gacreationuniform", OptimGUI.getString("choice.uniform")});

    }



    /**
     * Set up the 'MutationFcn' option
     */
    private void createMutationFcnWidget() {
        // Set up components used in combo box
        LabeledSlider mutationFcnScale = new LabeledSlider(
                "MutationFcnScale",
                OptimGUI.getString("label.scale"),
                1.0, 0.0, 10.0);
        // LabeledSlider takes a name, a label, a start value, a minimum and a maximum. The shrink
        // slider runs from -1 to 3 and the rate slider from 0 to 1.
        LabeledSlider mutationFcnShrink = new LabeledSlider(
                "MutationFcnShrink",
                OptimGUI.getString("label.shrink"),
                1.0, -1.0, 3.0);
        LabeledSlider mutationFcnRate = new LabeledSlider(
                "MutationFcnRate",
                OptimGUI.getString("label.rate"),
            .01, 0.0, 1.0);
        LabeledFunctionHandleTextField mutationFcnCustom =
            new LabeledFunctionHandleTextField(
                    "MutationFcnCustom",
                    OptimGUI.getString("label.functionName"),
                    "@YourFcnNameHere");
        // Gaussian carries two slider parameters and uniform carries one. These sliders appear
        // only while their choice is selected.
        FunctionHandle [] handles = {
            new FunctionHandle(OptimGUI.getString("choice.useProblemDependentDefault"), "[]"),
            new FunctionHandle(OptimGUI.getString("choice.gaussian"), "@mutationgaussian", mutationFcnScale, mutationFcnShrink),
            new FunctionHandle(OptimGUI.getString("choice.uniform"), "@mutationuniform", mutationFcnRate),
            new FunctionHandle(OptimGUI.getString("choice.adaptfeas"), "@mutationadaptfeasible"),
            new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", mutationFcnCustom)};

        // Create the GUI combo box
        VariableComboBox mutationFcn =
            new VariableComboBox("MutationFcn",
                                 OptimGUI.getString("option.mutationFcn"),
                                 handles,
                                 OptimGUI.getString("choice.useProblemDependentDefault"),
                                 4,
                                 "MutationFcn");


        // Save the controlled values
        String[] comboStringsForDouble = {
                OptimGUI.getString("choice.useProblemDependentDefault"),
                OptimGUI.getString("choice.gaussian"),
                OptimGUI.getString("choice.uniform"),
                OptimGUI.getString("choice.adaptfeas"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForDouble = {
                "[]",
                "@mutationgaussian",
                "@mutationuniform",
                "@mutationadaptfeasible",
                "@YourFcnNameHere"};
        ControllingValueAndOptions uniformDOUBLE = new ControllingValueAndOptions("doubleVector",
                                                                                  comboStringsForDouble,
                                                                                  comboValuesForDouble,
                                                                                  "[]",
                                                                                  OptimGUI.getString("choice.useProblemDependentDefault"));

        String[] comboStringsForBit = {
                OptimGUI.getString("choice.uniform"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForBit = {
                "@mutationuniform",
                "@YourFcnNameHere"};
        // Under bitstring, mutation offers uniform and custom, with uniform as the default.
        ControllingValueAndOptions uniformBIT = new ControllingValueAndOptions("bitstring",
                                                                               comboStringsForBit,
                                                                               comboValuesForBit,
                                                                               "@mutationuniform",
                                                                               OptimGUI.getString("choice.uniform"));

        String[] comboStringsForCustom = {
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForCustom = {
                "@YourFcnNameHere"};
        ControllingValueAndOptions uniformCUSTOM = new ControllingValueAndOptions("custom",
                                                                                 comboStringsForCustom,
                                                                                 comboValuesForCustom,
                                                                                 "@YourFcnNameHere",
                                                                                 OptimGUI.getString("choice.custom"));

        mutationFcn.setControllerOptionsArray(new ControllingValueAndOptions[] {uniformDOUBLE,
                                                                               uniformBIT,
                                                                               uniformCUSTOM});
        // Same controller as the creation widget: PopulationType, assumed to be doubleVector when
        // unset.
        mutationFcn.setControllingOption("PopulationType", "doubleVector");

        // Add the display string for this option
        setDisplayStrings(new String[] {
            "MutationFcn", OptimGUI.getString("option.mutationFcnNoColon"),
            "@mutationgaussian", OptimGUI.getString("choice.gaussian"),
            "@mutationadaptfeasible", OptimGUI.getString("choice.adaptfeas"),
            "@mutationuniform", OptimGUI.getString("choice.uniform")});
    }

    /**
     * Set up the 'CrossoverFcn' option
     */
    private void createCrossoverFcnWidget(String name, String crossoverTypeString, String crossoverTypeValue) {
        // Set up components used in combo box
        LabeledSlider crossoverFcnIntermediate = new LabeledSlider(
                name+"Intermediate",
                OptimGUI.getString("label.ratio"),
                1.0, 0.0, 1.0);
        // Names are prefixed with the widget name, for example GAMultCrossoverFcnHeuristic, so
        // each crossover widget gets its own sliders.
        LabeledSlider crossoverFcnHeuristic = new LabeledSlider(
                name+"Heuristic",
                OptimGUI.getString("label.ratio"),
                1.2, 0.0, 2.0);
        LabeledFunctionHandleTextField crossoverFcnCustom =
            new LabeledFunctionHandleTextField(
                    name+"Custom",
                    OptimGUI.getString("label.functionName"),
                    "@YourFcnNameHere");
        // Eight handles; intermediate and heuristic each carry one ratio slider.
        FunctionHandle [] handles = {
            new FunctionHandle(OptimGUI.getString("choice.useProblemDependentDefault"), "[]"),
            new FunctionHandle(OptimGUI.getString("choice.scattered"), "@crossoverscattered"),
            new FunctionHandle(OptimGUI.getString("choice.singlePoint"), "@crossoversinglepoint"),
            new FunctionHandle(OptimGUI.getString("choice.twoPoint"), "@crossovertwopoint"),
            new FunctionHandle(OptimGUI.getString("choice.intermediate"), "@crossoverintermediate", crossoverFcnIntermediate),
            new FunctionHandle(OptimGUI.getString("choice.heuristic"), "@crossoverheuristic", crossoverFcnHeuristic),
            new FunctionHandle(OptimGUI.getString("choice.arithmetic"), "@crossoverarithmetic"),
            new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", crossoverFcnCustom)};

        // Create the 'CrossoverFcn' combo box
        VariableComboBox crossoverFcn =
            new VariableComboBox(name,
                                 OptimGUI.getString("option.crossoverFcn"),
                                 handles,
                                 crossoverTypeString,
                                 2,
                                 "CrossoverFcn");

        // Save the controlled values
        String[] comboStringsForDouble = {
                OptimGUI.getString("choice.useProblemDependentDefault"),
                OptimGUI.getString("choice.scattered"),
                OptimGUI.getString("choice.singlePoint"),
                OptimGUI.getString("choice.twoPoint"),
                OptimGUI.getString("choice.intermediate"),
                OptimGUI.getString("choice.heuristic"),
                OptimGUI.getString("choice.arithmetic"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForDouble = {
                "[]",
                "@crossoverscattered",
                "@crossoversinglepoint",
                "@crossovertwopoint",
                "@crossoverintermediate",
                "@crossoverheuristic",
                "@crossoverarithmetic",
                "@YourFcnNameHere"};
        // The double-vector default comes from the caller: "[]" for GACrossoverFcn and
        // "@crossoverintermediate" for GAMultCrossoverFcn. In the latter, choosing intermediate
        // therefore writes "[]".
        ControllingValueAndOptions uniformDOUBLE = new ControllingValueAndOptions("doubleVector",
                                                                                  comboStringsForDouble,
                                                                                  comboValuesForDouble,
                                                                                  crossoverTypeValue,
                                                                                  crossoverTypeString);

        String[] comboStringsForBit = {
                OptimGUI.getString("choice.scattered"),
                OptimGUI.getString("choice.singlePoint"),
                OptimGUI.getString("choice.twoPoint"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForBit = {
                "@crossoverscattered",
                "@crossoversinglepoint",
                "@crossovertwopoint",
                "@YourFcnNameHere"};
        // Bit strings exclude intermediate, heuristic and arithmetic crossover; scattered is their
        // default.
        ControllingValueAndOptions uniformBIT = new ControllingValueAndOptions("bitstring",
                                                                               comboStringsForBit,
                                                                               comboValuesForBit,
                                                                               "@crossoverscattered",
                                                                               OptimGUI.getString("choice.scattered"));

        String[] comboStringsForCustom = {
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForCustom = {
                "@YourFcnNameHere"};
        ControllingValueAndOptions uniformCUSTOM = new ControllingValueAndOptions("custom",
                                                                                 comboStringsForCustom,
                                                                                 comboValuesForCustom,
                                                                                 "@YourFcnNameHere",
                                                                                 OptimGUI.getString("choice.custom"));

        crossoverFcn.setControllerOptionsArray(new ControllingValueAndOptions[] {uniformDOUBLE,
                                                                               uniformBIT,
                                                                               uniformCUSTOM});
        // Controlled by PopulationType like the creation and mutation widgets.
        crossoverFcn.setControllingOption("PopulationType", "doubleVector");

        // Add the display string for this option
        setDisplayStrings(new String[] {
            "CrossoverFcn", OptimGUI.getString("option.crossoverFcnNoColon"),
            "[]", OptimGUI.getString("choice.useProblemDependentDefault"),
            "@crossoverscattered", OptimGUI.getString("choice.scattered"),
            "@crossoversinglepoint", OptimGUI.getString("choice.singlePoint"),
            "@crossovertwopoint", OptimGUI.getString("choice.twoPoint"),
            "@crossoverintermediate", OptimGUI.getString("choice.intermediate"),
            "@crossoverheuristic", OptimGUI.getString("choice.heuristic"),
            "@crossoverarithmetic", OptimGUI.getString("choice.arithmetic")});
    }



    /**
     * Set up the 'AnnealingFcn' option
     */
    private void createAnnealingFcnWidget() {

        // Set up components used in combo box
        LabeledFunctionHandleTextField annealingFcnCustom =
            new LabeledFunctionHandleTextField(
                    "AnnealingFcnCustom",
                    OptimGUI.getString("label.functionName"),
                    "@YourFcnNameHere");
        // Three handles; only the custom one has a parameter field.
        FunctionHandle [] handles = {
            new FunctionHandle(OptimGUI.getString("choice.annealingFast"), "@annealingfast"),
            new FunctionHandle(OptimGUI.getString("choice.annealingBoltz"), "@annealingboltz"),
            new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", annealingFcnCustom)};

        // Create the GUI combo box
        VariableComboBox annealingFcn =
            new VariableComboBox("AnnealingFcn",
                                 OptimGUI.getString("label.AnnealingFcn"),
                                 handles,
                                 OptimGUI.getString("choice.annealingFast"),
                                 1,
                                 "AnnealingFcn");

        String[] comboStringsForDouble = {
                OptimGUI.getString("choice.annealingFast"),
                OptimGUI.getString("choice.annealingBoltz"),
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForDouble = {
                "@annealingfast",
                "@annealingboltz",
                "@YourFcnNameHere"};
        // The controlling value "double" matches the DataType combo's value, not one of
        // PopulationType's values.
        ControllingValueAndOptions uniformDOUBLE = new ControllingValueAndOptions("double",
                                                                                  comboStringsForDouble,
                                                                                  comboValuesForDouble,
                                                                                  "@annealingfast",
                                                                                  OptimGUI.getString("choice.annealingFast"));

        String[] comboStringsForCustom = {
                OptimGUI.getString("choice.custom")};
        String[] comboValuesForCustom = {
                "@YourFcnNameHere"};
        ControllingValueAndOptions uniformCUSTOM = new ControllingValueAndOptions("custom",
                                                                                 comboStringsForCustom,
                                                                                 comboValuesForCustom,
                                                                                 "@YourFcnNameHere",
                                                                                 OptimGUI.getString("choice.custom"));

        annealingFcn.setControllerOptionsArray(new ControllingValueAndOptions[] {uniformDOUBLE,
                                                                               uniformCUSTOM});
        // Controlled by DataType, assumed to be "double" when unset. There is no bitstring entry
        // here.
        annealingFcn.setControllingOption("DataType", "double");

        // Add the display string for this option
        setDisplayStrings(new String[] {
            "AnnealingFcn", OptimGUI.getString("label.AnnealingFcnNoColon"),
            "@annealingfast", OptimGUI.getString("choice.annealingFast"),
            "@annealingboltz", OptimGUI.getString("choice.annealingBoltz")});

    }




    /**
     * Each SolverOption should update itself based on the options
     * hashtable provided.
     *
     * @param changedByUser the option values to apply
     */
    public void updateGUIOptionsAndResetModel(Hashtable<String,String> changedByUser) {
        // Hashtable.clone gives a separate shallow copy, so the first model load is not affected
        // by entries that widget updates later replace in changedByUser.
        Hashtable<String,String> options = (Hashtable<String,String>)changedByUser.clone();
        // The complete model is loaded first, so widgets that call getCompleteOptionModelValue
        // during their update see the new values.
        models.updateCompleteOptionsModel(options);

        // Update the solver-dependent widgets.
        OptimGUISolvers.Solver solver = optimGUIPanels.getOptimSolvers().getSelectedSolver();
        // Widget updates can replace incompatible entries in changedByUser itself through
        // handleIncompatibleValue.
        updateSolverOptionWidgets(changedByUser, solver);

        // The second load pushes the possibly corrected table into the complete model.
        models.updateCompleteOptionsModel(changedByUser);

        // Conditionally disable/enable widgets according to whether this is an option for the solver.
        solver.enableConditionally();
        // PlotFunctions.updateGUI does nothing, so plot settings are loaded here, after the solver
        // has enabled or disabled its widgets. reallyUpdateGUI ends by enabling every plot
        // control.
        PlotFunctions plotFcns = (PlotFunctions)(getOption("PlotFcns"));
        plotFcns.reallyUpdateGUI(changedByUser);

        // Values replaced as incompatible during this pass move into the changed-option model, and
        // then the busy signal is cleared.
        models.transferChangedBecauseInvalidToChangedOptionModel();
        optimGUI.setBusySignal(false);
    }

    // Update all the solver-dependent option widgets
    public void updateSolverOptionWidgets(Hashtable<String,String> changedByUser,
                                          OptimGUISolvers.Solver solver) {
        // The updating flag on optimGUI brackets the pass and is cleared after the loop.
        optimGUI.setOptionsUpdating(true);
        for (OptimGUIOption option : solver.getAllSolverOptionWidgets()){
            // Each of the solver's widgets first loads from the table. solverChangedAction("")
            // then resets labels and default texts to their generic form.
            option.updateGUI(changedByUser);
            // PlotFunctions is skipped: it treats an empty argument as 'no change' and lays itself
            // out only when it is given a function list.
            if (! (option instanceof PlotFunctions))
                option.solverChangedAction("");
        }
        optimGUI.setOptionsUpdating(false);
    }
    
    
    
    // Scalar option edited through a text field and a slider spanning [lowerBound, upperBound]
    public class ScalarChooser extends DefaultWithRadios implements ChangeListener, ActionListener {

        /**
         * Slider index from 0 to 1,000,000, standing for the double in [lowerBound, upperBound].
         * The text field shows the double, not the index.
         */
        protected int value;
        MJSlider slider;
        DefaultRadioTextField textField;
        double lowerBound, upperBound;

        /**
         * The default string becomes the default radio text; the starting value sets both the
         * slider and the text.
         */
        public ScalarChooser(String name, String label, double currentValue, double lowerBound, double upperBound, String defaultString) {
            super(name, label, defaultString);
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            // For example, 0.8 in [0, 1] gives index 800000.
            value = doubleToInt(currentValue);

            //Create the slider
            slider = new MJSlider(0, 1000000, value);
            slider.setName(name+"Slider");
            // Both the slider and the text field get a preferred width of 40; the horizontal fill
            // in addToPanel can widen them.
            Dimension prefSize = slider.getPreferredSize();
            prefSize.width = 40;
            slider.setPreferredSize(prefSize);

            // Reuses the inherited text field, so the document and focus listeners from
            // DefaultWithRadios stay attached and still drive the default/specify radios.
            textField = super.getTextField();
            prefSize = textField.getPreferredSize();
            prefSize.width = 40;
            textField.setPreferredSize(prefSize);
            textField.setText(valueToText(value));

            // Slider moves and Enter in the field both end in setInternalValue.
            slider.addChangeListener(this);
            textField.addActionListener(this);
            // Add focus listener so when text field loses focus, it gets updated also
            textField.addFocusListener(new FocusAdapter() {
                 public void focusLost(FocusEvent e) {
                    // Passing null is fine, because actionPerformed never reads its event.
                    ScalarChooser.this.actionPerformed(null);
                }
            });

        }

        /**
         * Removes every focus listener on the shared field, including the one DefaultWithRadios
         * added, then lets the superclass detach its document listener.
         */
        public void cleanup() {
            for (FocusListener listener : textField.getFocusListeners())
                textField.removeFocusListener(listener);
            super.cleanup();
        }


        //This method is required by ChangeListener.
        public void stateChanged(ChangeEvent e) {
            // The slider only produces indices in range, so no exception arises here, and an
            // unchanged index is ignored by setInternalValue.
            setInternalValue(slider.getValue());
        }

        // This method is required by ActionListener.
        public void actionPerformed(ActionEvent e) {
            try {
                // Parse failures (NumberFormatException) and out-of-range values
                // (IllegalArgumentException) both land in the catch, which restores the text of
                // the last accepted index. For example, "1.5" in [0, 1] gives 1500000 and is
                // rejected.
                setInternalValue(textToValue(textField.getText()));
            } catch (Exception ex) {
                // revert to last acceptable value
                textField.setText(valueToText(value));
            }
        }

        // called when value is set in text or slider field
        // throws IllegalArgumentException if not valid
        protected void setInternalValue(int intValue) throws IllegalArgumentException {
            // The valid range is the slider's own, 0 to 1,000,000.
            if (intValue >= slider.getMinimum()&& intValue <= slider.getMaximum()) {
                // This equality check ends the loop: slider.setValue below fires stateChanged
                // again with the same index, and that call then does nothing.
                if (intValue != value) {
                    value = intValue;
                    // When the index changes, the text is rewritten from it, so input is
                    // normalized: ".8" becomes "0.8".
                    String displayedValueString = valueToText(value);
                    textField.setText(displayedValueString);
                    slider.setValue(value);

                    // notify that the option was updated
                    super.updateOptionAction();
                }
            } else {
                throw new IllegalArgumentException();
            }
        }

        // parses the text as a double and
        // converts it into the slider's index value
        protected int textToValue(String textFromField) {
            // Double.valueOf throws NumberFormatException for non-numeric text, and the cast in
            // doubleToInt truncates toward zero.
            return doubleToInt(Double.valueOf(textFromField));
        }

        // converts the slider's index value
        // into the text of the double it stands for
        protected String valueToText(int value) {
            return Double.toString(intToDouble(value));
        }

        // takes in a double x in the range and
        // converts into the slider's index value
        private int doubleToInt(double x) {
            // Linear map: (x - lower) / (upper - lower), scaled to 1,000,000 and truncated, so 0.2
            // in [0, 1] gives 200000. Values outside the bounds give indices outside 0 to
            // 1,000,000, which setInternalValue rejects.
            return (int)(1000000 * (x-lowerBound) / (upperBound-lowerBound));
        }

        // converts a slider index value i into the double range
        private double intToDouble(int i) {
            // Inverse map: 200000 gives 0 + 200000 * 1 / 1000000 = 0.2.
            return lowerBound + i * (upperBound-lowerBound)/1000000;
        }

        /**
         * Add contents to main panel of GUI.
         * @param panel parent panel to add to.
         * @param gc contents are added via GridBagConstraints objects
         * @param row row to start adding at
         * @return the next free row, as returned by the superclass
         */
        public int addToPanel(MJPanel panel, GridBagConstraints gc, int row) {
            // The superclass lays out the label, the default radio, the specify radio and the text
            // field, and returns the row after the specify row.
            int nextRow = super.addToPanel(panel, gc, row);

            // Textfield
            nextRow--;
            // Adding the text field again moves it: a component already in the container is
            // removed before being re-added. Here it is re-added with width 1, so the slider fits
            // into column 3 of the same row.
            gc.gridx = 2; gc.gridy = nextRow; gc.insets = finalInsets;
            gc.fill = GridBagConstraints.HORIZONTAL; gc.anchor = GridBagConstraints.LINE_END; gc.weightx = 1; gc.gridwidth = 1;
            panel.add(textField, gc);

            // Slider
            gc.gridx = 3; gc.gridy = nextRow; gc.insets = finalInsets;
            gc.fill = GridBagConstraints.HORIZONTAL; gc.anchor = GridBagConstraints.LINE_END; gc.weightx = 1; gc.gridwidth = 1;
            panel.add(slider, gc);

            // Returns the same next row the superclass returned.
            return ++nextRow;
        }

    }

  /** 
  * The main data associated with a default/specify model.
  * There are a bunch of Listeners and key
  * references that are used to give this implementation a
  * variety of dynamic options.
  */ 

  public class DefaultWithRadios extends OptimGUIOption {
    /**
     * Selected from the constructor on; choosing it writes "[]".
     */
    private MJRadioButton defaultRB;
    private MJRadioButton specifyRB = new MJRadioButton(" " + OptimGUI.getString("label.specify"));
    private MJLabel label;  // Note: can be empty "" or filled
    /**
     * Also handed to ScalarChooser through getTextField.
     */
    private DefaultRadioTextField textField = new DefaultRadioTextField();
    // Optional pre-label (on line before main label)
    private MJLabel preLabel;
    /**
     * True when a non-empty pre-label string was given; addToPanel then spends an extra row on it.
     */
    private boolean hasPreLabel;

    /**
     * These listener fields are removed and re-added around the programmatic changes in updateGUI.
     */
    TextFieldListener textFieldListener = new TextFieldListener();
    ButtonListener fButtonListener = new ButtonListener();
    /**
     * The option field written in the models; it is the same string as the widget key.
     */
    private String key;
    /**
     * Text shown after 'use default' on the default radio; it is never written to the models.
     */
    private String defaultStr;
    // Optional defaultStrLine2 (on 2nd line of default string)
    private String defaultStrLine2 = "";
    /**
     * Created with the empty string; setDefaultStrLine2 fills it.
     */
    private MJLabel defaultStrLine2Label;

    /**
     * Restored by solverChangedAction each time, so a label changed with setLabelText lasts only
     * until the next solver change.
     */
    private String defaultLabelString;  // so we can reset label when changing solvers

    private boolean bIndent = false; // indent the main label a bit

    private boolean bIndentPrelabel = false; // indent the preLabel a bit

    // Simple constructor for default/specify/(textbox), not indented,
    // with a main label and a default string
    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr) {
      // Delegates with no pre-label and no indent.
      this(key, defaultLabelString, defaultStr, "", false);
    }

    // Constructor for default/specify/(textbox), with a specific pre-label
    // and non-indented
    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr, String preLabelString) {
      // Delegates with a pre-label and no indent.
      this(key, defaultLabelString, defaultStr, preLabelString, false);
    }


    // Constructor for default/specify/(textbox), with a specific pre-label
    // and an optional indent for the main label
    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr, String preLabelString, boolean bIndent) {
      super(key);

      // Only the exact empty string counts as 'no pre-label'.
      hasPreLabel = !preLabelString.equals("");
      this.defaultLabelString = defaultLabelString;
      this.defaultStr = defaultStr;
      this.key = key;
      this.bIndent = bIndent;
      preLabel = new MJLabel(preLabelString);
      defaultStrLine2Label = new MJLabel(defaultStrLine2);
      label = new MJLabel(this.defaultLabelString);

      // A preferred width of 20 keeps the field from widening its column; the horizontal fill in
      // addToPanel stretches it to the space available.
      Dimension minSize = textField.getPreferredSize();
      minSize.width = 20;
      textField.setPreferredSize(minSize);
    
      // The default radio starts selected. Its text is the 'use default' label followed by the
      // default, for example "400" for MaxIter.
      defaultRB = new MJRadioButton(OptimGUI.getString("label.useDefaultColon") + " " + this.defaultStr, true);
      defaultRB.setName(key + "DefaultRB");
      specifyRB.setName(key + "SpecifyRB");
      textField.setName(key + "TF");
      // The group keeps the two radios mutually exclusive.
      ButtonGroup bg = new ButtonGroup();
      bg.add(defaultRB);
      bg.add(specifyRB);

      // Every insert or removal in the field clicks the specify radio, and the click's action
      // listener writes the text, so each keystroke updates the models.
      textField.getDocument().addDocumentListener(textFieldListener);
      specifyRB.addActionListener(fButtonListener);
      defaultRB.addActionListener(fButtonListener);

      // Make certain focus lost on textfield causes an update
      textField.addFocusListener(new FocusAdapter() {
        public void focusLost( FocusEvent foe ) {
          // Focus loss writes the current text even when no document change took place.
          updateOptionAction();
      	}
      });

    }

    // a cleanup is needed because of the DocListener on the
    // text field keeping the model or textfields that reference it
    // from being garbage collected
    public void cleanup() {
      // After cleanup the document listener field is null.
      textField.cleanup();
      textField.getDocument().removeDocumentListener(textFieldListener);
      textFieldListener = null;
    }

    public void setDefaultStrLine2(String defaultStrLine2) {
      // Only the label text changes here. addToPanel decides from this string whether to add the
      // extra row, so it must be set before layout.
      this.defaultStrLine2 = defaultStrLine2;
      defaultStrLine2Label.setText(defaultStrLine2);
    }

    public void setIndentPrelabel(boolean bIndentPrelabel) {
      // Read only by addToPanel, so it must be set before layout.
      this.bIndentPrelabel = bIndentPrelabel;
    }

    /**
     * Stores the state in the base class and applies it to all of this widget's components.
     */
    public void setConditionallyEnabledState(boolean bShouldBeEnabled) {
      super.setConditionallyEnabledState(bShouldBeEnabled);
      setEnabled(bShouldBeEnabled);
    }

    public DefaultRadioTextField getTextField() {
      return textField;
    }

    // Pushes the text field's value to the option models
    public void updateOptionAction() {
      // Whitespace-only text counts as empty, and "  50 " is written as "50".
      String str = textField.getText().trim();  
      // empty string means the default value
      if (str.equals("")) { 
        // use the "[]" to transmit default
	      models.putValueToOptionModels(key, "[]");
      }	else {
	      models.putValueToOptionModels(key, str);
      }
    }

    // Add this option's item(s) to the panel.
    public int addToPanel(MJPanel p, GridBagConstraints gbc, int row) {
      // Row use, counting from row r: an optional pre-label at r, then the label and default
      // radio, then an optional second default line, then the specify radio and the field. With
      // both optional rows the method returns r+4; with neither, r+2.
      gbc.gridx = 0;
      gbc.gridy = row;
      if (hasPreLabel) { 
        if (bIndentPrelabel) {
          // The same 28-pixel left inset as initialIndentInsets, but without the bottom gap of a
          // normal row.
          gbc.insets = new Insets(0, 28, 0, 0); 
        } else {
          gbc.insets = preLabelInitialInsets; 
        }

        gbc.fill = GridBagConstraints.NONE; 
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0;
        // The pre-label spans all four columns.
        gbc.gridwidth = 4;
      
        p.add(preLabel, gbc);
        row++;
      } 

      gbc.gridx = 0;
      gbc.gridy = row;
      if (bIndent) { 
        gbc.insets = initialIndentInsets;
      } else {
        gbc.insets = initialInsets;
      }
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      
      p.add(label, gbc);

      gbc.gridx = 1;
      gbc.gridy = row;
      gbc.insets = internalInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      // The default radio spans columns 1 to 3, so long default texts do not stretch the label
      // column.
      gbc.gridwidth = 3;
      
      p.add(defaultRB, gbc);
      row++;

      if (!defaultStrLine2.equals("")) {
        // don't indent, because want to line up vertically with "specify"
        gbc.gridx = 1;
        gbc.gridy = row;
        // A top inset of -4 pulls the second default line up under the radio text, and the left
        // inset of 25 lines it up with that text.
        gbc.insets = new Insets(-4, 25, 5, 0);
        gbc.fill = GridBagConstraints.NONE; 
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0;
        gbc.gridwidth = 3;
      
        p.add(defaultStrLine2Label, gbc);
        row++;
      } 

      gbc.gridx = 1;
      gbc.gridy = row;
      gbc.insets = internalInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      
      p.add(specifyRB, gbc);
      
      gbc.gridx = 2;
      gbc.gridy = row;
      gbc.insets = finalInsets;
      gbc.fill = GridBagConstraints.HORIZONTAL; 
      gbc.anchor = GridBagConstraints.LINE_END;
      gbc.weightx = 1;
      // The field spans columns 2 and 3 and takes all the extra width.
      gbc.gridwidth = 2;
      
      p.add(textField, gbc);
      row++;

      return row;
    }

    /* Used so we can do things like put a default/specify
    * radio button pair into a complex panel, but keep the 
    * same functionality.
    */
    public MJRadioButton getSpecifyRB() {
      // Exposed so that other layouts can reuse the radio pair; the listeners stay attached.
      return specifyRB;
    }

    public MJRadioButton getDefaultRB() {
      return defaultRB;
    }

    public boolean isSpecifySelected() {
      return specifyRB.isSelected();
    }

    public void setEnabled(boolean bShouldBeEnabled) {
      // The pre-label is touched only when one was given. The second-line label always exists,
      // possibly empty.
      if (hasPreLabel) { 
        preLabel.setEnabled(bShouldBeEnabled);
      }
      defaultStrLine2Label.setEnabled(bShouldBeEnabled);
      label.setEnabled(bShouldBeEnabled);
      defaultRB.setEnabled(bShouldBeEnabled);
      specifyRB.setEnabled(bShouldBeEnabled);
      textField.setEnabled(bShouldBeEnabled);
    }

    /**
     * The argument is ignored. Clearing a non-empty field fires removeUpdate, which clicks specify
     * and writes "[]". The default radio is then selected and "[]" is written again. When the
     * field is already empty and the default radio selected, nothing is written.
     */
    public void setDefault(String defaultValue) {
      textField.setText("");
      if (!defaultRB.isSelected()) {
        defaultRB.setSelected(true);
        // setSelected does not fire action events, so the listener is called directly to write
        // "[]".
        fButtonListener.actionPerformed(null);
      }
    }


    public void solverChangedAction(String chosenSolver) {
      // The label always returns to the constructor's label.
      setLabelText(defaultLabelString);
      // A non-empty argument replaces the default text after 'use default:', and an empty one
      // restores defaultStr.
      if (chosenSolver.equals("")) {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon") + " " + defaultStr);
      } else {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon") + " " + chosenSolver);
      }
    }


    // A more general variant than solverChangedAction.  This allows for modifying
    // the default radio text from any source
    void setTextForDefaultRadio(String newTxt){
      // Empty text shows 'use default' with no colon or value; otherwise the given text follows
      // the colon.
      if (newTxt.equals("")) {
        defaultRB.setText(OptimGUI.getString("label.useDefault"));
      } else {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon") + " " + newTxt);
      } 
    }

    public void setLabelText(String labelText) {
      label.setText(labelText);
    }


    public Hashtable updateGUI(Hashtable standardizedOptions) {
      // The listeners come off first, so the setText and setSelected calls below neither click
      // specify nor write back to the models.
      textField.getDocument().removeDocumentListener(textFieldListener);
      specifyRB.removeActionListener(fButtonListener);
      defaultRB.removeActionListener(fButtonListener);

      textField.setText("");
      defaultRB.setSelected(true);
      // A missing key leaves the widget on the default radio with an empty field.
      if (standardizedOptions.containsKey(key) ) {
        Object rawValue = standardizedOptions.get(key);
        // The value is cast to String and trimmed, so " 10 " is shown as "10".
        String value = ((String) rawValue).trim(); 
        // "[]" means the default is used
        if (value.equals("[]")) { 
          defaultRB.setSelected(true);
        } else {
          // otherwise we have something other than "[]", get it in here
          specifyRB.setSelected(true);
          textField.setText(value);
        }	
      }

      textField.getDocument().addDocumentListener(textFieldListener);
      specifyRB.addActionListener(fButtonListener);
      defaultRB.addActionListener(fButtonListener);

      // The table is returned unchanged.
      return standardizedOptions;
    }  // update gui


    /** Provides a common feel among the OptimGUI text fields.
    */
    public class DefaultRadioTextField extends OptimGUITextField {
      public void drop(DropTargetDropEvent dtde) {
	// Dropping text into the field writes it straight to the models.
	updateOptionAction();
      }
    }

    //
    // implement listeners here for the stuff that can't go in correctly via adding at creation time
    //
    private class TextFieldListener implements DocumentListener  {

      public void insertUpdate(DocumentEvent e) {
	// doClick fires action listeners, unlike setSelected, so ButtonListener writes the new text.
	specifyRB.doClick();
      }

      public void removeUpdate(DocumentEvent e) {
	specifyRB.doClick();
      }

      public void changedUpdate(DocumentEvent e) {
	// ignore
      }
    }

    private class ButtonListener implements ActionListener {

      public void actionPerformed(ActionEvent e) {
	// button has been clicked, and we need to
        // put the correct input into the models
        // based on which button we chose
	if (defaultRB.isSelected()) {
	  // use the "[]" to transmit default
	  models.putValueToOptionModels(key, "[]");
	} else {
	  // With specify selected, the text goes through updateOptionAction, so empty text still
	  // becomes "[]".
	  updateOptionAction();
	}
      }
    }

  }
 //Default with Radios

//------------------------------------------------------------------------------------
  public class HybridInterval extends OptimGUIOption {
    /**
     * Three exclusive radios: end, never, or a numeric interval typed into the field.
     */
    private MJRadioButton endRB = new MJRadioButton(" " + OptimGUI.getString("choice.end"));
    private MJRadioButton neverRB = new MJRadioButton(" " + OptimGUI.getString("choice.never"));
    private MJRadioButton intervalRB = new MJRadioButton(" " + OptimGUI.getString("choice.interval"));
    private MJLabel label = new MJLabel(OptimGUI.getString("label.HybridInterval"));
    private HybridIntervalTextField textField = new HybridIntervalTextField();

    TextFieldListener textFieldListener = new TextFieldListener();
    ButtonListener fButtonListener = new ButtonListener();
    /**
     * Fixed option field name.
     */
    private String key = "HybridInterval";

    // end/never/interval radio buttons with a text box for the interval
    public HybridInterval() {
      super("HybridInterval");

      // Set initial size for textField
      Dimension minSize = textField.getPreferredSize();
      minSize.width = 20;
      textField.setPreferredSize(minSize);
  
      // Set before the document listener is attached at construction, so it does not select the
      // interval radio.
      textField.setText("1");
      
      endRB.setName(key + "EndRB");
      neverRB.setName(key + "NeverRB");
      intervalRB.setName(key + "IntervalRB");

      textField.setName(key + "TF");
      ButtonGroup bg = new ButtonGroup();
      bg.add(endRB);
      bg.add(neverRB);
      bg.add(intervalRB);

      // Editing the field clicks the interval radio, and any radio click writes the current
      // choice.
      textField.getDocument().addDocumentListener(textFieldListener);
      endRB.addActionListener(fButtonListener);
      neverRB.addActionListener(fButtonListener);
      intervalRB.addActionListener(fButtonListener);

      // Make certain focus lost on textfield causes an update
      textField.addFocusListener(new FocusAdapter() {
	public void focusLost( FocusEvent foe ) {
	updateOptionAction();
	}
      });

    }

    // a cleanup is needed because of the DocListener on the
    // text field keeping the model or textfields that reference it
    // from being garbage collected
    public void cleanup() {
      textField.cleanup();
      textField.getDocument().removeDocumentListener(textFieldListener);
      textFieldListener = null;
    }

    public void setConditionallyEnabledState(boolean bShouldBeEnabled) {
      super.setConditionallyEnabledState(bShouldBeEnabled);
      setEnabled(bShouldBeEnabled);
    }

    public HybridIntervalTextField getTextField() {
      return textField;
    }

    // Pushes the selected choice, or the interval text, to the option models
    public void updateOptionAction() {

      // End writes "end" and never writes "never". Otherwise the field text is written, with empty
      // text written as "1".
      if (endRB.isSelected()) {
        models.putValueToOptionModels(key, "end");
      } else if (neverRB.isSelected()) {
        models.putValueToOptionModels(key, "never");
      } else { // textfield is being used
        String str = textField.getText().trim();  
        // empty string means the default value
        if (str.equals("")) { 
	  // use default = 1 value
	  models.putValueToOptionModels(key, "1");
        }	else {
	  models.putValueToOptionModels(key, str);
        }
      }
    }

    // Add this option's item(s) to the panel.
    public int addToPanel(MJPanel p, GridBagConstraints gbc, int row) {
      // Uses three rows: the label with the end radio, the never radio, and the interval radio
      // with the field. Returns row+3.
      gbc.gridx = 0;
      gbc.gridy = row;
      gbc.insets = initialInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      
      p.add(label, gbc);

      gbc.gridx = 1;
      gbc.gridy = row;
      gbc.insets = internalInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 3;
      
      p.add(endRB, gbc);
      row++;

      gbc.gridx = 1;
      gbc.gridy = row;
      gbc.insets = internalInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      
      p.add(neverRB, gbc);
      row++;

      gbc.gridx = 1;
      gbc.gridy = row;
      gbc.insets = internalInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      
      p.add(intervalRB, gbc);

      gbc.gridx = 2;
      gbc.gridy = row;
      gbc.insets = finalInsets;
      gbc.fill = GridBagConstraints.HORIZONTAL; 
      gbc.anchor = GridBagConstraints.LINE_END;
      gbc.weightx = 1;
      gbc.gridwidth = 2;
      
      p.add(textField, gbc);
      row++;

      return row;
    }

    public void setEnabled(boolean bShouldBeEnabled) {
      label.setEnabled(bShouldBeEnabled);
      endRB.setEnabled(bShouldBeEnabled);
      neverRB.setEnabled(bShouldBeEnabled);
      intervalRB.setEnabled(bShouldBeEnabled);
      textField.setEnabled(bShouldBeEnabled);
    }

    public void setDefault(String defaultValue) {
      // Resets the field to "1". With listeners attached, setText fires document events that click
      // the interval radio before end is selected. The call sequence ends with end selected.
      textField.setText("1");
      if (!endRB.isSelected()) {
        endRB.setSelected(true);
        // setSelected fires no action event, so the listener is invoked directly to write "end".
        fButtonListener.actionPerformed(null);
      }
    }

    public Hashtable updateGUI(Hashtable standardizedOptions) {
      textField.getDocument().removeDocumentListener(textFieldListener);
      endRB.removeActionListener(fButtonListener);
      neverRB.removeActionListener(fButtonListener);
      intervalRB.removeActionListener(fButtonListener);

      setDefault("");
      if (standardizedOptions.containsKey(key) ) {
        Object rawValue = standardizedOptions.get(key);
        String value = ((String) rawValue).trim(); 
        // Check for "[]" (means default requested)
	      // Check for "end" string(also means default requested)
        if (value.equals("[]") || value.equalsIgnoreCase("end")) { 
          endRB.setSelected(true);
        } else if (value.equalsIgnoreCase("never")) {
          neverRB.setSelected(true); 
        } else {
          // otherwise we have an interval value, get it in here
          intervalRB.setSelected(true);
          textField.setText(value);
        }	
      }

      textField.getDocument().addDocumentListener(textFieldListener);
      endRB.addActionListener(fButtonListener);
      neverRB.addActionListener(fButtonListener);
      intervalRB.addActionListener(fButtonListener);

      return standardizedOptions;
    }  // update gui


    /** Provides a common feel among the OptimGUI text fields.
    */
    public class HybridIntervalTextField extends OptimGUITextField {
      public void drop(DropTargetDropEvent dtde) {
	updateOptionAction();
      }
    }

    //
    // implement listeners here for the stuff that can't go in correctly via adding at creation time
    //
    private class TextFieldListener implements DocumentListener  {

      // Editing the text selects the interval radio button
      public void insertUpdate(DocumentEvent e) {
	intervalRB.doClick();
      }

      public void removeUpdate(DocumentEvent e) {
	intervalRB.doClick();
      }

      public void changedUpdate(DocumentEvent e) {
        // ignore ( rather than updateOptionAction() )
      }
    }

    private class ButtonListener implements ActionListener {

      public void actionPerformed(ActionEvent e) {
	// button has been clicked, and we need to
        // put the correct input into the models
        // based on which button we chose
        updateOptionAction();
      }
    }

  }
 //hybridinterval

  /* 
  * -----------------------------------------------------------------------------------------
  * --------   InteriorPoint Hessian     ---------------------------------------------
  * -----------------------------------------------------------------------------------------
  */

  public class InteriorPointHessFunction extends OptimGUIOption {

    // note that default is indeed the scenario when both are empty
    private MJRadioButton fcnRB = new MJRadioButton(OptimGUI.getString("radio.hessFcn"), true);
    private MJRadioButton multRB = new MJRadioButton(OptimGUI.getString("radio.hessMultFcn"));

    /**
     * No document listener here: typed text is written only on focus loss, on a drop or when a
     * radio is clicked.
     */
    private InteriorPointHessFunctionTextField textField = new InteriorPointHessFunctionTextField();
    ButtonListener fButtonListener = new ButtonListener();

    /**
     * The widget key is passed in. The option fields become HessMult and HessFcn, both of which
     * this widget writes.
     */
    public InteriorPointHessFunction(String comboKey) {
      super(comboKey);  // use OptimGuiOption to store the keys
      super.setOptionFields(new String[]{"HessMult", 
                                        "HessFcn"});
      Dimension minSize = textField.getPreferredSize();
      minSize.width = 20;
      textField.setPreferredSize(minSize);
  
      fcnRB.setName(comboKey + "FcnRB");
      multRB.setName(comboKey + "MultRB");
      textField.setName(comboKey + "TF");

      ButtonGroup bg = new ButtonGroup();
      bg.add(fcnRB);
      bg.add(multRB);

      fcnRB.addActionListener(fButtonListener);
      multRB.addActionListener(fButtonListener);
      
      // Make certain focus lost on textfield causes an update
      textField.addFocusListener(new FocusAdapter() {
	public void focusLost( FocusEvent foe ) {
	updateOptionAction();
	}
      });
    }

    public void cleanup() {
      textField.cleanup();
    }

    public void setConditionallyEnabledState(boolean bShouldBeEnabled) {
      super.setConditionallyEnabledState(bShouldBeEnabled);
      setEnabled(bShouldBeEnabled);
    }

    public MJTextField getTextField() {
      return textField;
    }

    // Pushes the text field's value to HessFcn or HessMult, depending on the selected radio
    public void updateOptionAction() {

      // Empty text becomes "[]". The radio picks which field gets the text, and the other field is
      // set to "[]". For example, "@myhess" with the multiply radio writes HessFcn "[]" and
      // HessMult "@myhess".
      String str = textField.getText().trim();
      if (str.equals("")) {
        str = "[]";
      }

      if (fcnRB.isSelected()) {
        // str is already Hessian
        models.putValueToOptionModels("HessMult", "[]");
        models.putValueToOptionModels("HessFcn", str);
      } else {
        // str goes to Hessian multiply
        models.putValueToOptionModels("HessFcn", "[]");
        models.putValueToOptionModels("HessMult", str);
      }  
    }

    public MJRadioButton getFcnRB() {
      return fcnRB;
    }

    public MJRadioButton getMultRB() {
      return multRB;
    }

    /**
     * The listeners are removed so that resetting the radios writes nothing; the models are left
     * as they are.
     */
    public Hashtable updateGUI(Hashtable standardizedOptions) {
      fcnRB.removeActionListener(fButtonListener);
      multRB.removeActionListener(fButtonListener);

      textField.setText("");
      fcnRB.setSelected(true);
      
      // Initially assume there is no value at Hessian or Hessian multiply
      String hessianValue = "";
      String hessian2Value = "";

      // level 1: is there a HessMult available?
      if (standardizedOptions.containsKey("HessMult") ) {
        Object rawValue = standardizedOptions.get("HessMult");
        // "[]" is turned into empty text so that it counts as absent.
        hessian2Value = ((String) rawValue).trim(); 
        if (hessian2Value.equals("[]")) {
          hessian2Value = "";
        }
      }
     // level 1: is there a Hessian available? 
      if (standardizedOptions.containsKey("HessFcn") ) {
        Object rawValue = standardizedOptions.get("HessFcn");
        hessianValue = ((String) rawValue).trim(); 
        if (hessianValue.equals("[]")) {
          hessianValue = "";
        }
      }

      // HessFcn wins: with HessFcn "@h" and HessMult "@m", the field shows "@h" under the function
      // radio. Only a lone HessMult selects the multiply radio, and with neither the field stays
      // empty.
      if (!hessianValue.equals("")) {
        textField.setText(hessianValue);
      } else if (!hessian2Value.equals("")) {
        textField.setText(hessian2Value);
        multRB.setSelected(true);
      } 

      fcnRB.addActionListener(fButtonListener);
      multRB.addActionListener(fButtonListener);
      return standardizedOptions;
    }

    public class InteriorPointHessFunctionTextField extends OptimGUITextField {
      public void drop(DropTargetDropEvent dtde) {
        // Dropping text into the field writes it at once, like focus loss.
        updateOptionAction();
      }
    }

    private class ButtonListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        updateOptionAction();  // save the button toggle into the option models
      }
    }
  }

    /**
     * A check box plus a function-handle field for one output-function field. The value written is
     * the field text wrapped in braces, or "[]".
     */
    public class OutputOption extends OptimGUIOption {
        private MJCheckBox customFunCB;
        private FunctionHandleTextField textField;
        TextFieldListener textFieldListener = new TextFieldListener();
        CheckBoxListener fCheckBoxListener = new CheckBoxListener();
        private String key;

        public OutputOption(String key) {
            super(key);
            this.key = key;
          customFunCB = new MJCheckBox(OptimGUI.getString("label.customFunction"));
            textField = new FunctionHandleTextField();
            customFunCB.setName(this.key + "CheckBox");
            textField.setName(this.key + "TF");
          // Narrow preferred width; the horizontal fill in addToPanel widens the field.
          Dimension size = textField.getPreferredSize();
            size.width = 20;
            textField.setPreferredSize(size);

            // Typing only ticks the check box. The value is written on focus loss, on a drop, or
            // when the check box is clicked.
            textField.getDocument().addDocumentListener(textFieldListener);
            customFunCB.addActionListener(fCheckBoxListener);
            textField.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    updateOptionAction();
                }
            });
            try {
                // A DropTarget accepts one listener and throws TooManyListenersException when one
                // is already set. The exception is swallowed, and in that case a drop does not
                // call updateOptionAction through this path.
                textField.getDropTarget().addDropTargetListener(new DropTargetAdapter() {
                    public void drop(DropTargetDropEvent e) {
                        updateOptionAction();
                    }
                });
            }
            catch (TooManyListenersException e) {   
                // ignore
            }
        }

        public void cleanup() {
            textField.cleanup();
        }

        /**
         * setSelected fires no action event, so ticking the box here does not write the models.
         */
        private class TextFieldListener implements DocumentListener {
            public void changedUpdate(DocumentEvent arg0) {}
            public void removeUpdate(DocumentEvent arg0) {
                customFunCB.setSelected(true);
            }
            public void insertUpdate(DocumentEvent arg0) {
                customFunCB.setSelected(true);
            }
        }

        private void updateOptionAction() {

            String funStr = textField.getText().trim();

            if (!customFunCB.isSelected() || funStr.equals("")) {
                // if nothing to save, set it explicitly to []
                models.putValueToOptionModels(key, "[]");
            }
            else {
                if (funStr.startsWith("{") && funStr.endsWith("}"))
                    funStr = funStr.substring(1,funStr.length()-1); // strip out curly braces
                StringBuffer buffer = new StringBuffer("{");
                if (customFunCB.isSelected() && !funStr.equals("")) {
                    buffer.append(funStr);
                }
                buffer.append("}");
                models.putValueToOptionModels(key, buffer.toString());
            }
        }

        private class CheckBoxListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                updateOptionAction();
            }
        }

        /**
         * One row: the check box in column 0 and the field across columns 1 to 3.
         */
        public int addToPanel(MJPanel panelArg, GridBagConstraints gbcArg, int rowArg) {
            gbcArg.gridx = 0; gbcArg.gridy = rowArg; gbcArg.insets = initialCheckBoxInsets; gbcArg.fill = GridBagConstraints.NONE;
            gbcArg.anchor = GridBagConstraints.LINE_START; gbcArg.weightx = 0; gbcArg.gridwidth = 1;
            panelArg.add(customFunCB, gbcArg);
            gbcArg.gridx = 1; gbcArg.insets = finalInsets; gbcArg.fill = GridBagConstraints.HORIZONTAL;
            gbcArg.anchor = GridBagConstraints.LINE_END; gbcArg.weightx = 1; gbcArg.gridwidth = 3;
            panelArg.add(textField, gbcArg);

            return ++rowArg;
        }

        public void setEnabled(boolean enabled) {
            customFunCB.setEnabled(enabled);
            textField.setEnabled(enabled);
        }

        /**
         * The document listener is detached so that clearing the text does not tick the box again;
         * "[]" is written.
         */
        public void setDefault(String defVal) {
            textField.getDocument().removeDocumentListener(textFieldListener);
            textField.setText("");
            customFunCB.setSelected(false);
            updateOptionAction();
            textField.getDocument().addDocumentListener(textFieldListener);
        }

        public Hashtable updateGUI(Hashtable ht) {
            textField.getDocument().removeDocumentListener(textFieldListener);
            customFunCB.removeActionListener(fCheckBoxListener);

            textField.setText("");
            customFunCB.setSelected(false);

            if (ht.containsKey(key)) {
                String optVal = ((String)ht.get(key)).trim();
                if (optVal.equals("[]")) {
                }
                else {
                    if (optVal.startsWith("{") && optVal.endsWith("}"))
                        optVal = optVal.substring(1,optVal.length()-1); // strip out curly braces
                    if (optVal.length()>0) {
                        textField.setText(optVal);
                        customFunCB.setSelected(true);
                    }

                }
            }

            customFunCB.addActionListener(fCheckBoxListener);
            textField.getDocument().addDocumentListener(textFieldListener);
            return ht;
        }
    }

    /**
     * Plot-function selector: a grid of predefined check boxes, a custom function field and a plot
     * interval. solverChangedAction decides which boxes are offered, from the list it is given,
     * and lays them out in the panel captured by addToPanel.
     */
    public class PlotFunctions extends OptimGUIOption {
        /**
         * Plot interval field, starting at "1"; it writes PlotInterval on focus loss or on a drop.
         */
        private PlotIntervalTextField intervalTF = new PlotIntervalTextField();
        private FunctionHandleTextField customFcnTF = new FunctionHandleTextField();
        private MJCheckBox customFcnCB = new MJCheckBox(OptimGUI.getString("label.customFunction"));
        // Predefined plots
        private Vector<PlotCheckBox> CBs = new Vector<PlotCheckBox>();
        // Plot interval label
        private MJLabel plotIntervalLabel = new MJLabel(OptimGUI.getString("label.plotInterval"));
        /**
         * Shared by the custom check box and every predefined box.
         */
        CheckBoxListener fCheckBoxListener = new CheckBoxListener();

        String key;
        /**
         * Space-separated function names the current solver accepts. Matching is a substring
         * search with indexOf, and solverChangedAction replaces the list.
         */
        private String compatibleFunctions = "@optimplotx @optimplotfunccount @optimplotfval @optimplotconstrviolation @optimplotstepsize @optimplotfirstorderopt";

        /**
         * Captured by addToPanel. solverChangedAction with a non-empty list needs both set.
         */
        private MJPanel plotPanel;
        private GridBagConstraints plotGBC;
        /**
         * Next grid row used by the plot layout.
         */
        private int row = 0;
        /**
         * Check boxes per grid row.
         */
        private int columns = 3;

        /**
         * The check boxes are created first. The custom field's document listener,
         * fCustomTextFieldListener, is a field initializer, so it is assigned before this body
         * runs even though it is declared further down.
         */
        public PlotFunctions(String key) {
            super(key);
            this.key = key;
            createPlotChecks();
            intervalTF.setText("1");
            customFcnCB.setName(key+"CustomFcnCheckBox");
            customFcnTF.setName(key+"CustomFcnTF");
            intervalTF.setName(key+"plotIntervalTF");
          Dimension size = customFcnTF.getPreferredSize();
            size.width = 20;
            customFcnTF.setPreferredSize(size);
            customFcnTF.getDocument().addDocumentListener(fCustomTextFieldListener);
            customFcnCB.addActionListener(fCheckBoxListener);
            customFcnTF.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    // Focus loss on the custom field rewrites PlotFcns, but only in the run modes
                    // accepted by plotChecksActionIfRunning.
                    plotChecksActionIfRunning();
                }
                });
            intervalTF.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    // Focus loss on the interval field writes PlotInterval regardless of run mode.
                    intervalAction();
                }
                });
        }

        /**
         * Removes every focus listener on the custom field and empties the check box list; the
         * interval field cleans itself up.
         */
        public void cleanup() {
            FocusListener[] fl = customFcnTF.getFocusListeners();
            for (int d = 0; d<fl.length; d++) {
                customFcnTF.removeFocusListener(fl[d]);
            }
            intervalTF.cleanup();
            CBs.removeAllElements();

        }

        /**
         * Typing in the custom field ticks its box, but setSelected fires no action, so nothing is
         * written until another event.
         */
        private class CustomTextFieldListener implements DocumentListener {
            public void changedUpdate(DocumentEvent arg0) {}
            public void removeUpdate(DocumentEvent arg0) {
                customFcnCB.setSelected(true);
            }
            public void insertUpdate(DocumentEvent arg0) {
                customFcnCB.setSelected(true);
            }
        }
        CustomTextFieldListener fCustomTextFieldListener = new CustomTextFieldListener();

        private class CheckBoxListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                plotChecksActionIfRunning();
            }
        }

        // only pushes the plot functions while the GUI run mode is 1 or 2
        private void plotChecksActionIfRunning() {
            // Writes PlotFcns only while optimGUI.getRunMode() returns 1 or 2; in other modes,
            // check box and custom-field changes are not written here.
            if ((optimGUI.getRunMode() == 1) ||
                (optimGUI.getRunMode() == 2)) {
                plotChecksAction(true);
            }
        }

        private class PlotIntervalTextField extends OptimGUITextField {
            public void drop(DropTargetDropEvent e) {
                intervalAction();
            }
        }

        /**
         * A check box tied to one plot function name; every instance shares fCheckBoxListener.
         */
        private class PlotCheckBox extends MJCheckBox {
            String checkName;
            String functionName;

            PlotCheckBox(String checkName,String functionName) {
                super(checkName);
                // The name combines widget key and function, for example
                // PlotFcns@optimplotxCheckBox.
                this.setName(key+functionName+"CheckBox");
                this.checkName = checkName;
                this.functionName = functionName;
                this.addActionListener(fCheckBoxListener);
            }

            private String getFunctionName() {
                return functionName;
            }

            /**
             * True when the name occurs anywhere in compatibleFunctions.
             */
            private boolean isCompatible() {
                return (compatibleFunctions.indexOf(functionName) != -1 ? true : false);
            }
        }

        /**
         * This order is the grid order. Some labels appear twice, for example current point for
         * optimization and for simulated annealing plots.
         */
        private void createPlotChecks() {
            // Solver Effort Plots
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.currentPoint"),"@optimplotx"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.functionCount"),"@optimplotfunccount"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.functionValue"),"@optimplotfval"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.normResids"),"@optimplotresnorm"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.maxConstr"),"@optimplotconstrviolation"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.currentStep"),"@optimplotstepsize"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.firstOrderOptimality"),"@optimplotfirstorderopt"));
            // GA Plots
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestFitness"),"@gaplotbestf"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestIndividual"),"@gaplotbestindiv"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.distance"),"@gaplotdistance"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.expectation"),"@gaplotexpectation"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.genealogy"),"@gaplotgenealogy"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.range"),"@gaplotrange"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.scoreDiversity"),"@gaplotscorediversity"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.scores"),"@gaplotscores"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.selection"),"@gaplotselection"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.stopping"),"@gaplotstopping"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.maxConstr"),"@gaplotmaxconstr"));

            // GA vector Plots
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.pareto"),"@gaplotpareto"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.paretoDistance"),"@gaplotparetodistance"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.rankHist"),"@gaplotrankhist"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.spread"),"@gaplotspread"));

            // Pattern search plots
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestFcn"),"@psplotbestf"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.meshSize"),"@psplotmeshsize"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.functionCount"),"@psplotfuncount"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestPoint"),"@psplotbestx"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.maxConstr"),"@psplotmaxconstr"));

            // Simulated annealing plots
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestFcn"),"@saplotbestf"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.bestPoint"),"@saplotbestx"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.stoppingCriteria"),"@saplotstopping"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.temperatureplot"),"@saplottemperature"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("label.currentPoint"),"@saplotx"));
            CBs.addElement(new PlotCheckBox(OptimGUI.getString("option.currentFunctionValue"),"@saplotf"));
        }

        /**
         * The trimmed interval text is written as it is; empty text is not turned into "[]".
         */
        private void intervalAction() {
            models.putValueToOptionModels("PlotInterval", intervalTF.getText().trim());
        }

        public void plotChecksAction(boolean redraw) {
            String timePlotFcns = "{ ";
            for (int n=0;n<CBs.size();n++) {
                PlotCheckBox CB = CBs.elementAt(n);
                if (CB.isSelected() && CB.isCompatible())
                    timePlotFcns += CB.getFunctionName() + " ";
            }
            String customPlotFcns = customFcnTF.getText().trim();
            if (!customPlotFcns.equals("") && customFcnCB.isSelected() && !compatibleFunctions.equals("")) {
                timePlotFcns += customPlotFcns + " ";
            }
            timePlotFcns += " }";
            if (timePlotFcns.equals("{  }"))
                timePlotFcns = "[]";
            // The extra argument passes the redraw flag through to the models.
            models.putValueToOptionModels(key, timePlotFcns, redraw);
        }

        /**
         * Adds nothing to the panel. It only keeps the panel and constraints for
         * solverChangedAction and returns 0, whatever rowArg is.
         */
        public int addToPanel(MJPanel panelArg, GridBagConstraints gbcArg, int rowArg) {
            row = 0;
            plotPanel = panelArg;
            plotGBC = gbcArg;
            return row;
        }

        /**
         * Applies to the custom controls, the interval controls and all predefined boxes, whether
         * or not they are currently shown.
         */
        public void setEnabled(boolean enabled) {
            customFcnCB.setEnabled(enabled);
            customFcnTF.setEnabled(enabled);
            intervalTF.setEnabled(enabled);
            plotIntervalLabel.setEnabled(enabled);
            for (int n=0;n<CBs.size();n++) {
                CBs.elementAt(n).setEnabled(enabled);
            }
        }

        /**
         * Clears every check and the custom field and resets the interval to "1"; nothing is
         * written.
         */
        public void setDefault(String defVal) {
            clearChecks();
            intervalTF.setText("1");
        }

        /**
         * An empty list keeps the current layout and compatibility list. Otherwise the panel is
         * cleared and rebuilt: a strut, the interval row if the list contains "PlotInterval", the
         * matching check boxes three to a row, and then the custom row.
         */
        public void solverChangedAction(String newCompatibleFunctions) {
            if (newCompatibleFunctions.equals(""))      // indicates no compatible functions specified so don't change anything
                return;
            compatibleFunctions = newCompatibleFunctions;
            plotPanel.removeAll();
            plotGBC.anchor = GridBagConstraints.WEST;
            plotGBC.weightx = 0;
            // Add a vertical strut above the plot options
            plotGBC.gridy = 0; plotGBC.gridx = 0; plotPanel.add(Box.createVerticalStrut(5),plotGBC);
            row++;
            if (newCompatibleFunctions.indexOf("PlotInterval") != -1) { // show plot interval option
                // Interval pane
                plotGBC.gridx = 0; plotGBC.gridy = row; plotGBC.insets = initialInsets; plotGBC.fill = GridBagConstraints.NONE;
                plotGBC.anchor = GridBagConstraints.LINE_START; plotGBC.weightx = 0; plotGBC.gridwidth = 1;
                plotPanel.add(plotIntervalLabel,plotGBC);
                plotGBC.gridx = 1; plotGBC.insets = finalInsets; plotGBC.fill = GridBagConstraints.HORIZONTAL;
                plotGBC.anchor = GridBagConstraints.LINE_END; plotGBC.weightx = 1; plotGBC.gridwidth = columns-1;
                plotPanel.add(intervalTF,plotGBC);
                row++;
            }
            // Predefined plots
            plotGBC.fill = GridBagConstraints.NONE;
            plotGBC.anchor = GridBagConstraints.LINE_START;
            plotGBC.weightx = 0;
            plotGBC.gridwidth = 1;
            int column = 0;
            for (int n=0;n<CBs.size();n++) {
                PlotCheckBox CB = CBs.elementAt(n);
                // Only boxes named in the new list are placed. For example, five matches fill row
                // r with three boxes and row r+1 with two; the partial row is then closed before
                // the custom row.
                if (newCompatibleFunctions.indexOf(CB.getFunctionName())!=-1) { // show this checkbox
                    // The last column gets finalInsets for the right margin; the other columns get
                    // check box insets.
                    if (column==columns-1)
                        plotGBC.insets = finalInsets;
                    else
                        plotGBC.insets = initialCheckBoxInsets;
                    plotGBC.gridx = column; plotGBC.gridy = row;
                    plotPanel.add(CB,plotGBC);
                    column++;
                    if (column==columns) {
                        row++;
                        column = 0;
                    }
                }
            }
            // increment if the last row was not complete
            if (column > 0) row++;
            // Custom function pane
            plotGBC.gridx = 0; plotGBC.gridy = row; plotGBC.insets = initialCheckBoxInsets; plotGBC.fill = GridBagConstraints.NONE;
            plotGBC.anchor = GridBagConstraints.LINE_START; plotGBC.weightx = 0; plotGBC.gridwidth = 1;
            plotPanel.add(customFcnCB,plotGBC);
            plotGBC.gridx = 1; plotGBC.insets = finalInsets; plotGBC.fill = GridBagConstraints.HORIZONTAL;
            plotGBC.anchor = GridBagConstraints.LINE_END; plotGBC.weightx = 1; plotGBC.gridwidth = columns-1;
            plotPanel.add(customFcnTF,plotGBC);
            row++;
            // Revalidate and repaint so that the rebuilt grid is shown.
            plotPanel.revalidate();
            plotPanel.repaint();
        }

        /**
         * The text is cleared before the box is unticked, because clearing fires the document
         * listener, which ticks the box.
         */
        public void clearChecks() {
            customFcnTF.setText("");
            customFcnCB.setSelected(false);
            for (int n=0;n<CBs.size();n++) {
                CBs.elementAt(n).setSelected(false);
            }
        }

        /**
         * Returns the table untouched; plot values are loaded by reallyUpdateGUI, which is called
         * separately.
         */
        public Hashtable updateGUI(Hashtable ht) {
            return ht;
        }

        /**
         * Resets everything, sets the interval, ticks each known plot function found in the value
         * and shows whatever is left over as custom text.
         */
        public void reallyUpdateGUI(Hashtable ht) {
            setDefault("");
            if (ht.containsKey("PlotInterval")) intervalTF.setText((String)ht.get("PlotInterval"));
            if (ht.containsKey(key)) {
                String timePlotFcns = (String)ht.get(key);
                if (timePlotFcns.equals("[]")){ }
                else {
                    if (timePlotFcns.startsWith("{") && timePlotFcns.endsWith("}"))
                        timePlotFcns = timePlotFcns.substring(1,timePlotFcns.length()-1);
                    // Trace for " @optimplotx @myplot " (braces already stripped): @optimplotx is
                    // known, so its box is ticked and i moves to 12, just past it. @myplot is not
                    // known. Afterwards substring(12) gives " @myplot ", which is trimmed into the
                    // custom text "@myplot".
                    StringTokenizer st = new StringTokenizer(timePlotFcns,"{} ");
                    StringBuffer custom = new StringBuffer("");
                    int i = 0;
                    while (st.hasMoreTokens()) {
                        String nextFcn = st.nextToken();
                        if (isPlotFcn(nextFcn)) {
                            // Text between the previous known name and this one is kept as custom
                            // text. indexOf finds the first occurrence of the name.
                            int newI = timePlotFcns.indexOf(nextFcn);
                            if (newI > 0)  custom.append(timePlotFcns.substring(i,newI-1));
                            i = newI+nextFcn.length();
                        }
                    }
                    if (i  < (timePlotFcns.length()-1)) {
                        custom.append(timePlotFcns.substring(i));
                    }
                    String customText = custom.toString().trim();      // trim to get rid of spaces
                    if (customText.length() > 0) {
                        customFcnTF.setText(customText);
                        customFcnCB.setSelected(true);
                    }
                }

            }
            // Leaves every plot control enabled, whatever state it had before.
            setEnabled(true);
        }

        /**
         * Also ticks the matching box as a side effect. Returns false for names that have no box.
         */
        private boolean isPlotFcn(String newOne) {
            boolean ret = false;
            for (int n=0;n<CBs.size();n++) {
                PlotCheckBox CB = CBs.elementAt(n);
                if (newOne.equals(CB.getFunctionName())) {
                    ret = true;
                    CB.setSelected(true);
                    break;
                }
            }
            return ret;
        }
    }

    
    /**
     * Combo box mapping display labels to option values for a single field. The default value is
     * written as "[]".
     */
    public class OptionComboBox extends OptimGUIOption {
        private MJLabel label; // label for the combo box (label to the right side).
        private MJLabel preLabel; // label on the left side above the combo box
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();

        /**
         * array of values the combo box maps to.
         */
        private String[] optimOptions;
        /**
         * String representations of values
         */
        private String[] comboStrings;
        /**
         * the default string value
         */
        private String defaultStr;
        /**
         * the option name of the value that gets stored into the Options or
         * OptimOptions
         */
        private String optionField;

        /** The text displayed to the left of the combo box. */
        private String labelString;

        /** The text displayed on a separate line above the combo box. */
        private String preLabelString = "";

        /** Set to true if the text should be indented. */
        private boolean bIndent = false;

        /**
         * @param commandString the option to get whose value and options fields will be used
         * @param labelString the string the should be used for the label in the GUI
         * @param comboStrings array of Strings that are displayed in the combo box
         * @param options array of options to use for the strings in comboStrings
         * @param defaultString the default string to use for the value
         */
        public OptionComboBox(String commandString, 
                              String labelString,
                              String[] comboStrings, 
                              String[] options, 
                              String defaultString) {
            // The option key defaults to the widget name, with no indent.
            this(commandString,labelString,comboStrings,options,defaultString,commandString,false);
        }

        /**
         * @param commandString the option to get whose value and options fields will be used
         * @param labelString the string the should be used for the label in the GUI
         * @param comboStrings array of Strings that are displayed in the combo box
         * @param options array of options to use for the strings in comboStrings
         * @param defaultString the default string to use for the value
         * @param optionKey the key for insertion into the optimization options table
         */
        public OptionComboBox(String commandString, 
                               String labelString,
                               String[] comboStrings, 
                               String[] options, 
                               String defaultString,
                               String optionKey) {
            // Same, with an option key that differs from the widget name.
            this(commandString,labelString,comboStrings,options,defaultString,optionKey,false);
        }        

        /**
         * @param commandString the option to get whose value and options fields will be used
         * @param labelString the string the should be used for the label in the GUI
         * @param comboStrings array of Strings that are displayed in the combo box
         * @param options array of options to use for the strings in comboStrings
         * @param defaultString the default string to use for the value
         * @param optionKey the key for insertion into the optimization options table
         * @param bIndent Whether to indent the display or not.
         */
        public OptionComboBox(String commandString, 
                              String labelString,
                              String[] comboStrings, 
                              String[] options, 
                              String defaultString,
                              String optionKey,
                              boolean bIndent) {
            super(commandString);

            optionField = optionKey;
            // The option field is the only field this widget reports.
            super.setOptionFields(new String[]{optionField});
            optimOptions = options;
            this.comboStrings = comboStrings;
            defaultStr = defaultString;
            this.labelString = labelString;
            this.bIndent = bIndent;
            
            // Labels and values are parallel arrays: index i in the combo selects optimOptions[i].
            // The combo selects its first label on creation, before the listener is attached, so
            // nothing is written here.
            combo = new MJComboBox(this.comboStrings);
            label = new MJLabel(this.labelString);
            preLabel = new MJLabel(preLabelString);
            combo.setName(commandString + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        public void cleanup() {
            combo.removeItemListener(fComboListener);
            fComboListener = null;
        }

        /**
         * Must run before addToPanel, which adds the pre-label row only for a non-empty string.
         */
        public void setPreLabelString(String labelStr) {
            preLabelString = labelStr;
            preLabel.setText(preLabelString);
        }

        public void setConditionallyEnabledState(boolean state) {
            super.setConditionallyEnabledState(state);
            setEnabled(state);
        }

        /**
         * One row for the label and combo, plus a pre-label row when one is set. Returns the next
         * free row.
         */
        public int addToPanel(MJPanel panel, GridBagConstraints c, int gridy) {
            // If there is a pre-label, put it on its own row first.
            if (!preLabelString.equals( "" )) {
                c.gridx = 0;
                c.gridy = gridy;
                c.insets = preLabelInitialInsets;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.LINE_START;
                c.weightx = 0;
                c.gridwidth = 4;

                panel.add(preLabel, c);
                ++gridy;
            }

            c.gridx = 0;
            c.gridy = gridy;
            if (bIndent) {
                c.insets = initialIndentInsets;
            } else {
                c.insets = initialInsets;
            }
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0;
            c.gridwidth = 1;
    
            panel.add(label, c);
    
            c.gridx = 1;
            c.gridy = gridy;
            c.insets = finalInsets;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 1.0;
            c.gridwidth = 3;
    
            panel.add(combo, c);
            ++gridy;
            return gridy;
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void setEnabled(boolean enabled) {            
            combo.setEnabled(enabled);
            label.setEnabled(enabled);
            preLabel.setEnabled(enabled);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                // Only the selection half of a change is handled, so each change writes once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    comboListenerAction();
                }
            }
        }

        /**
         * For HessUpdate, choosing DFP writes "dfp", while choosing BFGS writes "[]" because
         * "bfgs" is the default.
         */
        public void comboListenerAction() {
            int integer_toIndex = combo.getSelectedIndex();

            // the default value is stored as "[]"
            String value;
            if (optimOptions[integer_toIndex].equals(defaultStr)) {
                value = "[]";
            } else {
                value = optimOptions[integer_toIndex];
            }

            models.putValueToOptionModels(optionField, value);

        }
        
        /**
         * 
         * @param v the new value to load into the combo box
         */
        public void setSelectedItem(String v) {
            combo.setSelectedItem(v);
        }

        public void setSelectedIndex(int index) {
            combo.setSelectedIndex(index);
        }

        /**
         * Selects the combo entry for the default value.
         */
        public void setDefault(String solverName) {
            // The argument is ignored; this selects the label for defaultStr. A changed selection
            // triggers the listener, which writes "[]".
            combo.setSelectedItem(optionToComboEntry(defaultStr));
        }

        /**
         * A non-empty argument replaces the label text, and an empty one restores the original
         * label.
         */
        public void solverChangedAction(String solverName) {
            if (solverName.equals("")) {
                label.setText(labelString);
            } else {
                label.setText(solverName);
            }
        }

        /**
         * For fmincon's list, "sqp" returns the SQP label, and an unknown value returns the first
         * label.
         */
        public String optionToComboEntry(String option) {    
            for (int i=0; i<optimOptions.length; i++){
                if (option.equals(optimOptions[i])){       
                    return comboStrings[i]; 
                }
            }
    
            // if it isn't found, fall back to the first entry
            return comboStrings[0];    
        }

        // return true if a value is valid, false if invalid
        public boolean isOptionValid(String option){    
            // True only for a value in this widget's own list; "[]" counts as valid only if the
            // list contains it.
            boolean valid = false;
            for (String optimOption : this.optimOptions){
                if (option.equals(optimOption)){       
                    valid = true;
                    break;
                }
            }
    
            return valid;
        }

        public Hashtable updateGUI(Hashtable<String, String> h) {
            // The listener is removed so the selection below writes nothing. "[]" selects the
            // default, and a value not in the list leaves the default selected.
            combo.removeItemListener(fComboListener);
            setDefault("");
            if (h.containsKey(optionField)) {
                String optionValue = h.get(optionField);
                if (optionValue.equals("[]")) {
                    optionValue = defaultStr;
                }
                for (int i=0; i<optimOptions.length; i++) {
                    if (optionValue.equals(optimOptions[i])) {
                        // add the option toString's value to the Combo Box
                        combo.setSelectedItem(comboStrings[i]);
                        break;
                    }
                }
            }

            combo.addItemListener(fComboListener);

            return h;
        }
    }

    /**
     * Combo box that maps a single choice onto the UseParallel and
     * Vectorized options.
     */
    public class VectorizeParallelOptionComboBox extends OptimGUIOption {
        private MJLabel label; // label for the combo box (label to the right side).
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        private String labelString; // label to the left of the combo box


        /**
         * Widget key GADSUseParallel. The combo sets both UseParallel and Vectorized from one of
         * three choices.
         */
        public VectorizeParallelOptionComboBox() {
            super("GADSUseParallel");
            // watch both options that this combo box sets
            super.setOptionFields(new String[]{"UseParallel","Vectorized"});

            String serialStr = OptimGUI.getString("choice.inSerial");
            String vectorizeStr = OptimGUI.getString("choice.vectorized");
            String parallelStr = OptimGUI.getString("choice.inParallel");
            String[] comboStrings = {serialStr,vectorizeStr,parallelStr};
            labelString = OptimGUI.getString("label.evaluateFitnessConstraintFunctions");
                
            combo = new MJComboBox(comboStrings);
            label = new MJLabel(labelString);
            combo.setName("GADSUseParallelComboBox");
            combo.addItemListener(fComboListener);
        }

        public void setConditionallyEnabledState(boolean state) {
            super.setConditionallyEnabledState(state);
            setEnabled(state);
        }

        /**
         * One row: the label in column 0 and the combo across columns 1 to 3.
         */
        public int addToPanel(MJPanel panel, GridBagConstraints c, int gridy) {
            c.gridx = 0;
            c.gridy = gridy;
            c.insets = initialInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0;
            c.gridwidth = 1;
    
            panel.add(label, c);
    
            c.gridx = 1;
            c.gridy = gridy;
            c.insets = finalInsets;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 1.0;
            c.gridwidth = 3;
    
            panel.add(combo, c);
            ++gridy;
            return gridy;
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void setEnabled(boolean enabled) {            
            combo.setEnabled(enabled);
            label.setEnabled(enabled);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    comboListenerAction();
                }
            }
        }

        /**
         * Serial writes "[]" to both fields. Vectorized writes Vectorized "on" and UseParallel
         * "[]". Parallel writes Vectorized "off" and UseParallel "1". The selection is compared
         * with freshly fetched localized labels.
         */
        public void comboListenerAction() {
            String selectedItemStr = (String)combo.getSelectedItem();

            if (selectedItemStr.equals(OptimGUI.getString("choice.inSerial"))) {
                models.putValueToOptionModels("Vectorized", "[]");
                models.putValueToOptionModels("UseParallel", "[]");
            } else if (selectedItemStr.equals(OptimGUI.getString("choice.vectorized"))) { 
                models.putValueToOptionModels("Vectorized","on");
                models.putValueToOptionModels("UseParallel", "[]");
            } else {
                models.putValueToOptionModels("Vectorized","off");
                models.putValueToOptionModels("UseParallel","1");
            } 
        }
        
        public void setSelectedItem(String v) {
            combo.setSelectedItem(v);
        }

        public void setSelectedIndex(int index) {
            combo.setSelectedIndex(index);
        }

        /**
         * Selects the serial evaluation entry.
         */
        public void setDefault(String solverName) {
            // Selecting serial writes "[]" to both fields through the listener when the selection
            // changes.
            combo.setSelectedItem(OptimGUI.getString("choice.inSerial"));
        }

        public void solverChangedAction(String solverName) {
            if (solverName.equals("")) {
                label.setText(labelString);
            } else {
                label.setText(solverName);
            }
        }

        /**
         * The listener is detached while loading. UseParallel "1" wins over Vectorized: with both
         * "1" and "on" the parallel entry is shown; Vectorized "on" alone shows vectorized;
         * anything else stays serial.
         */
        public Hashtable updateGUI(Hashtable<String, String> h) {
            combo.removeItemListener(fComboListener);
            setDefault("");

            String useParallelValue = "[]";
            if (h.containsKey("UseParallel")) {
                 useParallelValue = h.get("UseParallel");
            }
            String vectorizedValue = "[]";
            if (h.containsKey("Vectorized")) {
                vectorizedValue = h.get("Vectorized");
            }

            if (!vectorizedValue.equals("[]") || 
                !useParallelValue.equals("[]")) {
                if (useParallelValue.trim().equals("1")) {
                    combo.setSelectedItem(OptimGUI.getString("choice.inParallel"));
                } else if (vectorizedValue.equals("on")) {
                    combo.setSelectedItem(OptimGUI.getString("choice.vectorized"));
                }
            }

            combo.addItemListener(fComboListener);

            return h;
        }
    }

    /**
     * Display combo with three fixed entries: off, final and iterative.
     */
    public class DisplayOptionLinprog extends OptimGUIOption implements OptimGUI.OptionChangedListener {
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        /**
         * The labels are fetched once, and the listener compares selections with these strings.
         */
        String offChoice = OptimGUI.getString("choice.off");
        String finalChoice = OptimGUI.getString("choice.final");
        String iterChoice = OptimGUI.getString("choice.iterative");
        private MJLabel label = new MJLabel(OptimGUI.getString("label.levelOfDisplay")); // label to the left of the combo

        public void optionChanged(String field_name, Object value) {
            setDisplay();
        }

        public void setDisplay() {
        }
        
        /**
         * Registers as a listener for Algorithm and LargeScale changes.
         */
        public DisplayOptionLinprog(String commandString) {
            super(commandString);
            super.setOptionFields(new String[]{"Display"});
           
            combo = new MJComboBox(new Object[]{offChoice, finalChoice, iterChoice});
            OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm",this);
            OptimGUI.getOptimGUI().registerInterestInOptionChanging("LargeScale",this);
            combo.setName(commandString + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        /**
         * The listener stays attached, so a selection change here also writes Display. "off" and
         * "final" select their entries, and any other value returned selects iterative.
         */
        public Hashtable updateGUI(Hashtable h) {
            setDefault("");
            if (h.containsKey("Display")) {
                String optionValue = models.getModelValue(h, "Display");
                if (optionValue.equals("off")) {
                    combo.setSelectedItem(offChoice);
                } else if (optionValue.equals("final")) {
                    combo.setSelectedItem(finalChoice);
                } else {
                    combo.setSelectedItem(iterChoice);
                }
            }

            return h;
        }

        /**
         * Selects the "off" entry.
         */
        public void setDefault(String solverName) {
            // Selects off, and the listener writes "off", not "[]", when the selection changes.
            combo.setSelectedItem(offChoice);
        }

        public void setEnabled(boolean enabled) {
            combo.setEnabled(enabled);
            label.setEnabled(enabled);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String temp = (String)combo.getSelectedItem();
                    // Maps the selected label back to a value; an unmatched label is treated as
                    // iterative.
                    if (temp.equals(offChoice)) {
                        models.putValueToOptionModels("Display", "off");
                    } else if (temp.equals(finalChoice)) {
                        models.putValueToOptionModels("Display", "final");
                    } else {
                        models.putValueToOptionModels("Display", "iter");                        
                    }
                }
            }
        }

        /**
         * One row, like the plain combo: the label, then the combo across columns 1 to 3.
         */
        public int addToPanel(MJPanel panel, GridBagConstraints c, int gridy) {
            c.gridx = 0;
            c.gridy = gridy;
            c.insets = initialInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0;
            c.gridwidth = 1;
    
            panel.add(label, c);
    
            c.gridx = 1;
            c.gridy = gridy;
            c.insets = finalInsets;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 1.0;
            c.gridwidth = 3;
    
            panel.add(combo, c);
            ++gridy;
            return gridy;
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void solverChangedAction(String solverName){
            setDisplay();
        }
    }

    /**
     * Display combo that grows to five entries while Algorithm is interior-point-convex or unset,
     * and shrinks back to off and final otherwise.
     */
    public class DisplayOptionQuadprog extends OptimGUIOption implements OptimGUI.OptionChangedListener {
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        String offChoice = OptimGUI.getString("choice.off");
        String finalChoice = OptimGUI.getString("choice.final");
        String finalDetailedChoice = OptimGUI.getString("choice.finalDetailed");
        String iterChoice = OptimGUI.getString("choice.iterative");
        String iterDetailedChoice = OptimGUI.getString("choice.iterativeDetailed");
        
        private MJLabel label = new MJLabel(OptimGUI.getString("label.levelOfDisplay")); // label to the left of the combo
        
        public void optionChanged(String field_name, Object value) {
            setDisplay();
        }

        /**
         * The item count tells the state: 2 when reduced, 5 when extended.
         */
        public void setDisplay() {
            String algOption = models.getCompleteOptionModelValue("Algorithm");
            if (algOption.equals("interior-point-convex") || algOption.equals("[]")) {
                if (combo.getItemCount() == 2) {
                    // add entries combo box
                    combo.addItem(finalDetailedChoice);
                    combo.addItem(iterChoice);
                    combo.addItem(iterDetailedChoice);            
                }
            } else { // other algorithm
                if (combo.getItemCount() == 5) {
                    // For example, if iterative (index 3) is selected when the algorithm changes
                    // to another value, the three extra entries are removed, off is selected and
                    // "off" is written.
                    int selectionIndex = combo.getSelectedIndex();
                    // remove entries from combo box (so in reverse order)
                    combo.removeItemAt(4);
                    combo.removeItemAt(3);
                    combo.removeItemAt(2);
                    if (selectionIndex > 1) {
                        combo.setSelectedIndex(0);
                        models.putValueToOptionModels("Display", "off");
                    }
                }
            }
        }

        /**
         * setDefault shrinks the list and writes "off" first. The detailed and iterative values
         * are accepted only for interior-point-convex or an unset Algorithm; anything else falls
         * back to off, which is also written.
         */
        public Hashtable updateGUI(Hashtable h) {
            setDefault("");
            if (h.containsKey("Display")) {
                boolean interiorPoint;
                String algOption = models.getModelValue(h, "Algorithm");
                if (algOption.equals("interior-point-convex") || algOption.equals("[]")) {
                    interiorPoint = true;
                } else {
                    interiorPoint = false;
                }
                String optionValue = models.getModelValue(h, "Display");


                if (optionValue.equals("off")) {
                    combo.setSelectedItem(offChoice);
                } else if (optionValue.equals("final")) {
                    combo.setSelectedItem(finalChoice);
                } else if (optionValue.equals("final-detailed") && interiorPoint) {
                    combo.setSelectedItem(finalDetailedChoice);
                } else if (optionValue.equals("iter") && interiorPoint) {
                    combo.setSelectedItem(iterChoice);
                } else if (optionValue.equals("iter-detailed") && interiorPoint) {
                    combo.setSelectedItem(iterDetailedChoice);
               } else { // we got some value that is valid but not one that we should be displaying in the GUI
                    // fall back to "off"
                    combo.setSelectedItem(offChoice);
                    models.putValueToOptionModels("Display", "off");
                }
            }

            return h;
        }

        /**
         * Removes the extra entries and selects the "off" entry.
         */
        public void setDefault(String solverName) {
            // Always writes "off", even when off was already selected.
            if (combo.getItemCount() == 5) {
                // remove entries combo box
                combo.removeItemAt(4);
                combo.removeItemAt(3);
                combo.removeItemAt(2);
                
            }
            combo.setSelectedItem(offChoice);
            models.putValueToOptionModels("Display", "off");
        }

        public void setEnabled(boolean enabled) {
            combo.setEnabled(enabled);
            label.setEnabled(enabled);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String temp = (String)combo.getSelectedItem();
                    // Maps each label back to its value; a label not matched writes "off".
                    if (temp.equals(iterChoice)) {
                       models.putValueToOptionModels("Display", "iter");
                    } else if (temp.equals(iterDetailedChoice)) {
                       models.putValueToOptionModels("Display", "iter-detailed");
                    } else if (temp.equals(finalChoice)) {
                        models.putValueToOptionModels("Display", "final");
                    } else if (temp.equals(finalDetailedChoice)) {
                        models.putValueToOptionModels("Display", "final-detailed");
                    } else {
                        models.putValueToOptionModels("Display", "off");
                    }
                }
            }
        }

        /**
         * Starts with two entries; Algorithm changes reach setDisplay through optionChanged.
         */
        public DisplayOptionQuadprog(String commandString) {
            super(commandString);
            super.setOptionFields(new String[]{"Display"});
           
            combo = new MJComboBox(new Object[]{offChoice, finalChoice});
            OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm",this);
            combo.setName(commandString + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        public int addToPanel(MJPanel panel, GridBagConstraints c, int gridy) {
            c.gridx = 0;
            c.gridy = gridy;
            c.insets = initialInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0;
            c.gridwidth = 1;
    
            panel.add(label, c);
    
            c.gridx = 1;
            c.gridy = gridy;
            c.insets = finalInsets;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 1.0;
            c.gridwidth = 3;
    
            panel.add(combo, c);
            ++gridy;
            return gridy;
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void solverChangedAction(String solverName){
            setDisplay();
        }
    }

    // -----------------------------------------------------------------------
    public void resetDefaults() {
        // Set default values
        for (OptimGUIOption option : allOptionWidgets.values()) {
            // Resets every registered widget. HashMap iteration order is unspecified, so the reset
            // order between widgets is not fixed.
            option.setDefault("");
        }
    }
    
    // --------------------------------------------------------------------    
    public boolean isOptionEnabled(String option) {
        // Delegates to the selected solver's own test of whether the option is enabled.
        return optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverOptionEnabled(option);
    }
           

    // -----------------------------------------------------------------------    
    public class DerivativeComboBox extends OptimGUIOption {
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        private String option2, optionField;
        /**
         * Label of the approximated choice, which maps to "[]".
         */
        String derivativesApprox = OptimGUI.getString("choice.Approx");
        
        /**
         * @param optionName Display Name for Panel
         * @param string2  The string for the "on" selection
         * @param optionField The name of the MATLAB option field set with a value
         */
        // -----------------------------------------------------------------------
        public DerivativeComboBox(String optionName, String string2, String optionField) {
            // optionField is the field written, and it differs from the widget key; for example,
            // FsolveDerivatives writes Jacobian.
            super(optionName);
            this.optionField = optionField;
            
            super.setOptionFields(new String[]{this.optionField});
            
            this.option2 = string2;
            // Two entries: approximations first, then the caller's label for supplied derivatives.
            combo = new MJComboBox(new Object[] {derivativesApprox, option2});
            // Set name for combo; no action needed
            combo.setName(optionName + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        // -----------------------------------------------------------------------
        public void cleanup() {
            combo.removeItemListener(fComboListener);
            fComboListener = null;
        }        
        
        // -----------------------------------------------------------------------        
        public void setConditionallyEnabledState(boolean value) {
            // Covers the user-set enabled
            super.setConditionallyEnabledState(value);
            setEnabled(value);
        }

        // -----------------------------------------------------------------------
        public Hashtable updateGUI(Hashtable solverDefaults) {
            // The listener stays attached, so a changed selection writes back. Only "on" selects
            // the supplied-derivative entry; "off" and "[]" select approximations.
            if ( models.getModelValue(solverDefaults, optionField).equals("on") ) {
                combo.setSelectedItem(option2);
            }
            else {
                combo.setSelectedItem(derivativesApprox);
            }
            return solverDefaults;
        }

        // -----------------------------------------------------------------------
        public void setDefault(String solver) {
            // Selects approximations; through the listener this writes "[]" if the selection
            // changes.
            combo.setSelectedItem(derivativesApprox);
        }

        //-----------------------------------------------------------------------
        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    comboAction();
                }
            }
        }

        // -----------------------------------------------------------------------
        private void comboAction() {
            // Approximations write "[]", and the other choice writes "on".
            if ( ((String) combo.getSelectedItem()).equals(derivativesApprox) ) {
                models.putValueToOptionModels(optionField,  "[]");   
            }
            else {
                models.putValueToOptionModels(optionField,  "on");   
            }
        }

        // -----------------------------------------------------------------------
        public MJComboBox getCombo() {
            return combo;
        }

        // -----------------------------------------------------------------------
        public void setEnabled(boolean value) {
            // Only the combo is affected; this widget has no label.
            combo.setEnabled(value);
        }
    }

    // -----------------------------------------------------------------------
    public class DisplayOptionLsqlin extends OptimGUIOption implements OptimGUI.OptionChangedListener{
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        
        String offChoice = OptimGUI.getString("choice.off");
        String finalChoice = OptimGUI.getString("choice.final");
    
        String finalDetailedChoice =  OptimGUI.getString("choice.finalDetailed");
        String iterChoice = OptimGUI.getString("choice.iterative");
        String iterDetailedChoice = OptimGUI.getString("choice.iterativeDetailed");
        
        private MJLabel label = new MJLabel(OptimGUI.getString("label.levelOfDisplay"));
       
        /**
         * @param fieldKey The name of the MATLAB option field set with a value
         */
        public DisplayOptionLsqlin (String fieldKey) {
            // Starts with off and final; Algorithm changes reach setDisplay.
            super(fieldKey);
     
            super.setOptionFields(new String[]{"Display"});          
    
            combo = new MJComboBox(new Object[] {offChoice,finalChoice});
                OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm", this);
            // Set name for combo; no action needed
            combo.setName(fieldKey + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        public void optionChanged(String name, Object newValue){
            setDisplay();
        }
        
        /**
         * An interior-point or unset Algorithm gives five entries. Other values shrink the list to
         * two and, if a removed entry was selected, reset to off and write "off".
         */
        public void setDisplay() {
            String currentSolver = models.getCompleteOptionModelValue("Algorithm");
            if (currentSolver.equals("interior-point") || currentSolver.equals("[]")) {
                if (combo.getItemCount()==2){
                    combo.addItem(finalDetailedChoice);
                    combo.addItem(iterChoice);
                    combo.addItem(iterDetailedChoice);
                }
            }
            else {
                if (combo.getItemCount()==5) {
                    int currentItem = combo.getSelectedIndex();
                    combo.removeItemAt(4);
                    combo.removeItemAt(3);
                    combo.removeItemAt(2);
                    if (currentItem > 1) {
                        combo.setSelectedIndex(0);
                        models.putValueToOptionModels("Display",  "off");
                    }
                }
            }
        }
        // ----------------------------------------------------------------------- 
        public Hashtable updateGUI(Hashtable solverDefaults) {
            // If Algorithm widget not yet selected we default to off
            setDefault("");
           // After setDefault has written "off", the table's Display is applied. Detailed and
           // iterative values need an interior-point or unset Algorithm; otherwise off is selected
           // and written.
           if ( solverDefaults.containsKey("Display") ) { 
                String solver = models.getModelValue(solverDefaults,"Algorithm");
                boolean interiorGone = !(solver.equals("interior-point") || solver.equals("[]"));
                
                String newValue = models.getModelValue(solverDefaults,"Display");
                
                if (newValue.equals("off")) {
                    combo.setSelectedItem(offChoice);
                }
                else if (newValue.equals("final")) {
                    combo.setSelectedItem(finalChoice);
                }
                else if (newValue.equals("final-detailed") && !interiorGone) {
                    combo.setSelectedItem(finalDetailedChoice);
                }
                else if (newValue.equals("iter") && !interiorGone) {
                    combo.setSelectedItem(iterChoice);
                }   
                else if (newValue.equals("iter-detailed") && !interiorGone) {
                    combo.setSelectedItem(iterDetailedChoice);
                } 
                else {
                    combo.setSelectedItem(offChoice);
                    models.putValueToOptionModels("Display",  "off");
                }
           }
		   return solverDefaults; 
        }
        
     // -----------------------------------------------------------------------
        public void setDefault(String solver) {
            // Removes entries 4, 3 and 2 in that order so each index is still valid, then always
            // writes "off".
            if (combo.getItemCount()==5) {
                combo.removeItemAt(4);
                combo.removeItemAt(3);
                combo.removeItemAt(2);   
            }
            combo.setSelectedItem(offChoice);
            models.putValueToOptionModels("Display",  "off");
        }
        
       // -----------------------------------------------------------------------
        /** Set everything enabled or disable state */
        public void setEnabled(boolean value) {
            combo.setEnabled(value);
            label.setEnabled(value);
        }
        
        //-----------------------------------------------------------------------
        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The selected label is mapped back to its value; any unmatched label writes
                    // "off".
                    String newValue;
                    String selection = (String) combo.getSelectedItem();
                    if (selection.equals(iterChoice)) {
                        newValue = "iter";
                    }
                    else if (selection.equals(iterDetailedChoice)) {
                        newValue = "iter-detailed";
                    } 
                    else if (selection.equals(finalChoice)) {
                        newValue = "final";
                    }
                    else if (selection.equals(finalDetailedChoice)) {
                        newValue = "final-detailed";
                    }
                    else {
                        newValue = "off";          
                    }
                    models.putValueToOptionModels("Display",  newValue);
                }
            }
        }
        
        //-----------------------------------------------------------------------
        public int addToPanel(MJPanel optionPanel, GridBagConstraints gbc, int y) {
            // Layout the combo box
            gbc.gridx = 0;
            // One row; returns y+1.
            gbc.gridy = y;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0.0;
            gbc.gridwidth = 1;
            optionPanel.add(label, gbc);
            gbc.gridx = 1;
            gbc.gridy = y;
            gbc.insets = finalInsets;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 1.0;
            gbc.gridwidth = 3;
            optionPanel.add(combo,gbc);
            return ++y;
        }
        
        public MJComboBox getCombo() {
            return combo;
        }

        public void solverChangedAction(String solver) {
            setDisplay();
        }
    }
    
    // -----------------------------------------------------------------------
    public class OptionCheckBox extends OptimGUIOption implements ActionListener {
        /**
         * The option field that is written. It hides the base class key, which keeps the widget
         * name.
         */
        private String key;
        /**
         * Values written when the box is checked and when it is unchecked.
         */
        private String selectedOption;
        private MJCheckBox checkBox;
        private String defaultCheckBoxString;
        private String notSelectedOption;
        /**
         * Default check state, and whether to indent the box.
         */
        private boolean defaultState, bIndent;
        
        public OptionCheckBox(String name, String optionName, String selectedOption, String notSelectedOption,
                boolean defaultState) {
            // The field key defaults to the widget name.
            this(name, optionName, selectedOption, notSelectedOption, defaultState, false, name);
        }

        public OptionCheckBox(String name, String  optionName, String selectedOption, String notSelectedOption,
                boolean defaultState, boolean bIndent, String fieldKey) {
            super(name);
            
            // Set option field name, if different from name of check box
            if (!name.equals(fieldKey))  {
                // Runs only when the field differs from the widget name, as for OptimUseParallel,
                // which reports UseParallel.
                super.setOptionFields(new String[]{fieldKey});
            }
            
            this.defaultCheckBoxString = optionName;
            checkBox = new MJCheckBox(optionName);
            this.key = fieldKey;
            this.selectedOption = selectedOption;
            this.notSelectedOption = notSelectedOption;
            this.defaultState = defaultState;
            this.bIndent = bIndent;
            // Set name and add action listener
            checkBox.setName(name + "CheckBox");
            // The widget listens to its own box.
            checkBox.addActionListener( this);
        }

        // ------------------------------------------------------------------------
        public void setConditionallyEnabledState(boolean value) {
            // Covers the user-set enabled
            super.setConditionallyEnabledState(value);
            setEnabled(value);
        }
        
        // ------------------------------------------------------------------------
        public MJCheckBox getCheckBox() {
            return checkBox;
        }

        //-----------------------------------------------------------------------
        public int addToPanel(MJPanel optionPanel, GridBagConstraints gbc, int y) {
            //  Layout the check box
            gbc.gridx = 0;
            // One row spanning all four columns.
            gbc.gridy = y;
            if (bIndent) {
                gbc.insets = initialIndentCheckBoxInsets;
            } else {
                gbc.insets = initialCheckBoxInsets;
            }
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1.0;
            gbc.gridwidth = 4;
            optionPanel.add(checkBox, gbc);
            return ++y;
        }

        // -----------------------------------------------------------------------
        public void actionPerformed(ActionEvent evt) {
            // Writes selectedOption or notSelectedOption; a click never writes "[]".
            if ( checkBox.isSelected() ) {
                models.putValueToOptionModels( key, selectedOption );
            }
            else {
                models.putValueToOptionModels( key, notSelectedOption );
            }
        }

        // -----------------------------------------------------------------------
        public Hashtable updateGUI(Hashtable solverDefaults) {
            // Reset to defaults any values not set by the user
            checkBox.removeActionListener(this);

            // Set the widget to its default for that algorithm
            checkBox.setSelected(defaultState);

            // The listener was removed so that loading writes nothing. "[]" restores the default
            // state, the selected value ticks the box, and any other value unticks it. For
            // UseParallel, "1" ticks and "0" unticks.
            if ( solverDefaults.containsKey(key) ) {
                String newValue = ((String)solverDefaults.get(key)).trim();
                if (newValue.equals("[]")) {
                    checkBox.setSelected(defaultState);
                } else if (newValue.equals(selectedOption)) {
                    checkBox.setSelected(true);
                } else {
                    checkBox.setSelected(false);
                }
            }
            checkBox.addActionListener(this);
            return solverDefaults;
        }

        // -----------------------------------------------------------------------
        public void setDefault(String solver) {
            // Writes only when the state actually changes. setSelected fires no action event,
            // hence the direct call.
            if ( checkBox.isSelected() != defaultState ) {
                checkBox.setSelected(defaultState);
                actionPerformed(null);
            }
        }

        // -----------------------------------------------------------------------
        /** Set everything enabled or disable state */
        public void setEnabled(boolean value) {
            checkBox.setEnabled( value );
        }
        
        // -----------------------------------------------------------------------
        public void solverChangedAction(String currentSelectedSolter){
            // A non-empty argument replaces the box text, and an empty one restores the original
            // label.
            if (currentSelectedSolter.equals("")) {
                checkBox.setText(defaultCheckBoxString);
            }
            else {
                checkBox.setText(currentSelectedSolter);
            }   
        }
    }

    // -----------------------------------------------------------------------   
    public class PrecondBandWidth extends OptimGUIOption {
        private MJLabel fSubproblemLabel       = new MJLabel( OptimGUI.getString("label.subproblemMethod") );
        private MJRadioButton fPrecondBandCFRB    = new MJRadioButton( OptimGUI.getString("radioButton.cholesky") );
        /**
         * The conjugate-gradient radio starts selected.
         */
        private MJRadioButton fPrecondBandCGRB    = new MJRadioButton( OptimGUI.getString("radioButton.preConCG"), true );
        private MJLabel fPrecondBandWidthLabel = new MJLabel( OptimGUI.getString("label.preconBand") );
        private PrecondBandWidthTextField fPrecondBandWidthTF = new PrecondBandWidthTextField();

        private TextFieldListener textFieldListener = new TextFieldListener();

        private PrecondBandWidthListener fPrecondBandWidthListener = new PrecondBandWidthListener();
        private String key;
        /**
         * @param fieldKey The name of the MATLAB field set with a value. 
         */
        // -----------------------------------------------------------------------
        public PrecondBandWidth(String fieldKey) {
            // Writes "Inf" when the Cholesky radio is chosen, and the band-width text otherwise.
            // The field starts at "0".
            super(fieldKey);
            
            this.key = fieldKey;
            fPrecondBandCFRB.setName(  fieldKey + "CFRB");
            fPrecondBandCGRB.setName(  fieldKey + "CGRB");
            fPrecondBandWidthTF.setName( fieldKey + "TF");
            // Need a different size for the Precond Band Width width...
            Dimension bws = fPrecondBandWidthTF.getPreferredSize();
            bws.width = 20;
            fPrecondBandWidthTF.setPreferredSize( bws );


            ButtonGroup bg = new ButtonGroup();
            bg.add(fPrecondBandCFRB);
            bg.add(fPrecondBandCGRB);
            // Init the precond band width to 0
            fPrecondBandWidthTF.setText( "0" );
            // Add listeners to keep enabled/disabled state updated
            fPrecondBandWidthTF.getDocument().addDocumentListener(textFieldListener);            
            // Radio clicks write the value and refresh the field's enabled state.
            fPrecondBandCFRB.addActionListener(fPrecondBandWidthListener);            
            fPrecondBandCGRB.addActionListener(fPrecondBandWidthListener);            
            
            fPrecondBandWidthTF.addFocusListener(
                    new FocusAdapter() {
                        public void focusLost(FocusEvent ev) {
                            updateOptionAction();
                        }
                    });
        }

        // ------------------------------------------------------------------------        
        public void cleanup() {
            fPrecondBandWidthTF.cleanup();         
        }
            
        // ------------------------------------------------------------------------
        public void setConditionallyEnabledState(boolean value) {
            // Covers the user-set enabled
            super.setConditionallyEnabledState(value);
            setEnabled(value);
        }
        // -----------------------------------------------------------------------
        public int addToPanel(MJPanel optionPanel, GridBagConstraints gbc, int y) {
            // Layout the subproblem label, radio buttons and band width field
            gbc.gridx = 0;
            // Three rows: the label with the Cholesky radio, the CG radio, then the band-width
            // label (indented 24) and the field in column 3. Returns y+3.
            gbc.gridy = y;
            gbc.insets = initialInsets;

            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            optionPanel.add(fSubproblemLabel, gbc);

            gbc.gridx = 1;
            gbc.gridy = y;
            gbc.insets = internalInsets;

            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 3;
            optionPanel.add(fPrecondBandCFRB, gbc);
            gbc.gridx = 1;

            gbc.gridy = ++y;
            gbc.insets = internalInsets;

            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 3;
            optionPanel.add(fPrecondBandCGRB, gbc);
            gbc.gridx = 1;

            gbc.gridy = ++y;
            gbc.insets =  new Insets(0,24,5,0);

            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 2;
            optionPanel.add(fPrecondBandWidthLabel, gbc);

            gbc.gridx = 3;
            gbc.gridy = y;
            gbc.insets = finalInsets;

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 1.0;
            gbc.gridwidth = 1;
            optionPanel.add(fPrecondBandWidthTF, gbc);
            return ++y;
        }

        // --------------------------------------------------------------------    
        public boolean isPrecondBandCGRBSelected() {
            return fPrecondBandCGRB.isSelected();
        }
    

        // -----------------------------------------------------------------------
        public void setEnabled(boolean value) {
            // Enables or disables everything. When enabling, it then disables the band-width label
            // and field again if the Cholesky radio is selected.
            fSubproblemLabel.setEnabled(value);
            fPrecondBandCGRB.setEnabled(value);
            fPrecondBandCFRB.setEnabled(value);
            fPrecondBandWidthLabel.setEnabled(value);
            fPrecondBandWidthTF.setEnabled(value);
            if (value){
                if (fPrecondBandCGRB.isSelected() ){
                    fPrecondBandWidthLabel.setEnabled(true);
                    fPrecondBandWidthTF.setEnabled(true);    
                    }
                    else {
                        fPrecondBandWidthLabel.setEnabled(false);
                        fPrecondBandWidthTF.setEnabled(false);
                    }
            }
        }

        // -----------------------------------------------------------------------
        public Hashtable updateGUI(Hashtable solverDefaults) {
            // Reset to defaults any values not set by the user
            fPrecondBandWidthTF.getDocument().removeDocumentListener(textFieldListener);
            // Loading resets to CG with "0". Then "Inf", in any case, selects Cholesky, and any
            // other value, for example "2", selects CG with that text. Nothing is written.
            fPrecondBandCFRB.removeActionListener(fPrecondBandWidthListener);
            fPrecondBandCGRB.removeActionListener(fPrecondBandWidthListener);
            
            // Set the widgets to their default for that algorithm
            fPrecondBandCGRB.setSelected(true);

            // Set the default value for the bandwidth text field
            fPrecondBandWidthTF.setText( "0" );

            // Set the val neeed for Widget
            if ( solverDefaults.containsKey( key ) ) { 
                String newValue = (String)solverDefaults.get(key);
                if ( newValue.equalsIgnoreCase("Inf") ) {
                    fPrecondBandCFRB.setSelected(true);
                }
                else {
                    fPrecondBandCGRB.setSelected(true);
                    fPrecondBandWidthTF.setText(newValue);
                }
            }
            fPrecondBandWidthTF.getDocument().addDocumentListener(textFieldListener);          
            fPrecondBandCFRB.addActionListener(fPrecondBandWidthListener);            
            fPrecondBandCGRB.addActionListener(fPrecondBandWidthListener); 
            return  solverDefaults;  
                
        }
        // -----------------------------------------------------------------------
        public void setDefault(String solver) {
            // The radio is chosen by comparing the argument with the localized Cholesky label.
            // resetDefaults passes "", which gives CG, and the value is then written, so a reset
            // writes "0" rather than "[]".
            fPrecondBandWidthTF.setText( "0" );
            if (  solver.equals(OptimGUI.getString("radioButton.cholesky") ) ) {
                fPrecondBandCFRB.setSelected(true);
            }
            else {
                fPrecondBandCGRB.setSelected(true);
            }
            updateOptionAction();
      }

        // ------------------------------------------------------------------------
        private class PrecondBandWidthTextField extends OptimGUITextField {

            // Override drop, in case something is dragged into TF
            public void drop(DropTargetDropEvent e) {
                updateOptionAction();
            }
        }
        
        //------------------------------------------------------------------------
        private class TextFieldListener implements DocumentListener {
            
            // -----------------------------------------------------------------------
            public void insertUpdate(DocumentEvent e) {
                    // Typing selects the CG radio. setSelected fires no action, so the write waits
                    // for focus loss, a drop or a radio click.
                    fPrecondBandCGRB.setSelected(true);             
            }

            // -----------------------------------------------------------------------
            public void removeUpdate(DocumentEvent e) {
                    fPrecondBandCGRB.setSelected(true);    
            }
            
            // -----------------------------------------------------------------------
            public void changedUpdate(DocumentEvent e) {}

        } // private inner class        

        //-----------------------------------------------------------------------
        private class PrecondBandWidthListener implements ActionListener {
            public void actionPerformed(ActionEvent ev) {
                updateOptionAction();
            }
        }

        // ------------------------------------------------------------------------
        private void updateOptionAction() {
            // Set up the PrecondBandWidth string
            if ( fPrecondBandCFRB.isSelected() ) {
                // The field and its label are enabled only when Cholesky is not selected and the
                // radios themselves are enabled.
                models.putValueToOptionModels( key,  "Inf");                 
            }
            else { // Otherwise get the text in the band width text field
                String bwString = fPrecondBandWidthTF.getText().trim();
                models.putValueToOptionModels( key, bwString );
            }
            // Enable/disable widgets based on PrecondBandWidth
            fPrecondBandWidthTF.setEnabled( !fPrecondBandCFRB.isSelected() && fPrecondBandCGRB.isEnabled() );
            fPrecondBandWidthLabel.setEnabled( !fPrecondBandCFRB.isSelected() && fPrecondBandCGRB.isEnabled() );
        }
    }
    
    /**
     * Algorithm choice used by lsqcurvefit and lsqnonlin: trust-region-reflective or
     * Levenberg-Marquardt.
     */
    public class LsqAlgorithmComboBox extends OptimGUIOption {
        private MJComboBox combo;

        private ComboListener fComboListener  = new ComboListener();

        String fTrustRegionReflectiveStr = OptimGUI.getString("choice.trustRegionReflective");
        String fLevenbergMarquardtStr = OptimGUI.getString("choice.LM");
        
        String solverName;

        public LsqAlgorithmComboBox(String optionName, String solverName) {
            super(optionName);
            // Reports Algorithm and LargeScale as its fields, both of which its listener writes.
            super.setOptionFields(new String[] {"Algorithm", "LargeScale"});
            combo = new MJComboBox(new Object[]{fTrustRegionReflectiveStr,fLevenbergMarquardtStr});
            this.solverName = solverName;

            combo.setName(optionName + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        /**
         * Selects the combo item matching the Algorithm value; an unknown value is
         * replaced by trust-region-reflective.
         */
        public Hashtable updateGUI(Hashtable<String, String> displayedOptions) {
            // The listener stays attached, so the selection made here also writes. Values other
            // than "[]", trust-region-reflective and levenberg-marquardt go through
            // handleIncompatibleValue, which acts only when this widget's solver is the selected
            // one.
            String Algorithm = models.getModelValue(displayedOptions, "Algorithm");
            
            if (Algorithm.equals("[]") || Algorithm.equals("trust-region-reflective") || Algorithm.equals("levenberg-marquardt")) {
                if (Algorithm.equals("levenberg-marquardt")) {
                    combo.setSelectedItem(fLevenbergMarquardtStr);
                } else {
                    combo.setSelectedItem(fTrustRegionReflectiveStr);    
                }
            } else {
                displayedOptions = handleIncompatibleValue(displayedOptions, solverName, 
                        "Algorithm", Algorithm, solverName, "trust-region-reflective",
                        OptimGUI.getString("choice.trustRegionReflective"));
                combo.setSelectedItem(fTrustRegionReflectiveStr);
            }

            return displayedOptions;
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent ie) {
                // Deselection events are ignored, so a change of item writes the models only once.
                if(ie.getStateChange() == ItemEvent.SELECTED) {
                    if (((String)combo.getSelectedItem()).equals(fTrustRegionReflectiveStr)) {
                        // Trust-region-reflective is the default, so "[]" is written for it and
                        // LargeScale is cleared too. Levenberg-Marquardt writes its name and
                        // leaves LargeScale alone.
                        models.putValueToOptionModels("Algorithm", "[]");
                        models.putValueToOptionModels("LargeScale", "[]");
                    } else {
                        models.putValueToOptionModels("Algorithm", "levenberg-marquardt");
                    }
                }
            }
        }

        public void setDefault(String defaultString) {
            combo.setSelectedItem(fTrustRegionReflectiveStr);
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void setEnabled(boolean b) {
            combo.setEnabled(b);
        }
    }
    
    /**
     * Extra-field combo whose offered functions depend on a controlling option such as
     * PopulationType. The value treated as default depends on that controller too.
     */
    public class VariableComboBox extends OptionComboBoxWithExtraFields implements OptimGUI.OptionChangedListener {
        /**
         * Name of the controlling option, set by setControllingOption.
         */
        private String controllingOption;
        /**
         * Controller value assumed when the controller's model value is "[]".
         */
        private String controllingOptionDefaultValue;
        /**
         * One entry per controller value. It must be set through setControllerOptionsArray before
         * any lookup.
         */
        ControllingValueAndOptions[] controllingValueAndOptionsArray;
    
        /**
         * Option name used in incompatibility messages; it is also the option this widget writes.
         */
        String key;

        /**
         * Key is passed to super and also used when reporting incompatible values.
         */
        public VariableComboBox(String optionName, String defaultOption, 
                                FunctionHandle functionHandles[], 
                                String defaultFunctionHandleString,
                                int functionHandleType, 
                                String key) {
            // The fixed default value passed up is "[]"; this class compares with the controller's
            // default instead.
            super(optionName, defaultOption, functionHandles, 
                    defaultFunctionHandleString,"[]", 
                    functionHandleType, key);   
            
            this.key = key;

            combo.setName(optionName + "ComboBox");
        }
        
        /**
         * Registers for changes of the controlling option, which then arrive in optionChanged.
         */
        public void setControllingOption(String controllingOption, String controllingOptionDefaultValue) {
            this.controllingOption = controllingOption;
            this.controllingOptionDefaultValue = controllingOptionDefaultValue; 
            
            OptimGUI.getOptimGUI().registerInterestInOptionChanging(this.controllingOption, this);
        }
        
        public void actionPerformed(ActionEvent e) {
            int i;
            String str = "";
            String strToPutToOptionModels = "";
                if (currentFunction.parameters == null) {
                // default object
                    str = currentFunction.getFunctionName();
                } else if ((currentFunction.getFunctionName()).equals("CustomFunction")) {
                    str = currentFunction.parameters[0].getValue();
                    if ((str.trim()).equals("")) {
                        // empty custom input is taken as the default value []
                        str = "[]";
                    }
                } else {
                    str = "{ " + currentFunction.getFunctionName() ;
                    String params = "";
                    for (i = 0; i < currentFunction.parameters.length ;i++) {
                        params = params + ", " + "[" + currentFunction.parameters[i].getValue() + "]";
                    }
                    if ((params.trim()).equals("")) {
                        params = "[]";
                    }
                    str = str + params + " }";
                }
                if (str.equals(getDefaultValue())) {
                    str = "[]";
                }
            strToPutToOptionModels = str;
            models.putValueToOptionModels(optionName, strToPutToOptionModels);
        }
        
        /**
         * Default of the entry for the controller's current complete-model value.
         */
        private String getDefaultValue() {
            return this.getControllingValueAndOptions(models.getCompleteOptionModelValue(controllingOption)).getDefaultValue();
        }
        
        /**
         * A missing or "[]" value resets the default list and widgets. Otherwise the value is
         * loaded and then checked against the controller value in the same table, and an
         * incompatible value is replaced by that controller's default.
         */
        public Hashtable updateGUI(Hashtable displayedOptions) {
            if (displayedOptions.containsKey(this.optionName) ) {
                String varComboModelValue = (String) displayedOptions.get(this.optionName);
                varComboModelValue = varComboModelValue.trim();
                if (varComboModelValue.equals("[]")) {
                    setDefault(""); 
                    super.initWidget();  
                } else {
                    super.updateGUIActionNotDefault(varComboModelValue);
                    String solver = optimGUIPanels.getOptimSolvers().getSelectedSolver().getSolverName();
                    String controllingModelValue = models.getModelValue(displayedOptions, controllingOption); 
                    
                    if (!isCompatibleOption(controllingModelValue, varComboModelValue)) {
                        ControllingValueAndOptions cvo = this.getControllingValueAndOptions(controllingModelValue);// used for the controlling model value
                        // Passing the selected solver's own name makes handleIncompatibleValue
                        // act. For example, PopulationType "bitstring" with CreationFcn
                        // "@gacreationlinearfeasible" is incompatible: the value is not in the
                        // bitstring list but is in the doubleVector list, so it becomes
                        // "@gacreationuniform".
                        displayedOptions = handleIncompatibleValue(displayedOptions, solver, key, varComboModelValue,
                                getDisplayString(this.controllingOption) + ": " + getDisplayString(controllingModelValue), 
                                cvo.getDefaultValue(),
                                cvo.getDefaultString());
                    }
                }
            } else {
                setDefault("");    
                super.initWidget();  
            }
            return displayedOptions;
        }
        
        /**
         * Refills the combo with the default controller's labels without firing the listener, then
         * lets the superclass select the default label and reset the parameter widgets.
         */
        public void setDefault(String defaultString) {

            combo.removeItemListener(fComboListener);
            combo.removeAllItems();
             
            ControllingValueAndOptions cvo = this.getControllingValueAndOptions(controllingOptionDefaultValue);// used for the default initial value
            String[] comboStrings = cvo.getComboStrings();
            for (int i = 0; i < comboStrings.length; i++) {
                combo.addItem(comboStrings[i]); 
            }
            combo.addItemListener(fComboListener);
            
            super.setDefault(defaultString);
        }
        
        /**
         * Plain membership test on labels.
         */
        private boolean selectedItemStillAnOption(String selectedItem, String[] items) {
            for (int j = 0; j < items.length; j++) {
                if (selectedItem.equals(items[j])) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * "[]" is looked up as the default controller value. When no entry matches, a message is
         * printed and the last entry examined is returned.
         */
        public ControllingValueAndOptions getControllingValueAndOptions(String modelValue) {
            ControllingValueAndOptions cvo = null;
            
            if (modelValue.equals("[]")) {
                modelValue = controllingOptionDefaultValue;
            }
            
            for (int i = 0; i < controllingValueAndOptionsArray.length; i++) {
                cvo = controllingValueAndOptionsArray[i]; 
                if (modelValue.equals(cvo.getControllingValue())) {
                    return cvo;
                }
            }
            System.out.println("Error: could not find controller");  
            // should never occur else configuration error
            return cvo;
        }
        
        
        public void setControllerOptionsArray(ControllingValueAndOptions[] controllerHashtable) {
            this.controllingValueAndOptionsArray = controllerHashtable;
        }
    
        /**
         *  Refreshes the combo items when the solver changes.
         */
        public void solverChangedAction(String solverName) {
            // A solver change rebuilds the list for the controller's current value.
            updateComboItems(controllingOption);
        }
        
        /** The controller must already be set.
         *  Refills the combo with the items allowed by the current controller value and
         *  keeps the selection if it is still available; otherwise, unless the selection
         *  was a default or the controller is custom, the user is told it is incompatible.
         */
        private void updateComboItems(String controllerName) {
            // Reads the controller's value from the complete model; the argument serves only as
            // the display name in messages.
            String controllerValue = models.getCompleteOptionModelValue(controllingOption);
            
            combo.removeItemListener(fComboListener);
            // The old selection is kept before the items are removed. Adding to the emptied combo
            // selects its first new item.
            String selectedItem = (String) combo.getSelectedItem();
            combo.removeAllItems();

            ControllingValueAndOptions cvo = getControllingValueAndOptions(controllerValue);// used for the current value
            String[] comboStrings = cvo.getComboStrings();
            for (int i = 0; i < comboStrings.length; i++) {
                combo.addItem(comboStrings[i]); 
            }
            
            
            // For example, Gaussian is selected when PopulationType changes to bitstring. Gaussian
            // is not in [uniform, custom], so uniform, the first item, stays selected and a
            // message is produced.
            if (selectedItemStillAnOption(selectedItem, comboStrings)) {
                combo.setSelectedItem(selectedItem);
            } else {
                // A default selection is left to be picked up; any other selection that is
                // no longer available is reported to the user.
                if (!selectedWasADefault(selectedItem) && !controllerValue.equalsIgnoreCase("custom")) { 
                    String currentAlgorithmMessage = getDisplayString(controllerName)+
                            ": " + getDisplayString(cvo.getControllingValue()); 
                    String defaultString = cvo.getDefaultString();
                    String optionStr = getDisplayString(key);
                    
                    // With dialog false, the message is appended to the GUI results rather than
                    // shown in a dialog.
                    displayIncompatibleMessage(selectedItem,optionStr,currentAlgorithmMessage,defaultString, false);
                }
            }
            
            /*
             * If the widget belongs to the selected solver, update the alias models.
             */
            if (optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverWidget(widgetName)) {
                // Redraws the parameter widgets for the new selection and writes its value; this
                // happens only for widgets of the selected solver.
                super.comboListenerAction(true);
            }
                
            // The listener is attached again only here, so the refill above wrote nothing by
            // itself.
            combo.addItemListener(fComboListener);
        }
        
        private boolean isCompatibleOption(String controllingModelValue, 
                String variableComboModelValue) {
            /*
             * The current solver is not taken into consideration here.
             * Always compatible when defaults are picked
             */
            if (variableComboModelValue.equals("[]")) {
                return true;
            }
 
            /*
             * In the default state of the controller, the value of the controller is not checked.
             */
            if (controllingModelValue.equals(controllingOptionDefaultValue)) {
                return true;
            } 

            if (controllingModelValue.equals("[]")) {
                controllingModelValue = controllingOptionDefaultValue;
            }
            String cmpStrings[] = ((this.getControllingValueAndOptions(controllingModelValue)).getComboValues());
            for (int i=0; i<cmpStrings.length; i++) {
                if (variableComboModelValue.equals(cmpStrings[i])) {
                    return true; // compatible
                }
            }
            
            /*
             * Not allowed for the current controller: it is incompatible only if it is one
             * of the values allowed for the default controller value; otherwise it is not
             * checked and taken as compatible.
             */
            cmpStrings = ((this.getControllingValueAndOptions(controllingOptionDefaultValue)).getComboValues());
            for (int i=0; i<cmpStrings.length; i++) {
                if (variableComboModelValue.equals(cmpStrings[i])) {
                    return false; 
                }
            }
            
            return true;
        }

        /** This combo reacts when the controlling option changes
         * 
         */
        public void optionChanged(String widgetName, Object value) {
            // Only changes of this widget's own controller refill the list.
            if (widgetName.equals(this.controllingOption)) {
                updateComboItems(controllingOption);
            }
        }
        
        /**
         * True for the default label of any controller, for example uniform (the bitstring
         * default) or the problem-dependent entry.
         */
        private boolean selectedWasADefault(String selectedItem) {
            for (int i = 0; i < controllingValueAndOptionsArray.length; i++) {
                if (selectedItem.equals(controllingValueAndOptionsArray[i].getDefaultString())) {
                    return true; 
                }
            }
            return false;
        }
    }

    /**
     * Two-entry Algorithm choice: dual simplex first, then interior-point-legacy.
     */
    public class LinprogAlgorithmComboBox extends OptimGUIOption {
        private MJComboBox combo;

        private ComboListener fComboListener  = new ComboListener();

        String fInterPointStr = OptimGUI.getString("choice.interiorPointLegacy");
        String fDualSimplexStr = OptimGUI.getString("choice.dualSimplex");
        
        public LinprogAlgorithmComboBox(String optionName) {
        	super(optionName);
            super.setOptionFields(new String[] {"Algorithm", "LargeScale"});

            combo = new MJComboBox(new Object[]{fDualSimplexStr,fInterPointStr});

            combo.setName(optionName + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        /**
         * Selects the combo item matching the Algorithm value.
         */
        public Hashtable updateGUI(Hashtable displayedOptions) {
            // The listener stays attached. "interior-point-legacy" selects its entry, and any
            // other value selects dual simplex, with no incompatibility check.
            if (models.getModelValue(displayedOptions,"Algorithm").equals("interior-point-legacy")) {
                combo.setSelectedItem(fInterPointStr);
            } else {
                combo.setSelectedItem(fDualSimplexStr);    
            }

            return displayedOptions;
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent ie) {
                if(ie.getStateChange() == ItemEvent.SELECTED) {
                    // Writes the explicit algorithm name for both entries, never "[]", and clears
                    // LargeScale.
                    if (((String)combo.getSelectedItem()).equals(fInterPointStr)) {
                        models.putValueToOptionModels("Algorithm", "interior-point-legacy");
                    } else {
                        models.putValueToOptionModels("Algorithm", "dual-simplex");
                    }
                    models.putValueToOptionModels("LargeScale", "[]");
                }
            }
        }

        public void setDefault(String defaultString) {
            combo.setSelectedItem(fDualSimplexStr);
        }

        public MJComboBox getCombo() {
            return combo;
        }

        public void setEnabled(boolean b) {
            combo.setEnabled(b);
        }
    }
    
    /**
     * Three-entry Algorithm choice for fsolve, with dogleg first.
     */
    public class FsolveAlgorithmComboBox  extends OptimGUIOption {
        private MJComboBox combo;

        private ComboListener fComboListener = new ComboListener();

        String fTrustRegionReflectiveStr = OptimGUI.getString("choice.trustRegion");
        String fTrustRegionDoglegStr = OptimGUI.getString("choice.trustRegionDogleg");
        String fLMStr = OptimGUI.getString("choice.LM");

        public FsolveAlgorithmComboBox(String optionName) {
            super(optionName); 

            super.setOptionFields(new String[] {"Algorithm"});

            combo = new MJComboBox(new Object[]{fTrustRegionDoglegStr,fTrustRegionReflectiveStr,fLMStr});
            // Selected before the listener is attached, so nothing is written.
            combo.setSelectedItem(fTrustRegionDoglegStr);

            combo.setName(optionName + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        /**
         * Selects the combo item matching the Algorithm value; an unknown value is
         * replaced by trust-region-dogleg.
         */
        public Hashtable updateGUI(Hashtable<String, String> displayedOptions) {
            // Unknown values are replaced with trust-region-dogleg, but only while fsolve is
            // selected. The selection then follows the original value, so an unknown one lands on
            // dogleg. The listener is attached, so the selection change writes.
            String Algorithm = models.getModelValue(displayedOptions, "Algorithm");
            if (!(Algorithm.equals("[]") || Algorithm.equals("trust-region-reflective") || 
                    Algorithm.equals("levenberg-marquardt") || Algorithm.equals("trust-region-dogleg"))) {
                displayedOptions = handleIncompatibleValue(displayedOptions, "fsolve",
                        "Algorithm", Algorithm, "fsolve", "trust-region-dogleg",
                        OptimGUI.getString("choice.trustRegionDogleg"));
            }
            if (Algorithm.equals("trust-region-reflective")) {
                combo.setSelectedItem(fTrustRegionReflectiveStr);    
            } else if (Algorithm.equals("levenberg-marquardt")) {
                combo.setSelectedItem(fLMStr);
            } else {
                combo.setSelectedItem(fTrustRegionDoglegStr);    
            }
            
            return displayedOptions;
        }
        
        private Hashtable<String, String> settingAlgorithmWarning(Hashtable<String, String> displayedOptions,
                String warningMessage, String previousAlgorithm, String newAlgorithm) {
            String solverDisplay = optimGUIPanels.getOptimSolvers().getSelectedSolver().getSolverName();
            
            if (solverDisplay.equals("fsolve")) {
                MessageFormat formatter = new MessageFormat(warningMessage);
                // {0} refers to the previous algorithm, and {1} to the new one.
                Object[] args = { previousAlgorithm, newAlgorithm };
                MJOptionPane.showMessageDialog(optimGUIPanels, 
                        formatter.format(args), OptimGUI.getString("title.obsoleteOption"), 
                        MJOptionPane.INFORMATION_MESSAGE);            
                
                models.putValueToOptionModels("Algorithm", newAlgorithm);
                displayedOptions.put("Algorithm", newAlgorithm);
                
                Hashtable<String, String> changedBecauseInvalidOptionModel = models.getChangedBecauseInvalidOptionModel();
                changedBecauseInvalidOptionModel.put("Algorithm",newAlgorithm);
            }
            return displayedOptions;
        }

        private boolean isLargeScale() {
            String largeScale = models.getCompleteOptionModelValue("LargeScale");
            if (largeScale.equals("on")) {
                return true;
            }
            return false;
        }

        public void setDefault(String defaultString) {
            combo.setSelectedItem(fTrustRegionDoglegStr);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent ie) {
                if(ie.getStateChange() == ItemEvent.SELECTED) {
                    comboListenerAction();
                }
            }
        }

        /**
         * Dogleg is the default and writes "[]"; the other entries write their names. LargeScale
         * is cleared in every case.
         */
        private void comboListenerAction() {
            String selectedItem = (String)combo.getSelectedItem();
            if (selectedItem.equals(fTrustRegionReflectiveStr)) {
                models.putValueToOptionModels("Algorithm", "trust-region-reflective");
            } else if (selectedItem.equals(fTrustRegionDoglegStr)) {
                models.putValueToOptionModels("Algorithm", "[]");
            } else {
                models.putValueToOptionModels("Algorithm", "levenberg-marquardt");
            }
            models.putValueToOptionModels("LargeScale", "[]");
        }

        public void setEnabled(boolean b) {
            combo.setEnabled(b);
        }

        public MJComboBox getCombo() {
            return combo;
        }
    }
    
    
    /**
     * Derivative choice for fminunc, mapped onto GradObj and Hessian. The gradient-and-Hessian
     * entry is offered only for trust-region.
     */
    public class FminuncDerivComboBox extends OptimGUIOption implements OptimGUI.OptionChangedListener {
        private MJComboBox combo;        

        private ComboListener fComboListener= new ComboListener();
        
        String derivativesApprox = OptimGUI.getString("choice.Approx");
        String derivativesGrad = OptimGUI.getString("choice.Grad");
        String derivativesGradHess = OptimGUI.getString("choice.GradHess");
        
        public FminuncDerivComboBox(String optionName) {
            super(optionName);    
            super.setOptionFields(new String[] { "GradObj", "Hessian" });
       
            combo = new MJComboBox(new Object[]{derivativesApprox, derivativesGrad, derivativesGradHess});
            
            OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm",this);
            
            combo.setName(optionName + "ComboBox");
            combo.addItemListener(fComboListener);
        }
        
        public void cleanup() {
            combo.removeItemListener(fComboListener);
            fComboListener = null;          
        }

        /**
         * The item count tracks whether the gradient-and-Hessian item is present: 3 with it, 2
         * without. Only "trust-region" adds it and only "quasi-newton" or "[]" removes it; other
         * values leave the items as they are.
         */
        public void optionChanged(String widgetName, Object value) {
            if (widgetName.equals("Algorithm")) {
                // the gradient-and-Hessian item is only offered for trust-region
                if (value.equals("trust-region")) {
                    if (combo.getItemCount()==2) {
                        combo.addItem(derivativesGradHess);
                     }
                } else if (value.equals("quasi-newton") || value.equals("[]")) {
                    if (combo.getItemCount()==3) {
                        // need to reset the selection
                        int i = combo.getSelectedIndex();
                        combo.removeItemAt(2);
                        // If the removed entry was selected, gradient is selected and written:
                        // GradObj "on" and Hessian "off".
                        if (i==2) {
                            combo.setSelectedIndex(1);
                            comboAction();
                        }
                    }   
                }
            }
        }

        /**
         * Reuses optionChanged to bring the item list in line with the table's Algorithm before
         * making a selection.
         */
        public Hashtable updateGUI(Hashtable<String, String> displayedOptions) {
            String Algorithm = models.getModelValue(displayedOptions, "Algorithm");
            String GradObj = models.getModelValue(displayedOptions, "GradObj");

            /* Bring the combo items in line with the current algorithm. */
            optionChanged("Algorithm",Algorithm);
            
            String Hessian = models.getModelValue(displayedOptions, "Hessian");
            // Values other than "[]", "on", "off" and "user-supplied" are replaced by "off"
            // through handleIncompatibleValue while fminunc is selected. The table object itself
            // is updated, so the ignored return value loses nothing.
            if (Hessian.equals("[]") || Hessian.equals("on") || Hessian.equals("off") || Hessian.equals("user-supplied")) {
                
            } else {
                handleIncompatibleValue(displayedOptions, "fminunc",
                        "Hessian", Hessian, "fminunc", "off", "off");
                Hessian = "off";
            }
            // For example, trust-region with Hessian "on" selects gradient and Hessian;
            // quasi-newton with GradObj "on" selects gradient; everything else selects
            // approximations.
            if ((Hessian.equals("on") || Hessian.equals("user-supplied")) && Algorithm.equals("trust-region")) {
                combo.setSelectedItem(derivativesGradHess);                
            } else if (GradObj.equals("on")) {
                combo.setSelectedItem(derivativesGrad);
            } else {
                combo.setSelectedItem(derivativesApprox);
            }
            
            return displayedOptions;
        }
        
        /**
         * Puts the third entry back before selecting approximations, so a later trust-region load
         * can select it.
         */
        public void setDefault(String defaultString) {
            // restore the third item if it was removed
            if (combo.getItemCount() == 2) {
                combo.addItem(derivativesGradHess);
            }
            combo.setSelectedItem(derivativesApprox);
        }
        
        public void setEnabled(boolean b) {
            combo.setEnabled(b);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent ie) {
                if(ie.getStateChange() == ItemEvent.SELECTED) {
                    comboAction();  
                }
            }
        }
        
        /**
         * Approximations clear both fields, and gradient writes GradObj "on" and Hessian "off".
         * The third entry writes GradObj "on" and Hessian "on", unless Hessian is already
         * "user-supplied".
         */
        public void comboAction() {
            
            String selectedItem = (String)combo.getSelectedItem();
            if (selectedItem.equals(derivativesApprox)) {
                models.putValueToOptionModels("GradObj", "[]");
                models.putValueToOptionModels("Hessian", "[]");
            } else if (selectedItem.equals(derivativesGrad)) {
                models.putValueToOptionModels("GradObj", "on");
                models.putValueToOptionModels("Hessian", "off");
            } else {
                models.putValueToOptionModels("GradObj", "on");
                if (!(models.getCompleteOptionModelValue("Hessian")).equals("user-supplied")) {
                    models.putValueToOptionModels("Hessian", "on");    
                }
            } 
        }

        public MJComboBox getCombo() {
            return combo;
        }
    }

    /**
     * Derivative choice for fmincon. The third entry exists only for trust-region-reflective, and
     * algorithm changes also check the Hessian value.
     */
    public class FminconDerivComboBox extends OptimGUIOption implements OptimGUI.OptionChangedListener {
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        String derivativesApprox = OptimGUI.getString("choice.Approx");
        String derivativesGrad = OptimGUI.getString("choice.Grad");
        String derivativesGradHess = OptimGUI.getString("choice.GradHess");

        public FminconDerivComboBox(String widgetIdentifier) {
            super(widgetIdentifier);
            super.setOptionFields(new String[]{"GradObj", "Hessian"});
            combo = new MJComboBox(new Object[]{derivativesApprox, derivativesGrad, derivativesGradHess});
            OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm", this);
            combo.setName(widgetIdentifier + "ComboBox");
            combo.addItemListener(fComboListener);
        }

        @Override
        public void cleanup() {
            combo.removeItemListener(fComboListener);
            fComboListener = null;
        }

        /**
         * On an Algorithm change, Hessian is checked against the complete model for that
         * algorithm. If the third entry had to be removed while it was selected, gradient is
         * selected, and the listener writes it.
         */
        @Override
        public void optionChanged(String optionName, Object value) {
            if (optionName.equals("Algorithm")) {
                if (value.equals("trust-region-reflective"))
                    trustRegionHessianCheck(models.getCompleteOptionModel());
                else if (value.equals("interior-point") || value.equals("[]"))
                    interiorPointHessianCheck(models.getCompleteOptionModel(), true);
                if (addOrRemoveComboStrings(value))
                    combo.setSelectedItem(derivativesGrad);
            }
        }

        // Returns true if the removed "gradient and Hessian" choice was the selected one.
        private boolean addOrRemoveComboStrings(Object algorithm) {
            // Other algorithm values leave the list unchanged.
            boolean removedSelected = false;
            if (algorithm.equals("trust-region-reflective") && combo.getItemCount() == 2) {
                combo.addItem(derivativesGradHess);
            } else if ((algorithm.equals("active-set") || algorithm.equals("interior-point") || algorithm.equals("[]")
                    || algorithm.equals("sqp")) && combo.getItemCount() == 3) {
                int selectedIndex = combo.getSelectedIndex();
                combo.removeItemAt(2);
                if (selectedIndex == 2)
                    removedSelected = true;
            }
            return removedSelected;
        }

        @Override
        public Hashtable updateGUI(Hashtable<String, String> hashtable) {
            // Branches: active-set and sqp pick by GradObj only. Interior-point or unset checks
            // Hessian, mapping off to bfgs and on to user-supplied, then picks by GradObj. Any
            // other algorithm checks Hessian for trust-region and picks the third entry when
            // Hessian is "on" or "user-supplied".
            String algorithm = models.getModelValue(hashtable, "Algorithm");
            String gradObj = models.getModelValue(hashtable, "GradObj");
            addOrRemoveComboStrings(algorithm);
            if (!algorithm.equals("active-set") && !algorithm.equals("sqp")) {
                if (!algorithm.equals("interior-point") && !algorithm.equals("[]")) {
                    String hessian = trustRegionHessianCheck(hashtable);
                    if (!hessian.equals("on") && !hessian.equals("user-supplied")) {
                        if (gradObj.equals("on"))
                            combo.setSelectedItem(derivativesGrad);
                        else
                            combo.setSelectedItem(derivativesApprox);
                    } else {
                        combo.setSelectedItem(derivativesGradHess);
                    }
                } else {
                    interiorPointHessianCheck(hashtable, true);
                    if (gradObj.equals("on"))
                        combo.setSelectedItem(derivativesGrad);
                    else
                        combo.setSelectedItem(derivativesApprox);
                }
            } else if (gradObj.equals("on")) {
                combo.setSelectedItem(derivativesGrad);
            } else {
                combo.setSelectedItem(derivativesApprox);
            }
            return hashtable;
        }

        @Override
        public void setDefault(String option) {
            // The third entry is restored before approximations are selected.
            if (combo.getItemCount() == 2)
                combo.addItem(derivativesGradHess);
            combo.setSelectedItem(derivativesApprox);
        }

        @Override
        public void setEnabled(boolean enabled) {
            combo.setEnabled(enabled);
        }

        private class ComboListener implements ItemListener {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    comboAction();
            }
        }

        /**
         * Hessian is touched for approximations and gradient only when the complete model's
         * Algorithm is trust-region-reflective. The third entry always sets Hessian to "on" unless
         * it is "user-supplied".
         */
        public void comboAction() {
            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            String selectedItem = (String) combo.getSelectedItem();
            if (selectedItem.equals(derivativesApprox)) {
                models.putValueToOptionModels("GradObj", "[]");
                if (algorithm.equals("trust-region-reflective"))
                    models.putValueToOptionModels("Hessian", "[]");
            } else if (selectedItem.equals(derivativesGrad)) {
                models.putValueToOptionModels("GradObj", "on");
                if (algorithm.equals("trust-region-reflective"))
                    models.putValueToOptionModels("Hessian", "off");
            } else {
                models.putValueToOptionModels("GradObj", "on");
                if (!models.getCompleteOptionModelValue("Hessian").equals("user-supplied"))
                    models.putValueToOptionModels("Hessian", "on");
            }
        }

        public MJComboBox getCombo() {
            return combo;
        }
    }

    /**
     * Combo for one solver's field. It first replaces a value that is not in its list with the
     * default, then loads the table like a plain combo.
     */
    public class OptionComboBoxWithValidityCheck extends OptionComboBox {
        /**
         * This class keeps its own copies of these values, because the parent's fields are
         * private.
         */
        String[] optimOptions;
        String optionField;
        String solverName;
        String defaultChoice;

        public OptionComboBoxWithValidityCheck(String widgetIdentifier, String solverName, String label, String[] choices, String[] tips, String optionField) {
            // The default is the first value, for example "none" for the scale-problem widgets.
            this(widgetIdentifier, solverName, label, choices, tips, optionField, tips[0]);
        }

        public OptionComboBoxWithValidityCheck(String widgetIdentifier, String solverName, String label, String[] choices, String[] tips, String optionField, String defaultChoice) {
            super(widgetIdentifier, label, choices, tips, defaultChoice, optionField);
            this.optimOptions = tips;
            this.defaultChoice = defaultChoice;
            this.optionField = optionField;
            this.solverName = solverName;
        }

        /**
         * For example, Algorithm "sqp" while fminunc is selected is not a fminunc value, so it is
         * reported and replaced with "quasi-newton" before loading. When another solver is
         * selected the table is untouched, and the unmatched value leaves the default selected.
         */
        public Hashtable<String, String> updateGUI(Hashtable<String, String> table) {
            String option = models.getModelValue(table, optionField);
            if (!isValidOption(option)) {    // Bad option for solverName
                // Handle the incompatibility
                table = handleIncompatibleValue(table, solverName, optionField, option, solverName, defaultChoice, getDisplayString(defaultChoice));
            }
            super.updateGUI(table);
            return table;
        }

        private boolean isValidOption(String modelOption) {
            // "[]" always passes.
            if (modelOption.equals("[]"))
                return true;
            for (String opt : optimOptions) {
                if (modelOption.equals(opt))
                    return true;
            }
            return false;
        }
    }

    /**
     * Interior-point Hessian check: "off" becomes "bfgs" and "on" becomes "user-supplied"; these
     * are reported and written only while fmincon is selected, but the substitute is returned
     * either way. Other values return unchanged. With the flag set, the Hessian widget reloads
     * from the complete model; that widget's own updateGUI passes false, so it does not call
     * itself again.
     */
    private String interiorPointHessianCheck(Hashtable<String, String> table, boolean fixFminconInteriorPointHessianOption) {
        String option = models.getModelValue(table, "Hessian");
        if (option.equals("off")) {
            handleIncompatibleValue(table, "fmincon", "Hessian", option, "interior-point", "bfgs", getDisplayString("bfgs"));
            option = "bfgs";
            if (fixFminconInteriorPointHessianOption)
                ((FminconInteriorPointHessian) getOption("Hessian")).updateGUI(models.getCompleteOptionModel());
        } else if (option.equals("on")) {
            handleIncompatibleValue(table, "fmincon", "Hessian", option, "interior-point", "user-supplied", getDisplayString("user-supplied"));
            option = "user-supplied";
            if (fixFminconInteriorPointHessianOption)
                ((FminconInteriorPointHessian) getOption("Hessian")).updateGUI(models.getCompleteOptionModel());
        }
        return option;
    }

    /**
     * Trust-region check: anything other than "[]", "on", "off" and "user-supplied" becomes "off",
     * reported only while fmincon is selected.
     */
    private String trustRegionHessianCheck(Hashtable<String, String> table) {
        String option = models.getModelValue(table, "Hessian");
        if (!(option.equals("[]") || option.equals("on") ||
                option.equals("off") || option.equals("user-supplied"))) {    // Bad option for trust-region-reflective
            handleIncompatibleValue(table, "fmincon", "Hessian", option, "trust-region-reflective", "off", "off");    // Handle the incompatibility
            option = "off";
        }
        return option;
    }

    /**
     * Combo of function handles. The parameter widgets of the chosen handle are shown below it, in
     * a fixed number of reserved rows.
     */
    public class OptionComboBoxWithExtraFields extends OptimGUIOption implements ActionListener {
        ComboListener fComboListener = new ComboListener();
        FunctionHandle[] functions;
        /**
         * The handle whose parameter widgets are shown and whose value actionPerformed writes.
         */
        FunctionHandle currentFunction = null;
        MJComboBox combo;
        /**
         * Panel and constraints captured by addToPanel; comboListenerAction needs them.
         */
        MJPanel panel;
        GridBagConstraints gbc;
        int row;
        /**
         * First row below the combo, where the parameter widgets start.
         */
        int paramStartRow = 0;
        //Create a few spacer labels and do this programmatically.
        MJLabel spacerLabel1 = new MJLabel(" "), spacerLabel2 = new MJLabel(" "),
                spacerLabel3 = new MJLabel(" "), spacerLabel4 = new MJLabel(" "),
                label;
        /**
         * Four spacer labels in total, so numExtraRows can be at most 4.
         */
        MJLabel[] spacerLabelArray = new MJLabel[4];
        /**
         * Spacers and parameter widgets currently in the panel; the next relayout removes them.
         */
        Vector<MJLabel> addedSpacers = new Vector<MJLabel>();
        Vector<CooperativeWidget> addedCoopWidgets = new Vector<CooperativeWidget>();
        /**
         * Rows reserved below the combo. The count stays constant, so switching choices does not
         * change the panel's height.
         */
        int numExtraRows = 0;
        String[] choices;
        /**
         * Parallel to choices: the label and the function name of each handle.
         */
        String[] functionNames;
        String defaultStr, defaultValue, optionName, widgetName;

        public OptionComboBoxWithExtraFields(String widgetIdentifier, String label, FunctionHandle[] functions, String defaultStr,
                                             String defaultValue, int numExtraRows) {
            // The option name defaults to the widget identifier.
            this(widgetIdentifier, label, functions, defaultStr, defaultValue, numExtraRows, widgetIdentifier);
        }

        public OptionComboBoxWithExtraFields(String widgetIdentifier, String labelString, FunctionHandle[] functions, String defaultStr,
                                             String defaultValue, int numExtraRows, String optionName) {
            super(widgetIdentifier);
            this.optionName = optionName;
            this.widgetName = widgetIdentifier;
            super.setOptionFields(new String[]{this.optionName});
            // Needs optimGUI to be set already.
            resizeSpacerLabels();
            this.label = new MJLabel(labelString);
            this.functions = functions;
            this.defaultStr = defaultStr;
            this.defaultValue = defaultValue;
            this.choices = new String[functions.length];
            this.functionNames = new String[functions.length];

            spacerLabelArray[0] = spacerLabel1;
            spacerLabelArray[1] = spacerLabel2;
            spacerLabelArray[2] = spacerLabel3;
            spacerLabelArray[3] = spacerLabel4;

            this.numExtraRows = numExtraRows;

            for (int i = 0; i < functions.length; i++) {
                this.choices[i] = functions[i].getChoiceLabel();
                this.functionNames[i] = functions[i].getFunctionName();
                if (this.functions[i].parameters != null) {
                    // Editing any parameter widget rewrites the whole option value through
                    // actionPerformed.
                    for (CooperativeWidget widget : this.functions[i].parameters)
                        widget.addActionListener(this);
                }
            }
            combo = new MJComboBox(choices);
            combo.setName(this.widgetName + "ComboBox");
            // The combo selects its first label on creation, matching currentFunction. The
            // listener is added after that, so nothing is written.
            currentFunction = functions[0];
            combo.addItemListener(fComboListener);
            
        }
        
        @Override
        public void cleanup() {
            // Cleans up every handle's parameter widgets, not only the ones shown.
            for (int i=0;i<functions.length;i++) {
                if (this.functions[i].parameters != null) {
                    for (CooperativeWidget widget : this.functions[i].parameters) {
                        widget.cleanup();
                    }
                }
            }
            combo.removeItemListener(fComboListener);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    comboListenerAction(true);
            }
        }

        public void setConditionallyEnabledState(boolean state) {
            super.setConditionallyEnabledState(state);
            setEnabled(state);
        }

        public void setEnabled(boolean enabled) {
            label.setEnabled(enabled);
            combo.setEnabled(enabled);
            // Only the currently shown parameter widgets follow the enabled state.
            if (currentFunction != null) {
                if (currentFunction.parameters != null) {
                    for (CooperativeWidget widget : currentFunction.parameters)
                        widget.setEnabled(enabled);
                }
            }
        }

        public boolean isEnabled() {
            return combo.isEnabled();
        }

        public void actionPerformed(ActionEvent a) {
            String value;
            if (currentFunction.parameters == null)
                value = currentFunction.getFunctionName();
            else {
                if (currentFunction.getFunctionName().equals("CustomFunction")) {
                    value = currentFunction.parameters[0].getValue();
                    if (value.trim().equals("")) value = "[]";
                } else {
                    String paramString = "{ " + currentFunction.getFunctionName();
                    String valueString = "";
                    for (CooperativeWidget widget : currentFunction.parameters)
                        valueString = valueString + ", [" + widget.getValue() + "]";
                    if (valueString.trim().equals("")) valueString = "[]";
                    value = paramString + valueString + " }";
                }
            }
            if (value.equals(defaultValue))
                value = "[]";
            models.putValueToOptionModels(optionName, value);
        }

        // Parameter: Whether to put default values into models.
        public void comboListenerAction(boolean modelChange) {
            // Remove as many extra spacers as were previously added.
            for (int i = 0; i < addedSpacers.size(); i++)
                panel.remove(addedSpacers.elementAt(i));
            // Relayout: spacers and parameter widgets from the previous call are removed, the
            // handle for the selected label is found, its widgets are placed from paramStartRow,
            // and the reserved rows are topped up with spacers.
            addedSpacers.removeAllElements();

            // Remove all previously displayed controls.
            for (int i = 0; i < addedCoopWidgets.size(); i++)
                addedCoopWidgets.elementAt(i).removeFromPanel(panel);
            addedCoopWidgets.removeAllElements();			// Clear the control-added vector.

            // Find the chosen function based on the selected combo item,
            String selected = (String)combo.getSelectedItem();
            // A label with no handle keeps the previous currentFunction.
            for (FunctionHandle fh : functions) {
                if (selected.equals(fh.getChoiceLabel())) {
                    currentFunction = fh;
                    break;
                }
            }

            // Paint any "parameter" widgets displayed for the function. Note that there may be none.
            int parameterRow = paramStartRow;
            if (currentFunction.parameters != null) {
                for (int j = 0; j < currentFunction.parameters.length; j++) {
                    CooperativeWidget p = currentFunction.parameters[j];
                    parameterRow = p.addToPanel(panel, gbc, parameterRow);
                    // New parameter widgets follow the combo's enabled state.
                    p.setEnabled(combo.isEnabled());
                    addedCoopWidgets.addElement(p);
                }
            }

            // Add the proper number of extra spacer rows.
            int numRows = (paramStartRow + numExtraRows) - parameterRow;
            // For example, with paramStartRow 10, numExtraRows 2 and one parameter ending at row
            // 11, numRows is 12 - 11 = 1 spacer. If the parameters use more rows than were
            // reserved, numRows is not positive and no spacer is added.
            for (int i = 0; i < numRows; i++)
                parameterRow = addSpacerRows(parameterRow, i);

            // Lay out and repaint the panel so the changed rows are shown.
            panel.validate();
            panel.repaint();

            // Ensure that any default values for controls are put in the models, but only
            // when the user explicitly changes the command combo choice.
            if (modelChange)
                actionPerformed(null);
        }

        /**
         * Package-private load. The listener stays attached, so a changed selection relays out and
         * writes. A missing option resets to the default.
         */
        Hashtable updateGUI(Hashtable hashtable) {
            if (hashtable.containsKey(optionName))
                updateGUIActionNotDefault(((String) hashtable.get(optionName)).trim());
            else
                initWidget();
            return hashtable;
        }

        private void updateGUIActionNotDefault(String choice) {

            currentFunction = null;
            StringTokenizer tokenizer = new StringTokenizer(choice, "[]{} ,");
            String fieldName = fieldToFunctionName(tokenizer.nextToken());
            setCurrentFunctionFromName(fieldName);

            if (currentFunction != null) {
                if (fieldName.equals("CustomFunction"))
                    currentFunction.parameters[0].setValue(choice);
                else if (currentFunction.parameters != null) {
                    for (CooperativeWidget widget : currentFunction.parameters) {
                        // Missing tokens leave the remaining widgets unchanged.
                        if (tokenizer.hasMoreTokens())
                            widget.setValue(tokenizer.nextToken());
                    }
                }
                combo.setSelectedItem(currentFunction.getChoiceLabel());
            }
        }

        private String fieldToFunctionName(String fieldFunctionName) {
            for (String functionName : functionNames) {
                if (fieldFunctionName.equals(functionName))
                    return fieldFunctionName;
            }
            return "CustomFunction";
        }

        private void setCurrentFunctionFromName(String functionName) {
            for (int index = 0; index < functionNames.length; index++) {
                if (functionName.equals(functionNames[index])) {
                    currentFunction = functions[index];
                    break;
                }
            }
        }

        /**
         * An empty argument selects defaultStr. For the selected solver's widget, the selection
         * change goes through the listener and "[]" is written afterwards; otherwise the selection
         * changes silently.
         */
        public void setDefault(String option) {
            String defaultLocal = option;
            if (option.equals(""))
                defaultLocal = defaultStr;

            for (FunctionHandle fh : functions) {
                if (fh.parameters != null) {
                    for (CooperativeWidget widget : fh.parameters)
                        widget.setDefault();
                }
            }
            if (optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverWidget(widgetName)) {  // Solver combo
                combo.setSelectedItem(defaultLocal);
                models.putValueToOptionModels(optionName, "[]");

            } else {
                // Select the default without triggering the combo listener
                combo.removeItemListener(fComboListener);
                combo.setSelectedItem(defaultLocal);
                combo.addItemListener(fComboListener);
            }
        }

        /**
         * Selects the default with the listener attached, so a change relays out and writes; then
         * every parameter widget is reset.
         */
        public void initWidget() {
            combo.setSelectedItem(defaultStr);
            // Call setDefault() on all handles parameters
            for (FunctionHandle fh : functions) {
                if (fh.parameters != null) {
                    for (CooperativeWidget widget : fh.parameters)
                        widget.setDefault();
                }
            }
        }

        /**
         * For example, at row 5 with numExtraRows 2: label and combo on row 5, paramStartRow 6,
         * spacers on rows 6 and 7, and 8 is returned. comboListenerAction(false) then swaps the
         * spacers for the current choice's widgets without writing.
         */
        public int addToPanel(MJPanel panel, GridBagConstraints c, int row) {
            this.panel = panel;
            gbc = c;
            this.row = row;

            gbc.gridx = 0;
            gbc.gridy = this.row;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            this.panel.add(label, gbc);

            gbc.gridx = 1;
            gbc.gridy = this.row;
            gbc.insets = finalInsets;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 1.0;
            gbc.gridwidth = 3;
            this.panel.add(combo, gbc);

            this.row++;
            paramStartRow = this.row;

            // Add a spacer row for each possible extra widget.
            for (int i = 0; i < numExtraRows; i++)
                this.row = addSpacerRows(this.row, i);

            /* set active option */
            comboListenerAction(false);
            this.panel.revalidate();
            this.panel.repaint();
            return this.row;
        }

        /**
         * indexInVec picks one of the four spacer labels. A label can sit in only one place, so
         * each reserved row uses its own index.
         */
        private int addSpacerRows(int paramRow, int indexInVec) {
            // Add one spacer row and return the next free row.
            gbc.gridx = 0;
            gbc.gridy = paramRow;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            panel.add(spacerLabelArray[indexInVec], gbc);
            addedSpacers.addElement(spacerLabelArray[indexInVec]);
            return ++paramRow;
        }

        /**
         * Spacer rows take the cooperative widget height, so a blank row is as tall as a parameter
         * row.
         */
        private void resizeSpacerLabels() {
            Dimension d = spacerLabel1.getPreferredSize();
            d.height = optimGUI.getCoopWidgetHeight();
            spacerLabel1.setPreferredSize(d);
            spacerLabel2.setPreferredSize(d);
            spacerLabel3.setPreferredSize(d);
            spacerLabel4.setPreferredSize(d);
        }

        /**
         * Returns null when no choice label or no parameter identifier matches.
         */
        public CooperativeWidget getCooperativeWidget(String comboName, String widgetName) {
            CooperativeWidget widget = null;
            FunctionHandle handle = null;
        
            // Find the function handle chosen by comboName
            for (FunctionHandle f : functions) {
              if (comboName.equals(f.getChoiceLabel())) {
                handle = f;
                break;
              }
            }
            if (handle != null) {
              // Check if chosen function has the requested parameter
              for (CooperativeWidget p : handle.parameters) {
                if (p.getWidgetIdentifier().equals(widgetName)) {
                  widget = p;
                  break;
                }
              }
            }
        return widget;
        }

    }

    
    /**
     * Hessian combo for fmincon's interior-point algorithm. Only the L-BFGS choice has a value
     * parameter, which is written as a braced pair.
     */
    public class FminconInteriorPointHessian extends OptimGUIOption implements ActionListener
    {
        private ComboListener fComboListener = new ComboListener();
        FunctionHandle[] functions;
        FunctionHandle currentFunction = null;
        MJComboBox combo;
        MJPanel panel;
        GridBagConstraints gbc;
        int row;
        int paramStartRow = 0; // for solving row of parameter for GBL
        MJLabel spacerLabel1 = new MJLabel(" ");
        MJLabel spacerLabel2 = new MJLabel(" ");
        MJLabel spacerLabel3 = new MJLabel(" ");
		MJLabel[] spacerLabelArray = new MJLabel[3];
        Vector<MJLabel> addedSpacers = new Vector<MJLabel>();
        Vector<CooperativeWidget> addedCoopWidgets = new Vector<CooperativeWidget>();
        /**
         * Rows reserved below the combo; the spacer array holds exactly three labels.
         */
        int numExtraItems = 3; // spacer blank rows
        MJLabel label;
        String[] choices;
        String[] functionNames;
        String defaultStr;
        String optionName; // Hessian option name
        
        /**
         * name is both the widget key and the option written.
         */
        public FminconInteriorPointHessian(String name,String s,FunctionHandle[] functionHandles, String defaultString)
        {
            super(name);
            this.optionName = name;
            resizeSpacerLabels();
            label = new MJLabel(" " + s);
            functions = functionHandles;
            defaultStr = defaultString;
            choices = new String[functions.length];
            functionNames = new String[functions.length];

			spacerLabelArray[0] = spacerLabel1;
			spacerLabelArray[1] = spacerLabel2;
			spacerLabelArray[2] = spacerLabel3;

            for(int i=0; i<functions.length; i++) {
                choices[i] = functions[i].getChoiceLabel();
                functionNames[i] = functions[i].getFunctionName();
                if (functions[i].parameters!=null){
                    for (CooperativeWidget paramWidget: functions[i].parameters) {
                        // Parameter edits rewrite the Hessian value.
                        paramWidget.addActionListener(this);
                    }
                }
            }
            combo = new MJComboBox(choices);
            currentFunction = functions[0];
            combo.setName(optionName+"ComboBox");
            combo.addItemListener(fComboListener);
        }

        /**
         * Cleans up the parameter widgets of every handle.
         */
        public void cleanup() {
            int i;
            for(i=0; i<functions.length; i++) {
                if (functions[i].parameters!=null) {
                   for (CooperativeWidget paramWidget: functions[i].parameters) {
                      paramWidget.cleanup();
                   }
            	}
            }
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange()==ItemEvent.SELECTED) {
                    comboListenerAction(true);
                }
            }
        }


        public void setConditionallyEnabledState(boolean bEnabled) {
            super.setConditionallyEnabledState(bEnabled);
            this.setEnabled(bEnabled);
        }

        /**
         * Parameter widgets of the current handle follow the enabled state of the label and combo.
         */
        public void setEnabled(boolean b) {
            label.setEnabled(b);
            combo.setEnabled(b);
            if (currentFunction!=null) {
                if (currentFunction.parameters != null){
                    for (CooperativeWidget paramWidget: currentFunction.parameters) {
                        paramWidget.setEnabled(b);
                    }
                }
            }
        }

        // Called when user types in the parameter field associated with a Hessian function,
        // or when user selects a Hessian function from the combo box.
        public void actionPerformed(ActionEvent e) {
            // Store the selected Hessian setting in the option models
            String stateString = currentFunction.getFunctionName();
            // Example values: "bfgs", "fin-diff-grads" and "user-supplied". For L-BFGS, a blank
            // memory field writes "[]", a literal "[]" keeps "lbfgs", and "10" writes "{'lbfgs'
            // 10}".
            if (currentFunction.getFunctionName().equals("lbfgs")) {
                CooperativeWidget param = currentFunction.parameters[0]; // number of history
                // If nothing then default
                if (param.getValue().trim().equals("")) {
                    stateString = "[]";
                } else if (!param.getValue().equals("[]")) {
                    stateString = "{'lbfgs' "+param.getValue().trim()+"}";
                }
            }
            models.putValueToOptionModels(optionName, stateString);
        }
 
        /**
         * L-BFGS places its one field plus one spacer. Another choice with parameters places only
         * its widgets, and choices without parameters get three spacers.
         */
        public void comboListenerAction(boolean doActionPerformed) {
            int i;
            // Clean up existing widgets
            for(i=0; i<addedSpacers.size(); i++) {
                panel.remove(addedSpacers.elementAt(i));
            }
            addedSpacers.removeAllElements();
            for(i=0; i<addedCoopWidgets.size(); i++) {
                addedCoopWidgets.elementAt(i).removeFromPanel(panel);
            }
            addedCoopWidgets.removeAllElements();

            String str = (String)combo.getSelectedItem();
            for(i=0; i<functions.length; i++) {
                if (str.equals(functions[i].getChoiceLabel())) {
                    currentFunction = functions[i];
                    break;
                }
            }
            int parameterVPadding = 0;
            int nextRow = paramStartRow; // get the current row grid y
            if (currentFunction.parameters != null){ // parameter for user listbox
                for (parameterVPadding = 0; parameterVPadding < currentFunction.parameters.length;
                        parameterVPadding++) {
                    CooperativeWidget param = currentFunction.parameters[parameterVPadding];
                    nextRow = param.addToPanel(panel,gbc,nextRow);
                    addedCoopWidgets.addElement(param);
                }
                if (currentFunction.getFunctionName().equals("lbfgs")) {
                    nextRow = addSpacerRows(nextRow,0);
                }
            } else { // Add three blank sets of rows after the combo box
                for (parameterVPadding = 0; parameterVPadding < 3; parameterVPadding++) {
                    nextRow = addSpacerRows(nextRow,parameterVPadding);
                }
            }
             
            panel.validate();
            panel.repaint();
            if (doActionPerformed) {
                actionPerformed(null);
            }
        }
        
        /**
         * "[]" resets, writing "[]" when Hessian is an option of the solver. For a
         * non-interior-point algorithm the combo shows the default: trust-region-reflective checks
         * the value and selects with the listener on, and any other algorithm selects silently and
         * relays out. For interior-point or unset, "off" and "on" are mapped first; then the first
         * token picks the handle and later tokens fill its parameters, so "bfgs" selects BFGS.
         */
        Hashtable updateGUI(Hashtable<String, String> value) 
          {
            // Hessian = (empty field)
            if (models.getModelValue(value,this.optionName).equals("[]")) {
                this.setDefault(""); // set this GUI and the models
            } else { 
                // Hessian = (nonempty field)
                String algorithm = models.getModelValue(value,"Algorithm");
                // If not interior-point
                if (!algorithm.equals("interior-point") && !algorithm.equals("[]")) {
                   if (algorithm.equals("trust-region-reflective")) {   
                     trustRegionHessianCheck(value);
                     combo.setSelectedItem(defaultStr);
                  } else { // Some other algorithm
                     combo.removeItemListener(fComboListener);
                     combo.setSelectedItem(defaultStr);
                     combo.addItemListener(fComboListener);
                       // put up widgets for the values
                     comboListenerAction(false);
                    } 	                 
                  } else {
                    String origVal =  interiorPointHessianCheck(value, false);
                    currentFunction = null;
                    StringTokenizer t = new StringTokenizer(origVal, "[]{} ,"); //commas too
                    String name = t.nextToken(); // get first field name
                    name = fieldToFunctionName(name); //get functionName or CustomFunction 
                    setCurrentFunctionFromName(name); // get suitable combo box selection
                    if (currentFunction != null) {
                       // get parameter values, if the Hessian is not user supplied
                        if (!currentFunction.getFunctionName().equals("user-supplied")) {
                            if (currentFunction.parameters != null) {
                               // e.g. lbfgs has one param
                               for (CooperativeWidget ptoken : currentFunction.parameters) {
                                  // It is possible the user did not add the right number of tokens
                                  // so check hasMoreTokens before using it
                                  if (t.hasMoreTokens()) {
                                      ptoken.setValue(t.nextToken());
                                  }
                               }
                            }
                        }
                      combo.setSelectedItem(currentFunction.getChoiceLabel());
                    }
                }
            }
              return value;
        }


         // Given an original field value, get a matching function name, or CustomFunction
        private String fieldToFunctionName(String functionName) {
            // Names that match no handle map to CustomFunction.
            for (String com: functionNames) {
                if (functionName.equals(com)) {
                    return functionName;
                }
            }
            // if can't match, return this default one
            return "CustomFunction";
        }

         // Given a functionName, set the current function to the matching handle
        private void setCurrentFunctionFromName(String name) {
           // No match leaves currentFunction unchanged.
           for(int i=0; i<functionNames.length; i++) {
               if (name.equals(functionNames[i])) {
                  currentFunction = functions[i];
                  break;
               }
           }
       }

        /**
         * Resets every parameter. When the selected solver has the Hessian option, the default is
         * selected through the listener and "[]" is written; otherwise it is selected silently.
         */
        public void setDefault(String value){ 

            for(FunctionHandle f : functions)
            {
                if (f.parameters != null) {
                    for (CooperativeWidget param: f.parameters) {
                        param.setDefault();
                    }
                }
            }
            // optimization function model can be "[]" if solver changed
            if (optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverOption(optionName)) {
                combo.setSelectedItem(defaultStr);
                // Must set OptimOptions model to []
                models.putValueToOptionModels(optionName, "[]");
            } else {
            	combo.removeItemListener(fComboListener);
                combo.setSelectedItem(defaultStr);
                combo.addItemListener(fComboListener);
            }
        }

        /**
         * For example, at row 8: label and combo on row 8, paramStartRow 9, three spacers on rows
         * 9 to 11, and 12 is returned.
         */
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int row) 
        {
            this.panel = panel;
            this.gbc   = gbc;
            this.row   = row;

            this.gbc.gridx  = 0;
            this.gbc.gridy  = this.row;
            this.gbc.insets = initialInsets;
            this.gbc.fill   = GridBagConstraints.NONE;
            this.gbc.anchor = GridBagConstraints.LINE_START;
            this.gbc.weightx= 0.;
            this.gbc.gridwidth = 1;
            this.panel.add(label, this.gbc);

            this.gbc.gridx  = 1;
            this.gbc.gridy  = this.row;
            this.gbc.insets = finalInsets;
            this.gbc.fill   = GridBagConstraints.HORIZONTAL;
            this.gbc.anchor = GridBagConstraints.LINE_END;
            this.gbc.weightx= 1.;
            this.gbc.gridwidth = 3;
            this.panel.add(combo, this.gbc);
            
            this.row++;

            paramStartRow = this.row; // this will get the current grid row

            for (int extraIndex=0; extraIndex < numExtraItems; extraIndex++) {
                this.row = addSpacerRows(this.row,extraIndex);	
            }
           
            comboListenerAction(false);

            this.panel.revalidate();
            this.panel.repaint();

            return this.row;
        }

        // add a fixed number of blank rows in the panel as a spacer.
        private int addSpacerRows(int nextRow,int extraIndex){
            // extraIndex must be 0, 1 or 2.
            gbc.gridx = 0;
            gbc.gridy = nextRow;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            panel.add(spacerLabelArray[extraIndex],gbc);
            addedSpacers.addElement(spacerLabelArray[extraIndex]);
            nextRow++;	
            return nextRow;
        }

        // Make spacerLabels have preferred height same as the height
        // returned by OptimGUI.getCoopWidgetHeight()
        private void resizeSpacerLabels() {

           // The spacer height equals the cooperative widget height, so blank rows match parameter
           // rows.
           Dimension spacerDim = spacerLabel1.getPreferredSize();
           spacerDim.height = optimGUI.getCoopWidgetHeight();
           spacerLabel1.setPreferredSize(spacerDim);
           // get the same height for all three
           spacerLabel2.setPreferredSize(spacerDim);
           spacerLabel3.setPreferredSize(spacerDim);
        }
    }
    
    /**
     * Null when no widget has this key.
     */
    public OptimGUIOption getOption(String key) 
    {
        if (allOptionWidgets.containsKey(key)) {
            return allOptionWidgets.get(key);
        }
        return null;
     }
    
    /**
     * Acts only when the selected solver's name equals solverName. It shows a dialog, writes
     * newVal, replaces the entry in valueMap and records it in the changed-because-invalid model,
     * for example solverName fmincon, parameter Hessian, value "off" and newVal "bfgs". The same
     * map is returned in every case.
     */
    private Hashtable<String,String> handleIncompatibleValue(Hashtable<String,String> valueMap,
                 String solverName, String parameter, String incompatibleValue, 
                 String explanation, String newVal, String displayedNewVal)
    {
       String str = optimGUIPanels.getOptimSolvers().getSelectedSolver().getSolverName();
       if (str.equals(solverName)) { 
          displayIncompatibleMessage(incompatibleValue, parameter,
               explanation, displayedNewVal, true);
          models.putValueToOptionModels(parameter, newVal);
          valueMap.put(parameter,newVal);
          models.getChangedBecauseInvalidOptionModel().put(parameter, newVal);
       }
       return valueMap;
    }
         
    
    
    private void displayIncompatibleMessage(String incompatibleValue,String optionName,
                                            String explanningText,String patchValue, boolean dialog) {
        // Fills the five pattern arguments in order: the displayed bad value, the displayed option
        // name, the explanation, the option name again and the replacement label.
        MessageFormat mf = new MessageFormat(OptimGUI.getString("msg.incompatibleValue"));
        Object[] mfArguments = {
            getDisplayString(incompatibleValue),
            getDisplayString(optionName),
            explanningText,
            getDisplayString(optionName),
            patchValue
        };
        // With dialog true, a modal information dialog is shown over the panels; with false, the
        // text is appended to the results.
        if (dialog) {
            MJOptionPane.showMessageDialog(optimGUIPanels,
                    mf.format(mfArguments),
                    OptimGUI.getString("title.incompatibleOptionValues"),
                    MJOptionPane.INFORMATION_MESSAGE);
        } else {
            optimGUI.appendResults(mf.format(mfArguments));
        }
    }
    

    /**
     * Base class for checkbox, combo box and editfield widget for OptimGUI options panel
     */
    public abstract class OptimGUIOption {
        /**
         * Widget key under which the widget is registered.
         */
        String key;
        /**
         * Option fields reported by the widget. They default to the key, and setOptionFields
         * replaces them.
         */
        String[] optionFields = new String[1];
        /**
         * Registers every widget as it is constructed, so building a widget is enough for
         * resetDefaults, cleanup and getOption to reach it.
         */
        public OptimGUIOption(String key){
            this.key = key;
            allOptionWidgets.put(this.key, this);
            optionFields[0] = this.key;
        }

        String getKey(){
            return key;
        }

        void setOptionFields(String[] fields) {
            optionFields = fields;
        }

        String[] getOptionFields() {
            return optionFields;
        }

        /**
         * The default hooks do nothing; subclasses override the ones they need.
         */
        void setDefault(String str){}
        
        void setTextForDefaultRadio (String msgString) {}
        
        Hashtable updateGUI(Hashtable<String, String> value) {return value;}

        void setEnabled(boolean b) {}

        boolean isEnabled() {return true;}

        /**
         * The default layout adds no component but still uses one row.
         */
        int addToPanel(MJPanel panel, GridBagConstraints gbc, int row) {
            return ++row;
        }

        void solverChangedAction(String solverChoice) {}

        // Whether the control is conditionally enabled when another particular control is enabled
        boolean bConditionallyEnabledState = true;

        public boolean getConditionallyEnabledState(){
            return bConditionallyEnabledState;
        }
        /**
         * Base state only. The subclasses that override this method also enable or disable their
         * components.
         */
        public void setConditionallyEnabledState(boolean bState) {
            bConditionallyEnabledState = bState;
        }

        public void cleanup(){
            // Do nothing
        }
    }

}
