/*
 * Keeps the Find Files dialog's settings in static fields and saves them through Prefs. The static
 * block loads each field once, at class load, from a key made of "FindFiles" plus a setting name,
 * falling back to the field defaults. Each package-private setter updates its field and then
 * writes the same key straight away, so the cache and the stored value stay in step. The file-type
 * filters and the look-in list have no cached field: each read goes to Prefs and first moves any
 * old semicolon-separated value to a newer tab-separated key.
 */
package com.mathworks.mde.find;

import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Rectangle;
import java.util.ResourceBundle;

public class FindFilesPrefs {
    /**
     * Prefix for every key; the static block and setters spell the joined keys out as literals, so
     * renaming a constant below does not change those keys.
     */
    public static final String FINDFILES = "FindFiles";
    private static final String EXFILTER_STATE = "ExclusionFilterState";
    private static final String EXCLUDED_EXT = "ExclusionFilter";
    private static final String EXCLUDED_EXT_SEL = "ExclusionFilterSelections";
    private static final String FILESIZE_STATE = "FileSizeFilterState";
    private static final String FILE_SIZE_MAX = "MaxFileSizeSearched";
    private static final String SEARCHTYPE = "SearchType";
    public static final String FILE_TYPE = "SearchInFileType";
    public static final String FILE_TYPE_LIST = "FileTypeFilters";
    public static final String FILE_TYPE_LIST2 = "FileTypeFilters2";
    public static final String LOOKINS = "LookinList";
    public static final String LOOKINS_2 = "LookinList2";
    private static final String SUBDIR_STATE = "IncludeSubdirs";
    private static final String MATCH_CASE_STATE = "MatchCaseState";
    private static final String SHOW_FULL_PATH_STATE = "ShowFullPathState";
    private static final String COLUMN_SIZES = "ColumnSizes";
    private static final String ADV_PANEL_STATE = "ShowAdvanced";
    private static final String WINDOW_SIZE = "WindowSize";
    private static final String WINDOW_LOC = "WindowLocation";
    /**
     * Separates the entries in the file-type filter and look-in lists.
     */
    public static final String PREF_STRING_DIVIDER = "\t";
    /**
     * Search-type value used when no search type has been saved.
     */
    private static final int CONTAINS_TEXT = 0;
    private static Rectangle sWindowSize;
    private static Rectangle sWindowLoc;
    /**
     * The initial values from here down are overwritten by the static block; sFileSizeState starts
     * false, but when nothing is saved the block sets it to true.
     */
    private static boolean sExclusionState = true;
    private static String sExclusionFilter = "";
    private static String sExclusionSelections = "";
    private static boolean sFileSizeState = false;
    private static int sMaxFileSize = 500;
    private static int sSearchType = CONTAINS_TEXT;
    private static String sFilterType = "*";
    private static boolean sSearchSubdirs = false;
    private static boolean sMatchCase = false;
    private static boolean sShowFullPath = false;
    private static String sColumnSize = "-1; -1; -1";
    private static boolean sShowAdvancedOptions = false;
    /**
     * Loaded during class initialization, before the default filters below that read from it.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");
    /**
     * Six tab-separated entries: a localized "all files" label, then five pattern entries that
     * each start with a space.
     */
    private static String sDefaultFileFilters = sRes.getString("filter.AllFiles") + PREF_STRING_DIVIDER + " *.m, *.txt, *.mdl" + PREF_STRING_DIVIDER + " *.m" + PREF_STRING_DIVIDER + " *.mat" + PREF_STRING_DIVIDER + " *.mdl" + PREF_STRING_DIVIDER +
        " *.txt";
    /**
     * Semicolon-separated extensions, used as the default for both the exclusion filter and its
     * selections.
     */
    private static String sDefaultFilterList = ".exe;.dll;.mat;.so;.pdf;.pub;.p;.avi;.csf;.bi;.mex;.ppt;.sl;.dylib;.gif;.jpeg;.jpg;.zip;.jar;.tar;.gz";

    /**
     * Declared before the static block, so it is already 500 when the block reads it.
     */
    static int sMaxFileSizeDefault = 500;

