package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.ParallelSettings;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.widgets.Dialogs;

import java.awt.Dimension;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Displays a restart dialog if required. That is if configured to restart pools
 * on change, and if the current pool is starting, busy or idle.
 */
//CHECKSTYLE:OFF: HideUtilityClassConstructor
public final class RestartPoolConfirmationDialog {

    /**
     * Dialog text comes from RES_ui, the preference label from the localized bundle, and the
     * product name from the untranslated bundle.
     */
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui"); //$NON-NLS-1$
    
    private static final ResourceBundle sRes_Localized =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized"); //$NON-NLS-1$

    private static final ResourceBundle sRes_NoTranslation =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui_notranslation"); //$NON-NLS-1$

    private static final Object[] NO_INPUT = {};
    private static final int PREFERRED_DIALOG_WIDTH = 450;
    private static final int PREFERRED_DIALOG_HEIGHT = 75;
    private static final int PREFERRED_DIALOG_HEIGHT_LARGE = 100;
    /**
     * If either profile name is longer than 10 characters, the dialog is 450x100 instead of
     * 450x75. For example, an 11-character name such as "MyCluster01" gives 450x100.
     */
    private static final int LONG_NAME_FOR_CLUSTER = 10;
    
    private RestartPoolConfirmationDialog() {
    }

    /**
     * Displays a dialog warning the user that the current pool will be shut down.
     * 
     * Only called if the restartclusteronchange is TRUE
     * @return true if the user clicks on the OK button; false otherwise.
     * @throws SettingNotFoundException 
     */
    private static boolean showDialogForClusterChange(final Window owner, 
                                                      final String oldDFP, 
                                                      final String newDFP) throws SettingNotFoundException {
        // This method has to be called on an event dispatch thread
        assert SwingUtilities.isEventDispatchThread() : "This should be called from an EDT thread"; //$NON-NLS-1$
        
        // Ask if it is ok to change the profile & ask to ignore
        final int answer =
            Dialogs.showOptionalConfirmDialog(
                owner,
                createMessage(new Object[] {oldDFP, newDFP}),
                sRes.getString("RestartPoolDialog.Title"), //$NON-NLS-1$
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                ConfirmationDialogPreference.RESTART_ON_CLUSTER_CHANGE.getPreferenceKey(),
                JOptionPane.OK_OPTION, true);
        
        // If the user confirmed, keep restarting the pool on cluster change
        if (answer == JOptionPane.OK_OPTION) {
            try {
                // Choosing OK keeps restart-on-cluster-change switched on. Any other answer
                // returns false and leaves the setting unchanged.
                new ParallelSettings().setRestartOnClusterChange(true);
            } catch (SettingTypeException | SettingNotFoundException
                    | SettingAccessException | SettingValidationException e) {
                // A failure to save is logged, and the OK answer still allows the change. The
                // assert only fires when assertions are enabled.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the preferences.", e); //$NON-NLS-1$
                assert false : "Unable to update the preferences. Caused by:" + e; //$NON-NLS-1$
            }
        }
        
        // Returns true only for OK_OPTION.
        return answer == JOptionPane.OK_OPTION;
    }
    
