package com.mathworks.widgets.incSearch;

import javax.swing.text.JTextComponent;

/**
 * The callbacks through which <code>IncSearch</code> searches a text client.
 */
public interface IncSearchInterface {

    /**
     * Searches again for the whole string from the current match (Ctrl+S / Ctrl+R).
     */
    IncSearchData find(String searchString, boolean forward);

    /**
     * Searches for the string as it is typed, extending the current match.
     */
    IncSearchData incSearch(String searchString, boolean forward);

    /**
     * Extends the search string by the next word of the text and returns the new string.
     */
    String incSearchNextWord(String searchString);

    /**
     * Extends the search string to the end of the line and returns the new string.
     */
    String incSearchEOL(String searchString);

    /**
     * Ends the search.
     */
    void endIncSearch();

    /**
     * Ends the search with the caret placed after the match.
     */
    void endIncSearchMoveCaret();

    /**
     * Resets the search and puts the caret back where it was when the search started.
     */
    void clearSearch();

    /**
     * The text component being searched.
     */
    JTextComponent getLastActiveComponent();

    /**
     * True where the client wants Mac-specific behaviour.
     */
    boolean getMacSupport();
}
