/*
 * Builds and owns an editor's Swing actions, assembles them into menu bars, toolbars and a context
 * menu, and binds their key strokes in a text pane. Actions shared by all editors live in static
 * fields that the static initializer creates once. Each instance creates its own per-document
 * actions and takes text-editing actions from the pane passed to createSyntaxTextPaneActions.
 * Callers attach Observers through the set...Observer methods and switch actions on or off through
 * the enable... methods as the document changes. Key strokes come from an XML scheme loaded into
 * KeyBindingRegistry, and a static list of live instances lets a reload remove and re-add every
 * instance's keystroke mappings.
 */
package com.mathworks.mde.editor;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingCollection;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Package-private. The constructor adds each instance to sActionManagers, and only cleanup removes
 * it, so an instance not cleaned up stays reachable from that static list and loadKeyBindings
 * keeps rewriting its input maps.
 */
class ActionManager
{
    /**
     * Context name used in two places: as the ActionContext of the close actions, and as the only
     * context under which removeBinding and addBinding look up a command's strokes in
     * KeyBindingRegistry.
     */
    static final String EDITOR_CONTEXT = "MATLAB Editor";
    /**
     * Resource bundle for every menu label, tooltip and label pattern read here. It is initialised
     * before the static block in text order, so updateMLintActions can already use it when the
     * static block calls it.
     */
    private static ResourceBundle sRes = EditorApplication.getSRes();

    // All of these actions should always be defined.
    private MJAbstractAction fCloseFileAction = createCloseFileAction();
    /**
     * Created once in initializeStaticActions and shared by every editor's menu bar, the group
     * menu bar and both kinds of toolbar, so its state and observer are common to all of them.
     */
    private static MJAbstractAction sNewFileAction;
    private static MJAbstractAction sOpenAction;
    /**
     * Instance field initializers like this one run before the constructor body. They can read
     * sHaveMatlab because the static initializer has finished setting it before any instance
     * exists.
     */
    private MJAbstractAction fSaveAction = EditorAction.SAVE.createAction(sHaveMatlab);
    private MJAbstractAction fSaveAsAction = EditorAction.SAVE_AS.createAction(sHaveMatlab);
    // These actions can be null, with the menu items removed if so.
    private MJAbstractAction fUndoAction;
    /**
     * This and the other text-editing actions without an initializer are copied from the pane in
     * createSyntaxTextPaneActions. They stay null until then, and the menu and toolbar builders
     * skip them while null.
     */
    private MJAbstractAction fRedoAction;
    private MJAbstractAction fGotoAction = EditorAction.GOTO.createAction(sHaveMatlab);
    private MJAbstractAction fCommentAction;
    private MJAbstractAction fUncommentAction;
    private MJAbstractAction fIndentAction;
    private MJAbstractAction fUnindentAction;
    private MJAbstractAction fEvalSelAction = EditorAction.EVALUATE_SELECTION.createAction(sHaveMatlab);
    private MJAbstractAction fOpenSelAction = EditorAction.OPEN_SELECTION.createAction(sHaveMatlab);
    private MJAbstractAction fHelpSelAction = EditorAction.HELP_ON_SELECTION.createAction(sHaveMatlab);
    private MJAbstractAction fPrintSelAction = EditorAction.PRINT_SELECTION.createAction(sHaveMatlab);
    private MJAbstractAction fMergeCommentsAction = EditorAction.MERGE_COMMENTS.createAction(sHaveMatlab);
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fSelectAllAction;
    private MJAbstractAction fDeleteAction;;
    private MJAbstractAction fFunctionMenuAction = EditorAction.FUNCTION_MENU.createAction(sHaveMatlab);
    private MJAbstractAction fToggleBookmarkAction = EditorAction.TOGGLE_BOOKMARK.createAction(sHaveMatlab);
    private MJAbstractAction fNextBookmarkAction;
    private MJAbstractAction fPrevBookmarkAction = EditorAction.PREVIOUS_BOOKMARK.createAction(sHaveMatlab);
    private MJAbstractAction fSmartIndentAction;
    private MJAbstractAction fGoUntilAction;
    private MJAbstractAction fToggleBreakpointAction;
    private MJAbstractAction fEnableBreakpointAction;
    private MJAbstractAction fConditionBreakpointAction;
    private MJAbstractAction fPrintAction;
    private MJAbstractAction fPageSetupAction;
    /**
     * One action serves both the Debug menu and the toolbar. setGoMenuLabel switches its name and
     * tooltip between the continue, save-and-run and run texts.
     */
    private MJAbstractAction fGoAction;
    private MJAbstractAction fCodepadEvalCellAction;
    private MJAbstractAction fCodepadEvalCellAdvanceAction;
    private MJAbstractAction fCodepadEvalFileAction;
    private MJAbstractAction fCodepadNextAction;
    private MJAbstractAction fCodepadPrevAction;
    private MJAbstractAction fCodepadPublishHTMLAction;
    private MJAbstractAction fCodepadPublishWordAction;
    private MJAbstractAction fCodepadPublishXMLAction;
    private MJAbstractAction fCodepadPublishPPTAction;
    private MJAbstractAction fCodepadPublishLatexAction;
    private MJAbstractAction fCodepadPublishDefaultAction;
    /**
     * Not produced by EditorAction. createMenuBar builds it only when the default publish action
     * exists, and its actionPerformed is empty. It only carries the Publish submenu's text, which
     * setDirtyDependentLabels switches between the publish and save-and-publish strings.
     */
    private MJAbstractAction fCodepadPublishSubmenuAction;
    private MJAbstractAction fCodepadPlusAction;
    private MJAbstractAction fCodepadMinusAction;
    private MJAbstractAction fCodepadMultiplyAction;
    private MJAbstractAction fCodepadDivideAction;
    private MJAbstractAction fCodepadIncreaseAddAction;
    private MJAbstractAction fCodepadDecreaseAddAction;
    private MJAbstractAction fCodepadIncreaseMultAction;
    private MJAbstractAction fCodepadDecreaseMultAction;
    private MJAbstractAction fCodepadAddDividerAction;
    private MJAbstractAction fCodepadCreateCellAction;
    private MJAbstractAction fCodepadCellTitleAction;
    private MJAbstractAction fCodepadCreateTitleAction;
    private MJAbstractAction fCodepadDescriptiveTextAction;
    private MJAbstractAction fCodepadBoldTextAction;
    private MJAbstractAction fCodepadItalicTextAction;
    private MJAbstractAction fCodepadMonoTextAction;
    private MJAbstractAction fCodepadBulletListAction;
    private MJAbstractAction fCodepadPreformattedAction;
    private MJAbstractAction fCodepadTexEqAction;
    private MJAbstractAction fCodepadDemoAction;
    private MJAbstractAction fMLintAction;
    private MJAbstractAction fProfilerAction;
    private MJAbstractAction fDependencyAction;
    private MJAbstractAction fFindSelAction;
    private MJAbstractAction fFindSelBackAction;
    // Shared actions referenced from a menu.
    private static MJAbstractAction sCloseGroupAction;
    private static MJAbstractAction sSaveAllAction;
    private static MJAbstractAction sCodepadModeAction;
    private static MJAbstractAction sFindAgainAction;
    private static MJAbstractAction sFindAgainBackAction;
    private static MJAbstractAction sFindAction;
    private static MJAbstractAction sFindFilesAction;
    private MJAbstractAction fToUpperCaseAction;
    private MJAbstractAction fToLowerCaseAction;
    private MJAbstractAction fReverseCaseAction;
    /**
     * Toggle actions whose selected state, label and enabled state follow the active
     * MLintConfiguration. updateMLintActions rewrites them at class initialisation and on every
     * configuration change.
     */
    private static MJAbstractAction sShowDeploymentMLintMessages;
    private static MJAbstractAction sShowEmlMLintMessages;
    // Referenced from a menu, but owned by the SplitScreenPanel
    private JMenu fSplitScreenContextMenu;
    /**
     * Given by the caller of createSyntaxTextPaneActions. When it is null, createMenuBar builds no
     * Window menu.
     */
    private JMenu fSplitScreenMenuBar;
    /**
     * These actions' strokes are bound in the original input map together with the find actions.
     * That map stays in the lookup chain as the codepad map's parent, so these strokes keep
     * working in codepad mode.
     */
    private MJAbstractAction[] fSplitScreenActions;
    /**
     * Both jump actions come from the pane and appear in the Go menu and on the main toolbar.
     */
    private MJAbstractAction fNextJumpAction;
    private MJAbstractAction fPrevJumpAction;
    
    // True if running non-standalone.
    private static boolean sHaveMatlab;

    // Toolbar components, exposed through getters.
    private Component fToolbarFunctionComponent;
    /**
     * Holds the button createCodepadToolbar made for the cell-title action. It is null before that
     * method runs, or when that action is null.
     */
    private Component fToolbarCellTitleComponent;
    private Component fToolbarCodepadDemoComponent;

    // The input map in use when in codepad mode.  This map is used only while the codepad is active and
    // marshals the enabling and disabling behavior.
    private MInputMap fCodepadInputMap;
    // The input map that came with the text area.  This map is normally used except when the codepad is
    // active.  When the codepad is active, this map acts as the parent of the codepadInputMap.
    private MInputMap fOriginalInputMap;
    // the SyntaxTextPane
    private STPInterface fComponent;    
    
    /**
     * Holds every live instance: the constructor adds it last and cleanup removes it, and
     * loadKeyBindings walks the list to refresh mappings. Static initialisers run in text order,
     * so this list exists before the static block's loadKeyBindings iterates it. Placed below that
     * block, it would still be null there.
     */
    private static List sActionManagers = new ArrayList();
    
    /**
     * sHaveMatlab is set first because every createAction call in initializeStaticActions passes
     * it. The instance field initializers also read it, and they run only after this block has
     * completed.
     */
    static
    {
        // The flag is true exactly when EditorApplication is not standalone, and showMatlabItems
        // returns it unchanged.
        setHaveMatlab(!EditorApplication.isStandalone());
        initializeStaticActions();
    }

