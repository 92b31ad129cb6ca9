/*
 * Builds the panel shown for a referenced project that loaded successfully. From top to bottom it
 * holds a header with the show/hide files control, an active file widget, and an info panel with
 * name, snapshot status, description and root directory. The constructor creates each part, stacks
 * the parts with a GroupLayout on one root panel, and subscribes to the referenced project's
 * manager so that entry point and metadata changes ask the notifier to refresh tool strips. Parts
 * that must be released, plus the listener removal, go into fDisposables as they are created, and
 * dispose releases them in that order.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.SnapshotStatusLabel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.DescriptionPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.DirectoryView;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.NamePanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.ProjectInfoManager;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.ProjectInfoPanel;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.util.Disposable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * UI view of a referenced project.
 */
public class ReferencedProjectView implements DisposableComponent
{
    /**
     * Single root panel that every part is added to; getComponent hands out this same instance for
     * the life of the view.
     */
    private final JPanel fRoot;
    /**
     * Filled in creation order: show files control, name panel, description panel, snapshot label,
     * active file widget, then the listener removal. The ArrayList keeps that order for dispose.
     */
    private final Collection<Disposable> fDisposables = new ArrayList<>();

    /**
     * The primary project is used only for its project manager, which feeds the snapshot status
     * label. The referenced project supplies the files, the project info and the change events.
     */
    public ReferencedProjectView(final ProjectControlSet primaryProject,
                                 final ProjectControlSet referencedProject,
                                 final FolderReference reference,
                                 final FileViewContainer fileViewContainer,
                                 final ProjectViewNode.Notifier notifier)
    {
        // Created first because the exception handler passed to the show files control below is
        // bound to this panel.
        fRoot = new ProjectUnshadedPanel();

        // Errors raised when the user asks to show files are reported through a handler tied to
        // the root panel rather than thrown out of the button's action.
        final ShowFilesControl showFilesControl =
            ShowFilesControl.newInstance(fileViewContainer, referencedProject,
                                         new DeferredComponentExceptionHandler(fRoot));

        // Disposing the control removes its listener from the shared file view container, which
        // would otherwise keep calling back into this view.
        fDisposables.add(showFilesControl);

        // The referenced manager is passed first and the primary manager second, matching the
        // helper's parameter order; swapping them would show the snapshot status against the wrong
        // project.
        final JComponent infoPanel =
            createReferenceInfoPanel(referencedProject.getProjectManager(),
                                     primaryProject.getProjectManager(),
                                     reference);

        // The header embeds the show files control's component, so the button appears inside the
        // header row.
        final ProjectReferenceViewHeader header =
            new ProjectReferenceViewHeader(reference, showFilesControl.getComponent());

        final ActiveFileViewWidget activeFileView =
            ActiveFileViewWidget.newInstance(fileViewContainer, referencedProject);

        fDisposables.add(activeFileView);

        // Opaque is needed for the background colour set below to be painted.
        fRoot.setOpaque(true);

        // A GroupLayout must be constructed with the same container it is installed on.
        final GroupLayout rootLayout = new GroupLayout(fRoot);
        fRoot.setLayout(rootLayout);
        fRoot.setBackground(ProjectViewTree.BACKGROUND_COLOR);

        final JComponent activeFileComponent = activeFileView.getComponent();

        // TOP -> BOTTOM:
        // - Header (containing 'Show Files' button, name, etc.)
        // - Active file widget
        // - Reference info panel (name, description, snapshot status, etc.)
        rootLayout.setHorizontalGroup(rootLayout.createParallelGroup()
                                                .addComponent(header.getComponent())
                                                .addComponent(activeFileComponent)
                                                .addComponent(infoPanel));

        // The header is fixed at its preferred height. The active file widget may shrink to zero
        // but never grows past its preferred height. The info panel keeps its own size limits.
        rootLayout.setVerticalGroup(rootLayout.createSequentialGroup()
                                              .addComponent(header.getComponent(), 
                                                            GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE)
                                              .addComponent(activeFileComponent, 0, 
                                                            GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE)
                                              .addComponent(infoPanel));

        // Only these two events are overridden, and both just tell the notifier that the tool
        // strips need refreshing.
        final AbstractProjectEventsListener listener = new AbstractProjectEventsListener()
        {
            public void entryPointsChanged()
            {
                notifier.toolStripsChanged();
            }

            public void metadataChanged()
            {
                notifier.toolStripsChanged();
            }
        };

        // Held in a final local so the removal registered below acts on the same manager the
        // listener was added to.
        final ProjectManager projectManager = referencedProject.getProjectManager();
        
        projectManager.addListener(listener);
        
        // Without this removal the manager would keep referencing the listener, and through it the
        // notifier, after the view is disposed.
        fDisposables.add(new Disposable()
        {
            public void dispose()
            {
                projectManager.removeListener(listener);
            }
        });
    }

