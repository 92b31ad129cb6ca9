/*
 * Builds the editor's Swing actions, places them in menu bars, toolbars and a context menu, and
 * binds keystrokes to them. The static initializer creates the actions shared by every editor
 * window once. It picks between a MATLAB-backed factory and a basic factory depending on whether
 * the editor runs standalone. Each instance creates its own per-document actions and takes the
 * text component's editing actions through createSyntaxTextPaneActions, which also installs
 * layered input maps on that component. Callers attach an Observer through the set...Observer
 * methods and switch availability through the enable... methods. Keystrokes come from an XML
 * scheme loaded into KeyBindingRegistry, and a static list of live instances lets loadKeyBindings
 * strip and reapply the mappings on every component.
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

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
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

/**
 * Usual order for an instance: construct it, call createSyntaxTextPaneActions with the text
 * component, then build menus and toolbars, and call cleanup when the view goes away. addAction
 * skips null actions, so a menu or toolbar built before createSyntaxTextPaneActions has no cut,
 * copy, undo or other component actions.
 */
class ActionManager {
    
    /**
     * Context string used for every KeyBindingRegistry lookup here. A binding loaded from the XML
     * file reaches an editor action only if it carries this context and the action's
     * ACTION_COMMAND_KEY.
     */
    static final String EDITOR_CONTEXT = "MATLAB Editor";
    /**
     * The s-prefixed actions are static and shared across all instances. One object appears in
     * every window's menus and toolbars, so enabling, renaming or re-observing it affects all
     * windows at once.
     */
    private static MJAbstractAction sNewFileAction;
    private static MJAbstractAction sOpenAction;
    private static MJAbstractAction sCloseGroupAction;
    private static MJAbstractAction sSaveAllAction;
    private static MJAbstractAction sCodepadModeAction;
    private static MJAbstractAction sFindAgainAction;
    private static MJAbstractAction sFindAgainBackAction;
    private static MJAbstractAction sFindAction;
    private static MJAbstractAction sFindFilesAction;
    /**
     * Per-instance actions created by the constructor's factory. Every use below checks for null
     * first, so a factory can leave any of them out and the matching menu item, button or key
     * binding is simply skipped.
     */
    private MJAbstractAction fCloseFileAction;
    private MJAbstractAction fSaveAction;
    private MJAbstractAction fSaveAsAction;
    /**
     * Undo, redo, cut, copy, paste, indent, comment and case actions belong to the text component.
     * They stay null until createSyntaxTextPaneActions copies them from it.
     */
    private MJAbstractAction fUndoAction;
    private MJAbstractAction fRedoAction;
    private MJAbstractAction fGotoAction;
    private MJAbstractAction fCommentAction;
    private MJAbstractAction fUncommentAction;
    private MJAbstractAction fIndentAction;
    private MJAbstractAction fUnindentAction;
    private MJAbstractAction fEvalSelAction;
    private MJAbstractAction fOpenSelAction;
    private MJAbstractAction fHelpSelAction;
    private MJAbstractAction fPrintSelAction;
    private MJAbstractAction fMergeCommentsAction;
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fSelectAllAction;
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fFunctionMenuAction;
    private MJAbstractAction fToggleBookmarkAction;
    private MJAbstractAction fNextBookmarkAction;
    private MJAbstractAction fPrevBookmarkAction;
    private MJAbstractAction fBalanceAction;
    private MJAbstractAction fSmartIndentAction;
    private MJAbstractAction fGoUntilAction;
    private MJAbstractAction fToggleBreakpointAction;
    private MJAbstractAction fEnableBreakpointAction;
    private MJAbstractAction fConditionBreakpointAction;
    private MJAbstractAction fPrintAction;
    private MJAbstractAction fPageSetupAction;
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
     * Created only by createMenuBar, and only when the default publish action exists. Its empty
     * actionPerformed means it just carries the Publish submenu's name, which
     * setDirtyDependentLabels swaps between the plain and save-and-publish labels.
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
    
    private MJAbstractAction fToUpperCaseAction;
    private MJAbstractAction fToLowerCaseAction;
    private MJAbstractAction fReverseCaseAction;
    
    /**
     * Split-screen menus and actions supplied by createSyntaxTextPaneActions. The context menu
     * goes at the end of the popup, the menu bar copy goes into the Window menu, and each action
     * in the array also gets an editor key binding.
     */
    private JMenu fSplitScreenContextMenu;
    private JMenu fSplitScreenMenuBar;
    private MJAbstractAction fSplitScreenActions[];
    
    /**
     * Jump actions taken from the text component; they appear in the Go menu and on the main
     * toolbar.
     */
    private MJAbstractAction fNextJumpAction;
    private MJAbstractAction fPrevJumpAction;

    /**
     * True unless EditorApplication reports standalone. It chooses the MATLAB or basic factories
     * and decides whether debug, codepad, tools and save-workspace items are shown.
     */
    private static boolean sHaveMatlab;
    
    /**
     * Declared before the static block, so it is already set when the factories run during class
     * initialisation.
     */
    private static ResourceBundle sRes = EditorApplication.getSRes();
    
    //Toolbar components
    private Component fToolbarFunctionComponent;
    /**
     * The toolbar buttons returned when these actions were added. They stay null until the toolbar
     * holding them is built, and also when the action itself is null.
     */
    private Component fToolbarCellTitleComponent;
    private Component fToolbarCodepadDemoComponent;
    
    //Input maps
    private MInputMap fCodepadInputMap;
    /**
     * fOriginalInputMap sits on top of the component's own WHEN_FOCUSED map and holds the editor
     * key bindings. fCodepadInputMap, when present, sits on top of fOriginalInputMap and holds the
     * codepad bindings, so a keystroke missing from it falls through to the editor map and then to
     * the component.
     */
    private MInputMap fOriginalInputMap;
    
    /**
     * Component last passed to createSyntaxTextPaneActions. It is cleared by cleanup, after which
     * enableCodepadActions stops swapping input maps.
     */
    private STPInterface fComponent;
    
    /**
     * Every constructed instance, from its constructor until cleanup. loadKeyBindings walks this
     * list to move each component from the old key scheme to the new one.
     */
    private static List sActionManagers = new ArrayList();
    
    static {
        //Check whether running without MATLAB
        setHaveMatlab(!EditorApplication.isStandalone());

        // Same standalone test as the instance constructor, so shared and per-instance actions
        // always come from the same family of factory.
        StaticActionFactory factory;
        if (sHaveMatlab) {
            factory = new MatlabStaticActionFactory();
        } else {
            factory = new BasicStaticActionFactory();
        }
        
        sNewFileAction = (MJAbstractAction) factory.createNewFileAction();
        sCloseGroupAction = factory.createCloseGroupAction();
        sOpenAction = (MJAbstractAction) factory.createOpenAction();
        sSaveAllAction = (MJAbstractAction) factory.createSaveAllAction();
        sCodepadModeAction = (MJAbstractAction) factory.createCodepadModeAction();
        sFindAgainAction = (MJAbstractAction) factory.createFindAgainAction();
        sFindAgainBackAction = (MJAbstractAction) factory.createFindAgainBackAction();
        sFindAction = (MJAbstractAction) factory.createFindAction();
        sFindFilesAction = (MJAbstractAction) factory.createFindFilesAction();
        
        // Runs during class initialisation. sActionManagers is already an empty list because it is
        // declared above this block, so only the registry is filled here.
        loadKeyBindings();
    }
   
