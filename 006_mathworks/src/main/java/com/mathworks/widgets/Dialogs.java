package com.mathworks.widgets;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.Border;

/**
 * The <code>Dialogs</code> class provides simple dialog boxes.
 */
public class Dialogs {

    /**
     * Loaded when the class is initialized, so a missing bundle makes every use of Dialogs fail.
     */
    private static final ResourceBundle RES =
            ResourceBundle.getBundle("com.mathworks.widgets.resources.RES_Dialogs");

    /**
     * Shows the given optional {@link JOptionPane} message dialog if the given preference value is true.
     *
     * @param owner              The owner of the dialog.
     * @param messageContent     The content of the dialog. It can be a {@link Component} or a {@link String}.
     * @param title              The dialog title.
     * @param messageType        The type of the message.
     * @param preferenceKey      The key value of the pref string.
     * @param prefDefaultValue   The default value of the preference.
     *
     * @see JOptionPane#showMessageDialog
     */
    public static void showOptionalMessageDialog(Component owner, Object messageContent, String title, int messageType,
                                                 String preferenceKey, boolean prefDefaultValue) {
        // A false preference skips the dialog entirely. It turns false once the user ticks the
        // check box.
        boolean prefValue = Prefs.getBooleanPref(preferenceKey, prefDefaultValue);
        if (prefValue) {
            MJCheckBox optionalCheckBox = createDontShowCheckBox("DontShowMessage");
            JComponent dontshowPanel = createDontShowPanel(optionalCheckBox, messageContent);
            MJOptionPane.showMessageDialog(owner, dontshowPanel, title, messageType);
            // The modal dialog has returned by now, so the box state is final. Any way of
            // dismissing the dialog counts.
            if (optionalCheckBox.isSelected()) {
                Prefs.setBooleanPref(preferenceKey, false);
            }
        }
    }

    /**
     * Shows the given optional {@link JOptionPane} confirm dialog if the given preference value is true.
     *
     * @param owner                      The owner of the dialog.
     * @param messageContent             The object to be displayed as the content of the message dialog.
     *                                   It can be a {@link Component} or a {@link String}.
     * @param title                      The dialog title.
     * @param messageType                The type of the message.
     * @param optionType                 The option type portion of the dialog.
     * @param optionalMessageDialogPreferenceKey
     *                                   The key value of the pref string.
     * @param returnValueIfDialogIsSkipped
     *                                   Default return vaule of the dialog.
     * @param prefDefaultValue           The default value of the preference.
     * @return the return value of the dialog, or <code>returnValueIfDialogIsSkipped</code>
     *         if the dialog is not shown.
     * @see JOptionPane#showConfirmDialog
     */
    public static int showOptionalConfirmDialog(Component owner, Object messageContent, String title, int messageType,
                                                int optionType, String optionalMessageDialogPreferenceKey,
                                                int returnValueIfDialogIsSkipped, boolean prefDefaultValue) {

        boolean prefValue = Prefs.getBooleanPref(optionalMessageDialogPreferenceKey, prefDefaultValue);
        if (prefValue) {
            MJCheckBox optionalCheckBox = createDontShowCheckBox("DontShowPrompt");
            JComponent dontshowPanel = createDontShowPanel(optionalCheckBox, messageContent);

            int returnValue = MJOptionPane.showConfirmDialog(owner, dontshowPanel, title, messageType, optionType);
            // The choice is stored only when the user neither cancelled nor closed the dialog.
            // This way a cancel never makes later calls silently return
            // returnValueIfDialogIsSkipped.
            if (returnValue != JOptionPane.CANCEL_OPTION && returnValue != JOptionPane.CLOSED_OPTION) {
                if (optionalCheckBox.isSelected()) {
                    Prefs.setBooleanPref(optionalMessageDialogPreferenceKey, false);
                }
            }
            return returnValue;
        }
        // The dialog is suppressed by the preference, so the caller's value is returned in place
        // of a user answer.
        return returnValueIfDialogIsSkipped;
    }

    private static MJCheckBox createDontShowCheckBox(String resName) {
        MJCheckBox checkBox = new MJCheckBox(RES.getString(resName), false);
        // 12 above and 8 below separate the box from the content around it, with 4 on each side.
        Border emptyBorder = BorderFactory.createEmptyBorder(12, 4, 8, 4);
        checkBox.setBorder(emptyBorder);
        return checkBox;
    }

    private static JComponent createDontShowPanel(MJCheckBox checkBox, Object messageContent) {
        MJPanel optionalPanel = new AllowButtonHandlingPanel(new BorderLayout());
        // A Component is shown as given and anything else through toString, so a null message
        // throws NullPointerException.
        if (messageContent instanceof Component) {
            optionalPanel.add((Component)messageContent, BorderLayout.CENTER);
        }
        else {
            optionalPanel.add(new MJMultilineLabel(messageContent.toString()), BorderLayout.CENTER);
        }
        optionalPanel.add(checkBox, BorderLayout.SOUTH);
        return optionalPanel;
    }

    /**
     * Answers true to both MJOptionPane.EnhancedKeyHandling queries for the panel that wraps every
     * optional dialog's content.
     */
    private static class AllowButtonHandlingPanel extends MJPanel implements MJOptionPane.EnhancedKeyHandling {

        AllowButtonHandlingPanel(LayoutManager layoutManager) {
            super(layoutManager);
        }

        public boolean allowMnemonicHandling() {
            return true;
        }

        public boolean allowArrowKeyTraversal() {
            return true;
        }
    }

    /**
     * Static methods only; no instances.
     */
    private Dialogs() {}
}
