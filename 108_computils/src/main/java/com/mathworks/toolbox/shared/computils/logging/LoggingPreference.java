package com.mathworks.toolbox.shared.computils.logging;

import com.mathworks.toolbox.shared.computils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.shared.computils.preferences.GlobalPreferenceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to manage preferences for a log writer factory.  This includes whether
 * messages/exceptions should be logged, and under which folder
 * these files should be generated.  The default is to log messages and errors
 * to a file in the system temp directory
 */
public class LoggingPreference extends GlobalPreferenceManager {
    /**
     * These keys are the entries stored in the preference map.
     */
    private static final String PATH = "Dir";
    protected static final String MESSAGES = "Mess";
    protected static final String ERROR = "Err";
    private static final String TARGET = "Target";

    private final Runnable fUpdateFcn;
    private final Map<String, String> fDefaultEntry;

    public LoggingPreference(final String uid, final Map<String, String> defaultEntry, final Runnable updateFcn) {
        super(uid, defaultEntry);
        // Kept so that missing entries fall back to these defaults.
        fDefaultEntry = defaultEntry;
        fUpdateFcn = updateFcn;
    }

    /**
     * Create a default log configuration under a given placed under the system temp file
     * with a given name
     * @param name the name of the folder under temp to create
     */
    protected static Map<String, String> createDefaultMap(String name) {
        // Builds the default folder under the system temp directory, joined with the platform
        // separator.
        final String tempFileDir = System.getProperty("java.io.tmpdir");
        final String pathString = tempFileDir + File.separator + name;
        final Map<String, String> map = new HashMap<String, String>();
        map.put(PATH, pathString);
        // Both messages and errors are logged by default.
        BooleanMapUtil.setBooleanInMap(map, MESSAGES, true);
        BooleanMapUtil.setBooleanInMap(map, ERROR, true);
        map.put(TARGET, "File");
        return map;
    }

    public void setLogMessages(final boolean value) {
        // Read, change and store the whole map before notifying, so the callback sees the new
        // value.
        final Map<String, String> preferenceMap = getStringMap();
        BooleanMapUtil.setBooleanInMap(preferenceMap, MESSAGES, value);
        setStringMap(preferenceMap);
        updateLogger();
    }

    public boolean areMessagesLogged() {
        final Map<String, String> map = getStringMap();
        // Falls back to the default entry when the stored map lacks the key.
        return BooleanMapUtil.getBooleanFromMap(fDefaultEntry, map, MESSAGES);
    }

    public void setLogErrors(final boolean value) {
        final Map<String, String> preferenceMap = getStringMap();
        BooleanMapUtil.setBooleanInMap(preferenceMap, ERROR, value);
        setStringMap(preferenceMap);
        updateLogger();
    }

    public boolean areErrorsLogged() {
        final Map<String, String> map = getStringMap();
        return BooleanMapUtil.getBooleanFromMap(fDefaultEntry, map, ERROR);
    }

    public void setLogFolder(final File folder) {
        final Map<String, String> preferenceMap = getStringMap();
        // A null folder removes the stored path, so getLogFolder returns the default again.
        if (folder == null) {
            preferenceMap.remove(PATH);
        } else {
            preferenceMap.put(PATH, folder.getAbsolutePath());
        }
        setStringMap(preferenceMap);
        updateLogger();
    }

    public File getLogFolder() {
        final Map<String, String> map = getStringMap();
        String folderName = map.get(PATH);
        if (folderName == null) {
            // If the default map also has no path, new File(null) throws NullPointerException.
            folderName = fDefaultEntry.get(PATH);
        }
        return new File(folderName);
    }

    private void updateLogger() {
        // Runs after every setter, on the caller's thread.
        fUpdateFcn.run();
    }
}