    //******************** Other ********************  
    ActionManager() {
        // Mirrors the static choice: MATLAB-backed actions when running inside MATLAB, basic ones
        // when standalone.
        InstanceActionFactory factory;
        if (sHaveMatlab) {
            factory = new MatlabInstanceActionFactory();
        } else {
            factory = new BasicInstanceActionFactory();
        }
        
        fCloseFileAction = factory.createCloseFileAction();
        fSaveAction = (MJAbstractAction) factory.createSaveAction();
        fSaveAsAction = (MJAbstractAction) factory.createSaveAsAction();
        fGotoAction = (MJAbstractAction) factory.createGotoAction();
        fEvalSelAction = (MJAbstractAction) factory.createEvalSelAction();
        fOpenSelAction = (MJAbstractAction) factory.createOpenSelAction();
        fHelpSelAction = (MJAbstractAction) factory.createHelpSelAction();
        fPrintSelAction = (MJAbstractAction) factory.createPrintSelAction();
        fMergeCommentsAction = (MJAbstractAction) factory.createMergeCommentsAction();
        fFunctionMenuAction = (MJAbstractAction) factory.createFunctionMenuAction();
        fToggleBookmarkAction = (MJAbstractAction) factory.createToggleBookmarkAction();
        fPrevBookmarkAction = (MJAbstractAction) factory.createPrevBookmarkAction();
        fNextBookmarkAction = (MJAbstractAction) factory.createNextBookmarkAction();
        fGoUntilAction = (MJAbstractAction) factory.createGoUntilAction();
        fToggleBreakpointAction = (MJAbstractAction) factory.createToggleBreakpointAction();
        fEnableBreakpointAction = (MJAbstractAction) factory.createEnableBreakpointAction();
        fConditionBreakpointAction = (MJAbstractAction) factory.createConditionBreakpointAction();
        fPrintAction = (MJAbstractAction) factory.createPrintAction();
        fPageSetupAction = (MJAbstractAction) factory.createPageSetupAction();
        fGoAction = (MJAbstractAction) factory.createGoAction();
        fCodepadEvalCellAction = (MJAbstractAction) factory.createCodepadEvalCellAction();
        fCodepadEvalCellAdvanceAction = (MJAbstractAction) factory.createCodepadEvalCellAdvanceAction();
        fCodepadEvalFileAction = (MJAbstractAction) factory.createCodepadEvalFileAction();
        fCodepadNextAction = (MJAbstractAction) factory.createCodepadNextAction();
        fCodepadPrevAction = (MJAbstractAction) factory.createCodepadPrevAction();
        fCodepadPublishHTMLAction = (MJAbstractAction) factory.createCodepadPublishHTMLAction();
        fCodepadPublishWordAction = (MJAbstractAction) factory.createCodepadPublishWordAction();
        fCodepadPublishXMLAction = (MJAbstractAction) factory.createCodepadPublishXMLAction();
        fCodepadPublishPPTAction = (MJAbstractAction) factory.createCodepadPublishPPTAction();
        fCodepadPublishLatexAction = (MJAbstractAction) factory.createCodepadPublishLatexAction();
        fCodepadPublishDefaultAction = (MJAbstractAction) factory.createCodepadPublishDefaultAction();
        fCodepadPlusAction = (MJAbstractAction) factory.createCodepadPlusAction();
        fCodepadMinusAction = (MJAbstractAction) factory.createCodepadMinusAction();
        fCodepadMultiplyAction = (MJAbstractAction) factory.createCodepadMultiplyAction();
        fCodepadDivideAction = (MJAbstractAction) factory.createCodepadDivideAction();
        fCodepadIncreaseAddAction = (MJAbstractAction) factory.createCodepadIncreaseAddAction();
        fCodepadDecreaseAddAction = (MJAbstractAction) factory.createCodepadDecreaseAddAction();
        fCodepadIncreaseMultAction = (MJAbstractAction) factory.createCodepadIncreaseMultAction();
        fCodepadDecreaseMultAction = (MJAbstractAction) factory.createCodepadDecreaseMultAction();
        fCodepadAddDividerAction = (MJAbstractAction) factory.createCodepadAddDividerAction();
        fCodepadCreateCellAction = (MJAbstractAction) factory.createCodepadCreateCellAction();
        fCodepadCellTitleAction = (MJAbstractAction) factory.createCodepadCellTitleAction();
        fCodepadCreateTitleAction = (MJAbstractAction) factory.createCodepadCreateTitleAction();
        fCodepadDescriptiveTextAction = (MJAbstractAction) factory.createCodepadDescriptiveAction();
        fCodepadBoldTextAction = (MJAbstractAction) factory.createCodepadBoldTextAction();
        fCodepadItalicTextAction = (MJAbstractAction) factory.createCodepadItalicTextAction();
        fCodepadMonoTextAction = (MJAbstractAction) factory.createCodepadMonoTextAction();
        fCodepadBulletListAction = (MJAbstractAction) factory.createCodepadBulletListAction();
        fCodepadPreformattedAction = (MJAbstractAction) factory.createCodepadPreformattedAction();
        fCodepadTexEqAction = (MJAbstractAction) factory.createCodepadTexEqAction();
        fCodepadDemoAction = (MJAbstractAction) factory.createCodepadDemoAction();
        fMLintAction = (MJAbstractAction) factory.createMLintAction();
        fProfilerAction = (MJAbstractAction) factory.createProfilerAction();
        fDependencyAction = (MJAbstractAction) factory.createDependencyAction();
        fFindSelAction = (MJAbstractAction) factory.createFindSelAction();
        fFindSelBackAction = (MJAbstractAction) factory.createFindSelBackAction();

        // Reloads the registry from the current preference and re-applies mappings for the
        // instances already registered. This instance is not in the list yet and has no component,
        // so nothing is mapped for it here.
        loadKeyBindings();
        
        // Registers the instance so that later reloads rebind its component. It stays referenced
        // from this static list until cleanup removes it.
        sActionManagers.add(this);
    }
    
    /**
     * Drops the instance from reload processing and forgets the component. Input maps already
     * installed on the component are left in place.
     */
    void cleanup() {
        sActionManagers.remove(this);
        fComponent = null;
    }
    
    /**
     * Builds the map chain component map <- fOriginalInputMap <- fCodepadInputMap (child pointing
     * to parent) and installs fOriginalInputMap as the active map. Each call wraps whatever map is
     * currently installed, so a second call adds another layer above the first.
     */
    private void createInputMaps(STPInterface component, boolean addCodepad) {
        InputMap inputMap = component.getInputMap(JComponent.WHEN_FOCUSED);
        fOriginalInputMap = new MInputMap();
        fOriginalInputMap.setParent(inputMap);
        // The codepad map is not installed here. Only enableCodepadActions(true) puts it in front,
        // and it returns to fOriginalInputMap when codepad is disabled.
        component.setInputMap(JComponent.WHEN_FOCUSED, fOriginalInputMap);
        if (addCodepad) {
            fCodepadInputMap = new MInputMap();
            fCodepadInputMap.setParent(fOriginalInputMap);
        } else {
            // Null makes addComponentInputMappings, removeComponentInputMappings and
            // enableCodepadActions skip the codepad layer entirely.
            fCodepadInputMap = null;
        }
    }
    
