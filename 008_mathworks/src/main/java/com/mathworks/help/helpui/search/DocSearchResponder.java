/*
 * Receives the outcome of a documentation search: a JSON result request, a spell-check result when
 * nothing matched, or an error entity, each together with the query that produced it.
 */
package com.mathworks.help.helpui.search;

import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.json.search.SearchErrorJsonEntity;
import com.mathworks.helpsearch.json.search.SearchJsonRequest;
import com.mathworks.search.SearchSpellCheck;

public interface DocSearchResponder {

    public void handleSearchResults(final DocumentationQuery query, final SearchJsonRequest jsonRequest);
    public void handleNoResults(final DocumentationQuery query, final SearchSpellCheck spellCheck);
    public void handleError(final DocumentationQuery query, final SearchErrorJsonEntity searchErrorEntity);

}
