/*
 * Accepts every file without filtering and wraps each one with its match string in a
 * BasicSearchData, whose display name then highlights case-insensitive literal matches.
 */
package com.mathworks.toolbox.shared.computils.searching.searchers;

import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.BasicSearchData;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.SearchData;

import java.io.File;

/**
 * A basic implementation of the {@link FileNameSearcherHandler} that accepts all files.
 */
public class BasicFileNameSearcherHandler implements FileNameSearcherHandler {

    @Override
    public boolean accept(File file) {
        return true;
    }

    @Override
    public SearchData create(File file, String matchString) {
        // A null match string gives a display name that is only HTML-escaped, with no
        // highlighting.
        return new BasicSearchData(file, matchString);
    }
}
