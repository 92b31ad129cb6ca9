/*
 * Collects the editor's actions into one map keyed by action ID string, wires key bindings into
 * the text pane, and builds the editor context menu from those actions. The constructor fills the
 * map from the SyntaxTextPane first and only then installs input maps, so text pane actions are
 * registered before any ActionID lookup; CoderAction entries are created lazily on first lookup
 * and cached. contributeToContextMenu refreshes the Open Selection label, places items into groups
 * through a DefaultMenuBuilder, and lets menu contributors add theirs last.
 * enableSelectionDependentActions toggles the selection-bound actions on the same cached instances
 * that the bindings and menus use.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorMenuGroupID;
import com.mathworks.matlab.api.editor.actions.KeyBindingContributor;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.mde.editor.ActionID;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.functionhints.FunctionHintUtils;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.osgi.ClasspathOSGiManager;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.menus.DefaultMenuBuilder;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.Component;
import java.awt.FontMetrics;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.commons.lang.StringUtils;

/**
 * Registry for SyntaxTextPane actions and other actions in the {@link ActionID} {@code Enum}.
 *
 */
final class CoderStpActionManager {
    /**
     * Upper bound, in pixels measured with the menu item font, for the selection text shown in the
     * Open Selection label; longer text is shortened by SimpleStringTrimmer.
     */
    private static final int MAX_OPEN_SELECTION_MENU_ITEM_WIDTH_PX = 300;

    /**
     * Single registry shared by both getAction overloads: ActionID entries are stored under
     * ActionID.getId() and CoderAction entries under getActionId(), so an ID string common to both
     * resolves to one action.
     */
    private final Map<String, MJAbstractAction> fActionMap;
    private final CoderEditor fEditor;
    private final SyntaxTextPane fComponent;


    CoderStpActionManager(final CoderEditor editor, final SyntaxTextPane component) {
        fEditor = editor;
        fComponent = component;
        fActionMap = new HashMap<>();

        // Must run before addComponentActions, which looks up ActionID.PREVIOUS_LOCATION and
        // NEXT_LOCATION; reversing the two calls would trip the assertion in getAction(ActionID).
        addSyntaxTextPaneActions();
        addComponentActions();
    }

    /**
     * Serves only actions registered up front from the text pane; an unknown ID fails the
     * assertion when assertions are enabled and otherwise returns null.
     */
    MJAbstractAction getAction(final ActionID actionID) {
        final MJAbstractAction action = fActionMap.get(actionID.getId());
        assert (action != null) : "Not in action map: " + actionID;
        return action;
    }

    /**
     * Returns the cached action or, on the first request, takes the CoderAction's bindable action
     * and stores it. Later calls, key bindings and menu entries therefore share one instance,
     * along with its enabled state and name.
     */
    MJAbstractAction getAction(final CoderAction coderAction) {
        MJAbstractAction action = fActionMap.get(coderAction.getActionId());
        if (action == null) {
            action = coderAction.getBindableAction();
            addAction(coderAction.getActionId(), action);
        }
        return action;
    }

    /**
     * A later put with the same ID replaces the earlier action.
     */
    private void addAction(final String actionId, final MJAbstractAction action) {
        fActionMap.put(actionId, action);
    }

    /**
     * Each ActionID is mapped to the pane's own action object, so menu items built from these act
     * directly on this text pane.
     */
    void addSyntaxTextPaneActions() {
        addAction(ActionID.CUT.getId(),                fComponent.getCutAction());
        addAction(ActionID.COPY.getId(),               fComponent.getCopyAction());
        addAction(ActionID.PASTE.getId(),              fComponent.getPasteAction());
        addAction(ActionID.INDENT.getId(),             fComponent.getIndentAction());
        addAction(ActionID.UNINDENT.getId(),           fComponent.getUnindentAction());
        addAction(ActionID.SMART_INDENT.getId(),       fComponent.getSmartIndentAction());
        addAction(ActionID.UNDO.getId(),               fComponent.getUndoAction());
        addAction(ActionID.REDO.getId(),               fComponent.getRedoAction());
        addAction(ActionID.SELECT_ALL.getId(),         fComponent.getSelectAllAction());
        addAction(ActionID.DELETE.getId(),             fComponent.getDeleteAction());
        addAction(ActionID.COMMENT.getId(),            fComponent.getCommentAction());
        addAction(ActionID.UNCOMMENT.getId(),          fComponent.getUncommentAction());
        addAction(ActionID.MERGE_COMMENTS.getId(),     fComponent.getWrapCommentsAction());
        addAction(ActionID.TO_UPPERCASE.getId(),       fComponent.getToUpperCaseAction());
        addAction(ActionID.TO_LOWERCASE.getId(),       fComponent.getToLowerCaseAction());
        addAction(ActionID.NEXT_LOCATION.getId(),      fComponent.getNextJumpAction());
        addAction(ActionID.PREVIOUS_LOCATION.getId(),  fComponent.getPrevJumpAction());

        // Code Folding actions
        addAction(ActionID.COLLAPSE_ALL_FOLDS.getId(), fComponent.getCollapseAllFoldsAction());
        addAction(ActionID.EXPAND_ALL_FOLDS.getId(),   fComponent.getExpandAllFoldsAction());
        addAction(ActionID.EXPAND_FOLD.getId(),        fComponent.getExpandFoldAction());
        addAction(ActionID.COLLAPSE_FOLD.getId(),      fComponent.getCollapseFoldAction());
        addAction(ActionID.FOLDS_MENU.getId(),         fComponent.getCodeFoldingMenuAction());
    }

