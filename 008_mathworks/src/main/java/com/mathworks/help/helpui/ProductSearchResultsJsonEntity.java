/*
 * Extends the base search-results JSON with one string property per search-source entry, plus a
 * fullresultcount holding the full result count as a decimal string.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.search.SearchJsonRequest;
import com.mathworks.helpsearch.json.search.SearchMessages;
import com.mathworks.helpsearch.json.search.SearchResultsJsonEntity;

import java.util.HashMap;
import java.util.Map;

public class ProductSearchResultsJsonEntity extends SearchResultsJsonEntity {

    private final Map<String, ProductSearchSourceType> fSearchSourceMap = new HashMap<>();
    private final String fFullResultCount;

    public ProductSearchResultsJsonEntity(SearchJsonRequest searchJsonRequest,
                                          SearchMessages messages,
                                          Map<String, ProductSearchSourceType> searchSourceMap) {
        super(searchJsonRequest, messages);
        fSearchSourceMap.putAll(searchSourceMap);
        // Read once, after the superclass constructor has run, so the count is fixed for the
        // lifetime of this entity.
        fFullResultCount = String.valueOf(getResultsListEntity().getSearchResults().getFullResultCount());
    }

    @Override
    protected void populateJsonObject(JsonObject jsonObject) {
        super.populateJsonObject(jsonObject);
        // The sources come from a HashMap, so their properties are added in no fixed order.
        for (Map.Entry<String, ProductSearchSourceType> entry : fSearchSourceMap.entrySet()) {
            jsonObject.addStringProperty(entry.getKey(), entry.getValue().getIdentifier());
        }
        jsonObject.addStringProperty("fullresultcount", fFullResultCount);
    }
}
