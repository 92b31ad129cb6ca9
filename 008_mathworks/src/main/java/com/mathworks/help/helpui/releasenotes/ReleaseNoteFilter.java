package com.mathworks.help.helpui.releasenotes;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.InProductSearchConfig;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteRequest;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteResults;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteRetriever;
import com.mathworks.helpsearch.releasenotes.SearchEngineReleaseNoteRetriever;
import com.mathworks.search.SearchEngine;

import java.io.IOException;
import java.util.Map;

/**
 * Provides a filter for release notes along with parameters and functionality for presentation.
 */
public abstract class ReleaseNoteFilter {
    /**
     * Subclasses build the requests; this class owns creating and closing the retriever that runs
     * them.
     */
    private final DocConfig fDocConfig;

    /**
     * Creates a new filter for applying a filter set onto release note results.
     */
    ReleaseNoteFilter(DocConfig docConfig) {
        // Only the config is kept; a retriever is built from it on every request.
        fDocConfig = docConfig;
    }

    /**
     * Retrieve the filtered set release notes.
     * @return the results for the filtered release notes
     * @throws IOException if the release notes cannot be retrieved
     */
    public abstract ReleaseNoteResults getReleaseNoteResults() throws IOException;

    /**
     * Retrieves a Map of parameters that were used to filter the release against and could be supplied to a JSON entity
     * for later retrieval or to provide context to a filtered set of release notes.
     * @param filteredResults the results for applying the filter params to to determine if some or all of them are applicable
     * @return a Map of filter param keys and values for applied filter parameters
     */
    public abstract Map<String, String> getFilterParams(ReleaseNoteResults filteredResults);

    /**
     * @return the doc config as passed to the filter when first created
     */
    final DocConfig getDocConfig() {
        return fDocConfig;
    }

    /**
     * Each call creates its own retriever and search engine, so nothing is reused across calls.
     */
    final ReleaseNoteResults getReleaseNotesForRequest(ReleaseNoteRequest request) throws IOException {
        ReleaseNoteRetriever retriever = getReleaseNoteRetriever();
        try {
            return retriever.getReleaseNotes(request);
        }
        finally {
            // The retriever is closed even when getReleaseNotes throws. An exception from close
            // replaces any exception already in flight.
            retriever.close();
        }
    }

    /**
     * @return an instance of ReleaseNoteRetriever properly configured
     * in accordance with the local documentation configuration
     */
    private ReleaseNoteRetriever getReleaseNoteRetriever() {
        InProductSearchConfig searchConfig = fDocConfig.getSearchConfig();
        DocumentationSet docSet = fDocConfig.getDocumentationSet();
        // The engine is chosen by the factory from the search config and the doc set of this
        // config.
        SearchEngine searchEngine = DocSearchEngineFactory.createAutoSearchEngine(searchConfig, docSet);
        return new SearchEngineReleaseNoteRetriever(searchEngine, docSet);
    }
}
