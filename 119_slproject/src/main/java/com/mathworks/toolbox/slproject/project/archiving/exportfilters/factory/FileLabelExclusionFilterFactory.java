/*
 * Gathers the UUID of each profile item of type "FileLabel" and builds a filter that removes files
 * carrying any of those labels. generate always returns a filter; with no IDs, that filter removes
 * no files.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters.factory;

import com.mathworks.toolbox.slproject.project.archiving.ExportFilter;
import com.mathworks.toolbox.slproject.project.archiving.ExportFilterFactory;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.FileLabelExclusionFilter;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;

import java.util.ArrayList;
import java.util.Collection;

public class FileLabelExclusionFilterFactory implements ExportFilterFactory {
    private final Collection<String> fLabelIDs = new ArrayList<>();

    @Override
    public void consider(final ExportStrategyItem item) {
        fLabelIDs.add(item.getUUID());
    }

    @Override
    public String getType() {
        return "FileLabel";
    }

    @Override
    public ExportFilter generate() {
        return new FileLabelExclusionFilter(fLabelIDs);
    }
}
