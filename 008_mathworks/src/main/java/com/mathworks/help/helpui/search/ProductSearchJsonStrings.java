/*
 * Supplies the localized labels, page summaries and help-location links that the search JSON
 * builder places in results. Text comes from the help browser's string resources and is filled in
 * with MessageFormat wherever a value must be inserted. Links are built from the doc root given to
 * the constructor.
 */
package com.mathworks.help.helpui.search;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.helpsearch.json.search.SearchJsonStrings;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Locale;

public class ProductSearchJsonStrings implements SearchJsonStrings {

    private final DocRoot<? extends Url> fDocRoot;
    
    public ProductSearchJsonStrings(final DocRoot<? extends Url> docRoot) {
        fDocRoot = docRoot;
    }
    
    @Override
    public String getFacetHeaderLabel(DocFacet facet) {
        String fmt = HelpBrowserUtils.getString("helpbrowser.seachresults.facettitle");
        // The English locale keeps the resource key stable on hosts whose default locale changes
        // letter case differently; for example, a CATEGORY facet looks up
        // "helpbrowser.seachresults.facet.category".
        String facetTypeLabel = facet.toString().toLowerCase(Locale.ENGLISH);
        facetTypeLabel = HelpBrowserUtils.getString("helpbrowser.seachresults.facet." + facetTypeLabel);
        return MessageFormat.format(fmt, facetTypeLabel);
    }

    @Override
    public String getFacetLabel(Facetable facetable) {
        // Double dispatch: the facetable calls back into the visitor, which picks the label for
        // its concrete kind before getMessage reads it.
        final FacetLabelVisitor visitor = new FacetLabelVisitor();
        facetable.accept(visitor);
        return visitor.getMessage();
    }
    
    @Override
    public String getResultPageText(int startIndex, int lastIndex, int totalNumResults) {
        String pageFmt = HelpBrowserUtils.getString("helpbrowser.seachresults.summary");
        // The three numbers fill placeholders {0}, {1} and {2} of the summary pattern in that
        // order; MessageFormat applies locale grouping, so 1234 appears as "1,234" in an English
        // locale.
        return MessageFormat.format(pageFmt, startIndex, lastIndex, totalNumResults);
    }

    @Override
    public String getHelpLocationString(HelpLocation location) {
        final UrlBuilder urlBuilder = fDocRoot.buildHelpLocationUrl(location).toUrlBuilder();
        // Clearing the parameters and the target leaves only the bare location URL in the returned
        // string.
        urlBuilder.setParameters(Collections.emptyMap());
        urlBuilder.setTarget(null);
        return urlBuilder.toString();
    }

    @Override
    public String getDocumentationString() {
        return HelpBrowserUtils.getString("helpbrowser.searchresults.documentation_label");
    }

    @Override
    public String getExamplesString() {
        return HelpBrowserUtils.getString("helpbrowser.searchresults.examples_label");
    }

    @Override
    public String getSearchTextDesc(final String searchText) {
        final String fmt = HelpBrowserUtils.getString("helpbrowser.seachresults.searchtext");
        return MessageFormat.format(fmt, searchText);
    }
    
    @Override
    public String getRequiredProductsLabel() {
        return HelpBrowserUtils.getString("helpbrowser.searchresults.required_products_label");
    }
}
