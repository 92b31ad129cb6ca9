/*
 * Keeps the spreadsheet decimal separator in a shared DecimalFormatSymbols cache, backed by the
 * integer preference "Spreadsheet.DecimalSeparator". Both public accessors create the cache on
 * first use and register a listener that re-reads the preference when it changes. The getter also
 * re-reads it on every call, so the returned char follows the stored preference.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.text.DecimalFormatSymbols;

/**
 * Spreadsheet preferences, currently the decimal separator.
 */

public class SpreadsheetPrefs {

    // Singleton DecimalFormatSymbols to prefetch and share period/comma pref settings
    private static DecimalFormatSymbols dfs = null;

    public static final String SPREADSHEET = "Spreadsheet";
    private static final String DECIMAL_SEPARATOR = "DecimalSeparator";
    private static final String DECIMAL_SEPARATOR_KEY = SPREADSHEET + "."
            + DECIMAL_SEPARATOR;
    private static final int ASCII_PERIOD = 46;

    private SpreadsheetPrefs(){}

    public static void setDecimalSeparator(char d){
        // The null check keeps initDFS, and the listener registration inside it, from repeating on
        // later calls.
        if(dfs==null) initDFS();
        stashAndCacheDecimalSeparator(d);
    }

    public static char getDecimalSeparator(){
        if(dfs==null) initDFS();
        fetchAndCacheDecimalSeparator();
        return dfs.getDecimalSeparator();
    }

    private static void initDFS(){
        dfs = new DecimalFormatSymbols();
        Prefs.addListener(new DecimalSeparatorListener(),DECIMAL_SEPARATOR_KEY);
    }

    private static void fetchAndCacheDecimalSeparator(){
        // The int preference is narrowed to a char; with nothing stored, the default 46, the ASCII
        // code of '.', gives a period.
        dfs.setDecimalSeparator((char) getDecimalPref());
    }

    private static int getDecimalPref(){
        return Prefs.getIntegerPref(DECIMAL_SEPARATOR_KEY, ASCII_PERIOD);
    }

    private static void stashAndCacheDecimalSeparator(char d){
        dfs.setDecimalSeparator(d);
        // The char is stored as its int code, for example ',' as 44, which getDecimalPref later
        // casts back to a char.
        Prefs.setIntegerPref(DECIMAL_SEPARATOR_KEY, d);
    }

    static class DecimalSeparatorListener implements PrefListener {
        public void prefChanged(PrefEvent event){
            fetchAndCacheDecimalSeparator();
        }
    }

    public static String getDecimalSeparatorKey(){
        return DECIMAL_SEPARATOR_KEY;
    }
}
