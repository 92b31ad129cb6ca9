/*
 * Wires each of the eight Edit Tests tools to a Live Editor action and toggles the two
 * split-button tools together with their key bindings. setupActions must run first: it fetches
 * actions from the editor's ActionManager by identifier and installs them in the tool set. Later
 * calls read those actions back from the tool set by tool name. enableContextualActions and
 * disableContextualActions pair up by attaching or removing the same keystroke identifiers through
 * the injected KeyBinder, while teardownActions disables every tool.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.liveeditor.ActionManager;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSToolSet;

/**
 * This class creates a contextually relevant action for each tool in the Insert Methods
 * tool set and enables and disables the tools depending on the context the user
 * is in the live document.
 */

public class LiveEditTestsToolSetActionController implements ToolSetActionController {

    /**
     * Tool set whose tools receive the actions; it is handed to the toolstrip through
     * getTSToolSet.
     */
    private final LiveEditTestsToolSet fToolSet;
    private final KeyBinder fKeyBinder;
    /**
     * Passed to the KeyBinder as the keystroke strings for the two split-button tools.
     */
    private static final String INSERT_METHOD_KEYBINDING_ACTION_ID = "insert-method";
    private static final String INSERT_PARAMETER_KEYBINDING_ACTION_ID = "insert-parameter";
    /**
     * Identifiers looked up in the editor's ActionManager. The Insert Test Method split button and
     * the Test Method item share one identifier, and the Insert Test Parameter split button and
     * the Test Parameter item share another.
     */
    private static final String INSERT_TEST_METHOD_JAVASCRIPT_ACTION_ID = "matlabunit_insert_test_method";
    private static final String INSERT_METHOD_SETUP_JAVASCRIPT_ACTION_ID = "matlabunit_insert_method_setup";
    private static final String INSERT_CLASS_SETUP_JAVASCRIPT_ACTION_ID = "matlabunit_insert_class_setup";
    private static final String INSERT_TEST_PARAMETER_JAVASCRIPT_ACTION_ID = "matlabunit_insert_test_parameter";
    private static final String INSERT_METHOD_SETUP_PARAMETER_JAVASCRIPT_ACTION_ID = "matlabunit_insert_method_setup_parameter";
    private static final String INSERT_CLASS_SETUP_PARAMETER_JAVASCRIPT_ACTION_ID = "matlabunit_insert_class_setup_parameter";

    public LiveEditTestsToolSetActionController(LiveEditTestsToolSet toolSet, KeyBinder keyBinder) {
        this.fToolSet = toolSet;
        this.fKeyBinder = keyBinder;
    }

    /**
     * Gets the action corresponding to each tool and configures the tool with the action.
     *
     * @param liaison control of the Live editor
     */

    public void setupActions(EditorLiaison liaison) {
        // Every lookup goes through this manager, which the EditorLiaison contract names as the
        // place where ChildActions must be registered to work.
        ActionManager actionManager = liaison.getActionManager();

        //Insert Test Method
        MJAbstractAction insertTestMethod = actionManager.getAction(INSERT_TEST_METHOD_JAVASCRIPT_ACTION_ID);
        // Wrapping in a ChildAction gives this tool its own action object, even though the Test
        // Method tool below looks up the same identifier.
        ChildAction insertTestMethodAction = new ChildAction(insertTestMethod);
        insertTestMethodAction.setEnabled(true);
        fToolSet.configureAndAdd(LiveEditTestsToolSet.TOOL_NAME_INSERT_TEST_METHOD, insertTestMethodAction);

        //Test Method
        MJAbstractAction insertTestMethodBlock = actionManager.getAction(INSERT_TEST_METHOD_JAVASCRIPT_ACTION_ID);
        ChildAction insertTestMethodBlockAction = new ChildAction(insertTestMethodBlock);
        insertTestMethodBlockAction.setEnabled(true);
        fToolSet.configureAndAdd(LiveEditTestsToolSet.TOOL_NAME_TEST_METHOD, insertTestMethodBlockAction);

        //Insert Method Setup
        MJAbstractAction insertMethodSetupBlock = actionManager.getAction(INSERT_METHOD_SETUP_JAVASCRIPT_ACTION_ID);
        // This action is installed directly, without a ChildAction wrapper, and is enabled on the
        // very object that the manager returned.
        insertMethodSetupBlock.setEnabled(true);
        fToolSet.configureAndAdd(LiveEditTestsToolSet.TOOL_NAME_METHOD_SETUP, insertMethodSetupBlock);

        //Insert Class Setup
        MJAbstractAction insertClassSetupBlock = actionManager.getAction(INSERT_CLASS_SETUP_JAVASCRIPT_ACTION_ID);
        insertClassSetupBlock.setEnabled(true);
        fToolSet.configureAndAdd(LiveEditTestsToolSet.TOOL_NAME_CLASS_SETUP, insertClassSetupBlock);

        //Insert Test Parameter
        MJAbstractAction insertParameter = actionManager.getAction(INSERT_TEST_PARAMETER_JAVASCRIPT_ACTION_ID);
        ChildAction insertParameterAction = new ChildAction(insertParameter);
        insertParameterAction.setEnabled(true);
        fToolSet.configureAndAdd(LiveEditTestsToolSet.TOOL_NAME_INSERT_PARAMETER, insertParameterAction);

        //Test Parameter
        MJAbstractAction insertTestParameter = actionManager.getAction(INSERT_TEST_PARAMETER_JAVASCRIPT_ACTION_ID);
        ChildAction insertTestParameterAction = new ChildAction(insertTestParameter);
        insertTestParameterAction.setEnabled(true);
        fToolSet.configureAndAdd(LiveEditTestsToolSet.TOOL_NAME_TEST_PARAMETER, insertTestParameterAction);

        //Method Setup Parameter
        MJAbstractAction insertMethodSetupParameterBlock = actionManager.getAction(INSERT_METHOD_SETUP_PARAMETER_JAVASCRIPT_ACTION_ID);
        insertMethodSetupParameterBlock.setEnabled(true);
        fToolSet.configureAndAdd(LiveEditTestsToolSet.TOOL_NAME_METHOD_SETUP_PARAMETER, insertMethodSetupParameterBlock);

        //Class Setup Parameter
        MJAbstractAction insertClassSetupParameterBlock = actionManager.getAction(INSERT_CLASS_SETUP_PARAMETER_JAVASCRIPT_ACTION_ID);
        insertClassSetupParameterBlock.setEnabled(true);
        fToolSet.configureAndAdd(LiveEditTestsToolSet.TOOL_NAME_CLASS_SETUP_PARAMETER, insertClassSetupParameterBlock);
    }

