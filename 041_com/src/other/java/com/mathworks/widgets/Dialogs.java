package com.mathworks.widgets;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Provides a variety of MATLAB-style dialogs.
 *
 * @see com.mathworks.widgets.Dialogs.Option
 */
public class Dialogs {

    /**
     * Shows an optional message dialog.
     * <p>The optional dialog shows a message and allows the user to prevent reshowing of the
     * same message dialog in the future by selecting the "Don't show again" checkbox. If message is a
     * Component instance, it will be added to the dialog. Otherwise, it is wrapped in a
     * MJMultilineLabel and added to the dialog.</p>
     *
     * @param parent      the parent of the dialog
     * @param message     the message (a Component instance or Object to be wrapped in a label)
     * @param title       the dialog title
     * @param messageType a JOptionPane option: JOptionPane.ERROR_MESSAGE, e.g.
     * @param prefName    the preference name for this message dialog
     * @param defaultShow the default behavior for the dialog
     */
    public static void showOptionalMessageDialog(Component parent, Object message,
                                                 String title, int messageType,
                                                 String prefName, boolean defaultShow) {
        // The checkbox is read after the modal dialog returns. Unlike the confirm dialog, any way
        // of closing counts.
        if (Prefs.getBooleanPref(prefName, defaultShow)) {
            final MJCheckBox cb =
                    createDontShowCheckBox(WidgetUtils.lookup("message.DontShowMessage"));
            MJOptionPane.showMessageDialog(parent,
                    createDontShowPanel(cb, message), title, messageType);
            if (cb.isSelected()) {
                Prefs.setBooleanPref(prefName, false);
            }
        }
    }

