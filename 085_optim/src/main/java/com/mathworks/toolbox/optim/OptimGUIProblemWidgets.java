/*
 * Builds the editable widgets and the GridBagLayout rows of the optimization problem panel, and
 * moves problem values between those widgets and the shared problem model. Widgets are created
 * first under string keys such as "X0V2" or "lb". The row objects are then built around them by
 * looking each one up by key in the static allProblemWidgets map, and every row registers itself
 * in allProblemPanelRows. User edits travel from a widget's Enter, focus-lost, drop or radio
 * action into models.putValueToProblemModel. updateProblem goes the other way: it loads a whole
 * problem hashtable into every widget, replaces the models and switches the solver.
 */
package com.mathworks.toolbox.optim;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.optim.widgets.OptimGUIProblemFieldWidget;
import com.mathworks.toolbox.optim.widgets.OptimGUITextField;
import com.mathworks.toolbox.optim.widgets.ProblemFunctionHandleField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// For creating Problem panel table row widgets
//
// Each Problem panel row consist of the following:
//   - A set of field widgets (problemFieldWidgets) that contains all the
//   Java widgets that hold values for that row (JTextField, JComboBox etc.)
//   - A row widget (problemPanelRow) that holds pointers to Java widgets that have
//   to be placed in a JPanel
//
//   Widgets are placed into rows via GridBagLayout. Each ProblemPanelRow object
//   has an 'addToPanel' method that determines where in the row its widget
//   components will be placed.
//

public class OptimGUIProblemWidgets {

    /**
     * Maps a row key such as "PRBounds" to its row object and is filled by the ProblemPanelRow
     * constructor. Because the map is static, it is shared by every instance of this class, and
     * cleanup empties it for all of them.
     */
    private static HashMap<String, ProblemPanelRow> allProblemPanelRows = new HashMap<String, ProblemPanelRow>();
    /**
     * Maps a widget key such as "X0V1" or "Aineq" to its field widget. getProblemField,
     * updateProblem, clearAllProblemFields and cleanup all read it. Because it is static, every
     * instance of this class sees the same entries.
     */
    private static HashMap<String, OptimGUIProblemFieldWidget> allProblemWidgets = new HashMap<String, OptimGUIProblemFieldWidget>();

    /**
     * Set from the OptimGUIModels singleton in the constructor. PSRandChoice.setEnabled fetches it
     * again, and cleanup sets it to null, so widget actions that write the model rely on cleanup
     * not having run.
     */
    private OptimGUIModels models;
    /**
     * One label object is handed to all eight algorithm rows built in createProblemRows. A Swing
     * component has at most one parent, so it appears only in whichever of those rows was added to
     * a panel last.
     */
    private MJLabel fAlgorithmLabel = new MJLabel(OptimGUI.getString("label.algorithm"));
    private MJLabel fBoundsLabel = new MJLabel(OptimGUI.getString("label.Bounds"));
    private MJLabel fLowerLabel = new MJLabel(OptimGUI.getString("label.Lower"));
    private MJLabel fUpperLabel = new MJLabel(OptimGUI.getString("label.Upper"));
    private MJLabel fLinInEqLabel = new MJLabel(OptimGUI.getString("label.LinInEq"));
    private MJLabel fLinEqLabel = new MJLabel(OptimGUI.getString("label.LinEq"));
    private MJLabel fALabel = new MJLabel(OptimGUI.getString("label.A"));
    private MJLabel fBLabel = new MJLabel(OptimGUI.getString("label.B"));
    private MJLabel fAeqLabel = new MJLabel(OptimGUI.getString("label.Aeq"));
    private MJLabel fBeqLabel = new MJLabel(OptimGUI.getString("label.Beq"));
    private OptimGUI optimGUI;
    private OptimGUIPanels optimGUIPanels;

    /**
     * Insets are (top, left, bottom, right). The first component of a row gets a 10-pixel left
     * margin, inner components get 5, and the last one also gets 10 on the right, so rows line up
     * at both panel edges.
     */
    private Insets initialInsets = new Insets(0,10,5,0);
    private Insets internalInsets = new Insets(0,5,5,0);
    private Insets finalInsets = new Insets(0,5,5,10);

    /**
     * Widgets must be created before rows, because createProblemRows finds each widget by key and
     * casts it. The algorithm and derivative rows also fetch combo boxes from the
     * OptimGUIOptionWidgets singleton, so those options must already exist when this constructor
     * runs.
     */
    public OptimGUIProblemWidgets(OptimGUI optimGUI, OptimGUIPanels optimGUIPanels) {
        this.optimGUI = optimGUI;
        this.optimGUIPanels = optimGUIPanels;
        this.models = OptimGUIModels.getOptimGUIModels();
        createProblemWidgets();
        createProblemRows();
    }

    /**
     * Returns the live static map, so callers see later additions and the clearing done by
     * cleanup.
     */
    static public HashMap<String, OptimGUIProblemFieldWidget> getAllProblemWidgets() {
     return allProblemWidgets;
    }

    // Push the value of the start point widget used by the given solver into the problem model

    public void updateStartPoints( String solverName ) {
        // Any solver name beginning with "fzero" commits the interval-or-point widget "X0V3".
        // Every other name commits the radio-and-field widget "X0V2". Both write the problem field
        // "x0".
        if( solverName.startsWith("fzero") ) {
            FzeroStartPoint fzeroStartPoint = (FzeroStartPoint)(getProblemField("X0V3"));
            fzeroStartPoint.updateProblemFieldAction();
        } else {
            BintprogStartPoint bintprogStartPoint = (BintprogStartPoint)(getProblemField("X0V2"));
            bintprogStartPoint.updateProblemFieldAction();
        }
    }

    /**
     * Releases every field widget and every row, then empties both static maps. After this call,
     * getProblemField and getProblemPanelRow return null for any key until new widgets and rows
     * are built.
     */
    public void cleanup(){
        optimGUIPanels = null;
        models = null;
        for(OptimGUIProblemFieldWidget problemFieldWidget : allProblemWidgets.values()){
            problemFieldWidget.cleanup();
        }
        allProblemWidgets.clear();
        for(ProblemPanelRow problemPanelRow : allProblemPanelRows.values()) {
            problemPanelRow.cleanup();
        }
        allProblemPanelRows.clear();
    }

    /**
     * Creates one widget per problem field without keeping a reference to it; later code fetches
     * each widget by the key given as the first argument. Keys must therefore stay unique and must
     * match the strings used in createProblemRows, updateStartPoints and the start-point classes.
     */
    public void createProblemWidgets() {
        new ProblemComboBox("objective");
        new TextFieldStartPoint();
        // Three widgets write the same model field "x0": "X0V1" (the plain text field), "X0V2" and
        // "X0V3". The start-point classes below keep X0V1 and X0V2 in step with each other.
        new BintprogStartPoint("X0V2", "x0");
        new FzeroStartPoint("X0V3", "x0");
        // The two-argument ProblemTextField constructor uses "" as the initial text and the widget
        // key as the model key, and it wraps committed values in brackets.
        new ProblemTextField("Aineq","");
        new ProblemTextField("bineq","");
        new ProblemTextField("Aeq","");
        new ProblemTextField("beq","");
        new ProblemTextField("lb","");
        new ProblemTextField("ub","");
        // The nonlinear constraint field is a function-handle widget rather than a plain text
        // field. It receives this object so it can reach back to the panel.
        new ProblemFunctionHandleField(this,"nonlcon","");
        new ProblemTextField("ntheta","");
        new ProblemTextField("seminfcon","");
        new ProblemTextField("xdata","");
        new ProblemTextField("ydata","");
        new ProblemTextField("fitnessfcn","");
        new ProblemTextField("nvars","");
        // The widget key here is "f", but the model key is OptimGUI.F_KEY. This split lets the
        // model field be named independently of the widget lookup key; C, D and H below do the
        // same.
        new ProblemTextField("f","", true, OptimGUI.F_KEY);
        new ProblemTextField("goal","");
        new ProblemTextField("weight","");
 	    new ProblemTextField("x1","");	
	    new ProblemTextField("x2","");
	    new ProblemTextField("C","", true, OptimGUI.C_KEY);
 	    new ProblemTextField("D","", true, OptimGUI.D_KEY);
 	    new ProblemTextField("H","", true, OptimGUI.H_KEY);
        // Save-state check boxes start unchecked. Their setEnabled overrides decide when they can
        // actually be ticked.
        new GARandChoice("garandchoice", OptimGUI.getString("checkbox.SaveState"), false);
        new ProblemTextField("intcon","");

        // checkbox for gamultiobj
        new GARandChoice("gamultiobjrandchoice",  OptimGUI.getString("checkbox.SaveState"), false);

        // checkboxes for patternsearch
        new PSRandChoice("patternsearchrandchoice",  OptimGUI.getString("checkbox.SaveState"), false);

        // ga checkbox for simulannealbnd
        new GARandChoice("simulannealbndrandchoice",  OptimGUI.getString("checkbox.SaveState"), false);

    }