    static {
        // A stored width of 0 is what getWindowSize reports as null.
        sWindowSize = Prefs.getRectanglePref("FindFilesWindowSize");
        // Rectangle(300, 300) sets width and height, not x and y, so the default location is at
        // 0,0 with a 300 by 300 size.
        sWindowLoc = Prefs.getRectanglePref("FindFilesWindowLocation", new Rectangle(300, 300));
        sExclusionState = Prefs.getBooleanPref("FindFilesExclusionFilterState", true);
        // Reads the field directly, so on Macintosh these defaults lack ".aps" even after
        // getDefaultFilterList has added it.
        sExclusionFilter = Prefs.getStringPref("FindFilesExclusionFilter", sDefaultFilterList);
        sExclusionSelections = Prefs.getStringPref("FindFilesExclusionFilterSelections", sDefaultFilterList);
        sFileSizeState = Prefs.getBooleanPref("FindFilesFileSizeFilterState", true);
        sMaxFileSize = Prefs.getIntegerPref("FindFilesMaxFileSizeSearched", sMaxFileSizeDefault);
        sSearchType = Prefs.getIntegerPref("FindFilesSearchType", CONTAINS_TEXT);
        sFilterType = Prefs.getStringPref("FindFilesSearchInFileType", sFilterType);
        sShowAdvancedOptions = Prefs.getBooleanPref("FindFilesShowAdvanced", false);
        sSearchSubdirs = Prefs.getBooleanPref("FindFilesIncludeSubdirs", sSearchSubdirs);
        sMatchCase = Prefs.getBooleanPref("FindFilesMatchCaseState", sMatchCase);
        sShowFullPath = Prefs.getBooleanPref("FindFilesShowFullPathState", sShowFullPath);
        sColumnSize = Prefs.getStringPref("FindFilesColumnSizes", sColumnSize);
    }

    /**
     * Returns the cached Rectangle itself, so a caller that changes it alters the cached value
     * without saving it.
     */
    public static Rectangle getWindowSize() {
        if(sWindowSize.width==0)
            return null;
        else
            return sWindowSize;
    }

    /**
     * Stores the caller's Rectangle by reference and saves it at once; a later change to that
     * object is not saved until the next call.
     */
    static void setWindowSize(Rectangle rect) {
        sWindowSize = rect;
        Prefs.setRectanglePref("FindFilesWindowSize", sWindowSize);
    }

    public static Rectangle getWindowLoc() {
        return sWindowLoc;
    }

    static void setWindowLoc(Rectangle windowLoc) {
        sWindowLoc = windowLoc;
        Prefs.setRectanglePref("FindFilesWindowLocation", sWindowLoc);
    }

    public static boolean shouldShowAdvancedOptions(){
        return sShowAdvancedOptions;
    }

    static void setShowAdvancedOptions(boolean show) {
        sShowAdvancedOptions = show;
        Prefs.setBooleanPref("FindFilesShowAdvanced", sShowAdvancedOptions);
    }

    public static boolean isExclusionState() {
        return sExclusionState;
    }

    static void setExclusionState(boolean exclusionState) {
        sExclusionState = exclusionState;
        Prefs.setBooleanPref("FindFilesExclusionFilterState", sExclusionState);
    }

    public static String getExclusionFilter() {
        return sExclusionFilter;
    }

    static void setExclusionFilter(String exclusionFilter) {
        sExclusionFilter = exclusionFilter;
        Prefs.setStringPref("FindFilesExclusionFilter", sExclusionFilter);
    }

    public static String getExclusionSelections() {
        return sExclusionSelections;
    }

    static void setExclusionSelections(String selections) {
        sExclusionSelections = selections;
        Prefs.setStringPref("FindFilesExclusionFilterSelections", sExclusionSelections);
    }

    public static boolean isFileSizeState() {
        return sFileSizeState;
    }

    static void setFileSizeState(boolean fileSizeState) {
        sFileSizeState = fileSizeState;
        Prefs.setBooleanPref("FindFilesFileSizeFilterState", sFileSizeState);
    }

    public static int getMaxFileSize() {
        return sMaxFileSize;
    }

    static void setMaxFileSize(int size) {
        sMaxFileSize = size;
        Prefs.setIntegerPref("FindFilesMaxFileSizeSearched", sMaxFileSize);
    }

    public static int getSearchType() {
        return sSearchType;
    }

    static void setSearchType(int searchType) {
        sSearchType = searchType;
        Prefs.setIntegerPref("FindFilesSearchType", sSearchType);
    }

