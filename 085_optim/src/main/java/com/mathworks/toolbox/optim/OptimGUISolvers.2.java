package com.mathworks.toolbox.optim;

import java.util.Vector;

/**
 * Builds the problem-panel and options-panel groups for each solver and passes them to a new
 * solver object. Every create method reads optimGUIPanels before anything else.
 */
public class OptimGUISolvers {

    /**
     * Must be non-null before any create method runs, because each one calls getProblemWidgets on
     * it first and would throw NullPointerException otherwise.
     */
    private OptimGUIPanels optimGUIPanels;

    /**
     * Holds whether a solver run may be paused.
     */
    public class RunInfo {
        /**
         * This field is package-private and not final, so code in this package can change it after
         * construction, and the getter then returns the changed value.
         */
        boolean bAllowRunToBePaused;

        /**
         * RunInfo is a non-static inner class, so it needs an enclosing OptimGUISolvers instance.
         * The create methods meet that need by building it from instance code.
         */
        public RunInfo(boolean bAllowRunToBePaused) {
            this.bAllowRunToBePaused = bAllowRunToBePaused;
        }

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

        // Problem groups are collected here in insertion order, and copyInto keeps that order, so
        // the untitled algorithm group becomes element 0.
        Vector probGroupVector = new Vector();

        // The algorithm row sits alone in a group with an empty title. fseminf and fzero have no
        // such group, so their problem array has only one element.
        OptimGUIProblemWidgets.ProblemPanelRow probAlgTitle = problemWidgets.getProblemPanelRow("PRFminuncAlg");
        probGroupVector.addElement(
                new OptimGUIGroup("",
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probAlgTitle
                        }
                )
        );

