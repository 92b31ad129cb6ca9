package com.mathworks.toolbox.slproject.project.GUI.searching.widgets.progress;

import com.mathworks.toolbox.slproject.project.searching.Search;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import org.apache.commons.collections15.Factory;

/**
 * Common logic for determining the text that is rendered when a search is in progress or has
 * completed.
 */
abstract class AbstractSearchResultsReporter implements Factory<String> {

    /**
     * This instance's search term.
     */
    protected final String fSearchTerm;

    /**
     * This instance's count of the results.
     */
    protected final int fNumberOfResults;

    /**
     * Constructor.
     *
     * @param search The {@code Search} which contains source data.
     */
    protected AbstractSearchResultsReporter(final Search<?> search) {
        // The term and the unfiltered count are read once here, so the message describes the
        // search as it stood when this reporter was built. Later results do not change it.
        fSearchTerm = search.getStringController().getParameter();
        fNumberOfResults = search.getFacetChainCollator().getUnfilteredResults()
                .size();
    }

    /**
     * Decorates results that have completed.
     *
     * @return The message to display about the results
     */
    protected String getCompleteMessage() {
        return SlProjectResources.getString("projectSearch.ui.progress.complete",
                fNumberOfResults, fSearchTerm);
    }

    /**
     * Decorates a search that has no results.
     *
     * @return The message to display when there are no results
     */
    protected String getNoResultsMessage() {
        return SlProjectResources.getString("projectSearch.ui.progress.complete.noMatches",
                fSearchTerm);
    }

    /**
     * Only zero unfiltered results gives the no-results message. Any other count, even one where
     * every result is filtered out, gives the complete message.
     */
    public String create() {
        final String  result;

        if (fNumberOfResults == 0) {
            result = getNoResultsMessage();
        } else {
            result = getCompleteMessage();
        }

        return result;
    }
}