    public static String getFilterType() {
        return sFilterType;
    }

    static void setFilterType(String filterType) {
        sFilterType = filterType;
        Prefs.setStringPref("FindFilesSearchInFileType", sFilterType);
    }

    public static String getFilters() {
        /* Check to see if filters have been previously saved with the old
         * scheme (separated by semi-colons) and update it. */
        String oldFilters = Prefs.getStringPref(FINDFILES+FILE_TYPE_LIST, "");
        // Runs only while the old key holds text; removing that key makes the move happen once.
        // Example: "*.m;*.txt" becomes "*.m" tab "*.txt". A value already under the new key is
        // overwritten.
        if(oldFilters.length() > 0){
          String updatedFilters = oldFilters.replaceAll(";", PREF_STRING_DIVIDER);
          Prefs.remove(FINDFILES+FILE_TYPE_LIST);
          Prefs.setStringPref(FINDFILES+FILE_TYPE_LIST2, updatedFilters);
        }      
        
        // With nothing saved, returns the built default list.
        return Prefs.getStringPref(FINDFILES + FILE_TYPE_LIST2, sDefaultFileFilters);
    }

    /**
     * Writes only to Prefs; getFilters reads the value back on each call.
     */
    static void setFilters(String list) {
        Prefs.setStringPref(FINDFILES + FILE_TYPE_LIST2, list);
    }

    public static boolean isSearchSubdirs() {
        return sSearchSubdirs;
    }

    static void setSearchSubdirs(boolean searchSubdirs) {
        sSearchSubdirs = searchSubdirs;
        Prefs.setBooleanPref("FindFilesIncludeSubdirs", sSearchSubdirs);
    }

    public static boolean isMatchCase() {
        return sMatchCase;
    }

    static void setMatchCase(boolean matchCase) {
        sMatchCase = matchCase;
        Prefs.setBooleanPref("FindFilesMatchCaseState", sMatchCase);
    }

    public static boolean isShowFullPath() {
        return sShowFullPath;
    }

    static void setShowFullPath(boolean showFullPath) {
        sShowFullPath = showFullPath;
        Prefs.setBooleanPref("FindFilesShowFullPathState", sShowFullPath);
    }

    public static String getColumnSize() {
        return sColumnSize;
    }

    /**
     * Parses the text before the first ';', so the default "-1; -1; -1" gives -1. With no ';' the
     * substring call throws StringIndexOutOfBoundsException, and non-numeric text throws
     * NumberFormatException.
     */
    public static int getFirstColumnSize() {
        return Integer.parseInt(sColumnSize.substring(0, sColumnSize.indexOf(";")));
    }

    static void setColumnSize(String colSize) {
        sColumnSize = colSize;
        Prefs.setStringPref("FindFilesColumnSizes", sColumnSize);
    }

    public static String getDefaultFilterList() {
        // On Macintosh, adds ";.aps" to the field itself. The indexOf check keeps repeated calls
        // from appending it again, and later calls see the longer list.
        if(PlatformInfo.isMacintosh() && sDefaultFilterList.indexOf(";.aps") == -1)
            sDefaultFilterList = sDefaultFilterList.concat(";.aps");
        
        return sDefaultFilterList;
    }

    /**
     * Returns the list built at class load; it is not read from Prefs.
     */
    public static String getDefaultFileFilters() {
        return sDefaultFileFilters;
    }

    public static String getUserLookins(){
        String oldLookins = Prefs.getStringPref(FINDFILES + LOOKINS, "");
        if(oldLookins.length() > 0){
          // In a replaceAll replacement, a backslash escapes the next character, so "\\" plus a
          // tab puts in a plain tab, the same result as in getFilters.
          String updatedLookins = oldLookins.replaceAll(";", "\\" + PREF_STRING_DIVIDER);
          Prefs.remove(FINDFILES + LOOKINS);
          Prefs.setStringPref(FINDFILES+LOOKINS_2, updatedLookins);
        }
        
        // With nothing saved under either key, returns the empty string.
        return Prefs.getStringPref(FINDFILES + LOOKINS_2,"");
    }

    /**
     * Writes only the newer key and does not clear the old one; getUserLookins moves that old
     * value on its next call.
     */
    static void setUserLookins(String list){
        Prefs.setStringPref(FINDFILES + LOOKINS_2, list);
    }
}