    /**
     * Builds the four-row grid of titles and values. As a side effect it appends the name panel,
     * description panel and snapshot label to fDisposables, so it relies on being called from the
     * constructor before dispose. The directory view is not recorded.
     */
    private JComponent createReferenceInfoPanel(final ProjectManager referencedProject,
                                                final ProjectManager primaryProject,
                                                final FolderReference reference)
    {
        // One info manager for the referenced project is shared by the directory, name and
        // description widgets, so all three read the same project.
        final ProjectInfoManager infoMgr =
            new ProjectInfoManager(referencedProject);

        final DirectoryView directoryView =
            DirectoryView.newInstance(infoMgr);

        final NamePanel namePanel = NamePanel.newInstance(infoMgr, false);

        fDisposables.add(namePanel);

        final DescriptionPanel descriptionPanel =
            DescriptionPanel.newInstance(infoMgr, false);

        fDisposables.add(descriptionPanel);

        // Snapshot status is computed from the primary project's manager and the reference, not
        // from the referenced project itself.
        final SnapshotStatusLabel snapshotStatusLabel =
            SnapshotStatusLabel.newInstance(primaryProject, reference);

        fDisposables.add(snapshotStatusLabel);

        final JLabel snapshotDescriptionTitle =
            ProjectInfoPanel.makeLabel("view.references.snapshot.description.title");

        final JPanel snapshotPanel = new MJPanel();

        final GroupLayout layout = new GroupLayout(snapshotPanel);

        snapshotPanel.setLayout(layout);

        final JLabel nameTitle =
            ProjectInfoPanel.makeLabel("extension.ProjectInfo.label.name");

        final JLabel descriptionTitle =
            ProjectInfoPanel.makeLabel("extension.ProjectInfo.label.description");

        final JLabel directoryTitle =
            ProjectInfoPanel.makeLabel("extension.ProjectInfo.label.rootDirectory");

        // Automatic gaps space the rows and columns, so the groups below add no explicit gaps.
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        // Vertical layout:
        // Name <name>
        // Snapshot <status label>
        // Description: <description>
        // Root directory <root directory>

        layout.setHorizontalGroup(layout.createParallelGroup()
                                        .addGroup(layout.createSequentialGroup()
                                                        .addComponent(nameTitle)
                                                        .addComponent(namePanel.getComponent()))
                                        .addGroup(layout.createSequentialGroup()
                                                        .addComponent(snapshotDescriptionTitle)
                                                        .addComponent(snapshotStatusLabel.getComponent()))
                                        .addGroup(layout.createSequentialGroup()
                                                        .addComponent(descriptionTitle)
                                                        .addComponent(descriptionPanel.getComponent()))
                                        .addGroup(layout.createSequentialGroup()
                                                        .addComponent(directoryTitle)
                                                        .addComponent(directoryView)));


        // Gives the description row at least two title-line heights. For example, a title label 16
        // pixels tall makes the minimum and preferred height 32 pixels.
        final int descriptionHeight = 2 * descriptionTitle.getPreferredSize().height;

        // Rows are centred except the description row, which is leading-aligned so its title stays
        // at the top of multi-line text. Only the description can grow, up to Integer.MAX_VALUE.
        layout.setVerticalGroup(layout.createSequentialGroup()
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                      .addComponent(nameTitle)
                                                      .addComponent(namePanel.getComponent(),
                                                                    GroupLayout.PREFERRED_SIZE,
                                                                    GroupLayout.PREFERRED_SIZE,
                                                                    GroupLayout.PREFERRED_SIZE))
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                      .addComponent(snapshotDescriptionTitle)
                                                      .addComponent(snapshotStatusLabel.getComponent(),
                                                                    GroupLayout.PREFERRED_SIZE,
                                                                    GroupLayout.PREFERRED_SIZE,
                                                                    GroupLayout.PREFERRED_SIZE))
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                      .addComponent(descriptionTitle)
                                                      .addComponent(descriptionPanel.getComponent(),
                                                                    descriptionHeight,
                                                                    descriptionHeight,
                                                                    Integer.MAX_VALUE))
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                      .addComponent(directoryTitle)
                                                      .addComponent(directoryView)));

        // Give all the title labels the same size.
        layout.linkSize(new Component[]{nameTitle, descriptionTitle,
                                          snapshotDescriptionTitle,
                                          directoryTitle});

        return snapshotPanel;
    }

    public JComponent getComponent()
    {
        return fRoot;
    }

    /**
     * Disposes each recorded item in the order it was added, which also unregisters the project
     * listener.
     */
    public void dispose()
    {
        for (final Disposable disp : fDisposables) {
            disp.dispose();
        }
    }
}
