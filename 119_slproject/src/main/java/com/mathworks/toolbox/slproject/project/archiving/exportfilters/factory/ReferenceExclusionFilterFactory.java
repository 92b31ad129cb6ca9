/*
 * Gathers the UUIDs of items whose type matches ReferenceExclusionExportItem.TYPE. It builds a
 * filter that removes those project references and then excludes their roots from the hierarchy.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters.factory;

import com.mathworks.toolbox.slproject.project.archiving.ExportFilter;
import com.mathworks.toolbox.slproject.project.archiving.ExportFilterFactory;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.ReferenceExportFilter;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.item.ReferenceExclusionExportItem;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;

import java.util.ArrayList;
import java.util.Collection;

public class ReferenceExclusionFilterFactory implements ExportFilterFactory {
    private final Collection<String> fReferenceUUIDs = new ArrayList<>();

    @Override
    public void consider(ExportStrategyItem item) {
        fReferenceUUIDs.add(item.getUUID());
    }

    @Override
    public String getType() {
        return ReferenceExclusionExportItem.TYPE;
    }

    @Override
    public ExportFilter generate() {
        // Passes a copy of the list, which the filter copies again into a set. A filter is
        // returned even with no UUIDs, and its modify then removes no references.
        return new ReferenceExportFilter(new ArrayList<>(fReferenceUUIDs));
    }
}
