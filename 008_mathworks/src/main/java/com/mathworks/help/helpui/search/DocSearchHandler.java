/*
 * Runs one documentation search for a request and reports the outcome to a responder as results,
 * as a no-results spell-check result, or as an error. doSearch builds an engine and a faceted
 * searcher, fetches one page of results plus facet results, and packages them with
 * highlight-expansion sets into a JSON request. On an index failure it invalidates the config's
 * search setup and reruns the search once. The engine created in doSearch has its index closed on
 * every path. Stack-trace printing is governed by a static flag that all instances share.
 */
package com.mathworks.help.helpui.search;

import com.mathworks.help.helpui.ContentFormatManager;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.DocSearcher;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.NestedFacetsDocSearcher;
import com.mathworks.helpsearch.SearchEngineDocSearcher;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.highlightexpand.HighlightExpandSearcher;
import com.mathworks.helpsearch.json.search.SearchErrorJsonEntity;
import com.mathworks.helpsearch.json.search.SearchJsonRequest;
import com.mathworks.helpsearch.json.search.ThumbnailPlatform;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.helpsearch.spellcheck.SearchSpellCheckRequest;
import com.mathworks.html.Url;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchIndexException;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SearchStringParseException;
import com.mathworks.util.PlatformInfo;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DocSearchHandler {

    /**
     * Computed once when the class loads, so every search in the process reports the same
     * thumbnail platform, chosen from the host OS.
     */
    private static final ThumbnailPlatform THUMBNAIL_PLATFORM = getThumbnailPlatform();

    private final DocConfig<? extends Url> fDocConfig;
    private final DocSearchRequest fRequest;
    /**
     * Static, so setDebugTrace affects every handler instance; while false, caught exceptions
     * reach the responder without any stack trace being printed.
     */
    private static boolean sIsShowingExceptionDump = false;
    
    public DocSearchHandler(final DocConfig<? extends Url> docConfig, final DocSearchRequest request) {
        fDocConfig = docConfig;
        fRequest = request;
    }
    
    /**
     * Public entry point; it enables the single retry that the private overload allows for index
     * errors.
     */
    public void doSearch(final DocSearchResponder responder) {
        doSearch(responder, true);
    }
    
    /**
     * normalRetryOnce is true only on the first attempt, and the recursive call passes false, so
     * any call runs at most two attempts.
     */
    private void doSearch(final DocSearchResponder responder, boolean normalRetryOnce) {
        
        final DocumentationQuery query = fRequest.getDocumentationQuery();
        DocSearcher searcher = null;
        SearchEngine searchEngine = null;
        final ProductSearchJsonStrings jsonStrings = new ProductSearchJsonStrings(fDocConfig.getDocRoot());
        
        // This engine serves the spell-check request and is the one closed in the finally block;
        // the searcher built below gets its own engine from getSearcherForQuery.
        searchEngine = DocSearchEngineFactory.createAutoSearchEngine(fRequest.getIndexDirs(),
                                                                        fRequest.getPrimarySynonymDirectory(),
                                                                        fDocConfig.getDocumentationSet());
        try {
            searcher = getSearcherForQuery(fRequest.getDocumentationQuery());
            searcher.doSearch();
            // Requests 10 results beginning at the request's start position; the full result count
            // taken from them decides between the no-results path and the results path.
            final SearchResults searchResults = searcher.getSearchResults(fRequest.getStartPosition(),
                                                                          10);
            final int resultCount = searchResults.getFullResultCount();
            // One spell-check request serves both outcomes: it is run with a count of 0 on the
            // no-results path and with the real count when results exist, passing the request's
            // already-spell-checked flag in both cases.
            final SearchSpellCheckRequest spellCheckRequest = new SearchSpellCheckRequest(fDocConfig.getDocumentationSet(), query,
                    searchEngine, fDocConfig.getProductFilter(), true);
            // With zero matches the responder gets only the spell-check result, and facets,
            // highlight sets and the thumbnail platform are never computed.
            if (resultCount == 0) {
                responder.handleNoResults(query, spellCheckRequest.doSpellCheck(0, fRequest.isAlreadySpellChecked()));
                return;
            }
            final List facetResults = searcher.getFacetResults();
            
            // Only the category facet gets a limit, 30; every other facet has no entry in this
            // map.
            final Map<DocFacet, Integer> facetLimits = new EnumMap<DocFacet, Integer>(DocFacet.class);
            facetLimits.put(DocFacet.CATEGORY, 30);
            
            // Uses the searcher's own engine, so highlight expansion runs against the same engine
            // that produced the results.
            List<Set<String>> highlightExpandList = HighlightExpandSearcher.getHighlightExpandList(query.getSearchText(), 
            																					   searcher.getSearchEngine());
            final SearchJsonRequest jsonRequest = new SearchJsonRequest(ContentFormatManager.CURRENT_CONTENT_FORMAT, 
            		query, searchResults, facetResults, jsonStrings, facetLimits, 
            		spellCheckRequest.doSpellCheck(resultCount, fRequest.isAlreadySpellChecked()), highlightExpandList);
            // The platform chosen at class load is attached after construction because the
            // constructor takes no platform argument.
            jsonRequest.setThumbnailPlatform(THUMBNAIL_PLATFORM);
            
            responder.handleSearchResults(query, jsonRequest);
        }
        catch (SearchStringParseException ssPE) {
            // An unparsable query is reported with a parse-error entity built from the search text
            // and the exception, with no retry.
            responder.handleError(query, SearchErrorJsonEntity.getParseErrorBuilder(query.getSearchText(), new ProductSearchMessages(), ssPE));
            printSearchExceptionDump(ssPE);
        }
        catch (SearchIndexException ssIE) {
            // On the first index failure, no error reaches the responder from this attempt; the
            // rerun reports instead. This attempt's finally block runs only after the rerun
            // returns, closing this attempt's engine.
            if (normalRetryOnce) {
                fDocConfig.invalidateSearchConfig();
                doSearch(responder, false);
            }
            else {
                // A second index failure in a row is reported to the responder as a missing-index
                // error.
                responder.handleError(query, SearchErrorJsonEntity.getNoIndexErrorBuilder(query.getSearchText(), new ProductSearchMessages()));
                printSearchExceptionDump(ssIE);                
            }
        }
        catch (Exception e) {
            // Any other exception, runtime ones included, is reported as a general error.
            responder.handleError(query, SearchErrorJsonEntity.getGeneralErrorBuilder(query.getSearchText(), new ProductSearchMessages()));
            printSearchExceptionDump(e);
        }
        finally {
            try {
                // Cleanup happens only when a searcher was built; the index is always closed. Failures
                // here are ignored, so they never reach the responder after an outcome was reported.
                try {
                    if (searcher != null) {
                        searcher.cleanup();
                    }
                } finally {
                    searchEngine.closeIndex();
                }
            } catch (SearchException se) {
            } catch (IOException e) {               
            }
            
        }

    }
    
    /**
     * Builds a fresh engine from the request's index and synonym directories, wraps it in a
     * search-engine searcher and then in a nested-facets searcher. The config's product filter is
     * added only when one is set, so a null filter adds nothing.
     */
    private DocSearcher getSearcherForQuery(final DocumentationQuery query) throws SearchStringParseException {
        final DocumentationSet docSet = fDocConfig.getDocumentationSet();
        final SearchEngine searchEngine = DocSearchEngineFactory.createAutoSearchEngine(fRequest.getIndexDirs(), 
                                                                                        fRequest.getPrimarySynonymDirectory(), 
                                                                                        docSet);
        SearchEngineDocSearcher searchEngineSearcher = new SearchEngineDocSearcher(docSet, searchEngine, query);
        DocSearcher searcher = new NestedFacetsDocSearcher(searchEngineSearcher);
        
        final ProductFilter productFilter = fDocConfig.getProductFilter();
        if (productFilter != null) {
            searcher.addProductFilter(productFilter);
        }
        
        return searcher;
    }
    
    /**
     * Prints only while debug tracing is on; otherwise the exception is dropped once the responder
     * has been told.
     */
    private void printSearchExceptionDump(Exception e) {
        if (sIsShowingExceptionDump) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value just stored, which always equals trace.
     */
    public static boolean setDebugTrace(final boolean trace) {
        sIsShowingExceptionDump = trace;
        return sIsShowingExceptionDump;
    }
    
    public static boolean getDebugTrace() {
        return sIsShowingExceptionDump;
    }
    
    /**
     * The Mac check comes first; any host that is neither Mac nor 64-bit Linux, including other
     * Linux builds, falls back to WIN64.
     */
    private static ThumbnailPlatform getThumbnailPlatform() {
        if (PlatformInfo.isMacintosh()) {
            return ThumbnailPlatform.MACI64;
        }
        else if (PlatformInfo.isLinux64()) {
            return ThumbnailPlatform.GLNXA64;
        }
        else {
            return ThumbnailPlatform.WIN64;
        }
    }
}
