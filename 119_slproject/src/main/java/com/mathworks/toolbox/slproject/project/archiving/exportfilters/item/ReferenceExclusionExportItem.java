/*
 * Export item whose type is "Reference". Its UUID comes from a folder reference, and it carries
 * empty data.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters.item;

import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

public class ReferenceExclusionExportItem implements ExportStrategyItem
{
    public static String TYPE = "Reference";
    private final FolderReference fReference;

    public ReferenceExclusionExportItem(FolderReference reference)
    {
        fReference = reference;
    }

    @Override
    public String getData() {
        return "";
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getUUID() { return fReference.getUUID(); }
}
