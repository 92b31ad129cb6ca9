package com.mathworks.mde.find;

import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Rectangle;
import java.util.ResourceBundle;

/*
 * This class provides access to the persistent preferences
 * associated with the find files utility.
 *
 */
public class FindFilesPrefs
{
    //pref string consts
    private static final String FINDFILES = "FindFiles";
    private static final String EXFILTER_STATE = "ExclusionFilterState";
    private static final String EXCLUDED_EXT = "ExclusionFilter";
    private static final String EXCLUDED_EXT_SEL = "ExclusionFilterSelections";
    private static final String FILESIZE_STATE = "FileSizeFilterState";
    private static final String FILE_SIZE_MAX = "MaxFileSizeSearched";
    private static final String SEARCHTYPE = "SearchType";
    private static final String FILE_TYPE = "SearchInFileType";
    private static final String FILE_TYPE_LIST = "FileTypeFilters";
    private static final String LOOKINS = "LookinList";
    private static final String SUBDIR_STATE = "IncludeSubdirs";
    private static final String MATCH_CASE_STATE = "MatchCaseState";
    private static final String SHOW_FULL_PATH_STATE = "ShowFullPathState";
    private static final String COLUMN_SIZES = "ColumnSizes";

    private static final String ADV_PANEL_STATE = "ShowAdvanced";
    private static final String WINDOW_SIZE = "WindowSize";
    private static final String WINDOW_LOC = "WindowLocation";

    //windowsize
    private static Rectangle sWindowSize;
    //window loc
    private static Rectangle sWindowLoc;

    //possible search types in the search type combo box
    private static final int CONTAINS_TEXT = 0;
    private static final int WHOLE_WORD = 1;
    private static final int REGEX = 2;

    //Advanced Pane Preferences
    private static boolean sShowAdvancedOptions;

    //Advanced Exclusion Filter vars
    private static boolean sExclusionState = true;
    private static String sExclusionFilter = "";
    private static String sExclusionSelections = "";

    //Advanced Filesize vars
    private static boolean sFileSizeState = false;
    private static int sMaxFileSize = 500;

    //Advanced Lookin vars
    private static String sUserLookins;

    //Default Search Preferences Options
    static private int sSearchType = CONTAINS_TEXT;
    private static String sFilterType = "*";
    private static String sFilters = "";
    private static boolean sSearchSubdirs = false;

    //Default View Preferences
    private static boolean sMatchCase = false;
    private static boolean sShowFullPath = false;

    //Column Sizes
    private static String sColumnSize = "-1; -1; -1";

    //Informational Strings
    static ResourceBundle sRes;
    private static String sDefaultFileFilters;
    private static String sDefaultFilterList;

    //const defaults
    static int sMaxFileSizeDefault = 500;


