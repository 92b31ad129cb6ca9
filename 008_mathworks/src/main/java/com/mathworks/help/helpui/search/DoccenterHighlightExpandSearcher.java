/*
 * Computes highlight-expansion sets for a search text against the index described by a doc
 * config's search configuration. It builds an engine from that configuration and the documentation
 * set, opens the index and returns the expansion sets. An IOException while opening or expanding
 * yields an empty list. The index is then closed on every path, and any failure while closing is
 * ignored.
 */
package com.mathworks.help.helpui.search;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.highlightexpand.HighlightExpandSearcher;
import com.mathworks.html.Url;
import com.mathworks.search.SearchEngine;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DoccenterHighlightExpandSearcher {
    public static List<Set<String>> getHighlightExpandList(String searchText, DocConfig<? extends Url> docConfig) {
        SearchEngine searchEngine = DocSearchEngineFactory.createAutoSearchEngine(docConfig.getSearchConfig(),
                                                                        docConfig.getDocumentationSet());
        try {
            searchEngine.openIndex();
            return HighlightExpandSearcher.getHighlightExpandList(searchText, searchEngine);
        }
        catch (IOException ex){
            return Collections.emptyList();
        }
        finally {
            try {
                searchEngine.closeIndex();
            }
            catch (IOException ex){
                //can't do anything about this exception
            }
        }
    }
}
