package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util;

import com.mathworks.toolbox.shared.computils.util.Unique;

/**
 * Represents the information needed to display match results in a view, e.g. the search results
 * view. Each search match instance must be stored in the
 * {@link com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.SearchData} map.
 */
public interface SearchDataMatch extends Unique {
    
    /**
     * The indices refer to getMatchStringInContext, not to the original line. Implementations
     * rebase them after trimming or padding the line. The end is exclusive, as in
     * String.substring, so the highlighted text is the context substring from start to end.
     */
    public interface DisplayedData {

        /**
         * @return the substring match starting index offset into the context-sensitive displayed
         *         string
         */
        public int getStartIndex();

        /**
         * @return the substring match ending index offset into the context-sensitive displayed
         *         string. By design, this <b>must</b> be the exclusive ending substring offset
         *         suitably adjusted for correct highlighting.
         */
        public int getEndIndex();

        /**
         * @return a context-sensitive range of characters the substring match index offsets
         *         reference
         */
        public String getMatchStringInContext();
    }
    
    
    /**
     * Retrieve the substring match indices and display string correctly truncated for
     * display
     * 
     * @param width the maximum number of characters that should be
     *            allowed to display
     * @return the match context data
     */
    public DisplayedData getDataForDisplay(final int width);
}
