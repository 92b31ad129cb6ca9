/*
 * Adds test-running buttons to the Live Editor's "editor" tab, putting Run All Tests and Run
 * Current Test ahead of the step button and removing the run and split-run buttons while the
 * document is idle. The first contribution for a document, detected by a missing toolstrip-state
 * property, only calls the inherited initializeDocument and returns. Later calls read that state
 * and lazily build a per-document action controller, cached under its own property and driven by
 * the inherited command sender. The tool set is contributed to the tab only while the tab lacks
 * it, and at that point one matching-width decorator is shared by the continue, pause and Run All
 * Tests buttons.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.editor.EditorToolSetFactory;
import com.mathworks.mde.liveeditor.LiveEditorRepresentative;
import com.mathworks.mde.liveeditor.LiveEditorToolstripContributor;
import com.mathworks.mde.liveeditor.ToolstripRepresentative;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

/**
 * MATLAB-specific implementation of the LiveEditorToolstripContributor
 * interface which allows a toolset to be contributed to the Live Editor
 * toolstrip.
 * 
 */
public class RunTestsLiveEditorToolstripContributor extends
        TestsLiveEditorToolstripContributor implements
        LiveEditorToolstripContributor {

    /**
     * Same key string the Editor contributor uses for its controller, here stored on Live Editor
     * documents.
     */
    private static final String ACTIONCONTROLLER_ID =
            "TestingFramework.RunTestsActionController";
    /**
     * Ids of the Live Editor's own tab, section and tools that the test buttons are positioned
     * against or replace.
     */
    private static final String RUNSECTION = "run_section";
    private static final String SPLITRUN = "split_run";
    private static final String LIVEEDITOR_RUN = "run";
    private static final String LIVEEDITOR = "editor";
    private static final String LIVEEDITOR_CONTINUE = "continue";
    private static final String LIVEEDITOR_PAUSE_EXECUTION =
            "pause_execution";
    private static final String LIVEEDITOR_STEP = "step";
    
    private final KeyBinder fKeyBinder;
    private final RunnerOptions fRunnerOptions;
    
    /**
     * Shares the runner-options instance from getSharedInstance with any other contributor built
     * by a default constructor.
     */
    public RunTestsLiveEditorToolstripContributor() {
        this(new TestsToolSetMatlabCommandSender(),
                RunTestsRunnerOptions.getSharedInstance(),
                new RunTestsKeyBinder());
    }

    public RunTestsLiveEditorToolstripContributor(final TestsToolSetCommandSender commandSender,
            final RunnerOptions runnerOptions,
            final KeyBinder keyBinder) {
        // The command sender is kept by the superclass and read below as
        // fTestsToolSetCommandSender.
        super(commandSender);
        fRunnerOptions = runnerOptions;
        fKeyBinder = keyBinder;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.mathworks.mde.liveeditor.LiveEditorToolstripContributor#isApplicable(com.mathworks.mde.liveeditor.LiveEditorRepresentative)
     */
    @Override
    public boolean isApplicable(LiveEditorRepresentative document) {
        // Every Live Editor document qualifies, unlike the Editor contributor, which requires
        // MATLAB code.
        return true;
    }

    /**
     * {@inheritDoc} Contribute the Live Run Tests toolset to the Live Editor
     * toolstrip. When the document is neither busy nor being debugged, the
     * "Run All Tests" and "Run Current Test" buttons are inserted before the
     * step button of the run section and the run and split run buttons are
     * removed. The toolset's first contribution also gives the continue,
     * pause and "Run All Tests" buttons a matching width.
     * 
     * @see com.mathworks.mde.liveeditor.LiveEditorToolstripContributor#contributeToLiveEditorToolstrip(com.mathworks.mde.liveeditor.ToolstripRepresentative,
     *      com.mathworks.mde.liveeditor.LiveEditorRepresentative)
     */
    @Override
    public void contributeToLiveEditorToolstrip(
            final ToolstripRepresentative toolstripRepresentative,
            final LiveEditorRepresentative document) {
        // Read under a different key from the controller; null means the document has not been
        // initialized.
        final TestToolstripState toolstripState =
                (TestToolstripState) document.getProperty("TestingFramework.TestToolstripState");

        if (toolstripState == null) {
            initializeDocument(document);
            return;
        }

        // The Live Editor's tool set name for this document; every insertion and removal below is
        // made relative to it.
        final String uniqueToolsetName = document.getToolsetName();

        if (toolstripState.shouldMakeRunTestsControlsAvailable()) {

            // Built on first use only, so a controller exists only once the state has allowed the
            // test controls.
            final ToolSetActionController actionController =
                    getActionController(document);

            // Contribute the toolset only if the tab does not have it yet.
            contributeToolSetIfNeeded(toolstripRepresentative, uniqueToolsetName,
                    actionController.getTSToolSet());

            // The "editor" tab configuration is edited in place.
            final TSTabConfiguration liveEditorConfiguration =
                    toolstripRepresentative.getTabConfiguration(LIVEEDITOR);

            if (!document.isInBusyState() && !document.isInDebuggingState()) {
                // Insert the test buttons immediately before the step button.
                insertBeforeStepButton(liveEditorConfiguration, uniqueToolsetName,
                        "LiveRunTests.Tool.RunAllTests");
                // Each insertion goes directly before step, so this entry lands after the Run All
                // Tests entries.
                insertBeforeStepButton(liveEditorConfiguration, uniqueToolsetName,
                        "LiveRunTests.Tool.RunCurrentTest");

                // The test buttons take the place of the run and split run buttons.
                liveEditorConfiguration.removeTool(RUNSECTION,
                        LIVEEDITOR_RUN, uniqueToolsetName);
                // With both removals the test buttons stand in for run and split run.
                liveEditorConfiguration.removeTool(RUNSECTION,
                        SPLITRUN, uniqueToolsetName);
                
                actionController.enableContextualActions();
            } else {
                // While busy or debugging the buttons are not reinserted and the contextual
                // actions are disabled, yet the state below still records the controls as
                // available.
                actionController.disableContextualActions();
            }

            toolstripState.setRunTestsControlsAvailable(true);
        } else {
            // No tools are removed or disabled here; only the state changes.
            toolstripState.setRunTestsControlsAvailable(false);
        }
    }
    
    private ToolSetActionController getActionController(
            final LiveEditorRepresentative document) {
        
        ToolSetActionController actionController =
                (ToolSetActionController) document
                        .getProperty(ACTIONCONTROLLER_ID);
        
        if (actionController == null) {
            final LiveRunTestsToolSet toolsetToUse = LiveRunTestsToolSet.withDefaultTools();

            // When isPCTAvailable reports false, the UseParallel tool is dropped from the tool set
            // before the controller is built from it.
            if (! new MatlabStatusIndicatorImpl().isPCTAvailable()) {
                toolsetToUse.getContents().removeTool(
                    "LiveRunTests.Tool.UseParallel",
                    new TSToolSetContents.Dependency[0]
                );
            }
            final LiveEditorLiaison liaison = new LiveEditorLiaison(document);
            // Built with the liaison's unique key and the document itself; its actions are then
            // set up through the same liaison.
            actionController =
                    new LiveRunTestsToolSetActionController(
                            toolsetToUse,
                            fTestsToolSetCommandSender, fRunnerOptions,
                            fKeyBinder, liaison.getUniqueKey(), document);
            actionController.setupActions(liaison);

            // Caching the controller makes every later call for this document return the same one.
            document.putProperty(ACTIONCONTROLLER_ID, actionController);
        }

        return actionController;
    }

    private void contributeToolSetIfNeeded(
            final ToolstripRepresentative toolstripRepresentative,
            final String uniqueToolsetName, final TSToolSet runTestsToolSet) {
        // Checks for the fixed id "LiveRunTests.ToolSet", so a tab that already holds it gets
        // neither another copy nor another set of decorators.
        if (toolstripRepresentative.getToolSet(LIVEEDITOR,
                "LiveRunTests.ToolSet") == null) {
            // The second argument is the Live Editor tool set looked up by this document's unique
            // name, whose run, continue and pause tools supply labels.
            addWidthDecorators(runTestsToolSet, 
                               toolstripRepresentative.getToolSet(LIVEEDITOR, uniqueToolsetName));
    
            toolstripRepresentative.contributeToolsetToTab(LIVEEDITOR,
                    new TSToolSet[] {runTestsToolSet});
        }
    }

    private void addWidthDecorators(final TSToolSet runTestsToolSet,
                                    final TSToolSet originalToolStrip) {
        // Include the run, continue, and pause command with
        // the run-all tests button to ensure consistent width.
        final String[] buttonLabels = new String[] {
                originalToolStrip.getContents().getTool(LIVEEDITOR_RUN)
                        .getLabel(),
                originalToolStrip.getContents().getTool(LIVEEDITOR_CONTINUE)
                        .getLabel(),
                originalToolStrip.getContents()
                        .getTool(LIVEEDITOR_PAUSE_EXECUTION).getLabel(),
                EditorToolSetFactory.getPausingLabel(),
                runTestsToolSet.getContents()
                        .getTool("LiveRunTests.Tool.RunAllTests")
                        .getLabel() };
        // One decorator is built from all five labels, the pausing label included, so the buttons
        // given it share one width across these labels.
        final TSToolSet.ToolDecorator sharedDecorator =
                EditorToolSetFactory.createMatchingWidthDecorator(buttonLabels);
        // The run label is measured but only continue, pause and Run All Tests receive the
        // decorator.
        originalToolStrip.addDecorator(LIVEEDITOR_CONTINUE, sharedDecorator);
        originalToolStrip.addDecorator(LIVEEDITOR_PAUSE_EXECUTION,
                sharedDecorator);

        runTestsToolSet.addDecorator(
                "LiveRunTests.Tool.RunAllTests", sharedDecorator);
    }

    private void insertBeforeStepButton(
            final TSTabConfiguration liveEditorConfiguration,
            final String uniqueToolsetName,
            final String runTestsToolId) {

        // Places the given test tool from "LiveRunTests.ToolSet", oriented vertically, just before
        // step in the run section.
        liveEditorConfiguration.insertBefore(
                RUNSECTION,
                LIVEEDITOR_STEP,
                uniqueToolsetName,
                new TSTabConfiguration.ToolParameters(runTestsToolId,
                        "LiveRunTests.ToolSet")
                        .setOrientation(ButtonOrientation.VERTICAL));
        // A second entry with a null tool id and null tool set follows each test tool, also ahead
        // of step, so two calls give Run All Tests, entry, Run Current Test, entry, step.
        liveEditorConfiguration
                .insertBefore(
                        RUNSECTION,
                        LIVEEDITOR_STEP,
                        uniqueToolsetName,
                        new TSTabConfiguration.ToolParameters(
                                null, null));
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see com.mathworks.mde.liveeditor.LiveEditorToolstripContributor#getPriority()
     */
    @Override
    public int getPriority() {
        return 1;
    }
}