    /**
     * Checks if the proposed change is valid.
     * 
     * If the current and old DFP are the same then assume that the operation was called in error
     * so no warning dialog is required and the change is regarded as invalid.
     * 
     * The dialog shows the profile name of the live session as the old profile.
     *
     * @return true if and only if the default profile may be changed.
     */
    public static boolean isOkToChangeDefaultProfile(final Window owner,
                                                     final SessionInfo clientSessionInfo, 
                                                     final String      oldDFP, 
                                                     final String      newDFP) {
        // If the old value and the new value are the same there is nothing to change
        if (oldDFP.equals(newDFP)) {
            // Equal names mean there is nothing to change: no dialog is shown and the change is
            // refused. oldDFP must not be null.
            return false;
        }
        
        // When restart-on-change is off, the change is allowed at once without a dialog, whatever
        // the pool state.
        if (!clientSessionInfo.getRestartOnClusterChange()) {

            // Switching Default Profiles is allowed:
            // return true
            return true;
        } else {
            switch(clientSessionInfo.getState()) {
                // IDLE and BUSY fall through to STARTING, so all three states show the same
                // dialog. It names the live session's profile as the old one, not oldDFP.
                case IDLE:
                case BUSY:
                    // We're going to cancel stuff! Ask the user if they want to.
                case STARTING:                
                    // We're going to cancel the startup stuff! Ask the user if they want to.
                    try {
                        return RestartPoolConfirmationDialog.showDialogForClusterChange(owner, 
                                clientSessionInfo.getProfileName(), newDFP);
                    } catch (SettingNotFoundException e) {
                        // If the setting is missing, the change is allowed without any
                        // confirmation.
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                                                "Unable to change default profile", e); //$NON-NLS-1$
                        // this is probably NOT what the user expected, but the 
                        // config setting is clearly broken, so there is no 
                        // reason for the UI to offer a confirmation dialog.
                        return true;
                    }
                
                case FAILED_TO_START:
                    // No running pool; the profile can be changed
                    return true;
                case CLOSED:
                    // Nothing to cleanup; the profile can be changed
                    return true;
                // Any state not listed blocks the change.
                default:
                    // Don't expect any other states.
                    return false;
            }
        }
    }

    /**
     * Creates the message panel of the restart pool dialog.
     *
     * @param inputs - The old and the new profile names.
     * @return - the panel used as the dialog message.
     */
    private static AbstractStyleGuidePanel createMessage(final Object[] inputs) {
        // Create the message panel.
        final AbstractStyleGuidePanel textPanel = new StyleGuidePanel() {
            // All four insets are zero, so the panel adds no border of its own around the message
            // text.
            @Override
            protected int getTopInset() {
                return 0;
            }

            @Override
            protected int getBottomInset() {
                return 0;
            }

            @Override
            protected int getLeftInset() {
                return 0;
            }

            @Override
            protected int getRightInset() {
                return 0;
            }
        };
        
        // inputs[0] is the old profile name and inputs[1] the new one; both must be Strings.
        final String originalProfile = (String) inputs[0];
        final String newProfile      = (String) inputs[1];
        
        
        // Display the profile change
        final MJLabel profileLabel =
            new MJLabel(MessageFormat.format(sRes.getString("RestartPoolDialog.ClusterChanged.Label"), //$NON-NLS-1$
                                             originalProfile, newProfile));
        
        // Add the detail line
        final String description = MessageFormat.format(sRes.getString("RestartPoolDialog.ClusterChanged.ShutDownPoolLabel"), //$NON-NLS-1$
                                                        newProfile); 
        
        final MJLabel line1 = new MJLabel(description);
        
        textPanel.addLine(profileLabel);
        textPanel.addLine(line1);
        // An empty panel is added as a final spacer line.
        textPanel.addLine(new JPanel(), 8);
        
        // If the appropriate profile name is too long setup a different
        // preferred dialog size.
        if (originalProfile.length() > LONG_NAME_FOR_CLUSTER ||
            newProfile.length() > LONG_NAME_FOR_CLUSTER) {
            // The taller size leaves room for long profile names.
            textPanel.setPreferredSize(new Dimension(PREFERRED_DIALOG_WIDTH, PREFERRED_DIALOG_HEIGHT_LARGE));
        } else {
            textPanel.setPreferredSize(new Dimension(PREFERRED_DIALOG_WIDTH, PREFERRED_DIALOG_HEIGHT));            
        }
        
        return textPanel;
    }
    
    /**
     * Returns the restart pool on cluster change preference item. This
     * can be added to a Preferences panel.
     *
     * @return the item
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        // This item uses the same preference key as the restart dialog, so both refer to the same
        // stored setting.
        return new ConfirmationDialogPrefsPanel.DialogItem[] {
                    new ConfirmationDialogPrefsPanel.DialogItem(
                    sRes_Localized.getString("Preference.ConfirmDialog.RestartPool.ClusterChange"),  //$NON-NLS-1$
                    ConfirmationDialogPreference.RESTART_ON_CLUSTER_CHANGE.getPreferenceKey(),
                    sRes_NoTranslation.getString("ProductName"), true) //$NON-NLS-1$
        };
    }
}
//CHECKSTYLE:ON: HideUtilityClassConstructor
