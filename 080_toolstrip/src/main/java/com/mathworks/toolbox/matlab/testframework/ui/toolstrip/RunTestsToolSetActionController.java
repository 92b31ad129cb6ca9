/*
 * Connects the run-tests toolstrip tools to an editor. setupActions creates one action per tool,
 * registers each under a string id in the shared RunTestsToolSet, and subscribes to RunnerOptions
 * so the check boxes follow option changes. Later calls look the actions up again by the same ids,
 * so the ids in setupActions, updateCheckBoxes, the contextual methods and getNamesOfAllTools must
 * agree. enableContextualActions and disableContextualActions switch the two run buttons and their
 * key bindings on and off. teardownActions unsubscribes and disables the listed tools.
 * setupActions must run before the other methods, because they read actions that the tool set
 * holds only after it.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.editor.EditorPauseAction;
import com.mathworks.mde.editor.EditorToolSetFactory;
import com.mathworks.mde.editor.ErrorHandlingGroupFactory;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

/**
 * Define the behavior of a RunTestsToolSet: how it reacts when it is
 * installed in an editor or removed from an editor.
 */
public class RunTestsToolSetActionController implements ToolSetActionController{
    /**
     * Tool set that owns every action; every later lookup goes through its string ids.
     */
    private final RunTestsToolSet fToolSet;
    private final TestsToolSetCommandSender fTestsToolSetCommandSender;
    /**
     * Shared option model: the check box actions write to it and updateCheckBoxes reads it back.
     */
    private final RunnerOptions fRunnerOptions;
    private final KeyBinder fKeyBinder;
    /**
     * Consulted only in getTSToolSet, to decide whether the parallel tool stays in the tool set.
     */
    private final MatlabStatusIndicator fStatusIndicator;    
    /**
     * Non-null exactly while this controller is subscribed to fRunnerOptions; the add and remove
     * methods use it as the flag that prevents a double subscription.
     */
    private RunnerOptionsListener fRunnerOptionsListener;
    
    // Identifiers for storage of key bindings
    private static final String RUN_ALL_TESTS_KEYBINDING_ACTION_ID = "run-all-tests";
    private static final String RUN_CURRENT_TEST_KEYBINDING_ACTION_ID = "run-current-test";

    public RunTestsToolSetActionController(RunTestsToolSet toolSet,
                                           TestsToolSetCommandSender testsToolSetCommandSender,
                                           RunnerOptions runnerOptions,
                                           KeyBinder keyBinder) {
        // Supplies a new MatlabStatusIndicatorImpl; the five-argument constructor lets a different
        // indicator be passed in.
        this(toolSet, testsToolSetCommandSender, runnerOptions, keyBinder, new MatlabStatusIndicatorImpl());
    }

    public RunTestsToolSetActionController(RunTestsToolSet toolSet,
                                    TestsToolSetCommandSender testsToolSetCommandSender,
                                    RunnerOptions runnerOptions,
                                    KeyBinder keyBinder,
                                    MatlabStatusIndicator statusIndicator) {
        fToolSet = toolSet;
        fTestsToolSetCommandSender = testsToolSetCommandSender;
        fRunnerOptions = runnerOptions;
        fKeyBinder = keyBinder;
        fStatusIndicator = statusIndicator;
    }

