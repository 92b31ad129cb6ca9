/*
 * Holds the coder app's feature toggles in two kinds. Three volatile in-memory flags start as true
 * each time the class loads and are never persisted. The remaining checks go either to a Feature
 * looked up by id or to preferences stored through Prefs. Polyspace integration needs both an
 * installed pslink directory and a preference, while enabling web integration also triggers a
 * certificate-warning call in WebUtils.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.jmi.Matlab;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.coder.util.Feature;
import com.mathworks.toolbox.coder.web.WebUtils;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Feature switch settings for coder.app.
 */
public final class FeatureSwitches {

    private FeatureSwitches() {}

    /**
     * Volatile makes a write from one thread visible to readers on other threads without locking.
     * These values revert to true whenever the class is loaded again.
     */
    private static volatile boolean sHideSameHardware = true;
    private static volatile boolean sShowBackupNotification = true;
    private static volatile boolean sShowGPUCoderSettings = true;

    private static final String GPU_CODER_GUI_FEATURE_SWITCH = "GPUCoderGUIEnabled";
    private static final String POLYSPACE_SWITCH = "matlabcoder.polyspaceFeatureSwitch";
    private static final String WEB_INTEGRATION_PREF = "matlabcoder.useEmbeddedWebWidgets";

    public static boolean isFeatureEnabled(@NotNull String name) {
        return Feature.byId(name).isEnabled();
    }

    /**
     * Returns the state from before the change, not the new state, so a caller can restore it
     * later by passing the returned value back in.
     */
    public static boolean setFeatureEnabled(@NotNull String name, boolean enabled) {
        Feature feature = Feature.byId(name);
        boolean wasEnabled = feature.isEnabled();
        feature.setEnabled(enabled);
        return wasEnabled;
    }

    public static boolean isHideSameHardware() {
        return sHideSameHardware;
    }

    public static void setHideSameHardware(boolean enabled) {
        sHideSameHardware = enabled;
    }

    public static boolean isShowBackupNotification() {
        return sShowBackupNotification;
    }

    public static void setShowBackupNotification(boolean enabled) {
        sShowBackupNotification = enabled;
    }

    public static void setGpuCoderIntegrationEnabled(boolean enabled) {
        sShowGPUCoderSettings = enabled;
    }

    public static boolean isGpuCoderIntegrationEnabled() {
        return sShowGPUCoderSettings;
    }


    /* 
    * Determines if pslink is installed (check for the existence of toolbox/polyspace/pslink/pslink
    * under the MATLAB root), and if feature switch is enabled. 
    */
    public static boolean isIntegratePolyspace() {
        // Builds the path toolbox/polyspace/pslink/pslink under the MATLAB root.
        File pslinkDir = new File(Matlab.matlabRoot(), "toolbox"
            + File.separator + "polyspace" + File.separator
            + "pslink" + File.separator + "pslink");

        // Both conditions must hold. The preference defaults to false when unset, so an installed
        // pslink alone still yields false.
        return pslinkDir.exists() && Prefs.getBooleanPref(POLYSPACE_SWITCH, false);
    }

    public static boolean isEnableWebIntegration() {
        return Prefs.getBooleanPref(WEB_INTEGRATION_PREF, false);
    }

    public static void setEnableWebIntegration(boolean enabled) {
        Prefs.setBooleanPref(WEB_INTEGRATION_PREF, enabled);
        // Only enabling triggers the certificate call; disabling just stores the preference.
        if (enabled) {
            WebUtils.preventInvalidCertificateWarning();
        }
    }
}
