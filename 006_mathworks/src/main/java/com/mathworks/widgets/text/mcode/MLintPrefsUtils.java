package com.mathworks.widgets.text.mcode;

import com.mathworks.services.Prefs;
import com.mathworks.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeListener;

/**
 * Utilities for storing and accessing MLint preferences.
 *
 */
public class MLintPrefsUtils {
    private static final String MLINT_CONFIGURATION_PREF = "mlint-configuration-file";
    private static final String MLINT_CONFIGURATIONS_LIST_PREF = "mlint-configurations-list";
    private static final String MLINT_EML_PREF = "mlint-eml-enabled";

    private static final ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");

    public static final String DEFAULT_SETTINGS = sRes.getString("mlint.defaultSettings");
    public static final String DEFAULT_SETTINGS_MODIFIED = sRes
            .getString("mlint.defaultSettings.modified");
    public static final File DEFAULT_SETTINGS_FILE = new File(Prefs.getPropertyDirectory(),
            "MLintDefaultSettings.txt");

    /** The MLint category used to enable/disable deployment-specific errors */
    public static final String DEPLOYMENT_CATEGORY = "MCC";
    /** The MLint category used to enable/disable Embedded-specific errors */
    public static final String EML_CATEGORY = "EML";

    /** The default value for enabling/disabling EML-specific MLint errors */
    public static final boolean EML_ENABLED_DEFAULT = false;

    /** The default value for enabling/disabling deployment-specific MLint errors */
    public static final boolean DEPLOYMENT_ENABLED_DEFAULT = false;

    private static MLintConfiguration sActiveConfiguration;
    private static final List sConfigListeners = new CopyOnWriteArrayList();

    private MLintPrefsUtils() {
    }

    /**
     * Gets the active MLint configuration.
     *
     * @return a configuration object, with settings read from a file specified in the user's preferences, or set using
     *         #setConfiguration(MLintConfiguration)
     */
    public static synchronized MLintConfiguration getActiveConfiguration() {
        // Loaded on first use and cached. setPreference resets it to null, so the next call reads
        // the file named by the preference.
        if (sActiveConfiguration == null) {
            try {
                if (isDefaultConfiguration()) {
                    // The default file is written first if absent, so reading it does not hit a
                    // missing file.
                    ensureDefaultSettingsFileExists();
                    // Lenient reads skip malformed lines instead of throwing FormatException.
                    sActiveConfiguration = MLintConfiguration.read(DEFAULT_SETTINGS_FILE, true);
                } else {
                    sActiveConfiguration = MLintConfiguration.read(getConfigurationFile(), true);
                }
            } catch (final FileNotFoundException ex) {
                // Missing file: fall back to the default configuration. useDefaultConfiguration
                // clears the cache, so the default is read after it.
                useDefaultConfiguration();
                sActiveConfiguration = readDefaultConfiguration();
            } catch (final Exception ex) {
                // Other failures also fall back to the default, and are logged.
                useDefaultConfiguration();
                Log.logException(ex);
                sActiveConfiguration = readDefaultConfiguration();
            }
        }
        assert sActiveConfiguration != null;

        return sActiveConfiguration;
    }

    public static void addConfigurationListener(final ChangeListener listener) {
        // Duplicates are kept. A listener added twice is notified twice, and remove takes out only
        // one instance.
        sConfigListeners.add(listener);
    }

    public static void removeConfigurationListener(final ChangeListener listener) {
        sConfigListeners.remove(listener);
    }

    /**
     * Sets the MLint configuration file preference.
     *
     * @param file A new mlint configuration file to use
     */
    public static void useConfiguration(final File file) {
        // Only the preference changes; the file is read on the next getActiveConfiguration call. A
        // null file throws NullPointerException.
        setPreference(file.getAbsolutePath());
    }

