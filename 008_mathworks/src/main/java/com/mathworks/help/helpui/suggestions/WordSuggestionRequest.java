/*
 * Returns the word suggestions past a start index for a "show more" action on the word group.
 * retrieveSuggestions fetches every word suggestion for the text and keeps those from fStartAt on,
 * building a group entity. getJsonResponse wraps that entity with fixed type and template values,
 * and getJavaScriptCallback embeds it in a script call; both go through the base class cache.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.suggestions.WordSuggestionGroupJsonEntity;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.html.Url;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchHighlight;
import com.mathworks.search.SearchSuggestions;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

public class WordSuggestionRequest extends SuggestionRequest {
    /**
     * Only {0} is substituted, with raw JSON; the doubled apostrophes print as single quotes
     * around the fixed names.
     */
    public static final MessageFormat MORE_WORDS_FORMAT = new MessageFormat("suggestionsObj.displayMoreSuggestions(''word'',''wordsuggestion'',{0});");
    private final String fSearchText;
    private final int fStartAt;
    
    public WordSuggestionRequest(DocConfig<? extends Url> docConfig, String searchText, int startAt) {
        this(docConfig, getIndexDirs(docConfig), searchText, startAt);
    }
    
    public WordSuggestionRequest(DocConfig<? extends Url> docConfig, Collection<File> indexDirs, String searchText, int startAt) {
        super(docConfig, indexDirs);
        this.fSearchText = searchText;
        this.fStartAt = startAt;
    }

    public JsonEntity getJsonResponse() throws SearchException {
        JsonEntity suggestions = getSuggestions();
        
        JsonObject result = new JsonObject();
        result.addStringProperty("type", "word");
        result.addStringProperty("template", "wordsuggestion");
        result.addJsonProperty("suggestions", suggestions);
        return result;
    }

    public List<SearchHighlight> getWordSuggestions(DocumentationSuggestionProvider suggestionProvider) throws SearchException {
        // Integer.MAX_VALUE requests all suggestions, so the slice can start at any offset.
        SearchSuggestions allSuggestions = suggestionProvider.findWordSuggestions(fSearchText, Integer.MAX_VALUE);
        // Keeps indexes fStartAt up to getTotal minus one: with 12 in total and fStartAt 5, that
        // is items 5 through 11, seven in all. subList throws IndexOutOfBoundsException if
        // fStartAt exceeds the total or the total exceeds the list size.
        return allSuggestions.getSuggestions().subList(fStartAt, allSuggestions.getTotal());
    }
    
    /**
     * Overloads the base getSuggestions by parameter; this one only builds the entity and never
     * touches the cache.
     */
    public JsonEntity getSuggestions(Iterable<SearchHighlight> allSuggestions) {
        return new WordSuggestionGroupJsonEntity(fSearchText, allSuggestions, 0);
    }
    
    protected JsonEntity retrieveSuggestions(DocumentationSuggestionProvider suggestionProvider) throws SearchException {
        Iterable<SearchHighlight> suggestions = getWordSuggestions(suggestionProvider);
        return getSuggestions(suggestions);
    }
    
    public String getJavaScriptCallback() throws SearchException {
        JsonEntity suggestions = getSuggestions();
        Object[] args = { suggestions.getJsonString() };
        return MORE_WORDS_FORMAT.format(args);
    }
    
}
