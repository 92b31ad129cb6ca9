package com.mathworks.toolbox.slproject.project.GUI.searching.widgets.progress;

import com.mathworks.toolbox.slproject.project.searching.Search;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

/**
 * Common logic for determining the text that is rendered when a search is in progress.
 */
public class InProgressResultsReporter extends AbstractSearchResultsReporter {

    public InProgressResultsReporter(final Search<?> search) {
        super(search);
    }

    /**
     * Decorates partial results that are in progress.
     *
     * @return The in-progress message to display about the results.
     */
    @Override
    protected String getNoResultsMessage() {
        // With no results so far the plain progress text is shown. Once any result arrives, the
        // inherited complete message is used while the search is still running.
        return SlProjectResources.getString("projectSearch.ui.progress", fSearchTerm);
    }
}
