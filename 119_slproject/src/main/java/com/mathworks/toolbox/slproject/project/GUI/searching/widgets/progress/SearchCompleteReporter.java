package com.mathworks.toolbox.slproject.project.GUI.searching.widgets.progress;

import com.mathworks.toolbox.slproject.project.searching.Search;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

/**
 * Common logic for determining the text that is rendered when a search has completed.
 */
public class SearchCompleteReporter extends AbstractSearchResultsReporter
{

    /**
     * This instance's count of the results displayed.
     */
    private final int fNumberOfDisplayedResults;

    /**
     * Constructor.
     *
     * @param search The {@code Search} which contains source data.
     */
    public SearchCompleteReporter(final Search<?> search)
    {
        super(search);
        // This is the filtered list size. It can only differ from the unfiltered count in
        // fNumberOfResults when filters hide results.
        fNumberOfDisplayedResults = search.getFacetChainCollator().getResults().size();
    }

    /**
     * @inheritDoc
     */
    protected String getCompleteMessage()
    {
        // If the number of results is different than the unfiltered value, then there were some filtered results
        if (fNumberOfResults == fNumberOfDisplayedResults) {
            return super.getCompleteMessage();
        }

        // The last argument is the hidden count, the unfiltered minus the displayed results. For
        // example, 7 unfiltered and 7 displayed never reaches here, while 7 and 2 passes 5.
        return SlProjectResources.getString("projectSearch.ui.progress.complete.filtered",
                fNumberOfResults, fSearchTerm, fNumberOfResults - fNumberOfDisplayedResults);
    }

}
