package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.DetailViewer;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.types.Switchable;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.AnyThread;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.widgets.NarrowSplitPane;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectShadedPanel;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.concurrent.Executor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * <p>Displays information about the selected files. Make sure that what is displayed is synchronized
 * to the selection even if selection is occurring rapidly.</p>
 */
public class FileInfoPanel extends ProjectShadedPanel implements Switchable<FileSystemEntry> {

    //Fields
    private final JSplitPane fFileSelectedPanel;
    private final JPanel fNoFileSelectedPanel;
    private final ProjectManager fProjectManager;
    private final JPanel fDetailsContainer;
    private final LabelsPanel fLabelsPanel;
    private final DetailsView fDetailsView;
    private final Executor fExecutor = new UpdateExecutor(ProjectExecutor.getInstance());

    /**
     * <p>Create the view.</p>
     * @param projectManager
     * @param projectHierarchyTreeView
     */
    @ThreadCheck(access = OnlyEDT.class)
    public FileInfoPanel(ProjectManager projectManager, ProjectHierarchyTreeView projectHierarchyTreeView) {
        this.fProjectManager = projectManager;

        // Create the panels.
        this.fLabelsPanel = new LabelsPanel(projectManager);
        this.fDetailsContainer = new MJPanel(new BorderLayout());
        fDetailsContainer.setBorder(BorderFactory.createEmptyBorder());

        this.fDetailsView = DetailsView.provideFor(projectHierarchyTreeView.getProjectFileTable());
        // The details component starts inside fDetailsContainer. A Swing component has one parent,
        // so showing it alone in switchTo pulls it out, and the in-project branch has to re-add
        // it.
        fDetailsContainer.add(fDetailsView.getComponent(), BorderLayout.CENTER);

        this.fFileSelectedPanel = new NarrowSplitPane(JSplitPane.HORIZONTAL_SPLIT, fDetailsContainer, fLabelsPanel.getComponent());
        // Divider position and resize weight of 0.5 split both the initial and the extra width
        // evenly between the details and the labels.
        this.fFileSelectedPanel.setDividerLocation(0.5);
        this.fFileSelectedPanel.setResizeWeight(0.5);
        // Applied again once the pane first has a size, since a proportion of zero width is ignored.
        this.fFileSelectedPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                if (fFileSelectedPanel.getWidth() > 0) {
                    fFileSelectedPanel.setDividerLocation(0.5);
                    fFileSelectedPanel.removeComponentListener(this);
                }
            }
        });
        this.fNoFileSelectedPanel = DetailViewer.createMessagePanel(ExplorerResources.getString("detailviewer.noselection"));
        // The layout must be set before the first setComponentToShow, which adds with
        // BorderLayout.CENTER.
        setLayout(new BorderLayout());

        // Set up the initial panel.
        setComponentToShow(fNoFileSelectedPanel);
    }

    /**
     * <p>Change the currently displayed data panel depending on whether the file is in the
     * project.</p>
     * @param fileSystemEntry
     */
    @Override
    @ThreadCheck(access = AnyThread.class)
    public void switchTo(final FileSystemEntry fileSystemEntry) {
        // May be called from any thread. The no-selection case needs no project query, so it goes
        // straight to the EDT.
        if (fileSystemEntry == null) {
            // There is no file selected.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setComponentToShow(fNoFileSelectedPanel);
                }
            });
            return;
        }

        final File file = fileSystemEntry.getLocation().toFile();
        fExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set up the sub-elements.
                    final boolean isFileInProject = fProjectManager.isFileInProject(file);
                    // invokeAndWait blocks this worker until the EDT has applied the result.
                    // Interruption, or an exception thrown inside, ends up in the catch below.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            if (isFileInProject) {
                                // There is a selection and the file is in the project.
                                // Make sure that the details container is attached to the GUI tree so
                                // it would be displayed if required.
                                fDetailsContainer.add(fDetailsView.getComponent(), BorderLayout.CENTER);
                                setComponentToShow(fFileSelectedPanel);
                            } else {
                                // There is a selection but the file is not in the project.
                                // Set the details container to be displayed as the ONLY thing.
                                setComponentToShow(fDetailsView.getComponent());
                            }

                            // Labels and details are set in both branches; the labels panel gets
                            // the file even when it is not displayed.
                            fLabelsPanel.setFile(fileSystemEntry.getLocation().toFile());
                            fDetailsView.setFile(fileSystemEntry);
                        }
                    });
                } catch (Exception ex) {
                    // If we hit an interruption or anything else, we fall back to only showing
                    // the details view so that anything in the labels does not hang about.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // On any failure only the details view is shown, so stale labels are
                            // not left visible.
                            setComponentToShow(fDetailsView.getComponent());
                        }
                    });
                }
            } // run() 
        }); // Runnable anonymous class.
    }

    /**
     * <p>Put the given component in this modal container.</p>
     * @param component
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void setComponentToShow(JComponent component) {
        // Same replace-one-child pattern as DetailsView.insert; the panel holds one component at a
        // time.
        removeAll();
        add(component, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

}