        OptimGUIProblemWidgets.ProblemPanelRow probObjective = problemWidgets.getProblemPanelRow("PRObjective");
        OptimGUIProblemWidgets.ProblemPanelRow probGrad = problemWidgets.getProblemPanelRow("PRFminuncDeriv");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRStartPointTF");
        // The problem-group title is passed already localized through OptimGUI.getString. The
        // option-group titles below are passed as raw "optionButton." keys instead, so keep that
        // split when adding groups.
        probGroupVector.addElement(
                new OptimGUIGroup(OptimGUI.getString("title.problem"),
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probObjective,
                                probGrad,
                                probX0
                        }
                )
        );


        // The Vector is raw, so anything that is not an OptimGUIGroup could be added to it, and
        // copyInto would then fail with ArrayStoreException. The array has exactly the Vector's
        // size, so no trailing null slots remain, and copyInto cannot run short.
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
        // This uses the same exact-size copy as the problem groups. Array order follows the
        // addElement order above.
        OptimGUIGroup[] fminuncOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(fminuncOptions);

        // whichMethod drives three strings. For "fminunc", the resource key is "choice.fminunc",
        // the label is "fminunc - " followed by that lookup, and the help name is "csh_fminunc".
        String whichMethod = "fminunc";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // The new solver is not stored here, so this call matters only for what its constructor
        // does. No RunInfo is passed, unlike linprog and lsqlin.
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

        // fseminf has no untitled algorithm group, so this Vector ends up holding a single titled
        // group.
        Vector probGroupVector = new Vector();

        OptimGUIProblemWidgets.ProblemPanelRow probObjective = problemWidgets.getProblemPanelRow("PRObjective");
        // fseminf takes its derivative row from the "PRFminimaxDeriv" key rather than a key named
        // after itself.
        OptimGUIProblemWidgets.ProblemPanelRow probGrad = problemWidgets.getProblemPanelRow("PRFminimaxDeriv");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRStartPointTF");
        OptimGUIProblemWidgets.ProblemPanelRow probSeparator1 = problemWidgets.getProblemPanelRow("PRSeparator1");
        OptimGUIProblemWidgets.ProblemPanelRow probConstraintLabel = problemWidgets.getProblemPanelRow("PRConstraintLabel");
        OptimGUIProblemWidgets.ProblemPanelRow probNumSeminfCon = problemWidgets.getProblemPanelRow("PRNumSeminfCon");
        OptimGUIProblemWidgets.ProblemPanelRow probSeminfCon = problemWidgets.getProblemPanelRow("PRSeminfConFcn");
        OptimGUIProblemWidgets.ProblemPanelRow probLinCon = problemWidgets.getProblemPanelRow("PRLinInEqu");
        OptimGUIProblemWidgets.ProblemPanelRow probLinEqu = problemWidgets.getProblemPanelRow("PRLinEqu");
        OptimGUIProblemWidgets.ProblemPanelRow probBounds = problemWidgets.getProblemPanelRow("PRBounds");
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
        // fseminf lists MaxSQPIter here, where fminunc, fsolve and the least-squares solvers list
        // MaxPCGIter and TolPCG.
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

        OptimGUIGroup[] fseminfOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(fseminfOptions);

        String whichMethod = "fseminf";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // The solver object is not kept, and no RunInfo is passed.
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
        // lsqcurvefit and lsqnonlin request this same "PRFsolveDeriv" key, so whatever that key
        // maps to applies to all three solvers.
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
        // The scale-problem option name differs for each solver (FsolveScaleProblem,
        // LsqcurvefitScaleProblem, LsqnonlinScaleProblem). Copying this group to another solver
        // needs that solver's own name.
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
        // DisplayV3 is shared with lsqcurvefit and lsqnonlin. fminunc and fseminf use DisplayV1,
        // fzero uses DisplayV2, lsqlin uses DisplayV5 and linprog uses DisplayV6.
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{
                                "DisplayV3",
                                "Diagnostics"
                        }
                )
        );
        OptimGUIGroup[] fsolveOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(fsolveOptions);

        String whichMethod = "fsolve";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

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

        // fzero has no algorithm group. It uses its own equation and start-point rows
        // ("PREquation", "PRFzeroStartPoint") instead of the "PRObjective" and "PRStartPointTF"
        // rows the other nonlinear solvers use.
        Vector probGroupVector = new Vector();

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


        OptimGUIGroup[] probGroups = new OptimGUIGroup[probGroupVector.size()];
        probGroupVector.copyInto(probGroups);


        // Set up options
        Vector optionGroupVector = new Vector();
        // TolX is fzero's only stopping option, and fzero has no derivative or algorithm-settings
        // groups.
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
        OptimGUIGroup[] fzeroOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(fzeroOptions);

        String whichMethod = "fzero";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // The solver object is not kept, and no RunInfo is passed.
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

        Vector probGroupVector = new Vector();

        OptimGUIProblemWidgets.ProblemPanelRow probAlgTitle = problemWidgets.getProblemPanelRow("PRLinprogAlg");
        probGroupVector.addElement(
                new OptimGUIGroup("",
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probAlgTitle
                        }
                )
        );

        // linprog takes its objective from "PRF". Like lsqlin, it places "PRStartPointWithRadio"
        // last, after a second separator row, rather than using "PRStartPointTF".
        OptimGUIProblemWidgets.ProblemPanelRow probObjective = problemWidgets.getProblemPanelRow("PRF");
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

        OptimGUIGroup[] probGroups = new OptimGUIGroup[probGroupVector.size()];
        probGroupVector.copyInto(probGroups);

        // Set up options
        Vector optionGroupVector = new Vector();
        // MaxTime appears in no other solver's stopping criteria.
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
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{
                                "DisplayV6",
                                "Diagnostics"
                        }
                )
        );

        OptimGUIGroup[] linprogOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(linprogOptions);

        String whichMethod = "linprog";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // Only linprog and lsqlin pass a RunInfo, and both pass false, which per RunInfo marks a
        // run that may not be paused. The other solvers use a constructor without it.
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
        // This is the same derivative key fsolve and lsqnonlin request.
        OptimGUIProblemWidgets.ProblemPanelRow probGrad = problemWidgets.getProblemPanelRow("PRFsolveDeriv");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRStartPointTF");
        // Only lsqcurvefit requests the "PRXDataYData" row. It comes after the start point and
        // before the constraint rows in this array.
        OptimGUIProblemWidgets.ProblemPanelRow probXDataYData = problemWidgets.getProblemPanelRow("PRXDataYData");
        OptimGUIProblemWidgets.ProblemPanelRow probSeparator1 = problemWidgets.getProblemPanelRow("PRSeparator1");
        OptimGUIProblemWidgets.ProblemPanelRow probConstraintLabel = problemWidgets.getProblemPanelRow("PRConstraintLabel");
        OptimGUIProblemWidgets.ProblemPanelRow probBounds = problemWidgets.getProblemPanelRow("PRBounds");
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
        // The scale option here is the lsqcurvefit-specific name, and it is preceded by a
        // Separator entry, as in lsqnonlin but not in fsolve.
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
        OptimGUIGroup[] lsqcurvefitOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(lsqcurvefitOptions);

        String whichMethod = "lsqcurvefit";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // The solver object is not kept, and no RunInfo is passed.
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

        Vector probGroupVector = new Vector();

        OptimGUIProblemWidgets.ProblemPanelRow probAlgTitle = problemWidgets.getProblemPanelRow("PRLsqlinAlg");
        probGroupVector.addElement(
                new OptimGUIGroup("",
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probAlgTitle
                        }
                )
        );

        // The "PRCD_WITH_CONSTRAINTS" objective key is requested only by lsqlin.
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

        OptimGUIGroup[] probGroups = new OptimGUIGroup[probGroupVector.size()];
        probGroupVector.copyInto(probGroups);

        // Set up options
        Vector optionGroupVector = new Vector();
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
        // lsqlin lists only JacobMult under user-supplied derivatives. It has no DerivativeCheck
        // or JacobPattern, unlike lsqcurvefit and lsqnonlin.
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
        optionGroupVector.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{
                                "DisplayV5",
                                "Diagnostics"
                        }
                )
        );
        OptimGUIGroup[] lsqlinOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(lsqlinOptions);

        String whichMethod = "lsqlin";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // As with linprog, RunInfo(false) is passed here.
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

        Vector probGroupVector = new Vector();

        OptimGUIProblemWidgets.ProblemPanelRow probAlgTitle = problemWidgets.getProblemPanelRow("PRLsqnonlinAlg");
        probGroupVector.addElement(
                new OptimGUIGroup("",
                        new OptimGUIProblemWidgets.ProblemPanelRow[]{
                                probAlgTitle
                        }
                )
        );

        OptimGUIProblemWidgets.ProblemPanelRow probFunction = problemWidgets.getProblemPanelRow("PRObjective");
        // This is the same derivative key fsolve and lsqcurvefit request.
        OptimGUIProblemWidgets.ProblemPanelRow probGrad = problemWidgets.getProblemPanelRow("PRFsolveDeriv");
        OptimGUIProblemWidgets.ProblemPanelRow probX0 = problemWidgets.getProblemPanelRow("PRStartPointTF");
        OptimGUIProblemWidgets.ProblemPanelRow probSeparator1 = problemWidgets.getProblemPanelRow("PRSeparator1");
        OptimGUIProblemWidgets.ProblemPanelRow probConstraintLabel = problemWidgets.getProblemPanelRow("PRConstraintLabel");
        OptimGUIProblemWidgets.ProblemPanelRow probBounds = problemWidgets.getProblemPanelRow("PRBounds");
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
        OptimGUIGroup[] lsqnonlinOptions = new OptimGUIGroup[optionGroupVector.size()];
        optionGroupVector.copyInto(lsqnonlinOptions);

        String whichMethod = "lsqnonlin";
        String solverName = whichMethod + " - " + OptimGUI.getString("choice." + whichMethod);
        String helpName = "csh_" + whichMethod;

        // The solver object is not kept, and no RunInfo is passed.
        new LsqnonlinSolver(whichMethod,
                solverName,
                probGroups,
                lsqnonlinOptions,
                helpName);
    }
}
