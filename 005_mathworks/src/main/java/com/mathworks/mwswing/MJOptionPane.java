/*
 * Extends the Swing option pane so that its static show methods build a pane, wrap it in a modal
 * MJDialog, block until the dialog closes, and turn the chosen value into an index or an input
 * value. Option strings for which MJUtilities.indexOfMnemonic reports a position, and Option
 * entries, become MJButtons whose ButtonAction sets the pane's value. Setting the value or the
 * input value fires a property change that hides and disposes the dialog. While the dialog is
 * open, a global focus listener adds the arrow keys to the dialog's traversal keys unless the
 * focused component binds an arrow key itself. Hot keys for mnemonics or default option letters go
 * on the dialog's root pane, which is why showOptionDialog adds them after createDialog and before
 * show.
 */
package com.mathworks.mwswing;

import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ComponentInputMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicOptionPaneUI;

/**
 * Modifications to the original JOptionPane:
 *
 * Option strings containing a mnemonic are turned into MJButtons.
 * The text of the buttons is localized via MJUtilities.intlString.
 * Uses MJDialog instead of JDialog.
 *
 * The static show methods create and dispose the dialogs themselves.
 *
 * 1) Key traversal:                - arrow keys move focus between the buttons
 *                                    when the focused component does not use them
 *                                  - hot keys are added for the button mnemonics
 *                                    and for the default options
 * 2) Dialog is shrunk to the screen size if necessary
 */

public class MJOptionPane extends JOptionPane
{
    /**
     * Labels are resolved once, when the class loads. addHotKey(Object) compares option strings
     * with CANCEL_STRING so that a Cancel label gets the 'C' hot key even without a mnemonic.
     */
    public static final String YES_STRING = getButtonString("dialog.MJOptionPane.Yes");
    public static final String NO_STRING = getButtonString("dialog.MJOptionPane.No");
    public static final String CANCEL_STRING = getButtonString("dialog.MJOptionPane.Cancel");
    public static final String SAVE_STRING = getButtonString("dialog.MJOptionPane.Save");
    public static final String DONT_SAVE_STRING = getButtonString("dialog.MJOptionPane.DontSave");

    /**
     * Looks up the localized text for the key. On Macintosh the result is also passed through
     * MJUtilities.exciseAmpersand, the same treatment showOptionDialog gives to string options.
     */
    private static String getButtonString(final String key)
    {
        String value = MJUtilities.intlString(key);
        if (PlatformInfo.isMacintosh()) {
            value = MJUtilities.exciseAmpersand(value);
        }

        return value;
    }
    /**
     * Key map inserted between the dialog's root pane and its original WHEN_IN_FOCUSED_WINDOW map.
     * The first addHotKey(char, Object) call creates it, and later calls add to the same map
     * instead of stacking new parents.
     */
    private   InputMap  fHotKeyInputMap = null ;

    /**
     * Replaces the standard option pane icons in UIManager for the whole application. Because this
     * is a static initializer, the replacement happens when this class is first loaded.
     */
    static
    {
        // Override the default icons with MathWorks icons
        UIManager.put("OptionPane.informationIcon", new ImageIcon(MJOptionPane.class
                .getResource("/com/mathworks/mwswing/resources/infoicon.gif")));

        UIManager.put("OptionPane.questionIcon", new ImageIcon(MJOptionPane.class
                .getResource("/com/mathworks/mwswing/resources/questionicon.gif")));

        UIManager.put("OptionPane.warningIcon", new ImageIcon(MJOptionPane.class
                .getResource("/com/mathworks/mwswing/resources/warningicon.gif")));

        UIManager.put("OptionPane.errorIcon", new ImageIcon(MJOptionPane.class
                .getResource("/com/mathworks/mwswing/resources/erroricon.gif")));
    }