    static {
        // The bundle must be loaded before the default file filters are built from it. getString
        // throws MissingResourceException if the key is absent.
        sRes = ResourceBundle.getBundle
            ("com.mathworks.mde.find.resources.RES_FindFiles");
        sDefaultFileFilters = sRes.getString("filter.AllFiles") +
            "; *.m, *.txt, *.mdl; *.m; *.mat; *.mdl; *.txt";

        //extensions excluded from the search by default
        sDefaultFilterList = ".exe;.dll;.mat;.so;.pdf;.pub;.p;.avi;.csf" +
            ";.bi;.mex;.ppt;.sl;.dylib;.gif;.jpeg;.jpg;.zip;.jar;.tar;.gz";

        // Each pref key is "FindFiles" followed by the suffix, e.g. "FindFilesWindowSize".
        sWindowSize = Prefs.getRectanglePref(FINDFILES + WINDOW_SIZE);
        // Rectangle(300, 300) sets width and height, not position, so the default location is x=0,
        // y=0 with a 300 by 300 size.
        sWindowLoc = Prefs.getRectanglePref(FINDFILES + WINDOW_LOC, new Rectangle(300,300));

        sExclusionState = Prefs.getBooleanPref(FINDFILES + EXFILTER_STATE, true);
        sExclusionFilter = Prefs.getStringPref(FINDFILES + EXCLUDED_EXT, sDefaultFilterList);
        // The selections default to the whole exclusion list, so every default extension starts
        // selected.
        sExclusionSelections = Prefs.getStringPref(FINDFILES + EXCLUDED_EXT_SEL, sDefaultFilterList);

        // The stored default here is true, so on first load the size filter starts on even though
        // the field initializer says false. For every field, the value read in this block replaces
        // the initializer.
        sFileSizeState = Prefs.getBooleanPref(FINDFILES + FILESIZE_STATE, true);
        sMaxFileSize = Prefs.getIntegerPref(FINDFILES + FILE_SIZE_MAX, sMaxFileSizeDefault);

        // The stored int is returned as is, with no check against the search type constants 0 to
        // 2.
        sSearchType = Prefs.getIntegerPref(FINDFILES + SEARCHTYPE, CONTAINS_TEXT);
        sFilterType = Prefs.getStringPref(FINDFILES + FILE_TYPE, "*");
        sFilters = Prefs.getStringPref(FINDFILES + FILE_TYPE_LIST, sDefaultFileFilters);

        sShowAdvancedOptions = Prefs.getBooleanPref(FINDFILES + ADV_PANEL_STATE, false);

        sSearchSubdirs = Prefs.getBooleanPref(FINDFILES + SUBDIR_STATE, false);
        sMatchCase = Prefs.getBooleanPref(FINDFILES + MATCH_CASE_STATE, false);
        sShowFullPath = Prefs.getBooleanPref(FINDFILES + SHOW_FULL_PATH_STATE, false);
        sColumnSize = Prefs.getStringPref(FINDFILES + COLUMN_SIZES, "-1; -1; -1");

        sUserLookins = Prefs.getStringPref(FINDFILES + LOOKINS, "");
    }

    
    /*
     *  INTERFACE METHODS
     */

    /**
     * Get the window size of the find dialog
     * @return the window size, or null if no width is stored.
     */
    public static Rectangle getWindowSize() {
        // A stored width of 0 counts as no saved size, so callers get null and have to choose a
        // size themselves.
        if (sWindowSize.width == 0)
            return null;
        return sWindowSize;
    }

    /**
     * Sets the windowsize rectangle to the last window size
     * @param rect  the dimensions of the window
     */
    static void setWindowSize(Rectangle rect) {
        // Each setter updates the cached field first and then writes the pref. Getters read only
        // the cache, so prefs changed elsewhere after class load are not seen.
        sWindowSize = rect;
        Prefs.setRectanglePref(FINDFILES + WINDOW_SIZE, rect);
    }

    /**
     * Get the window location of the find dialog
     * @return the location
     */
    public static Rectangle getWindowLoc() {
        return sWindowLoc;
    }

    /**
     * Sets the windowlocation rectangle to the last window location
     * @param rect  the dimensions of the window
     */
    static void setWindowLoc(Rectangle rect) {
        sWindowLoc = rect;
        Prefs.setRectanglePref(FINDFILES + WINDOW_LOC, rect);
    }


    /*
     * ADVANCED PANEL METHODS
     */
    
    /**
     * Finds out if the advanced options should be shown
     * @return the state.
     */
    public static boolean shouldShowAdvancedOptions() {
        return sShowAdvancedOptions;
    }

    /**
     * Sets the users setting for showing the advanced options
     * @param bValue - the show state
     */
    static void setShowAdvancedOptions(boolean bValue) {
        sShowAdvancedOptions = bValue;
        Prefs.setBooleanPref(FINDFILES + ADV_PANEL_STATE, sShowAdvancedOptions);
    }

    
    /*
     * EXCLUSION FILTER METHODS
     */

    public static boolean isExclusionState() {
        return sExclusionState;
    }

    /**
     * Setters are package-private, so only classes in this package change these prefs.
     */
    static void setExclusionState(boolean exclusionState) {
        sExclusionState = exclusionState;
        Prefs.setBooleanPref(FINDFILES + EXFILTER_STATE, sExclusionState);
    }

    public static String getExclusionFilter() {
        return sExclusionFilter;
    }

    static void setExclusionFilter(String exclusionFilter) {
        sExclusionFilter = exclusionFilter;
        Prefs.setStringPref(FINDFILES + EXCLUDED_EXT, exclusionFilter);
    }