    /**
     * Sets a new active configuration object.
     *
     * @param config new configuration
     */
    public static synchronized void setConfiguration(final MLintConfiguration config) {
        if (config == null) {
            throw new IllegalArgumentException("'config' cannot be null");
        }

        // A configuration without a file stores an empty path. getConfigurationFile reads that as
        // null, which isDefaultConfiguration treats as the default.
        Prefs.setStringPref(MLINT_CONFIGURATION_PREF,
                config.getFile() == null ? "" : config.getFile().getAbsolutePath());
        sActiveConfiguration = config;
        notifyListeners();
    }

    private static MLintConfiguration readDefaultConfiguration() {
        try {
            return MLintConfiguration.read(DEFAULT_SETTINGS_FILE, true);
        } catch (final Exception ex) {
            Log.logException(ex);
            return MLintConfiguration.createEmpty(DEFAULT_SETTINGS_FILE);
        }
    }

    /**
     * Sets the list of configuration files.
     *
     * @param fileList new list of file locations
     */
    public static void setConfigurationFileList(final String fileList) {
        Prefs.setStringPref(MLINT_CONFIGURATIONS_LIST_PREF, fileList);
    }

    /**
     * Gets the list of configuration files.
     *
     * @return list of location strings
     */
    public static String getConfigurationFileListPrefKey() {
        return MLINT_CONFIGURATIONS_LIST_PREF;
    }

    public static String getConfigurationFileList() {
        return Prefs.getStringPref(MLINT_CONFIGURATIONS_LIST_PREF, "");
    }

    /**
     * Resets MLint to default.
     */
    public static void useDefaultConfiguration() {
        // The file is created before the preference points at it.
        ensureDefaultSettingsFileExists();
        setPreference(DEFAULT_SETTINGS_FILE.getAbsolutePath());
    }

    /** Create the default settings file if it doesn't already exist */
    public static void ensureDefaultSettingsFileExists() {
        if (!DEFAULT_SETTINGS_FILE.exists()) {
            writeDefaultSettings();
        }
    }

    /** Updates the preference for the visibility of EML-specific mlint messages */
    public static void setEmlMessagesVisible(final boolean visible) {
        Prefs.setBooleanPref(MLINT_EML_PREF, visible);
        // Listeners are told even though the active configuration object itself is unchanged.
        notifyListeners();
    }

    /** Returns true iff EML-specific mlint messages are visible */
    public static boolean areEmlMessagesVisible() {
        return Prefs.getBooleanPref(MLINT_EML_PREF, EML_ENABLED_DEFAULT);
    }

    private static void writeDefaultSettings() {
        try {
            // An empty configuration saves only the header. A write failure is logged, so the file
            // may still be absent afterwards.
            MLintConfiguration.createEmpty().saveTo(DEFAULT_SETTINGS_FILE);
        } catch (final IOException ex) {
            Log.logException(ex);
        }
    }

    public static boolean isDefaultConfiguration() {
        // No configured file, or one equal to the default path, counts as default. File.equals
        // compares path names, not the files on disk.
        return getConfigurationFile() == null
                || DEFAULT_SETTINGS_FILE.equals(getConfigurationFile());
    }

    private static File getConfigurationFile() {
        final String filename = Prefs.getStringPref(MLINT_CONFIGURATION_PREF);
        // An empty preference means no file is configured.
        return filename.length() == 0 ? null : new File(filename);
    }

    private static synchronized void setPreference(final String filePath) {
        // Synchronized on the class lock together with getActiveConfiguration, so the cache reset
        // cannot interleave with a load.
        Prefs.setStringPref(MLINT_CONFIGURATION_PREF, filePath);
        sActiveConfiguration = null;
        notifyListeners();
    }

    private static void notifyListeners() {
        // Listeners get a null event and must not rely on its source. They run on the caller's
        // thread in registration order.
        for (final Iterator listenerIter = sConfigListeners.iterator(); listenerIter.hasNext();) {
            ((ChangeListener)listenerIter.next()).stateChanged(null);
        }
    }
}
