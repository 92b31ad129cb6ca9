package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The details pane of a file view: the name and type of the entry shown, and the detail panel
 * its extensions give (a message when there is none, or no entry).
 */
public class DetailViewer {
    private final FileTable fTable;
    private final MJPanel fPanel = new MJPanel(new BorderLayout());
    private final MJLabel fHeader = new MJLabel();
    private FileSystemEntry fFile;

    public DetailViewer(JComponent splitPane, FileTable table, ExplorerSplitPanePrefs prefs) {
        fTable = table;
        fHeader.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        fPanel.add(fHeader, BorderLayout.NORTH);
        setFile(null);
    }

    public JComponent getComponent() {
        return fPanel;
    }

    /** The header of the details, which takes the focus between the table and the details. */
    public JComponent getButton() {
        return fHeader;
    }

    /** A panel that shows only the message, centred. */
    public static JPanel createMessagePanel(String message) {
        MJPanel panel = new MJPanel(new BorderLayout());
        panel.add(new MJLabel(message, SwingConstants.CENTER), BorderLayout.CENTER);
        return panel;
    }

    public FileSystemEntry getFile() {
        return fFile;
    }

    public void setFile(final FileSystemEntry file) {
        fFile = file;
        if (file == null) {
            fHeader.setText(ExplorerResources.getString("detailviewer.header.default"));
            show(createMessagePanel(ExplorerResources.getString("detailviewer.noselection")));
            return;
        }
        Object type = fTable.getDecoration(file, CoreFileDecoration.TYPE_NAME);
        fHeader.setText(file.getName() + (type == null ? "" : "  (" + type + ")"));
        show(createMessagePanel(ExplorerResources.getString("detailviewer.nodetails")));
        fTable.getDecorationAsynchronously(file, CoreFileDecoration.DETAIL_PANEL, panel -> {
            if (file.equals(fFile) && panel != null) {
                show(panel.isScrollBarNeeded() ? new MJScrollPane(panel.getComponent()) : panel.getComponent());
            }
        });
    }

    private void show(JComponent content) {
        BorderLayout layout = (BorderLayout) fPanel.getLayout();
        if (layout.getLayoutComponent(BorderLayout.CENTER) != null) {
            fPanel.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        }
        fPanel.add(content, BorderLayout.CENTER);
        fPanel.revalidate();
        fPanel.repaint();
    }
}
