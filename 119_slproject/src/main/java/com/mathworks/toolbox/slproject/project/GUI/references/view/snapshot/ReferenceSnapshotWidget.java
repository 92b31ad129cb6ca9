/*
 * Builds a panel that holds a bold title, a comparison hint, and a description followed by a live
 * snapshot status field, with a thin gray line across its top edge. The constructor creates the
 * panel, gets the status field for the reference folder from the root project's manager, and then
 * lays out the pieces. dispose passes on to the status field, which takes its project listener off
 * the manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.widgets.BoldLabel;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;

public class ReferenceSnapshotWidget implements DisposableComponent {
    private final JComponent fRoot;
    private final SnapshotStatusLabel fSnapshotLabel;

    public ReferenceSnapshotWidget(ProjectControlSet rootProject, FolderReference referenceFolder,
                                   ProjectControlSet referenceProject, ViewContext viewContext) {
        fRoot = new MJPanel();
        fRoot.setOpaque(true);
        // The matte insets are top 1, left 0, bottom 0, right 0, so only a one-pixel line is drawn
        // along the top.
        fRoot.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        // newInstance is marked as event-thread only, so this constructor has to run on the Swing
        // event thread.
        fSnapshotLabel = SnapshotStatusLabel.newInstance(rootProject.getProjectManager(), referenceFolder);
        // This must come after fSnapshotLabel is assigned, because layoutWidget reads its
        // component.
        layoutWidget();
    }

    private void layoutWidget() {
        JComponent titleLabel = new BoldLabel("view.references.snapshot.title");
        JComponent descriptionLabel = new MJLabel(SlProjectResources.getString("view.references.snapshot.description.title"));
        JComponent compareLabel = new MJLabel(SlProjectResources.getString("view.references.snapshot.compare.description"));

        GroupLayout layout = new GroupLayout(fRoot);

        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        fRoot.setLayout(layout);
        // All rows share one left edge. The compare hint and status field have a minimum of 0 and
        // a maximum of their preferred width, so they can shrink but never stretch. The
        // description is fixed at its preferred size beside the status field.
        layout.setHorizontalGroup(layout.createParallelGroup().addComponent(titleLabel).
                addComponent(compareLabel, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                addGroup(layout.createSequentialGroup().addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                        addComponent(fSnapshotLabel.getComponent(), 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));
        // Rows stack top to bottom, and the description and status field are centered on a common
        // line.
        layout.setVerticalGroup(layout.createSequentialGroup().addComponent(titleLabel).addComponent(compareLabel).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addComponent(descriptionLabel).addComponent(fSnapshotLabel.getComponent())));
    }

    /**
     * Without this call the listener stays registered and keeps refreshing a field that is no
     * longer shown.
     */
    public void dispose() {
        fSnapshotLabel.dispose();
    }

    public JComponent getComponent() {
        return fRoot;
    }
}
