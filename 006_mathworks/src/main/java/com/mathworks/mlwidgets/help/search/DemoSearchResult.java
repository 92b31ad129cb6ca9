package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.DemoInfoItem;

/**
 * A demo found by the demo search.
 */
public class DemoSearchResult extends DemoInfoItem implements SearchResult {
    DemoSearchResult(String label, String product, String callback, String filename,
                     String textDescription, String xmlFilename, String type, String source) {
        super(label, product, callback, filename, textDescription, xmlFilename, type, source);
    }
}
