package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.login.LoginDialogConsumer;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.desk.MessageDialogs;
import com.mathworks.toolbox.distcomp.util.MatlabMvmWorker;
import com.mathworks.util.ResolutionUtils;

import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Miscellaneous methods that relate to profiles
 */
public final class ProfileUtils {

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    /**
     * MATLAB function run by the worker to decide whether a profile may become the default.
     */
    private static final String ML_FUNCTION_NAME = "parallel.internal.settings.checkCanSetAsDefault";
    /**
     * Error dialog width, scaled for screen resolution.
     */
    private static final int DIALOG_WIDTH = ResolutionUtils.scaleSize(350);
    private static final String PRODUCT_NAME = "distcomp";
    private static final String MAP_FILE_NAME = "distcomp_ug";
    private static final String TOPIC_KEY = "profiles_help";

    private ProfileUtils() {
        // Prevent instantiation
    }

    /**
     * Asynchronous check to see whether the specified profile can be set as the
     * default.  If it can be set as the default, run the runIfSuccessful
     * Runnable; otherwise nothing is run.
     *
     * @param profileName
     * @param runIfSuccessful
     */
    public static void checkCanSetAsDefault(final String profileName,
                                            final Runnable runIfSuccessful) {
        // No login consumer is passed, and nothing extra happens when the check fails.
        checkCanSetAsDefault(profileName, null, runIfSuccessful, new Runnable() {
            @Override
            public void run() {
                // Do nothing by default
            }
        });

    }

    /**
     * Asynchronous check to see whether the specified profile can be set as the
     * default.
     * <p>
     * If it can be set as the default, run the runIfSuccessful Runnable.
     * If it can't, run runIfUnsuccessful.  A user-facing error is then shown
     * in a message dialog; any other error is logged.
     * @param profileName
     * @param loginDialogConsumer passed on to the check when not null; also
     * used to find the parent of the error dialog.
     * @param runIfSuccessful
     * @param runIfUnsuccessful
     */
    public static void checkCanSetAsDefault(final String profileName,
                                            final LoginDialogConsumer loginDialogConsumer,
                                            final Runnable runIfSuccessful,
                                            final Runnable runIfUnsuccessful) {
        MatlabMvmWorker<Object> worker = new MatlabMvmWorker<Object>(ML_FUNCTION_NAME) {

            @Override
            public void handleResponse(Object response) {
                // Any response counts as success; its value is ignored.
                runIfSuccessful.run();
            }

            @Override
            protected void handleException(Exception exception,
                                           boolean isUserGenerated) {
                // The failure action runs before any dialog is shown or any log entry is written.
                runIfUnsuccessful.run();
                if (isUserGenerated) {
                    Frame root;
                    if (loginDialogConsumer != null) {
                        // The dialog is parented to the root window of the consumer's invoker,
                        // which is cast to a Frame.
                        root = (Frame) SwingUtilities.getRoot(loginDialogConsumer.getInvoker());
                    } else {
                        root = MatlabDesktopServices.getDesktop().getMainFrame();
                    }
                    MessageDialogs.showMessageDialogWithLinks(root,
                                                              sRes.getString("ProfileManager.ErrorDialog.Title"),
                                                              exception.getLocalizedMessage(),
                                                              DIALOG_WIDTH);
                } else {
                    // Errors not meant for the user are logged with the profile name instead of
                    // being shown.
                    PackageInfo.LOGGER.log(Level.SEVERE,
                                           "Failed to set default profile: " + profileName,
                                           exception);
                }

            }

        };

        MatlabMvmWorker<Object> launchWorker;
        // The consumer is passed as a second argument only when present, so the function gets one
        // or two arguments.
        if (loginDialogConsumer != null) {
            launchWorker = worker.withArguments(profileName, loginDialogConsumer);
        } else {
            launchWorker = worker.withArguments(profileName);
        }
        // The worker runs asynchronously; the callbacks above run after this returns.
        launchWorker.start();
    }

    /**
     * Display the help page for the Profile Manager
     */
    public static void showProfileManagerHelp() {
        // The help topic is looked up through the product's help map file.
        MLHelpServices.displayTopic(MLHelpServices.getMapfileName(PRODUCT_NAME, MAP_FILE_NAME), TOPIC_KEY);
    }
}
