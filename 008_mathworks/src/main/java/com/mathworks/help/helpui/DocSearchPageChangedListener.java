/*
 * Runs in-product documentation searches when a search results page is shown and pushes the
 * outcome back into that page as JavaScript calls. handleSearchPage reads the query and page
 * number from the page URL on a new thread. It then hands a PageChangedDocSearchRequest to
 * DocSearchHandler, which reports back through the DocSearchResponder methods. Each outcome
 * serializes JSON entities and calls named page functions through executeScript on the
 * HtmlComponent. Results and no-results outcomes also log the query's facets through the DDUX
 * wrapper. The facet label table from the last search with results is kept, so a later faceted
 * search with no hits can repopulate it.
 */
package com.mathworks.help.helpui;

import com.mathworks.help.helpui.ddux.DduxCommandWrapper;
import com.mathworks.help.helpui.search.DocSearchHandler;
import com.mathworks.help.helpui.search.DocSearchRequest;
import com.mathworks.help.helpui.search.DocSearchResponder;
import com.mathworks.help.helpui.search.LocalDocSearchPage;
import com.mathworks.help.helpui.search.ProductSearchMessages;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.JsonString;
import com.mathworks.helpsearch.json.search.FacetDataJsonEntity;
import com.mathworks.helpsearch.json.search.FacetLabelJsonEntity;
import com.mathworks.helpsearch.json.search.HighlightExpandJsonEntity;
import com.mathworks.helpsearch.json.search.NoResultsJsonEntity;
import com.mathworks.helpsearch.json.search.PageDataJsonEntity;
import com.mathworks.helpsearch.json.search.SearchErrorJsonEntity;
import com.mathworks.helpsearch.json.search.SearchJsonRequest;
import com.mathworks.helpsearch.json.search.SearchMessages;
import com.mathworks.helpsearch.json.search.SearchResultListJsonEntity;
import com.mathworks.helpsearch.json.search.SpellCheckResultJsonEntity;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.Url;
import com.mathworks.search.SearchSpellCheck;
import com.mathworks.search.SearchStringParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A listener for doc search pages that use the in-product doc search engine. */
public class DocSearchPageChangedListener extends AbstractDocSearchPageChangedListener implements DocSearchResponder {
    private static final int MAX_RESULTS = Integer.MAX_VALUE;
    /**
     * Results per page; request start positions are computed in multiples of this.
     */
    private static final int NUM_SEARCH_RESULTS = 10;
    private static boolean sIsShowingExceptionDump = false;
    private final HtmlComponent fHtmlComponent;
    private final SearchMessages fSearchMessages = new ProductSearchMessages();
    private final DduxCommandWrapper fDdux;

    /**
     * Holds the facet labels of the latest search with results and starts as an empty object;
     * volatile, so a value written on one thread is seen by a later read on another.
     */
    private volatile JsonEntity fPreviousFacetLookupTableEntity;

    public DocSearchPageChangedListener(HtmlComponent htmlComponent,
                                        AbstractDocConfig<FileUrl, ? extends DocConfigBase> docConfig, DduxCommandWrapper ddux) {
        super(docConfig);
        fHtmlComponent = htmlComponent;
        fPreviousFacetLookupTableEntity = new JsonObject();
        fDdux = ddux;
    }

    @Override
    protected void handleSearchPage(final FileUrl searchPageUrl) {
        // Parsing and searching run off the calling thread, so the page-change notification
        // returns before the search finishes.
        Runnable searchPageParser = new Runnable() {
            @Override
            public void run() {
                LocalDocSearchPage searchPage = LocalDocSearchPage.fromSearchResultsPage(searchPageUrl);

                // A URL that carries an s_tid parameter, whatever its value, is marked as already
                // spell-checked.
                boolean alreadySpellChecked = searchPageUrl.getParameterValue("s_tid") != null;
                PageChangedDocSearchRequest request = new PageChangedDocSearchRequest(searchPage,
                        alreadySpellChecked, getDocConfig().getSearchConfig());

                new DocSearchHandler(getDocConfig(), request).doSearch(DocSearchPageChangedListener.this);
            }
        };

        Thread parserThread = new Thread(searchPageParser);
        // A new thread inherits its creator's context class loader; when that is null, this
        // class's loader is set so code that relies on the context loader can still find classes.
        if (parserThread.getContextClassLoader() == null) {
            parserThread.setContextClassLoader(DocSearchPageChangedListener.class.getClassLoader());
        }
        parserThread.start();
    }


    private void handleDdux(DocumentationQuery query, int resultCount) {
        Map<DocFacet, String> documentationQueryFacetMap = query.getFacets();
        Map<String, String> map = convertFacets(documentationQueryFacetMap);
        // Reports facets by prefix together with the full hit count, not just the hits on the page
        // shown.
        fDdux.logDocSearch(Collections.unmodifiableMap(map), resultCount);
    }

