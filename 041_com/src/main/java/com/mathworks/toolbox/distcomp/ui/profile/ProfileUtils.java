package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;

import java.awt.Component;

/**
 * Cluster profile-related utility methods.
 */
public final class ProfileUtils {
    private static final String PRODUCT_NAME = "parallel-computing";
    private static final String MAP_FILE_NAME = "distcomp_ug";
    private static final String TOPIC_KEY = "profiles_help";

    /**
     * Static utility class; never instantiated.
     */
    private ProfileUtils() { }

    /**
     * Returns the profile manager.
     * @return The profile manager.
     */
    public static ProfileManager getProfileManager() {
        // Returns the single manager held by ProfileManager.Provider.INSTANCE.
        return ProfileManager.Provider.INSTANCE.getProfileManager();
    }

    /**
     * Show Profile Manager help topic.
     */
    public static void showProfileManagerHelp() {
        // The topic is looked up in the map file resolved from the product and map file names.
        MLHelpServices.displayTopic(MLHelpServices.getMapfileName(PRODUCT_NAME, MAP_FILE_NAME), TOPIC_KEY);
    }

    /**
     * Ask for confirmation about setting the default profile. This always confirms.
     * @param profileName The profile.
     * @param parent Parent for dialog.
     * @return <code>true</code> if it is confirmed.
     */
    public static boolean confirmSetDefaultProfile(String profileName, Component parent) {
        // Always confirms; neither argument is read.
        return true;
    }
}
