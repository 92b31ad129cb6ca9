/*
 * Common base for label export items. It keeps a label UUID and that label's category UUID, and
 * reports the category UUID as the item's data. Because of this, an item read back from storage
 * can be passed to a subclass constructor to rebuild it. Subclasses supply only the type.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters.item;

import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

public abstract class LabelBasedExportItem implements ExportStrategyItem
{
    private final String fUUId;
    private final String fCategoryUuid;

    /**
     * Both public constructors end here, so every instance holds exactly these two strings.
     */
    private LabelBasedExportItem(String UUID, String categoryuuid)
    {
        fUUId = UUID;
        fCategoryUuid = categoryuuid;
    }

    public LabelBasedExportItem(Label label)
    {
        this(label.getUUID(), label.getCategory().getUUID());
    }

    public LabelBasedExportItem(ExportStrategyItem item)
    {
        // The stored item's data is read back as the category UUID, which mirrors getData.
        this(item.getUUID(), item.getData());
    }

    @Override
    public String getData() {
        return fCategoryUuid;
    }

    @Override
    public String getUUID() {
        return fUUId;
    }

    public String getCategoryUUID() { return fCategoryUuid; }
}
