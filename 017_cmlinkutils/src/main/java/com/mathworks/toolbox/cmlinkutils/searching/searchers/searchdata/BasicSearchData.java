package com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata;

import java.io.File;

/**
 * Concrete implementation of {@link AbstractSearchData} that does not take any special action.
 */
public class BasicSearchData extends AbstractSearchData {

    /**
     * Without a match string, getDisplayName skips highlighting.
     */
    public BasicSearchData(final File value) {
        this(value, null);
    }

    public BasicSearchData(final File value, final String matchString) {
        super(value, matchString);
    }
}
