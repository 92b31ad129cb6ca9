/*
 * Export item whose type is "Label". It holds a label's UUID and category UUID, taken directly
 * from a label or copied from a stored item.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters.item;

import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

public class LabelExclusionExportItem extends LabelBasedExportItem
{
    public static final String TYPE = "Label";

    public LabelExclusionExportItem(Label label)
    {
        super(label);
    }

    /**
     * Rebuilds from a stored item, taking its UUID and treating its data as the category UUID.
     */
    public LabelExclusionExportItem(ExportStrategyItem item)
    {
        super(item);
    }

    @Override
    public String getType() { return TYPE; }
}