    /**
     * Builds an InputMap chain and installs its head on the pane. Swing resolves a keystroke in
     * the head first and then walks the parents: the empty final map, the contributor maps from
     * last to first, parentMap with user-preference bindings, then the pane's original map. With
     * contributors A then B, a key bound in both B and parentMap resolves to B's action.
     */
    private void addComponentActions() {
        // Get a hold on the maps for associating the action event and
        // keystroke with a specific action.
        final ActionMap actionMap = fComponent.getActionMap();
        final InputMap inputMap = fComponent.getInputMap(JComponent.WHEN_FOCUSED);

        // The text pane's own input map becomes the last map in the parent
        // map hierarchy.
        InputMap compMap = inputMap;
        // Empty map inserted directly above the pane's own map; it receives the user-preference
        // key bindings loaded below, so they override the pane's defaults but not contributor
        // bindings.
        final MInputMap parentMap = new MInputMap();
        parentMap.setParent(compMap);

        // Now we can iterate over the contributed key bindings.
        compMap = parentMap;
        final Collection<KeyBindingContributor> contributors =
            ClasspathOSGiManager.getInstance().getImplementors(KeyBindingContributor.class);
        // Each contributor map is built against the pane's ActionMap and chained on top of the
        // previous one, so later contributors win over earlier ones for the same keystroke.
        for (final KeyBindingContributor contributor : contributors) {
            // For each contributor, we create an individual input map.
            final MInputMap contributedKeyBindingsData =
                contributor.buildInputMap(fEditor, actionMap);
            contributedKeyBindingsData.setParent(compMap);
            compMap = contributedKeyBindingsData;
        }

        // The final InputMap in the hierarchy is one that we create here.
        final MInputMap finalParentMap = new MInputMap();
        finalParentMap.setParent(compMap);

        // Set the parent on the EditorPane (trivial case if no contributors).
        fComponent.setInputMap(JComponent.WHEN_FOCUSED, finalParentMap);

        //
        // Load User Preferences
        //
        for (final MJAbstractAction action : getEditorInputActions()) {
            // The ActionMap key is the action's ACTION_COMMAND_KEY value, while the preference
            // bindings are looked up by getActionID() under the MATLABEditor context and written
            // into parentMap.
            actionMap.put(action.getValue(Action.ACTION_COMMAND_KEY), action);
            MatlabKeyBindings.getManager().addKeyBindings("MATLABEditor",
                                                          action.getActionID(),
                                                          parentMap);
        }

        // Add a the function hint actions
        if (isMatlab(fEditor)) {
            // Function hint actions go only into the ActionMap here; this method adds no key
            // bindings for them.
            FunctionHintUtils.addFunctionHintActions(actionMap);
        }
    }

