/*
 * Turns filter parameters into a single ReleaseNoteRequest and fetches the matching notes through
 * the inherited retriever. getReleaseNoteResults builds a fresh request on every call. Each helper
 * sets a request field only when its parameter is present, and otherwise leaves the request's own
 * default. Parameters are read when results are requested, not at construction.
 */
package com.mathworks.help.helpui.releasenotes;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteRequest;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteResults;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * A {@link ReleaseNoteFilter} for filtering release notes based on
 * product, releases, category, type, or text.
 */
class FilterReleaseNotesRequestBuilder extends ReleaseNoteFilter {
    private final ReleaseNoteFilterParams fParams;

    FilterReleaseNotesRequestBuilder(DocConfig docConfig,
                                     ReleaseNoteFilterParams params) {
        super(docConfig);
        fParams = params;
    }


    /**
     * Builds a release note request from the filter parameters and retrieves the matching
     * release notes.
     * @return the results for the filtered release notes
     * @throws java.io.IOException if the release notes cannot be retrieved
     */
    @Override
    public ReleaseNoteResults getReleaseNoteResults() throws IOException {
        ReleaseNoteRequest request = new ReleaseNoteRequest();
        filterRelease(request, fParams);
        filterCompatibility(request, fParams);
        filterText(request, fParams);
        filterProductAndCategory(request, fParams);
        return getReleaseNotesForRequest(request);
    }

    @Override
    public Map<String, String> getFilterParams(ReleaseNoteResults unfiltered) {
        // No filter parameters are reported back, whatever the results contain.
        return Collections.emptyMap();
    }

    private static void filterRelease(ReleaseNoteRequest request,
                                      ReleaseNoteFilterParams params) {
        String[] releaseArray = params.getReleases();
        // The base getReleases returns an empty array rather than null when no releases are given,
        // so that empty array still reaches setReleases.
        if (releaseArray != null) {
            request.setReleases(releaseArray);            
        }
    }
        
    private static void filterCompatibility(ReleaseNoteRequest request,
                                            ReleaseNoteFilterParams params) {
        // Only an rntype of "incompatibility", compared ignoring case, sets the flag; nothing here
        // sets it to false.
        if (params.isIncompatibilityFilter()) {
            request.setCompatibility(true);            
        }
    }

    private static void filterText(ReleaseNoteRequest request,
                                   ReleaseNoteFilterParams params) {
        String searchText = params.getTextFilter();
        // A null or empty text leaves the request without a text filter.
        if ((searchText != null) && !searchText.isEmpty()) {
            request.setText(searchText);
        }
    }

    private static void filterProductAndCategory(ReleaseNoteRequest request,
                                                 ReleaseNoteFilterParams params) {
        DocSetItem docSetItem = params.getDocSetItem();
        // Categories apply only when the product resolved to a doc set item. Example: category=foo
        // with no product sends no categories. The length check skips the empty array that
        // getCategories returns when none are given.
        if (docSetItem != null) {
            request.setDocSetItem(docSetItem);
            String[] categories = params.getCategories();
            if (categories != null && (categories.length > 0)) {
                request.setCategories(categories);
            }
        }
    }
}
