/*
 * Export item whose type is "FileLabel". It is built either from a label, using the label's UUID
 * and its category's UUID, or by copying a stored item.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters.item;

import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

public class FileLabelExclusionExportItem extends LabelBasedExportItem
{
    public static final String TYPE = "FileLabel";

    public FileLabelExclusionExportItem(Label label)
    {
        super(label);
    }

    /**
     * The source item's data is taken as the category UUID, because getData in the base class
     * returns that value.
     */
    public FileLabelExclusionExportItem(ExportStrategyItem item)
    {
        super(item);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