    /**
     * Builds every row and registers it by key through the ProblemPanelRow constructor; other code
     * fetches rows with getProblemPanelRow and calls addToPanel. Several rows share one component:
     * the objective combo appears in PRObjective and PREquation, the f field in PRF and PRHF, and
     * C/d in PRCD and PRCD_WITH_CONSTRAINTS. Since a Swing component has one parent, only the most
     * recently added row of each pair shows it.
     */
    public void createProblemRows() {
        // SEPARATOR ROWS

        new SeparatorProblemRow("PRSeparator1");

        new SeparatorProblemRow("PRSeparator2");

        // BINTPROG START POINT
        // Label (Start point), RadioButton (x0AlgorithmChooseRB),
        // RadioButton (x0SpecifyRB), Field
        BintprogStartPoint bintprogStartPoint = (BintprogStartPoint)getProblemField("X0V2");
        // Takes up three grid rows: the label, then the algorithm-choose radio, then the specify
        // radio with the text field beside it.
        new LabelTwoRadiosTextFieldProblemRow("PRStartPointWithRadio",
                new OptimGUIProblemFieldWidget[]{bintprogStartPoint},
                new MJLabel(OptimGUI.getString("label.StartPoint")),
                bintprogStartPoint.getx0AlgorithmChooseRB(),
                bintprogStartPoint.getx0SpecifyRB(),
                bintprogStartPoint.getTextField()
                );

        // FZERO START POINT
        // Label (Interval containing root), RadioButton (Specify interval)
        // Label (x1), TextField, Label (x2), TextField,
        // RadioButton (Let algorihtm find interval), Field(Start point)
        FzeroStartPoint fzeroStartPoint = (FzeroStartPoint)getProblemField("X0V3");
        // Takes up three grid rows: the label; the interval radio with the x1 and x2 fields; and
        // the find-interval radio with the single-point field.
        new ThreeLabelsTwoRadiosThreeTextFieldsProblemRow("PRFzeroStartPoint",
                new OptimGUIProblemFieldWidget[]{fzeroStartPoint},
                new MJLabel(OptimGUI.getString("label.intervalContainingZero")),
                fzeroStartPoint.getSpecifyIntervalRB(),
                new MJLabel(OptimGUI.getString("label.X1")), fzeroStartPoint.getRangeLowerTF(),
                new MJLabel(OptimGUI.getString("label.X2")), fzeroStartPoint.getRangeUpperTF(),
                fzeroStartPoint.getAlgorithmFindIntervalRB(),
                fzeroStartPoint.getSinglePointTF()
                );

        // A heading row with no field widgets, so getProblemFieldWidgets returns null for it.
        new LabelProblemRow("PRConstraintLabel", new MJLabel(OptimGUI.getString("label.Constraints")));

        // f
        ProblemTextField f = (ProblemTextField)getProblemField("f");
        // Uses the default label width of 2 columns, so the f field spans columns 2 to 11.
        new LabelAndComponentProblemRow("PRF",
                new OptimGUIProblemFieldWidget[]{f},
                new MJLabel("f:"),
                f.getTextField());

        // fitnessfcn
        ProblemTextField fitnessFcnField = (ProblemTextField)getProblemField("fitnessfcn");
        new LabelAndComponentProblemRow("PRfitnessfcn",
                new OptimGUIProblemFieldWidget[]{fitnessFcnField},
                new MJLabel(OptimGUI.getString("label.FitnessFunction")),
                fitnessFcnField.getTextField());

        // OBJECTIVE
        // objective
        ProblemComboBox objectiveFunField = (ProblemComboBox)getProblemField("objective");
        // Rows are given the combo box itself, not the widget. Enabling a row therefore toggles
        // the combo directly rather than going through ProblemComboBox.setEnabled.
        new LabelAndComponentProblemRow("PRObjective",
                new OptimGUIProblemFieldWidget[]{objectiveFunField},
                new MJLabel(OptimGUI.getString("label.ObjectiveFunction")),
                objectiveFunField.getCombo()
                );

        // Equation editor. Uses same field as objective and same format
        new LabelAndComponentProblemRow("PREquation",
                new OptimGUIProblemFieldWidget[]{objectiveFunField},
                new MJLabel(OptimGUI.getString("label.equation")),
                objectiveFunField.getCombo()
                );
        
        // STARTPOINT TEXT FIELD
        ProblemTextField textFieldStartPoint = (ProblemTextField)(getProblemField("X0V1"));
        // "X0V1" is a TextFieldStartPoint, which is a ProblemTextField subclass, so this cast
        // succeeds.
        new LabelAndComponentProblemRow("PRStartPointTF",
                new OptimGUIProblemFieldWidget[]{textFieldStartPoint},
                new MJLabel(OptimGUI.getString("label.StartPoint")),
                textFieldStartPoint.getTextField()
                );

        // Aineq , bineq
        ProblemTextField Aineq = (ProblemTextField)getProblemField("Aineq");
        ProblemTextField bineq = (ProblemTextField)getProblemField("bineq");
        // Constraint rows receive the ProblemTextField widgets rather than bare text fields. Their
        // setEnabled therefore calls the widget's setEnabled, while layout uses getTextField.
        new ConstraintProblemRow("PRLinInEqu",
                new OptimGUIProblemFieldWidget[]{Aineq,bineq},
                fLinInEqLabel,
                fALabel, Aineq,
                fBLabel, bineq);

        // Aeq, beq
        ProblemTextField Aeq = (ProblemTextField)getProblemField("Aeq");
        ProblemTextField beq = (ProblemTextField)getProblemField("beq");
        new ConstraintProblemRow("PRLinEqu",
                new OptimGUIProblemFieldWidget[]{Aeq,beq},
                fLinEqLabel,
                fAeqLabel, Aeq,
                fBeqLabel, beq);

        // lb, ub
        ProblemTextField lb = (ProblemTextField)getProblemField("lb");
        ProblemTextField ub = (ProblemTextField)getProblemField("ub");
        new ConstraintProblemRow("PRBounds",
                new OptimGUIProblemFieldWidget[]{lb,ub},
                fBoundsLabel,
                fLowerLabel, lb,
                fUpperLabel, ub
                );

        // nvars
        ProblemTextField nvarsField = (ProblemTextField)getProblemField("nvars");
        new LabelAndComponentProblemRow("PRnvars",
                new OptimGUIProblemFieldWidget[]{nvarsField},
                new MJLabel(OptimGUI.getString("label.NumberOfVariables")),
                nvarsField.getTextField());

        // NonLinCon Constraint
        ProblemFunctionHandleField nonlconField = (ProblemFunctionHandleField)getProblemField("nonlcon");
        // A label width of 5 places the field at column 5, spanning 7 columns. That lines it up
        // with the first text field of the constraint rows, which also starts at column 5.
        new LabelAndComponentProblemRow("PRNonLinCon",
                new OptimGUIProblemFieldWidget[]{nonlconField},
                new MJLabel(OptimGUI.getString("label.nonLinConFun")),
                nonlconField.getFunctionHandleTextField(),
                5);
        
        // intCon Constraint
        ProblemTextField intconCField = (ProblemTextField)getProblemField("intcon");
        new LabelAndComponentProblemRow("PRIntCon",
                new OptimGUIProblemFieldWidget[]{intconCField},
                new MJLabel(OptimGUI.getString("label.intCon")),
                intconCField.getTextField(),
                5);

        // goal, weight
        ProblemTextField goal = (ProblemTextField)getProblemField("goal");
        ProblemTextField weight = (ProblemTextField)getProblemField("weight");
        // Passing true widens the first component to columns 2 to 7 and moves the second label to
        // column 8 and its field to columns 9 to 11, matching the constraint-row columns.
        new TwoLabelsTwoComponentsProblemRow("PRGoalsWeights",
                new OptimGUIProblemFieldWidget[]{goal,weight},
                new MJLabel(OptimGUI.getString("label.goals")),
                goal.getTextField(),
                new MJLabel(OptimGUI.getString("label.weights")),
                weight.getTextField(),
                true
                );

        // X1, X2 ranges
        ProblemTextField x1 = (ProblemTextField)getProblemField("x1");
        ProblemTextField x2 = (ProblemTextField)getProblemField("x2");
        // Without the final flag, the layout is: label 0 to 1, field 2 to 5, label 6 to 7, field 8
        // to 11.
        new TwoLabelsTwoComponentsProblemRow("PRX1X2",
                new OptimGUIProblemFieldWidget[]{x1,x2},
                new MJLabel(OptimGUI.getString("label.X1")), x1.getTextField(),
                new MJLabel(OptimGUI.getString("label.X2")), x2.getTextField()
                );

        // ntheta
        ProblemTextField nthetaField = (ProblemTextField)getProblemField("ntheta");
        new LabelAndComponentProblemRow("PRNumSeminfCon",
                new OptimGUIProblemFieldWidget[]{nthetaField},
                new MJLabel(OptimGUI.getString("label.numberOfSemiInfConstraints")),
                nthetaField.getTextField(),
                5);
        
        // seminfcon
        ProblemTextField seminfconField = (ProblemTextField)getProblemField("seminfcon");
        new LabelAndComponentProblemRow("PRSeminfConFcn",
                new OptimGUIProblemFieldWidget[]{seminfconField},
                new MJLabel(OptimGUI.getString("label.semiInfConstraintFcn")),
                seminfconField.getTextField(),
                5);
        
        // lsqlin 'C', 'D'
        ProblemTextField CField = (ProblemTextField)getProblemField("C");
        ProblemTextField dField = (ProblemTextField)getProblemField("D");
        // The "C:" and "d:" labels are fixed strings, not looked up through getString.
        new TwoLabelsTwoComponentsProblemRow("PRCD",
                new OptimGUIProblemFieldWidget[]{CField, dField},
                new MJLabel("C:"), CField.getTextField(),
                new MJLabel("d:"), dField.getTextField()
                );
         // lsqlin 'C', 'D' with constraints
        new TwoLabelsTwoComponentsProblemRow("PRCD_WITH_CONSTRAINTS",
                new OptimGUIProblemFieldWidget[]{CField, dField},
                new MJLabel("C:"), CField.getTextField(),
                new MJLabel("d:"), dField.getTextField(),
                true
                );
        
        // xdata ,ydata
        ProblemTextField xdata = (ProblemTextField)getProblemField("xdata");
        ProblemTextField ydata = (ProblemTextField)getProblemField("ydata");
        new TwoLabelsTwoComponentsProblemRow("PRXDataYData",
                new OptimGUIProblemFieldWidget[]{xdata, ydata},
                new MJLabel(OptimGUI.getString("label.XData")), xdata.getTextField(),
                new MJLabel(OptimGUI.getString("label.YData")), ydata.getTextField(),
                true
                );
        
        // H, f
        ProblemTextField H = (ProblemTextField)getProblemField("H");
        // Reuses the f text field already placed in PRF.
        new TwoLabelsTwoComponentsProblemRow("PRHF",
                new OptimGUIProblemFieldWidget[]{H, f},
                new MJLabel("H:"), H.getTextField(),
                new MJLabel("f:"), f.getTextField(),
                true
                );
  
        // Algorithm
		// FminconAlgorithm
        OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
        // Algorithm and derivative rows hold option combos, not problem fields, so they pass null
        // as their widget array. Each cast assumes the option registered under that name is of the
        // stated combo type.
        OptimGUIOptionWidgets.OptionComboBox FminconAlgoField = (OptimGUIOptionWidgets.OptionComboBox)optionWidgets.getOption("FminconAlgorithm");
        new LabelAndComponentProblemRow("PRFminconAlg", null,
                fAlgorithmLabel,
                FminconAlgoField.getCombo());        
		
        // FminuncAlgorithm 
        OptimGUIOptionWidgets.OptionComboBox FminuncAlgoField = (OptimGUIOptionWidgets.OptionComboBox)optionWidgets.getOption("FminuncAlgorithm");
        new LabelAndComponentProblemRow("PRFminuncAlg", null,
                fAlgorithmLabel,
                FminuncAlgoField.getCombo());
        
        // LsqlinAlgorithm
        OptimGUIOptionWidgets.OptionComboBox LsqlinAlgoField = (OptimGUIOptionWidgets.OptionComboBox)optionWidgets.getOption("LsqlinAlgorithm");
        new LabelAndComponentProblemRow("PRLsqlinAlg", null,
                fAlgorithmLabel,
                LsqlinAlgoField.getCombo());
        
        // QuadprogAlgorithm
        OptimGUIOptionWidgets.OptionComboBox QuadprogAlgoField = (OptimGUIOptionWidgets.OptionComboBox)optionWidgets.getOption("QuadprogAlgorithm");
        new LabelAndComponentProblemRow("PRQuadprogAlg", null,
                fAlgorithmLabel,
                QuadprogAlgoField.getCombo());
        
        // FsolveAlgorithm
        OptimGUIOptionWidgets.FsolveAlgorithmComboBox FsolveAlgoField = (OptimGUIOptionWidgets.FsolveAlgorithmComboBox)optionWidgets.getOption("FsolveAlgorithm");
        new LabelAndComponentProblemRow("PRFsolveAlg", null,
                fAlgorithmLabel,
                FsolveAlgoField.getCombo());
        
        // LinprogAlgorithm
        OptimGUIOptionWidgets.LinprogAlgorithmComboBox LinprogAlgoField = (OptimGUIOptionWidgets.LinprogAlgorithmComboBox)optionWidgets.getOption("LinprogAlgorithm");
        new LabelAndComponentProblemRow("PRLinprogAlg", null,
                fAlgorithmLabel,
                LinprogAlgoField.getCombo());
        
        // LsqcurvefitAlgorithm
        OptimGUIOptionWidgets.LsqAlgorithmComboBox LsqcurvefitAlgoField = (OptimGUIOptionWidgets.LsqAlgorithmComboBox)optionWidgets.getOption("LsqcurvefitAlgorithm");
        new LabelAndComponentProblemRow("PRLsqcurvefitAlg", null,
                fAlgorithmLabel,
                LsqcurvefitAlgoField.getCombo());
        
        // LsqnonlinAlgorithm
        OptimGUIOptionWidgets.LsqAlgorithmComboBox LsqnonlinAlgoField = (OptimGUIOptionWidgets.LsqAlgorithmComboBox)optionWidgets.getOption("LsqnonlinAlgorithm");
        new LabelAndComponentProblemRow("PRLsqnonlinAlg", null,
                fAlgorithmLabel,
                LsqnonlinAlgoField.getCombo());
      
        // Derivatives
           // FminconDerivatives
        OptimGUIOptionWidgets.FminconDerivComboBox FminconDerivativesField = (OptimGUIOptionWidgets.FminconDerivComboBox)optionWidgets.getOption("FminconDerivatives");
        new LabelAndComponentProblemRow("PRFminconDeriv", null,
                new MJLabel(OptimGUI.getString("label.derivatives")),
                FminconDerivativesField.getCombo());
 
	        // FminuncDerivatives
        OptimGUIOptionWidgets.FminuncDerivComboBox FminuncDerivativesField = (OptimGUIOptionWidgets.FminuncDerivComboBox)optionWidgets.getOption("FminuncDerivatives");
        new LabelAndComponentProblemRow("PRFminuncDeriv", null,
                new MJLabel(OptimGUI.getString("label.derivatives")),
                FminuncDerivativesField.getCombo());
        
	        // FsolveDerivatives
        OptimGUIOptionWidgets.DerivativeComboBox FsolveDerivativesField = (OptimGUIOptionWidgets.DerivativeComboBox)optionWidgets.getOption("FsolveDerivatives");
        new LabelAndComponentProblemRow("PRFsolveDeriv", null,
                new MJLabel(OptimGUI.getString("label.derivatives")),
                FsolveDerivativesField.getCombo());
        
           // FminimaxDerivatives
        OptimGUIOptionWidgets.DerivativeComboBox FminimaxDerivativesField = (OptimGUIOptionWidgets.DerivativeComboBox)optionWidgets.getOption("FminimaxDerivatives");
        new LabelAndComponentProblemRow("PRFminimaxDeriv", null,
                new MJLabel(OptimGUI.getString("label.derivatives")),
                FminimaxDerivativesField.getCombo());
        
        // GradConstr
        OptimGUIOptionWidgets.DerivativeComboBox GradConstrField = (OptimGUIOptionWidgets.DerivativeComboBox)optionWidgets.getOption("GradConstr");
        // Like the nonlinear constraint row, this uses a label width of 5 so the combo starts at
        // column 5.
        new LabelAndComponentProblemRow("PRGradConstr", null,
                new MJLabel(OptimGUI.getString("label.derivatives")),
                GradConstrField.getCombo(), 5);

    }

