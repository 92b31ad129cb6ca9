package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.widgets.grouptable.VerticalAttribute;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.ChangeListener;

/** The description of a file (the first comment line of a script, say), shown under its name. */
public class DescriptionAttribute implements VerticalAttribute<FileSystemEntry> {
    private final FileSystemExpansionProvider fProvider;

    public DescriptionAttribute(FileSystemExpansionProvider provider) {
        fProvider = provider;
    }

    public String getKey() {
        return "description";
    }

    public String getName() {
        return "Description";
    }

    public String getText(FileSystemEntry entry) {
        String text = fProvider.getDecoration(entry, CoreFileDecoration.DESCRIPTION);
        return text == null ? "" : text;
    }

    public Color getForegroundColor() {
        return Color.GRAY;
    }

    public Font getFont() {
        return null;
    }

    public boolean shouldShowWhenCollapsed(FileSystemEntry entry) {
        return !entry.isFolder();
    }

    public boolean shouldShowInColumnWhenWide() {
        return true;
    }

    /** The text follows the entry; nothing else changes how it shows. */
    public void addDisplayChangeListener(ChangeListener listener) {
    }

    public void removeDisplayChangeListener(ChangeListener listener) {
    }
}
