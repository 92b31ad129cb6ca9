package com.mathworks.widgets.find;

import com.mathworks.services.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the persistent storage that saves Find & Replace user data between sessions.
 *
 */
public final class FindPrefs
{
    // Preference keys
    private static final String PREF_MATCH_CASE = "ReplaceMatchCase";
    /**
     * The key strings are the names values are stored under, so renaming one stops values saved
     * under the old name from being read. This key holds the wrap-around setting despite its name.
     */
    private static final String PREF_WRAP_AROUND = "ReplaceWordWrap";
    private static final String PREF_WHOLE_WORD = "ReplaceWholeWord";
    private static final String PREF_LIMIT_SEARCH_TO_SELECTION = "LimitSearchToSelection";
    private static final String PREF_SEARCH_TEXT = "ReplaceSearchText";
    private static final String PREF_REPLACE_TEXT = "ReplaceText";

    // Default values
    private static final boolean MATCH_CASE_DEFAULT = false;
    private static final boolean WHOLE_WORD_DEFAULT = false;
    private static final boolean WRAP_AROUND_DEFAULT = true;
    private static final boolean LIMIT_SEARCH_TO_SELECTION_DEFAULT = false;

    // No instance of this class is necessary.
    private FindPrefs()
    {
    }

    /**
     * Save entered data from the Find and Replace Dialog.
     *
     * Option bits: 1 match case, 2 wrap around, 4 whole word, 16 limit search to selection.
     *
     * @param options int
     * @param searchText List<String>
     * @param replaceText List<String>
     */
    static void save(int options, List<String> searchText, List<String> replaceText)
    {
        // The bit masks must match those summed in getOptions. For example, options 0x13 (16 + 2 +
        // 1) saves match case, wrap around and limit to selection as true and whole word as false.
        Prefs.setBooleanPref(PREF_MATCH_CASE, (options & 1) != 0);
        Prefs.setBooleanPref(PREF_WHOLE_WORD, (options & 4) != 0);
        Prefs.setBooleanPref(PREF_WRAP_AROUND, (options & 2) != 0);
        Prefs.setBooleanPref(PREF_LIMIT_SEARCH_TO_SELECTION, (options & 0x10) != 0);

        writeHistoryList(PREF_SEARCH_TEXT, searchText);
        writeHistoryList(PREF_REPLACE_TEXT, replaceText);
    }

    public static List<String> getSearchHistory()
    {
        return readHistoryList(PREF_SEARCH_TEXT);
    }

    public static List<String> getReplaceHistory()
    {
        return readHistoryList(PREF_REPLACE_TEXT);
    }

    /**
     * @return a List<String> of user-entered values in the "Search Text" or "Replace Text" combo
     * boxes for the current user (as denoted in prefs).
     */
    private static List<String> readHistoryList(final String key)
    {
        List<String> list = new ArrayList<String>();

        // Up to 20 history entries are stored
        for (int idx = 0; idx < 20; idx++) {
            // The first entry is stored under the bare key and later ones under the key plus idx +
            // 1, so the slots are "ReplaceText", "ReplaceText2" … "ReplaceText20", with no
            // "ReplaceText1".
            String s = Prefs.getStringPref(key + (idx == 0 ? "" : (idx + 1)), "");

            // Slot 0 is always added, even when blank, and later blank slots are skipped, so gaps
            // collapse. For example, slots "a", "", "b" read back as ["a", "b"].
            if (s.length() > 0 || list.isEmpty()) {
                list.add(s);
            }
        }

        if (list.isEmpty()) {
            list.add("");
        }

        return list;
    }

    /**
     * Values in the "Search Text" and "Replace Text" combo boxes are stored in MATLAB prefs.
     *
     * This function writes those settings out to prefs, based upon the provided List<String>
     *
     * @param key
     * @param list
     */
    private static void writeHistoryList(final String key, List<String> list)
    {
        // All 20 slots are always written, and slots past list.size() are blanked so entries from
        // an earlier, longer list do not come back. Entries past the twentieth are not stored, and
        // an empty list blanks every slot.
        for (int idx = 0; idx < 20; idx++) {
            Prefs.setStringPref(key + (idx == 0 ? "" : (idx + 1)), (idx < list.size() ? list.get(idx) : ""));
        }
    }

    /**
     * @return int representing user options (as denoted in prefs)
     */
    public static int getOptions()
    {
        // Bit values must match the masks in save. With nothing stored yet, only wrap around
        // defaults to true, so the result is 2.
        int options = 0;

        if (Prefs.getBooleanPref(PREF_MATCH_CASE, MATCH_CASE_DEFAULT)) {
            options += 1;
        }
        if (Prefs.getBooleanPref(PREF_WHOLE_WORD, WHOLE_WORD_DEFAULT)) {
            options += 4;
        }
        if (Prefs.getBooleanPref(PREF_WRAP_AROUND, WRAP_AROUND_DEFAULT)) {
            options += 2;
        }
        if (Prefs.getBooleanPref(PREF_LIMIT_SEARCH_TO_SELECTION, LIMIT_SEARCH_TO_SELECTION_DEFAULT)) {
            options += 16;
        }

        return options;
    }
}
