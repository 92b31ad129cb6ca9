/*
 * Shows one substring match found in a text file as a node that belongs to its BasicSearchData. It
 * keeps that search data typed for callers and adds a localized prefix to the match location.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.BasicSearchData;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.TextFileSubstringSearchDataMatch;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

/**
 * Instance node for {@link TextFileSubstringSearchDataMatch}, indicates it belongs to a {@link BasicSearchData}
 */
public class TextFileSubstringSearchDataMatchInstanceHierarchicalNode
        extends AbstractSearchDataMatchInstanceHierarchicalNode
{
    private final BasicSearchData fBasicSearchData;

    public TextFileSubstringSearchDataMatchInstanceHierarchicalNode(
            BasicSearchData basicSearchData,
            TextFileSubstringSearchDataMatch textFileSubstringSearchDataMatch
    )
    {
        super( basicSearchData, textFileSubstringSearchDataMatch );
        fBasicSearchData = basicSearchData;
    }

    public BasicSearchData getBasicSearchData() {
        return fBasicSearchData;
    }

    @Override
    protected String formatMatchLocation( final String locationDescription ) {
        // The result is a space, the localized label, another space and then the location, so a
        // location text L yields " <label> L".
        return " " + SlProjectResources.getString( "projectSearch.textFileMatchLocation" ) + " " + locationDescription;
    }
}
