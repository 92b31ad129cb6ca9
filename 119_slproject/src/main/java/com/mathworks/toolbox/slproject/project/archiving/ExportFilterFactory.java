package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;

/**
 * Builds one kind of {@link ExportFilter} from the items of an export profile that have its type.
 */
public interface ExportFilterFactory {
    String getType();

    void consider(ExportStrategyItem item);

    /**
     * Returns the filter for the items considered so far, or null when none is needed.
     */
    ExportFilter generate();
}