    /**
     * Registers every tool for this editor, then subscribes to option changes and syncs the check
     * boxes. Each configureAndAdd must come before updateCheckBoxes, which fetches the actions by
     * id and calls them without null checks.
     */
    public void setupActions(EditorLiaison editorLiaison) {
        // Create and register the actions
        MJAbstractAction runAllTestsAction = new RunTestsToolSetActions.RunAllButtonAction(editorLiaison, fTestsToolSetCommandSender,
                fRunnerOptions);
        // Run-all starts disabled and is turned on later by enableContextualActions; run-current,
        // by contrast, is created enabled.
        runAllTestsAction.setEnabled(false);
        fToolSet.configureAndAdd("RunTests.Tool.RunAllTests", runAllTestsAction);
        // The width decorator is built from the run-tests, pause and pausing labels, and the pause
        // tool below gets a decorator built from the same three labels.
        fToolSet.addDecorator("RunTests.Tool.RunAllTests", createRunTestsAndPauseDecorator());

        // The same action is also registered under a second tool name
        fToolSet.configureAndAdd("RunTests.Tool.RunAllTests2", runAllTestsAction);

        // Clear command window check box action
        MJAbstractAction clearCommandWindowAction = new RunTestsToolSetActions
                .ClearCommandWindowCheckBoxAction(fRunnerOptions);
        clearCommandWindowAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.ClearCommandWindow", clearCommandWindowAction);

        // Strict check box action
        MJAbstractAction strictAction = new RunTestsToolSetActions.StrictCheckBoxAction(fRunnerOptions);
        strictAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.Strict", strictAction);

        // Debug check box action
        MJAbstractAction debugAction = new RunTestsToolSetActions.DebugCheckBoxAction(fRunnerOptions);
        debugAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.Debug", debugAction);

        // Use parallel check box action
        MJAbstractAction useParallelAction = new RunTestsToolSetActions
                .UseParallelCheckBoxAction(fRunnerOptions);
        useParallelAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.UseParallel", useParallelAction);        
        
        // Default output detail
        MJAbstractAction defaultOutputDetailAction = new RunTestsToolSetActions
                .OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.DEFAULT);
        defaultOutputDetailAction.setEnabled(true);
        // DEFAULT is preselected here, but updateCheckBoxes at the end of this method resets every
        // level from fRunnerOptions, so the stored value wins.
        defaultOutputDetailAction.setSelected(true);
        fToolSet.configureAndAdd("RunTests.Tool.DefaultOutputDetail", defaultOutputDetailAction);

