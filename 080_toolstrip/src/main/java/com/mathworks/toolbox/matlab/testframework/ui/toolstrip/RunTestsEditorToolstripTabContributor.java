/*
 * Adds a Run Tests section to the Editor tab for MATLAB code documents, hiding the editor's own
 * "run" section when the document's test state allows it. The first contributeToEditorTab call for
 * a document only stores a new action controller and a new TestToolstripStateImpl as document
 * properties, requests file info asynchronously and attaches listeners. Later calls read those two
 * properties back to show the section or to disable its contextual actions. The asynchronous file
 * info updates the stored state and may ask the editor to refresh its toolstrip. Renaming or
 * closing the document tears down the controller and clears both properties, so the next
 * contribution initializes the document again.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.matlab.api.editor.EditorToolstripTabContributor;
import com.mathworks.mde.editor.debug.EditorToolstripRefreshManager;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Contributes the Run Tests section to the Editor tab of the MATLAB Editor
 * toolstrip.
 */
public class RunTestsEditorToolstripTabContributor implements EditorToolstripTabContributor {
    /**
     * Supplies the quick-access label and the section label used when the section is built or
     * shown.
     */
    public static final ResourceBundle CATALOG = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.testframework.ui.toolstrip.resources."
                                                                        + "RES_RunTestsEditorToolstripTabContributor");
    private static final String SECTION_NAME = "runtests";
    /**
     * Property keys under which each document keeps its own action controller and toolstrip state;
     * the controller key tells a document's first contribution apart from later ones.
     */
    private static final String ACTIONCONTROLLER_ID = "TestingFramework.RunTestsActionController";
    private static final String TOOLSTRIPSTATE_ID = "TestingFramework.ToolstripState";
    private final static String RUNTESTS_CONTEXT = "TESTING_FRAMEWORK";
    
    /**
     * Starts as the tool set passed to the constructor and is replaced by the action controller's
     * tool set on each later contribution, so getSupportingToolSets reflects the last document
     * contributed to.
     */
    private TSToolSet fToolSet;
    private final TestsToolSetCommandSender fTestsToolSetCommandSender;
    private final RunnerOptions fRunnerOptions;
    private final KeyBinder fKeyBinder;
    
    /**
     * Uses the shared runner-options instance from getSharedInstance, so every contributor built
     * this way reads and writes the same options object.
     */
    public RunTestsEditorToolstripTabContributor() {
        this(RunTestsToolSet.withDefaultTools(), 
             new TestsToolSetMatlabCommandSender(),
             RunTestsRunnerOptions.getSharedInstance(),
             new RunTestsKeyBinder()
     );
    }
    
    /**
     * The command sender, options and key binder given here are passed on to every per-document
     * action controller built in initializeDocument.
     */
    public RunTestsEditorToolstripTabContributor(TSToolSet toolSet,
                                                 TestsToolSetCommandSender testsToolSetCommandSender,
                                                 RunnerOptions runnerOptions,
                                                 KeyBinder keyBinder) {
        fToolSet = toolSet;
        fTestsToolSetCommandSender = testsToolSetCommandSender;
        fRunnerOptions = runnerOptions;
        fKeyBinder = keyBinder;
    }

    public RunnerOptions getRunnerOptions() {
        return fRunnerOptions;
    }
     
    /**
     * {@inheritDoc} 
     */
    @Override
    public EditorToolstripTabContributor.Tab getTabToContribute() {
        return EditorToolstripTabContributor.Tab.EDITOR;
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public List<TSToolSet> getSupportingToolSets() {
        // A new single-element list is built on each call from the current fToolSet.
        List<TSToolSet> toolSets = new ArrayList<TSToolSet>();
        toolSets.add(fToolSet);

        return toolSets;
    }

    /**
     * Only MATLAB code files get the Run Tests controls.
     */
    @Override
    public boolean isApplicable(Editor document) {
        return document.isMCode();
    }

    //----------------------------------------------------------------------
    /**
     * Edit and modify contributed Editor toolstrip tab based on the state of
     * the document. The first call for a document only initializes it.
     *
     * @see com.mathworks.matlab.api.editor.EditorToolstripTabContributor#contributeToEditorTab(TSTabConfiguration, TSToolSetContents, Editor, EditorToolstripOptions)
     */
    @Override
    public void contributeToEditorTab(TSTabConfiguration tabConfig,
                                      TSToolSetContents tabContents,
                                      Editor document,
                                      EditorToolstripOptions toolstripOptions) {
        // A null controller means the document has never been initialized, or was cleaned up after
        // a rename or close.
        final ToolSetActionController actionController = (ToolSetActionController)document.getProperty(ACTIONCONTROLLER_ID);
        
        if (actionController == null) {
            // Nothing is shown on this first call; the section can only appear on a later
            // contribution, once the state allows it.
            initializeDocument(document);
        } else {
            // Non-null whenever the controller is, because initializeDocument sets both properties
            // together and cleanupDocument clears both together.
            TestToolstripState toolstripState = (TestToolstripState)document.getProperty(TOOLSTRIPSTATE_ID);

            // Toolstrip controls are available if (1) the document is
            // not being debugged, and (2) the document state says the
            // controls should be made available.
            if ( !toolstripOptions.getDebuggingState() &&
                 toolstripState.shouldMakeRunTestsControlsAvailable() )
            {
                // The editor's standard "run" section is hidden before the Run Tests section is
                // added with its default tools.
                RunTestsEditorToolstripTabContributor.hideRunSection(tabConfig);
                RunTestsEditorToolstripTabContributor.showRunTestsSection(tabConfig);

                // While busy, the contextual actions are disabled and the
                // Run All button is replaced by the pause button.
                if (toolstripOptions.getBusyState()) {
                    actionController.disableContextualActions();
                    RunTestsToolSet.hideRunAllButtonAndShowPauseButton(tabConfig, SECTION_NAME);
                } else {
                    actionController.enableContextualActions();
                }
                // The busy case still counts as available; only the contextual actions are
                // disabled there.
                toolstripState.setRunTestsControlsAvailable(true);
            } else {
                // Debugging, or a state that disallows the controls: the tab sections are left
                // untouched, the contextual actions are disabled and the state records the
                // controls as unavailable.
                actionController.disableContextualActions();
                toolstripState.setRunTestsControlsAvailable(false);
            }
            
            // Keeps getSupportingToolSets in step with the tool set of the controller just used.
            fToolSet = actionController.getTSToolSet();
        }
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see com.mathworks.matlab.api.editor.EditorToolstripTabContributor#getTSTabConfiguration()
     */
    @Override
    public TSTabConfiguration getTSTabConfiguration() {
        // A fresh configuration is built on each call under the TESTING_FRAMEWORK context, holding
        // one section filled with the default Run Tests tools.
        final TSTabConfiguration sectionConfig = new TSTabConfiguration(RUNTESTS_CONTEXT,
                CATALOG.getString("quickaccessbar.RunTestsSection.label"));

        sectionConfig.addSection(SECTION_NAME, CATALOG.getString("toolstrip.RunTestsSection.label"));
        RunTestsToolSet.addToolsToTSTabConfiguration(sectionConfig, SECTION_NAME);
        
        return sectionConfig;
    }

    /**
     * @see com.mathworks.matlab.api.editor.EditorToolstripTabContributor#getPriority()
     */
    @Override
    public int getPriority() {
        return 1;
    }
    
    //----------------------------------------------------------------------
    /**
     * Fill in the associated action controller and attach listeners to the
     * document.
     * 
     * @param document
     */
    private void initializeDocument(Editor document) {
        // Each document gets its own controller over a new default tool set, while the sender,
        // options and key binder are shared by all documents.
        final ToolSetActionController actionController =
                new RunTestsToolSetActionController(RunTestsToolSet.withDefaultTools(),
                                                    fTestsToolSetCommandSender,
                                                    fRunnerOptions,
                                                    fKeyBinder);
        // Storing the controller is what marks the document as initialized for later
        // contributeToEditorTab calls.
        document.putProperty(ACTIONCONTROLLER_ID, actionController);
        
        final TestToolstripState toolstripState = new TestToolstripStateImpl();
        document.putProperty(TOOLSTRIPSTATE_ID, toolstripState);

        final TraditionalEditorLiaison actionLiaison = new TraditionalEditorLiaison(document);
        // Connects the controller's actions to this document through the liaison; cleanupDocument
        // later undoes this with teardownActions.
        actionController.setupActions(actionLiaison);
        
        // Install a receiver for the incoming file info. It is requested
        // here and again whenever the document is saved.
        final TestsToolSetCommandReceiver receiver = new TestsToolSetCommandReceiver() {
            @Override
            public void receiveFileInfo(boolean isTestsFile,
                                        boolean isValidTestFile,
                                        boolean pathIsOnTestingPath) {
                // The document may have been closed before the file info
                // arrived; nothing to update then.
                if (! document.isOpen()) {
                    return;
                }

                // Writes into the same state object stored under TOOLSTRIPSTATE_ID, captured here
                // by the anonymous class.
                toolstripState.setIsTestFile(isTestsFile);
                toolstripState.setIsValidFile(isValidTestFile);

                // A refresh is requested only when the state reports one is needed, using the
                // toolstrip options for the editor's current state.
                if (toolstripState.needToRefreshToolstrip()) {
                    document.refreshToolstrip(
                        EditorToolstripRefreshManager.getInstance()
                            .getToolstripOptionsForCurrentState() );
                }
            }
        };
        // The document's long name identifies the file; the reply comes back through the receiver
        // above.
        fTestsToolSetCommandSender.requestFileInfo(
                receiver, document.getLongName() );
        
        // The same receiver is reused for every later request made on save.
        addSaveAndCloseDocumentListeners(document, receiver);
    }
    
    /**
     * Tear down the associated action controller and clear the document
     * properties.
     * 
     * @param document
     */
    private static void cleanupDocument(Editor document) {
        // Expects the controller property to be set; it is called only from the rename/close
        // listener, which removes itself first so this runs once per listener.
        final ToolSetActionController actionController =
                (ToolSetActionController)document.getProperty(ACTIONCONTROLLER_ID);
        actionController.teardownActions();
        document.putProperty(ACTIONCONTROLLER_ID, null);
        document.putProperty(TOOLSTRIPSTATE_ID, null);
    }
    
    /**
     * Request the file info again when the document is saved, and clean up
     * when the document is renamed or closed.
     * 
     * @param document
     * @param receiver
     */
    private void addSaveAndCloseDocumentListeners(final Editor document,
                                                  final TestsToolSetCommandReceiver receiver) {
        document.addEventListener(new EditorEventListener() {
            public final void eventOccurred(final EditorEvent e) {
                // A change into the not-dirty state, as after a save, requests the file info again
                // so the state follows the saved contents.
                if (e == EditorEvent.DIRTY_STATE_CHANGED &&
                    !document.isDirty() )
                {
                    fTestsToolSetCommandSender.requestFileInfo(
                        receiver, document.getLongName() );
                } else if (e == EditorEvent.RENAMED ||
                           e == EditorEvent.CLOSED   )
                {
                    // The listener removes itself before the properties are cleared; a renamed
                    // document that is contributed to again starts over in initializeDocument.
                    document.removeEventListener(this);
                    RunTestsEditorToolstripTabContributor.cleanupDocument(document);
                }
            }
        });
    }
    
    //----------------------------------------------------------------------
    private static void hideRunSection(TSTabConfiguration tabConfig) {
        // Expects the tab to contain a section with id "run"; getSection's result is used without
        // a null check.
        tabConfig.getSection("run").setVisible(false);
    }

    /**
     * Show the "Run Tests" section.
     * 
     * @param tabConfig
     */
    private static void showRunTestsSection(TSTabConfiguration tabConfig) {
        // The section is added with a fixed layout each time the controls are shown, then filled
        // with the default Run Tests tools under the same section name.
        tabConfig.addSection(SECTION_NAME,
                CATALOG.getString("toolstrip.RunTestsSection.label"),
                TSTabConfiguration.SectionLayoutType.FIXED );

        RunTestsToolSet.addToolsToTSTabConfiguration(tabConfig, SECTION_NAME);
    }
}