    /**
     * Lists the actions that get user-preference key bindings; calling getAction here also creates
     * and caches each CoderAction. Save, print, navigation, function, find-files, evaluate and
     * open actions are added only for MATLAB-language editors; the find actions, help on selection
     * and copy full path are added in every case.
     */
    private List<MJAbstractAction> getEditorInputActions() {
        final List<MJAbstractAction> inputActions = new LinkedList<>();

        inputActions.add(getAction(CoderAction.FIND_SELECTION_BACK));
        inputActions.add(getAction(CoderAction.FIND_SELECTION));
        inputActions.add(getAction(CoderAction.FIND));
        inputActions.add(getAction(CoderAction.FIND_AGAIN_BACK));
        inputActions.add(getAction(CoderAction.FIND_AGAIN));
        inputActions.add(getAction(CoderAction.HELP_ON_SELECTION));
        if (isMatlab(fEditor)) {
            inputActions.add(getAction(CoderAction.FUNCTION_BROWSER));
            inputActions.add(getAction(CoderAction.FUNCTION_HINTS));
            inputActions.add(getAction(CoderAction.SAVE));
            inputActions.add(getAction(CoderAction.SAVE_ALL));
            inputActions.add(getAction(CoderAction.PRINT));
            inputActions.add(getAction(CoderAction.PRINT_SELECTION));
            inputActions.add(getAction(ActionID.PREVIOUS_LOCATION));
            inputActions.add(getAction(ActionID.NEXT_LOCATION));
            inputActions.add(getAction(CoderAction.FIND_FILES));
            inputActions.add(getAction(CoderAction.EVALUATE_SELECTION));
            inputActions.add(getAction(CoderAction.OPEN_SELECTION));
        }

        inputActions.add(getAction(CoderAction.COPY_FULL_PATH));
        return inputActions;
    }


    /**
     * True when the editor's language is an MLanguage; this gates the MATLAB-only actions in both
     * the key bindings and the context menu.
     */
    private static boolean isMatlab(final Editor editor) {
        return (editor.getLanguage() instanceof MLanguage);
    }

    /**
     * Calculate the set of actions to be shown in the context menu of this
     * editor, and display them in the given menu.
     */
    public void contributeToContextMenu(final MJPopupMenu menu) {
        // Runs first so the Open Selection entry added below carries a label for the current
        // selection or caret identifier.
        updateOpenSelectionAction();

        final MenuBuilder builder = new DefaultMenuBuilder(menu, new MenuGroupID[]{
            EditorMenuGroupID.CONTEXT_SELECTION_GROUP,
            EditorMenuGroupID.CONTEXT_EDIT_GROUP,
            EditorMenuGroupID.CONTEXT_COMMENT_INDENT_GROUP,
            EditorMenuGroupID.CONTEXT_DEBUG_GROUP,
            EditorMenuGroupID.CONTEXT_FUNCTIONS_GROUP
        });
        builder.add(EditorMenuGroupID.CONTEXT_SELECTION_GROUP,
                    getAction(CoderAction.EVALUATE_SELECTION));
        builder.add(EditorMenuGroupID.CONTEXT_SELECTION_GROUP,
                    getAction(CoderAction.OPEN_SELECTION));
        builder.add(EditorMenuGroupID.CONTEXT_SELECTION_GROUP,
                    getAction(CoderAction.HELP_ON_SELECTION));

        // Rearrange some of the menu items in the context menu.
        for (final Component component : menu.getComponents()) {
            if (component instanceof JMenuItem) {
                final JMenuItem item = (JMenuItem) component;
                final EditorMenuGroupID clientProperty =
                    (EditorMenuGroupID) item.getClientProperty("EditorMenuGroup");
                if (clientProperty != null) {
                    menu.remove(item);
                    builder.add(clientProperty, item);
                }
            }
            if (component instanceof JSeparator) {
                final JComponent separator = (JComponent) component;
                if (separator.getClientProperty("EditorMenuGroup") != null) {
                    menu.remove(component);
                }
            }
        }

        builder.add(EditorMenuGroupID.CONTEXT_EDIT_GROUP,
                    getAction(ActionID.CUT));
        builder.add(EditorMenuGroupID.CONTEXT_EDIT_GROUP,
                    getAction(ActionID.COPY));
        builder.add(EditorMenuGroupID.CONTEXT_EDIT_GROUP,
                    getAction(ActionID.PASTE));
        builder.add(EditorMenuGroupID.CONTEXT_EDIT_GROUP,
                    getAction(ActionID.SELECT_ALL));
        builder.add(EditorMenuGroupID.CONTEXT_COMMENT_INDENT_GROUP,
                    getAction(ActionID.MERGE_COMMENTS));
        builder.add(EditorMenuGroupID.CONTEXT_COMMENT_INDENT_GROUP,
                    getAction(ActionID.COMMENT));
        builder.add(EditorMenuGroupID.CONTEXT_COMMENT_INDENT_GROUP,
                    getAction(ActionID.UNCOMMENT));
        builder.add(EditorMenuGroupID.CONTEXT_COMMENT_INDENT_GROUP,
                    getAction(ActionID.SMART_INDENT));

        // Add menu items for other platform actions.
        if (isMatlab(fEditor)) {
            builder.add(EditorMenuGroupID.CONTEXT_FUNCTIONS_GROUP,
                        getAction(CoderAction.FUNCTION_BROWSER));
            builder.add(EditorMenuGroupID.CONTEXT_FUNCTIONS_GROUP,
                        getAction(CoderAction.FUNCTION_HINTS));
        }

        // Add Code Folding menu
        final MJMenu foldsMenu = new MJMenu(getAction(ActionID.FOLDS_MENU));
        foldsMenu.add(getAction(ActionID.EXPAND_FOLD));
        foldsMenu.add(getAction(ActionID.COLLAPSE_FOLD));
        foldsMenu.addSeparator();
        foldsMenu.add(getAction(ActionID.EXPAND_ALL_FOLDS));
        foldsMenu.add(getAction(ActionID.COLLAPSE_ALL_FOLDS));
        // Fold actions are revalidated every time the submenu opens, so their state is recomputed
        // at that moment rather than fixed when the menu was built.
        foldsMenu.addMenuListener(new CodeFoldsMenuItemValidationListener());
        builder.add(EditorMenuGroupID.CONTEXT_FUNCTIONS_GROUP, foldsMenu);
        // Contributors run last, after all built-in items, and receive the same builder.
        for (final CoderMenuContributor contributor : fEditor.getMenuContributors()) {
            contributor.contributeToContextMenu(fEditor, builder);
        }
    }

