/*
 * Hosts the labels view for one file at a time, replacing the inner FilesLabelsWidget whenever a
 * different file is set.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Contains the widget for file label view for a single file.
 */

@ThreadCheck(access = OnlyEDT.class)
public class LabelsPanel implements ComponentBuilder {

    private final JPanel fRoot;
    private final ProjectManager fProjectManager;

    private volatile FilesLabelsWidget fCurrentFileView;

    public LabelsPanel(final ProjectManager projectManager) {
        fProjectManager = projectManager;
        fRoot = new MJPanel();
        fRoot.setLayout(new BorderLayout());
    }

    /**
     * Does nothing when the file already shown is set again; otherwise the old widget is removed
     * and disposed before a new one is built.
     */
    public void setFile(final File file) {
        if (fCurrentFileView != null && fCurrentFileView.getFile().equals(file)) {
            return;
        }
        fRoot.removeAll();
        if (fCurrentFileView != null) {
            fCurrentFileView.dispose();
        }
        fCurrentFileView = new FilesLabelsWidget(file, fProjectManager);

        fRoot.add(fCurrentFileView.getComponent(), BorderLayout.CENTER);
        // Needed after swapping children so the new widget is laid out and drawn.
        fRoot.revalidate();
        fRoot.repaint();
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

}