    /**
     * Keys the action map by each action's ACTION_COMMAND_KEY, and the input maps map keystrokes
     * to that same key. Swing then resolves keystroke to command key to action.
     */
    private void addComponentActions(STPInterface component) {
        fComponent = component;
        ActionMap actionMap = fComponent.getActionMap();
        
        Action[] codepadActions = getCodepadInputActions();
        // The codepad layer is created only when at least one codepad action exists. For example,
        // a factory that returns null for all ten gives an empty array and no codepad map.
        createInputMaps(fComponent, codepadActions.length > 0);
        
        for (int i = 0; i != codepadActions.length; i++) {
            actionMap.put(codepadActions[i].getValue(Action.ACTION_COMMAND_KEY), codepadActions[i]);
        }
        
        Action[] editorActions = getEditorInputActions();
        for (int i = 0; i != editorActions.length; i++) {
            actionMap.put(editorActions[i].getValue(Action.ACTION_COMMAND_KEY), editorActions[i]);
        }
        // Runs last because addComponentInputMappings only fills maps that createInputMaps has
        // already made.
        addComponentInputMappings();
    }

    /**
     * Looks up strokes in the registry as it is now. It must run before loadKeyBindings replaces
     * the registry, or it would remove the new scheme's strokes and leave the old ones active.
     */
    private void removeComponentInputMappings() {
        if (fCodepadInputMap != null) {
            Action[] actions = getCodepadInputActions();
            for (int i = 0; i != actions.length; ++i) {
                removeBinding(fCodepadInputMap, actions[i]);
            }
        }

        if (fOriginalInputMap != null) {
            Action[] actions = getEditorInputActions();
            for (int i = 0; i != actions.length; ++i) {
                removeBinding(fOriginalInputMap, actions[i]);
            }
        }
    }
    
    /**
     * A stroke-list entry is either a single KeyStroke or a List of KeyStrokes. A list is turned
     * into a KeyStroke array and removed as one key; entries of any other type are ignored.
     */
    private void removeBinding(MInputMap inputMap, Action action) {
        if (action != null) {
            KeyBindingRegistry registry = KeyBindingRegistry.getInstance();
            KeyBinding binding = registry.getBindingFor(action.getValue(Action.ACTION_COMMAND_KEY), EDITOR_CONTEXT);
            List strokeList = binding.fStrokeList;
            for (Object obj : strokeList) {
                if (obj instanceof KeyStroke) {
                    inputMap.remove((KeyStroke)obj);
                } else if (obj instanceof List) {
                    List list = (List)obj;
                    inputMap.remove(((KeyStroke[])list.toArray(new KeyStroke[0])));
                }
            }
        }
    }
    
    /**
     * Same traversal as removeComponentInputMappings, but adding. Codepad actions go only into the
     * codepad layer, and editor actions only into the original layer.
     */
    private void addComponentInputMappings() {
        if (fCodepadInputMap != null) {
            Action[] actions = getCodepadInputActions();
            for (int i = 0; i != actions.length; ++i) {
                addBinding(fCodepadInputMap, actions[i]);
            }
        }

        if (fOriginalInputMap != null) {
            Action[] actions = getEditorInputActions();
            for (int i = 0; i != actions.length; ++i) {
                addBinding(fOriginalInputMap, actions[i]);
            }
        }
    }
    
    /**
     * Null actions are dropped, so the array length is the number of codepad actions the factory
     * actually supplied, from zero to ten.
     */
    private Action[] getCodepadInputActions() {
        //Collect the codepad actions that get key bindings
        List actionsList = new LinkedList();
        addToList(fCodepadPrevAction, actionsList);
        addToList(fCodepadNextAction, actionsList);
        addToList(fCodepadIncreaseAddAction, actionsList);
        addToList(fCodepadDecreaseAddAction, actionsList);
        addToList(fCodepadIncreaseMultAction, actionsList);
        addToList(fCodepadDecreaseMultAction, actionsList);
        addToList(fCodepadPlusAction, actionsList);
        addToList(fCodepadMinusAction, actionsList);
        addToList(fCodepadMultiplyAction, actionsList);
        addToList(fCodepadDivideAction, actionsList);
        Action[] actions = (Action[])actionsList.toArray(new Action[0]);
        return actions;
    }
    
    /**
     * The static find actions are shared, but their key mappings are installed per component.
     * Split-screen actions join the list only once createSyntaxTextPaneActions has stored them.
     */
    private Action[] getEditorInputActions() {
        //Collect the editor actions that get key bindings
        List actionsList = new LinkedList();
        addToList(fFindSelBackAction, actionsList);
        addToList(fFindSelAction, actionsList);
        addToList(sFindAction, actionsList);
        addToList(sFindAgainBackAction, actionsList);
        addToList(sFindAgainAction, actionsList);
        if (fSplitScreenActions != null) {
            for (int i = 0; i != fSplitScreenActions.length; i++) {
                addToList(fSplitScreenActions[i], actionsList);
            }
        }
        Action[] actions = (Action[])actionsList.toArray(new Action[0]);
        return actions;
    }
    
    private static void addToList(Action action, List list) {
        if (action != null) {
            list.add(action);
        }
    }
    
    /**
     * Maps every stroke, or stroke sequence turned into an array, from the action's registry
     * binding onto its command key. A binding whose stroke list is empty adds nothing.
     */
    private void addBinding(MInputMap inputMap, Action action) {
        if (action != null) {
            KeyBindingRegistry registry = KeyBindingRegistry.getInstance();
            KeyBinding binding = registry.getBindingFor(action.getValue(Action.ACTION_COMMAND_KEY), EDITOR_CONTEXT);
            List strokeList = binding.fStrokeList;
            for (Object obj : strokeList) {
                if (obj instanceof KeyStroke) {
                    inputMap.put((KeyStroke)obj, action.getValue(Action.ACTION_COMMAND_KEY));
                } else if (obj instanceof List) {
                     List list = (List)obj;
                     inputMap.put(((KeyStroke[])list.toArray(new KeyStroke[0])), action.getValue(Action.ACTION_COMMAND_KEY));
                }
            }
        }
    }
    
    /**
     * Copies the component's own actions into fields, records the split-screen menus and actions,
     * then wires the action and input maps. Each call installs a further input-map layer through
     * createInputMaps.
     */
    void createSyntaxTextPaneActions(STPInterface component,
                                     JMenu splitScreenMenuBar,
                                     JMenu splitScreenContextMenu,
                                     MJAbstractAction[] splitScreenActions) {
        fCutAction = component.getCutAction();
        fCopyAction = component.getCopyAction();
        fPasteAction = component.getPasteAction();
        fIndentAction = component.getIndentAction();
        fUnindentAction = component.getUnindentAction();
        fSmartIndentAction = component.getSmartIndentAction();
        fUndoAction = component.getUndoAction();
        fRedoAction = component.getRedoAction();
        fBalanceAction = component.getBalanceAction();
        fSelectAllAction = component.getSelectAllAction();
        fDeleteAction = component.getDeleteAction();
        fCommentAction = component.getCommentAction();
        fUncommentAction = component.getUncommentAction();
        fToUpperCaseAction = component.getToUpperCaseAction();
        fToLowerCaseAction = component.getToLowerCaseAction();
        fReverseCaseAction = component.getReverseCaseAction();
        
        
        fSplitScreenMenuBar = splitScreenMenuBar;
        fSplitScreenContextMenu = splitScreenContextMenu;
        fSplitScreenActions = splitScreenActions;
        
        fNextJumpAction = component.getNextJumpAction();
        fPrevJumpAction = component.getPrevJumpAction();
        
        // Runs after the split-screen actions are stored, so getEditorInputActions includes them
        // in the bindings.
        addComponentActions(component);
    }
    