    /**
     * Loads a saved problem into the GUI in a fixed order. It clears every widget, fills each
     * widget from a copy of the problem table, refreshes the plot functions, replaces the complete
     * option and problem models, switches solver, and finally clears the changed-model records.
     * setProblemUpdating(true) and setProblemUpdating(false) bracket the whole sequence.
     */
    public void updateProblem(Hashtable problemHashtable,
            Hashtable<String, String> newOptionsHash) {

        // Avoid excessive update notifications from the models.

        optimGUI.setProblemUpdating(true);

        // clone the Hashtable  - this is the method to copy the hash.
        Hashtable newProblemHash =
            (Hashtable) (problemHashtable.clone());
        
        // New solver to be changed to at end of update
        String newSolver = "fmincon";
        // With no "solver" entry, or a value of "[]", the solver falls back to "fmincon".
        // Otherwise the value is lower-cased, so "Lsqlin" becomes "lsqlin".
        if((newProblemHash.containsKey("solver")) &&
                (!newProblemHash.get("solver").equals("[]"))) {
            newSolver = ((String)newProblemHash.get("solver")).toLowerCase();
        }

        // Clear old problems
        clearAllProblemFields();

        // Update every problem widget from the new problem values

        for(OptimGUIProblemFieldWidget problemFieldWidget : allProblemWidgets.values()) {
            // These updateField calls only set widget state; none of the widgets in this class
            // writes the model from updateField. The order over HashMap values is unspecified.
            problemFieldWidget.updateField(newProblemHash);
        }

        // Also do plot options
        OptimGUIOptionWidgets.PlotFunctions plotFcns =
            (OptimGUIOptionWidgets.PlotFunctions)OptimGUIOptionWidgets.getOptimGUIOptionWidgets().getOption("PlotFcns");
        // Plot functions live on the options side, so they are refreshed from the options table
        // rather than the problem table.
        plotFcns.reallyUpdateGUI(newOptionsHash);


        // Copy the models into the GUI models.

        Hashtable newOptionsHashClone = (Hashtable) (newOptionsHash.clone());
        models.updateCompleteOptionsModel(newOptionsHashClone);

        // Cloned from the caller's original table rather than from newProblemHash, so the model
        // receives its own copy.
        Hashtable newProblemHashClone = (Hashtable) (problemHashtable.clone());
        models.updateCompleteProblemModel(newProblemHashClone);

        // Switch to the new solver

        optimGUIPanels.getOptimSolvers().setSolver(newSolver);
        // Runs after setSolver so the solver-change handling sees the new solver; false is passed
        // through to that handler unchanged.
        optimGUIPanels.getOptimSolvers().solverChoiceChangedAction(false);

        // The changed-model records are cleared only after the models are replaced and the solver
        // is switched.
        models.clearChangedProblemModel(newSolver);
        models.clearChangedOptionModel();

        optimGUI.setProblemUpdating(false);
    }

