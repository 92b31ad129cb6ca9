package com.mathworks.mlwidgets.explorer;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * The upper part of the file browser's split pane: the file list, and above it a line that tells
 * of the folder's source control, shown only while the folder is under source control.
 */
public class SplitPaneTop extends MJPanel {
    private final MJLabel fSourceControlLine = new MJLabel();

    public SplitPaneTop(JComponent content) {
        super(new BorderLayout());
        fSourceControlLine.setName("SourceControlLine");
        fSourceControlLine.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        fSourceControlLine.setVisible(false);
        add(fSourceControlLine, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
    }

    /** Shows the line with the text, or hides it for null. */
    public void setSourceControlText(String text) {
        fSourceControlLine.setText(text);
        fSourceControlLine.setVisible(text != null);
        revalidate();
    }
}
