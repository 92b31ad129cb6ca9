/*
 * Produces each file-system entry's tooltip for one group-table column by handing the entry to a
 * converter supplied at construction; the base class gathers these tooltips into display effects.
 */
package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.Converter;

public class FileSystemEntryToolTipAffordance extends ToolTipAffordance<FileSystemEntry> {

    private final Converter<FileSystemEntry, String> fConverter;

    public FileSystemEntryToolTipAffordance(
            final String columnKey,
            final Converter<FileSystemEntry, String> toolTipConverter) {
        super(columnKey);
        fConverter = toolTipConverter;
    }

    @Override
    protected String getToolTip(final FileSystemEntry entry) {
        return fConverter.convert(entry);
    }
}
