package com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util;

import com.mathworks.toolbox.shared.computils.util.Unique;

/**
 * Used to contain data about matches that searchers find.
 */
public interface SearchDataMatch extends Unique {

    /**
     * Get the line and other required metadata used for searching.
     * Lines shorter than contextWidth are padded to contextWidth characters, longer lines are reduced
     * to a substring of contextWidth characters around the match.
     *
     * @param contextWidth total number of characters of context
     * @return the string which holds the data used for searching.
     */
    DisplayedData getDataForDisplay(int contextWidth);

    /**
     * This is true when both matches describe the same line, text and position, whatever their
     * UUIDs are.
     */
    boolean equalContent(SearchDataMatch other);

    /**
     * The start index is inclusive and the end index exclusive, as with Matcher, and both count
     * within getMatchStringInContext.
     */
    interface DisplayedData {

        /**
         * This is the beginning of the match within {@link DisplayedData#getMatchStringInContext()}.
         *
         * @return The index of the beginning of the match.
         */
        int getStartIndex();

        /**
         * This is the end of the match within {@link DisplayedData#getMatchStringInContext()}.
         *
         * @return The index of the end of the match.
         */
        int getEndIndex();

        /**
         * This is a string slightly bigger than the match of interest.
         *
         * @return A reduced string of the line containing the match.
         */
        String getMatchStringInContext();
    }
}
