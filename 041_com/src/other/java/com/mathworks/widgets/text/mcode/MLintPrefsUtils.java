package com.mathworks.widgets.text.mcode;

import com.mathworks.services.Prefs;
import com.mathworks.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeListener;

/**
 * Utilities to get/set information about MLint settings.
 * <p>
 * This class keeps track of the currently active MLint configuration.  When the active configuration
 * changes, listeners on the class are notified.
 */
public class MLintPrefsUtils {
    private static final String MLINT_CONFIGURATION_PREF = "mlint-configuration-file";
    private static final String MLINT_CONFIGURATIONS_LIST_PREF = "mlint-configurations-list";

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");

    public static final String DEFAULT_SETTINGS = sRes.getString("mlint.defaultSettings");
    public static final String DEFAULT_SETTINGS_MODIFIED = sRes.getString("mlint.defaultSettings.modified");
    public static final File DEFAULT_SETTINGS_FILE = new File(Prefs.getPropertyDirectory(), "MLintDefaultSettings.txt");

    private static File sTestDefaultSettingsFile;

    public static final String DEPLOYMENT_CATEGORY = "MCC";
    // Internal categories (checked in isInternalCategory())
    private static final String INTERNAL_CATEGORY = "INTER";
    private static final String INFORMATION_AND_METRICS_CATEGORY = "MINFO";

    public static final boolean DEPLOYMENT_ENABLED_DEFAULT = false;

    private static MLintConfiguration sActiveConfiguration;
    private static final List<ChangeListener> sConfigListeners = new CopyOnWriteArrayList<ChangeListener>();

    /**
     * <p>Returns the active mlint configuration.  The return value is never null.</p>
     */
    public static synchronized MLintConfiguration getActiveConfiguration() {
        // The configuration is read lazily and cached. setPreference clears the cache, so the next
        // call rereads from whichever file the preference then names.
        if (sActiveConfiguration == null) {
            if (isDefaultConfiguration()) {
                sActiveConfiguration = readDefaultConfiguration();
            } else {
                try {
                    sActiveConfiguration = MLintConfiguration.read(getConfigurationFile(), true);
                } catch (FileNotFoundException e) {
                    // Order matters here: useDefaultConfiguration points the preference at the
                    // default file and clears the cache, so the default must be read after it, not
                    // before.
                    useDefaultConfiguration();
                    sActiveConfiguration = readDefaultConfiguration();
                } catch (Exception e) {
                    // Any other read failure also falls back to the default. Unlike a missing
                    // file, it is logged.
                    useDefaultConfiguration();
                    sActiveConfiguration = readDefaultConfiguration();
                    Log.logException(e);
                }
            }
        }
        assert sActiveConfiguration != null;
        return sActiveConfiguration;
    }

    /**
     * Never returns null. If the default file cannot be created or read, an empty configuration
     * tied to the default file is returned instead.
     */
    private static MLintConfiguration readDefaultConfiguration() {
        MLintConfiguration config;
        try {
            ensureDefaultSettingsFileExists();
            config = MLintConfiguration.read(getDefaultConfigurationFile(), true);
        } catch (Throwable t) {
            config = MLintConfiguration.createEmpty(getDefaultConfigurationFile());
        }
        return config;
    }

    /**
     * Adds a <code>ChangeListener</code> to the configuration changing.
     * <p>
     * The listener will receive a <code>ChangeEvent</code> any time a new MLint configuration is activated.
     * <p>
     * This class does not notify listeners if the setting changes for MLint categories.
     */
    public static void addConfigurationListener(ChangeListener l) {
        // Duplicates are kept, so a listener added twice is notified twice. remove drops only one
        // occurrence.
        sConfigListeners.add(l);
    }

    /**
     * Removes a <code>ChangeListener</code> from this configuration.
     */
    public static void removeConfigurationListener(ChangeListener l) {
        sConfigListeners.remove(l);
    }

    /**
     * For testing purposes, returns the number of listeners on this class.
     */
    public static int getConfigurationListenerCount() {
        return sConfigListeners.size();
    }

    /**
     * Change the MLint configuration to use the given file.
     * <p>
     * This method assumes that the file exists and is a valid config.
     *
     * @see #useDefaultConfiguration()
     * @see #setConfiguration(MLintConfiguration)
     */
    public static void useConfiguration(File config) {
        // Only the preference is stored and the cache cleared. The file is not read until the next
        // getActiveConfiguration call.
        setPreference(config.getAbsolutePath());
    }

