/*
 * A popup menu for text components that offers cut, copy, paste and select-all. At construction
 * each action is wrapped and registered with a key binding manager under a named context. Each
 * call to show rebuilds the items from the target's current selection, its editable and enabled
 * state and the system clipboard. After the standard items are added, an optional customizer gets
 * the finished menu and may change it. The shared instance uses the default manager and the
 * "DefaultContext" context.
 */
package com.mathworks.mwswing.text;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.CustomizablePopupMenu;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.mwswing.binding.DefaultKeyBindings;
import com.mathworks.mwswing.binding.KeyBindingManager;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.apache.commons.lang.Validate;

/**
 * A context menu for concrete subclasses of
 * <code>javax.swing.text.JTextComponent</code> the menu populates itself with
 * actions such as "cut", "copy", "paste" and "select all".
 * 
 * KeyBindings for the text context menu are managed by a KeyBindingManager. By default
 * the actions are registered to the "DefaultContext" of the manager returned by
 * <code>DefaultKeyBindings.getManager()</code>.
 */
public class TextContextMenu extends MJPopupMenu implements CustomizablePopupMenu 
{
    private final ExtendedAction fCutAction;
    private final ExtendedAction fCopyAction;
    private final ExtendedAction fPasteAction;
    private final ExtendedAction fSelectAllAction;
    private PopupMenuCustomizer fCustomizer;

    /**
     * Built when the class loads, with the default manager and context and no customizer.
     */
    private static final TextContextMenu SHARED_INSTANCE = new TextContextMenu();

    public static final String contextMenuName = "FullContextMenu";

    private static final String cutActionName = "cut-to-clipboard";
    public static final String cutMenuName = "cut-to-clipboardMenuItem";

    private static final String copyActionName = "copy-to-clipboard";
    public static final String copyMenuName = "copy-to-clipboardMenuItem";

    private static final String pasteActionName = "paste-from-clipboard";
    public static final String pasteMenuName = "paste-from-clipboardMenuItem";

    private static final String selectAllActionName = "select-all";
    public static final String selectAllMenuName = "select-allMenuItem";

    public TextContextMenu() {
        this(null);
    }
    
    public TextContextMenu(PopupMenuCustomizer customizer) {
        this(DefaultKeyBindings.getManager(), "DefaultContext", customizer);
    }
    
    public TextContextMenu(KeyBindingManager keyBindingManager, String context) {
        this(keyBindingManager, context, null);
    }
    
    /**
     * Fails with IllegalArgumentException unless the manager is non-null and holds the context.
     * createAction then also throws if any of the four action names is not registered with the
     * manager. So a menu exists only when all its bindings can be installed.
     */
    public TextContextMenu(KeyBindingManager keyBindingManager, String context, PopupMenuCustomizer customizer) {
        if(keyBindingManager == null)
            throw new IllegalArgumentException("KeyBindingManager supplied cannot be null");
        if(context == null)
            throw new IllegalArgumentException("Context supplied cannot be null: " + context);
        if(!keyBindingManager.containsContext(context))
            throw new IllegalArgumentException("Context supplied does not exist in keybinding manager: " + context);
        setName(contextMenuName);
        // Each stock editor-kit action is wrapped in a ChildAction and registered under its own
        // name in the given context.
        fCutAction = createAction(new DefaultEditorKit.CutAction(), keyBindingManager, cutActionName, context);
        fCopyAction = createAction(new DefaultEditorKit.CopyAction(), keyBindingManager, copyActionName, context);
        fPasteAction = createAction(new DefaultEditorKit.PasteAction(), keyBindingManager, pasteActionName, context);
        fSelectAllAction = createAction(new SelectAllAction(), keyBindingManager, selectAllActionName, context);

        fCustomizer = customizer;
    }

    @Override
    public void setCustomizer(PopupMenuCustomizer customizer) {
        fCustomizer = customizer;
    }

    /**
     * Accepts only action names that the manager already knows. The wrapper, not the raw
     * TextAction, is the object that is registered and placed in the menu.
     */
    private ExtendedAction createAction(final TextAction action, KeyBindingManager keyBindingManager, final String actionName, final String contextName) 
    {
        if(keyBindingManager.containsAction(actionName))
        {
            final ExtendedAction childAction = new ChildAction(action);
            initializeWithKeybindingManager(childAction, keyBindingManager, actionName, contextName);
            return childAction; 
        }
        else
        {
            throw new IllegalArgumentException("Action '"+actionName+"' is not registered");
        }
    }

    /**
     * Protected so a subclass can change how each wrapped action is registered. The constructor
     * calls it, so an override runs before the subclass's own fields are initialised.
     */
    protected void initializeWithKeybindingManager(MJAbstractAction action, KeyBindingManager keyBindingManager, String actionName, String contextName)
    {
        keyBindingManager.addKeyBindingAndActionInfo(contextName, actionName, action);
    }
    public static TextContextMenu getSharedInstance()
    {
        return SHARED_INSTANCE;
    }

    /**
     * Validate.isTrue throws IllegalArgumentException for any component that is not a
     * JTextComponent. The menu is populated before the superclass shows it, so the enabled states
     * match the moment of showing.
     */
    @Override
    public void show(Component comp, int x, int y) {
        Validate.isTrue(comp instanceof JTextComponent,
            "Error: Trying to show TextContextMenu on other than a JTextComponent");
        populateMenu((JTextComponent) comp);
        super.show(comp, x, y);
    }

    public final void populateMenu(JTextComponent tc) {
        // Clears the previous items first, so repeated shows do not pile up duplicate entries.
        removeAll();
        //Cut and copy if there is a selection
        boolean selection = tc.getSelectionStart() != tc.getSelectionEnd();
        boolean enabled = tc.isEditable() && tc.isEnabled();
        // Cut needs a selection and a component that is both editable and enabled. Copy needs only
        // a selection, so a read-only field with selected text has cut disabled and copy enabled.
        fCutAction.setEnabled(selection && enabled);
        fCopyAction.setEnabled(selection);

        //Paste if things are in the clipboard
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Paste is enabled only when the component accepts edits and the clipboard holds content
        // that offers a string flavor. With an empty clipboard, getContents returns null and paste
        // is disabled.
        Transferable contents = clipboard.getContents(this);
        fPasteAction.setEnabled(
            (enabled
                && contents != null
                && contents.isDataFlavorSupported(DataFlavor.stringFlavor)));

       
        add(fCutAction);
        add(fCopyAction);
        add(fPasteAction);
        add(fSelectAllAction);
        // The customizer runs last, after the four standard items are in place.
        if (fCustomizer != null)
            fCustomizer.customize(this);
    }
    
    private static class SelectAllAction extends TextAction {

        private SelectAllAction() {
            super(selectAllActionName);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // When no target text component can be found for the event, the action does nothing.
            JTextComponent target = getTextComponent(e);
            if (target != null) {
                target.selectAll();
            }
        }
    }
}
