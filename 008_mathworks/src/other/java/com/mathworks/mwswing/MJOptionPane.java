package com.mathworks.mwswing;

import com.jgoodies.looks.LookUtils;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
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
import javax.swing.ComponentInputMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang.ArrayUtils;

/**
 * Extends <code>JOptionPane</code>
 * to provide correctly sized MATLAB-style buttons and to make mnemonics work.
 */
public class MJOptionPane extends JOptionPane
{
    /**
     * Button captions are read once, when the class loads. On the Mac the ampersand mnemonic
     * marker is stripped, so later comparisons such as the one against CANCEL_STRING in addHotKey
     * see the same text the platform shows.
     */
    public static final String YES_STRING = getButtonString("dialog.MJOptionPane.Yes");
    public static final String NO_STRING = getButtonString("dialog.MJOptionPane.No");
    public static final String CANCEL_STRING = getButtonString("dialog.MJOptionPane.Cancel");
    public static final String SAVE_STRING = getButtonString("dialog.MJOptionPane.Save");
    public static final String DONT_SAVE_STRING = getButtonString("dialog.MJOptionPane.DontSave");
    public static final String DEFAULT_DIALOG_NAME = "MJOptionPaneDialog";

    static {
        // These are global UIManager defaults, so they change every JOptionPane in the process,
        // not just this subclass. They take effect only once this class has been initialized.
        UIManager.put("OptionPane.informationIcon", DialogIcon.INFO_32x32.getIcon());
        UIManager.put("OptionPane.questionIcon", DialogIcon.QUESTION_32x32.getIcon());
        UIManager.put("OptionPane.warningIcon", DialogIcon.WARNING_32x32.getIcon());
        UIManager.put("OptionPane.errorIcon", DialogIcon.ERROR_32x32.getIcon());

        // Only under a Japanese locale is the default Cancel caption replaced with the fixed
        // string below.
        if ( LanguageUtils.isJapanese()) {
            UIManager.getDefaults().put( "OptionPane.cancelButtonText",
                                         "\u30ad\u30e3\u30f3\u30bb\u30eb" );
        }
        
        // Set up the buttons minimum size for the Plastic look and feel.
        if (PlafUtils.isPlasticLookAndFeel())
            UIManager.put("OptionPane.buttonMinimumWidth", LookUtils.IS_LOW_RESOLUTION ? 75 : 100);
    }
    
    /**
     * Built by the first addHotKey call and installed in front of the root pane's
     * WHEN_IN_FOCUSED_WINDOW map, with that map as its parent. Later calls add to this same map,
     * and the root pane's existing bindings still resolve through the parent.
     */
    private InputMap fHotKeyInputMap;
    /**
     * Arrow keys that checkFocusTraversalKeys adds to or removes from the dialog's traversal sets.
     * Right and down move forward; left and up move backward.
     */
    private static final Set<AWTKeyStroke> FORWARD_ARROW_KEYS = new HashSet<>();
    private static final Set<AWTKeyStroke> BACKWARD_ARROW_KEYS = new HashSet<>();
    