    // Clear all problem widget fields - for 'New problem' 

    public void clearAllProblemFields() {
        // For every widget class in this file, clearWidget also commits the cleared state to the
        // model: empty text becomes "[]", and check boxes become "false".
        for(OptimGUIProblemFieldWidget problemFieldWidget : allProblemWidgets.values()){
            problemFieldWidget.clearWidget();
        }
    }
        
    public OptimGUIModels getModels()
    {
	return models;
    }

    // Start point for fzero: either an interval or a single point

    public class FzeroStartPoint extends OptimGUIProblemFieldWidget
    {
        /**
         * Selected when created, so a new fzero problem starts in interval mode.
         */
        MJRadioButton x0SpecifyIntervalRB =
                new MJRadioButton(OptimGUI.getString("radioButton.SpecifyInterval") + " [x1, x2]: ", true);
        MJRadioButton x0AlgorithmFindIntervalRB =
                new MJRadioButton(OptimGUI.getString("radioButton.LetAlgorithmFindInterval"));
        ButtonListener fButtonListener = new ButtonListener();
        private OptimGUITextField rangeLowerTF = new OptimGUITextField();
        private OptimGUITextField rangeUpperTF = new OptimGUITextField();
        private OptimGUITextField singlePointTF = new OptimGUITextField();
        /**
         * Kept as fields so cleanup can remove exactly these listener instances from the
         * documents.
         */
        private FzeroStartPoint.TextFieldListener rangeDocListener;
        private FzeroStartPoint.TextFieldListener singlepointDocListener;
        Object key;
        String problemField;

        public FzeroStartPoint(String key, String problemField){
            super(key, problemField);

            this.key = key;
            this.problemField = problemField;

            // Name the components
            rangeLowerTF.setName(this.key+"RangeLowerTF");
            rangeUpperTF.setName(this.key+"RangeUpperTF");
            singlePointTF.setName(this.key+"SinglePointTF");
            x0SpecifyIntervalRB.setName(this.key+"SpecifyIntervalRB");
            x0AlgorithmFindIntervalRB.setName(this.key+"AlgorithmFindIntervalRB");

            // Group the radio buttons
            ButtonGroup algoGroup = new ButtonGroup();
            algoGroup.add(x0SpecifyIntervalRB);
            algoGroup.add(x0AlgorithmFindIntervalRB);

            // Add listeners
            rangeDocListener = new TextFieldListener(x0SpecifyIntervalRB);
            singlepointDocListener =
                new TextFieldListener(x0AlgorithmFindIntervalRB);
            rangeLowerTF.getDocument().addDocumentListener(rangeDocListener);
            rangeUpperTF.getDocument().addDocumentListener(rangeDocListener);
            singlePointTF.getDocument().addDocumentListener(singlepointDocListener);
            x0SpecifyIntervalRB.addActionListener(fButtonListener);
            x0AlgorithmFindIntervalRB.addActionListener(fButtonListener);
            // Each of the three fields commits to the model when it loses focus, which reads the
            // radio state the document listeners have just set.
            rangeLowerTF.addFocusListener(new FocusAdapter(){
                public void focusLost(FocusEvent e){
            	updateProblemFieldAction();
                }});
            rangeUpperTF.addFocusListener(new FocusAdapter(){
                public void focusLost(FocusEvent e){
            	updateProblemFieldAction();
                }});
            singlePointTF.addFocusListener(new FocusAdapter(){
                public void focusLost(FocusEvent e){
            	updateProblemFieldAction();
                }});
        }

        // return human readable error
        public String getIntervalErrorStr() {
            String intervalErrorStr = "";
            // x0 choosing algorithm
            if( x0AlgorithmFindIntervalRB.isSelected()) {
                if( singlePointTF.getText().trim().equals("")) {
                    intervalErrorStr = OptimGUI.getString("error.noLetAlgoFindIntervalValue");
                }

            } else { // use specified interval - no value specified
                if( rangeLowerTF.getText().trim().equals("") ||
                        rangeUpperTF.getText().trim().equals("") ) {
                    intervalErrorStr = OptimGUI.getString("error.noSpecifiedInterval");
                }
            }
            return intervalErrorStr;
        }
        
        
        @Override
        public void clearWidget(){
            // Clear text fields and set x0 to Specified Interval button
            x0SpecifyIntervalRB.setSelected(true);
            // setText triggers the document listeners, but the interval radio is already selected;
            // the final commit writes the cleared state to the model.
            rangeLowerTF.setText("");
            rangeUpperTF.setText("");
            singlePointTF.setText("");
            updateProblemFieldAction();
        }

        /**
         * Builds the model value from the selected mode. Find-interval mode writes the
         * trimmed-empty case as "[]", and otherwise writes the untrimmed point text. Interval mode
         * always writes "[x1 x2]", so x1 = "0" and x2 = "1" give "[0 1]", and two blanks give "[
         * ]".
         */
        private void  updateProblemFieldAction() {
            if(x0AlgorithmFindIntervalRB.isSelected()){
                if(singlePointTF.getText().trim().equals("")){
                    models.putValueToProblemModel(problemField, "[]");
                }else{
                    models.putValueToProblemModel(problemField, singlePointTF.getText());
                }
            }else{
                models.putValueToProblemModel(problemField, "["+rangeLowerTF.getText() +" "+ rangeUpperTF.getText()+"]");
            }
        }
        
        @Override
        public void setEnabled(boolean enabled){
            x0SpecifyIntervalRB.setEnabled(enabled);
            x0AlgorithmFindIntervalRB.setEnabled(enabled);
            rangeLowerTF.setEnabled(enabled);
            rangeUpperTF.setEnabled(enabled);
            singlePointTF.setEnabled(enabled);
        }

        /**
         * Parses a stored value back into the widgets, tokenizing on "[", "]", space and ";" (the
         * doubled space adds nothing). "[2]" yields one token, which fills the single point and
         * selects find-interval. "[0 1]" or "[0;1]" fills x1 and x2 and selects the interval
         * radio. A comma is not a delimiter, so "[0,1]" becomes the single token "0,1". Tokens
         * after the second are ignored. A missing key changes nothing.
         */
        public void updateField(java.util.Hashtable problemHashtable){
            if( problemHashtable.containsKey(problemField) ) {
                String curValue = (String) problemHashtable.get(problemField);
                // Set radio buttons and display values if possible
                if( curValue.equals("[]") ) {    // empty
                    x0SpecifyIntervalRB.setSelected(true);
                } else {     // some point(s) specified
                    StringTokenizer st = new StringTokenizer(curValue,
                            "[]" + "  " + ";");     // no commas allowed
                    if( st.countTokens() == 1) { // algorithm choose
                        // setText fires the document listener, which selects a radio. The explicit
                        // setSelected after it fixes the final choice.
                        singlePointTF.setText(st.nextToken());
                        x0AlgorithmFindIntervalRB.setSelected(true);

                    } else if (st.countTokens() > 1){ // two tokens
                        rangeLowerTF.setText(st.nextToken());
                        rangeUpperTF.setText(st.nextToken());
                        x0SpecifyIntervalRB.setSelected(true);
                    }
                }
            }
        }

        // DOCUMENT LISTENER INNER CLASS (Method: documentListener)
        private class TextFieldListener implements DocumentListener{
            MJRadioButton radioButton;

            public TextFieldListener(MJRadioButton rb){
                this.radioButton = rb;
            }
            
            public void insertUpdate(DocumentEvent e) {
                radioButton.setSelected(true);
            }

            public void removeUpdate(DocumentEvent e) {
                radioButton.setSelected(true);
            }

            /**
             * Attribute changes do not alter the text, so they leave the radio unchanged.
             */
            public void changedUpdate(DocumentEvent e) {
            }
        }

