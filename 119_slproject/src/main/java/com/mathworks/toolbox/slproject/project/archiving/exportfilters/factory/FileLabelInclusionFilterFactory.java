/*
 * Gathers the UUIDs of items of type "IncludeFilesWithLabel" for a filter that keeps only the
 * files carrying one of those labels.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters.factory;

import com.mathworks.toolbox.slproject.project.archiving.ExportFilter;
import com.mathworks.toolbox.slproject.project.archiving.ExportFilterFactory;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.FileLabelInclusionFilter;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;

import java.util.ArrayList;
import java.util.Collection;

public class FileLabelInclusionFilterFactory implements ExportFilterFactory {
    private final Collection<String> fLabelIDs = new ArrayList<>();

    @Override
    public void consider(final ExportStrategyItem item) {
        fLabelIDs.add(item.getUUID());
    }

    @Override
    public String getType() {
        return "IncludeFilesWithLabel";
    }

    @Override
    public ExportFilter generate() {
        // Returns null when there are no IDs, and the generator drops that result. An inclusion
        // filter built from an empty set would remove every file.
        return fLabelIDs.isEmpty() ? null : new FileLabelInclusionFilter(fLabelIDs);
    }
}
