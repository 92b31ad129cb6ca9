/*
 * Builds the message shown when a search finishes and facet filters may be hiding some matches.
 * When the displayed count differs from the unfiltered count, the message also reports how many
 * matches were filtered out.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets.progress;

import com.mathworks.toolbox.slproject.project.searching.Search;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class FilterAppliedResultsReporter extends AbstractSearchResultsReporter
{
    private final int fNumberOfDisplayedResults;

    public FilterAppliedResultsReporter(final Search<?> search)
    {
        super(search);
        fNumberOfDisplayedResults = search.getFacetChainCollator().getResults().size();
    }

    protected String getCompleteMessage()
    {
        // If the number of results is different than the unfiltered value, then there were some filtered results
        if (fNumberOfResults == fNumberOfDisplayedResults) {
            return super.getCompleteMessage();
        }

        // For example, 10 unfiltered and 7 displayed results pass 10, the search term and 3 to the
        // filtered message.
        return SlProjectResources.getString("projectSearch.ui.progress.complete.filtered",
                fNumberOfResults, fSearchTerm, fNumberOfResults - fNumberOfDisplayedResults);
    }
}