    /**
     * Returns the shared action for seven commands, matched by identity against the EditorAction
     * constants. Any other command returns null, including CODEPAD_MODE and the two MLint toggles,
     * which have static fields of their own.
     */
    static MJAbstractAction getSharedAction(EditorAction command)
    {
        if (command == EditorAction.FIND_AGAIN) return sFindAgainAction;
        if (command == EditorAction.FIND_AGAIN_BACK) return sFindAgainBackAction;
        if (command == EditorAction.FIND) return sFindAction;
        if (command == EditorAction.FIND_FILES) return sFindFilesAction;
        if (command == EditorAction.NEW) return sNewFileAction;
        if (command == EditorAction.OPEN) return sOpenAction;
        if (command == EditorAction.SAVE_ALL) return sSaveAllAction;
        return null;
    }

    /**
     * Creates the shared actions once per class load. The MLint toggles exist before the
     * configuration listener is registered and before the first updateMLintActions call, which
     * writes to them. loadKeyBindings runs last, while sActionManagers is still empty, so at that
     * point it only fills the registry.
     */
    private static void initializeStaticActions()
    {
        // overide global context to edit context for central accelerators
        sCloseGroupAction = createCloseGroupAction();
        sNewFileAction = EditorAction.NEW.createAction(sHaveMatlab);
        sOpenAction = EditorAction.OPEN.createAction(sHaveMatlab);
        sSaveAllAction = EditorAction.SAVE_ALL.createAction(sHaveMatlab);
        sCodepadModeAction = EditorAction.CODEPAD_MODE.createAction(sHaveMatlab);
        sFindAgainAction = EditorAction.FIND_AGAIN.createAction(sHaveMatlab);
        sFindAgainBackAction = EditorAction.FIND_AGAIN_BACK.createAction(sHaveMatlab);
        sFindAction = EditorAction.FIND.createAction(sHaveMatlab);
        sFindFilesAction = EditorAction.FIND_FILES.createAction(sHaveMatlab);
        sShowDeploymentMLintMessages = EditorAction.SHOW_MLINT_DEPLOYMENT.createAction(sHaveMatlab);
        sShowEmlMLintMessages = EditorAction.SHOW_MLINT_EML.createAction(sHaveMatlab);
        
        // Re-runs updateMLintActions on each configuration change, so the toggle labels, checks
        // and enabled states follow the preferences.
        MLintPrefsUtils.addConfigurationListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e)
            {
                updateMLintActions();
            }
        });
        // Brings the toggles in line with the configuration that is active at start-up.
        updateMLintActions();
        
        // Fills KeyBindingRegistry before any instance exists, so the first instance's addBinding
        // calls find the scheme's strokes.
        loadKeyBindings();
    }
    
    /**
     * Builds the close-group action as a desktop child action tagged CLOSE_GROUP. The editor
     * context and command name are stored before registerAccelerator is called, so they are set
     * when registration runs.
     */
    private static MJAbstractAction createCloseGroupAction()
    {
        DTChildAction action = new DTChildAction(DTMenuMergeTag.CLOSE_GROUP);
        action.putValue("ActionContext", EDITOR_CONTEXT);
        action.putValue(Action.ACTION_COMMAND_KEY, "CloseEditorGroup");
        action.registerAccelerator();
        return action;
    }
    
    /**
     * Creates the per-instance actions, any of which the rest of the class treats as possibly
     * null. It then reloads the key bindings, so a scheme changed in preferences since the last
     * load reaches all earlier editors. Only after that does it add itself to the list.
     */
    ActionManager()
    {
        fNextBookmarkAction = EditorAction.NEXT_BOOKMARK.createAction(sHaveMatlab);
        fGoUntilAction = EditorAction.GO_UNTIL.createAction(sHaveMatlab);
        fToggleBreakpointAction = EditorAction.TOGGLE_BREAKPOINT.createAction(sHaveMatlab);
        fEnableBreakpointAction = EditorAction.ENABLE_BREAKPOINT.createAction(sHaveMatlab);
        fConditionBreakpointAction = EditorAction.CONDITIONAL_BREAKPOINT.createAction(sHaveMatlab);
        fPrintAction = EditorAction.PRINT.createAction(sHaveMatlab);
        fPageSetupAction = EditorAction.PAGE_SETUP.createAction(sHaveMatlab);
        fGoAction = EditorAction.GO.createAction(sHaveMatlab);
        fCodepadEvalCellAction = EditorAction.CODEPAD_EVALUATE_CELL.createAction(sHaveMatlab);
        fCodepadEvalCellAdvanceAction = EditorAction.CODEPAD_EVALUATE_CELL_ADVANCE.createAction(sHaveMatlab);
        fCodepadEvalFileAction = EditorAction.CODEPAD_EVALUATE_FILE.createAction(sHaveMatlab);
        fCodepadNextAction = EditorAction.CODEPAD_NEXT_CELL.createAction(sHaveMatlab);
        fCodepadPrevAction = EditorAction.CODEPAD_PREVIOUS_CELL.createAction(sHaveMatlab);
        fCodepadPublishHTMLAction = EditorAction.CODEPAD_PUBLISH_HTML.createAction(sHaveMatlab);
        fCodepadPublishWordAction = EditorAction.CODEPAD_PUBLISH_WORD.createAction(sHaveMatlab);
        fCodepadPublishXMLAction = EditorAction.CODEPAD_PUBLISH_XML.createAction(sHaveMatlab);
        fCodepadPublishPPTAction = EditorAction.CODEPAD_PUBLISH_PPT.createAction(sHaveMatlab);
        fCodepadPublishLatexAction = EditorAction.CODEPAD_PUBLISH_LATEX.createAction(sHaveMatlab);
        fCodepadPublishDefaultAction = EditorAction.CODEPAD_PUBLISH_DEFAULT.createAction(sHaveMatlab);
        fCodepadPlusAction = EditorAction.CODEPAD_PLUS.createAction(sHaveMatlab);
        fCodepadMinusAction = EditorAction.CODEPAD_MINUS.createAction(sHaveMatlab);
        fCodepadMultiplyAction = EditorAction.CODEPAD_MULTIPLY.createAction(sHaveMatlab);
        fCodepadDivideAction = EditorAction.CODEPAD_DIVIDE.createAction(sHaveMatlab);
        fCodepadIncreaseAddAction = EditorAction.CODEPAD_INCREASE_ADD.createAction(sHaveMatlab);
        fCodepadDecreaseAddAction = EditorAction.CODEPAD_DECREASE_ADD.createAction(sHaveMatlab);
        fCodepadIncreaseMultAction = EditorAction.CODEPAD_INCREASE_MULT.createAction(sHaveMatlab);
        fCodepadDecreaseMultAction = EditorAction.CODEPAD_DECREASE_MULT.createAction(sHaveMatlab);
        fCodepadAddDividerAction = EditorAction.CODEPAD_ADD_DIVIDER.createAction(sHaveMatlab);
        fCodepadCreateCellAction = EditorAction.CODEPAD_CREATE_CELL.createAction(sHaveMatlab);
        fCodepadCellTitleAction = EditorAction.CODEPAD_SHOW_CELL_TITLES.createAction(sHaveMatlab);
        fCodepadCreateTitleAction = EditorAction.CODEPAD_CREATE_TITLE.createAction(sHaveMatlab);
        fCodepadDescriptiveTextAction = EditorAction.CODEPAD_DESCRIPTIVE_TEXT.createAction(sHaveMatlab);
        fCodepadBoldTextAction = EditorAction.CODEPAD_BOLD_TEXT.createAction(sHaveMatlab);
        fCodepadItalicTextAction = EditorAction.CODEPAD_ITALIC_TEXT.createAction(sHaveMatlab);
        fCodepadMonoTextAction = EditorAction.CODEPAD_MONO_TEXT.createAction(sHaveMatlab);
        fCodepadBulletListAction = EditorAction.CODEPAD_BULLET_LIST.createAction(sHaveMatlab);
        fCodepadPreformattedAction = EditorAction.CODEPAD_PREFORMATTED.createAction(sHaveMatlab);
        fCodepadTexEqAction = EditorAction.CODEPAD_TEX_EQUATION.createAction(sHaveMatlab);
        fCodepadDemoAction = EditorAction.CODEPAD_DEMO.createAction(sHaveMatlab);
        fMLintAction = EditorAction.MLINT.createAction(sHaveMatlab);
        fProfilerAction = EditorAction.PROFILER.createAction(sHaveMatlab);
        fDependencyAction = EditorAction.DEPENDENCY_REPORT.createAction(sHaveMatlab);
        fFindSelAction = EditorAction.FIND_SELECTION.createAction(sHaveMatlab);
        fFindSelBackAction = EditorAction.FIND_SELECTION_BACK.createAction(sHaveMatlab);

        // Runs before this instance is added to sActionManagers, so the reload refreshes earlier
        // instances only. This instance's input maps do not exist until addComponentActions in any
        // case.
        loadKeyBindings();
        sActionManagers.add(this);
    }
    
    /**
     * Called from a field initializer, so it runs before the constructor body. It follows the same
     * steps as createCloseGroupAction, with the CLOSE tag and its own command name.
     */
    private static MJAbstractAction createCloseFileAction()
    {
        DTChildAction action = new DTChildAction(DTMenuMergeTag.CLOSE);
        action.putValue("ActionContext", EDITOR_CONTEXT);
        action.putValue(Action.ACTION_COMMAND_KEY, "CloseFile");
        action.registerAccelerator();
        return action;
    }
    
    /**
     * Stops global key-binding reloads from touching this instance and drops the pane reference,
     * so enableCodepadActions no longer swaps the pane's input map. Mappings already installed in
     * the pane's input maps stay where they are.
     */
    void cleanup()
    {
        sActionManagers.remove(this);
        fComponent = null;
    }
    

    /**
     * Inserts a new map between the pane and its existing focused input map. Added bindings
     * therefore never modify the pane's own map, and unbound keys still fall through to it. The
     * codepad map, when wanted, sits above with the original map as parent. It is only created
     * here, and enableCodepadActions installs it.
     */
    private void createInputMaps(final STPInterface component, boolean useKeypadMap)
    {
        final InputMap parentInputMap = component.getInputMap(JComponent.WHEN_FOCUSED);

        fOriginalInputMap = new MInputMap();
        fOriginalInputMap.setParent(parentInputMap);
        component.setInputMap(JComponent.WHEN_FOCUSED, fOriginalInputMap);

        // useKeypadMap is false when every codepad input action is null. fCodepadInputMap then
        // stays null, and every later step that uses the codepad map is skipped.
        if (useKeypadMap) {
            fCodepadInputMap = new MInputMap();
            fCodepadInputMap.setParent(fOriginalInputMap);
        } else {
            fCodepadInputMap = null;
        }
    }
    
    // Add the non-menu item actions for the Editor.  These actions in turn contain the keystrokes used to
    // invoke the actions.
    private void addComponentActions(STPInterface component)
    {
        // Kept so that enableCodepadActions can later swap this pane's focused input map.
        fComponent = component;
        
        // Each action goes into the pane's action map under its ACTION_COMMAND_KEY. addBinding
        // maps strokes to that same key, and that shared key is what links a keystroke to its
        // action.
        ActionMap actionMap = fComponent.getActionMap();
        
        Action[] inputActions = getCodepadInputActions();
        // The maps are created before any action is stored or bound. Whether a codepad map exists
        // depends on at least one of the ten codepad input actions being non-null.
        createInputMaps(fComponent, inputActions.length > 0);
        for (int i = 0; i != inputActions.length; i++) {
            actionMap.put(inputActions[i].getValue(Action.ACTION_COMMAND_KEY), inputActions[i]);
        }
        
        inputActions = getEditorInputActions();
        for (int i = 0; i != inputActions.length; i++) {
            actionMap.put(inputActions[i].getValue(Action.ACTION_COMMAND_KEY), inputActions[i]);
        }

        // Binding is left until both maps exist and every input action is in the action map.
        addComponentInputMappings();
        
    }

    /**
     * Undoes addComponentInputMappings using the strokes currently in the registry, so it must run
     * before the registry changes. Run after a change, it would remove the new strokes and leave
     * the old ones bound. Each map is skipped while null, as happens before addComponentActions.
     */
    private void removeComponentInputMappings()
    {
        if (fCodepadInputMap != null) {
            Action[] inputActions = getCodepadInputActions();
            for (int i = 0; i != inputActions.length; i++) {
                removeBinding(fCodepadInputMap, inputActions[i]);
            }
        }
        
        if (fOriginalInputMap != null) {
            Action[] inputActions = getEditorInputActions();
            for (int i = 0; i != inputActions.length; i++) {
                removeBinding(fOriginalInputMap, inputActions[i]);
            }
        }
    }
    
    /**
     * Removes every stroke the registry lists for the action's command in the editor context. A
     * null action does nothing. List entries of fStrokeList become a KeyStroke array and are
     * removed as one multi-key entry of the MInputMap. Entries that are neither a KeyStroke nor a
     * List are ignored.
     */
    private void removeBinding(MInputMap inputMap, Action action)
    {
        if (null != action) {
            String command = (String)action.getValue(Action.ACTION_COMMAND_KEY);
            KeyBinding binding = KeyBindingRegistry.getInstance().getBindingFor(command, EDITOR_CONTEXT);
            // binding is dereferenced directly, so each command passed here needs a registry entry
            // under EDITOR_CONTEXT.
            Iterator it = binding.fStrokeList.iterator();
            while (it.hasNext()) {
                Object key = it.next();
                if (key instanceof KeyStroke) {
                    inputMap.remove((KeyStroke)key);
                } else if (key instanceof List) {
                    inputMap.remove( (KeyStroke[])(((List)key).toArray(new KeyStroke[0])));
                }  
            }
        }
    }
    
    /**
     * Binds the codepad strokes into the codepad map, and the find and split-screen strokes into
     * the original map. Because the original map is the codepad map's parent, a stroke bound in
     * both resolves to the codepad action while codepad mode is on.
     */
    private void addComponentInputMappings()
    {
        if (fCodepadInputMap != null) {
            Action[] actions = getCodepadInputActions();
            for (int i = 0; i != actions.length; i++) {
                addBinding(fCodepadInputMap, actions[i]);
            }
        }
        
        if (fOriginalInputMap != null) {
            Action[] actions = getEditorInputActions();
            for (int i = 0; i != actions.length; i++) {
                addBinding(fOriginalInputMap, actions[i]);
            }
        } 
    }
    
    /**
     * Collects the ten codepad actions that take key strokes, skipping nulls, so the result has
     * between zero and ten elements. An empty result means createInputMaps builds no codepad map.
     */
    private Action[] getCodepadInputActions()
    {
        List inputActions = new LinkedList();
        addToList(fCodepadPrevAction, inputActions);
        addToList(fCodepadNextAction, inputActions);
        addToList(fCodepadIncreaseAddAction, inputActions);
        addToList(fCodepadDecreaseAddAction, inputActions);
        addToList(fCodepadIncreaseMultAction, inputActions);
        addToList(fCodepadDecreaseMultAction, inputActions);
        addToList(fCodepadPlusAction, inputActions);
        addToList(fCodepadMinusAction, inputActions);
        addToList(fCodepadMultiplyAction, inputActions);
        addToList(fCodepadDivideAction, inputActions);
        return (Action[])inputActions.toArray(new Action[0]);
    }
    
    /**
     * Collects the five find actions plus any split-screen actions, skipping nulls. The array is
     * rebuilt on every call, so the removal and re-adding in loadKeyBindings use whatever
     * split-screen actions are set at that moment.
     */
    private Action[] getEditorInputActions()
    {
        List inputActions = new LinkedList();
        addToList(fFindSelBackAction, inputActions);
        addToList(fFindSelAction, inputActions);
        addToList(sFindAction, inputActions);
        addToList(sFindAgainBackAction, inputActions);
        addToList(sFindAgainAction, inputActions);
        // Null until createSyntaxTextPaneActions stores the split-screen actions. Before that,
        // only the find actions are collected.
        if (fSplitScreenActions != null) {
            for (int i = 0; i != fSplitScreenActions.length; i++) {
                addToList(fSplitScreenActions[i], inputActions);
            }
        }
        return (Action[])inputActions.toArray(new Action[0]);
    }
    
    private static void addToList(Action a, List list)
    {
        if (a != null) {
            list.add(a);
        }
    }
    
    /**
     * Mirrors removeBinding: each stroke or stroke list in the action's registry entry is mapped
     * to the action's command key. InputMap.put replaces any earlier value for the same key, so
     * re-adding after a reload does not leave duplicates.
     */
    private void addBinding(MInputMap inputMap, Action action)
    {
        if (null != action) {
            String command = (String)action.getValue(Action.ACTION_COMMAND_KEY);
            KeyBinding binding = KeyBindingRegistry.getInstance().getBindingFor(command, EDITOR_CONTEXT);
            Iterator it = binding.fStrokeList.iterator();
            while (it.hasNext()) {
                Object key = it.next();
                if (key instanceof KeyStroke) {
                    // The map stores the command name, not the action. The pane's action map
                    // resolves the name to the action when the key is pressed.
                    inputMap.put((KeyStroke)key, action.getValue(Action.ACTION_COMMAND_KEY));   
                } else if (key instanceof List) {
                    inputMap.put( (KeyStroke[])(((List)key).toArray(new KeyStroke[0])), action.getValue(Action.ACTION_COMMAND_KEY)); 
                }                
            }
        }
    }   
   
    // Takes the text actions from the given text pane and installs the input actions on it.
    void createSyntaxTextPaneActions(final STPInterface component,
                              final JMenu splitScreenMenuBar, final JMenu splitScreenContextMenu,
                              final MJAbstractAction[] splitScreenActions)
    {
        // Copies the pane's text actions into fields that the menu, toolbar and context-menu
        // builders read later. Any action the pane returns as null is left out of all of them.
        fCutAction = component.getCutAction();
        fCopyAction = component.getCopyAction();
        fPasteAction = component.getPasteAction();
        
        fIndentAction = component.getIndentAction();
        fUnindentAction = component.getUnindentAction();
        fSmartIndentAction = component.getSmartIndentAction();
        fUndoAction = component.getUndoAction();
        fRedoAction = component.getRedoAction();
        
        fSelectAllAction = component.getSelectAllAction();
        fDeleteAction = component.getDeleteAction();
        
        fCommentAction = component.getCommentAction();
        fUncommentAction = component.getUncommentAction();
        
        fToUpperCaseAction = component.getToUpperCaseAction();
        fToLowerCaseAction = component.getToLowerCaseAction();
        fReverseCaseAction = component.getReverseCaseAction();
        
        // The split-screen parts are stored before addComponentActions because
        // getEditorInputActions reads fSplitScreenActions while binding keys. Stored later, those
        // actions would get no strokes until the next loadKeyBindings.
        fSplitScreenMenuBar = splitScreenMenuBar;
        fSplitScreenContextMenu = splitScreenContextMenu;
        fSplitScreenActions = splitScreenActions;
        
        fNextJumpAction = component.getNextJumpAction();
        fPrevJumpAction = component.getPrevJumpAction();

        // Must be the last step, since it binds every field assigned above.
        addComponentActions(component);
    }
    
    /**
     * Static because the open action is shared, so the observer is attached to the single action
     * every editor window uses.
     */
    static void setOpenObserver(Observer observer)
    {
        setObserver(sOpenAction, observer);
    }
    
    static void setNewFileObserver(Observer observer)
    {
        setObserver(sNewFileAction, observer);
    }
    
    static void setSaveAllObserver(Observer observer)
    {
        setObserver(sSaveAllAction, observer);
    }

    static void setCodepadModeObserver(Observer observer)
    {
        setObserver(sCodepadModeAction, observer);
    }

    /**
     * Per-instance counterpart: only this editor's action gets the observer. If the action was not
     * created, setObserver ignores it and no observer is attached.
     */
    void setCodepadEvalCellObserver(Observer observer)
    {
        setObserver(fCodepadEvalCellAction, observer);
    }
    
    void setCodepadEvalCellAdvanceObserver(Observer observer)
    {
        setObserver(fCodepadEvalCellAdvanceAction, observer);
    }
    
    void setCodepadEvalFileObserver(Observer observer)
    {
        setObserver(fCodepadEvalFileAction, observer);
    }
    
    void setCodepadNextCellObserver(Observer observer)
    {
        setObserver(fCodepadNextAction, observer);
    }
    
    void setCodepadPrevCellObserver(Observer observer)
    {
        setObserver(fCodepadPrevAction, observer);
    }
    
    void setCodepadPublishHTMLObserver(Observer observer)
    {
        setObserver(fCodepadPublishHTMLAction, observer);
    }
    
    void setCodepadPublishXMLObserver(Observer observer)
    {
        setObserver(fCodepadPublishXMLAction, observer);
    }
    
    void setCodepadPublishPPTObserver(Observer observer)
    {
        setObserver(fCodepadPublishPPTAction, observer);
    }

    void setCodepadPublishLatexObserver(Observer observer)
    {
        setObserver(fCodepadPublishLatexAction, observer);
    }
    
    void setCodepadPublishWordObserver(Observer observer)
    {
        setObserver(fCodepadPublishWordAction, observer);
    }
    
    void setCodepadPublishDefaultObserver(Observer observer)
    {
        setObserver(fCodepadPublishDefaultAction, observer);
    }
    
    void setCodepadPlusObserver(Observer observer)
    {
        setObserver(fCodepadPlusAction, observer);
    }
    
    void setCodepadMinusObserver(Observer observer)
    {
        setObserver(fCodepadMinusAction, observer);
    }
    
    void setCodepadMultiplyObserver(Observer observer)
    {
        setObserver(fCodepadMultiplyAction, observer);
    }
    
    void setCodepadDivideObserver(Observer observer)
    {
        setObserver(fCodepadDivideAction, observer);
    }
    
    void setCodepadIncreaseAddObserver(Observer observer)
    {
        setObserver(fCodepadIncreaseAddAction, observer);
    }
    
    void setCodepadDecreaseAddObserver(Observer observer)
    {
        setObserver(fCodepadDecreaseAddAction, observer);
    }
    
    void setCodepadIncreaseMultObserver(Observer observer)
    {
        setObserver(fCodepadIncreaseMultAction, observer);
    }
    
    void setCodepadDecreaseMultObserver(Observer observer)
    {
        setObserver(fCodepadDecreaseMultAction, observer);
    }
    
    void setCodepadAddDividerObserver(Observer observer)
    {
        setObserver(fCodepadAddDividerAction, observer);
    }

    void setCodepadCreateCellObserver(Observer observer)
    {
        setObserver(fCodepadCreateCellAction, observer);
    }

    void setCodepadCellTitleObserver(Observer observer)
    {
        setObserver(fCodepadCellTitleAction, observer);
    }

    void setCodepadCreateTitleObserver(Observer observer)
    {
        setObserver(fCodepadCreateTitleAction, observer);
    }

    void setCodepadDescriptiveTextObserver(Observer observer)
    {
        setObserver(fCodepadDescriptiveTextAction, observer);
    }

    void setCodepadBoldTextObserver(Observer observer)
    {
        setObserver(fCodepadBoldTextAction, observer);
    }

    void setCodepadItalicTextObserver(Observer observer)
    {
        setObserver(fCodepadItalicTextAction, observer);
    }

    void setCodepadMonospacedTextObserver(Observer observer)
    {
        setObserver(fCodepadMonoTextAction, observer);
    }

    void setCodepadBulletListObserver(Observer observer)
    {
        setObserver(fCodepadBulletListAction, observer);
    }

    void setCodepadPreformattedObserver(Observer observer)
    {
        setObserver(fCodepadPreformattedAction, observer);
    }

    void setCodepadTexEqObserver(Observer observer)
    {
        setObserver(fCodepadTexEqAction, observer);
    }

    void setCodepadDemoObserver(Observer observer)
    {
        setObserver(fCodepadDemoAction, observer);
    }
    
    /**
     * The save action exists from field initialisation, so this can be called before
     * createSyntaxTextPaneActions.
     */
    void setSaveObserver(Observer observer)
    {
        setObserver(fSaveAction, observer);
    }
    
    void setSaveAsObserver(Observer observer)
    {
        setObserver(fSaveAsAction, observer);
    }
    
    /**
     * The find-in-files action is shared, so this observer serves every editor at once.
     */
    static void setFindFilesObserver(Observer observer)
    {
        setObserver(sFindFilesAction, observer);
    }
    
    static void setFindObserver(Observer observer)
    {
        setObserver(sFindAction, observer);
    }
    
    static void setFindAgainObserver(Observer observer)
    {
        setObserver(sFindAgainAction, observer);
    }
    
    static void setFindAgainBackObserver(Observer observer)
    {
        setObserver(sFindAgainBackAction, observer);
    }

    /**
     * Attached to the shared EML toggle, whose checked state updateMLintActions keeps in line with
     * the configuration.
     */
    static void setShowEmlMLintMessagesObserver(Observer observer)
    {
        setObserver(sShowEmlMLintMessages, observer);
    }
    
    /**
     * Reads the selected state, which updateMLintActions sets from the active configuration's EML
     * category.
     */
    static boolean isEmlMLintMessagesSelected()
    {
        return sShowEmlMLintMessages.isSelected();
    }
    
    static void setShowDeploymentMLintMessagesObserver(Observer observer)
    {
        setObserver(sShowDeploymentMLintMessages, observer);
    }
    
    static boolean isDeploymentMLintMessagesSelected()
    {
        return sShowDeploymentMLintMessages.isSelected();
    }

    /**
     * Derives the configuration name used in both toggle labels. It is the DEFAULT_SETTINGS text
     * when the active file equals the default settings file, and otherwise the file's bare name: a
     * configuration stored at dir/team.txt gives team.txt. Each toggle is checked from its
     * category and disabled for a read-only configuration.
     */
    private static void updateMLintActions()
    {
        MLintConfiguration configuration = MLintPrefsUtils.getActiveConfiguration();
        final String configName;
        // Compares the File objects with equals, so another path to the same file does not count
        // as the default.
        if(configuration.getFile().equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE))
            configName = MLintPrefsUtils.DEFAULT_SETTINGS;
        else
            configName = configuration.getFile().getName();
        if(sShowDeploymentMLintMessages != null) {
            sShowDeploymentMLintMessages.setSelected(configuration.isCategoryEnabled("MCC", false));
            final String labelPattern = sRes.getString("menuitem.Tools.MLint.ShowDeployment");
            // MessageFormat substitutes configName for the pattern's argument 0.
            final String menuItemLabel = MessageFormat.format(labelPattern, new String[] { configName });
            sShowDeploymentMLintMessages.setName(menuItemLabel);
            // For a read-only configuration the toggle is disabled, but its checked state is still
            // copied from the category above.
            sShowDeploymentMLintMessages.setEnabled(!configuration.isReadOnly());
        }
        // Unlike the deployment toggle above, the EML toggle is used without a null check.
        sShowEmlMLintMessages.setSelected(configuration.isCategoryEnabled("EML", false));
        final String emlLabelPattern = sRes.getString("menuitem.Tools.MLint.ShowEml");
        final String emlMenuItemLabel = MessageFormat.format(emlLabelPattern, new String[] { configName });
        sShowEmlMLintMessages.setName(emlMenuItemLabel);
        sShowEmlMLintMessages.setEnabled(!configuration.isReadOnly());
    }
    
    
    void setFindSelObserver(Observer observer)
    {
        setObserver(fFindSelAction, observer);
    }
    
    void setFindSelBackObserver(Observer observer)
    {
        setObserver(fFindSelBackAction, observer);
    }

    void setGotoObserver(Observer observer)
    {
        setObserver(fGotoAction, observer);
    }
    
    void setEvalSelObserver(Observer observer)
    {
        setObserver(fEvalSelAction, observer);
    }
    
    void setOpenSelObserver(Observer observer)
    {
        setObserver(fOpenSelAction, observer);
    }
    
    void setPrintSelObserver(Observer observer)
    {
        setObserver(fPrintSelAction, observer);
    }
    
    void setHelpSelObserver(Observer observer)
    {
        setObserver(fHelpSelAction, observer);
    }
    
    void setMergeCommentsObserver(Observer observer)
    {
        setObserver(fMergeCommentsAction, observer);
    }
    
    void setFunctionMenuObserver(Observer observer)
    {
        setObserver(fFunctionMenuAction, observer);
    }
    
    void setToggleBookmarkObserver(Observer observer)
    {
        setObserver(fToggleBookmarkAction, observer);
    }
    
    void setNextBookmarkObserver(Observer observer)
    {
        setObserver(fNextBookmarkAction, observer);
    }
    
    void setPrevBookmarkObserver(Observer observer)
    {
        setObserver(fPrevBookmarkAction, observer);
    }
    
    void setGoUntilObserver(Observer observer)
    {
        setObserver(fGoUntilAction, observer);
    }
    
    void setMLintObserver(Observer observer)
    {
        setObserver(fMLintAction, observer);
    }
    
    void setProfilerObserver(Observer observer)
    {
        setObserver(fProfilerAction, observer);
    }
    
    void setDependencyObserver(Observer observer)
    {
        setObserver(fDependencyAction, observer);
    }
    
    void setToggleBreakpointObserver(Observer observer)
    {
        setObserver(fToggleBreakpointAction, observer);
    }
    
    void setEnableBreakpointObserver(Observer observer)
    {
        setObserver(fEnableBreakpointAction, observer);
    }
    
    void setConditionBreakpointObserver(Observer observer)
    {
        setObserver(fConditionBreakpointAction, observer);
    }
    
    void setPrintObserver(Observer observer)
    {
        setObserver(fPrintAction, observer);
    }
    
    void setPageSetupObserver(Observer observer)
    {
        setObserver(fPageSetupAction, observer);
    }

    void setGoObserver(Observer observer)
    {
        setObserver(fGoAction, observer);
    }
    
    /**
     * Each non-null action passed here must be an EditorAction.ObservableAction, or the cast
     * throws ClassCastException. A null action is ignored without error.
     */
    private static void setObserver(MJAbstractAction action, Observer observer)
    {
        if (action != null) {
            ((EditorAction.ObservableAction)action).setObserver(observer);
        }
    }

    /**
     * Static because the save-all action is shared: enabling or disabling it affects every editor
     * window.
     */
    static void enableSaveAll(boolean enable)
    {
        enableAction(sSaveAllAction, enable);
    }
    
    void enableDebugDependentActions(boolean enable)
    {
        enableAction(fGoUntilAction, enable);
    }
    
    void enableDirtyDependentActions(boolean enable)
    {
        enableAction(fSaveAction, enable);
    }
    
    /**
     * Both find-again directions are shared actions, so this switches them for all editors
     * together.
     */
    static void enableFindAgainActions(boolean enable)
    {
        enableAction(sFindAgainAction, enable);
        enableAction(sFindAgainBackAction, enable);
    }

    /**
     * Switches the four actions that need a selection. Open-selection and help-on-selection are
     * not among them, so an empty selection leaves them as they were.
     */
    void enableSelectionDependentActions(boolean enable)
    {
        enableAction(fFindSelAction, enable);
        enableAction(fFindSelBackAction, enable);
        enableAction(fPrintSelAction, enable);
        enableAction(fEvalSelAction, enable);
    }
    
    /**
     * Switches the two cell actions in opposite directions. With enable true, create-cell is on
     * and add-divider is off, and false gives the reverse. Neither is checked against codepad mode
     * here.
     */
    void enableCodepadSelectionDependentActions(boolean enable)
    {
        enableAction(fCodepadCreateCellAction, enable);
        enableAction(fCodepadAddDividerAction, !enable);
    }
    
    /**
     * Switches run and the three report actions together, for documents where they apply or not.
     */
    void enableMFileDependentActions(boolean enable)
    {
        enableAction(fGoAction, enable);
        enableAction(fMLintAction, enable);
        enableAction(fProfilerAction, enable);
        enableAction(fDependencyAction, enable);
    }
    
    void enableMergeCommentsAction(boolean enable)
    {
        enableAction(fMergeCommentsAction, enable);
    }

    /**
     * Toggling, enabling and conditional breakpoints are always switched as one group.
     */
    void enableToggleBreakpointAction(boolean enable)
    {
        enableAction(fToggleBreakpointAction, enable);
        enableAction(fEnableBreakpointAction, enable);
        enableAction(fConditionBreakpointAction, enable);
    }
    
    /**
     * Next and previous bookmark follow the same flag, while toggle-bookmark is left as it was.
     */
    void enableBookmarkDependentCommands(boolean enable)
    {
        enableAction(fNextBookmarkAction, enable);
        enableAction(fPrevBookmarkAction, enable);
    }

    /**
     * If canPublishAndRun is false, every codepad action is disabled whatever enable says, and the
     * original input map is reinstalled. Publishing follows canPublishAndRun alone, so
     * enable=false with canPublishAndRun=true leaves all publish actions enabled.
     */
    void enableCodepadMFileActions(boolean enable, boolean canPublishAndRun, 
                                   boolean selection, boolean hasResults)
    {
        // selection and hasResults are passed through in both branches; only the enable flag
        // differs.
        if (canPublishAndRun) {
            enableCodepadActions(enable, selection, hasResults);
        } else {
            enableCodepadActions(false, selection, hasResults);
        }

        // Publish actions are switched after enableCodepadActions, which does not touch them.
        enableAction(fCodepadPublishHTMLAction, canPublishAndRun);
        enableAction(fCodepadPublishXMLAction, canPublishAndRun);
        enableAction(fCodepadPublishLatexAction, canPublishAndRun);
        enableAction(fCodepadPublishWordAction, canPublishAndRun);
        enableAction(fCodepadPublishPPTAction, canPublishAndRun);
        enableAction(fCodepadPublishDefaultAction, canPublishAndRun);
    }
    
    /**
     * Switches all codepad editing actions and swaps the pane's input map. Example: enable=true,
     * selection=false, hasResults=false turns on evaluation, navigation, the increase and decrease
     * actions and the text formatting actions, plus add-divider. Create-cell and the four
     * arithmetic actions stay off, and the codepad map is installed.
     */
    void enableCodepadActions(boolean enable, boolean selection, boolean hasResults)
    {
        enableAction(fCodepadEvalCellAction, enable);
        enableAction(fCodepadEvalCellAdvanceAction, enable);
        enableAction(fCodepadEvalFileAction, enable);
        enableAction(fCodepadNextAction, enable);
        enableAction(fCodepadPrevAction, enable);

        // The arithmetic actions need both codepad enabled and available results.
        enableAction(fCodepadPlusAction, enable && hasResults);
        enableAction(fCodepadMinusAction, enable && hasResults);
        enableAction(fCodepadMultiplyAction, enable && hasResults);
        enableAction(fCodepadDivideAction, enable && hasResults);
        
        enableAction(fCodepadIncreaseAddAction, enable);
        enableAction(fCodepadDecreaseAddAction, enable);
        enableAction(fCodepadIncreaseMultAction, enable);
        enableAction(fCodepadDecreaseMultAction, enable);
        
        // Exactly one of add-divider and create-cell is enabled while codepad is on: divider
        // without a selection, create-cell with one.
        enableAction(fCodepadAddDividerAction, enable && !selection);
        enableAction(fCodepadCreateCellAction, enable && selection);
        
        enableAction(fCodepadCellTitleAction, enable);
        enableAction(fCodepadCreateTitleAction, enable);
        enableAction(fCodepadDescriptiveTextAction, enable);
        enableAction(fCodepadBoldTextAction, enable);
        enableAction(fCodepadItalicTextAction, enable);
        enableAction(fCodepadMonoTextAction, enable);
        enableAction(fCodepadBulletListAction, enable);
        enableAction(fCodepadPreformattedAction, enable);
        enableAction(fCodepadTexEqAction, enable);

        // Installing the codepad map makes its strokes take effect, and unbound keys fall through
        // to its parent, the original map. Disabling restores the original map. Both swaps do
        // nothing before addComponentActions or after cleanup, while fComponent is null.
        if (enable) {
            if (fComponent != null && fCodepadInputMap != null) {
                fComponent.setInputMap(JComponent.WHEN_FOCUSED, fCodepadInputMap);
            }
        } else {
            if (fComponent != null && fOriginalInputMap != null) {
                fComponent.setInputMap(JComponent.WHEN_FOCUSED, fOriginalInputMap);
            }
        }
    }
    
    /**
     * Switches only the four arithmetic actions without the hasResults test of
     * enableCodepadActions. A later enableCodepadActions call overrides what this sets.
     */
    void enableCodepadValueActions(boolean enable)
    {
        enableAction(fCodepadPlusAction, enable);
        enableAction(fCodepadMinusAction, enable);
        enableAction(fCodepadMultiplyAction, enable);
        enableAction(fCodepadDivideAction, enable);
    }
    
    /**
     * Shared null-tolerant helper, so callers never need to know which optional actions were
     * created.
     */
    private static void enableAction(Action action, boolean enabled)
    {
        if (action != null) {
            action.setEnabled(enabled);
        }
    }
    
    // This method could potentially be called from a background thread, so do the actual work on the
    // EDT if need be.
    void setGoMenuLabel(final boolean debugMode, final boolean dirty)
    {
        // Debug mode takes precedence over the dirty state: debugMode=true with dirty=true still
        // gives the continue label and tooltip. The dirty flag matters only when debugMode is
        // false.
        Runnable runnable = new Runnable() {
            public void run() {
                if (fGoAction == null) {
                    return;
                }
                // fGoAction is read when the task runs, which on a background caller is later, on
                // the event thread.
                if (debugMode) {
                    fGoAction.setName(sRes.getString("menuitem.Debug.Continue"));
                    fGoAction.setTip(sRes.getString("tooltip.Continue"));
                } else if (dirty) {
                    fGoAction.setName(sRes.getString("menuitem.Debug.SaveandRun"));
                    fGoAction.setTip(sRes.getString("tooltip.SaveAndRun"));
                } else {
                    fGoAction.setName(sRes.getString("menuitem.Debug.Run"));
                    fGoAction.setTip(sRes.getString("tooltip.Run"));
                }
            }
        };
        
        // On the event thread the label changes before this method returns. From another thread
        // invokeLater queues it, and the caller returns first.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Label and tooltip text both come from CodepadUtils, which receives the dirty flag.
     */
    void setDefaultPublishLabel(boolean dirty)
    {
        if (fCodepadPublishDefaultAction != null) {
            fCodepadPublishDefaultAction.setName(CodepadUtils.getDefaultPublishMenuItemLabel(dirty));
            fCodepadPublishDefaultAction.setTip(CodepadUtils.getDefaultPublishToolTip(dirty));
        }
    }

    /**
     * With dirty true, the MLint, profiler and dependency actions and the Publish submenu get
     * their save-and variants, and false restores the plain texts. Each action is skipped while
     * null.
     */
    void setDirtyDependentLabels(boolean dirty)
    {
        if (fMLintAction != null) {
            if (dirty) {
                fMLintAction.setName(sRes.getString("menuitem.Tools.SaveandMLint"));
            } else {
                fMLintAction.setName(sRes.getString("menuitem.Tools.MLint"));
            }
        }
        
        if (fProfilerAction != null) {
            if (dirty) {
                fProfilerAction.setName(sRes.getString("menuitem.Debug.SaveAndProfiler"));
            } else {
                fProfilerAction.setName(sRes.getString("menuitem.Debug.Profiler"));
            }
        }
        
        if (fDependencyAction != null) {
            if (dirty) {
                fDependencyAction.setName(sRes.getString("menuitem.Debug.SaveAndDependency"));    
            } else {
                fDependencyAction.setName(sRes.getString("menuitem.Debug.Dependency")); 
            }
        }
        
        // fCodepadPublishSubmenuAction exists only after createMenuBar has run, so before that the
        // submenu label is not updated.
        if (fCodepadPublishSubmenuAction != null) {
            if (dirty) {
                fCodepadPublishSubmenuAction.setName(sRes.getString("menu.SaveAndPublish"));
            } else {
                fCodepadPublishSubmenuAction.setName(sRes.getString("menu.Publish"));
            }
        }
            
        // The same null test is repeated inside setDefaultPublishLabel.
        if (fCodepadPublishDefaultAction != null) {
            setDefaultPublishLabel(dirty);
        }
    }

    /**
     * Returns null when the resource is missing or unreadable, and reports both cases on standard
     * output instead of throwing. Only ClassNotFoundException from the Class.forName lookup leaves
     * the method.
     */
    private static KeyBindingCollection getKeybindingCollection(int mode) throws ClassNotFoundException
    {
        KeyBindingCollection keyBindings = null;
        // Resource names below are relative, so Class.getResource resolves them in this class's
        // package directory.
        Class cl = Class.forName("com.mathworks.mde.editor.ActionManager");
        URL url = null;

        // 1 selects the Windows scheme, 2 the Emacs scheme, anything else the Mac scheme.
        if (mode == 1) {
            url = cl.getResource("resources/WindowsKeybindings.xml");
        } else if (mode == 2) {
            url = cl.getResource("resources/EmacsKeybindings.xml");
        } else {
            url = cl.getResource("resources/MacKeybindings.xml");
        }
        
        // With no URL, keyBindings stays null and the caller keeps the registry as it was.
        if(url != null) {
            InputStream keyStream = null;
            try {
                keyStream = url.openStream();
                // The collection is parsed from the open stream. The finally block closes the
                // stream whether parsing returned or threw, and any failure while closing is
                // ignored.
                keyBindings = new KeyBindingCollection(keyStream);
            } catch (IOException ioe) {
                System.out.println("Could not load keybinding collection " + ioe.getMessage());
                ioe.printStackTrace();
            } finally {
                if (keyStream != null) {
                    try {
                        keyStream.close();
                    } catch (IOException ex) {
                        // ignore
                    } 
                }
            }
        } else {
            System.out.println("Could not find appropriate URL for keybinding XML file.");
        }

        return keyBindings;
    }
    
    /**
     * Reloads the scheme chosen in preferences and applies it to every live instance in three
     * steps. It removes all current mappings using the old registry contents, replaces the
     * registry, then re-adds mappings from the new contents. The static initializer and every
     * constructor call it.
     */
    static void loadKeyBindings() 
    {
        // The scheme is read fresh on each call, so a preference change takes effect at the next
        // load.
        int mode = EditorPrefsAccessor.getKeyBindingScheme();
        
        // Removal must come before the registry is replaced, because removeBinding finds the
        // strokes to remove in the registry.
        Iterator it = sActionManagers.iterator();
        while (it.hasNext()) {
            ((ActionManager)it.next()).removeComponentInputMappings();
        }
        
        KeyBindingCollection coll = null;
        try {
            coll = getKeybindingCollection(mode);
        } catch (Exception e) {
            // When the class lookup fails, the method returns here and the re-adding step below is
            // not reached.
            System.out.println("Could not find keybindings XML class: " + e.getMessage());
            return;
        }
        
        // With a null collection the registry keeps its contents, and the mappings removed above
        // are re-added from those same contents.
        if(coll != null) {
            KeyBinding[] bindingsSrc = coll.getAll();
            // bindingsDest holds one copy per loaded binding, with the same action key and context
            // but an empty two-slot stroke list. The copies are registered first and the loaded
            // bindings second, so the strokes the re-add step reads are the loaded ones.
            // coll.size() must match the length of getAll().
            KeyBinding[] bindingsDest = new KeyBinding[coll.size()];

            for (int i = 0; i != bindingsDest.length; i++) {
                bindingsDest[i] = new KeyBinding(bindingsSrc[i].fActionKey, bindingsSrc[i].fContext);
                bindingsDest[i].fStrokeList = new ArrayList(2);
            }
            // Keep this order: the second setBindings call is the one that leaves the scheme's
            // strokes in the registry.
            KeyBindingRegistry.getInstance().setBindings(bindingsDest);
            KeyBindingRegistry.getInstance().setBindings(bindingsSrc);
        }
        // Propagate the changes to all ActionManager instances.
        it = sActionManagers.iterator();
        while (it.hasNext()) {
            ((ActionManager)it.next()).addComponentInputMappings();
        }
    }
    
    /**
     * Renames the shared codepad-mode action, so the new text appears in every editor's Codepad
     * menu at once.
     */
    static void setCodepadEnableText(String text)
    {
        if (sCodepadModeAction != null) {
            sCodepadModeAction.setName(text);
        }
    }
    
    /**
     * Builds File, Edit, Text, Go and Tools menus, plus Debug and Codepad when sHaveMatlab is set
     * and Window when a split-screen menu was given. Merge tags are set on menus and actions so
     * they can be combined with desktop menus by tag. Each call replaces
     * fCodepadPublishSubmenuAction with a new action.
     */
    MJMenuBar createMenuBar(final MJMenu fileMenuExtra,
                            final MJMenu matlabToolsMenu,
                            final Action matlabToolsAction,
                            final MJMenu toolsMenuExtra)
    {
        MJMenuBar myMenuBar = new MJMenuBar();

        MJMenu fileMenu = new MJMenu();
        DTMenuMergeTag.FILE.setTag(fileMenu);
        MJMenu newMenu = new MJMenu();
        DTMenuMergeTag.NEW.setTag(newMenu);
        // A standalone editor lists New directly in File. Otherwise New sits in a submenu tagged
        // NEW.
        if (EditorApplication.isStandalone()) {
            addAction(fileMenu, sNewFileAction);
        } else {
            addAction(newMenu, sNewFileAction);
            fileMenu.add(newMenu);
        }
        // The shared New action is tagged on every call, in both branches, so the tag does not
        // depend on where the item sits.
        MLMenuMergeTag.NEW_MFILE.setTag(sNewFileAction);

        addAction(fileMenu, sOpenAction);
        DTMenuMergeTag.OPEN.setTag(sOpenAction);
        addAction(fileMenu, fOpenSelAction);
            
        addAction(fileMenu, fCloseFileAction);
        
        fileMenu.addSeparator();
        addAction(fileMenu, fSaveAction);
        DTMenuMergeTag.SAVE.setTag(fSaveAction);
        addAction(fileMenu, fSaveAsAction);

        addAction(fileMenu, sSaveAllAction);
        // The Publish entries appear only when the default publish action exists, since it is both
        // the File item and the condition for the submenu.
        if (fCodepadPublishDefaultAction != null) {
            addAction(fileMenu, fCodepadPublishDefaultAction);
            // The empty actionPerformed means choosing the submenu itself does nothing. The action
            // only supplies the text that setDirtyDependentLabels later changes.
            fCodepadPublishSubmenuAction = new MJAbstractAction(sRes.getString("menu.Publish")) {
                public void actionPerformed(ActionEvent evt) {}
            };
            MJMenu publishMenu = new MJMenu(fCodepadPublishSubmenuAction);
            fileMenu.add(publishMenu);
            addAction(publishMenu, fCodepadPublishHTMLAction);
            addAction(publishMenu, fCodepadPublishXMLAction);
            addAction(publishMenu, fCodepadPublishLatexAction);
            // fCodepadPublishWordAction and fCodepadPublishPPTAction are added only on Windows. On
            // other platforms they exist but appear in no menu.
            if (PlatformInfo.isWindows()) {
                addAction(publishMenu, fCodepadPublishWordAction);
                addAction(publishMenu, fCodepadPublishPPTAction);
            }
        }
        if (fileMenuExtra != null) {
            fileMenu.addSeparator();
            fileMenu.add(fileMenuExtra);
        }
        // A SAVE_WORKSPACE child action is added only when not standalone, with its
        // ACCELERATOR_KEY overridden by DTChildAction.NULL_VALUE.
        if (sHaveMatlab) {
            DTChildAction action = new DTChildAction(MLMenuMergeTag.SAVE_WORKSPACE);
            action.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);
            addAction(fileMenu, action);            
        }

        addAction(fileMenu, fPageSetupAction);
        DTMenuMergeTag.PAGE_SETUP.setTag(fPageSetupAction);
        addAction(fileMenu, fPrintAction);
        DTMenuMergeTag.PRINT.setTag(fPrintAction);
        addAction(fileMenu, fPrintSelAction);
        DTMenuMergeTag.PRINT_SELECTION.setTag(fPrintSelAction);

        myMenuBar.add(fileMenu);

        MJMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
        addAction(editMenu, fUndoAction);
        DTMenuMergeTag.UNDO.setTag(fUndoAction);
        addAction(editMenu, fRedoAction);
        DTMenuMergeTag.REDO.setTag(fRedoAction);
        
        addAction(editMenu, fCutAction);
        DTMenuMergeTag.CUT.setTag(fCutAction);
        addAction(editMenu, fCopyAction);
        DTMenuMergeTag.COPY.setTag(fCopyAction);
        addAction(editMenu, fPasteAction);
        DTMenuMergeTag.PASTE.setTag(fPasteAction);

        addAction(editMenu, fSelectAllAction);
        DTMenuMergeTag.SELECT_ALL.setTag(fSelectAllAction);
        addAction(editMenu, fDeleteAction);
        MLMenuMergeTag.DELETE.setTag(fDeleteAction);

        addAction(editMenu, sFindAction);
        MLMenuMergeTag.FIND.setTag(sFindAction);
        addAction(editMenu, sFindAgainAction);
        addAction(editMenu, sFindAgainBackAction);
        addAction(editMenu, fFindSelAction);
        addAction(editMenu, sFindFilesAction);
        MLMenuMergeTag.FIND_FILES.setTag(sFindFilesAction);
            
        myMenuBar.add(editMenu);

        // The Text, Go, Tools and Codepad menus get their titles from the bundle and carry no
        // merge tag.
        MJMenu textMenu = new MJMenu(sRes.getString("menu.Text"));
        
        addAction(textMenu, fEvalSelAction);
        // The separator after evaluate-selection is added only when that action exists, so the
        // Text menu never opens with a separator.
        if (fEvalSelAction != null) {
            textMenu.addSeparator();
        }
        addAction(textMenu, fMergeCommentsAction);
        addAction(textMenu, fCommentAction);
        addAction(textMenu, fUncommentAction);
        textMenu.addSeparator();
        addAction(textMenu, fUnindentAction);
        addAction(textMenu, fIndentAction);
        addAction(textMenu, fSmartIndentAction);
        
        textMenu.addSeparator();
        addAction(textMenu, fToUpperCaseAction);
        addAction(textMenu, fToLowerCaseAction);
        addAction(textMenu, fReverseCaseAction);
        
        myMenuBar.add(textMenu);

        MJMenu goMenu = new MJMenu(sRes.getString("menu.Go"));
        addAction(goMenu, fPrevJumpAction);
        addAction(goMenu, fNextJumpAction);
        goMenu.addSeparator();
        addAction(goMenu, fToggleBookmarkAction);
        addAction(goMenu, fNextBookmarkAction);
        addAction(goMenu, fPrevBookmarkAction);
        goMenu.addSeparator();
        addAction(goMenu, fGotoAction);

        myMenuBar.add(goMenu);

        MJMenu toolsMenu = new MJMenu(sRes.getString("menu.Tools"));
        
        toolsMenu.add(toolsMenuExtra);

        // Debug, Codepad and the extra tool items depend on sHaveMatlab. A standalone editor gets
        // a Tools menu holding only toolsMenuExtra.
        if (showMatlabItems()) {
            MJMenu debugMenu = createDebugMenu();
            addAction(debugMenu, fGoAction);
            MLMenuMergeTag.CONTINUE.setTag(fGoAction);
            addAction(debugMenu, fGoUntilAction);
            debugMenu.addSeparator();
            addAction(debugMenu, fToggleBreakpointAction);
            addAction(debugMenu, fConditionBreakpointAction);
            addAction(debugMenu, fEnableBreakpointAction);
            debugMenu.add(new DTMenuBoundary(MLMenuMergeTag.CLEAR_BREAKPOINTS));  
            myMenuBar.add(debugMenu);

            MJMenu codepadMenu = new MJMenu(sRes.getString("menu.Codepad"));
            addAction(codepadMenu, sCodepadModeAction);
            codepadMenu.addSeparator();
            addAction(codepadMenu, fCodepadEvalCellAction);
            addAction(codepadMenu, fCodepadEvalCellAdvanceAction);
            addAction(codepadMenu, fCodepadEvalFileAction);
            codepadMenu.addSeparator();
            addAction(codepadMenu, fCodepadAddDividerAction);
            addAction(codepadMenu, fCodepadCreateCellAction);
            MJMenu insertMenu = new MJMenu(sRes.getString("menu.Codepad.InsertMenu"));
            addAction(insertMenu, fCodepadCreateTitleAction);
            addAction(insertMenu, fCodepadDescriptiveTextAction);
            insertMenu.addSeparator();
            addAction(insertMenu, fCodepadBoldTextAction);
            addAction(insertMenu, fCodepadItalicTextAction);
            addAction(insertMenu, fCodepadMonoTextAction);
            insertMenu.addSeparator();
            addAction(insertMenu, fCodepadPreformattedAction);
            addAction(insertMenu, fCodepadBulletListAction);
            addAction(insertMenu, fCodepadTexEqAction);
            codepadMenu.add(insertMenu);
            codepadMenu.addSeparator();
            addAction(codepadMenu, fCodepadNextAction);
            addAction(codepadMenu, fCodepadPrevAction);
            myMenuBar.add(codepadMenu);

            // Add all the Tools -> actions now.
            toolsMenu.addSeparator();

                addAction(toolsMenu, fDependencyAction);
                addAction(toolsMenu, fProfilerAction);
            
            // The separator is added only when at least one of the two tool sources follows it.
            if (matlabToolsMenu != null || matlabToolsAction != null) {
                toolsMenu.addSeparator();    
            }
            
                // A null matlabToolsAction is skipped by addAction, so this call needs no test of
                // its own.
                addAction(toolsMenu, matlabToolsAction);
            
            if (matlabToolsMenu != null) {
                toolsMenu.add(matlabToolsMenu);
            }
            
        }

        myMenuBar.add(toolsMenu);

        // The Window menu exists only when the split-screen menu was supplied, and starts with a
        // START_OF_MENU boundary ahead of that menu.
        if (fSplitScreenMenuBar != null) {
            MJMenu windowMenu = new MJMenu();
            DTMenuMergeTag.WINDOW.setTag(windowMenu);
            windowMenu.add(new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
            windowMenu.add(fSplitScreenMenuBar);
            windowMenu.addSeparator();
            myMenuBar.add(windowMenu);
        }

        return myMenuBar;
    }

    /**
     * Creates the DEBUG-tagged menu with the three step actions, each tagged as well. Callers then
     * append their own continue action: fGoAction for an editor, and the shared continue action
     * for the group bar.
     */
    private static MJMenu createDebugMenu()
    {
        MJMenu debugMenu = new MJMenu();
        MLMenuMergeTag.DEBUG.setTag(debugMenu);

        addAction(debugMenu, DebugActions.getStepNoEchoAction());
        MLMenuMergeTag.STEP.setTag(DebugActions.getStepNoEchoAction());
        addAction(debugMenu, DebugActions.getStepInNoEchoAction());
        MLMenuMergeTag.STEP_IN.setTag(DebugActions.getStepInNoEchoAction());
        addAction(debugMenu, DebugActions.getStepOutNoEchoAction());
        MLMenuMergeTag.STEP_OUT.setTag(DebugActions.getStepOutNoEchoAction());
        return debugMenu;
    }

    /**
     * Menu bar for the editor group, built only from shared actions: close-group when not
     * standalone, New, Open, save-workspace, and a Debug menu ending with the shared continue
     * action. Because it uses no instance state, it is static.
     */
    static MJMenuBar createGroupMenuBar()
    {
        MJMenuBar myMenuBar = new MJMenuBar();

        MJMenu fileMenu = new MJMenu();
        DTMenuMergeTag.FILE.setTag(fileMenu);
        
        // The NEW submenu is created and tagged in both cases but added to File only when not
        // standalone.
        MJMenu newMenu = new MJMenu();
        DTMenuMergeTag.NEW.setTag(newMenu);
        // showMatlabItems returns the same value as this test, so close-group, save-workspace and
        // the Debug menu appear together or not at all.
        if (!EditorApplication.isStandalone()) {
            addAction(fileMenu, sCloseGroupAction);
        }
        
        if (EditorApplication.isStandalone()) {
            addAction(fileMenu, sNewFileAction);
        } else {
            addAction(newMenu, sNewFileAction);
            fileMenu.add(newMenu);
        }
        MLMenuMergeTag.NEW_MFILE.setTag(sNewFileAction);

        addAction(fileMenu, sOpenAction);
        DTMenuMergeTag.OPEN.setTag(sOpenAction);

        // Each call creates a new save-workspace child action, so no two menu bars share that
        // item's action.
        if (showMatlabItems()) {
            DTChildAction action = new DTChildAction(MLMenuMergeTag.SAVE_WORKSPACE);
            action.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);
            addAction(fileMenu, action);          
        }
        myMenuBar.add(fileMenu);

        if (showMatlabItems()) {
            MJMenu debugMenu = createDebugMenu();
            addAction(debugMenu, DebugActions.getContinueNoEchoAction());
            MLMenuMergeTag.CONTINUE.setTag(DebugActions.getContinueNoEchoAction());
            myMenuBar.add(debugMenu);
        }

        return myMenuBar;
    }

    /**
     * Null-tolerant add used by all the menu builders. It returns the created item, or null when
     * the action is null, and that null case is how optional actions drop out of menus.
     */
    private static JMenuItem addAction(MJMenu menu, Action action)
    {
        if (action != null) {
            return menu.add(action);  
        }
        return null;
    }
    
    private JMenuItem addAction(MJPopupMenu menu, Action action)
    {
        if (action != null) {
            return menu.add(action);  
        }
        return null;
    }
    
    /**
     * Returns the created button so that createToolbar and createCodepadToolbar can keep it for
     * the toolbar component getters.
     */
    private static JButton addAction(MJToolBar toolbar, Action action)
    {
        if (action != null) {
            return toolbar.add(action); 
        }
        return null;
    }
    
    /**
     * Reads the flag set once in the static block, so its value never changes after class load.
     */
    private static boolean showMatlabItems()
    {
        return sHaveMatlab;
    }
    
    private static void setHaveMatlab(boolean state)
    {
        sHaveMatlab = state;
    }

    /**
     * Null until createToolbar has run, and also null when the function-menu action was not
     * created.
     */
    Component getToolbarFunctionComponent()
    {
        return fToolbarFunctionComponent;
    }
    
    /**
     * Set only by createCodepadToolbar, so it stays null for an editor whose codepad toolbar is
     * never built.
     */
    Component getToolbarCellTitleComponent()
    {
        return fToolbarCellTitleComponent;
    }
    
    Component getToolbarCodepadDemoComponent()
    {
        return fToolbarCodepadDemoComponent;
    }
    
    /**
     * Builds the editor's main toolbar: file, clipboard, undo, print, find and jump buttons, then
     * the function-menu button, then debug buttons when sHaveMatlab is set. A given stack display
     * comes last, after a separator.
     */
    MJToolBar createToolbar(StackComboBoxPanel stackDisplay)
    {
        // ArmedToolbar passes the toolbar's armed state on to the stack display;
        // createGroupToolbar uses a plain MJToolBar instead.
        MJToolBar myToolBarAll = new ArmedToolbar(stackDisplay);
        myToolBarAll.setName(sRes.getString("editor.toolbar"));
        myToolBarAll.setFloatable(false);
        addAction(myToolBarAll, sNewFileAction);
        addAction(myToolBarAll, sOpenAction);
        addAction(myToolBarAll, fSaveAction);

        myToolBarAll.addSeparator();
        addAction(myToolBarAll, fCutAction);
        addAction(myToolBarAll, fCopyAction);
        addAction(myToolBarAll, fPasteAction);
        addAction(myToolBarAll, fUndoAction);
        addAction(myToolBarAll, fRedoAction);

        myToolBarAll.addSeparator();
        addAction(myToolBarAll, fPrintAction);

        myToolBarAll.addSeparator();
        addAction(myToolBarAll, sFindAction);
        addAction(myToolBarAll, fPrevJumpAction);
        addAction(myToolBarAll, fNextJumpAction);

        // The function-menu button is kept so getToolbarFunctionComponent can return it.
        fToolbarFunctionComponent = addAction(myToolBarAll, fFunctionMenuAction);

        // Debug buttons run in this order: toggle breakpoint, clear all, the step buttons, run or
        // continue, then exit debug.
        if (showMatlabItems()) {
            myToolBarAll.addSeparator();
                addAction(myToolBarAll, fToggleBreakpointAction);
                addCommonDebugActions(myToolBarAll);
                addAction(myToolBarAll, fGoAction);
                addAction(myToolBarAll, DebugActions.getExitDebugAction());
        }

        // The stack display is added as a component, not through an action.
        if (stackDisplay != null) {
            myToolBarAll.addSeparator();
            myToolBarAll.add(stackDisplay);
        }

        return myToolBarAll;
    }

    /**
     * Clear-all and the three step buttons shared by the editor and group toolbars. Each caller
     * adds its own continue button afterwards.
     */
    private static void addCommonDebugActions(MJToolBar toolbar)
    {
        addAction(toolbar, DebugActions.getClearAllBkptsAction());
        toolbar.addSeparator();
        addAction(toolbar, DebugActions.getStepNoEchoAction());
        addAction(toolbar, DebugActions.getStepInNoEchoAction());
        addAction(toolbar, DebugActions.getStepOutNoEchoAction());
    }
    
    /**
     * Toolbar for the group window, made only of shared and debug actions, so it can be static.
     */
    static MJToolBar createGroupToolbar(StackComboBoxPanel stackDisplay)
    {
        // A plain MJToolBar, so the stack display here does not follow the toolbar's armed state.
        MJToolBar myToolBarAll = new MJToolBar();
        myToolBarAll.setName(sRes.getString("editor.toolbar"));
        myToolBarAll.setFloatable(false);
        addAction(myToolBarAll, sNewFileAction);
        addAction(myToolBarAll, sOpenAction);

        if (showMatlabItems()) {
            myToolBarAll.addSeparator();
            addCommonDebugActions(myToolBarAll);
            addAction(myToolBarAll, DebugActions.getContinueNoEchoAction());
            addAction(myToolBarAll, DebugActions.getExitDebugAction());
        }

        if (stackDisplay != null) {
            myToolBarAll.addSeparator();
            myToolBarAll.add(stackDisplay);
        }

        return myToolBarAll;
    }

    /**
     * Builds the codepad toolbar with publish, the three evaluate actions, optional arithmetic
     * controls, add-divider, cell titles and demo. Each action is skipped while null.
     */
    MJToolBar createCodepadToolbar(final MJTextField minustextField,
                                          final MJTextField dividetextField)
    {
        MJToolBar myToolBar = new MJToolBar();
        myToolBar.setName(EditorApplication.intlString("codepad.toolbarName"));
        myToolBar.setFloatable(false);

        addAction(myToolBar, fCodepadPublishDefaultAction);
        
        myToolBar.addSeparator();
        addAction(myToolBar, fCodepadEvalCellAction);
        addAction(myToolBar, fCodepadEvalCellAdvanceAction);
        addAction(myToolBar, fCodepadEvalFileAction);

        // The arithmetic buttons appear only when both text fields are given. Each field sits
        // between its two buttons: minus, field, plus, then divide, field, multiply.
        if (minustextField != null && dividetextField != null) {
            myToolBar.addSeparator();
            addAction(myToolBar, fCodepadMinusAction);
            myToolBar.add(minustextField);
            addAction(myToolBar, fCodepadPlusAction);

            myToolBar.addSeparator();
            addAction(myToolBar, fCodepadDivideAction);
            myToolBar.add(dividetextField);
            addAction(myToolBar, fCodepadMultiplyAction);
        }
     
        myToolBar.addSeparator();
        addAction(myToolBar, fCodepadAddDividerAction);
        // Both component fields are overwritten on every call, so they refer to the buttons of the
        // latest codepad toolbar.
        fToolbarCellTitleComponent = addAction(myToolBar, fCodepadCellTitleAction);
        
        myToolBar.addSeparator();
        fToolbarCodepadDemoComponent = addAction(myToolBar, fCodepadDemoAction);

        return myToolBar;
    }

    /**
     * Rebuilds the given popup in place and returns that same object, so one popup can be
     * refreshed after the available actions change.
     */
    MJPopupMenu createContextMenu(MJPopupMenu contextMenu)
    {
        // Clearing first keeps repeated calls from stacking a second copy of every item.
        contextMenu.dispose();
        contextMenu.removeAll();

        // The first three items are optional. The separator test below looks at whether any of
        // them was added.
        addAction(contextMenu, fEvalSelAction);
        addAction(contextMenu, fOpenSelAction);
        addAction(contextMenu, fHelpSelAction);

        // Nicety: Don't add the separator if there's no context menu items.
        if (contextMenu.getComponentCount() > 0) {
            contextMenu.addSeparator();
        }

        addAction(contextMenu, fCutAction);
        addAction(contextMenu, fCopyAction);
        addAction(contextMenu, fPasteAction);

        contextMenu.addSeparator();
        addAction(contextMenu, fMergeCommentsAction);
        addAction(contextMenu, fCommentAction);
        addAction(contextMenu, fUncommentAction);
        addAction(contextMenu, fSmartIndentAction);

        // Codepad cell actions, the Insert submenu and the breakpoint group are shown only when
        // sHaveMatlab is set.
        if (showMatlabItems()) {
                contextMenu.addSeparator();
                addAction(contextMenu, fCodepadEvalCellAction);
                addAction(contextMenu, fCodepadAddDividerAction);
                addAction(contextMenu, fCodepadCreateCellAction);
                MJMenu insertMenu = new MJMenu(sRes.getString("menu.Codepad.InsertMenu"));
                addAction(insertMenu, fCodepadCreateTitleAction);
                addAction(insertMenu, fCodepadDescriptiveTextAction);
                insertMenu.addSeparator();
                addAction(insertMenu, fCodepadBoldTextAction);
                addAction(insertMenu, fCodepadItalicTextAction);
                addAction(insertMenu, fCodepadMonoTextAction);
                insertMenu.addSeparator();
                addAction(insertMenu, fCodepadPreformattedAction);
                addAction(insertMenu, fCodepadBulletListAction);
                addAction(insertMenu, fCodepadTexEqAction);
                contextMenu.add(insertMenu);

            // This separator is added unconditionally inside the block, because the codepad items
            // added just above always precede it.
            contextMenu.addSeparator();
                addAction(contextMenu, fToggleBreakpointAction);
                addAction(contextMenu, fConditionBreakpointAction);
                addAction(contextMenu, fEnableBreakpointAction);
                addAction(contextMenu, fGoUntilAction);
        }

        // Now add the menu for manipulating the SplitScreen, if this SyntaxTextPane is currently
        // under the control of a SplitScreenPanel.
        if (fSplitScreenContextMenu != null) {
            contextMenu.addSeparator();
            contextMenu.add(fSplitScreenContextMenu);
        }

        return contextMenu;
    }

    /**
     * Returns this editor's MLint report action, whose name setDirtyDependentLabels switches with
     * the dirty state.
     */
    MJAbstractAction getShowMLintReportAction()
    {
        return fMLintAction;
    }
   
    /**
     * Returns the shared toggle that updateMLintActions keeps in line with the configuration, so
     * every caller gets the same action.
     */
    static MJAbstractAction getShowEmlMLintMessages()
    {
        return sShowEmlMLintMessages;
    }
    
    static MJAbstractAction getShowDeploymentMLintMessages()
    {
        return sShowDeploymentMLintMessages;
    }
    
    static MJAbstractAction getNewFileAction()
    {
        return sNewFileAction;
    }
    
    static MJAbstractAction getOpenAction()
    {
        return sOpenAction;
    }
    
    /**
     * Toolbar that also sets the stack display's armed state whenever its own changes. Without a
     * stack display it behaves like MJToolBar.
     */
    private static class ArmedToolbar extends MJToolBar
    {
        private StackComboBoxPanel iStackDisplay;

        private ArmedToolbar(StackComboBoxPanel stackDisplay)
        {
            iStackDisplay = stackDisplay;
        }

        /**
         * The superclass runs first, so the toolbar's own state is set before the stack display
         * follows it.
         */
        public void setArmed(boolean flag)
        {
            super.setArmed(flag);
            if (iStackDisplay != null) iStackDisplay.setArmed(flag);
        }
    }
}