        // ACTION LISTENER  (Method: actionListener)
        private class ButtonListener implements ActionListener{
            ButtonListener(){
            }

            public void actionPerformed(ActionEvent e) {
                updateProblemFieldAction();
            }
        }

        /**
         * These getters are private, but the enclosing class can still call them, which
         * createProblemRows does to place the components.
         */
        private MJRadioButton getSpecifyIntervalRB() {
            return x0SpecifyIntervalRB;
        }

        private MJTextField getRangeLowerTF() {
            return rangeLowerTF;
        }

        private MJTextField getRangeUpperTF() {
            return rangeUpperTF;
        }

        private MJRadioButton getAlgorithmFindIntervalRB() {
            return x0AlgorithmFindIntervalRB;
        }

        private MJTextField getSinglePointTF() {
            return singlePointTF;
        }
        
            /** 
         * This is called when we want to get rid of the UI.
         */
        public void cleanup() {
            rangeLowerTF.getDocument().removeDocumentListener(rangeDocListener);
            rangeUpperTF.getDocument().removeDocumentListener(rangeDocListener);
            singlePointTF.getDocument().removeDocumentListener(singlepointDocListener);
            rangeLowerTF.cleanup();
            rangeUpperTF.cleanup();
            singlePointTF.cleanup();
        }
    } // X0V3 start point


    // X0V1 Text Field
    private class TextFieldStartPoint extends ProblemTextField  {
        public TextFieldStartPoint() {
            super("X0V1", "", true, "x0");
        }
        
        @Override
        public void actionPerformed(ActionEvent event){
            // super writes "[text]" into the model first, so the refresh below reads the value
            // just committed. Focus loss and drops also reach this override, because the base
            // class routes them through actionPerformed.
            super.actionPerformed(event);
            updateBintprogStartPoint();
        }
       
        @Override
        public void clearWidget(){
            super.clearWidget();
            updateBintprogStartPoint();
        }
        
        /**
         * BintprogStartPoint.updateField only sets its radio and text and does not write the
         * model, so this sync does not bounce back into X0V1.
         */
        private void updateBintprogStartPoint(){
            BintprogStartPoint bsp = (BintprogStartPoint)(getProblemField("X0V2"));
            bsp.updateField(models.getChangedProblemModel());
        }
    }

    // Start point that is either chosen by the algorithm or specified by the user
    private class BintprogStartPoint extends OptimGUIProblemFieldWidget
    {
        Object key;
        String problemField;
        /**
         * Starts with the algorithm-choose radio selected and the field empty.
         */
        MJRadioButton x0AlgorithmChooseRB =
                new MJRadioButton(OptimGUI.getString("radioButton.LetAlgorithmChoosePoint"), true);
        MJRadioButton x0SpecifyRB =
                new MJRadioButton(OptimGUI.getString("radioButton.SpecifyPoint") + " ");
        private OptimGUITextField textField = new OptimGUITextField();
        TextFieldListener textFieldListener = new TextFieldListener();
        ButtonListener fButtonListener = new ButtonListener();

        public BintprogStartPoint(String key, String problemField){

            super(key, problemField);

            this.key = key;
            this.problemField = problemField;

            x0AlgorithmChooseRB.setName(this.key+"LetAlgorithmChooseRB");
            x0SpecifyRB.setName(this.key+"SpecifyRB");
            textField.setName(this.key+"TF");
            // Group the radio buttons
            ButtonGroup algoGroup = new ButtonGroup();
            algoGroup.add(x0AlgorithmChooseRB);
            algoGroup.add(x0SpecifyRB);

            // Add listeners
            textField.getDocument().addDocumentListener(textFieldListener);
            x0SpecifyRB.addActionListener(fButtonListener);
            x0AlgorithmChooseRB.addActionListener(fButtonListener);

            textField.addFocusListener(new FocusAdapter(){
                public void focusLost(FocusEvent e){
            	  updateProblemFieldAction();
                }});
        }

        @Override
        public void clearWidget(){
            // Clear the text field and let the algorithm choose the point
            x0AlgorithmChooseRB.setSelected(true);
            textField.setText("");
            updateProblemFieldAction();
            updateTextFieldStartPoint();
        }
        
        /**
         * ProblemTextField.updateField only sets text, so this refresh of X0V1 writes nothing to
         * the model and cannot loop back here.
         */
        private void updateTextFieldStartPoint(){
            TextFieldStartPoint x0V1 = (TextFieldStartPoint)(getProblemField("X0V1"));
            x0V1.updateField(models.getChangedProblemModel());
        }
        
        /**
         * Reads the "x0" entry directly. Any value other than "[]", such as "[1 0 1]", selects
         * specify and shows the value as stored, brackets included. A missing key or "[]" selects
         * algorithm-choose and empties the field.
         */
        public void updateField(java.util.Hashtable problemHashtable){
            if( (problemHashtable.containsKey("x0")) &&
                    (!problemHashtable.get("x0").equals("[]")) ) {
                x0SpecifyRB.setSelected(true);
                textField.setText( (String)problemHashtable.get("x0") );
            } else {
                x0AlgorithmChooseRB.setSelected(true);
                textField.setText("");
            }
        }

        /**
         * Reports empty only in specify mode; algorithm-choose mode with a blank field is a
         * complete answer.
         */
        public boolean isEmpty() {
            return (x0SpecifyRB.isSelected() && textField.getText().trim().equals(""));
        }

        /**
         * Unlike ProblemTextField, this does not add brackets: "1 0 1" is stored as typed, after
         * trimming. A blank field stores "[]" whichever radio is selected.
         */
        public void updateProblemFieldAction() {
            String xValue = textField.getText().trim();
            if (xValue.equals("")) {
                models.putValueToProblemModel(problemField,
                        "[]");
            }
            else {
                models.putValueToProblemModel(problemField,
                        xValue);
            }
            // keep the X0V1 start point text field in sync
            updateTextFieldStartPoint();
        }
        
        @Override
        public void setEnabled(boolean enabled){
            x0AlgorithmChooseRB.setEnabled(enabled);
            x0SpecifyRB.setEnabled(enabled);
            textField.setEnabled(enabled);
        }

        // DOCUMENT LISTENER INNER CLASS (Method: documentListener)
        private class TextFieldListener implements DocumentListener{
            public TextFieldListener(){
            }

            public void insertUpdate(DocumentEvent e) {
                x0SpecifyRB.setSelected(true);
            }

            public void removeUpdate(DocumentEvent e) {
                x0SpecifyRB.setSelected(true);
            }

            public void changedUpdate(DocumentEvent e) {
            }
        }

        // ACTION LISTENER  (Method: actionListener)
        private class ButtonListener implements ActionListener{
            ButtonListener(){
            }

            /**
             * Choosing algorithm-choose writes "[]" directly and leaves the typed text in the
             * field, so switching back to specify commits that text again.
             */
            public void actionPerformed(ActionEvent e) {
                if (x0AlgorithmChooseRB.isSelected()) {
                    models.putValueToProblemModel(problemField,
                            "[]");
                }
                else {
                    updateProblemFieldAction();
                }
            }
        }

        public MJRadioButton getx0AlgorithmChooseRB() {
            return x0AlgorithmChooseRB;
        }

        public MJRadioButton getx0SpecifyRB() {
            return x0SpecifyRB;
        }

        public MJTextField getTextField() {
            return textField;
        }
        
        
        /** 
         * This is called when we want to get rid of the UI.
         */
        public void cleanup() {
            textField.getDocument().removeDocumentListener(textFieldListener);
            textField.cleanup();
        }

    } // Bintprog start point

    /**
     * A single text field bound to one model key. It commits on Enter, on focus loss and through
     * drop, optionally wrapping the value in brackets.
     */
    private class ProblemTextField extends OptimGUIProblemFieldWidget implements ActionListener {

        OptimGUITextField tf;
        String key;
        boolean addBrackets;
        /**
         * The model key, which can differ from the widget key; for example the "X0V1" widget
         * writes "x0".
         */
        Object problemField;    // Problem model also has key

        public ProblemTextField(String key, String problemField){
            this(key,problemField, true, key);
        }

        // add_brackets wraps the value in [] unless it is already bracketed
        public ProblemTextField(String key, String problemField, boolean add_brackets) {
            this(key,problemField, add_brackets, key);
        }