    /**
     * Disables the actions of the tools.
     */
    public void teardownActions() {

        // Lists all eight tool names. Each must already have an action installed by setupActions,
        // because the result of getAction is used directly.
        String [] toolNames = { LiveEditTestsToolSet.TOOL_NAME_INSERT_TEST_METHOD,
                                LiveEditTestsToolSet.TOOL_NAME_TEST_METHOD,
                                LiveEditTestsToolSet.TOOL_NAME_METHOD_SETUP,
                                LiveEditTestsToolSet.TOOL_NAME_CLASS_SETUP,
                                LiveEditTestsToolSet.TOOL_NAME_INSERT_PARAMETER,
                                LiveEditTestsToolSet.TOOL_NAME_TEST_PARAMETER,
                                LiveEditTestsToolSet.TOOL_NAME_METHOD_SETUP_PARAMETER,
                                LiveEditTestsToolSet.TOOL_NAME_CLASS_SETUP_PARAMETER, };
        for (String toolName : toolNames) {
            fToolSet.<MJAbstractAction>getAction(toolName).setEnabled(false);
        }
    }

    /**
     * Attaches the key bindings of the "Insert Test Method" and "Insert Parameter" tools
     * and enables these tools.
     */
    public void enableContextualActions() {

        // Reads back the split-button actions installed by setupActions. Binding happens before
        // the enabled check, so it is attempted on every call.
        MJAbstractAction insertMethodAction = (MJAbstractAction) fToolSet.getAction(LiveEditTestsToolSet.TOOL_NAME_INSERT_TEST_METHOD);
        MJAbstractAction insertParameterAction = (MJAbstractAction) fToolSet.getAction(LiveEditTestsToolSet.TOOL_NAME_INSERT_PARAMETER);
        fKeyBinder.attachKeyBinding(INSERT_METHOD_KEYBINDING_ACTION_ID, insertMethodAction);
        fKeyBinder.attachKeyBinding(INSERT_PARAMETER_KEYBINDING_ACTION_ID, insertParameterAction);
        
        // Only the Insert Test Method state is tested, and the parameter action follows it. For
        // example, if the method action is already enabled, neither setEnabled call runs.
        if (insertMethodAction != null && !insertMethodAction.isEnabled()){
            insertMethodAction.setEnabled(true);
            insertParameterAction.setEnabled(true);
        }
    }

    /**
     * Removes the key bindings of the "Insert Test Method" and "Insert Parameter" tools
     * and disables these tools.
     */

    public void disableContextualActions() {

        MJAbstractAction insertMethodAction = (MJAbstractAction) fToolSet.getAction(LiveEditTestsToolSet.TOOL_NAME_INSERT_TEST_METHOD);
        MJAbstractAction insertParameterAction = (MJAbstractAction) fToolSet.getAction(LiveEditTestsToolSet.TOOL_NAME_INSERT_PARAMETER);
        // Removes the same keystroke identifiers that enableContextualActions attached, so an
        // enable followed by a disable leaves the bindings as they were before.
        fKeyBinder.removeKeyBinding(INSERT_METHOD_KEYBINDING_ACTION_ID, insertMethodAction);
        fKeyBinder.removeKeyBinding(INSERT_PARAMETER_KEYBINDING_ACTION_ID, insertParameterAction);
        
        // Mirrors the enable path: both actions are disabled only when the Insert Test Method
        // action is currently enabled.
        if (insertMethodAction != null && insertMethodAction.isEnabled()){
            insertMethodAction.setEnabled(false);
            insertParameterAction.setEnabled(false);
        }
    }

    @Override
    public TSToolSet getTSToolSet() {
        // Returns the tool set given at construction, which holds the actions installed by
        // setupActions.
        return fToolSet;
    }
}
