/*
 * Builds the JSON for a search that found nothing, extending the base no-results entity with one
 * string property per search-source entry and a fullresultcount that is always "0".
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.search.NoResultsJsonEntity;
import com.mathworks.helpsearch.json.search.SearchMessages;
import com.mathworks.search.SearchSpellCheck;

import java.util.HashMap;
import java.util.Map;

public class ProductNoResultsJsonEntity extends NoResultsJsonEntity {

    /**
     * Copied from the caller's map at construction, so later changes to that map are not seen
     * here.
     */
    private final Map<String, ProductSearchSourceType> fSearchSourceMap = new HashMap<>();
    private final String fFullResultCount;

    public ProductNoResultsJsonEntity(SearchMessages messages,
                                      DocumentationQuery query,
                                      SearchSpellCheck spellCheck,
                                      Map<String, ProductSearchSourceType> productSearchSourceMap) {
        super(messages, query, spellCheck);
        fSearchSourceMap.putAll(productSearchSourceMap);
        fFullResultCount = String.valueOf(0);
    }

    @Override
    protected void populateJsonObject(JsonObject jsonObject) {
        super.populateJsonObject(jsonObject);
        for (Map.Entry<String, ProductSearchSourceType> entry : fSearchSourceMap.entrySet()) {
            // Each map key becomes a property name whose value is the source's short identifier,
            // for example "mw" or "3p".
            jsonObject.addStringProperty(entry.getKey(), entry.getValue().getIdentifier());
        }
        jsonObject.addStringProperty("fullresultcount", fFullResultCount);
    }
}
