/*
 * Gathers the UUIDs of items of type "Label" into a filter that deletes those labels from the
 * project, along with any category left empty.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters.factory;

import com.mathworks.toolbox.slproject.project.archiving.ExportFilter;
import com.mathworks.toolbox.slproject.project.archiving.ExportFilterFactory;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.LabelExclusionFilter;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;

import java.util.ArrayList;
import java.util.Collection;

public class LabelExclusionFilterFactor implements ExportFilterFactory {
    private final Collection<String> fLabelIDs = new ArrayList<>();

    @Override
    public void consider(final ExportStrategyItem item) {
        fLabelIDs.add(item.getUUID());
    }

    @Override
    public String getType() {
        return "Label";
    }

    /**
     * Always returns a filter; with no IDs it deletes nothing.
     */
    @Override
    public ExportFilter generate() {
        return new LabelExclusionFilter(fLabelIDs);
    }
}