    static {
        FORWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_RIGHT, 0));
        FORWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_DOWN, 0));
        BACKWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_LEFT, 0));
        BACKWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_UP, 0));
    }
    
    private static String getButtonString(String key)
    {
        String buttonText = MJUtilities.intlString(key);
        // The text on the buttons is without mnemonics on Mac
        if (PlatformInfo.isMacintosh()) {
            buttonText = MJUtilities.exciseAmpersand(buttonText);
        }
        return buttonText;
    }
    
    /**
     * Lets a custom message component opt back in to mnemonic handling. showOptionDialog consults
     * allowMnemonicHandling only when the message is a Component.
     */
    public interface EnhancedKeyHandling
    {
        public boolean allowMnemonicHandling();
        public boolean allowArrowKeyTraversal();
    }

    /**
     * Indicates any option that can be added to a <code>JOptionPane</code>.
     */
    public interface Option
    {
        /**
         * Returns the text that will be used for an option in a <code>JOptionPane</code>.
         *
         * @return the text that will be used for an option in a <code>JOptionPane</code>
         */
        public String getText();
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
     * JOptionPane(message, messageType) uses DEFAULT_OPTION, but this constructor defaults to
     * YES_NO_CANCEL_OPTION.
     */
    public MJOptionPane(Object message, int messageType)
    {
        this(message, messageType, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    public MJOptionPane(Object message, int messageType, int optionType)
    {
        this(message, messageType, optionType, null);
    }

    public MJOptionPane(Object message, int messageType, int optionType, Icon icon)
    {
        this(message, messageType, optionType, icon, null);
    }

    public MJOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options)
    {
        this(message, messageType, optionType, icon, options, null);
    }

    public MJOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options,
                        Object initialValue)
    {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    @Override
    public void updateUI()
    {
        // The UI update runs between BareSwingDetector.exempt and reinstate, which must stay
        // paired around the super call.
        BareSwingDetector.exempt();
        super.updateUI();
        BareSwingDetector.reinstate();
    }

    /**
     * Creates and returns a new <code>JDialog</code> wrapping
     * <b>this</b> centered on the <code>parentComponent</code>
     * in the <code>parentComponent</code>'s frame.
     * <code>title</code> is the title string for the dialog.
     *
     * @throws HeadlessException
     *        If GraphicsEnvironment.isHeadless() returns true.
     */
    @Override
    public JDialog createDialog(Component parentComponent, final String title)  {
        // Find the enclosing Frame or Dialog and create an MJDialog wrapping this option pane
        final Window parentWindow = getWindowForComponent(parentComponent);

        final MJDialog dialog;
        // A parent that is not a Frame is cast to Dialog. getWindowForComponent only returns a
        // Frame, a Dialog or the root frame. The dialog is modal, so setVisible(true) blocks the
        // caller until it closes.
        if (parentWindow instanceof Frame) {
            dialog = new MJDialog((Frame)parentWindow, title, true);
        } else {
            dialog = new MJDialog((Dialog)parentWindow, title, true);
        }

        // Every dialog built here shares this name, so a lookup by name cannot tell two of them
        // apart.
        dialog.setName(DEFAULT_DIALOG_NAME);

        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);
        // The packed size is known only after pack, so the clamp below must come after it.
        dialog.pack();

        // Check that the dialog is not too big for the desktop - if so we resize it down
        Dimension dialogSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Each dimension is clamped to the screen separately. For example, a 2000x900 pack on a
        // 1920x1080 screen becomes 1920x900. If neither dimension is over, pack's size is kept.
        Dimension packedSize = dialog.getSize();
        boolean needToResize = false;
        if (packedSize.width > dialogSize.width) {
            packedSize.width = dialogSize.width;
            needToResize = true;
        }
        if (packedSize.height > dialogSize.height) {
            packedSize.height = dialogSize.height;
            needToResize = true;
        }      
        
        if (needToResize) {
            dialog.setSize(packedSize);
        }

        // Positioned after any resize, so centering uses the final size.
        dialog.setLocationRelativeTo(parentComponent);

        if (PlatformInfo.isMacintosh()) {
            dialog.setResizable(false);
        }

        // Initial focus is on the default button (initial selection) but 
        // we allow the arrow keys to alternatively give focus to the buttons on either side 
        // (down and right go right and up and left go left). When we gain focus we examine 
        // those key strokes to see if they are associated with another component's 
        // focus handling (e.g., a JTextField or JList) and remove those we need.
        setupFocusListenerForArrowHandling(dialog);
        
        // Closing from the window frame sets the value to null, which showOptionDialog maps to
        // CLOSED_OPTION. iGotFocus makes selectInitialValue run on the first activation only, so
        // reactivating the dialog does not pull focus back to the default button.
        dialog.addWindowListener(new WindowAdapter() {
            private boolean iGotFocus = false;

            @Override
            public void windowClosing(WindowEvent we) {
                setValue(null);
            }

            @Override
            public void windowActivated(final WindowEvent we) {
                // Once window gets focus, set initial focus.
                if (!iGotFocus) {
                    selectInitialValue();
                    iGotFocus = true;
                }
            }
        });

        // isVisible keeps a value set before the dialog is shown from disposing it early. Both
        // VALUE_PROPERTY (button or hot key) and INPUT_VALUE_PROPERTY (input field) end the
        // dialog.
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Close the dialog once a value or an input value has been set.
                if (dialog.isVisible() && event.getSource() == MJOptionPane.this &&
                        (event.getPropertyName().equals(VALUE_PROPERTY) || event.getPropertyName().equals(INPUT_VALUE_PROPERTY))) {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            }
        });
        return dialog;
    }
    
    /* 
     * Sets up listener to add/remove arrow keys to focus handling as the focused component changes
     */
    private void setupFocusListenerForArrowHandling(final JDialog dialog)
    {
        // The listener is registered on the application-wide focus manager, so it sees focus
        // changes in any window. It is removed only when windowClosed fires, which follows
        // dispose.
        final PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
               checkFocusTraversalKeys(event.getNewValue(), dialog);
            }
        };
        final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        focusManager.addPropertyChangeListener("focusOwner", listener);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                focusManager.removePropertyChangeListener("focusOwner", listener);
                dialog.removeWindowListener(this);
            }
        });
    }
    
    /* 
     * For the focus traversal keys (arrows) we have a specific set of keys we want to operate on when the dialog
     * has focus. When a component gains focus we see if those arrow keys are used by it for other handling
     * and we add/remove as appropriate to/from the focus traversal keys for this dialog as a whole.
     */
    private static void checkFocusTraversalKeys(Object newValue, JDialog dialog)
    {
        // newValue is null when focus leaves a component, and the instanceof test skips that case.
        // The component's own bindings and its ancestor bindings are checked together. If even one
        // of the four arrows is bound, all four are taken out of traversal, so a list that binds
        // only UP and DOWN also loses LEFT and RIGHT for traversal. The sets from
        // getFocusTraversalKeys cannot be modified, so copies are edited and set back. The forward
        // and backward arrow sets are disjoint, as setFocusTraversalKeys requires.
        if (newValue instanceof JComponent) {
            JComponent newFocusComponent =  (JComponent)newValue;
            InputMap compositeInputMap = MJUtilities.createCompositeInputMap(newFocusComponent.getInputMap(), newFocusComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
         
            Set<AWTKeyStroke> fwdKeys = dialog.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
            Set<AWTKeyStroke> backKeys = dialog.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
            Set<AWTKeyStroke> newFwdKeys = new HashSet<>(fwdKeys);
            Set<AWTKeyStroke> newBackKeys = new HashSet<>(backKeys);

            // Check any interference with the arrow keys with the component's traversal keys.
            if (compositeInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0))==null && 
                compositeInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0)) ==null &&
                compositeInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0))==null &&
                compositeInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0))==null) {
                newFwdKeys.addAll(FORWARD_ARROW_KEYS);
                newBackKeys.addAll(BACKWARD_ARROW_KEYS);
            } else {
                newFwdKeys.removeAll(FORWARD_ARROW_KEYS);
                newBackKeys.removeAll(BACKWARD_ARROW_KEYS);
            }
            dialog.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newFwdKeys);
            dialog.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackKeys);
        }
    }
   
    //
    // SHOW EXTRA COMMON DIALOGS (CONFIRM, INPUT, MESSAGE)
    //

    public static String showInputDialog(Object message)
    {
        // A null parent centers the dialog on the root frame.
        return showInputDialog(null, message);
    }

    // Corresponds to super.showInputDialog(parentComponent, message), but returns a Java String, not just an Object
    public static String showInputDialog(Component parentComponent, Object message)
    {
        return showInputDialog(parentComponent, message, MJUtilities.intlString("dialog.MJOptionPane.InputTitle"),
                                                         QUESTION_MESSAGE);
    }

    // Corresponds to super.showInputDialog(parentComponent, message, title, messageType), but returns a Java String, not just an Object
    public static String showInputDialog(Component parentComponent, Object message,
                                         String title, int messageType)
    {
        // With no selection values the pane reads from a text field, so the input value is a
        // String or null.
        return (String) showInputDialog(parentComponent, message, title, messageType, null, null, null);
    }

    // Same as super.showInputDialog(parentComponent, message, title, messageType, icon, values, initialValue)
    public static Object showInputDialog(final Component parentComponent, Object message,
                                         String title, int messageType, Icon icon,
                                         Object[] values, Object initialValue)
    {
        // Exempt before the pane is built, and reinstated before the modal setVisible. Reinstating
        // after it would keep the exemption for the whole time the dialog is open.
        BareSwingDetector.exempt();
        MJOptionPane pane = new MJOptionPane(message, messageType,
                                             OK_CANCEL_OPTION, icon,
                                             null, null);
        pane.setWantsInput(true);
        pane.setSelectionValues(values);
        pane.setInitialSelectionValue(initialValue);

        // With no parent, the component orientation comes from the root frame.
        Component component = parentComponent == null ? getRootFrame() : parentComponent;
        pane.setComponentOrientation(component.getComponentOrientation());

        JDialog dialog = pane.createDialog(parentComponent, title);

        // Also called on first activation by the window listener in createDialog.
        pane.selectInitialValue();
        BareSwingDetector.reinstate();
        dialog.setVisible(true);
        dialog.dispose();

        Object value = pane.getInputValue();

        // UNINITIALIZED_VALUE means the dialog closed without input, for example through Cancel or
        // the close box. Callers get null for that case.
        if(value == UNINITIALIZED_VALUE)
            return null;

        return value;
    }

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
                                         Object message, String title, int messageType, Icon icon)
    {
        // The selected index is discarded. The dialog only reports.
        showOptionDialog(parentComponent, message, title, DEFAULT_OPTION, messageType, icon, null, null);
    }

    public static int showConfirmDialog(Component parentComponent, Object message)
    {
        return showConfirmDialog(parentComponent, message, MJUtilities.intlString("dialog.MJOptionPane.ConfirmTitle"),
                                                           YES_NO_CANCEL_OPTION);
    }

    public static int showConfirmDialog(Component parentComponent,
                                        Object message, String title, int optionType)
    {
        return showConfirmDialog(parentComponent, message, title, optionType, QUESTION_MESSAGE);
    }

    public static int showConfirmDialog(Component parentComponent,
                                        Object message, String title, int optionType, int messageType)
    {
        return showConfirmDialog(parentComponent, message, title, optionType, messageType, null);
    }

    public static int showConfirmDialog(Component parentComponent,
                                        Object message, String title, int optionType,
                                        int messageType, Icon icon)
    {
        return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, null, null);
    }

    // Corresponds to super.showOptionDialog(parentComponent, message, title, optionType, messageType, icon, options, initialValue)
    public static int showOptionDialog(Component parentComponent,
                                       Object message, String title, int optionType,
                                       int messageType, Icon icon, Object[] options,
                                       Object initialValue)
    {
        // Paired with reinstate before setVisible, for the same reason as in showInputDialog.
        BareSwingDetector.exempt();

        // Found before the Mac rewrite below, so an initial value with an ampersand still matches.
        int initialValueIndex = options == null ? -1 : ArrayUtils.indexOf(options, initialValue);

        // Patch up the input options if there are any...
        if (options != null) {
            // On the Mac the caller's array is rewritten in place, so the caller sees the stripped
            // strings afterwards. Result lookup below compares against these stripped elements,
            // which are the ones the buttons return.
            if (PlatformInfo.isMacintosh()) {
                // Remove ampersand mnemonic misses, we create our own buttons below so 
                // we remove them here so we don't get buttons with literal ampersands.
                for(int ii = 0; ii != options.length; ++ii) {
                    if(options[ii] instanceof String)
                        options[ii] = MJUtilities.exciseAmpersand((String) options[ii]);
                }
            }
        }

        // Same length and order as options. Strings and Options become buttons and other elements
        // are kept, so an index into options addresses the matching entry here.
        Object[] beefedUpOptions = configureButtons(options);

        // The initial value potentially needs to be translated
        // to take into account our munged options.
        // For example, with options {"Yes", "No"} and initialValue "No", the index is 1 and the
        // initial value becomes the button at beefedUpOptions[1]. When initialValue is not among
        // the options, it is passed on unchanged.
        Object actualInitialValue = initialValueIndex == -1 ? initialValue : beefedUpOptions[initialValueIndex];
        MJOptionPane pane = new MJOptionPane(message, messageType,
                                             optionType, icon,
                                             beefedUpOptions,
                                             actualInitialValue);
        // Until the pane is attached, clicking a generated button does nothing, because
        // ButtonAction ignores clicks while it has no pane.
        pane.setParentOptionPane((Object[]) beefedUpOptions);
        pane.setInitialValue(actualInitialValue);
        Component component = parentComponent == null ? getRootFrame() : parentComponent;
        pane.setComponentOrientation(component.getComponentOrientation());

        JDialog dialog = pane.createDialog(parentComponent, title);

        // Set up mnemonic handling if the user didn't supply a custom component as 
        // the message (or if one is supplied, but it implements
        // our interface asking for mnemonic handling).
        boolean addHotKeys = !(message instanceof Component);
        if(!addHotKeys && message instanceof EnhancedKeyHandling) {
            addHotKeys = ((EnhancedKeyHandling)message).allowMnemonicHandling();
        }
        // Must follow createDialog. addHotKey finds the root pane through the window that holds
        // this pane, and binds nothing before that. The original options are passed, so a String
        // binds its own text as the value. Option objects are neither String nor AbstractButton
        // and get no hot key.
        if(addHotKeys)
            pane.addDefaultHotKeys(options);

        pane.selectInitialValue();

        BareSwingDetector.reinstate();
        dialog.setVisible(true);
        dialog.dispose();

        // Buttons and hot keys set the original option element as the value, so indexOf on options
        // recovers its position. A value not found there, such as a foreign value, also maps to
        // CLOSED_OPTION. Without custom options, the standard Integer results are returned as they
        // are.
        Object selectedValue = pane.getValue();
        if(selectedValue == null)
            return CLOSED_OPTION;
        if(options == null) {
            if(selectedValue instanceof Integer)
                return ((Integer) selectedValue).intValue();
            return CLOSED_OPTION;
        }

        int result = ArrayUtils.indexOf(options, selectedValue);
        return result == -1 ? CLOSED_OPTION : result;
    }

    /**
     * Walks up the parents to the first Frame or Dialog. A null component, or one with no such
     * ancestor, yields the root frame.
     */
    static Window getWindowForComponent(Component parentComponent)
    {
        if (parentComponent == null)
            return getRootFrame();
        if (parentComponent instanceof Frame || parentComponent instanceof Dialog)
            return (Window)parentComponent;
        return getWindowForComponent(parentComponent.getParent());
    }

    /**
     * Returns null for null input. For example, with buttonMinimumWidth 100 and a preferred size
     * of 80x23, the button becomes 100x23. When the key is unset, UIManager.getInt gives 0 and
     * widths stay as they are.
     */
    private static Object[] configureButtons(Object[] input)
    {
        Object[] result = null;
        if(input != null) {
            result = new Object[input.length];
            for(int ii = 0; ii < input.length; ++ii) {
                if(!(input[ii] instanceof String) &&
                   !(input[ii] instanceof Option)) {
                    // Leave the element unchanged.
                    result[ii] = input[ii];
                } else {
                    // Replace the text option with a button.
                    String text = input[ii] instanceof Option
                                        ? ((Option) input[ii]).getText()
                                        : (String) input[ii];
                    MJButton button = new MJButton(new ButtonAction(text, input[ii]));
                    int minimumButtonWidth = UIManager.getInt("OptionPane.buttonMinimumWidth");
                    if(minimumButtonWidth > button.getPreferredSize().width) {
                        button.setPreferredSize(new Dimension(minimumButtonWidth,
                                                              button.getPreferredSize().height));
                    }
                    button.setToolTipText(null);
                    result[ii] = button;
                }
            }
        }
        return result;
    }

    /**
     * Only buttons whose action is a ButtonAction, in practice those made by configureButtons, are
     * bound. Caller-supplied JButtons are left alone.
     */
    private void setParentOptionPane(Object[] userInput)
    {
        if(userInput != null) {
            for(int ii = 0; ii != userInput.length; ++ii) {
                if(userInput[ii] instanceof JButton && ((JButton) userInput[ii]).getAction()instanceof ButtonAction)
                    ((ButtonAction) ((AbstractButton) userInput[ii]).getAction()).setOptionPane(this);
            }
        }
    }

    /**
     * Binds nothing unless the pane is already inside a RootPaneContainer window. Both cases are
     * bound as typed keystrokes with no modifier. The action object is also its own ActionMap key.
     * A letter bound twice keeps the later value.
     */
    private void addHotKey(char character, Object value)
    {
        Window parent = SwingUtilities.windowForComponent(this);
        if(parent instanceof RootPaneContainer) {
            JRootPane rootPane = ((RootPaneContainer) parent).getRootPane();
            if(fHotKeyInputMap == null) {
                InputMap parentMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
                fHotKeyInputMap = new ComponentInputMap(rootPane);
                fHotKeyInputMap.setParent(parentMap);
                rootPane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, fHotKeyInputMap);
            }

            HotKeyAction action = new HotKeyAction(value);
            fHotKeyInputMap.put(KeyStroke.getKeyStroke(Character.toLowerCase(character)), action);
            fHotKeyInputMap.put(KeyStroke.getKeyStroke(Character.toUpperCase(character)), action);
            rootPane.getActionMap().put(action, action);
        }
    }

    /**
     * The values are the Integer codes that showOptionDialog returns when no custom options are
     * given. The letters are fixed and do not follow the localized captions.
     */
    private void addDefaultHotKeys(Object[] options)
    {
        // Mac buttons should not have any default mnemonics
        if (PlatformInfo.isMacintosh())
            return;

        if(options == null) {
            switch(getOptionType()) {
              case JOptionPane.YES_NO_OPTION:
                addHotKey('Y', Integer.valueOf(JOptionPane.YES_OPTION));
                addHotKey('N', Integer.valueOf(JOptionPane.NO_OPTION));
                break;

              case JOptionPane.YES_NO_CANCEL_OPTION:
                addHotKey('Y', Integer.valueOf(JOptionPane.YES_OPTION));
                addHotKey('N', Integer.valueOf(JOptionPane.NO_OPTION));
                addHotKey('C', Integer.valueOf(JOptionPane.CANCEL_OPTION));
                break;

              case JOptionPane.OK_CANCEL_OPTION:
                addHotKey('O', Integer.valueOf(JOptionPane.OK_OPTION));
                addHotKey('C', Integer.valueOf(JOptionPane.CANCEL_OPTION));
                break;

              case JOptionPane.DEFAULT_OPTION:
              default:
                addHotKey('O', Integer.valueOf(JOptionPane.OK_OPTION));
                break;
            }
        } else {
            for(int ii = 0; ii != options.length; ++ii)
                addHotKey(options[ii]);
        }
    }

    /**
     * A String binds its mnemonic letter. Cancel text without a mnemonic falls back to 'C'.
     * Buttons bind their mnemonic unless it is 0 or -1. Other option types get no hot key.
     */
    private void addHotKey(Object option)
    {
        if (option instanceof String) {
            String str = (String) option;
            int mnemonicIndex = MJUtilities.indexOfMnemonic(str);
            if (mnemonicIndex != -1) {
                addHotKey(((CharSequence) option).charAt(mnemonicIndex), option);
            } else if(str.equals(CANCEL_STRING)) {
                // Special-case the Cancel text, which has no mnemonic of its own.
                addHotKey('C', option);
            }
        } else if ((option instanceof AbstractButton) &&
                   (((AbstractButton) option).getMnemonic() != -1) &&
                   (((AbstractButton) option).getMnemonic() != 0)) {
            addHotKey((char) ((AbstractButton) option).getMnemonic(), option);
        }
    }

    /**
     * Setting the value fires the property listener in createDialog, which closes the dialog.
     */
    private class HotKeyAction extends AbstractAction
    {
        private final Object fValue;

        HotKeyAction(Object value)
        {
            fValue = value;
        }

        public void actionPerformed(ActionEvent evt)
        {
            setValue(fValue);
        }
    }

    /**
     * fValue is the original String or Option, not the button, so indexOf in showOptionDialog can
     * find it.
     */
    private static class ButtonAction extends MJAbstractAction
    {
        private final Object fValue;
        private MJOptionPane fOptionPane;

        private ButtonAction(String label, Object value)
        {
            super(label);
            fValue = value;
        }

        void setOptionPane(MJOptionPane optionPane)
        {
            fOptionPane = optionPane;
        }

        public void actionPerformed(ActionEvent evt)
        {
            if(fOptionPane != null)
                fOptionPane.setValue(fValue);
        }
    }
}
