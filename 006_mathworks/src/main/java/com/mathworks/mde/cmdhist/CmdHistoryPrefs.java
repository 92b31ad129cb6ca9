package com.mathworks.mde.cmdhist;

import com.mathworks.services.Prefs;

import java.util.ResourceBundle;

public class CmdHistoryPrefs {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdhist.resources.RES_CmdHist");

    // Values returned by getNumCommandsToSave
    public static final int NEVER_SAVE = -1;
    public static final int SAVE_QUIT = -2;

    // History option bits
    static final int SAVE_ON_QUIT = 1;
    static final int SAVE_ON_NLINES = 2;
    static final int SAVE_ON_MASK = 3;
    static final int SAVE_DUPLICATES = 4;
    static final int SAVE_EXITQUIT = 8;
    /**
     * 2 means save every N lines, with duplicates and exit/quit filtered out.
     */
    static final int DEFAULT_OPTIONS = 2;

    // Prefs key prefix
    static final String COMMAND_HISTORY = "CommandHistory";

    // Prefs keys
    // NOTE on changing keys - If changes are made which create a backward 
    // compatability issue, change the key string name. For example, HELLO 
    // becomes HELLO_1 - Nothing is erased, so nothing is lost, but the new 
    // options gets the default values instead of possibly arbitrary values.
    // History options are:
    //    bit 0 - save on quit
    //    bit 1 - save on N lines
    //    bit 2 - also save duplicates
    //    bit 3 - also save exit/quit
    static final String HISTORY_OPTIONS = "HistoryOptionsR14";

    static final String SAVE_LINES = "SaveLinesR14";

    static final String SHOW_DELETE_CONFIRM = "DeleteConfirm";


    /**
     * Read once at class load. The setters below keep the cache and the stored preference in step.
     */
    private static int sSaveNLines = Prefs.getIntegerPref(COMMAND_HISTORY + SAVE_LINES, 5);
    private static int sHistoryOptions = Prefs.getIntegerPref(COMMAND_HISTORY + HISTORY_OPTIONS, DEFAULT_OPTIONS);

    public static String getDisplayName() {
        return sRes.getString("title");
    }

    public static String getFontPrefsTagName() {
        return "CommandHistory";
    }

    public static String getDefaultFont() { 
        return "CodeFont";
    }

    /****************************************************************************
     * Get the number of commands to save from the prefs.
     ***************************************************************************/
    public static int getNumCommandsToSave() {
        int val = NEVER_SAVE;
        int options = getHistoryOptions();
        // With neither mode bit set, NEVER_SAVE is returned. In N-lines mode, the stored count is
        // returned unchecked, so 0 saves on every add.
        if((options & SAVE_ON_QUIT) == SAVE_ON_QUIT)
            val = SAVE_QUIT;
        else if((options & SAVE_ON_NLINES) == SAVE_ON_NLINES)
            val = getSaveNLines();
        return val;
    }

    public static boolean getSaveDuplicates() {
        int options = getHistoryOptions();
        return (options & SAVE_DUPLICATES) == SAVE_DUPLICATES;
    }

    public static boolean getSaveExitQuit() {
        int options = getHistoryOptions();
        return (options & SAVE_EXITQUIT) == SAVE_EXITQUIT;
    }

    static int getHistoryOptions() {
        return sHistoryOptions;
    }

    static void setHistoryOptions(int newOptions) {
        // The preference is written only when the value actually changes.
        if(newOptions != sHistoryOptions) {
            Prefs.setIntegerPref(COMMAND_HISTORY + HISTORY_OPTIONS, newOptions);
            sHistoryOptions = newOptions;
        }
    }

    static int getSaveNLines() {
        return sSaveNLines;
    }

    static void setSaveNLines(int numLines) {
        if(numLines != sSaveNLines) {
            Prefs.setIntegerPref(COMMAND_HISTORY + SAVE_LINES, numLines);
            sSaveNLines = numLines;
        }
    }
}
