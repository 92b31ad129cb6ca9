package com.mathworks.mde.autosave;

import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.ResourceBundle;

/**
 * Static access to the auto-save preferences, all stored under keys starting with "Editor", plus
 * helpers that derive auto-save file names from the current settings.
 */
public class AutoSaveUtils {
    // The variables used to identify preferences.
    private static final String AUTO_SAVE_ON = "AutoSaveOn";
    private static final String AUTO_SAVE_INT = "AutoSaveInt";
    private static final String AUTO_SAVE_UNTITLED = "AutoSaveUntitled";
    private static final String AUTO_SAVE_SAME_DIRECTORY = "AutoSaveSameDirectory";
    private static final String AUTO_SAVE_REPLACE_EXTENSION = "AutoSaveReplaceExtension";
    private static final String AUTO_SAVE_DIRECTORY = "AutoSaveDirectory";
    private static final String AUTO_SAVE_REPLACE_EXT = "AutoSaveReplaceExt";
    private static final String AUTO_SAVE_APPEND_EXT = "AutoSaveAppendExt";
    private static final String AUTO_SAVE_DELETE_FILES = "AutoSaveDeleteFiles";
    
    /**
     * In standalone mode untitled buffers are never auto-saved, whatever is stored.
     */
    private static boolean sIsStandalone = false;
    /**
     * Loaded during class initialization, so a missing bundle makes the class unusable.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.autosave.resources.RES_autosave");

    // Default preference values.
    private static final boolean DEFAULT_AUTO_SAVE_ON = true;
    private static final int DEFAULT_AUTO_SAVE_INTERVAL = 5;
    private static final String DEFAULT_REPLACE_EXT = "asv";
    private static final String DEFAULT_APPEND_EXT = "~";
    private static final boolean DEFAULT_SAVE_UNTITLED_ON = false;
    /**
     * By default the extension is replaced everywhere except on Unix, where the suffix is
     * appended.
     */
    private static final boolean DEFAULT_EXTENSION_REPLACED = !PlatformInfo.isUnix();
    private static final boolean DEFAULT_SAME_DIR = true;
    private static final String DEFAULT_AUTO_SAVE_DIR = "";
    private static final boolean DEFAULT_DELETE_ON_EXIT = false;
        
    /**
     * Should be set when Auto-Save is to run outside of a desktop.
     * 
     * @param isStandalone If <true>, then auto-save will run in standalone mode.
     */
    public static void setStandalone(boolean isStandalone) {
        sIsStandalone = isStandalone;
    }

    static boolean isStandalone() {
        return sIsStandalone;
    }
    
    /**
     * Sets all of auto-save's options
     * 
     * @param on If <true>, then auto save is on.
     * @param autoSaveInterval time in minutes between dirty buffers being saved to disk.
     * @param autoSaveUntitled If <true>, untitled buffers will be saved.
     * @param autoSaveSameDirectory If <true>, buffers will be saved to their source buffer's.
     * or parent's source directory.
     * @param autoSaveDirectory directory to save buffer to if save's not occurring in the same.
     * directory as the source buffer's.
     * @param autoSaveExtReplace If <true> autosave's sets a file's extension to a fixed value.
     * @param autoSaveExt autosave file's exention if replacing
     * @param autoSaveFileExt what to append to autosave file's name
     * @param deleteFilesOnExit If <true> deletes any autosave files when Matlab exits
     */
    static void setAutoSaveOptions(boolean on, int autoSaveInterval, boolean autoSaveUntitled, boolean autoSaveSameDirectory, String autoSaveDirectory, boolean autoSaveExtReplace, String autoSaveExt, String autoSaveFileExt, boolean deleteFilesOnExit) {
        // The on flag is stored last, so anything reacting to that key finds every other option
        // already updated.
        setAutoSaveInt(autoSaveInterval);
        setAutoSaveUntitled(autoSaveUntitled);
        setAutoSaveSameDirectory(autoSaveSameDirectory);
        setAutoSaveDirectory(autoSaveDirectory);
        setAutoSaveExtensionReplaced(autoSaveExtReplace);
        setAutoSaveReplaceExt(autoSaveExt);
        setAutoSaveAppendExt(autoSaveFileExt);
        setAutoSaveDeleteFiles(deleteFilesOnExit);
        setAutoSaveOn(on);
    }
    
    /**
     * Is auto-save is on or not?  Default is <true> initially.
     * 
     * @return <true> if Auto-Save is on.
     */
    static boolean isAutoSaveOn() {
        return Prefs.getBooleanPref("EditorAutoSaveOn", DEFAULT_AUTO_SAVE_ON);
    }
    
    private static void setAutoSaveOn(boolean on) {
        Prefs.setBooleanPref("EditorAutoSaveOn", on);
    }
    