    /**
     * Renames the shared OPEN_SELECTION action. A null or empty selection string gets the generic
     * label; otherwise the text is shortened to fit MAX_OPEN_SELECTION_MENU_ITEM_WIDTH_PX and
     * inserted into the dynamic label pattern through MessageFormat.
     */
    private void updateOpenSelectionAction() {
        final String openSelectionString = getOpenSelectionString(fEditor);
        String openSelectionName;
        if (StringUtils.isEmpty(openSelectionString)) {
            openSelectionName = EditorUtils.lookup("action.openSelection");
        } else {
            openSelectionName = MessageFormat.format(EditorUtils.lookup("action.openSelectionDynamic"),
                                                     trimOpenSelectionMenuItemTextIfNeccessary(openSelectionString));
        }

        CoderAction openSelectionAction = CoderAction.OPEN_SELECTION;
        getAction(openSelectionAction).setName(openSelectionName);
    }

    private static String trimOpenSelectionMenuItemTextIfNeccessary(final String openSelectionString) {
        // A temporary JPopupMenu supplies FontMetrics for the look-and-feel menu item font, so the
        // width is measured in the font the menu renders with.
        final FontMetrics metrics = (new JPopupMenu()).getFontMetrics(UIManager.getFont("MenuItem.font"));
        final SimpleStringTrimmer trimmer = new SimpleStringTrimmer();
        final String trimmedOpenSelectionString = trimmer.shortenString(openSelectionString,
                                                                       metrics,
                                                                       MAX_OPEN_SELECTION_MENU_ITEM_WIDTH_PX);
        return trimmedOpenSelectionString;
    }

    /**
     * Takes the selection or identifier at the caret and strips surrounding whitespace. A value
     * that still spans more than one line gives null, so a selection of "  plot  " yields "plot"
     * while a two-line selection yields null.
     */
    private static String getOpenSelectionString(final Editor editor) {
        String newSelection = CoderEditorUtils.getTrimmedSelectionOrIdentifierFromCaretLocation(editor);
        if (newSelection != null) {
            newSelection = newSelection.trim();
        }
        if ((newSelection != null) && (!newSelection.contains("\n"))) {
            return newSelection; // Use the new selection.
        }

        return null;
    }

    /**
     * Applies one enabled flag to the four actions that need a selection; because these are the
     * cached instances, the change shows wherever they are bound or displayed.
     */
    void enableSelectionDependentActions(final boolean enable) {
        getAction(CoderAction.FIND_SELECTION).setEnabled(enable);
        getAction(CoderAction.FIND_SELECTION_BACK).setEnabled(enable);
        getAction(CoderAction.PRINT_SELECTION).setEnabled(enable);
        getAction(CoderAction.EVALUATE_SELECTION).setEnabled(enable);
    }

    // Triggers validation of the code folding actions when the menu is selected
    private class CodeFoldsMenuItemValidationListener implements MenuListener {
        @Override
        public void menuSelected(final MenuEvent e) {
            fComponent.validateCodeFoldActions();
        }

        @Override
        public void menuDeselected(final MenuEvent e) {
        }

        @Override
        public void menuCanceled(final MenuEvent e) {
        }
    }
}
