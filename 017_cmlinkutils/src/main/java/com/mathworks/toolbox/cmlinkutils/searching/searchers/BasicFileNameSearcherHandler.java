package com.mathworks.toolbox.cmlinkutils.searching.searchers;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.BasicSearchData;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;

import java.io.File;

/**
 * Basic data searcher handler that doesn't put any limitations on visited files
 */
public class BasicFileNameSearcherHandler implements FileNameSearcherHandler {

    /**
     * Every file is accepted, so any filtering by name, type or location needs a different
     * handler.
     */
    @Override
    public boolean accept(File file) {
        return true;
    }

    @Override
    public SearchData<File> create(File f, String s) {
        // The match string is kept so display names can highlight it.
        return new BasicSearchData(f, s);
    }
}