        /**
         * The second parameter is the initial text, while problemKey becomes the model key stored
         * in this.problemField. Every instance created in this file ends up with add_brackets
         * true.
         */
        public ProblemTextField(String key, String problemField, boolean add_brackets,
                Object problemKey) {
            super(key);
            this.addBrackets = add_brackets;
            this.tf = new OptimGUITextField();
            tf.setName(key+"TF");
            // A small preferred width keeps a long entry from widening its grid columns. The rows
            // stretch the field with HORIZONTAL fill instead.
            Dimension dim = tf.getPreferredSize();
            dim.width = 15;
            tf.setPreferredSize(dim);
            problemField = problemField.trim();
            tf.setText(problemField);
            this.key = key;
            this.problemField = problemKey;

            tf.addActionListener(this);

            // Also commit the value when the field loses focus
            tf.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    actionPerformed(null);
                }});
        }

        public void setEnabled(boolean enabled) {
            tf.setEnabled(enabled);
        }

        /**
         * Whitespace-only text counts as empty.
         */
        public boolean isEmpty() {
            return (tf.getText().trim().equals(""));
        }

        @Override
        public void clearWidget(){
            // Clear the text field
            tf.setText("");
            updateProblemFieldAction();
        }

        public OptimGUITextField getTextField() {
            return tf;
        }

        /**
         * Trims and then, when addBrackets is set, wraps any value not already enclosed. "1 2"
         * becomes "[1 2]", "[1 2]" stays as it is, and "" becomes "[]" because hasBrackets is
         * false for an empty string.
         */
        public void updateProblemFieldAction() {
            String newval = tf.getText().trim();
            if (addBrackets && !hasBrackets(newval)) {
                 models.putValueToProblemModel(problemField,
                        "["+newval+"]");
            }
            else {
                models.putValueToProblemModel(problemField,
                        newval);
            }
        }

        /**
         * Checks the first and last characters. "[a]" gives true. "[" gives false because its last
         * character is "[" itself. "" gives false because startsWith with offset -1 returns false.
         */
        private boolean hasBrackets(String s) {
            int len = s.length();
            return s.startsWith("[") && s.startsWith("]", len-1);
        }

        public void actionPerformed(ActionEvent e) {
            updateProblemFieldAction();
        }

        /**
         * Shows the stored value as is, so "[1 2]" appears with its brackets, and "[]" is shown as
         * a blank field. A missing key leaves the current text, which updateProblem has already
         * cleared.
         */
        public void updateField(java.util.Hashtable problemHashtable) {
          if( (problemHashtable.containsKey(problemField)) ) {
             if (problemHashtable.get(problemField).equals("[]")) {
                tf.setText("");
             }
             else {
                tf.setText( (String)problemHashtable.get(problemField) );
             }
          }
        }

        /**
         * Commits the current text the same way Enter does.
         */
        public void drop(DropTargetDropEvent e) {
            actionPerformed(null);
        }

        /** 
         * This is called when we want to get rid of the UI.
         */
        public void cleanup() {
            tf.cleanup();
        }
    }

    /**
     * A save-state check box that can be ticked only once the selected solver has completed a
     * successful run.
     */
    public class GARandChoice extends ProblemCheckBox{

            public GARandChoice(String key, String desc, boolean state){
                super(key,desc, state);
            }
            
            @Override
            public void setEnabled( boolean enabled ) {
                // Disabled first, so any call that does not meet both conditions leaves the box
                // disabled, even when enabled is true.
                checkBox.setEnabled(false);
                if( (enabled) &&
                        (optimGUIPanels.getOptimSolvers().getSelectedSolver().
                        getSolverHasBeenSuccessfullyRun()) ) {
                    checkBox.setEnabled(true);
                }
            }
    }

    /**
     * A save-state check box for the pattern search solver, enabled only after a successful run
     * and only when a search or poll method whose name contains one of the listed substrings is
     * set.
     */
    public class PSRandChoice extends ProblemCheckBox{

            public PSRandChoice(String key, String desc, boolean state){
                super(key,desc, state);
            }
            
            @Override
            public void setEnabled( boolean enabled ){
                checkBox.setEnabled(false);
                if( enabled ) {
                    // Fetches the models singleton again rather than relying on the field, and
                    // stores it back into the outer class's models field.
                    models = OptimGUIModels.getOptimGUIModels();
                    OptimGUISolvers.Solver solver =
                            optimGUIPanels.getOptimSolvers().getSelectedSolver();
                    String searchMethod =
                            models.getCompleteOptionModelValue("SearchMethod");
                    String pollMethod =
                            models.getCompleteOptionModelValue("PollMethod");
                    // Plain substring tests: a SearchMethod value containing "searchlhs", or a
                    // PollMethod containing "MADSPositive", qualifies once the solver has run
                    // successfully.
                    if( (solver.getSolverHasBeenSuccessfullyRun()) &&
                            ( (searchMethod.indexOf("searchga") != -1) ||
                            (searchMethod.indexOf("searchlhs") != -1) ||
                            (searchMethod.indexOf("MADSPositive") != -1) ||
                            (pollMethod.indexOf("MADSPositive") != -1)) ) {
                        checkBox.setEnabled(true);
                    }
                }
            }
    }

    /**
     * A check box whose model value under its key is "true" or "false". It commits on click and on
     * focus loss.
     */
    public class ProblemCheckBox extends OptimGUIProblemFieldWidget implements ActionListener {

        MJCheckBox checkBox;
        String key;

        public ProblemCheckBox(String key, String desc, boolean state){
            super(key);
            this.checkBox = new MJCheckBox(desc);
            checkBox.setName(key+"CheckBox");
            this.key = key;
            checkBox.setSelected(state);
            checkBox.addActionListener(this);

            // Also commit the value when the check box loses focus
            checkBox.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    actionPerformed(null);
                }});
        }

        public void setEnabled(boolean enabled){
            checkBox.setEnabled(enabled);
        }
        
        /**
         * Spans four columns from column 0 with weightx 1, so the extra horizontal space goes to
         * its cell and LINE_START keeps the box at the left. It returns the next row index.
         */
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int currRow){
            gbc.gridx = 0;
            gbc.gridy = currRow;
            gbc.insets = new Insets(0,5,5,0);//top,left,bottom,right
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1; // 1 so all shifted left
            gbc.gridwidth = 4;
            panel.add(this.checkBox, gbc);
            currRow++;
            return currRow;
        }

        /**
         * Leaves the box disabled; only a later setEnabled call, such as the solver checks in the
         * subclasses, can enable it again. Because it is disabled, the commit writes "false".
         */
        public void clearWidget(){
            // Uncheck the check box and disable it.
            checkBox.setSelected(false);
            checkBox.setEnabled(false);
            updateProblemFieldAction();
        }
        
        public void updateProblemFieldAction() {
            String newval;
            // Both conditions are needed: selected and enabled gives "true", while selected but
            // disabled, or enabled but unselected, gives "false".
            if(checkBox.isSelected() && checkBox.isEnabled()){
                newval = "true";
            }else{
                newval = "false";   // enabled but not selected and disabled but selected are false
            }
            models.putValueToProblemModel(key, newval);
        }

        public void actionPerformed(ActionEvent e) {
            updateProblemFieldAction();
        }

        /**
         * Unchecks first, so a missing entry or any value other than "true" leaves the box
         * unchecked. The enabled state and the model are not touched.
         */
        public void updateField(java.util.Hashtable problemHashtable){
            //always clear the check box
            checkBox.setSelected(false);
            if( (problemHashtable.containsKey(key)) &&
                    (((String)(problemHashtable.get(problemField))).equals("true"))){
                checkBox.setSelected(true);
            }
        }
        
        public MJCheckBox getCheckBox() {
            return checkBox;
        }
        
        /** 
         * This is called when we want to get rid of the UI.
         */
        public void cleanup() {
            for( FocusListener l : checkBox.getFocusListeners() ) {
                checkBox.removeFocusListener(l);
            }
        }
    }

    /**
     * An editable combo whose editor text is the model value for its key. Names without "@" are
     * checked asynchronously by MATLAB, which decides whether to prefix "@". Committed names are
     * added to the drop-down history.
     */
    public class ProblemComboBox extends OptimGUIProblemFieldWidget implements FocusListener, DropTargetListener{

        MJComboBox combo = new MJComboBox();
        String key;
        JTextField textField;

        public ProblemComboBox(String key){
            super(key);
            combo.setEditable(true);
            combo.setName(key+"ComboBox");
            this.key = key;
            Dimension dim = combo.getPreferredSize();
            dim.width = 100; // horizontal size of combo box...
            combo.setPreferredSize(dim);
            // Focus and drop events are taken from the editor's text field, because that
            // component, not the combo, receives typing and drops.
            textField = (JTextField) combo.getEditor().getEditorComponent();
            // getDropTarget may return null or the call may fail. Any exception is swallowed, and
            // the combo then works without drop commits.
            try{
                textField.getDropTarget().addDropTargetListener(this);
            }catch(Exception e){
                // just in case something goes wrong
            }
            // Listen for focus lost to detect a changed value.
            textField.addFocusListener(this);
        }
        
        public void clearHistory(){
            combo.removeAllItems();
        }

        @Override
        public void clearWidget(){
            setText("");
            updateProblemFieldAction();
        }
        
        public void setEnabled(boolean enabled) {
            combo.setEnabled(enabled);
        }

        public boolean isEmpty() {
            return getText().equals("");
        }

        public void setText(String newText) {
            textField.setText(newText);
        }

        public String getText() {
            return textField.getText().trim();
        }

        private void itemChangedAction() {
            updateProblemFieldAction();
        }

        private void addToDropdownIfNecessary() {

            // Add item to dropdown list if it does not already exist.
            
            String newItem = getText();
            if (!newItem.equals("")) {
                ComboBoxModel model = combo.getModel();
                boolean addToComboBox = true;
                for (int i=0, n=model.getSize(); i < n; i++) {
                    if (model.getElementAt(i).toString().equals(newItem)) {
                        addToComboBox = false;
                        break;
                    }
                }
                
                if (addToComboBox) {
                    // The focus listener is detached while the item is inserted and the text is
                    // restored, so no focus event during those steps reaches itemChangedAction and
                    // recommits.
                    textField.removeFocusListener(this);

                    combo.insertItemAt(newItem, 0);
                    setText(newItem);

                    textField.addFocusListener(this);
                }
            }
        }

        /**
         * A blank editor stores "[]". Text already starting with "@" is stored and added to the
         * history at once. Any other text is sent to MATLAB's optimguiswitchyard
         * "checkFunctionField" with one output, and the model is written only when that call
         * answers, so until then the model still holds the earlier value.
         */
        private void updateProblemFieldAction() {

            // Add @, but not if already there; MATLAB decides whether it is needed.
            
            String newval = getText();
            if (newval.equals("")){
                models.putValueToProblemModel(key, "[]");
            }
            else {
              if (!newval.startsWith("@")) {
                Matlab matlab = new Matlab();
                    String paddedText = " " + newval + " ";
                    class FunctionFieldCheckListener implements MatlabListener {
                            public void matlabEvent(MatlabEvent evt){
                                // Expects the result as a boolean array and reads its first
                                // element. For "myfun" with a true answer, the model gets
                                // "@myfun", and the editor and history get "@myfun" too.
                                boolean addAt = ((boolean[]) evt.getResult())[0];
                                if( addAt ) {
                                    models.putValueToProblemModel(key, "@" + newval);
                                } else {
                                    models.putValueToProblemModel(key, newval);
                                }
                                // The model write above happens inside the MATLAB callback, which
                                // may not be on the event thread. Editor and drop-down changes are
                                // therefore deferred to the Swing event thread.
                                SwingUtilities.invokeLater(new Runnable(){
                                    public void run(){
                                        String textField = newval;
                                        if( addAt ) {
                                            textField = "@" + textField;
                                            setText(textField);
                                        }
                                        addToDropdownIfNecessary();
                                    }});
                                }
                        }
                    matlab.fevalConsoleOutput("optimguiswitchyard",
                                new Object[]{"checkFunctionField", paddedText},
                                            1, new FunctionFieldCheckListener());
                }
                else {
                models.putValueToProblemModel(key, newval);
                addToDropdownIfNecessary();
            }
          }
        }

        /**
         * Sets the editor text only: nothing is written to the model and the history is unchanged.
         * A missing key keeps the current text.
         */
        public void updateField(java.util.Hashtable problemHashtable){
            // might not always have that field
            if(problemHashtable.containsKey(key)){
                setText((String)problemHashtable.get(key));
            }
        }

        public void dragEnter(DropTargetDragEvent e) {
        }

        public void dragOver(DropTargetDragEvent e) {
        }

        public void dropActionChanged(DropTargetDragEvent e) {
        }

        public void dragExit(DropTargetEvent e) {
        }

        /**
         * A drop changes the editor text, so it commits just as focus loss does.
         */
        public void drop(DropTargetDropEvent e) {
            itemChangedAction();
        }

        public void focusLost(FocusEvent e) {
            itemChangedAction();
        }

        public void focusGained(FocusEvent e) {
        }

        public MJComboBox getCombo(){
            return combo;
        }
        
        /** 
         * This is called when we want to get rid of the UI.
         */
        public void cleanup() {
            for( FocusListener l : textField.getFocusListeners() ) {
                textField.removeFocusListener(l);
            }
            textField.getDropTarget().removeDropTargetListener(this);

        }
    }

    /**
     * A horizontal rule across all twelve columns, with 5 pixels above and below. It holds no
     * field widgets.
     */
    private class SeparatorProblemRow extends ProblemPanelRow {
        private JSeparator separator = new JSeparator();

        public SeparatorProblemRow(String key) {
            super(key, null);
            separator.setMaximumSize(new Dimension(Integer.MAX_VALUE,
                    (int)separator.getPreferredSize().getHeight()));
        }
        
        /**
         * The gbc object is shared by all rows. Fields this method does not set, such as fill and
         * anchor, keep whatever the previously added row left in them.
         */
        @Override
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int currRow){
            gbc.gridx = 0;
            gbc.gridy = currRow;
            gbc.insets = new Insets(5,0,5,0);
            gbc.weightx = 0;
            gbc.gridwidth = 12;
            panel.add(separator, gbc);
            currRow++;
            return currRow;
        }
    }

    // For StartPoint section
    // Label, RadioButton, RadioButton, TextField
    private class LabelTwoRadiosTextFieldProblemRow extends ProblemPanelRow {
        MJLabel label;
        MJRadioButton radioButton1;
        MJRadioButton radioButton2;
        MJTextField textField;

        public LabelTwoRadiosTextFieldProblemRow(String key,
                OptimGUIProblemFieldWidget[] problemFieldWidgets,
                MJLabel label,
                MJRadioButton radioButton1,
                MJRadioButton radioButton2,
                MJTextField textField) {
            super(key, problemFieldWidgets);
            this.label = label;
            this.radioButton1 = radioButton1;
            this.radioButton2 = radioButton2;
            this.textField = textField;
        }

        /**
         * Uses three grid rows and returns currRow + 3. The label and the first radio span all
         * twelve columns. The second radio takes columns 0 to 2, and the text field fills columns
         * 3 to 11 with weightx 1.
         */
        @Override
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int currRow){
            gbc.gridx = 0;
            gbc.gridy = currRow;
            gbc.weightx = 0;
            gbc.gridwidth = 12;
            gbc.insets = initialInsets;
            panel.add(label, gbc);

            currRow++;
            gbc.gridy = currRow;
            panel.add(radioButton1, gbc);

            currRow++;
            gbc.gridy = currRow;
            gbc.gridwidth = 3;
            panel.add(radioButton2, gbc);
            gbc.gridx = 3;
            gbc.weightx = 1;
            gbc.gridwidth = 9;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = finalInsets;
            panel.add(textField, gbc);

            currRow++;

            return currRow;
        }
        
        /**
         * Toggles the components directly. The field widget's own setEnabled is not called from
         * here.
         */
        @Override
        public void setEnabled(boolean enabled){
            label.setEnabled(enabled);
            radioButton1.setEnabled(enabled);
            radioButton2.setEnabled(enabled);
            textField.setEnabled(enabled);
        }
    }

    /**
     * Lays out the fzero start point using the same column positions as ConstraintProblemRow:
     * label or radio at 0 to 3, small label at 4, first field at 5 to 7, label at 8, second field
     * at 9 to 11.
     */
    private class ThreeLabelsTwoRadiosThreeTextFieldsProblemRow extends ProblemPanelRow {
        MJLabel label1;
        MJLabel label2;
        MJLabel label3;
        MJRadioButton radioButton1;
        MJRadioButton radioButton2;
        MJTextField textField1;
        MJTextField textField2;
        MJTextField textField3;

        public ThreeLabelsTwoRadiosThreeTextFieldsProblemRow(String key,
                OptimGUIProblemFieldWidget[] problemFieldWidgets,
                MJLabel label1,
                MJRadioButton radioButton1,
                MJLabel label2,
                MJTextField textField1,
                MJLabel label3,
                MJTextField textField2,
                MJRadioButton radioButton2,
                MJTextField textField3) {
            super(key, problemFieldWidgets);
            this.label1 = label1;
            this.radioButton1 = radioButton1;
            this.label2 = label2;
            this.textField1 = textField1;
            this.label3 = label3;
            this.textField2 = textField2;
            this.radioButton2 = radioButton2;
            this.textField3 = textField3;
        }

        /**
         * Uses three grid rows and returns currRow + 3. The third row places the second radio
         * across columns 0 to 4 and stretches the single-point field over columns 5 to 11.
         */
        @Override
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int currRow){
            gbc.gridx = 0;
            gbc.gridy = currRow;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridwidth = 12;
            gbc.weightx = 0;
            panel.add(label1, gbc);

            currRow++;
            gbc.gridx = 0;
            gbc.gridy = currRow;
            gbc.gridwidth = 4;
            gbc.insets = initialInsets;
            panel.add(radioButton1, gbc);
            // LINE_END pushes the short "x1" label against its field, and the anchor is set back
            // to LINE_START before the field is added.
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.gridx = 4;
            gbc.gridwidth = 1;
            gbc.insets = internalInsets;
            panel.add(label2, gbc);
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.gridwidth = 3;
            gbc.gridx = 5;
            gbc.weightx = 1;
            gbc.insets = internalInsets;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            panel.add(textField1, gbc);
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridwidth = 1;
            gbc.weightx = 0;
            gbc.gridx = 8;
            gbc.anchor = GridBagConstraints.LINE_END;
            panel.add(label3, gbc);
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.insets = finalInsets;
            gbc.gridx = 9;
            gbc.gridwidth = 3;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            panel.add(textField2, gbc);

            currRow++;
            gbc.gridx = 0;
            gbc.gridy = currRow;
            gbc.gridwidth = 5;
            gbc.weightx = 0;
            gbc.insets = initialInsets;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.fill = GridBagConstraints.NONE;
            panel.add(radioButton2, gbc);
            gbc.insets = finalInsets;
            gbc.gridx = 5;
            gbc.weightx = 1;
            gbc.gridwidth = 7;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            panel.add(textField3, gbc);

            currRow++;

            return currRow;
        }
    }

    /**
     * A single left-aligned heading spanning all twelve columns.
     */
    private class LabelProblemRow extends ProblemPanelRow {
        MJLabel label;

        public LabelProblemRow(String key, MJLabel label) {
            super(key, null);
            this.label = label;
        }
        
        @Override
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int currRow){
            gbc.gridx = 0;
            gbc.gridy = currRow;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 12;
            panel.add(label, gbc);

            currRow++;

            return currRow;
        }
    }
    
    // For rows with one label and one component, like f: or Fitness function:
    private class LabelAndComponentProblemRow extends ProblemPanelRow {
        /**
         * Splits the twelve columns between a label and one stretched component. labelWidth 2 puts
         * the component at columns 2 to 11; labelWidth 5 puts it at columns 5 to 11.
         */
        MJLabel label;
        Component component;
        int labelWidth;
        /**
         * The column count shared by all row layouts; the component's width is this minus
         * labelWidth.
         */
        int TOTAL_GRID_WIDTH = 12;

        public LabelAndComponentProblemRow(String key,
                OptimGUIProblemFieldWidget[] problemFieldWidgets,
                MJLabel label,
                Component component) {
            this(key, problemFieldWidgets, label, component, 2);
        }

        public LabelAndComponentProblemRow(String key,
                OptimGUIProblemFieldWidget[] problemFieldWidgets,
                MJLabel label,
                Component component,
                int labelWidth) {
            super(key, problemFieldWidgets);
            this.label = label;
            this.component = component;
            this.labelWidth = labelWidth;

        }
        
        @Override
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int currRow){
            gbc.gridx = 0;
            gbc.gridy = currRow;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = labelWidth;
            panel.add(label, gbc);

            gbc.gridx = labelWidth;
            gbc.insets = finalInsets;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1;
            gbc.gridwidth = TOTAL_GRID_WIDTH - labelWidth;
            panel.add(component, gbc);

            currRow++;

            return currRow;
        }

        /**
         * Toggles the label and the component directly. For option combos this enables or disables
         * the combo itself.
         */
        @Override
        public void setEnabled(boolean enabled){
            label.setEnabled(enabled);
            component.setEnabled(enabled);
        }
    }

    // For goals/weights and C/D for lsqlin
    private class TwoLabelsTwoComponentsProblemRow extends ProblemPanelRow {
        MJLabel label1;
        MJLabel label2;
        Component component1;
        Component component2;
        /**
         * Default column layout: label1 at 0 to 1, component1 at 2 to 5, label2 at 6 to 7,
         * component2 at 8 to 11. The wideLabel constructor flag replaces the last four values.
         */
        int label1X = 0;
        int label1Width = 2;
        int obj1X = 2;
        int obj1Width = 4;
        int label2X = 6;
        int label2Width = 2;
        int obj2X = 8;
        int obj2Width = 4;


        public TwoLabelsTwoComponentsProblemRow(String key, OptimGUIProblemFieldWidget[] problemFieldWidgets,
                MJLabel label1, Component component1, MJLabel label2, Component component2) {
            this(key, problemFieldWidgets, label1, component1, label2, component2, false);
        }
 
        public TwoLabelsTwoComponentsProblemRow(String key, OptimGUIProblemFieldWidget[] problemFieldWidgets,
                MJLabel label1, Component component1, MJLabel label2, Component component2, boolean wideLabel) {
            super(key, problemFieldWidgets);
            this.label1 = label1;
            this.label2 = label2;
            this.component1 = component1;
            this.component2 = component2;
            
            // With wideLabel, component1 covers columns 2 to 7, label2 sits at column 8, and
            // component2 covers 9 to 11. The twelve columns stay fully used.
            if( wideLabel ) {
                obj1Width = 6;
                label2X = 8;
                label2Width = 1;
                obj2X = 9;
                obj2Width = 3;
            }
         }

        @Override
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int currRow){
            gbc.gridx = label1X;
            gbc.gridy = currRow;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = label1Width;
            panel.add(label1, gbc);

            gbc.gridx = obj1X;
            gbc.insets = internalInsets;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1;
            gbc.gridwidth = obj1Width;
            panel.add(component1, gbc);

            gbc.gridx = label2X;
            gbc.insets = internalInsets;
            gbc.fill = GridBagConstraints.NONE;
            // LINE_END keeps label2 next to component2 even when its cell is wider than the label.
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 0;
            gbc.gridwidth = label2Width;
            panel.add(label2, gbc);

            gbc.gridx = obj2X;
            gbc.insets = finalInsets;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1;
            gbc.gridwidth = obj2Width;
            panel.add(component2, gbc);

            currRow++;

            return currRow;
        }
        
        /**
         * Releases only components that are OptimGUITextField instances; other component types are
         * left alone.
         */
        @Override
        public void cleanup() {
            if( component1 instanceof OptimGUITextField ) {
                ((OptimGUITextField)component1).cleanup();
            }
            if( component2 instanceof OptimGUITextField ) {
                ((OptimGUITextField)component2).cleanup();
            }

        }

    }
 
    /**
     * A labelled pair of constraint fields, for example "A:" and "b:". Enabling goes through the
     * ProblemTextField widgets, while layout uses their text fields.
     */
    private class ConstraintProblemRow extends ProblemPanelRow {
        MJLabel rowLabel;
        MJLabel label1;
        MJLabel label2;
        ProblemTextField textfield1;
        ProblemTextField textfield2;

        public ConstraintProblemRow(String key,
                OptimGUIProblemFieldWidget[] problemFieldWidgets,
                MJLabel rowLabel,
                MJLabel label1,
                ProblemTextField textfield1,
                MJLabel label2,
                ProblemTextField textfield2) {
            super(key, problemFieldWidgets);
            this.rowLabel = rowLabel;
            this.label1 = label1;
            this.textfield1 = textfield1;
            this.label2 = label2;
            this.textfield2 = textfield2;
        }
        
        /**
         * Column layout: row label at 0 to 3, first small label at 4, first field at 5 to 7,
         * second small label at 8, and second field from 9 to the end of the row through
         * REMAINDER.
         */
        @Override
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int currRow){
            gbc.gridx = 0;
            gbc.gridy = currRow;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 4;
            panel.add(rowLabel, gbc);

            gbc.gridwidth = 1;
            gbc.gridx = 4;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.insets = internalInsets;
            panel.add(label1, gbc);
            gbc.gridwidth = 3;
            gbc.gridx = 5;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            panel.add(textfield1.getTextField(), gbc);
            gbc.gridwidth = 1;

            gbc.gridx = 8;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_END;
            panel.add(label2, gbc);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.gridx = 9;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = finalInsets;
            panel.add(textfield2.getTextField(), gbc);

            currRow++;

            return currRow;
        }
        
        @Override
        public void setEnabled(boolean enabled){
            rowLabel.setEnabled(enabled);
            label1.setEnabled(enabled);
            label2.setEnabled(enabled);
            textfield1.setEnabled(enabled);
            textfield2.setEnabled(enabled);
        }
    }
    
    /**
     * Returns null for an unknown key or after cleanup has cleared the map, so callers must check
     * before calling addToPanel.
     */
    public ProblemPanelRow getProblemPanelRow( String key ) {
        if( allProblemPanelRows.containsKey( key ) ) {
            return allProblemPanelRows.get( key );
        } else {
            return null;
        }
    }

    /**
     * Base class for a panel row. Each instance registers itself under its key when constructed,
     * so building a second row with an existing key replaces the first in allProblemPanelRows.
     */
    public abstract class ProblemPanelRow {
        String key;
        /**
         * Null for rows that hold only labels, separators or option combos.
         */
        OptimGUIProblemFieldWidget[] problemFieldWidgets;

        public ProblemPanelRow(String key, OptimGUIProblemFieldWidget[] problemFieldWidgets) {
                this.key = key;
                this.problemFieldWidgets = problemFieldWidgets;
                allProblemPanelRows.put(this.key,this);
        }

        // By default the row adds nothing and just takes up one row
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int currRow){
                // Adds nothing but still uses one row index, leaving an empty grid row.
                return currRow + 1;
        }

        public OptimGUIProblemFieldWidget[] getProblemFieldWidgets() {
                return problemFieldWidgets;
        }

        // Default behavior is that the row effectively gives up control
        // to the field widgets
        public void setEnabled(boolean enabled) {
        }
        
        public void cleanup() {
            
        }
    }
    
    /**
     * Returns null for an unknown key or after cleanup. The callers in this class cast the result
     * straight to a concrete widget type, so a key registered with a different type fails at the
     * cast.
     */
    public OptimGUIProblemFieldWidget getProblemField( String fieldKey ) {
        if( allProblemWidgets.containsKey( fieldKey ) ) {
            return allProblemWidgets.get(fieldKey);
        } else {
            return null;
        }
    }
}