     /**
     * The number of minutes between Auto-save saves.  Default is five minutes.
     * 
     * @return The number of minutes between calls to auto-save implementors.
     */
    static int getAutoSaveInt() {
        return Prefs.getIntegerPref("EditorAutoSaveInt", DEFAULT_AUTO_SAVE_INTERVAL);
    }
    
    private static void setAutoSaveInt( int minutes ) {
        Prefs.setIntegerPref("EditorAutoSaveInt", minutes);
    }
    
    /**
     * Returns <true> if auto-save should be for untitled buffers.
     * 
     * @return <true> if auto-save should be for untitled buffers.
     */
    static boolean isAutoSaveUntitledOn() {
        // Standalone mode overrides the stored preference.
        if (isStandalone())
            return false;
        return Prefs.getBooleanPref("EditorAutoSaveUntitled", DEFAULT_SAVE_UNTITLED_ON);
    }
    
    private static void setAutoSaveUntitled(boolean untitled) {
        Prefs.setBooleanPref("EditorAutoSaveUntitled", untitled);
    }
 
    /**
     * Returns whether or not auto-save created files should be in the same directory as the original
     * or in the custom directory specified
     * 
     * @return true If auto saved file should be in the same directory as the original 
     */
    static boolean isAutoSaveSameDirectory() {
        return Prefs.getBooleanPref("EditorAutoSaveSameDirectory", DEFAULT_SAME_DIR);
    }
    
    private static void setAutoSaveSameDirectory(boolean sameDirectory) {
        Prefs.setBooleanPref("EditorAutoSaveSameDirectory", sameDirectory);
    }
    
    /**
     * Returns autosave directory
     * 
     * @return autosave directory
     */
    static String getAutoSaveDirectory() {
        return Prefs.getStringPref("EditorAutoSaveDirectory", DEFAULT_AUTO_SAVE_DIR);
    }
    
    private static void setAutoSaveDirectory(String directory) {
        Prefs.setStringPref("EditorAutoSaveDirectory", directory);
    }
    
     /**
     * Returns whether extensions should be replaced rather than appended
     * @return <true> if extensions are replaced
     */
    static boolean isAutoSaveExtensionReplaced() {
        return Prefs.getBooleanPref("EditorAutoSaveReplaceExtension", DEFAULT_EXTENSION_REPLACED);
    }
    
    private static void setAutoSaveExtensionReplaced(boolean replace) {
        Prefs.setBooleanPref("EditorAutoSaveReplaceExtension", replace);
    }
           
    /**
     * Returns autosave extension used when replacing
     * 
     * @return autosave extension
     */
    static String getAutoSaveReplaceExt() {
        return Prefs.getStringPref("EditorAutoSaveReplaceExt", DEFAULT_REPLACE_EXT);
    }
    
    private static void setAutoSaveReplaceExt( String ext) {
        Prefs.setStringPref( "EditorAutoSaveReplaceExt", ext );
    }
    
     /**
     * Returns autosave extension used when appending
     * 
     * @return autosave extension
     */
    static String getAutoSaveAppendExt() {
        return Prefs.getStringPref("EditorAutoSaveAppendExt", DEFAULT_APPEND_EXT);
    }
    
    private static void setAutoSaveAppendExt( String ext) {
        Prefs.setStringPref( "EditorAutoSaveAppendExt", ext );
    }
    
    /**
     * Returns preference value  specifying whether autosaved files should be deleted 
     * when Matlab exits
     * @return boolean true if files should be deleted
     */
    static boolean isAutoSaveDeleteFilesOn() {
        return Prefs.getBooleanPref("EditorAutoSaveDeleteFiles", DEFAULT_DELETE_ON_EXIT);
    }
    
    private static void setAutoSaveDeleteFiles(boolean deleteFilesOnExit) {
        Prefs.setBooleanPref("EditorAutoSaveDeleteFiles", deleteFilesOnExit);
    }
    
    /**
     * Returns the name of the file used for autosaving an edit buffer
     * @param bufferFilename name of file contained in edit buffer
     * @param bufferDirectory directory of file contained in edit buffer
     * @return the name of the file used for autosaving.
     */
    public static File translateBufferToAutoSaveFile( String bufferFilename, String bufferDirectory) {
         // Returns null when the buffer has no directory or untitled saving is off. Otherwise the
         // file goes next to the buffer or into the custom directory.
         if (bufferDirectory == null || !isAutoSaveUntitledOn())
             return null;

        String autoSaveFilename = getAutoSaveFilename( bufferFilename );
        String autoSaveDirectory = AutoSaveUtils.isAutoSaveSameDirectory() ? bufferDirectory : AutoSaveUtils.getAutoSaveDirectory();
        return new File( autoSaveDirectory, autoSaveFilename );
    }
    