    private void handleDdux(DocumentationQuery query) {
        Map<DocFacet, String> documentationQueryFacetMap = query.getFacets();
        Map<String, String> map = convertFacets(documentationQueryFacetMap);
        // The same facet report without a count, used for searches that found nothing.
        fDdux.logDocSearch(Collections.unmodifiableMap(map));
    }

    // Keys the facet values by each facet's prefix.
    private Map<String, String> convertFacets(Map<DocFacet, String> documentationQueryFacetMap) {
        // LinkedHashMap keeps the query's facet order; if two facets share a prefix, only the
        // later value remains.
        final Map<String, String> map = new LinkedHashMap<String, String>();
        for (Map.Entry<DocFacet, String> mapEntry : documentationQueryFacetMap.entrySet()) {
            map.put(mapEntry.getKey().getFacetPrefix(), mapEntry.getValue());
        }
        return Collections.unmodifiableMap(map);
    }

    @Override
    protected void handleOtherPage(Url otherPage) {
        // Do nothing
    }

    /**
     * Captures one search from the page and the search config; the index directory list is copied
     * at construction.
     */
    private class PageChangedDocSearchRequest implements DocSearchRequest {
        private final DocumentationQuery iDocQuery;
        private final int iStartPosition;

        private final Collection<File> iIndexDirs = new ArrayList<File>();
        private final File iPrimarySynonymDirectory;
        private final boolean iAlreadySpellChecked;

        private PageChangedDocSearchRequest(LocalDocSearchPage searchPage, boolean alreadySpellChecked, InProductSearchConfig searchConfig) {
            iDocQuery = searchPage.getQuery();
            // Page numbers are 1-based, so page 1 starts at 0 and page 3 starts at 20.
            iStartPosition = (searchPage.getPageNum() - 1) * NUM_SEARCH_RESULTS;
            iAlreadySpellChecked = alreadySpellChecked;

            // A null or empty directory list leaves iIndexDirs empty rather than null.
            if (searchConfig.getIndexDirectories() != null
                && !searchConfig.getIndexDirectories().isEmpty()) {
                iIndexDirs.addAll(searchConfig.getIndexDirectories());
            }
            iPrimarySynonymDirectory = searchConfig.getPrimarySynonymDirectory();
        }

        @Override
        public DocumentationQuery getDocumentationQuery() {
            return iDocQuery;
        }

        @Override
        public int getStartPosition() {
            return iStartPosition;
        }

        @Override
        public boolean isAlreadySpellChecked() {
            return iAlreadySpellChecked;
        }

        @Override
        public Collection<File> getIndexDirs() {
            // A read-only view, so the search cannot change the request's directory list.
            return Collections.unmodifiableCollection(iIndexDirs);
        }

        @Override
        public File getPrimarySynonymDirectory() {
            return iPrimarySynonymDirectory;
        }
    }

    @Override
    public void handleSearchResults(DocumentationQuery query, SearchJsonRequest searchJsonRequest) {
        // All entities are built from the same search response before anything is sent to the
        // page.
        SearchResultListJsonEntity resultListJSON = new SearchResultListJsonEntity(searchJsonRequest);
        FacetDataJsonEntity facetData = new FacetDataJsonEntity(searchJsonRequest);
        PageDataJsonEntity pageData = new PageDataJsonEntity(searchJsonRequest);
        FacetLabelJsonEntity facetLabels = new FacetLabelJsonEntity(searchJsonRequest);
        JsonObject spellCheck = populateSpellCheckEntity(searchJsonRequest);
        HighlightExpandJsonEntity highlightExpand = new HighlightExpandJsonEntity(searchJsonRequest);

        //DDUX
        int fullResultCount = resultListJSON.getSearchResults().getFullResultCount();
        handleDdux(query, fullResultCount);

        //Facets
        fPreviousFacetLookupTableEntity = facetLabels;
        // The page receives calls in this order: lookup table, paging data, results, an empty
        // source, facets, spell check, then highlight data.
        sendJsonToJavaScriptFunction("populateLookupTable", facetLabels);

        //Page Navigation
        sendJsonToJavaScriptFunction("populateResultData", pageData);

        //Results
        sendDataToJavaScriptFunction("populateResultsList", resultListJSON, query);

        //Source
        sendJsonToJavaScriptFunction("populateSource", new JsonObject());

        //Refine Bar
        sendJsonToJavaScriptFunction("populateFacets", facetData);

        //Spell Check
        sendJsonToJavaScriptFunction("populateSpellCheck", spellCheck);

        //Highlight Expand
        sendDataToJavaScriptFunction("appendHighlightExpand", highlightExpand, query);
    }

    @Override
    public void handleNoResults(DocumentationQuery query, SearchSpellCheck searchSpellCheck) {
        // The no-results outcome is shown on the page first, then logged without a result count.
        doDisplayNoResults(query, searchSpellCheck);
        handleDdux(query);
    }