    //******************** Add action observers ********************
    static void setOpenObserver(Observer observer) {
        // The action is static, and setObserver removes existing observers before adding. So
        // whichever window calls this last receives the events from every window's Open item.
        setObserver(sOpenAction, observer);
    }
    
    static void setNewFileObserver(Observer observer) {
        setObserver(sNewFileAction, observer);
    }    
    
    static void setSaveAllObserver(Observer observer) {
        setObserver(sSaveAllAction, observer);
    }    
    
    static void setCodepadModeObserver(Observer observer) {
        setObserver(sCodepadModeAction, observer);
    }    
    
    void setCodepadEvalCellObserver(Observer observer) {
        // Instance setters such as this one replace the observer of this view's own action, so
        // each document view can route events to its own handler.
        setObserver(fCodepadEvalCellAction, observer);
    }
    
    void setCodepadEvalCellAdvanceObserver(Observer observer) {
        setObserver(fCodepadEvalCellAdvanceAction, observer);
    }
    
    void setCodepadEvalFileObserver(Observer observer) {
        setObserver(fCodepadEvalFileAction, observer);
    }
    
    void setCodepadNextCellObserver(Observer observer) {
        setObserver(fCodepadNextAction, observer);
    }
    
    void setCodepadPrevCellObserver(Observer observer) {
        setObserver(fCodepadPrevAction, observer);
    }
    
    void setCodepadPublishHTMLObserver(Observer observer) {
        setObserver(fCodepadPublishHTMLAction, observer);
    }
    
    void setCodepadPublishXMLObserver(Observer observer) {
        setObserver(fCodepadPublishXMLAction, observer);
    }
    
    void setCodepadPublishPPTObserver(Observer observer) {
        setObserver(fCodepadPublishPPTAction, observer);
    }
    
    void setCodepadPublishLatexObserver(Observer observer) {
        setObserver(fCodepadPublishLatexAction, observer);
    }
    
    void setCodepadPublishWordObserver(Observer observer) {
        setObserver(fCodepadPublishWordAction, observer);
    }
    
    void setCodepadPublishDefaultObserver(Observer observer) {
        setObserver(fCodepadPublishDefaultAction, observer);
    }
    
    void setCodepadPlusObserver(Observer observer) {
        setObserver(fCodepadPlusAction, observer);
    }
    
    void setCodepadMinusObserver(Observer observer) {
        setObserver(fCodepadMinusAction, observer);
    }
    
    void setCodepadMultiplyObserver(Observer observer) {
        setObserver(fCodepadMultiplyAction, observer);
    }
    
    void setCodepadDivideObserver(Observer observer) {
        setObserver(fCodepadDivideAction, observer);
    }
    
    void setCodepadIncreaseAddObserver(Observer observer) {
        setObserver(fCodepadIncreaseAddAction, observer);
    }
    
    void setCodepadDecreaseAddObserver(Observer observer) {
        setObserver(fCodepadDecreaseAddAction, observer);
    }
    
    void setCodepadIncreaseMultObserver(Observer observer) {
        setObserver(fCodepadIncreaseMultAction, observer);
    }
    
    void setCodepadDecreaseMultObserver(Observer observer) {
        setObserver(fCodepadDecreaseMultAction, observer);
    }
    
    void setCodepadAddDividerObserver(Observer observer) {
        setObserver(fCodepadAddDividerAction, observer);
    }
    
    void setCodepadCreateCellObserver(Observer observer) {
        setObserver(fCodepadCreateCellAction, observer);
    }
    
    void setCodepadCellTitleObserver(Observer observer) {
        setObserver(fCodepadCellTitleAction, observer);
    }
    
    void setCodepadCreateTitleObserver(Observer observer) {
        setObserver(fCodepadCreateTitleAction, observer);
    }
    
    void setCodepadDescriptiveTextObserver(Observer observer) {
        setObserver(fCodepadDescriptiveTextAction, observer);
    }
    
    void setCodepadBoldTextObserver(Observer observer) {
        setObserver(fCodepadBoldTextAction, observer);
    }
    
    void setCodepadItalicTextObserver(Observer observer) {
        setObserver(fCodepadItalicTextAction, observer);
    }
    
    void setCodepadMonospacedTextObserver(Observer observer) {
        setObserver(fCodepadMonoTextAction, observer);
    }
    
    void setCodepadBulletListObserver(Observer observer) {
        setObserver(fCodepadBulletListAction, observer);
    }
    
    void setCodepadPreformattedObserver(Observer observer) {
        setObserver(fCodepadPreformattedAction, observer);
    }
    
    void setCodepadTexEqObserver(Observer observer) {
        setObserver(fCodepadTexEqAction, observer);
    }
    
    void setCodepadDemoObserver(Observer observer) {
        setObserver(fCodepadDemoAction, observer);
    }
    
    void setSaveObserver(Observer observer) {
        setObserver(fSaveAction, observer);
    }    
    
    void setSaveAsObserver(Observer observer) {
        setObserver(fSaveAsAction, observer);
    }

    static void setFindFilesObserver(Observer observer) {
        // Static find actions are shared too: the last observer set handles Find Files, Find and
        // Find Again for every window.
        setObserver(sFindFilesAction, observer);
    }
    
    static void setFindObserver(Observer observer) {
        setObserver(sFindAction, observer);
    }
    
    static void setFindAgainObserver(Observer observer) {
        setObserver(sFindAgainAction, observer);
    }
    
    static void setFindAgainBackObserver(Observer observer) {
        setObserver(sFindAgainBackAction, observer);
    }
    
    void setFindSelObserver(Observer observer) {
        setObserver(fFindSelAction, observer);
    }

    void setFindSelBackObserver(Observer observer) {
        setObserver(fFindSelBackAction, observer);
    }
    
    void setGotoObserver(Observer observer) {
        setObserver(fGotoAction, observer);
    }
    
    void setEvalSelObserver(Observer observer) {
        setObserver(fEvalSelAction, observer);
    }
    
    void setOpenSelObserver(Observer observer) {
        setObserver(fOpenSelAction, observer);
    }
    
    void setPrintSelObserver(Observer observer) {
        setObserver(fPrintSelAction, observer);
    }
    
    void setHelpSelObserver(Observer observer) {
        setObserver(fHelpSelAction, observer);
    }
    
    void setMergeCommentsObserver(Observer observer) {
        setObserver(fMergeCommentsAction, observer);
    }
    
    void setFunctionMenuObserver(Observer observer) {
        setObserver(fFunctionMenuAction, observer);
    }
    
    void setToggleBookmarkObserver(Observer observer) {
        setObserver(fToggleBookmarkAction, observer);
    }

    void setNextBookmarkObserver(Observer observer) {
        setObserver(fNextBookmarkAction, observer);
    }
    
    void setPrevBookmarkObserver(Observer observer) {
        setObserver(fPrevBookmarkAction, observer);
    }

    void setGoUntilObserver(Observer observer) {
        setObserver(fGoUntilAction, observer);
    }
    
    void setMLintObserver(Observer observer) {
        setObserver(fMLintAction, observer);
    }
    
    void setProfilerObserver(Observer observer) {
        setObserver(fProfilerAction, observer);
    }
    
    void setDependencyObserver(Observer observer) {
        setObserver(fDependencyAction, observer);
    }
    
