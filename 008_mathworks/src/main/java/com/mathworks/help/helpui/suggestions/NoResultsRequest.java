/*
 * Answers when no search index directories exist. Its public methods never trigger a search: they
 * return an empty JSON object and an empty script, so nothing runs in the browser view.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.html.Url;
import com.mathworks.search.SearchException;

public class NoResultsRequest extends SuggestionRequest {
    /**
     * Package-private, so only code in this package, such as SuggestionRequestBuilder, creates it.
     */
    NoResultsRequest(DocConfig<? extends Url> docConfig) {
        super(docConfig);
    }

    @Override
    protected JsonEntity retrieveSuggestions(DocumentationSuggestionProvider suggestionProvider) throws SearchException {
        return new JsonObject();
    }

    @Override
    public String getJavaScriptCallback() throws SearchException {
        return "";
    }

    @Override
    public JsonEntity getJsonResponse() throws SearchException {
        return new JsonObject();
    }
}