    @Override
    public void handleError(DocumentationQuery query, SearchErrorJsonEntity entity) {
        // Errors are only displayed; no DDUX event is logged for them.
        doDisplaySearchError(entity);
    }


    private JsonObject populateSpellCheckEntity(SearchJsonRequest searchJsonRequest) {
        JsonObject spellCheckEntity = new JsonObject();
        // Wraps the spell-check result under a "spellcheck" key, the shape that populateSpellCheck
        // receives on this path.
        spellCheckEntity.addJsonProperty("spellcheck", new SpellCheckResultJsonEntity(fSearchMessages, searchJsonRequest));
        return spellCheckEntity;
    }

    private void sendDataToJavaScriptFunction(String javaScriptFunctionName, JsonEntity jsonObjectFirstArg,
                                              DocumentationQuery secondArgFromUser) {
        // The search text goes through JsonString, so it reaches the script as a JSON string
        // literal, as in name({...},"text");, and not as raw script text.
        JsonString userSearchText = new JsonString(secondArgFromUser.getSearchText());
        String script = String.format("%s(%s,%s);", javaScriptFunctionName, jsonObjectFirstArg.getJsonString(),
                userSearchText.getJsonString());
        fHtmlComponent.executeScript(script);
    }

    private void sendJsonToJavaScriptFunction(String javaScriptFunctionName, JsonEntity jsonObject) {
        // Builds a call such as populateFacets({...}); with the entity's JSON as the only argument
        // and runs it in the component.
        String script = String.format("%s(%s);", javaScriptFunctionName, jsonObject.getJsonString());
        fHtmlComponent.executeScript(script);
    }

    private void sendJsonToJavaScriptFunction(String javaScriptFunctionName, JsonEntity jsonObject,
                                              JsonEntity searchTextArg) {
        String script = String.format("%s(%s,%s);", javaScriptFunctionName, jsonObject.getJsonString(),
                searchTextArg.getJsonString());
        fHtmlComponent.executeScript(script);
    }

    private static void validateSearchText(DocumentationQuery parsedQuery) throws SearchStringParseException {
        if (parsedQuery.getSearchText().isEmpty() && parsedQuery.getFacets().isEmpty()) {
            throw new SearchStringParseException(SearchStringParseException.Type.EMPTY_SEARCH_STRING);
        }
    }

    private void doDisplaySearchError(SearchErrorJsonEntity entity) {
        sendJsonToJavaScriptFunction("displayError", entity);
    }

    private void doDisplayNoResults(DocumentationQuery originalQueryFromUser, SearchSpellCheck spellCheckSuggestion) {
        NoResultsJsonEntity noResultsJsonEntity;

        // With facets, the full query is shown and the last facet label table is resent; without
        // facets, a new query holding only the search text is used.
        if (useFacetLabelsForEmptyResults(originalQueryFromUser)) {
            noResultsJsonEntity = new NoResultsJsonEntity(fSearchMessages, originalQueryFromUser, spellCheckSuggestion);
            sendJsonToJavaScriptFunction("populateLookupTable", fPreviousFacetLookupTableEntity);
        } else {
            // An empty Facetable array gives a query with the same text and no facets.
            DocumentationQuery originalQuery = new DocumentationQuery(originalQueryFromUser.getSearchText(), new Facetable[0]);
            noResultsJsonEntity = new NoResultsJsonEntity(fSearchMessages, originalQuery, spellCheckSuggestion);
        }
        // Set Source
        JsonEntity sourceJson = getSourceJson(originalQueryFromUser);
        sendJsonToJavaScriptFunction("populateNoResults", noResultsJsonEntity, sourceJson);
        // The same no-results entity also fills the spell-check area.
        sendJsonToJavaScriptFunction("populateSpellCheck", noResultsJsonEntity);
    }

    private JsonEntity getSourceJson(DocumentationQuery originalQuery) {
        JsonArray sourceArray = new JsonArray();
        JsonObject sourceWrapper = new JsonObject();
        JsonObject sourceZero = new JsonObject();
        // Builds [{"selectedsource":{"fullresultcount":"0","source":"pl","searchtext":text}}], in
        // which the count is a string and not a number.
        sourceZero.addStringProperty("fullresultcount", "0");
        sourceZero.addStringProperty("source", "pl");
        sourceZero.addStringProperty("searchtext", originalQuery.getSearchText());
        sourceWrapper.addJsonProperty("selectedsource", sourceZero);
        sourceArray.addEntity(sourceWrapper);
        return sourceArray;
    }

    private boolean useFacetLabelsForEmptyResults(DocumentationQuery originalQueryFromUser) {
        // Any facet in the query, even when the text is empty, selects the facet-label path.
        return !originalQueryFromUser.getFacets().isEmpty();
    }
}
