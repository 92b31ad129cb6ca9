/*
 * Builds the initial suggestion set: grouped page suggestions for several information types plus
 * word suggestions, returned either as a JSON entity or as a script call. retrieveSuggestions runs
 * on a provider opened by the base class and asks one FullSuggestionFinder for both page and word
 * results. It wraps them with localized strings and the "more" label. getJavaScriptCallback and
 * getJsonResponse both go through the base class cache, so one instance runs at most one search.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.suggestions.FullSuggestionJsonEntity;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.helpsearch.suggestion.FullSuggestionFinder;
import com.mathworks.html.Url;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchSuggestions;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.ResourceBundle;

public class FullSuggestionRequest extends SuggestionRequest {
    public static final int NUM_CHARS = 83;
    /**
     * {0} is replaced by the raw JSON text with no quoting, giving for example
     * suggestionsObj.displaySuggestions({...});
     */
    public static final MessageFormat FULL_SUGGESTIONS_FORMAT = new MessageFormat("suggestionsObj.displaySuggestions({0});");
    
    /**
     * Loaded when the class initializes; a missing bundle or key fails with
     * MissingResourceException.
     */
    private static ResourceBundle browserResourceBundle = ResourceBundle.getBundle("com.mathworks.help.helpui.resources.RES_HelpBrowser");
    
    private final String fSearchText;
    private final Collection<InformationType> fTypes;
    /**
     * Upper bound on page suggestions per information type, handed to the finder; the builder
     * passes 5.
     */
    private final int fMaxPerGroup;
    
    public FullSuggestionRequest(DocConfig<? extends Url> docConfig, String searchText, Collection<InformationType> types, int maxPerGroup) {
        this(docConfig, getIndexDirs(docConfig), searchText, types, maxPerGroup);
    }
    
    public FullSuggestionRequest(DocConfig<? extends Url> docConfig, Collection<File> indexDirs, String searchText, Collection<InformationType> types, int maxPerGroup) {
        super(docConfig, indexDirs);
        this.fSearchText = searchText;
        // EnumSet.copyOf detaches the set from the caller's collection, and throws
        // IllegalArgumentException for an empty collection that is not itself an EnumSet.
        this.fTypes = EnumSet.copyOf(types);
        this.fMaxPerGroup = maxPerGroup;
    }

    protected FullSuggestionFinder createSuggestionFinder(DocumentationSuggestionProvider suggestionProvider) {
        return new FullSuggestionFinder(suggestionProvider, fTypes, fSearchText, fMaxPerGroup);
    }

    public JsonEntity retrieveSuggestions(DocumentationSuggestionProvider suggestionProvider) throws SearchException {
        FullSuggestionFinder finder = createSuggestionFinder(suggestionProvider);
        Map pageSuggestions = finder.getPageSuggestions();
        SearchSuggestions wordSuggestions = finder.getWordSuggestions();
        return new FullSuggestionJsonEntity(pageSuggestions, wordSuggestions, fSearchText, getStrings(), NUM_CHARS,
            browserResourceBundle.getString("helpbrowser.search.suggestion.more"));
    }

    public String getJavaScriptCallback() throws SearchException {
        JsonEntity suggestions = getSuggestions();
        Object[] args = { suggestions.getJsonString() };
        return FULL_SUGGESTIONS_FORMAT.format(args);
    }

    public JsonEntity getJsonResponse() throws SearchException {
        return getSuggestions();
    }
}