        // None output detail
        MJAbstractAction noneOutputDetailAction = new RunTestsToolSetActions
                .OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.NONE);
        noneOutputDetailAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.NoneOutputDetail", noneOutputDetailAction);
        
        // Terse output detail
        MJAbstractAction terseOutputDetailAction = new RunTestsToolSetActions
                .OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.TERSE);
        terseOutputDetailAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.TerseOutputDetail", terseOutputDetailAction);

        // Concise output detail
        MJAbstractAction conciseOutputDetailAction = new RunTestsToolSetActions
                .OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.CONCISE);
        conciseOutputDetailAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.ConciseOutputDetail", conciseOutputDetailAction);

        // Detailed output detail
        MJAbstractAction detailedOutputDetailAction = new RunTestsToolSetActions
                .OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.DETAILED);
        detailedOutputDetailAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.DetailedOutputDetail", detailedOutputDetailAction);

        // Verbose output detail
        MJAbstractAction verboseOutputDetailAction = new RunTestsToolSetActions
                .OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.VERBOSE);
        verboseOutputDetailAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.VerboseOutputDetail", verboseOutputDetailAction);

        // Default logging level
        MJAbstractAction defaultLoggingLevelAction = new RunTestsToolSetActions
                .LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.DEFAULT);
        defaultLoggingLevelAction.setEnabled(true);
        // As with output detail, this preselection is overwritten by updateCheckBoxes from the
        // stored logging level.
        defaultLoggingLevelAction.setSelected(true);
        fToolSet.configureAndAdd("RunTests.Tool.DefaultLoggingLevel", defaultLoggingLevelAction);        

        // None logging level
        MJAbstractAction noneLoggingLevelAction = new RunTestsToolSetActions
                .LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.NONE);
        noneLoggingLevelAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.NoneLoggingLevel", noneLoggingLevelAction);        
        
        // Terse logging level
        MJAbstractAction terseLoggingLevelAction = new RunTestsToolSetActions
                .LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.TERSE);
        terseLoggingLevelAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.TerseLoggingLevel", terseLoggingLevelAction);        
        
        // Concise logging level
        MJAbstractAction conciseLoggingLevelAction = new RunTestsToolSetActions
                .LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.CONCISE);
        conciseLoggingLevelAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.ConciseLoggingLevel", conciseLoggingLevelAction);        
        
        // Detailed logging level
        MJAbstractAction detailedLoggingLevelAction = new RunTestsToolSetActions
                .LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.DETAILED);
        detailedLoggingLevelAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.DetailedLoggingLevel", detailedLoggingLevelAction);        
        
        // Verbose logging level
        MJAbstractAction verboseLoggingLevelAction = new RunTestsToolSetActions
                .LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.VERBOSE);
        verboseLoggingLevelAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.VerboseLoggingLevel", verboseLoggingLevelAction);
        
        // Pause action
        fToolSet.configureAndAdd("RunTests.Tool.Pause", EditorPauseAction.getAction());
        fToolSet.addDecorator("RunTests.Tool.Pause", createRunTestsAndPauseDecorator());
        fToolSet.addDecorator("RunTests.Tool.Pause", EditorToolSetFactory.createToolTipRegistrationDecorator());
        
        // Attaches the error-handling group actions to the run-all and pause tools, which are
        // named by id.
        ErrorHandlingGroupFactory.attachErrorHandlingGroupActions(fToolSet, new String[]{
                "RunTests.Tool.RunAllTests",
                "RunTests.Tool.Pause"
        });

        MJAbstractAction runCurrentTestAction = new RunTestsToolSetActions.RunCurrentButtonAction(editorLiaison, fTestsToolSetCommandSender,
                fRunnerOptions);
        // Unlike run-all, run-current starts enabled; the contextual methods later switch it
        // together with run-all.
        runCurrentTestAction.setEnabled(true);
        fToolSet.configureAndAdd("RunTests.Tool.RunCurrentTest", runCurrentTestAction);

        // The guard inside addRunnerOptionsListener means a repeated setupActions call still
        // leaves only one subscription.
        addRunnerOptionsListener();
        updateCheckBoxes();
    }

    /**
     * Unsubscribes first, so later option changes no longer touch these actions, then disables
     * each tool named by getNamesOfAllTools.
     */
    public void teardownActions() {
        try {
            removeRunnerOptionsListener();

            // Disable all of the tools registered in this class
            String[] toolIds = getNamesOfAllTools();
            // Ids come from the fixed list, so a tool added in setupActions but left out of that
            // list keeps its enabled state here.
            for (String id : toolIds) {
                MJAbstractAction action = (MJAbstractAction)fToolSet.getAction(id);
                action.setEnabled(false);
            }
        } catch (NullPointerException e) {
            // A missing action is ignored; there is nothing to disable.
        }
    }

    /**
     * Binds keys to the run-all and run-current actions and enables both. The enable step depends
     * only on run-all: if run-all is absent nothing is enabled, and if run-all is already enabled,
     * run-current is left as it is.
     */
    public void enableContextualActions() {
        MJAbstractAction runAllAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.RunAllTests");
        MJAbstractAction runCurrentAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.RunCurrentTest");

        // The bindings are attached before the null check, so they receive whatever getAction
        // returned.
        fKeyBinder.attachKeyBinding(RUN_ALL_TESTS_KEYBINDING_ACTION_ID, runAllAction);
        fKeyBinder.attachKeyBinding(RUN_CURRENT_TEST_KEYBINDING_ACTION_ID, runCurrentAction);

        if (null != runAllAction) {
            if (!runAllAction.isEnabled()) {
                runAllAction.setEnabled(true);
                runCurrentAction.setEnabled(true);
            }
        }
    }

    /**
     * Mirror of enableContextualActions: removes the same two bindings under the same ids, and
     * disables both run buttons only when run-all is present and enabled.
     */
    public void disableContextualActions() {
        MJAbstractAction runAllAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.RunAllTests");
        MJAbstractAction runCurrentAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.RunCurrentTest");

        fKeyBinder.removeKeyBinding(RUN_ALL_TESTS_KEYBINDING_ACTION_ID, runAllAction);
        fKeyBinder.removeKeyBinding(RUN_CURRENT_TEST_KEYBINDING_ACTION_ID, runCurrentAction);

        if (null != runAllAction) {
            if (runAllAction.isEnabled()) {
                runAllAction.setEnabled(false);
                runCurrentAction.setEnabled(false);
            }
        }
    }

    /**
     * Returns the tool set after dropping the parallel tool when isPCTAvailable reports false; the
     * status indicator is asked again on each call.
     */
    public TSToolSet getTSToolSet() {
        if (!fStatusIndicator.isPCTAvailable()) {
            fToolSet.getContents().removeTool("RunTests.Tool.UseParallel", new TSToolSetContents.Dependency[0]);
        }
        return fToolSet;
    }

    /**
     * Pushes the current RunnerOptions values into the check box actions. It is the listener's
     * response to every option change and the last step of setupActions. Every looked-up action
     * must exist, because none is null-checked.
     */
    private void updateCheckBoxes() {
        boolean clearCommandWindowValue = fRunnerOptions.getClearCommandWindowValue();
        boolean strictValue = fRunnerOptions.getStrictValue();
        boolean debugValue = fRunnerOptions.getDebugValue();
        boolean useParallelValue = fRunnerOptions.getUseParallelValue();
        Verbosity outputDetailValue = fRunnerOptions.getOutputDetailValue();
        Verbosity loggingLevelValue = fRunnerOptions.getLoggingLevelValue();

        MJAbstractAction clearCommandWindowAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.ClearCommandWindow");
        MJAbstractAction strictAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.Strict");
        MJAbstractAction debugAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.Debug");
        MJAbstractAction useParallelAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.UseParallel");

        MJAbstractAction defaultOutputDetailAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.DefaultOutputDetail");
        MJAbstractAction noneOutputDetailAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.NoneOutputDetail");
        MJAbstractAction terseOutputDetailAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.TerseOutputDetail");
        MJAbstractAction conciseOutputDetailAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.ConciseOutputDetail");
        MJAbstractAction detailedOutputDetailAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.DetailedOutputDetail");
        MJAbstractAction verboseOutputDetailAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.VerboseOutputDetail");

        MJAbstractAction defaultLoggingLevelAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.DefaultLoggingLevel");
        MJAbstractAction noneLoggingLevelAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.NoneLoggingLevel");
        MJAbstractAction terseLoggingLevelAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.TerseLoggingLevel");
        MJAbstractAction conciseLoggingLevelAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.ConciseLoggingLevel");
        MJAbstractAction detailedLoggingLevelAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.DetailedLoggingLevel");
        MJAbstractAction verboseLoggingLevelAction = (MJAbstractAction)fToolSet.getAction("RunTests.Tool.VerboseLoggingLevel");
        
        clearCommandWindowAction.setSelected(clearCommandWindowValue);
        strictAction.setSelected(strictValue);
        debugAction.setSelected(debugValue);
        // Debug and parallel lock each other out: with useParallel true and debug false, the debug
        // box is disabled and the parallel box stays enabled, so only one of them can be switched
        // on from the toolstrip.
        debugAction.setEnabled(!useParallelValue);
        useParallelAction.setSelected(useParallelValue);
        useParallelAction.setEnabled(!debugValue);
        
        // All six levels are cleared first and then exactly one is set, so the boxes act as a
        // single choice. A value that matches none of the first five branches, null included,
        // selects verbose.
        defaultOutputDetailAction.setSelected(false);
        noneOutputDetailAction.setSelected(false);
        terseOutputDetailAction.setSelected(false);
        conciseOutputDetailAction.setSelected(false);
        detailedOutputDetailAction.setSelected(false);
        verboseOutputDetailAction.setSelected(false);
        if (outputDetailValue == Verbosity.DEFAULT) {
            defaultOutputDetailAction.setSelected(true);
        } else if (outputDetailValue == Verbosity.NONE) {
            noneOutputDetailAction.setSelected(true);
        } else if (outputDetailValue == Verbosity.TERSE) {
            terseOutputDetailAction.setSelected(true);
        } else if (outputDetailValue == Verbosity.CONCISE) {
            conciseOutputDetailAction.setSelected(true);
        } else if (outputDetailValue == Verbosity.DETAILED) {
            detailedOutputDetailAction.setSelected(true);
        } else {
            verboseOutputDetailAction.setSelected(true);
        }

        // The logging level uses the same clear-then-set pattern; for example, CONCISE clears all
        // six boxes and then selects only the concise one.
        defaultLoggingLevelAction.setSelected(false);
        noneLoggingLevelAction.setSelected(false);
        terseLoggingLevelAction.setSelected(false);
        conciseLoggingLevelAction.setSelected(false);
        detailedLoggingLevelAction.setSelected(false);
        verboseLoggingLevelAction.setSelected(false);
        if (loggingLevelValue == Verbosity.DEFAULT) {
            defaultLoggingLevelAction.setSelected(true);
        } else if (loggingLevelValue == Verbosity.NONE) {
            noneLoggingLevelAction.setSelected(true);
        } else if (loggingLevelValue == Verbosity.TERSE) {
            terseLoggingLevelAction.setSelected(true);
        } else if (loggingLevelValue == Verbosity.CONCISE) {
            conciseLoggingLevelAction.setSelected(true);
        } else if (loggingLevelValue == Verbosity.DETAILED) {
            detailedLoggingLevelAction.setSelected(true);
        } else {
            verboseLoggingLevelAction.setSelected(true);
        }
    }

    /**
     * Returns early if a listener is already registered, so each controller subscribes at most
     * once until removeRunnerOptionsListener clears the field.
     */
    private void addRunnerOptionsListener() {
        if (null != fRunnerOptionsListener) {
            return;
        }

        // Every change callback resyncs all the boxes rather than only the changed one. This also
        // refreshes the debug and parallel enablement, which depends on two values at once.
        fRunnerOptionsListener = new RunnerOptionsListener() {
            public void clearCommandWindowValueChanged(RunnerOptions runnerOptions) {
                updateCheckBoxes();
            }

            public void strictValueChanged(RunnerOptions runnerOptions) {
                updateCheckBoxes();
            }

            public void debugValueChanged(RunnerOptions runnerOptions) {
                updateCheckBoxes();
            }

            public void useParallelValueChanged(RunnerOptions runnerOptions) {
                updateCheckBoxes();
            }
            
            public void outputDetailValueChanged(RunnerOptions runnerOptions) {
                updateCheckBoxes();                
            }
            
            public void loggingLevelValueChanged(RunnerOptions runnerOptions) {
                updateCheckBoxes();
            }
        };

        fRunnerOptions.addRunnerOptionsListener(fRunnerOptionsListener);
    }

    private void removeRunnerOptionsListener() {
        // Clearing the field afterwards lets a later setupActions subscribe again, and the null
        // check makes a second call do nothing.
        if (fRunnerOptionsListener != null) {
            fRunnerOptions.removeRunnerOptionsLister(fRunnerOptionsListener);
            fRunnerOptionsListener = null;
        }
    }
    
    /**
     * This list must be kept in sync with the tools registered in setupActions.
     * @return the set of identifiers for all tools in this tool set
     */
    private static String[] getNamesOfAllTools() {
        // Holds 18 ids: the two run buttons, the four option check boxes, and the six
        // output-detail and six logging-level boxes. Pause and the second run-all id are not
        // listed; the second id shares its action with run-all, so disabling run-all covers it.
        return new String[]{
                "RunTests.Tool.RunAllTests",
                "RunTests.Tool.RunCurrentTest",
                "RunTests.Tool.ClearCommandWindow",
                "RunTests.Tool.Strict",
                "RunTests.Tool.Debug",
                "RunTests.Tool.UseParallel", 
                "RunTests.Tool.DefaultOutputDetail",
                "RunTests.Tool.NoneOutputDetail",
                "RunTests.Tool.TerseOutputDetail",
                "RunTests.Tool.ConciseOutputDetail",
                "RunTests.Tool.DetailedOutputDetail",
                "RunTests.Tool.VerboseOutputDetail",
                "RunTests.Tool.DefaultLoggingLevel",
                "RunTests.Tool.NoneLoggingLevel",
                "RunTests.Tool.TerseLoggingLevel",
                "RunTests.Tool.ConciseLoggingLevel",
                "RunTests.Tool.DetailedLoggingLevel",
                "RunTests.Tool.VerboseLoggingLevel"
        };
    }    

    /**
     * Builds a new decorator on each call from the run-tests label in RunTestsToolSet.CATALOG and
     * the editor's pause and pausing labels.
     */
    private static TSToolSet.ToolDecorator createRunTestsAndPauseDecorator() {
        return EditorToolSetFactory.createMatchingWidthDecorator(new String[]{
                RunTestsToolSet.CATALOG.getString("RunTests.Tool.RunTests.label"),
                EditorToolSetFactory.getPauseLabel(),
                EditorToolSetFactory.getPausingLabel()});
    }
}
