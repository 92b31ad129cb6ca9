package com.mathworks.toolbox.coder.screener;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJLabel;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A file of a screener report, named as a link (with the count of its offenses where one is
 * given): a click opens the file in the editor at the line given.
 */
public final class ScreenerFileWidget {
    private final MJLabel fLabel;

    public ScreenerFileWidget(final File file, final int line) {
        this(file, line, (Icon) null);
    }

    public ScreenerFileWidget(final File file, final int line, final Icon icon) {
        this(file, file.getName(), line, icon);
    }

    public ScreenerFileWidget(final File file, final int count, final int line) {
        this(file, file.getName() + " (" + count + ")", line, null);
    }

    private ScreenerFileWidget(final File file, final String text, final int line, final Icon icon) {
        fLabel = new MJLabel("<html><a href=\"\">" + text + "</a></html>");
        fLabel.setIcon(icon);
        fLabel.setToolTipText(file.getAbsolutePath());
        fLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        fLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                MLEditorServices.getEditorApplication().openEditor(file).goToLine(line, false);
            }
        });
    }

    public JComponent getComponent() {
        return fLabel;
    }
}
