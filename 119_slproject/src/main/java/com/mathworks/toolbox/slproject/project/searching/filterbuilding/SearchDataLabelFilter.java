/*
 * Lets a label selection judge search results. Each SearchData is unwrapped to its File result,
 * and the check is delegated with the project manager context to a LabelFilter built once for the
 * given label. Descriptions are likewise taken from that LabelFilter.
 */
package com.mathworks.toolbox.slproject.project.searching.filterbuilding;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filtering.filters.LabelFilter;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.io.File;

public class SearchDataLabelFilter implements Filter<SearchData<File>, ProjectManager, ProjectException> {
    private final LabelFilter fLabelFilter;

    /**
     * @param label the label to filter by
     */
    public SearchDataLabelFilter(Label label) {
        fLabelFilter = new LabelFilter(label);
    }

    public boolean isApplicable(SearchData<File> o, ProjectManager context) throws ProjectException {
        // Only the result file is checked against the label, so two search hits on the same file
        // always get the same answer.
        return fLabelFilter.isApplicable(o.getResult(), context);
    }

    public String getDescription() {
        return fLabelFilter.getDescription();
    }

    /**
     * The argument is ignored and the call goes to the no-argument overload.
     */
    public String getDescription(Filter<SearchData<File>, ProjectManager, ProjectException> filter) {
        return getDescription();
    }
}
