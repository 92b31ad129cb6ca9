package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.DefaultKeyBindings;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingManagerRegistrant;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.ArrayUtils;

/**
 * This class provides a GUI with a text field.  The user can enter strings text.  This class has key bindings for
 * copy/paste/cut and application-specific menu extensions.  Right-click gives a context menu for cut/copy/paste, and can be extended.
 *
 */

public class MJTextField extends JTextField
        implements KeyBindingManagerRegistrant, CustomizablePopupMenu {

    private DocumentListener fDocumentSafetyListener;
    /**
     * Non-null exactly while tips-when-truncated are enabled; isTipWhenTruncatedEnabled reads only
     * this.
     */
    private ComponentListener fTruncationListener;

    /**
     * The context menu and select-all listeners are kept as client properties, not fields, so the
     * static helpers can also manage them on a plain JTextField.
     */
    private static final String CONTEXT_MENU_LISTENER =
            "MJTextFieldContextMenuListener";
    private static final String SELECT_ALL_LISTENER =
            "MJTextFieldSelectAllFocusListener";

    /**
     * One dispatcher is shared by all fields; its single listener handles any JTextComponent
     * passed in the event.
     */
    static final AppearanceFocusDispatcher APPEARANCE_FOCUS_DISPATCHER =
            new AppearanceFocusDispatcher();
    static {
        APPEARANCE_FOCUS_DISPATCHER.addAppearanceFocusListener(
                new TextAppearanceFocusListener());
    }

    static final boolean CHECK_DOCUMENT_THREADING = false;

    public MJTextField() {
        initialize();
    }
    
    public MJTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        initialize();
    }
    
    public MJTextField(int columns) {
        super(columns);
        initialize();
    }
    
    public MJTextField(String text) {
        super(text);
        initialize();
    }
    
    public MJTextField(String text, int columns) {
        super(text, columns);
        initialize();
    }

    /**
     * Automates tool tips. Allows entering null, programmatic text or truncated text.
     * If the text is truncated, then the text field shows the tip if the user hovers.
     * If not, there is no tool tip.
     * @param enable True to enable automation.
     */
    public void setTipWhenTruncatedEnabled(boolean enable) {
        // Acting only on a change keeps repeated calls from adding a second resize listener or
        // dropping a tip.
        if (enable != isTipWhenTruncatedEnabled()) {
            if (enable) {
                // The tip is set at once for the current size; afterwards the resize listener
                // keeps it current.
                setToolTipText(isTruncated() ? getText() : null);
                fTruncationListener = new TruncationListener();
                addComponentListener(fTruncationListener);
            } else {
                // Reads the raw tip and clears it only when it equals the text, so a different tip
                // set by the caller survives.
                if (super.getToolTipText() != null && super.getToolTipText().equals(getText())) {
                    setToolTipText(null);
                }
                removeComponentListener(fTruncationListener);
                fTruncationListener = null;
            }
        }
    }

    public boolean isTipWhenTruncatedEnabled() {
        return fTruncationListener != null;
    }

    private boolean isTruncated() {
        // Truncated when the UI's preferred width exceeds the current width, e.g. preferred 120
        // and width 80. Before layout the width is 0, so any text with a positive preferred width
        // counts as truncated.
        return getUI().getPreferredSize(this).width > getWidth();
    }

    public void setText(String text) {
        super.setText(text);
        if(isTipWhenTruncatedEnabled()) {
            // Checked after super.setText, so the preferred width already reflects the new text.
            setToolTipText(isTruncated() ? text : null);
        }
    }
    
    private void initialize() {
        addSafetyListeners();
        // New fields select all on keyboard focus and use the default key binding context.
        doInitialize(this, SelectAllOnFocusListener.SelectAllBehavior.KEYBOARD,
                DefaultKeyBindings.getManager(), "DefaultContext");
    }

    /**
     * Sets whether all text is selected when this text field gains focus a la the behavior present in most
     * GUI toolkit text fields.
     * @param selectAll Whether to automatically select all text when this component gains focus.
     */
    public void setSelectAllOnFocus(boolean selectAll) {
        // Relies on the select-all listener stored while the field was constructed.
        getSelectAllOnFocusListener().setEnabled(selectAll);
    }

    private static class TextAppearanceFocusListener implements AppearanceFocusListener {

        private static final String SAVED_SELECTION_COLOR = "SavedSelectionColor";
        private static final String SAVED_SELECTED_TEXT_COLOR = "SavedSelectedTextColor";

        /**
         * The current colors are saved before the unfocused colors replace them, so a later focus
         * gain can restore them.
         */
        public void appearanceFocusLost(final AppearanceFocusEvent appearanceFocusEvent) {
            if (appearanceFocusEvent.getComponent() instanceof JTextComponent) {
                final JTextComponent textComponent = (JTextComponent) appearanceFocusEvent.getComponent();
                if (textComponent.getClientProperty(SAVED_SELECTION_COLOR) != null) return;
                textComponent.putClientProperty(SAVED_SELECTION_COLOR, textComponent.getSelectionColor());
                textComponent.putClientProperty(SAVED_SELECTED_TEXT_COLOR, textComponent.getSelectedTextColor());
                textComponent.setSelectionColor(ColorUtils.getUnfocusedSelectionBackgroundColor(textComponent));
                textComponent.setSelectedTextColor(ColorUtils.getUnfocusedSelectionForegroundColor(textComponent));
                textComponent.repaint();
            }
        }

        public void appearanceFocusGained(final AppearanceFocusEvent appearanceFocusEvent) {
            if (appearanceFocusEvent.getComponent() instanceof JTextComponent) {
                final JTextComponent textComponent = (JTextComponent) appearanceFocusEvent.getComponent();
                
                final Color savedSelectionColor =
                        (Color) textComponent.getClientProperty(SAVED_SELECTION_COLOR);
                // If focus is gained with nothing saved, the current colors are left as they are.
                if (savedSelectionColor != null) {
                    textComponent.setSelectionColor(savedSelectionColor);
                }
                
                final Color savedSelectedTextColor =
                        (Color) textComponent.getClientProperty(SAVED_SELECTED_TEXT_COLOR);
                if (savedSelectedTextColor != null) {
                    textComponent.setSelectedTextColor(savedSelectedTextColor);
                }
                textComponent.putClientProperty(SAVED_SELECTION_COLOR, null);
                textComponent.putClientProperty(SAVED_SELECTED_TEXT_COLOR, null);
                textComponent.repaint();
            }
        }
    }

    /**
     * Adds the specified popup menu as a context menu for this component if there is none yet. If there is an existing
     * context menu, replace it with the new menu. Passing in null causes the context menu to be removed.
     * 
     * @param popupMenu
     *            the context menu for this text field
     */
    public void addContextMenu(JPopupMenu popupMenu) {
        ContextMenuListener listener = getContextMenuListener();
        // A null listener means no menu is attached.
        if (listener != null) {
            if (popupMenu == null) {
                removeContextMenu();
            }
            else {
                listener.setMenu(popupMenu);
            }
        }
        else if (popupMenu != null) {
            setupNewContextMenu(this, popupMenu);
        }
    }

    /**
     * Removes the context menu for this text field.
     */
    public void removeContextMenu() {
        ContextMenuListener listener = getContextMenuListener();
        if (listener != null) {
            removeMouseListener(listener);
            // Clearing the property makes later lookups report no context menu.
            storeContextMenuListener(this, null);
        }
    }

    public void setCustomizer(final PopupMenuCustomizer cust) {
        ContextMenuListener ctxListener = getContextMenuListener();
        // The customizer is applied only when the current menu accepts one; otherwise the call has
        // no effect.
        if (ctxListener != null && ctxListener.fMenu instanceof CustomizablePopupMenu) {
            ((CustomizablePopupMenu) ctxListener.fMenu).setCustomizer(cust);
        }
    }

    /**
     * Implementation of a ContextMenuListener for text fields. Displays the context menu when necessary (on mouse down
     * or up, depending on platform). Also, a press that is not a popup trigger closes the context menu.
     */
    private static class ContextMenuListener extends PopupListener {
        private JTextField fTextField;
        private JPopupMenu fMenu;

        private ContextMenuListener(JTextField textField, JPopupMenu popupMenu) {
            fTextField = textField;
            fMenu = popupMenu;
        }

        public void setMenu(JPopupMenu popupMenu) {
            fMenu = popupMenu;
        }

        /**
         * Closes the context menu if it is open when a press occurs that is not a popup trigger.
         */
        public void mousePressed(MouseEvent mouseEvent) {
            // The base handling runs first; only a press that is not a popup trigger then closes
            // an open menu.
            super.mousePressed(mouseEvent);
            if (!mouseEvent.isPopupTrigger() && fMenu.isShowing()) {
                fMenu.setVisible(false);
            }
        }

        /**
         * Shows context menu for this text field.
         */
        protected void showPopup(MouseEvent mouseEvent) {
            // Focus is requested first, then the selection is adjusted, so it is in place before
            // the menu appears.
            fTextField.requestFocus();
            final SelectAllOnFocusListener listener =
                getSelectAllOnFocusListener(fTextField);
            // doInitialize always stores a select-all listener, so any field set up through it has
            // one.
            assert listener != null : "Should have a select all on focus listener";
            listener.selectAllIfFocusGainedWouldResultInSelectAll();
            fMenu.show(fTextField, mouseEvent.getX(), mouseEvent.getY());
        }
    }

    private void addSafetyListeners() {
        if (MJUtilities.threadingChecksEnabled()) {
            // The property listener is added only when threading checks are enabled.
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    public void setDocument(Document document) {
        //Don't do anything clever except possibly replace the document safety listener.
        if (fDocumentSafetyListener != null) {
            // This must run before super.setDocument, while getDocument still returns the old
            // document.
            getDocument().removeDocumentListener(fDocumentSafetyListener);
            document.addDocumentListener(fDocumentSafetyListener);
        }
        super.setDocument(document);
    }

    private class TruncationListener extends ComponentAdapter {
        @Override
        public void componentResized(final ComponentEvent e) {
            setToolTipText(isTruncated() ? getText() : null);
        }
    }

    /**
     * This method allows the context menu and key bindings to be added to a JTextField that is not an MJTextField.
     * @param textField The JTextField to be initialized
     * @param behavior The behavior of the JTextField when it gains keyboard focus.
     * @param manager The KeyBindingManager for the key bindings of this JTextField.
     * @param context The context of the KeyBindingManager for this JTextField.
     */
    static void initialize(JTextField textField,
                           SelectAllOnFocusListener.SelectAllBehavior behavior,
                           KeyBindingManager manager,
                           String context) {
        // An MJTextField is already set up by its constructor; setting it up again would replace
        // its listeners.
        if (textField instanceof MJTextField) {
            throw new IllegalArgumentException("This method should not be called for instance of MJTextField because " +
                "initialization is done as part of construction.");
        }
        doInitialize(textField, behavior, manager, context);
    }
    
    private static void doInitialize(JTextField textField,
                              SelectAllOnFocusListener.SelectAllBehavior behavior,
                              KeyBindingManager manager,
                              String context) {
        // Order matters: the input map is updated before the context menu built from the same
        // manager and context is attached.
        MJUtilities.updateInputMap(textField, manager, context);
        addContextMenuListenerAndRemoveOldIfNecessary(textField, manager, context);
        addSelectAllListenerAndRemoveOldIfNecessary(textField, behavior);
        addAppearanceFocusListenerIfNecessary(textField);
    }

    private static void addAppearanceFocusListenerIfNecessary(JTextField textField) {
        // Skipped on Macintosh and when the dispatcher is already registered.
        if (!PlatformInfo.isMacintosh() &&
                !ArrayUtils.contains(textField.getFocusListeners(), APPEARANCE_FOCUS_DISPATCHER)) {
            textField.addFocusListener(APPEARANCE_FOCUS_DISPATCHER);
        }
    }

    private static void addSelectAllListenerAndRemoveOldIfNecessary(
            JTextField textField, SelectAllOnFocusListener.SelectAllBehavior selectAllBehavior) {
        //Disable any previously registered select-all listener before storing the new one.
        final SelectAllOnFocusListener oldSelectAllListener = getSelectAllOnFocusListener(textField);
        // The old listener is disabled, not detached; the new one replaces it in the client
        // property.
        if (oldSelectAllListener != null)
            oldSelectAllListener.setEnabled(false);
        storeSelectAllFocusListener(
                textField, new SelectAllOnFocusListener(textField, selectAllBehavior));
    }

    private static SelectAllOnFocusListener getSelectAllOnFocusListener(
            JTextField textField) {
        return (SelectAllOnFocusListener) textField.getClientProperty(SELECT_ALL_LISTENER);
    }

    private SelectAllOnFocusListener getSelectAllOnFocusListener() {
        SelectAllOnFocusListener selectAllFocusListener =
                getSelectAllOnFocusListener(this);
        assert selectAllFocusListener != null :
                "SelectAllOnFocusListener should be registered.";
        return selectAllFocusListener;
    }

    private static void storeSelectAllFocusListener(
            JTextField textField, SelectAllOnFocusListener listener) {
        textField.putClientProperty(SELECT_ALL_LISTENER, listener);
    }

    private static void setupNewContextMenu(
            JTextField textField, JPopupMenu popupMenu) {
        ContextMenuListener listener = new ContextMenuListener(textField, popupMenu);
        textField.addMouseListener(listener);
        storeContextMenuListener(textField, listener);
    }

    private static void addContextMenuListenerAndRemoveOldIfNecessary(
            JTextField textField, KeyBindingManager manager, String context) {
        //Remove any previously registered context menu listener before adding the new one.
        ContextMenuListener oldContextMenuListener = getContextMenuListener(textField);
        if (oldContextMenuListener != null) {
            // The old listener is taken off the field first, so repeated setup never leaves two
            // context menus responding.
            textField.removeMouseListener(oldContextMenuListener);
        }
        setupNewContextMenu(
                textField, new TextContextMenu(manager, context));
    }

    private static ContextMenuListener getContextMenuListener(JTextField field) {
        // Returns null when no listener has been stored or the last one was cleared.
        return (ContextMenuListener) field.getClientProperty(CONTEXT_MENU_LISTENER);
    }

    private ContextMenuListener getContextMenuListener() {
        ContextMenuListener contextMenuListener = getContextMenuListener(this);
        assert contextMenuListener != null : "Context menu listener should be registered.";
        return contextMenuListener;
    }

    private static void storeContextMenuListener(
            JTextField field, ContextMenuListener contextMenuListener) {
        field.putClientProperty(CONTEXT_MENU_LISTENER, contextMenuListener);
    }
    
    /**
     * Register this component (subject class) with the KeyBindingManager (registry) so it can listen for context changes
     * and update keybindings appropriately.
     * 
     * @param manager
     *            KeyBindingManager to register with
     * @param context
     *            context in which to register -- typically the return value of KeyBindingManager.getNextContext()
     */
    public void registerWithKeyBindingManager(KeyBindingManager manager, String context) {
        MJUtilities.updateInputMap(this, manager, context);
        addContextMenu(new TextContextMenu(manager, context));
    }
}