    /**
     * Returns null when the auto-save file would be the original file itself. For example,
     * replacing with extension "m" maps "foo.m" to "foo.m" in the same directory, and writing it
     * would overwrite the source.
     */
    public static File translateToAutoSaveFile(String filename, String directory) {
        assert(directory != null);
        File originalFile = new File( directory, filename );
        String autoSaveFilename = getAutoSaveFilename( filename );
        String autoSaveDirectory = AutoSaveUtils.isAutoSaveSameDirectory() ? directory : AutoSaveUtils.getAutoSaveDirectory();
        File autoSaveFile = new File( autoSaveDirectory, autoSaveFilename );
        return originalFile.equals(autoSaveFile) ? null : autoSaveFile;
    }
    
    
    /**
     * Append mode with "~" turns "foo.m" into "foo.m~". Replace mode with "asv" turns "foo.m" into
     * "foo.asv", "a.b.c" into "a.b.asv" and "README" into "README.asv". Only the last dot counts,
     * so ".bashrc" becomes ".asv".
     */
    private static String getAutoSaveFilename(String filename) {
        assert(filename != null);
        String autoSaveFilename;
        if (!isAutoSaveExtensionReplaced()) {
            autoSaveFilename = filename + getAutoSaveAppendExt();
        } else {
            int lastDotIndex = filename.lastIndexOf(".");
            if (lastDotIndex != -1)
                filename = filename.substring(0, lastDotIndex);
            autoSaveFilename = filename + "." + getAutoSaveReplaceExt();            
        }
        return autoSaveFilename;
    }
    
    /**
     * Returns the error message string to be used when an auto save directory couldn't be created
     * @return the error message
     */
    public static String getUnableToMakeAutosaveDirMessage() {
        // ResourceBundle.getString throws MissingResourceException when the key is absent.
        return sRes.getString("msg.AutoSaveMakeDirs");
    }
    
    /**
     * A conveinience method for pulling strings from our resource bundle.
     * 
     * @param key The key to pull from our resource bundle.
     * @return The localized string for the key.
     */
    static String intlString(String key) {
        return sRes.getString(key);
    }
    
    /**
     * Get the full autosave filename.
     * @param dir The directory of the file to auto-save.
     * @param filename The filename to auto-save.
     * @return The full autosave filename.
     */
    public static String getAutoSaveFilename(String dir, String filename) {
        // Returns null while auto-save is off. A separator is added only when the directory lacks
        // one, so "/tmp" and "foo.m" in replace mode give "/tmp/foo.asv". When not saving in the
        // same directory, the given directory is ignored and the custom one is used.
        if (!isAutoSaveOn())
            return null;
        String autoSaveFile = getAutoSaveFilename(filename);
        if(!isAutoSaveSameDirectory())
            dir = getAutoSaveDirectory();
        if(!dir.endsWith(File.separator))
            dir = dir + File.separator;
        return dir + autoSaveFile;
    }
    
    /**
     * Matches only the current settings, so files written under an earlier extension or mode are
     * not recognized. Replace mode requires the dot before the extension, while append mode checks
     * the bare suffix.
     */
    public static boolean isAutoSaveFilename(String filename) {
        if (isAutoSaveExtensionReplaced()) {
            return filename.endsWith("." + getAutoSaveReplaceExt());
        } else {
            return filename.endsWith(getAutoSaveAppendExt());
        }
    }
    
    /**
     * The delete-files preference is read when an implementor is removed, so that key needs no
     * listener.
     */
    static void registerForAutosavePreferences(PrefListener listener){     
        Prefs.addListener(listener, "EditorAutoSaveOn");
        Prefs.addListener(listener, "EditorAutoSaveInt");
        Prefs.addListener(listener, "EditorAutoSaveUntitled");
        Prefs.addListener(listener, "EditorAutoSaveSameDirectory");
        Prefs.addListener(listener, "EditorAutoSaveDirectory");
        Prefs.addListener(listener, "EditorAutoSaveReplaceExtension");
        Prefs.addListener(listener, "EditorAutoSaveReplaceExt");
        Prefs.addListener(listener, "EditorAutoSaveAppendExt");           
    }
    
    /**
     * Restore all to default values
     *
     */
    public static void restoreDefaultValues(){
      // As in setAutoSaveOptions, the on flag is written last.
      setAutoSaveUntitled(DEFAULT_SAVE_UNTITLED_ON);
      setAutoSaveExtensionReplaced(DEFAULT_EXTENSION_REPLACED);
      setAutoSaveReplaceExt(DEFAULT_REPLACE_EXT);
      setAutoSaveAppendExt(DEFAULT_APPEND_EXT);
      setAutoSaveSameDirectory(DEFAULT_SAME_DIR);
      setAutoSaveDirectory(DEFAULT_AUTO_SAVE_DIR);
      setAutoSaveInt( DEFAULT_AUTO_SAVE_INTERVAL);
      setAutoSaveDeleteFiles( DEFAULT_DELETE_ON_EXIT);
      setAutoSaveOn( DEFAULT_AUTO_SAVE_ON );
    }
}