    /**
     * Shows an optional confirm dialog.
     * <p>The optional dialog shows a message and asks for confirmation allowing the user to prevent
     * the same confirmation from being shown in the future by selecting the "Don't ask again"
     * checkbox. If the user cancels or closes the dialog, the "Don't ask again" option
     * will be ignored. If message is a Component instance, it will be added to the dialog.
     * Otherwise, it is wrapped in a MJMultilineLabel and added to the dialog.</p>
     * <p>It is possible for the return value from this method to be one of the following: YES_OPTION,
     * NO_OPTION, CANCEL_OPTION, defaultResult, or CLOSED_OPTION</p>
     *
     * @param parent        the parent of the dialog
     * @param message       the message (a Component instance or Object to be wrapped in a label)
     * @param title         the dialog title
     * @param optionType    one of JOptionPane.YES_NO_OPTION or JOptionPane.YES_NO_CANCEL_OPTION
     * @param messageType   a JOptionPane option: JOptionPane.QUESTION_MESSAGE, e.g.
     * @param prefName      the preference name for this message dialog
     * @param defaultResult the default user selection result
     * @param defaultShow   the default behavior for the dialog
     * @return the user's selection, or defaultResult if the dialog is not shown
     */
    public static int showOptionalConfirmDialog(Component parent, Object message,
                                                String title, int optionType,
                                                int messageType, String prefName,
                                                int defaultResult, boolean defaultShow) {
        // A true preference means show. Checking the box stores false, and after that
        // defaultResult is returned without any dialog.
        if (Prefs.getBooleanPref(prefName, defaultShow)) {
            final MJCheckBox cb = createDontShowCheckBox(WidgetUtils.lookup("message.DontShowPrompt"));
            int result = MJOptionPane.showConfirmDialog(parent,
                    createDontShowPanel(cb, message), title, optionType, messageType);
            // Cancel and close return at once, leaving the preference untouched, so the prompt
            // shows again next time even if the box was checked.
            if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
                return result; // Ignore the "Don't Ask" checkbox if cancelled or closed
            } else if (cb.isSelected()) {
                Prefs.setBooleanPref(prefName, false);
            }
            return result;
        }
        return defaultResult;
    }

    private static MJCheckBox createDontShowCheckBox(String checkBoxLabel) {
        final MJCheckBox cb = new MJCheckBox(checkBoxLabel, false);
        cb.setBorder(BorderFactory.createEmptyBorder(12, 4, 8, 4));
        return cb;
    }

    private static JComponent createDontShowPanel(MJCheckBox cb, Object message) {
        final MJPanel panel = new AllowButtonHandlingPanel(new BorderLayout());
        if (message instanceof Component) {
            panel.add((Component) message, BorderLayout.CENTER);
        } else {
            // Any non-Component message is shown through its toString, so message must not be
            // null.
            panel.add(new MJMultilineLabel(message.toString()), BorderLayout.CENTER);
        }
        panel.add(cb, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Displays a MATLAB-style save dialog.
     * <p>The dialog asks whether to save, don't save, or cancel when the user attempts to perform an
     * operation on a dirty or unsaved file.</p>
     *
     * @param parent   parent to serve as owner of the dialog
     * @param fileName filename shown in the dialog message
     * @param title    the dialog title
     * @return an int, one of CANCEL (2), DONT_SAVE (1), SAVE (0)
     */
    public static int showSaveDirtyFile(Component parent, String fileName, String title) {
        // The file name fills argument 0 of the looked-up pattern.
        return showSaveCancelDontSaveDialog(parent,
                MessageFormat.format(WidgetUtils.lookup("message.SaveChangesTo"), fileName), title);
    }

    /**
     * Displays a MATLAB-style save dialog.
     * <p>The dialog asks whether to save, don't save, or cancel when the user attempts to perform an
     * operation on a dirty or unsaved file.</p>
     *
     * @param parent  parent to serve as owner of the dialog
     * @param message the dialog message
     * @param title   the dialog title
     * @return an int, one of CANCEL (2), DONT_SAVE (1), SAVE (0)
     */
    public static int showSaveCancelDontSaveDialog(Component parent, String message, String title) {
        Window w = WindowUtils.getWindowForComponent(parent);
        int selection;
        // The Mac button order is Save, Cancel, Don't Save. Positions are remapped to the SAVE
        // (0), DONT_SAVE (1), CANCEL (2) codes: position 1 and closing give 2, and position 2
        // gives 1.
        if (PlatformInfo.isMacintosh()) {
            selection = MJOptionPane.showOptionDialog(w, message, title, JOptionPane.YES_NO_CANCEL_OPTION, 2, null,
                    new String[]{MJOptionPane.SAVE_STRING, MJOptionPane.CANCEL_STRING, MJOptionPane.DONT_SAVE_STRING},
                    MJOptionPane.SAVE_STRING);
            switch (selection) {
                case 0: // Save is positioned in the first button
                    return 0;
                case JOptionPane.NO_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    return 2;
                default:
                    return 1;
            }
        } else {
            // Here the button positions already equal the return codes (yes 0, no 1, cancel 2).
            // Only closing, which gives CLOSED_OPTION, needs mapping.
            selection = MJOptionPane.showConfirmDialog(w, message, title, JOptionPane.YES_NO_CANCEL_OPTION, 2);
            if (selection == JOptionPane.CLOSED_OPTION) // Cancel if they close the dialog
                selection = 2;
        }
        // Both branches leave exactly one of the three codes.
        assert (selection == 0 || selection == 1 || selection == 2);
        return selection;
    }

    /**
     * An enumeration of possible user selection options.
     */
    public static enum Option implements MJOptionPane.Option {
        /**
         * Button texts are looked up once, when the enum is initialized.
         */
        SAVE_AS(WidgetUtils.lookup("button.SaveAs")),
        OVERWRITE(WidgetUtils.lookup("button.Overwrite")),
        CANCEL(MJOptionPane.CANCEL_STRING);

        private final String fText;

        private Option(String text) {
            fText = text;
        }

        public String getText() {
            return fText;
        }
    }

    /**
     * Asks the user for an action (overwrite or save as) when the current file is read-only indicating
     * the associated resource cannot be modified at this time.
     *
     * @param parent              the owner of this dialog.
     * @param resourceDescription Description of the read-only resource, e.g. filename
     * @param tabTitle            the dialog title
     * @return the user selected option, <em>never</em> null
     * @throws IllegalArgumentException if tabTitle or resourceDescription is null
     */
    public static Option showOverwriteSaveAsCancel(Component parent, String resourceDescription,
                                                   String tabTitle) {
        // Both arguments are checked before any dialog is built, so a null fails fast.
        if (tabTitle == null) throw new IllegalArgumentException("Title cannot be null.");
        if (resourceDescription == null) {
            throw new IllegalArgumentException("Resource description cannot be null.");
        }
        final String prompt = MessageFormat.format(WidgetUtils.lookup("message.ResourceIsReadOnly"),
                resourceDescription);
        final Option[] options = new Option[]{Option.SAVE_AS, Option.OVERWRITE, Option.CANCEL};
        int selected = MJOptionPane.showOptionDialog(MJFrame.getFrame(parent),
                prompt, tabTitle, JOptionPane.YES_NO_CANCEL_OPTION, 2, null, options, Option.SAVE_AS);
        // CLOSED_OPTION is negative and cannot index options. Every other result is a button
        // position in the options array.
        if (selected == JOptionPane.CLOSED_OPTION) {
            return Option.CANCEL; // Cancel if they close the dialog
        }
        return options[selected];
    }

    /**
     * Static helpers only, so no instances are created.
     */
    private Dialogs() {
    }

    /**
     * Answers true to both EnhancedKeyHandling queries, telling the option pane that mnemonics and
     * arrow-key traversal apply while this panel is the message.
     */
    private static class AllowButtonHandlingPanel extends MJPanel
            implements MJOptionPane.EnhancedKeyHandling {
        AllowButtonHandlingPanel(LayoutManager layout) {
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
