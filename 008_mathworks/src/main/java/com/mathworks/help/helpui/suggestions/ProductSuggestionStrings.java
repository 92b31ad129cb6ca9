/*
 * Supplies the display strings the suggestion JSON entities need. It gives a localized header for
 * each information type, looked up by its label key, and a page link that the documentation root
 * builds from the suggestion's doc set item and path.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.json.suggestions.SuggestionJsonStrings;
import com.mathworks.helpsearch.suggestion.PageSuggestion;
import com.mathworks.html.Url;

class ProductSuggestionStrings implements SuggestionJsonStrings {
    private final DocRoot<? extends Url> fDocRoot;

    ProductSuggestionStrings(DocRoot<? extends Url> docRoot) {
        fDocRoot = docRoot;
    }

    public String getInformationTypeHeader(InformationType informationType) {
        String string = HelpBrowserUtils.getString(informationType.getLabelKey());
        return string;
    }

    public String getPageSuggestionPath(PageSuggestion suggestion) {
        Url p = fDocRoot.buildDocSetItemUrl(suggestion.getDocSetItem(), suggestion.getPath());
        return p.toString();
    }
}