    void setToggleBreakpointObserver(Observer observer) {
        setObserver(fToggleBreakpointAction, observer);
    }

    void setEnableBreakpointObserver(Observer observer) {
        setObserver(fEnableBreakpointAction, observer);
    }

    void setConditionBreakpointObserver(Observer observer) {
        setObserver(fConditionBreakpointAction, observer);
    }

    void setPrintObserver(Observer observer) {
        setObserver(fPrintAction, observer);
    }
    
    void setPageSetupObserver(Observer observer) {
        setObserver(fPageSetupAction, observer);
    }
    
    void setGoObserver(Observer observer) {
        setObserver(fGoAction, observer);
    }
    
    /**
     * Replaces all observers with the given one, so repeated calls do not pile up listeners. A
     * null action is ignored; a non-null one must be an EditorAction or the cast fails.
     */
    private static void setObserver(MJAbstractAction action, Observer observer) {
        if (action != null) {
            ((EditorAction)action).removeAllObservers();
            ((EditorAction)action).addObserver(observer);
        }
    }
    
    //******************** Handle enabling and disabling actions ********************   
    static void enableSaveAll(boolean enabled) {
        // sSaveAllAction is shared, so this enables or disables Save All in every window at once.
        enableAction(sSaveAllAction, enabled);
    }
    
    void enableDebugDependentActions(boolean enabled) {
        enableAction(fGoUntilAction, enabled);
    }

    void enableDirtyDependentActions(boolean enabled) {
        enableAction(fSaveAction, enabled);
    }
    
    /**
     * Both directions of find-again are switched together, and since they are shared the change
     * shows in every window.
     */
    static void enableFindAgainActions(boolean enabled) {
        enableAction(sFindAgainAction, enabled);
        enableAction(sFindAgainBackAction, enabled);
    }
    
    /**
     * Toggles the four actions that act on selected text together: find selection forward and
     * back, print selection and evaluate selection.
     */
    void enableSelectionDependentActions(boolean enabled) {
        enableAction(fFindSelAction, enabled);
        enableAction(fFindSelBackAction, enabled);
        enableAction(fPrintSelAction, enabled);
        enableAction(fEvalSelAction, enabled);
    }
    
    /**
     * The two actions get opposite states. For example, selected=true enables create-cell and
     * disables add-divider, and selected=false does the reverse. The codepad enabled state is not
     * consulted here.
     */
    void enableCodepadSelectionDependentActions(boolean selected) {
        enableAction(fCodepadCreateCellAction, selected);
        enableAction(fCodepadAddDividerAction, !selected);
    }
    
    /**
     * Run, code check, profiler and dependency actions are switched together.
     */
    void enableMFileDependentActions(boolean enabled) {
        enableAction(fGoAction, enabled);
        enableAction(fMLintAction, enabled);
        enableAction(fProfilerAction, enabled);
        enableAction(fDependencyAction, enabled);
    }
    
    void enableMergeCommentsAction(boolean enabled) {
        enableAction(fMergeCommentsAction, enabled);
    }

    /**
     * Toggle, enable and conditional breakpoint actions are switched together.
     */
    void enableToggleBreakpointAction(boolean enabled) {
        enableAction(fToggleBreakpointAction, enabled);
        enableAction(fEnableBreakpointAction, enabled);
        enableAction(fConditionBreakpointAction, enabled);
    }

    void enableBookmarkDependentCommands(boolean enabled) {
        enableAction(fNextBookmarkAction, enabled);
        enableAction(fPrevBookmarkAction, enabled);
    }
    
    /**
     * When the file is not an M-file, the enabled flag is ignored and every codepad action is
     * turned off, which also puts the original input map back. Publish actions follow isMFile
     * alone. For example, enabled=false with isMFile=true leaves publishing available while cell
     * actions are off.
     */
    void enableCodepadMFileActions(boolean enabled, boolean isMFile, boolean hasSelection, boolean isVariable) {
        if (isMFile) {
            enableCodepadActions(enabled, hasSelection, isVariable);
        } else {
            enableCodepadActions(false, hasSelection, isVariable);
        }
        enableAction(fCodepadPublishHTMLAction, isMFile);
        enableAction(fCodepadPublishXMLAction, isMFile);
        enableAction(fCodepadPublishLatexAction, isMFile);
        enableAction(fCodepadPublishWordAction, isMFile);
        enableAction(fCodepadPublishPPTAction, isMFile);
        enableAction(fCodepadPublishDefaultAction, isMFile);
    }
    
