package com.mathworks.widgets.spreadsheet;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.text.DecimalFormatSymbols;

/**
 * This class contains inits lookup and retrieval of Spreadsheet specific pref values.
 * Currently the only pref is
 * DecimalSeparator - to append the appropriate symbol while editing or exporting text.
 *
 */
public class SpreadsheetPrefs {

    /**
     * Created lazily on the first get or set, together with its preference listener.
     */
    private static DecimalFormatSymbols sDFS = null;
    public static final String SPREADSHEET = "Spreadsheet";
    private static final String DECIMAL_SEPARATOR = "DecimalSeparator";

    /**
     * Resolves to "Spreadsheet.DecimalSeparator".
     */
    private static final String DECIMAL_SEPARATOR_KEY =  SPREADSHEET + "." + DECIMAL_SEPARATOR;

    private SpreadsheetPrefs(){}

    /**
     * Stash setting and cache in Prefs.
     * @param decimalSeparator the char to set
     */
    public static void setDecimalSeparator(char decimalSeparator) {

        // The cache must exist before storing, since the value is written to both the cache and
        // the preferences.
        if (sDFS == null) {
            initDFS();
        }
        stashAndCacheDecimalSeparator(decimalSeparator);
    }

    /**
     * Get the decimalSeparator char, refreshing the cache from prefs.
     * @return the decimal separator
     */
    public static char getDecimalSeparator() {
        if (sDFS == null) {
            initDFS();
        }

        // The preference is re-read on every call, so a stored value is seen even before its
        // change event arrives.
        fetchAndCacheDecimalSeparator();

        return sDFS.getDecimalSeparator();
    }

    /**
     * Create the cache and listen for changes of the pref.
     */
    private static void initDFS() {
        sDFS = new DecimalFormatSymbols();
        // Registered only inside initDFS, which runs just while the cache is null.
        Prefs.addListener(new DecimalSeparatorListener(), DECIMAL_SEPARATOR_KEY);
    }

    /**
     * Encapsulate calls to Prefs
     * Fetch the current preference value and store in the local spreadsheet cache
     */
    private static void fetchAndCacheDecimalSeparator() {
        // The separator is stored as an integer char code, for example '.' as 46 and ',' as 44.
        // When the preference is absent, the locale default already in the cache is kept.
        sDFS.setDecimalSeparator((char) Prefs.getIntegerPref(DECIMAL_SEPARATOR_KEY, sDFS.getDecimalSeparator()));
    }

   /**
     * Encapsulate calls to Prefs.
     * Put the given char to store in the preferences directly as well as in the local cache.
     * @param decimalSeparator the char to set
     */
    private static void stashAndCacheDecimalSeparator(char decimalSeparator) {
        // The cache is updated first. The preference write may notify the listener, which then
        // re-reads the same value.
        sDFS.setDecimalSeparator(decimalSeparator);
        Prefs.setIntegerPref(DECIMAL_SEPARATOR_KEY, decimalSeparator);
    }

    /**
     * PrefListener implementation for cache update when pref changes
     */
    static class DecimalSeparatorListener implements PrefListener {

        public void prefChanged(PrefEvent prefEvent) {
            SpreadsheetPrefs.fetchAndCacheDecimalSeparator();
        }
    }

    public static String getDecimalSeparatorKey() {
        return DECIMAL_SEPARATOR_KEY;
    }

}
