/*
 * Export item whose type is "IncludeFilesWithLabel". It is built from a label's UUID and category
 * UUID, or copied from a stored item's UUID and data.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters.item;

import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

public class FileLabelInclusionExportItem extends LabelBasedExportItem
{
    public static final String TYPE = "IncludeFilesWithLabel";

    public FileLabelInclusionExportItem(Label label)
    {
        super(label);
    }

    /**
     * Copying from a stored item works only if that item's data holds the category UUID, as
     * written by the base class.
     */
    public FileLabelInclusionExportItem(ExportStrategyItem item)
    {
        super(item);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
