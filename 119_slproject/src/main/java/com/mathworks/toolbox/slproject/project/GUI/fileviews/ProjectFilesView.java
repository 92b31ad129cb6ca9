/*
 * Builds the project files view: a project file tree wrapped in a file information enclosure, with
 * an overlay that warns when the project root has files but no project files. The constructor
 * wires three paths. Tree selections are turned into File objects and pushed into the shared
 * selected-file context. A transfer handler registered under TRANSFER_KEY lets other views ask for
 * files to be shown here. The tree view and enclosure are handed to the node as disposables. The
 * default toolstrip tab is chosen from whether the project has any suitable shortcut entry points.
 */
package com.mathworks.toolbox.slproject.project.GUI.fileviews;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.ToolStripEntryPointFilter;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project.AllFileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.factories.ProjectFileTreeViewFactory;
import com.mathworks.toolbox.slproject.project.GUI.fileviews.overlays.NoProjectFilesOverlay;
import com.mathworks.toolbox.slproject.project.GUI.projectui.AbstractProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.FileInfoEnclosure;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.transfer.ImmutableTransferKey;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Project view node showing the project file tree together with file information.
 */
public class ProjectFilesView extends AbstractProjectViewNode {
    /**
     * Key under which the handler is registered in the project's file transfer registry; its label
     * and icon come from resources.
     */
    public static final TransferRegistry.Key TRANSFER_KEY = new ImmutableTransferKey(
            SlProjectResources.getString("transfer.showInFileView"),
            SlProjectIcons.getIcon("icon.tree.node.file.management"));

    private final JPanel fRoot;
    /**
     * Kept only so the toolstrip tab choice can query entry points after construction.
     */
    private final ProjectManager fProjectManager;

    /**
     * The annotation records that construction must happen on the event dispatch thread, since
     * Swing components are created here.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public ProjectFilesView(final ProjectManagementSet projectSet,
                            final ProjectViewNode.Notifier notifier) throws ProjectException {
        final ProjectHierarchyTreeView view = ProjectFileTreeViewFactory.create(projectSet);

        // The handler captures the same tree view and notifier, so a transfer from elsewhere can
        // bring this node forward and reveal files in this tree.
        projectSet.getFileTransferRegistry().add(TRANSFER_KEY,
            new SelectFileTransferHandler(projectSet.getProjectManager(), view, notifier));

        view.addSelectionListener(new GroupingTableSelectionListener<FileSystemEntry>() {
            @Override
            public void valueChanged(List<FileSystemEntry> list) {
                // Each selection change replaces the whole file set in the shared context with the
                // current selection, so an empty selection leaves the context with no files.
                projectSet.getSelectedFileContext().setFiles(
                    ListTransformer.transform(list, new SafeTransformer<FileSystemEntry, File>() {
                        public File transform(FileSystemEntry entry) {
                            // The entry's location is converted to a java.io.File, the type the
                            // selected-file context holds.
                            return entry.getLocation().toFile();
                        }
                    }));
            }
        });

        // Registered as disposables so the node's disposal also releases the tree view and the
        // enclosure built on it.
        addDisposable(view);
        view.setVisible(true);

        final FileInfoEnclosure enclosure = FileInfoEnclosure.provideFor(
                projectSet.getProjectManager(), view, projectSet);
        addDisposable(enclosure);

        fRoot = new MJPanel(new BorderLayout());
        // The overlay wraps the enclosure's component, so the warning is drawn over the whole tree
        // and file information area.
        fRoot.add(NoProjectFilesOverlay.provideFor(enclosure.getComponent(),
                                                   projectSet.getProjectManager(),
                                                   view),
                  BorderLayout.CENTER);

        fProjectManager = projectSet.getProjectManager();
    }

    @Override
    public String getDefaultToolStripTab(String tabName) {
        // A non-null tab name is returned unchanged; only null falls back to a choice made from
        // the project's entry points. For example, null with one suitable entry point gives
        // "SimulinkProjectShortcuts", and null with none gives "SimulinkProject".
        return (tabName != null) ? tabName : getDefaultFirstTimeToolStripTab();
    }

    private String getDefaultFirstTimeToolStripTab() {
        return shortcutsToolStripTabHasVisibleEntryPoints() ? "SimulinkProjectShortcuts" : "SimulinkProject";
    }

    private boolean shortcutsToolStripTabHasVisibleEntryPoints() {
        try {
            // A ProjectException raised while gathering entry points is logged and read as "none
            // visible", so the plain project tab is chosen instead of failing the tab lookup.
            return !new ToolStripEntryPointFilter(fProjectManager).getSuitableEntryPoints().isEmpty();

        } catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
            return false;
        }
    }

    @ThreadCheck(access = OnlyEDT.class)
    public JComponent getComponent() {
        return fRoot;
    }

    /**
     * Each call returns a new path object; the static getProjectFilesViewNodePath gives the same
     * path without needing an instance of this view.
     */
    public ProjectViewNode.Path getPath() {
        return new FilesViewNodePath();
    }

    public Icon getIcon() {
        return SlProjectIcons.getIcon("icon.tree.node.file.management");
    }

    public static ProjectViewNode.Path getProjectFilesViewNodePath() {
        return new FilesViewNodePath();
    }

    /**
     * Accepts files from other views and shows them in this tree. It keeps only absolute files
     * inside the project root, then brings the node forward.
     */
    private static class SelectFileTransferHandler implements TransferRegistry.Handler<File> {
        private final ProjectManager fProjectManager;
        private final ProjectHierarchyTreeView fTreeView;
        private final ProjectViewNode.Notifier fNotifier;

        SelectFileTransferHandler(ProjectManager projectManager,
                                  ProjectHierarchyTreeView treeView, final ProjectViewNode.Notifier notifier) {
            fProjectManager = projectManager;
            fTreeView = treeView;
            fNotifier = notifier;
        }

        public boolean canTransfer(Collection<File> files) {
            // A transfer is offered only if at least one file survives the filter. For example, a
            // collection holding only a relative path, or only a file outside the root, gives
            // false.
            return !filter(files).isEmpty();
        }

        public void transfer(final Collection<File> files) {
            // The filter runs again here, so transfer does not depend on canTransfer having been
            // called first. An empty result returns before the display request, so the view is not
            // brought forward.
            final Collection<File> filtered = filter(files);
            if (filtered.isEmpty()) {
                return;
            }

            // Cause the view to be displayed.
            fNotifier.requestDisplay();
            // Switching the provider and revealing the files are posted to the event queue, so
            // they run after the current event rather than inside the display request.
            SwingUtilities.invokeLater(new Runnable() { public void run() {
                // The provider is replaced with an AllFileListProvider before showFiles, so the
                // files are looked up in the listing that provider supplies.
                fTreeView.setFileListProvider(new AllFileListProvider(fProjectManager));
                try {
                    fTreeView.getProjectFileTable().showFiles(filtered);
                } catch (ProjectException e) {
                    // This runs on the event queue with no caller to catch errors, so failures are
                    // reported against the tree view's component.
                    ProjectExceptionHandler.handle(e, fTreeView.getComponent());
                }
            } });
        }

        /**
         * Relative files are dropped without being resolved. The isAbsolute test comes first, so
         * they never reach the project root containment check.
         */
        private Collection<File> filter(Collection<File> files) {
            return ListTransformer.transform(files, new SafeListFilter<File>() {
                @Override
                public boolean accept(File file) {
                    // Only show files that are inside the project.
                    return file.isAbsolute() &&
                           fProjectManager.isFileContainedWithinProjectRoot(file);
                }
            });
        }
    }
}
