/*
 * Adds a Test section with the Insert Test Method and Insert Parameter split buttons to the Live
 * Editor's editor tab for each live document. Per-document state is read from properties on the
 * document: a toolstrip state object decides whether the controls apply, and an action controller
 * is created once and cached. The first call for a document without state only initializes it and
 * contributes nothing. Later calls build the section and enable or disable the contextual actions
 * according to whether the editor is busy or debugging.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.liveeditor.LiveEditorRepresentative;
import com.mathworks.mde.liveeditor.LiveEditorToolstripContributor;
import com.mathworks.mde.liveeditor.ToolstripRepresentative;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

/**
 * This class contributes the Edit Test toolstrip tab to the Live Editor. The purpose of this tab is for test designers
 * to be able to quickly insert commands that illustrate different aspects of writing a test file.
 */
public class EditTestsLiveEditorToolstripContributor extends TestsLiveEditorToolstripContributor implements LiveEditorToolstripContributor {

    /**
     * Property keys under which each document stores its toolstrip state and its cached action
     * controller.
     */
    private static final String TOOLSTRIPSTATE_ID = "TestingFramework.TestToolstripState";
    private static final String ACTIONCONTROLLER_ID = "TestingFramework.LiveEditTestsActionController";
    private static final String TESTSECTION = "test_section";
    private static final String LIVEEDITOR = "editor";
    private final KeyBinder fKeyBinder;

    public EditTestsLiveEditorToolstripContributor() {
        //  Default constructor
        this(new TestsToolSetMatlabCommandSender(), new EditTestsKeyBinder());
    }

    public EditTestsLiveEditorToolstripContributor (TestsToolSetCommandSender commandSender, KeyBinder keyBinder) {
        super(commandSender);
        this.fKeyBinder = keyBinder;
    }

    /**
     * This tab is contributed to all live scripts opened in the Live Editor.
     * @return <code>true</code>
     */
    public boolean isApplicable(LiveEditorRepresentative representative) {
        return true;
    }

    public void contributeToLiveEditorToolstrip(ToolstripRepresentative toolstripRepresentative,
                                                LiveEditorRepresentative liveEditorRepresentative) {

        // A null result means the document has not been initialized yet; the cast assumes that
        // whatever is stored under this key is a TestToolstripState.
        TestToolstripState toolstripState = (TestToolstripState) liveEditorRepresentative.getProperty(TOOLSTRIPSTATE_ID);

        if (toolstripState == null) { // Have not seen this doc before.
            initializeDocument(liveEditorRepresentative);
            return;
        }

        if (toolstripState.shouldMakeEditTestsControlsAvailable()) {
            ToolSetActionController actionController = getActionController(liveEditorRepresentative);

            // The tool set is contributed before the section's tools are added, because those
            // tools refer to it by TOOLSET_NAME.
            contributeToolSetIfNeeded(toolstripRepresentative, actionController.getTSToolSet());

            TSTabConfiguration tabConfiguration = toolstripRepresentative.getTabConfiguration(LIVEEDITOR);
            tabConfiguration.addSection(TESTSECTION, "Test", TSTabConfiguration.SectionLayoutType.FIXED);
            tabConfiguration.addTool(TESTSECTION, new TSTabConfiguration.ToolParameters(LiveEditTestsToolSet.TOOL_NAME_INSERT_TEST_METHOD, LiveEditTestsToolSet.TOOLSET_NAME).setOrientation(ButtonOrientation.VERTICAL));
            tabConfiguration.addSeparator(TESTSECTION);
            tabConfiguration.addTool(TESTSECTION, new TSTabConfiguration.ToolParameters(LiveEditTestsToolSet.TOOL_NAME_INSERT_PARAMETER, LiveEditTestsToolSet.TOOLSET_NAME).setOrientation(ButtonOrientation.VERTICAL));

            // With the controller built in getActionController, a busy or debugging editor gets
            // the two insert actions disabled and their key bindings removed; otherwise they are
            // enabled and bound.
            if (liveEditorRepresentative.isInBusyState() || liveEditorRepresentative.isInDebuggingState()){
                actionController.disableContextualActions();
            }
            else{
                actionController.enableContextualActions();
            }
            // Records on the document whether this pass made the Edit Tests controls available.
            toolstripState.setEditTestsControlsAvailable(true);
        } else {
            toolstripState.setEditTestsControlsAvailable(false);
        }
    }

    /**
     * Returns the document's cached controller, or builds one on first use. A default tool set is
     * wired to the Live Editor's actions through a liaison and then stored on the document, so
     * later calls reuse the same tools and key bindings.
     */
    private ToolSetActionController getActionController(LiveEditorRepresentative representative) {
        ToolSetActionController actionController = (ToolSetActionController) representative.getProperty(ACTIONCONTROLLER_ID);
        if (actionController == null) {
            LiveEditTestsToolSet toolSet = LiveEditTestsToolSet.withDefaultTools();
            LiveEditorLiaison liaison = new LiveEditorLiaison(representative);
            actionController = new LiveEditTestsToolSetActionController(toolSet, fKeyBinder);
            actionController.setupActions(liaison);
            representative.putProperty(ACTIONCONTROLLER_ID, actionController);
        }
        return actionController;
    }

    private void contributeToolSetIfNeeded(ToolstripRepresentative toolstripRepresentative, TSToolSet toolSet) {
        // Skips contribution when the editor tab already holds a tool set under TOOLSET_NAME, so
        // repeated calls do not add it twice.
        if (toolstripRepresentative.getToolSet(LIVEEDITOR, LiveEditTestsToolSet.TOOLSET_NAME) == null) {
            toolstripRepresentative.contributeToolsetToTab(LIVEEDITOR, toolSet);
        }
    }

    /**
     * This tab should take priority over other extension tabs.
     * @return priority
     */

    public int getPriority() {
        return 1;
    }
}
