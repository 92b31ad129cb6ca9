/*
 * Wraps a target component in an overlay panel and may lay a warning with an OK button over it.
 * The warning appears when the tree view lists project files and the project root holds files but
 * none of them are project files. provideFor is the only way to build one: it creates the
 * instance, installs listeners on the tree's file system and the project manager, then starts a
 * check on the project executor. That check queries the file list off the event thread and posts
 * the show step back to it. A project file-list update or the OK button closes the overlay on the
 * event thread and removes the listeners.
 */
package com.mathworks.toolbox.slproject.project.GUI.fileviews.overlays;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.widgets.OverlayPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project.ProjectFileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.FileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectColor;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * Overlay shown over the project file view when the project root contains files but
 * none of them are project files.
 *
 * The overlay is shown when the tree view uses the project file list, there are
 * {@link #areThereAnyFiles} but no {@link #areThereProjectFiles}. It is closed when the
 * project file list is updated or the user dismisses it.
 *
 * @see ProjectHierarchyTreeView
 */
public class NoProjectFilesOverlay implements ComponentBuilder {
    /**
     * Owns the target component and a glass layer that holds the warning panel while it is shown.
     */
    private final OverlayPanel fOverlayPanel;

    /**
     * Listener added to the tree's file system; its listProviderChanged only defers to the base
     * class behaviour.
     */
    private final AbstractProjectFileSystem.Listener fPreFilterListener;
    /**
     * Closes the overlay whenever a filter changes.
     */
    private final FilterContainer.Listener fFilterListener;
    /**
     * Closes the overlay when the project reports a file-list update, whatever files were added.
     */
    private final ProjectEventsListener fProjectEventsListener;

    private final ProjectHierarchyTreeView fTreeView;
    private final ProjectManager fProjectManager;

    private NoProjectFilesOverlay(JComponent target,
                                  ProjectManager projectManager,
                                  ProjectHierarchyTreeView treeView) {
        // The target is passed straight to the overlay panel, whose component is what provideFor
        // returns in place of the target.
        fOverlayPanel = new OverlayPanel(target);

        fTreeView = treeView;
        fProjectManager = projectManager;

        fPreFilterListener = new AbstractProjectFileSystem.AbstractListener() {
            @Override
            public void listProviderChanged(FileListProvider provider) {
                super.listProviderChanged(provider);
            }
        };

        fFilterListener = new FilterContainer.Listener() {
            public void filterChanged() {
                closeFromAnyThread();
            }
        };

        fProjectEventsListener = new AbstractProjectEventsListener() {
            @Override
            public void fileListUpdated(Collection<File> added) {
                closeFromAnyThread();
            }
        };
    }

    /**
     * Runs the file queries on the project executor, so the event thread is not blocked while the
     * project hierarchy is read.
     */
    private void start() {
        // The root is read on the calling thread before submission, so the background task checks
        // the root as it was when the check started.
        final File projectRoot = fProjectManager.getProjectRoot();
        ProjectExecutor.getInstance().submit(new Runnable() {
            public void run() {
                try {
                    // Short-circuit order: the file queries run only when the tree uses the
                    // project file list, and areThereAnyFiles runs only when no project files were
                    // found. For example, a root holding two files not added to the project passes
                    // all three tests and shows the warning.
                    if (isInProjectFilesView(fTreeView.getFileSystem().getProvider()) &&
                        !areThereProjectFiles(fProjectManager, projectRoot) &&
                        areThereAnyFiles(fProjectManager, projectRoot)) {

                        // show touches Swing components, so it is posted to the event thread
                        // instead of running on the executor thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                show();
                            }
                        });
                    }

                } catch (ProjectException e) {
                    // Errors from the queries are reported against the overlay's component, and no
                    // warning is shown.
                    ProjectExceptionHandler.handle(e, getComponent());
                }
            }
        });
    }

    /**
     * Listener callbacks are not assumed to arrive on the event thread, so close is always posted
     * through invokeLater.
     */
    private void closeFromAnyThread() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                close();
            }
        });
    }

    public static JComponent provideFor(JComponent target,
                                        ProjectManager projectManager,
                                        ProjectHierarchyTreeView treeView) {
        // Listeners are installed before the check is submitted. The component is returned at
        // once, and any warning appears later, when the background check finishes.
        NoProjectFilesOverlay result = new NoProjectFilesOverlay(target, projectManager, treeView);
        result.installListeners();
        result.start();

        return result.getComponent();
    }

    private void installListeners() {
        fTreeView.getFileSystem().add(fPreFilterListener);
        fProjectManager.addListener(fProjectEventsListener);
    }

    /**
     * Undoes installListeners against the same file system and project manager, using the same
     * listener instances.
     */
    private void uninstallListeners() {
        fTreeView.getFileSystem().remove(fPreFilterListener);
        fProjectManager.removeListener(fProjectEventsListener);
    }

    private static boolean isInProjectFilesView(FileListProvider provider) {
        // A null provider gives false. Only a ProjectFileListProvider or a subclass counts, so the
        // warning never appears while the tree lists another source.
        return provider != null && provider instanceof ProjectFileListProvider;
    }

    private static boolean areThereProjectFiles(ProjectManager projectManager,
                                                File location) throws ProjectException {
        // True when the project manager reports at least one project file under the location.
        return !projectManager.getChildProjectFiles(location).isEmpty();
    }

    private static boolean areThereAnyFiles(ProjectManager projectManager, File location)
        throws ProjectException {
        // Builds the hierarchy node for the location and takes its children, whether or not they
        // belong to the project.
        Collection<ProjectNode> childNodes = new ProjectNodeFactory(projectManager)
            .getProjectNode(location)
            .getAllChildren();

        Collection<ProjectNode> visibleChildren =
            ListTransformer.transform(childNodes,
                      new SafeListFilter<ProjectNode>() {
                          @Override
                          public boolean accept(ProjectNode projectNode) {
                              // Children with the PROJECT_METADATA status are excluded, so the
                              // project's own metadata never counts as user files.
                              return projectNode.getStatus() != ProjectNodeStatus.PROJECT_METADATA;
                          }
                      });

        Collection<File> cFiles =
            ListTransformer.transform(visibleChildren, new SafeTransformer<ProjectNode, File>() {
                public File transform(ProjectNode node) {
                    // Ignore the "resources" folder.
                    final File f = node.toFile();
                    // The comparison is exact and case-sensitive, so it applies to any child named
                    // "resources", file or folder, but not to one named "Resources".
                    return (f.getName().equals("resources")) ? null : f;
                }
            });

        // True when any child is left after the metadata filter and the "resources" mapping.
        return !cFiles.isEmpty();
    }

    private void show() {
        // A new warning panel is built on each show and set as the glass component, and the glass
        // layer is then enabled so it draws over the target.
        fOverlayPanel.setGlassComponent(createWarningPanel());
        fOverlayPanel.setGlassEnabled(true);
    }

    /**
     * Stacks the localized warning text above an OK button; pressing the button closes the overlay
     * directly, since the click already arrives on the event thread.
     */
    private JComponent createWarningPanel() {
        final MJMultilineLabel warningTextLabel = new MJMultilineLabel();
        warningTextLabel.setOpaque(false);
        warningTextLabel.setText(SlProjectResources.getString("canvas.projectView.noFiles"));

        final JButton dismissButton = new MJButton(SlProjectResources.getString("ui.button.ok"));
        dismissButton.setName("ui.button.ok");
        dismissButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        JPanel panel = new MJPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // Horizontally, the label spans the full width, and the button is pushed to the right by a
        // gap that may grow up to Integer.MAX_VALUE.
        layout.setHorizontalGroup(layout.createParallelGroup()
                                      .addComponent(warningTextLabel)
                                      .addGroup(layout.createSequentialGroup()
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
                                                                     GroupLayout.DEFAULT_SIZE,
                                                                     Integer.MAX_VALUE)
                                                    .addComponent(dismissButton)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                                    .addComponent(warningTextLabel)
                                    .addComponent(dismissButton));
        // Automatic gaps add the standard spacing between the label and the button, and around the
        // panel's edges.
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The panel is made opaque with the decorated background, so the target does not show
        // through the warning.
        panel.setOpaque(true);
        panel.setBackground(ProjectColor.getDecoratedPanelBackground());

        return panel;
    }

    /**
     * Clears and disables the glass layer, then removes both installed listeners. start is called
     * only from provideFor, so once closed the overlay does not check again.
     */
    private void close() {
        fOverlayPanel.setGlassComponent(null);
        fOverlayPanel.setGlassEnabled(false);
        uninstallListeners();
    }

    /**
     * Returns the overlay panel's component, which contains the target, rather than the target
     * itself.
     */
    public JComponent getComponent() {
        return fOverlayPanel.getComponent();
    }
}
