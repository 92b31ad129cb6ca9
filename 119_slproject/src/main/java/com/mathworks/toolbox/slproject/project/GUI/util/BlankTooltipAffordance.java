/*
 * Supplies an empty tooltip for each entry in one group-table column by returning an empty string
 * from the base class's per-entry tooltip hook.
 */
package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

public class BlankTooltipAffordance extends ToolTipAffordance<FileSystemEntry> {

    public BlankTooltipAffordance(String columnKey) {
        super(columnKey);
    }

    @Override
    protected String getToolTip(FileSystemEntry entry) {
        // removes the default tooltip for grouptable column
        return "";
    }
}
