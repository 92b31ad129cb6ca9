/*
 * Shared values for showing search results: the HTML span that GenericSearchData wraps around
 * highlighted text, a default context width, and a transformer that turns a file search result
 * into a path string.
 */
package com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.io.File;
import java.io.IOException;

public class SearchConstants {

    public static final String OPEN_SPAN = "<span style=\"background-color: #FFFF00;color:black\">";
    public static final String CLOSE_SPAN = "</span>";
    public static final int DEFAULT_CONTEXT_WIDTH = 40;

    /**
     * Tries the canonical path first and falls back to the path as given when resolving throws
     * IOException, so this transformer never throws.
     */
    public static final SafeTransformer<SearchData<File>, String> FILE_NAME_GENERATOR = new SafeTransformer<SearchData<File>, String>() {
        @Override
        public String transform(final SearchData<File> tSearchData) {
            final File result = tSearchData.getResult();
            try {
                return result.getCanonicalPath();
            } catch (IOException e) {
                return result.getPath();
            }
        }
    };


    private SearchConstants() {
        //to prevent someone from accidentally constructing this
    }
}