    /**
     * Set the active MLint configuration object.
     *
     * @see #useConfiguration(java.io.File)
     * @see #useDefaultConfiguration()
     */
    public static synchronized void setConfiguration(MLintConfiguration config) {
        if (config == null) {
            throw new IllegalArgumentException("'config' cannot be null");
        }

        // A configuration without a file stores an empty preference. getConfigurationFile reads
        // that as no file, so isDefaultConfiguration then reports true.
        final String readFrom =
            config.getFile() == null ? "" : config.getFile().getAbsolutePath();

        Prefs.setStringPref(MLINT_CONFIGURATION_PREF, readFrom);
        sActiveConfiguration = config;
        notifyListeners();
    }

    public static String getConfigurationFileListPrefKey() {
        return MLINT_CONFIGURATIONS_LIST_PREF;
    }

    /**
     * Set the active configuration to the default.
     *
     * @see #useConfiguration(java.io.File)
     */
    public static void useDefaultConfiguration() {
        // The file is created first so that the stored path names a file that exists.
        ensureDefaultSettingsFileExists();
        setPreference(getDefaultConfigurationFile().getAbsolutePath());
    }

    /**
     * Ensures that the default settings file exists. If it doesn't yet exist, a new one is created.
     */
    public static void ensureDefaultSettingsFileExists() {
        if (!getDefaultConfigurationFile().exists()) {
            writeDefaultSettings();
        }
    }

    private static void writeDefaultSettings() {
        try {
            MLintConfiguration.createEmpty().saveTo(getDefaultConfigurationFile());
        } catch (IOException e) {
            Log.logException(e);
        }
    }

    /**
     * True if using the default MLint configuration.
     */
    public static boolean isDefaultConfiguration() {
        // An unset or empty preference counts as the default configuration.
        return getConfigurationFile() == null || getDefaultConfigurationFile().equals(getConfigurationFile());
    }

    /**
     * Returns the file currently being used as the active configuration file.  Returns null if no configuration
     * file is stored in the preferences.
     */
    private static File getConfigurationFile() {
        // Read the configuration file preference.
        String configFile = Prefs.getStringPref(MLINT_CONFIGURATION_PREF);
        // An empty preference string maps to null rather than to a File for the current directory.
        return configFile.length() == 0 ? null : new File(configFile);
    }

    private static synchronized void setPreference(String filename) {
        // Listeners are notified and the cache is cleared even when the filename is unchanged.
        Prefs.setStringPref(MLINT_CONFIGURATION_PREF, filename);
        sActiveConfiguration = null;
        notifyListeners();
    }

    private static void notifyListeners() {
        for (ChangeListener listener : sConfigListeners) {
            // Listeners receive a null event, so they must not use the event argument.
            listener.stateChanged(null);
        }
    }

    /**
     * For testing purposes, allows setting the default settings file to a different file.
     */
    private static void setDefaultConfigurationFile(File file) {
        // From now on getDefaultConfigurationFile returns this file, and the file is also made the
        // active configuration.
        sTestDefaultSettingsFile = file;
        useConfiguration(file);
    }

    private static File getDefaultConfigurationFile() {
        return (sTestDefaultSettingsFile != null) ? sTestDefaultSettingsFile : DEFAULT_SETTINGS_FILE;
    }

    private MLintPrefsUtils() {
        // No instances.
    }

    /**
     * Determine whether a category can be enabled/disabled.
     *
     * Returns true if the specified category can be enabled/disabled.
     *
     * @param id the id of the category
     *
     * @return true if the category can be enabled/disabled, otherwise false
     */
    public static boolean isCategoryEnableable(String id) {
        // DEPLOYMENT_CATEGORY is the only category that can be toggled. isEnabledByDefault makes
        // it the only one that starts off.
        return id.equals(DEPLOYMENT_CATEGORY);
    }

    /**
     * Determine whether a category is enabled by default.
     *
     * Returns true if the specified category is enabled by default.
     *
     * @param id the id of the category
     *
     * @return true if the category is enabled by default, otherwise false
     */
    public static boolean isEnabledByDefault(String id) {
        return !id.equals(DEPLOYMENT_CATEGORY);
    }

    /**
     * Determine whether the category is internal or not
     *
     * @param category the category to check
     *
     * @return true if the category is internal, otherwise false
     */
    public static boolean isInternalCategory(MLint.Category category) {
        String tag = category.getTag();
        // Tags are compared exactly and case-sensitively.
        return (tag.equals(INTERNAL_CATEGORY) ||
                tag.equals(INFORMATION_AND_METRICS_CATEGORY));
    }

}