    public static String getExclusionSelections() {
        return sExclusionSelections;
    }

    static void setExclusionSelections(String exclusionSelections) {
        sExclusionSelections = exclusionSelections;
        Prefs.setStringPref(FINDFILES + EXCLUDED_EXT_SEL, sExclusionSelections);
    }

    /*
     * FILE SIZE FILTER METHODS
     */

    public static boolean isFileSizeState() {
        return sFileSizeState;
    }

    static void setFileSizeState(boolean fileSizeState) {
        sFileSizeState = fileSizeState;
        Prefs.setBooleanPref(FINDFILES + FILESIZE_STATE, sFileSizeState);
    }

    public static int getMaxFileSize() {
        return sMaxFileSize;
    }

    static void setMaxFileSize(int maxFileSize) {
        sMaxFileSize = maxFileSize;
        Prefs.setIntegerPref(FINDFILES + FILE_SIZE_MAX, sMaxFileSize);
    }


    /*
     * SEARCH PREFS METHODS
     */
    
    public static int getSearchType() {
        return sSearchType;
    }

    static void setSearchType(int searchType) {
        sSearchType = searchType;
        Prefs.setIntegerPref(FINDFILES + SEARCHTYPE, sSearchType);
    }

    public static String getFilterType() {
        return sFilterType;
    }

    static void setFilterType(String filterType) {
        sFilterType = filterType;
        Prefs.setStringPref(FINDFILES + FILE_TYPE, sFilterType);
    }

    public static String getFilters() {
        return sFilters;
    }

    static void setFilters(String filters) {
        sFilters = filters;
        Prefs.setStringPref(FINDFILES + FILE_TYPE_LIST, sFilters);
    }

    public static boolean isSearchSubdirs() {
        return sSearchSubdirs;
    }

    static void setSearchSubdirs(boolean searchSubDirs) {
        sSearchSubdirs = searchSubDirs;
        Prefs.setBooleanPref(FINDFILES + SUBDIR_STATE, sSearchSubdirs);
    }


    /*
     * VIEW PREF METHODS
     */
    
    public static boolean isMatchCase() {
        return sMatchCase;
    }

    static void setMatchCase(boolean bMatchCaseState) {
        sMatchCase = bMatchCaseState;
        Prefs.setBooleanPref(FINDFILES + MATCH_CASE_STATE, sMatchCase);
    }

    public static boolean isShowFullPath() {
        return sShowFullPath;
    }

    static void setShowFullPath(boolean b) {
        sShowFullPath = b;
        Prefs.setBooleanPref(FINDFILES + SHOW_FULL_PATH_STATE, sShowFullPath);
    }

    public static String getColumnSize() {
        return sColumnSize;
    }

    public static int getFirstColumnSize() {
        // Parses the text before the first ';' of the stored sizes, so the default "-1; -1; -1"
        // gives -1. The string must contain a ';' or substring throws, and that first field must
        // hold no spaces or the Integer constructor throws NumberFormatException.
        Integer i = new Integer(sColumnSize.substring(0, sColumnSize.indexOf(";")));
        return  i.intValue();
    }
    
    static void setColumnSize(String columnSize) {
        sColumnSize = columnSize;
        Prefs.setStringPref(FINDFILES + COLUMN_SIZES, columnSize);
    }


    /*
     * INTERNAL MISC INFORMATIONAL METHODS
     */
    public static String getDefaultFilterList() {
        // On Macintosh ";.aps" is appended to the default list, and the indexOf guard keeps
        // repeated calls from appending it again. The exclusion prefs loaded in the static block
        // read the list before this append.
        if(PlatformInfo.isMacintosh() &&
           sDefaultFilterList.indexOf(";.aps") == -1)
            sDefaultFilterList = sDefaultFilterList.concat(";.aps");
        
        return sDefaultFilterList;
    }
    public static String getDefaultFileFilters() {
        return sDefaultFileFilters;
    }

    public static String getUserLookins() {
        return sUserLookins;
    }

    static void setUserLookins(String userLookins) {
        sUserLookins = userLookins;
        Prefs.setStringPref(FINDFILES + LOOKINS, sUserLookins);
    }
}