    /**
     * Arrow keys without modifiers that checkFocusTraversalKeys adds to or removes from the
     * dialog's traversal sets: right and down move forward, left and up move backward.
     */
    private static final Set FORWARD_ARROW_KEYS = new HashSet();
    private static final Set BACKWARD_ARROW_KEYS = new HashSet();
    static
    {
        FORWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_RIGHT, 0));
        FORWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_DOWN, 0));
        BACKWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_LEFT, 0));
        BACKWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_UP, 0));
    }

    public MJOptionPane()
    {
        super();
    }

    public MJOptionPane(Object message)
    {
        super(message);
    }

    /**
     * If only the message type is set, the option type defaults to YES_NO_CANCEL_OPTION
     */
    public MJOptionPane(Object message, int messageType)
    {
        this(message, messageType, YES_NO_CANCEL_OPTION);
    }

    public MJOptionPane(Object message, int messageType, int optionType)
    {
        this(message, messageType, optionType, null);
    }

    public MJOptionPane(Object message, int messageType, int optionType, Icon icon)
    {
        this(message, messageType, optionType, icon, null);
    }

    public MJOptionPane(Object message, int messageType, int optionType, Icon icon,
                        Object[] options)
    {
        this(message, messageType, optionType, icon, options, null);
    }

    public MJOptionPane(Object message, int messageType, int optionType, Icon icon,
                        Object[] options, Object initialValue)
    {
        super(message, messageType, optionType, icon, options, initialValue);
        configureButtons(options);
    }


    public void updateUI()
    {
        // The UI update is bracketed by BareSwingDetector.exempt and reinstate, the same pairing
        // the static show methods use around building a pane.
        BareSwingDetector.exempt();
        super.updateUI();
        BareSwingDetector.reinstate();
    }

    /**
     * Builds a modal MJDialog owned by the Frame or Dialog that encloses parentComponent, or by
     * the shared root frame when it is null. It packs the dialog, clamps it to the screen and
     * wires the close behaviour. A window close maps to a null value, and a change of
     * VALUE_PROPERTY or INPUT_VALUE_PROPERTY while the dialog is visible hides and disposes it.
     */
    public JDialog createDialog(final Component parentComponent, final String title)
    {
        Window parentFrame = getWindowForComponent(parentComponent);
        final MJDialog dialog;
        final boolean isModal = true;
        // getWindowForComponent returns only a Frame, a Dialog or the root frame, so any result
        // that is not a Frame can be cast to Dialog.
        if (parentFrame instanceof Frame)
            dialog = new MJDialog((Frame)parentFrame, title, isModal);
        else
            dialog = new MJDialog((Dialog)parentFrame, title, isModal);
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);
        // Packing first yields the preferred size, which the checks below compare with the screen.
        dialog.pack();

        // resize dialog if greater than screen size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        boolean changedDim = false;

        // Each dimension is clamped on its own. For example, a packed 1400x500 dialog on a
        // 1280x1024 screen becomes 1280x500; setSize runs only when a dimension changed.
        if (dialogSize.width > screenSize.width)
        {
            dialogSize.width = screenSize.width;
            changedDim = true;
        }
        if (dialogSize.height > screenSize.height)
        {
            dialogSize.height = screenSize.height;
            changedDim = true;
        }
        if (changedDim)
            dialog.setSize(dialogSize);

        // Positioning comes after the clamp, so it is computed from the final size.
        dialog.setLocationRelativeTo(parentComponent);
        // Add focus listener to manage when arrow keys should use button traversal
        setupFocusListenerForArrowHandling(dialog);

        dialog.addWindowListener(new WindowAdapter()
        {
            // Per-dialog flag so that selectInitialValue runs only on the first activation; later
            // activations do not move the focus again.
            boolean gotFocus = false;

            public void windowClosing(WindowEvent we)
            {
                // Closing from the window frame stores null, which showOptionDialog reports as
                // CLOSED_OPTION.
                setValue(null);
            }

            public void windowActivated(WindowEvent we)
            {
                if (!gotFocus)
                {
                    selectInitialValue();
                    gotFocus = true;
                }
            }
        });

        addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                // The source check ignores events from other panes. The visibility check keeps a
                // value change made while the dialog is hidden from disposing it.
                if (dialog.isVisible()
                        && event.getSource() == MJOptionPane.this
                        && (event.getPropertyName().equals(VALUE_PROPERTY) ||
                        event.getPropertyName().equals(INPUT_VALUE_PROPERTY)))
                {
                    // Hiding the modal dialog lets dialog.show() return in the static methods,
                    // which then read the value.
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            }
        });
        return dialog;
    }

    /**
     * Listens to the focusOwner property of the global focus manager, so every focus change in the
     * application is passed to checkFocusTraversalKeys for this dialog. The listener is removed on
     * windowClosed, which the dispose after hiding triggers; until then the global manager holds a
     * reference to the dialog.
     */
    private void setupFocusListenerForArrowHandling(final JDialog dialog)
    {
        final PropertyChangeListener listener = new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                checkFocusTraversalKeys(e.getNewValue(), dialog);
            }
        };

        final KeyboardFocusManager focusManager =
                KeyboardFocusManager.getCurrentKeyboardFocusManager();
        focusManager.addPropertyChangeListener("focusOwner", listener);

        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                focusManager.removePropertyChangeListener("focusOwner", listener);
                // The adapter unregisters itself, so the cleanup runs at most once per dialog.
                dialog.removeWindowListener(this);
            }
        });
    }

    /**
     * Recomputes both traversal key sets from the dialog's current ones each time a JComponent
     * gains focus. A null or non-JComponent new owner leaves the keys unchanged.
     */
    private void checkFocusTraversalKeys(Object newValue, JDialog dialog)
    {
        if (!(newValue instanceof JComponent))
        {
            return;
        }

        // This is the WHEN_FOCUSED map. InputMap.get also consults the map's parents, so arrow
        // bindings inherited from the look and feel count as well.
        final InputMap im = ((JComponent) newValue).getInputMap();
        final Set dfltForward = dialog.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        final Set dfltBackward = dialog.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
        // The copies are needed because getFocusTraversalKeys returns sets that cannot be
        // modified.
        Set newForward = new HashSet(dfltForward);
        Set newBackward = new HashSet(dfltBackward);

        // One plain arrow binding is enough: a component whose map resolves VK_LEFT keeps all four
        // arrows for itself, while one that resolves none of them gets right/down as forward and
        // left/up as backward traversal.
        if (im.get(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0)) != null
                || im.get(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0)) != null
                || im.get(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0)) != null
                || im.get(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0)) != null)
        {
            newForward.removeAll(FORWARD_ARROW_KEYS);
            newBackward.removeAll(BACKWARD_ARROW_KEYS);
        }
        else
        {
            newForward.addAll(FORWARD_ARROW_KEYS);
            newBackward.addAll(BACKWARD_ARROW_KEYS);
        }

        // Setting the sets on the dialog makes them apply to the components inside it that do not
        // define their own traversal keys, until the next focus change recomputes them.
        dialog.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForward);
        dialog.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackward);
    }

    public static String showInputDialog(Object message)
    {
        return showInputDialog(null, message);
    }


    /**
     * A null parent reaches getWindowForComponent, which then uses the shared root frame as the
     * owner.
     */
    public static String showInputDialog(Component parentComponent, Object message)
    {
        return showInputDialog(parentComponent, message, MJUtilities.intlString("dialog.MJOptionPane.InputTitle"),
                QUESTION_MESSAGE);
    }


    public static String showInputDialog(Component parentComponent, Object message,
                                         String title, int messageType)
    {
        // With no selection values the pane takes its input from a text field, so the result is
        // text; UNINITIALIZED_VALUE is turned into null by the overload below.
        return (String)showInputDialog(parentComponent, message, title, messageType, null,
                null, null);
    }


    /**
     * Builds an OK/Cancel pane that wants input, shows it modally and returns its input value. The
     * result is null when the dialog ends without an input value being set, since getInputValue
     * then still holds UNINITIALIZED_VALUE.
     */
    public static Object showInputDialog(Component parentComponent,
                                         Object message,
                                         String title, int messageType,
                                         Icon icon, Object[] selectionValues,
                                         Object initialSelectionValue)
    {
        BareSwingDetector.exempt();
        MJOptionPane pane = new MJOptionPane(message, messageType,
                OK_CANCEL_OPTION, icon,
                null, null);

        pane.setWantsInput(true);
        pane.setSelectionValues(selectionValues);
        pane.setInitialSelectionValue(initialSelectionValue);

        // Orientation comes from the parent, or from the root frame when there is none, so a
        // right-to-left parent gets a mirrored pane.
        Component theParent = (parentComponent == null) ? JOptionPane.getRootFrame() :
                parentComponent;
        pane.setComponentOrientation(theParent.getComponentOrientation());

        JDialog dialog = pane.createDialog(parentComponent, title);

        // Requests focus for the initial value before showing; the window listener from
        // createDialog repeats this on the first activation.
        pane.selectInitialValue();
        BareSwingDetector.reinstate();
        // show blocks because the dialog is modal and returns once the property listener hides the
        // dialog. dispose then fires windowClosed, which removes the focus listener.
        dialog.show();
        dialog.dispose();

        Object value = pane.getInputValue();

        if (value == UNINITIALIZED_VALUE)
        {
            return null;
        }
        return value;
    }

    /**
     * Message dialogs go through showOptionDialog with DEFAULT_OPTION and no custom options. On
     * platforms other than Macintosh, a message that is not a Component gets the 'O' hot key, and
     * the returned index is discarded.
     */
    public static void showMessageDialog(Component parentComponent, Object message)
    {
        showMessageDialog(parentComponent, message, MJUtilities.intlString("dialog.MJOptionPane.MessageTitle"),
                INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(Component parentComponent, Object message,
                                         String title, int messageType)
    {
        showMessageDialog(parentComponent, message, title, messageType, null);
    }


    public static void showMessageDialog(Component parentComponent,
                                         Object message, String title,
                                         int messageType, Icon icon)
    {
        showOptionDialog(parentComponent, message, title, DEFAULT_OPTION,
                messageType, icon, null, null);
    }


    /**
     * Shows a confirm dialog with a check box only while the boolean preference prefKey,
     * defaulting to showByDefault, is true; otherwise it returns returnIfDontShow with no UI. The
     * preference is switched off only when the box is ticked and the result is neither
     * CANCEL_OPTION nor CLOSED_OPTION. For example, with YES_NO_OPTION, ticking the box and
     * pressing No stores false and returns NO_OPTION (1).
     */
    public static int showOptionalConfirmDialog(Component parentComponent, String message, String title,
                                                int optionType, int messageType, String prefKey, int returnIfDontShow, boolean showByDefault)
    {
        if (Prefs.getBooleanPref(prefKey, showByDefault))
        {
            MJCheckBox dontShowCheckbox = new MJCheckBox(MJUtilities.intlString("dialog.DontShow"), false);
            MJPanel southPanel = new MJPanel(new BorderLayout());
            southPanel.add(dontShowCheckbox, BorderLayout.CENTER);
            southPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
            // AllowButtonHandlingPanel implements EnhancedKeyHandling, so showOptionDialog still
            // installs default hot keys even though the message is a Component.
            MJPanel wholePanel = new AllowButtonHandlingPanel(new BorderLayout());
            wholePanel.add(new MJMultilineLabel(message), BorderLayout.CENTER);
            wholePanel.add(southPanel, BorderLayout.SOUTH);
            int result = showConfirmDialog(parentComponent, wholePanel, title, optionType, messageType);
            if (result != JOptionPane.CANCEL_OPTION
                    && result != JOptionPane.CLOSED_OPTION
                    && dontShowCheckbox.isSelected())
            {
                Prefs.setBooleanPref(prefKey, false);
            }
            return result;
        }
        return returnIfDontShow;
    }


    public static int showConfirmDialog(Component parentComponent,
                                        Object message)
    {
        // The option type defaults to YES_NO_CANCEL_OPTION here and the message type to
        // QUESTION_MESSAGE in the next overload.
        return showConfirmDialog(parentComponent, message, MJUtilities.intlString("dialog.MJOptionPane.ConfirmTitle"),
                YES_NO_CANCEL_OPTION);
    }


    public static int showConfirmDialog(Component parentComponent,
                                        Object message, String title, int optionType)
    {
        return showConfirmDialog(parentComponent, message, title, optionType,
                QUESTION_MESSAGE);
    }


    public static int showConfirmDialog(Component parentComponent,
                                        Object message, String title, int optionType,
                                        int messageType)
    {
        return showConfirmDialog(parentComponent, message, title, optionType, messageType, null);
    }


    public static int showConfirmDialog(Component parentComponent,
                                        Object message, String title, int optionType,
                                        int messageType, Icon icon)
    {
        return showOptionDialog(parentComponent, message, title, optionType,
                messageType, icon, null, null);
    }


    /**
     * Central path for message, confirm and option dialogs. Options are converted by
     * configureButtons, the pane is shown modally, and the chosen value is mapped back to an index
     * into options; when options is null, the Integer stored by a standard button is returned.
     * Anything not found, including the null left by closing the window, yields CLOSED_OPTION.
     */
    public static int showOptionDialog(Component parentComponent,
                                       Object message, String title, int optionType,
                                       int messageType, Icon icon, Object[] options,
                                       Object initialValue)
    {
        BareSwingDetector.exempt();
        Object[] buttons = null;
        int initialIndex = -1;
        // The initial value's index is found before the options are rewritten, so that it can
        // select the matching converted entry. For example, an initialValue equal to options[1]
        // gives index 1, and buttons[1] becomes the initial option, whether that is the original
        // object or an MJButton built from it.
        if (options != null && initialValue != null) {
            for (int i = 0; i != options.length; i++) {
                if (initialValue.equals(options[i])) {
                    initialIndex = i;
                    break;
                }
            }
        }
        // On Macintosh, string options are replaced in the caller's array by their exciseAmpersand
        // form. The final index lookup and the button actions both use this rewritten array, so
        // their values still match.
        if (options != null && PlatformInfo.isMacintosh()) {
            for(int i = 0; i != options.length; i++) {
                if (options[i] instanceof String) {
                    options[i] = MJUtilities.exciseAmpersand((String)options[i]);
                }
            }
        }
        buttons = configureButtons(options);
        // Without a match, the initial value is passed through unchanged.
        Object initialOption = (initialIndex != -1) ? buttons[initialIndex] : initialValue;

        MJOptionPane pane = new MJOptionPane(message, messageType,
                optionType, icon,
                buttons, initialOption);

        // Buttons built by configureButtons start with no pane. Linking them here lets their
        // actions set this pane's value; buttons not backed by a ButtonAction are left alone.
        pane.setParentOptionPane(buttons);
        pane.setInitialValue(initialOption);

        Component theParent = (parentComponent == null) ?
                JOptionPane.getRootFrame() : parentComponent;
        pane.setComponentOrientation(theParent.getComponentOrientation());

        // Under the Motif look and feel with a BasicOptionPaneUI, button widths are synchronized
        // when the options are JButtons. The last JButton found supplies the button area, and any
        // other JComponent among the options cancels the adjustment; non-component options such as
        // strings neither set nor clear the candidate.
        if (buttons != null &&
                pane.getUI() instanceof BasicOptionPaneUI &&
                UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
            JButton tmp = null;
            for (int i = 0; i < buttons.length; i++) {
                if ((buttons[i] instanceof JButton)) {
                    tmp = (JButton)buttons[i];
                }
                else {
                    if (buttons[i] instanceof JComponent) {
                        tmp = null;
                        break;
                    }
                }
            }
            if (tmp != null) {
                LayoutManager mgr = tmp.getParent().getLayout();
                if (mgr instanceof BasicOptionPaneUI.ButtonAreaLayout) {
                    ((BasicOptionPaneUI.ButtonAreaLayout)mgr).setSyncAllWidths(true);
                }
            }
        }

        JDialog dialog = pane.createDialog(parentComponent, title);

        // If component is used special components that want to support sort of mnemonic handling
        // then allow.
        boolean allowMnemonicHandling = !(message instanceof Component);
        if (!allowMnemonicHandling && message instanceof EnhancedKeyHandling) {
            allowMnemonicHandling = ((EnhancedKeyHandling) message).allowMnemonicHandling();
        }

        // The hot keys are derived from the caller's options (strings and AbstractButtons), not
        // from the converted buttons.
        if (allowMnemonicHandling)
            pane.addDefaultHotKeys(options);

        pane.selectInitialValue();
        BareSwingDetector.reinstate();
        dialog.show();
        dialog.dispose();

        Object selectedValue = pane.getValue();

        // With options null and YES_NO_OPTION, the standard buttons and the default hot keys store
        // Integer values, so pressing No returns 1.
        if (selectedValue == null)
            return CLOSED_OPTION;
        if (options == null)
        {
            if (selectedValue instanceof Integer)
                return ((Integer)selectedValue).intValue();
            return CLOSED_OPTION;
        }
        // Matching uses equals against each option, so with duplicate options the first equal one
        // wins.
        int counter = 0, maxCounter = options.length;
        for (; counter < maxCounter; counter++)
        {
            if (options[counter].equals(selectedValue))
                return counter;
        }
        return CLOSED_OPTION;
    }

    /**
     * Walks up the parent chain to the nearest Frame or Dialog. A component with no such ancestor
     * ends at a null parent and so gets the shared root frame.
     */
    static Window getWindowForComponent(Component parentComponent)
    {
        if (parentComponent == null)
            return getRootFrame();
        if (parentComponent instanceof Frame || parentComponent instanceof Dialog)
            return (Window) parentComponent;
        return getWindowForComponent(parentComponent.getParent());
    }

    /**
     * Changes options array to contain MJButtons
     * as appropriate
     */
    static Object[] configureButtons(Object[] options)
    {
        // Returns a new array of the same length as options, or null for null. String entries with
        // a mnemonic index and Option entries become MJButtons, JButtons get the option font when
        // their font is a UIResource, and everything else is copied as it is.
        Object[] buttons = null;
        if (options != null)
        {
            buttons = new Object[options.length];
            for (int i = 0; i < options.length; i++)
            {
                if (options[i] instanceof String &&
                        MJUtilities.indexOfMnemonic((String)options[i])!= -1) {
                    // Construct a button and register an action
                    MJButton button = new MJButton(new ButtonAction((String)options[i]));
                    button.setToolTipText(null);
                    MJUtilities.setOptionFont(button);
                    buttons[i] = button;
                }
                else if (options[i] instanceof Option)
                {
                    // An option shows its text, and its button returns the option itself.
                    ButtonAction action = new ButtonAction(((Option)options[i]).getText());
                    // Overriding fValue makes the button report the Option object rather than its
                    // text, so showOptionDialog can find it in options with equals.
                    action.fValue = options[i];
                    MJButton button = new MJButton(action);
                    button.setToolTipText(null);
                    MJUtilities.setOptionFont(button);
                    buttons[i] = button;
                }
                else
                {
                    if (options[i] instanceof JButton) {
                        JButton b = (JButton)options[i];
                        // A UIResource font was installed by the look and feel, so only buttons
                        // without a caller-chosen font switch to the option font.
                        if (b.getFont() instanceof UIResource)
                            MJUtilities.setOptionFont(b);
                    }
                    buttons[i] = options[i];
                }
            } // end for
        }
        return buttons;
    }

    /**
     * Gives each ButtonAction-backed JButton a reference to this pane; until this runs, their
     * actionPerformed does nothing.
     */
    private void setParentOptionPane(Object[] buttons)
    {
        if (buttons != null) {
            for(int i = 0; i != buttons.length; i++) {
                if (buttons[i] instanceof JButton &&
                        ((JButton)buttons[i]).getAction() instanceof ButtonAction)
                    ((ButtonAction)((JButton)buttons[i]).getAction()).setOptionPane(this);
            }
        }
    }


    /**
     * Binds both cases of key, without modifiers, in the WHEN_IN_FOCUSED_WINDOW map of the
     * enclosing dialog's root pane, to an action that sets value on this pane. The call does
     * nothing until the pane is inside a JDialog.
     */
    public void addHotKey(char key, Object value)
    {
        Window w = SwingUtilities.windowForComponent(this) ;
        if ( w instanceof JDialog)
        {
            JRootPane   rootPane = ((JDialog)w).getRootPane() ;
            if (fHotKeyInputMap == null)
            {
                InputMap parentInputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW) ;
                // The new map takes the root pane's existing map as its parent, so keys not bound
                // here still resolve to the original bindings.
                fHotKeyInputMap = new ComponentInputMap(rootPane);
                fHotKeyInputMap.setParent(parentInputMap) ;
                rootPane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW,fHotKeyInputMap);
            }
            HotKeyAction action = new HotKeyAction(value);
            // For example, key 'Y' binds typed 'y' and typed 'Y'. A later call with the same
            // letter replaces both bindings, so the last option using that letter wins.
            fHotKeyInputMap.put(KeyStroke.getKeyStroke(Character.toLowerCase(key)),action);
            fHotKeyInputMap.put(KeyStroke.getKeyStroke(Character.toUpperCase(key)),action);
            // The action object is also its own action map key, so each binding reaches exactly
            // its own action.
            rootPane.getActionMap().put(action,action) ;
        }
    }


    /**
     * Adds no hot keys on Macintosh. With custom options, each option contributes its own key;
     * otherwise the letters follow the option type, e.g. YES_NO_CANCEL_OPTION maps Y, N and C to
     * the Integer values 0, 1 and 2.
     */
    private void addDefaultHotKeys(Object[] options) {
        if (!PlatformInfo.isMacintosh()) {
            if (options != null) {
                for(int i = 0; i != options.length; i++) {
                    addHotKey(options[i]);
                }
            } else {
                switch(getOptionType()) {
                    case YES_NO_CANCEL_OPTION:
                        addHotKey('Y', new Integer(JOptionPane.YES_OPTION));
                        addHotKey('N', new Integer(JOptionPane.NO_OPTION));
                        addHotKey('C', new Integer(JOptionPane.CANCEL_OPTION));
                        break;
                    case YES_NO_OPTION:
                        addHotKey('Y', new Integer(JOptionPane.YES_OPTION));
                        addHotKey('N', new Integer(JOptionPane.NO_OPTION));
                        break;
                    case OK_CANCEL_OPTION:
                        addHotKey('O', new Integer(JOptionPane.OK_OPTION));
                        addHotKey('C', new Integer(JOptionPane.CANCEL_OPTION));
                        break;
                    case DEFAULT_OPTION:
                    default:
                        // Only handle ok
                        addHotKey('O', new Integer(JOptionPane.OK_OPTION));
                        break;
                }
            }
        }
    }

    /**
     * Strings use the character at the mnemonic index reported by MJUtilities, and a Cancel label
     * without a mnemonic still gets 'C'. Buttons use their mnemonic, skipped when it is 0 or -1.
     * The hot key sets the option object itself, which is what showOptionDialog looks up.
     */
    private void addHotKey(Object button) {
        if (button instanceof String) {
            String bName = (String)button;
            int i = MJUtilities.indexOfMnemonic(bName);
            if (i != -1) {
                addHotKey(bName.charAt(i), button);
            } else if (bName.equals(CANCEL_STRING)){
                addHotKey('C', button);
            }
        } else if (button instanceof AbstractButton) {
            int mnemonic = ((AbstractButton)button).getMnemonic();
            if (mnemonic != -1 && mnemonic != 0) {
                addHotKey((char)mnemonic, button);
            }
        }
    }

    /**
     * Internal class that MJAbstractAction is used to create
     * buttons from the str array
     */
    static class ButtonAction extends MJAbstractAction
    {
        /**
         * Value stored in the pane when the button is pressed. It defaults to the label text and
         * is replaced by the Option object for Option entries.
         */
        Object fValue;
        /**
         * Null until setParentOptionPane runs.
         */
        MJOptionPane fOptionPane;

        ButtonAction(String name)
        {
            super(name);
            fValue = name;
        }

        void setOptionPane(MJOptionPane pane)
        {
            fOptionPane = pane;
        }

        /**
         * Sets the result value to fValue and disposes of dialog
         */
        public void actionPerformed(ActionEvent e)
        {
            // Without a pane set by setParentOptionPane, pressing the button has no effect.
            if (fOptionPane != null)
                fOptionPane.setValue(fValue);
        }
    }


    /**
     * Inner class, so that actionPerformed reaches the pane that registered the hot key.
     */
    class HotKeyAction extends AbstractAction
    {
        Object fValue ;

        HotKeyAction(Object value)
        {
            fValue = value ;
        }

        /**
         * Sets the result value to fValue and disposes of dialog
         */
        public void actionPerformed(ActionEvent e)
        {
            MJOptionPane.this.setValue(fValue) ;
        }
    }

    /**
     * Using this interface give resposibility to MJOptionPane to make the JComponent type
     * of {@code message} parameters handle some more enhanced key handling such as
     * mnemonic and/or tab traversal
     */
    /**
     * An entry of the options of showOptionDialog that is shown by its text.
     */
    public interface Option {
        String getText();
    }

    /**
     * Within this class only allowMnemonicHandling is consulted, by showOptionDialog.
     */
    public interface EnhancedKeyHandling {
        /**
         * If {@code true} then mnemonic handling will be performed. This does not create
         * mnemonics for all the components but rather gives responsibility to
         * the JComponent to handle if there is an associating mnemonic with another component.
         * Simple KeyStroke handling with-in the JComponent can be used to instead handle the
         * mnemonic.
         */
        boolean allowMnemonicHandling();

        /**
         * Remember that textareas and others will still have their event contents used
         * regardless of the return of this method.
         * @return true if arrow key focus traversal between buttons is allowed
         */
        boolean allowArrowKeyTraversal();
    }


    /**
     * Panel that showOptionalConfirmDialog uses to wrap its message and check box while still
     * receiving hot keys; both methods always return true.
     */
    private static class AllowButtonHandlingPanel extends MJPanel implements EnhancedKeyHandling {
        /**
         * Creates a panel with the specified layout manager.
         *
         * @param layout Layout to use
         */
        public AllowButtonHandlingPanel(LayoutManager layout) {
            super(layout);
        }

        public boolean allowMnemonicHandling() {
            return true;
        }

        public boolean allowArrowKeyTraversal() {
            return true;
        }
    }
}
