/*
 * Defines a disposable file search that gives callers its in-project and string facet controllers,
 * its facet chain collator, progress controller, results filter and file count.
 */
package com.mathworks.toolbox.slproject.project.searching;

import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.shared.computils.searching.controller.FacetController;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.slproject.project.searching.filterbuilding.SearchDataResultsFilterContainer;
import com.mathworks.util.Disposable;

import java.util.Collection;

public interface FileSearch extends Disposable {

    FacetController<Boolean> getInProjectController();

    FacetController<String> getStringController();

    FacetChainCollator<SearchData> getFacetChainCollator();

    SearchDataResultsFilterContainer getSearchDataResultsFilter();

    ProgressController getProgressController();

    int getNumberOfFiles();

    /**
     * Returns the controllers whose changes should cause the search results to refresh.
     */
    Collection<FacetController<?>> getRefreshGeneratingControllers();
}
