/*
 * Shows one file's text read-only in a syntax-highlighted pane. The pane is set up once in the
 * constructor. Each displayFile call empties the outer panel and puts the scroll pane back only
 * after the file's text has loaded. A failed read therefore leaves the viewer blank.
 */
package com.mathworks.toolbox.coder.toolstrip;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;

public final class CodeViewer
{

    /**
     * Read-only text pane, registered for the MLanguage MIME type so its content is highlighted.
     */
    private final SyntaxTextPane fMatlabTextPane;
    private final MJScrollPane fMatlabTextPaneScroller;
    /**
     * Outer panel handed to callers; its only possible child is the scroll pane, added by
     * displayFile.
     */
    private final MJPanel fComponent;

    public CodeViewer()
    {
        fComponent = new MJPanel(new BorderLayout(0, 0));

        fMatlabTextPane = new SyntaxTextPane();
        fMatlabTextPane.setEditable(false);

        // The kit reports the same MIME type the pane is registered and set to below, so the kit
        // and the pane agree on the content type.
        final MKit kit = new MKit() {
            @Override
            public String getContentType()
            {
                return MLanguage.INSTANCE.getMimeType();
            }
        };
        // The kit is registered before the content type is set, so setting the type can find this
        // kit.
        fMatlabTextPane.registerEditorKit(MLanguage.INSTANCE.getMimeType(), kit);
        fMatlabTextPane.setContentType(MLanguage.INSTANCE.getMimeType());   // Set content type of pane
        fMatlabTextPane.setSyntaxHighlightingEnabled(MLanguage.INSTANCE, true);

        fMatlabTextPane.setShowLineNumbers(false, false);
        fMatlabTextPane.setContextMenuEnabled(true, false);
        fMatlabTextPane.setShowRightMargin(false, false);
        // The scroll pane is not added to fComponent here, so the viewer stays empty until a file
        // loads.
        fMatlabTextPaneScroller = new MJScrollPane(fMatlabTextPane);
    }

    public JComponent getComponent()
    {
        return fComponent;
    }

    public void displayFile(final File file)
    {
        // A null file skips all changes, so whatever was shown before stays shown.
        if (file != null) {
            fComponent.removeAll();
            fMatlabTextPane.setCaretPosition(0);    // reset selection to the beginning of the text
            try {
                fMatlabTextPane.setText(FileSystemUtils.readText(RealFileSystem.getInstance().getEntry(new FileLocation(file))));
                // Moves the caret back to the start after the new text is in, so the view opens at
                // the first line.
                fMatlabTextPane.setCaretPosition(0);
                fComponent.add(fMatlabTextPaneScroller, BorderLayout.CENTER);
            } catch (IOException ie) {
                // Unreadable file: leave the viewer empty
            }
        }
        // Runs on every path, including null and failed reads, so removals and additions are laid
        // out and drawn.
        fComponent.revalidate();
        fComponent.repaint();
    }
}
