package com.mathworks.deployment.model;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/* Stand-in for the host's deployment framework (not in any part): shows a file set's entry by its file's name,
 * with the full path as its tool tip, and the given text where there is no file. */
public class FilesetListRenderer extends DefaultListCellRenderer {
    private final String fEmptyText;

    public FilesetListRenderer(String emptyText) {
        fEmptyText = emptyText;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        super.getListCellRendererComponent(list, value, index, selected, focus);
        if (value instanceof File) {
            setText(((File) value).getName());
            setToolTipText(((File) value).getAbsolutePath());
        } else if (value == null) {
            setText(fEmptyText);
        }
        return this;
    }
}
