/*
 * Base for one suggestion query: it holds the documentation configuration and index directories,
 * opens a search-backed suggestion provider on demand, and caches the JSON that a subclass's
 * retrieveSuggestions produces. Subclasses call getSuggestions from getJsonResponse or
 * getJavaScriptCallback. The first call builds a search engine over the index directories,
 * filtered by product, then runs the retrieval and closes the provider; later calls reuse the
 * stored result.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.suggestions.SuggestionJsonStrings;
import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.helpsearch.suggestion.SearchEngineSuggestionProvider;
import com.mathworks.html.Url;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public abstract class SuggestionRequest {
    private final DocConfig<? extends Url> fDocConfig;
    /**
     * Holds its own copy of the directories passed in; a null or empty argument leaves it empty
     * rather than null.
     */
    private final Collection<File> fIndexDirs = new ArrayList<File>();
    /**
     * Stays null until the first retrieval; if retrieveSuggestions returns null, the next call
     * searches again.
     */
    private JsonEntity fJsonResponse;
    
    SuggestionRequest(DocConfig<? extends Url> docConfig) {
        this(docConfig, getIndexDirs(docConfig));
    }
    
    SuggestionRequest(DocConfig<? extends Url> docConfig, Collection<File> indexDirs) {
        this.fDocConfig = docConfig;
        if (indexDirs != null && !indexDirs.isEmpty()) {
            fIndexDirs.addAll(indexDirs);
        }
    }
    
    /**
     * Returns null when either the configuration or its search configuration is null; the
     * constructor then keeps an empty list.
     */
    protected static Collection<File> getIndexDirs(DocConfig<? extends Url> docConfig) {
        if (docConfig != null && docConfig.getSearchConfig() != null) {
             return docConfig.getSearchConfig().getIndexDirectories();
        }
        return null;
    }

    protected final JsonEntity getSuggestions() throws SearchException {
        if (fJsonResponse == null) {
            doRetrieval();
        }
        return fJsonResponse;
    }
    
    private void doRetrieval() throws SearchException {
        try {
            // try-with-resources closes the provider as soon as retrieval returns or throws, so no
            // provider outlives one retrieval.
            try (DocumentationSuggestionProvider p = newSuggestionProvider()) {
                fJsonResponse = retrieveSuggestions(p);
            }
        }
        catch (IOException e) {
            // An IOException from creating or closing the provider surfaces as SearchException,
            // the only checked type callers handle.
            throw new SearchException(e);
        }
    }

    protected abstract JsonEntity retrieveSuggestions(DocumentationSuggestionProvider suggestionProvider) throws SearchException;
    
    public abstract String getJavaScriptCallback() throws SearchException;
    
    public abstract JsonEntity getJsonResponse() throws SearchException;
    
    private DocumentationSuggestionProvider newSuggestionProvider() throws IOException {
        DocumentationSet set = fDocConfig.getDocumentationSet();
        ProductFilter productFilter = fDocConfig.getProductFilter();
        // Suggestions are matched against the body field and limited by the product filter's
        // expression on the product field.
        SearchEngine engine = DocSearchEngineFactory.createSearchEngine(fIndexDirs, set);
        DocumentationSearchField bodyField = DocumentationSearchField.BODY;
        DocCenterItemResolver itemResolver = new DocCenterItemResolver(set);
        return new SearchEngineSuggestionProvider(engine, bodyField, itemResolver,
                productFilter.getSearchExpressionFilter(DocumentationSearchField.PRODUCT));
    }
    
    protected SuggestionJsonStrings getStrings() {
        return new ProductSuggestionStrings(fDocConfig.getDocRoot());
    }

}
