package com.mathworks.toolbox.cmlinkutils.logging;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings are kept as a string map under the key prefix. Each setter reads the map, changes one
 * entry, stores it, then runs the update callback.
 */
public class LoggingPreference extends GlobalPreferenceManager
{
    private static final String PATH = "Dir";
    protected static final String MESSAGES = "Mess";
    protected static final String ERROR = "Err";
    private static final String TARGET = "Target";
    
    private final Runnable fUpdateFcn;
    /**
     * Held so that getLogFolder can fall back to the default folder when none is stored.
     */
    private final Map<String, String> fDefaultEntry;
    
    /**
     * Constructor.
     * 
     * @param pPreferenceKeyPrefix
     *            The preference key.
     * @param pDefaultMap
     *            The base map. If the resultant stored preference is <code>null</code> this map will be used as a fallback.
     * @param pUpdateFcn
     *            A function invoked anytime a change to the logger's profile occurs.
     */
    public LoggingPreference(final String pPreferenceKeyPrefix, final Map<String, String> pDefaultMap, final Runnable pUpdateFcn)
    {
        super(pPreferenceKeyPrefix, pDefaultMap);
        
        fDefaultEntry = pDefaultMap;
        fUpdateFcn = pUpdateFcn;
    }
    
    /**
     * By default, logs go to a folder named after the logger under java.io.tmpdir, both messages
     * and errors are logged, and the target is "File".
     */
    protected static Map<String, String> createDefaultMap(final String pLoggerName)
    {
        String tmpDir = System.getProperty("java.io.tmpdir");
        String defaultDir = tmpDir + File.separator + pLoggerName;
        
        Map<String, String> map = new HashMap<String, String>();
        
        map.put(PATH, defaultDir);
        BooleanMapUtil.setBooleanInMap(map, MESSAGES, true);
        BooleanMapUtil.setBooleanInMap(map, ERROR, true);
        map.put(TARGET, "File");
        
        return map;
    }
    
    /**
     * Turns log message generation on or off.
     * 
     * @param pLogMessages
     *            A boolean to turn on/off message logging.
     */
    public void setLogMessages(final boolean pLogMessages)
    {
        Map<String, String> prefs = getStringMap();
        BooleanMapUtil.setBooleanInMap(prefs, MESSAGES, pLogMessages);
        setStringMap(prefs);
        
        // Runs after the store so the callback reads the new value.
        updateLogger();
    }
    
    /**
     * @return <code>true</code> if messages are being recorded in the
     *         log file.
     */
    public boolean areMessagesLogged()
    {
        Map<String, String> prefs = getStringMap();
        return BooleanMapUtil.getBooleanFromMap(fDefaultEntry, prefs, MESSAGES);
    }
    
    /**
     * Turn on or off error logging. If this is turned on, each error will be logged in the logger.
     * 
     * @param pLogErrors
     *            A boolean determining if errors should be logged in the currently defined target.
     */
    public void setLogErrors(final boolean pLogErrors)
    {
        Map<String, String> prefs = getStringMap();
        BooleanMapUtil.setBooleanInMap(prefs, ERROR, pLogErrors);
        setStringMap(prefs);
        
        // Runs after the store so the callback reads the new value.
        updateLogger();
    }
    
    /**
     * @return <code>true</code> if the application logger should log errors if necessary.
     */
    public boolean areErrorsLogged()
    {
        Map<String, String> prefs = getStringMap();
        return BooleanMapUtil.getBooleanFromMap(fDefaultEntry, prefs, ERROR);
    }
    
    /**
     * Defines the path to which the file-based logger will write its output.
     * 
     * @param pFolder
     *            The folder to which output will be written.
     */
    public void setLogFolder(final File pFolder)
    {
        Map<String, String> prefs = getStringMap();
        
        if (pFolder == null)
        {
            // Null removes the stored folder, so getLogFolder falls back to the default map's
            // folder.
            prefs.remove(PATH);
        }
        else
        {
            prefs.put(PATH, pFolder.getAbsolutePath());
        }
        
        setStringMap(prefs);
        
        // Runs after the store so the callback reads the new folder.
        updateLogger();
    }
    
    /**
     * @return The folder to which the file based logger will log its output.
     */
    public File getLogFolder()
    {
        Map<String, String> prefs = getStringMap();
        
        String path = prefs.get(PATH);
        
        if (path == null)
        {
            path = fDefaultEntry.get(PATH);
        }
        
        return new File(path);
    }
    
    private void updateLogger()
    {
        fUpdateFcn.run();
    }
}