    /**
     * Most actions follow enabled alone. The four arithmetic actions also need isVariable,
     * add-divider needs no selection, and create-cell needs a selection; for example,
     * enabled=true, hasSelection=true enables create-cell and disables add-divider. The demo
     * action is not touched.
     */
    void enableCodepadActions(boolean enabled, boolean hasSelection, boolean isVariable) {
        enableAction(fCodepadEvalCellAction, enabled);
        enableAction(fCodepadEvalCellAdvanceAction, enabled);
        enableAction(fCodepadEvalFileAction, enabled);
        enableAction(fCodepadNextAction, enabled);
        enableAction(fCodepadPrevAction, enabled);
        enableAction(fCodepadPlusAction, enabled && isVariable);
        enableAction(fCodepadMinusAction, enabled && isVariable);
        enableAction(fCodepadMultiplyAction, enabled && isVariable);
        enableAction(fCodepadDivideAction, enabled && isVariable);
        enableAction(fCodepadIncreaseAddAction, enabled);
        enableAction(fCodepadDecreaseAddAction, enabled);
        enableAction(fCodepadIncreaseMultAction, enabled);
        enableAction(fCodepadDecreaseMultAction, enabled);
        enableAction(fCodepadAddDividerAction, enabled && !hasSelection);
        enableAction(fCodepadCreateCellAction, enabled && hasSelection);
        enableAction(fCodepadCellTitleAction, enabled);
        enableAction(fCodepadCreateTitleAction, enabled);
        enableAction(fCodepadDescriptiveTextAction, enabled);
        enableAction(fCodepadBoldTextAction, enabled);
        enableAction(fCodepadItalicTextAction, enabled);
        enableAction(fCodepadMonoTextAction, enabled);
        enableAction(fCodepadBulletListAction, enabled);
        enableAction(fCodepadPreformattedAction, enabled);
        enableAction(fCodepadTexEqAction, enabled);
        
        // Switching the active input map is what turns the codepad keystrokes on and off. The
        // codepad layer is its own child of the original map, so editor keys keep working while it
        // is installed.
        if (enabled) {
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
     * Switches only the four arithmetic actions. It can enable them even when codepad mode was
     * turned off through enableCodepadActions.
     */
    void enableCodepadValueActions(boolean enabled) {
        enableAction(fCodepadPlusAction, enabled);
        enableAction(fCodepadMinusAction, enabled);
        enableAction(fCodepadMultiplyAction, enabled);
        enableAction(fCodepadDivideAction, enabled);
    }

    /**
     * Null-tolerant wrapper, so callers can pass any action field regardless of whether the
     * factory supplied it.
     */
    private static void enableAction(Action action, boolean enabled) {
        if (action != null) {
            action.setEnabled(enabled);
        }
    }
    
    //******************** Manage the Run/Continue/SaveAndRun menu item ********************    
    void setGoMenuLabel(final boolean debug, final boolean dirty) {
        // The label is chosen with debug first, then dirty. For example, debug=true, dirty=true
        // gives Continue; debug=false, dirty=true gives Save and Run; both false gives Run.
        final Runnable setter = new Runnable() {
            public void run() {
                if (fGoAction == null) {
                    return;
                }
                if (debug) {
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
        // The rename touches a Swing action that menus and buttons observe, so it runs on the
        // event dispatch thread: directly if already there, otherwise queued.
        if (SwingUtilities.isEventDispatchThread()) {
            setter.run();
        } else {
            SwingUtilities.invokeLater(setter);
        }
    }
    
    /**
     * Sets the default publish action's name and tooltip. It does nothing when the factory did not
     * supply that action.
     */
    void setDefaultPublishLabel(String label, String tip) {
        if (fCodepadPublishDefaultAction != null) {
            fCodepadPublishDefaultAction.setName(label);
            fCodepadPublishDefaultAction.setTip(tip);
        }
    }
    
    /**
     * Each tool action switches to its save-first label when the document has unsaved changes. The
     * Publish submenu is renamed only if createMenuBar has already created its action.
     */
    void setDirtyDependentLabels(boolean dirty) {
        if (fMLintAction != null) {
            if (dirty) {
                fMLintAction.setName(sRes.getString("menuitem.Debug.SaveandMLint"));
            } else {
                fMLintAction.setName(sRes.getString("menuitem.Debug.MLint"));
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
        
        if (fCodepadPublishSubmenuAction != null) {
            if (dirty) {
                fCodepadPublishSubmenuAction.setName(sRes.getString("menu.SaveAndPublish"));
            } else {
                fCodepadPublishSubmenuAction.setName(sRes.getString("menu.Publish"));
            }
        }
        
        if (fCodepadPublishDefaultAction != null) {
            // Codepad supplies both strings: the true call gives the label and the false call
            // gives the tooltip, matching setDefaultPublishLabel's parameter order.
            setDefaultPublishLabel(Codepad.getDefaultPublishLabel(true, dirty), Codepad.getDefaultPublishLabel(false, dirty));
        }
    }
    
    //******************** Handle loading keybindings ********************   
    private static KeyBindingCollection getKeybindingCollection(int editorKeyBindings) throws ClassNotFoundException {
        // Resolves this class by name to locate the XML files. The relative resource paths resolve
        // under this class's package directory.
        Class editorClass = Class.forName("com.mathworks.mde.editor.ActionManager");
        URL url = null;
       
        //1 = Windows scheme, 2 = Emacs scheme, anything else = Mac scheme
        if (editorKeyBindings == 1) {
            url = editorClass.getResource("resources/WindowsKeybindings.xml");
        } else if (editorKeyBindings == 2) {
            url = editorClass.getResource("resources/EmacsKeybindings.xml");
        } else {
            url = editorClass.getResource("resources/MacKeybindings.xml");
        }
        
        // Returns null when the resource is missing or cannot be read. The stream is closed in
        // every case where it was opened, and a failure to close is ignored.
        KeyBindingCollection collection = null;
        if (url != null) {
            InputStream stream = null;
            try {
                stream = url.openStream();
                collection = new KeyBindingCollection(stream);
            } catch (IOException e) {
                System.out.println("Could not load keybinding collection " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        //Nothing we can do, ignore exception
                    }
                }
            }
        } else {
            System.out.println("Could not find appropriate URL for keybinding XML file.");
        }
        return collection;
    }
    
    /**
     * Reloads the key scheme chosen in preferences and rebinds every registered component.
     * Mappings are removed while the registry still holds the old strokes, the registry is
     * updated, and then mappings are re-added from the new strokes.
     */
    static void loadKeyBindings() {
        int keyBindingsPref = EditorPrefsAccessor.getKeyBindingScheme();
  
        //Remove old bindings
        for (Object obj : sActionManagers) {
          ActionManager am = (ActionManager)obj;
          am.removeComponentInputMappings();
        }
        
        KeyBindingCollection collection = null;
        try {
          collection = getKeybindingCollection(keyBindingsPref);
        } catch (Exception e) {
          System.out.println("Could not find keybindings XML class: " + e.getMessage());
          return;
        }
        // If the collection is null because the file was missing or unreadable, the registry is
        // left as it was and the re-add loop below restores the previous mappings.
        if (collection != null) {
          KeyBinding[] collectionArray = collection.getAll();
          // Each key in the new collection is first set to an empty stroke list and only then to
          // its real binding, so strokes from the previous scheme for that key do not linger. Keys
          // present only in the old scheme are not cleared this way.
          KeyBinding[] removeBindings = new KeyBinding[collection.size()];
          for (int i = 0; i != removeBindings.length; ++i) {
            removeBindings[i] = new KeyBinding(collectionArray[i].fActionKey, collectionArray[i].fContext);
            removeBindings[i].fStrokeList = new ArrayList(2);
          }
          KeyBindingRegistry registry = KeyBindingRegistry.getInstance();
          registry.setBindings(removeBindings);
          registry.setBindings(collectionArray);
        }
        
        //Add new bindings
        for (Object obj : sActionManagers) {
          ActionManager am = (ActionManager)obj;
          am.addComponentInputMappings();
        }
    }
    
    //******************** Other accesors ********************
    static void setCodepadEnableText(String text) {
        // Renames the shared codepad-mode action, so the new text appears in every window's
        // Codepad menu.
        if (sCodepadModeAction != null) {
            sCodepadModeAction.setName(text);
        }
    }
    
    //******************** Menu Creation methods ********************    
    MJMenuBar createMenuBar(MJMenu codepadMenu) {
        // Builds this view's menu bar. The merge tags set on menus and actions are assigned on
        // every call, and shared actions are retagged each time. A null codepadMenu simply leaves
        // out the extra File submenu.
        MJMenuBar menuBar = new MJMenuBar();

        //File menu
        MJMenu fileMenu = new MJMenu();
        DTMenuMergeTag.FILE.setTag(fileMenu);
       
        MJMenu newMenu = new MJMenu();
        DTMenuMergeTag.NEW.setTag(newMenu);
        // Standalone editors put New File straight into the File menu; otherwise it goes inside a
        // New submenu.
        if (EditorApplication.isStandalone()) {
            addAction(fileMenu, sNewFileAction);
        } else {
            addAction(newMenu, sNewFileAction);
            fileMenu.add(newMenu);
        }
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
        
        if (fCodepadPublishDefaultAction != null) {
            addAction(fileMenu, fCodepadPublishDefaultAction);
            
            // A do-nothing action whose only job is to hold the submenu label, so
            // setDirtyDependentLabels can rename the submenu later.
            fCodepadPublishSubmenuAction = new MJAbstractAction(sRes.getString("menu.Publish")) {
                    public void actionPerformed(ActionEvent e) { }
            };
            
            MJMenu publishMenu = new MJMenu(fCodepadPublishSubmenuAction);
            fileMenu.add(publishMenu);
            addAction(publishMenu, fCodepadPublishHTMLAction);
            addAction(publishMenu, fCodepadPublishXMLAction);
            addAction(publishMenu, fCodepadPublishLatexAction);
            // Word and PowerPoint publishing appear only on Windows, although the actions exist
            // and are enabled on every platform.
            if (PlatformInfo.isWindows()) {
                addAction(publishMenu, fCodepadPublishWordAction);
                addAction(publishMenu, fCodepadPublishPPTAction);
            }
        }
        
        if (codepadMenu != null) {
            fileMenu.addSeparator();
            fileMenu.add(codepadMenu);
        }
        
        if (sHaveMatlab) {
            //Add save workspace as menu item
            DTChildAction saveWorkspaceAction = new DTChildAction(MLMenuMergeTag.SAVE_WORKSPACE);
            // The accelerator is set to DTChildAction.NULL_VALUE rather than left unset on this
            // save-workspace child action.
            saveWorkspaceAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);
            addAction(fileMenu, saveWorkspaceAction);
        }

        addAction(fileMenu, fPageSetupAction);
        DTMenuMergeTag.PAGE_SETUP.setTag(fPageSetupAction);

        addAction(fileMenu, fPrintAction);
        DTMenuMergeTag.PRINT.setTag(fPrintAction);

        addAction(fileMenu, fPrintSelAction);
        DTMenuMergeTag.PRINT_SELECTION.setTag(fPrintSelAction);

        menuBar.add(fileMenu);

        //Edit menu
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

        menuBar.add(editMenu);

        //Text menu
        MJMenu textMenu = new MJMenu(sRes.getString("menu.Text"));
        addAction(textMenu, fEvalSelAction);
        // The separator after Evaluate Selection is added only when that action exists, so no menu
        // starts with a separator.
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
        menuBar.add(textMenu);
        
        //Go menu
        MJMenu goMenu = new MJMenu(sRes.getString("menu.Go"));
        addAction(goMenu, fPrevJumpAction);
        addAction(goMenu, fNextJumpAction);
        goMenu.addSeparator();
        addAction(goMenu, fToggleBookmarkAction);
        addAction(goMenu, fNextBookmarkAction);
        addAction(goMenu, fPrevBookmarkAction);
        goMenu.addSeparator();
        addAction(goMenu, fGotoAction);
        menuBar.add(goMenu);
        
        //Debug menu
        if (showMatlabItems()) {
            // Debug, Codepad and Tools menus are built only when running inside MATLAB. In
            // standalone mode those actions exist but never appear in the menu bar.
            MJMenu debugMenu = new MJMenu();
            MLMenuMergeTag.DEBUG.setTag(debugMenu);

            addAction(debugMenu, DebugActions.getStepNoEchoAction());
            MLMenuMergeTag.STEP.setTag(DebugActions.getStepNoEchoAction());

            addAction(debugMenu, DebugActions.getStepInNoEchoAction());
            MLMenuMergeTag.STEP_IN.setTag(DebugActions.getStepInNoEchoAction());

            addAction(debugMenu, DebugActions.getStepOutNoEchoAction());
            MLMenuMergeTag.STEP_OUT.setTag(DebugActions.getStepOutNoEchoAction());

            addAction(debugMenu, fGoAction);
            MLMenuMergeTag.CONTINUE.setTag(fGoAction);

            addAction(debugMenu, fGoUntilAction);

            debugMenu.addSeparator();

            addAction(debugMenu, fToggleBreakpointAction);
            addAction(debugMenu, fConditionBreakpointAction);
            addAction(debugMenu, fEnableBreakpointAction);
            // A boundary tagged CLEAR_BREAKPOINTS ends the Debug menu.
            debugMenu.add(new DTMenuBoundary(MLMenuMergeTag.CLEAR_BREAKPOINTS));
            menuBar.add(debugMenu);
        
            //Codepad menu
            MJMenu codepadSystemMenu = new MJMenu(sRes.getString("menu.Codepad"));
            addAction(codepadSystemMenu, sCodepadModeAction);
            codepadSystemMenu.addSeparator();
            addAction(codepadSystemMenu, fCodepadEvalCellAction);
            addAction(codepadSystemMenu, fCodepadEvalCellAdvanceAction);
            addAction(codepadSystemMenu, fCodepadEvalFileAction);
            codepadSystemMenu.addSeparator();
            addAction(codepadSystemMenu, fCodepadAddDividerAction);
            addAction(codepadSystemMenu, fCodepadCreateCellAction);
            
            //Codepad Insert menu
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
            codepadSystemMenu.add(insertMenu);
            
            codepadSystemMenu.addSeparator();
            addAction(codepadSystemMenu, fCodepadNextAction);
            addAction(codepadSystemMenu, fCodepadPrevAction);
            menuBar.add(codepadSystemMenu);
        
            //Tools menu
            MJMenu toolsMenu = new MJMenu(sRes.getString("menu.Tools"));
            addAction(toolsMenu, fMLintAction);
            addAction(toolsMenu, fDependencyAction);
            addAction(toolsMenu, fProfilerAction);
            menuBar.add(toolsMenu);
        }
        
        //Window menu
        if (fSplitScreenMenuBar != null) {
            // The Window menu exists only when a split-screen menu was supplied. It holds a
            // start-of-menu boundary, the split-screen submenu and a trailing separator.
            MJMenu windowMenu = new MJMenu();
            DTMenuMergeTag.WINDOW.setTag(windowMenu);
            windowMenu.add(new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
            windowMenu.add(fSplitScreenMenuBar);
            windowMenu.addSeparator();
            menuBar.add(windowMenu);
        }
        
        return menuBar;
    }

    /**
     * Static menu bar for the group container, built only from shared actions. It has a File menu
     * with Close Group (MATLAB only), New File, Open and, with MATLAB, Save Workspace.
     */
    static MJMenuBar createGroupMenuBar() {
        MJMenuBar menuBar = new MJMenuBar();
        
        //File menu
        MJMenu fileMenu = new MJMenu();
        DTMenuMergeTag.FILE.setTag(fileMenu);
        
        MJMenu newMenu = new MJMenu();
        DTMenuMergeTag.NEW.setTag(newMenu);
        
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
        
        if (sHaveMatlab) {
            //Add save workspace as menu item
            DTChildAction saveWorkspaceAction = new DTChildAction(MLMenuMergeTag.SAVE_WORKSPACE);
            saveWorkspaceAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);
            addAction(fileMenu, saveWorkspaceAction);
        }
        
        menuBar.add(fileMenu);
        
        return menuBar;
    }
    
    //******************** Helper methods ********************
    private static JMenuItem addAction(MJMenu menu, Action action) {
        if (action != null) {
            return menu.add(action);
        } else {
            return null;
        }
    }
    
    private JMenuItem addAction(MJPopupMenu menu, Action action) {
        if (action != null) {
            return menu.add(action);
        } else {
            return null;    
        }
    }
    
    private static JButton addAction(MJToolBar menu, Action action) {
        if (action != null) {
            return menu.add(action);
        } else {
            return null;    
        }
    }

    /**
     * Same value as sHaveMatlab; the debug and codepad UI parts go through this check.
     */
    private static boolean showMatlabItems() {
        return sHaveMatlab;
    }
    
    private static void setHaveMatlab(boolean value) {
        sHaveMatlab = value;
    }
    
    /**
     * Null until createToolbar has run, or when the function menu action is absent.
     */
    Component getToolbarFunctionComponent() {
        return fToolbarFunctionComponent;
    }

    /**
     * Set by createCodepadToolbar; null before that call or when the cell title action is absent.
     */
    Component getToolbarCellTitleComponent() {
        return fToolbarCellTitleComponent;
    }

    Component getToolbarCodepadDemoComponent() {
        return fToolbarCodepadDemoComponent;
    }
    
    /**
     * ArmedToolbar forwards its armed state to the stack panel so both change together. The panel
     * is appended at the end only when one is given.
     */
    MJToolBar createToolbar(StackComboBoxPanel stackDisplay) {
        MJToolBar toolBar = new ArmedToolbar(stackDisplay);
        toolBar.setName(sRes.getString("editor.toolbar"));
        toolBar.setFloatable(false);
        
        addAction(toolBar, sNewFileAction);

        addAction(toolBar, sOpenAction);

        addAction(toolBar, fSaveAction);

        toolBar.addSeparator();

        addAction(toolBar, fCutAction);

        addAction(toolBar, fCopyAction);

        addAction(toolBar, fPasteAction);

        addAction(toolBar, fUndoAction);

        addAction(toolBar, fRedoAction);

        toolBar.addSeparator();

        addAction(toolBar, fPrintAction);
        
        toolBar.addSeparator();
        
        addAction(toolBar, sFindAction);
        addAction(toolBar, fPrevJumpAction);
        addAction(toolBar, fNextJumpAction);
        
        // Keeps the button created for the function menu action, so callers can read it back
        // through getToolbarFunctionComponent.
        fToolbarFunctionComponent = addAction(toolBar, fFunctionMenuAction);
        
        // Breakpoint and stepping buttons appear only inside MATLAB. fGoAction here is the
        // per-document Run/Continue action that setGoMenuLabel relabels.
        if (showMatlabItems()) {
            toolBar.addSeparator();

            addAction(toolBar, fToggleBreakpointAction);
            addAction(toolBar, DebugActions.getClearAllBkptsAction());

            toolBar.addSeparator();

            addAction(toolBar, DebugActions.getStepNoEchoAction());
            addAction(toolBar, DebugActions.getStepInNoEchoAction());
            addAction(toolBar, DebugActions.getStepOutNoEchoAction());
            addAction(toolBar, fGoAction);
            addAction(toolBar, DebugActions.getExitDebugAction());
        }
        
        if (stackDisplay != null) {
            toolBar.addSeparator();
            toolBar.add(stackDisplay);
        }
        return toolBar;
    }
    
    /**
     * Static counterpart for the group window. It can only use shared actions, so Continue comes
     * from DebugActions instead of a per-document Go action. It uses a plain MJToolBar, so arming
     * does not reach the stack panel.
     */
    static MJToolBar createGroupToolbar(StackComboBoxPanel stackDisplay) {
        MJToolBar toolBar = new MJToolBar();
        toolBar.setName(sRes.getString("editor.toolbar"));
        toolBar.setFloatable(false);
        
        addAction(toolBar, sNewFileAction);

        addAction(toolBar, sOpenAction);

        if (showMatlabItems()) {
            toolBar.addSeparator();

            addAction(toolBar, DebugActions.getClearAllBkptsAction());

            toolBar.addSeparator();

            addAction(toolBar, DebugActions.getStepNoEchoAction());
            addAction(toolBar, DebugActions.getStepInNoEchoAction());
            addAction(toolBar, DebugActions.getStepOutNoEchoAction());
            addAction(toolBar, DebugActions.getContinueAction());
            addAction(toolBar, DebugActions.getExitDebugAction());
        }
        
        if (stackDisplay != null) {
            toolBar.addSeparator();
            toolBar.add(stackDisplay);
        }
        return toolBar;
    }
    
    /**
     * The value fields are added only when both are supplied, each between its pair of buttons:
     * minus, field, plus, then divide, field, multiply. If either field is null, all four
     * arithmetic buttons are left out.
     */
    MJToolBar createCodepadToolbar(MJTextField minusAddField, MJTextField divideMultiplyField) {
        MJToolBar toolBar = new MJToolBar();
        toolBar.setName(EditorApplication.intlString("codepad.toolbarName"));
        toolBar.setFloatable(false);
        
        addAction(toolBar, fCodepadPublishDefaultAction);

        toolBar.addSeparator();
        
        addAction(toolBar, fCodepadEvalCellAction);

        addAction(toolBar, fCodepadEvalCellAdvanceAction);

        addAction(toolBar, fCodepadEvalFileAction);
        
        if (minusAddField != null && divideMultiplyField != null) {

            toolBar.addSeparator();
            
            addAction(toolBar, fCodepadMinusAction);
            
            toolBar.add(minusAddField);

            addAction(toolBar, fCodepadPlusAction);
            
            toolBar.addSeparator();
            
            addAction(toolBar, fCodepadDivideAction);

            toolBar.add(divideMultiplyField);

            addAction(toolBar, fCodepadMultiplyAction);
        }
        
        toolBar.addSeparator();

        addAction(toolBar, fCodepadAddDividerAction);
        // Stores the buttons for the cell title and demo actions so their getters can return them.
        // Each is null if its action is absent.
        fToolbarCellTitleComponent = addAction(toolBar, fCodepadCellTitleAction);

        toolBar.addSeparator();
        
        fToolbarCodepadDemoComponent = addAction(toolBar, fCodepadDemoAction);

        
        return toolBar;
    }
    
    MJPopupMenu createContextMenu(MJPopupMenu menu) {
        // The popup is disposed and emptied, then rebuilt from scratch on each call, so repeated
        // calls reuse the same menu without duplicating items.
        menu.dispose();
        menu.removeAll();

        addAction(menu, fEvalSelAction);
        addAction(menu, fOpenSelAction);
        addAction(menu, fHelpSelAction);

        // A separator is added only if at least one selection action was added. For example, a
        // basic factory with no eval, open or help actions starts the menu with Cut.
        if (menu.getComponentCount() > 0) {
            menu.addSeparator();
        }
        
        addAction(menu, fCutAction);
        addAction(menu, fCopyAction);
        addAction(menu, fPasteAction);
        
        menu.addSeparator();

        addAction(menu, fMergeCommentsAction);
        addAction(menu, fCommentAction);
        addAction(menu, fUncommentAction);

        addAction(menu, fSmartIndentAction);
        
        // Codepad, insert and breakpoint entries appear only inside MATLAB, mirroring
        // createMenuBar.
        if (showMatlabItems()) {
            menu.addSeparator();
            
            addAction(menu, fCodepadEvalCellAction);
            addAction(menu, fCodepadAddDividerAction);
            addAction(menu, fCodepadCreateCellAction);
            
            //Codepad Insert menu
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
            menu.add(insertMenu);
        
            menu.addSeparator();

            addAction(menu, fToggleBreakpointAction);
            addAction(menu, fConditionBreakpointAction);
            addAction(menu, fEnableBreakpointAction);

            addAction(menu, fGoUntilAction);
        }
        
        // The split-screen submenu goes last, and only if createSyntaxTextPaneActions supplied
        // one.
        if (fSplitScreenContextMenu != null) {
            menu.addSeparator();
            menu.add(fSplitScreenContextMenu);
        }
        
        return menu;
    }

    /**
     * Returns the shared action, the same object in every window.
     */
    static MJAbstractAction getNewFileAction() {
        return sNewFileAction;
    }
      
    static MJAbstractAction getOpenAction() {
        return sOpenAction;
    }
    
    /**
     * Toolbar whose setArmed also arms or disarms the stack panel passed at construction, if any.
     */
    private static class ArmedToolbar extends MJToolBar {
        private ArmedToolbar(StackComboBoxPanel stackDisplay) {
            iStackDisplay = stackDisplay;
        }
        
        /**
         * Calls the superclass first, then forwards the same flag to the stack panel. A null panel
         * is skipped.
         */
        public void setArmed(boolean armed) {
            super.setArmed(armed);
            if (iStackDisplay != null) {
                iStackDisplay.setArmed(armed);
            }
        }
        
        private StackComboBoxPanel iStackDisplay;
    }
}
