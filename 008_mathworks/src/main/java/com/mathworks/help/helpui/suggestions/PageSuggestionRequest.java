/*
 * Fetches further page suggestions of one information type, starting at a given offset, for a
 * "show more" action. retrieveSuggestions splits the search text into words, asks the provider for
 * matches of that type from fStartAt on, and turns them into a group entity. getJsonResponse wraps
 * that entity with type and template fields, while getJavaScriptCallback embeds it in a script
 * call. Both read the base class cache, so the provider is queried once per instance.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.suggestions.PageSuggestionGroupJsonEntity;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.helpsearch.suggestion.PageSuggestion;
import com.mathworks.html.Url;
import com.mathworks.search.SearchException;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;

public class PageSuggestionRequest extends SuggestionRequest {
    /**
     * Doubled apostrophes are literal quotes in MessageFormat, so the facet id and the template
     * name appear as quoted JavaScript strings, while the JSON is inserted raw.
     */
    public static final MessageFormat MORE_PAGES_FORMAT = new MessageFormat("suggestionsObj.displayMoreSuggestions(''{0}'',''pagesuggestion'',{1});");
    private static final int NUM_CHARS = 83;
    
    private final InformationType fType;
    private final String fSearchText;
    /**
     * Index of the first suggestion to return; the builder passes 5, the same count the full
     * request shows per group.
     */
    private final int fStartAt;

    public PageSuggestionRequest(DocConfig<? extends Url> docConfig, InformationType type,
                                 String searchText, int startAt) {
        this(docConfig, getIndexDirs(docConfig), type, searchText, startAt);
    }
    
    public PageSuggestionRequest(DocConfig<? extends Url> docConfig, Collection<File> indexDirs,
                                 InformationType type, String searchText, int startAt) {
        super(docConfig, indexDirs);
        this.fType = type;
        this.fSearchText = searchText;
        this.fStartAt = startAt;
    }

    public JsonEntity getJsonResponse() throws SearchException {
        JsonEntity suggestions = getSuggestions();

        JsonObject result = new JsonObject();
        // These type and template values match the first two arguments of the script callback, so
        // both outputs describe the same group.
        result.addStringProperty("type", fType.getFacetId());
        result.addStringProperty("template", "pagesuggestion");
        result.addJsonProperty("suggestions", suggestions);
        return result;
    }
    
    public Iterable<PageSuggestion> findSuggestions(DocumentationSuggestionProvider suggestionProvider) throws SearchException {
        String[] split = splitSearchText(fSearchText);
        return suggestionProvider.findSuggestions(fType, split, fStartAt);
    }
    
    /**
     * Splits on runs of anything other than letters and decimal digits: "fft2 (matrix)" gives
     * ["fft2", "matrix"]. A leading separator yields an empty first element (" plot" gives ["",
     * "plot"]), while String.split drops trailing empty elements.
     */
    public static String[] splitSearchText(String searchText) {
        return searchText.split("[^\\p{L}\\p{Nd}]+");
    }    
    
    public JsonEntity getSuggestionJson(Iterable<PageSuggestion> pages) {
        return PageSuggestionGroupJsonEntity.moreSuggestions(pages, fType, fSearchText, getStrings(), NUM_CHARS);
    }

    protected JsonEntity retrieveSuggestions(DocumentationSuggestionProvider suggestionProvider) throws SearchException {
        Iterable<PageSuggestion> pages = findSuggestions(suggestionProvider);
        return getSuggestionJson(pages);
    }
    
    public String getJavaScriptCallback() throws SearchException {
        JsonEntity suggestions = getSuggestions();
        Object[] args = { fType.getFacetId(), suggestions.getJsonString() };
        return MORE_PAGES_FORMAT.format(args);
    }
}
