package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.desk.MessageDialogs;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileUpdateListener;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;
import com.mathworks.util.ResolutionUtils;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.FocusManager;
import javax.swing.SwingUtilities;

/**
 * Class to record all the analysis to be performed on custom profiles.
 * 
 * 
 */
public class ProfileAnalyzer {
    // The title when displaying messages to the user
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
        .getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    /**
     * This MATLAB function is called with the profile name as its only argument.
     */
    private static final String ML_FUNCTION_NAME = "parallel.internal.settings.checkCanSetAsDefault";

    
    /**
     * 350 is scaled for the display resolution before use.
     */
    private static final int DIALOG_WIDTH = ResolutionUtils.scaleSize(350);

    /**
     * Listeners are never removed. The list is not synchronized, and the result callbacks expect
     * the EDT.
     */
    private final List<ProfileUpdateListener> fProfileUpdateListeners = new ArrayList<ProfileUpdateListener>();

    private ProfileAnalyzer() {
    }

    /**
     * The holder class defers creating the instance until the first getInstance call, and the
     * JVM's class initialisation makes that creation happen once.
     */
    private static class ProfileAnalyzerInstanceHolder {
        private static final ProfileAnalyzer INSTANCE = new ProfileAnalyzer();
    }

    public static ProfileAnalyzer getInstance() {
        return ProfileAnalyzerInstanceHolder.INSTANCE;
    }

    /**
     * Started fires synchronously before the asynchronous call. Completed fires exactly once on
     * either outcome, after the notifier has been told success or failure.
     */
    public void checkCanSetAsDefault(final String profileName, final OperationNotifier operationNotifier) {
        notifyProfileUpdateStarted();
        new FevalMatlabCmd<Object>(ML_FUNCTION_NAME).withArguments(profileName).runAsync(
            new ResultHandler<Object>() {
                @Override
                public void handleResponse(final Object result) {
                    assert SwingUtilities.isEventDispatchThread() : "ResultHandler.handleResponse should be triggered on EDT.";
                    operationNotifier.handleSuccess();
                    notifyProfileUpdateCompleted();
                }

                @Override
                protected void handleException(final Exception e, final boolean isMldException) {
                    assert SwingUtilities.isEventDispatchThread() : "ResultHandler.handleException should be triggered on EDT.";
                    operationNotifier.handleFailure();

                    // MATLAB errors are shown to the user in a dialog, while other exceptions are
                    // only logged.
                    if (isMldException) {
                        Window activeWindow = FocusManager.getCurrentManager().getActiveWindow();
                        // With no active window, for example when focus is outside the
                        // application, the MATLAB desktop's main frame parents the dialog.
                        if (activeWindow == null) {
                            activeWindow = MatlabDesktopServices.getDesktop().getMainFrame();
                        }
                        MessageDialogs.showMessageDialogWithLinks(activeWindow, RESOURCE_BUNDLE
                            .getString("ProfileManager.ErrorDialog.Title"), e
                            .getLocalizedMessage(), DIALOG_WIDTH);
                    } else {
                        PackageInfo.LOGGER.log(Level.SEVERE, "Failed to set default profile: "
                            + profileName, e);
                    }

                    notifyProfileUpdateCompleted();
                }
            });
    }

    /**
     * Register a listener to be notified when the {@link Profile} update status changes.
     * 
     * When the profile starts being updated, {@link ProfileUpdateListener#handleProfileUpdateStarted()
     * ProfileUpdateListener#handleProfileUpdateStarted()} will be called. When the profile finishes
     * being updated, {@link ProfileUpdateListener#handleProfileUpdateCompleted()
     * ProfileUpdateListener#handleProfileUpdateCompleted()} will be called.
     * 
     * @param listener Listener which handles callbacks
     */
    public void registerProfileUpdateListener(final ProfileUpdateListener listener) {
        // A null listener is ignored. Duplicates are not checked, so a listener added twice is
        // notified twice.
        if (listener == null) {
            return;
        }
        fProfileUpdateListeners.add(listener);
    }

    /**
     * Notify all listeners that the profile analysis has started.
     */
    public void notifyProfileUpdateStarted() {
        for (ProfileUpdateListener listener : fProfileUpdateListeners) {
            listener.handleProfileUpdateStarted();
        }
    }

    /**
     * Notify all listeners that the profile analysis has completed.
     */
    public void notifyProfileUpdateCompleted() {
        for (ProfileUpdateListener listener : fProfileUpdateListeners) {
            listener.handleProfileUpdateCompleted();
        }
    }

    /**
     * Both callbacks do nothing by default, so callers override only the outcome they need.
     */
    public static class OperationNotifier {
        /** Stub for handling a successful operation */
        protected void handleSuccess() {
            return;
        }

        /** Stub for handling a failed operation */
        protected void handleFailure() {
            return;
        }
    }
}
