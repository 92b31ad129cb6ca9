/*
 * Builds a row of mutually exclusive filter buttons that switch the project tree between file
 * lists (all files, project files and, when source control is in use, modified files), each label
 * carrying a live file count. Counts are computed on a background executor and written back to the
 * buttons on the Swing event thread. Listeners registered on the project manager and the status
 * cache keep the counts current, and the tree's file system listener keeps the bold, selected
 * button in step with the active provider. Call dispose to unregister those listeners.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.prefilters;

import com.mathworks.cmlink.management.cache.CMStatusCacheListener;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.changeset.ChangesetFileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project.AllFileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project.ProjectFileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.FileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FileViewSelectorWidget implements DisposableComponent {
    public static final String NAME = "FileViewSelectorWidget";

    /**
     * Resource keys for the button labels; FilterButton looks each key up to build its visible
     * text.
     */
    public enum ButtonKeys {
        PROJECT_FILES_NAME("interface.project.projectFiles"),
        ALL_FILES_NAME("interface.project.allFiles"),
        MODIFIED_FILES_NAME("interface.project.changeset");

        private final String fKey;

        ButtonKeys(String key) {
            fKey = key;
        }

        public String getKey() {
            return fKey;
        }
    }

    private final JPanel fRoot;
    /**
     * Wraps the shared project executor; every count refresh runs through it so file listing stays
     * off the event thread.
     */
    private final UpdateExecutor fExecutor;

    private final Collection<FilterButton> fFilterButtons = new ArrayList<FilterButton>();

    private static final int PADDING = ResolutionUtils.scaleSize(4);

    /**
     * Undo actions for every listener this widget registers. Copy-on-write lets dispose iterate
     * the list without a concurrent-modification failure.
     */
    private Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();

    public FileViewSelectorWidget(final ProjectHierarchyTreeView tree, final ProjectManagementSet set) {
        fRoot = new MJPanel();
        fRoot.setName(NAME);

        fExecutor = new UpdateExecutor(ProjectExecutor.getInstance());

        final ProjectManager projectManager = set.getProjectManager();
        final CmStatusCache projectCMStatusCache = set.getProjectCMStatusCache();

        // The list is never empty, so layout() can take the first button without a check.
        // Insertion order is also the left-to-right display order.
        fFilterButtons.add(createAllFilesButton(projectManager, tree));
        fFilterButtons.add(createProjectFilterButton(projectManager, tree));
        // The modified-files button exists only when source control is in use, so there may be two
        // or three buttons.
        if (projectCMStatusCache.usingCM()) {
            fFilterButtons.add(createModificationsButton(projectCMStatusCache, projectManager, tree));
        }

        // Buttons must all exist before layout and grouping, and updateSelectedState marks the
        // button whose provider is already active.
        layout();
        updateSelectedState();
        sync(tree);
    }

    private void sync(ProjectHierarchyTreeView tree) {
        // The ButtonGroup makes selecting one button deselect the others.
        ButtonGroup group = new ButtonGroup();
        for (FilterButton button : fFilterButtons) {
            group.add(button);
        }

        tree.getFileSystem().add(new AbstractProjectFileSystem.AbstractListener() {
            @Override
            public void listProviderChanged(FileListProvider value) {
                // invokeLater moves the update onto the event thread, which updateSelectedState
                // requires, whatever thread fires this callback.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateSelectedState();
                    }
                });
            }
        });
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void updateSelectedState() {
        for (FilterButton button : fFilterButtons) {
            button.updateState();
        }
    }

    /**
     * Lays out the buttons in one horizontal row with a vertical separator before each button
     * after the first, all centred vertically.
     */
    private void layout() {
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setAutoCreateGaps(true);

        final Iterator<FilterButton> iter = fFilterButtons.iterator();
        FilterButton first = iter.next();
        GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup().addComponent(first);
        GroupLayout.ParallelGroup verticalGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(first);
        horizontalGroup.addGap(PADDING);
        while (iter.hasNext()) {
            final JComponent separator = new JSeparator(SwingConstants.VERTICAL);
            FilterButton next = iter.next();
            // Limits the separator's height to the following button's preferred height so it does
            // not stretch to fill the panel.
            separator.setMaximumSize(new Dimension(-1, next.getPreferredSize().height));

            horizontalGroup.addComponent(separator).addComponent(next);
            verticalGroup.addComponent(separator).addComponent(next);
        }
        // Trailing gap after the last button: PADDING plus two scaled pixels.
        horizontalGroup.addGap(ResolutionUtils.scaleSize(2) + PADDING);

        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(verticalGroup);
    }

    private FilterButton createAllFilesButton(ProjectManager manager, ProjectHierarchyTreeView treeView) {
        return new FilterButton(ButtonKeys.ALL_FILES_NAME.getKey(),
            new AllFileListProvider(manager),
            treeView);
    }

    private FilterButton createProjectFilterButton(final ProjectManager project, final ProjectHierarchyTreeView treeView) {
        final FilterButton projectFilesButton =
                new FilterButton(ButtonKeys.PROJECT_FILES_NAME.getKey(), new ProjectFileListProvider(project), treeView);

        // Fills in the initial count. The listener below then refreshes it whenever the file list
        // or the project metadata changes.
        updateProjectFilesCount(project, projectFilesButton);

        final AbstractProjectEventsListener listener = new AbstractProjectEventsListener() {
            @Override
            public void fileListUpdated(Collection<File> fileNames) {
                updateProjectFilesCount(project, projectFilesButton);
            }

            @Override
            public void metadataChanged() {
                updateProjectFilesCount(project, projectFilesButton);
            }
        };

        project.addListener(listener);

        fDisposables.add(new Disposable() {
            public void dispose() {
                project.removeListener(listener);
            }
        });

        return projectFilesButton;
    }

    /**
     * Counts project files off the event thread, then posts the result to the button. If
     * getProjectFiles throws ProjectException, null is posted, so the label shows no count instead
     * of a stale or wrong one.
     */
    private void updateProjectFilesCount(final ProjectManager project, final FilterButton projectFilesButton) {
        fExecutor.execute(new Runnable() {
            public void run() {
                Integer countToShow;
                try {
                    countToShow = project.getProjectFiles().size();
                } catch (ProjectException e) {
                    countToShow = null;
                }

                final Integer resultCount = countToShow;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        projectFilesButton.displayCount(resultCount);
                    }
                });
            }
        });
    }

    private FilterButton createModificationsButton(final CmStatusCache statusCache, final ProjectManager projectManager, final ProjectHierarchyTreeView treeView) {
        ChangesetFileListProvider fileListProvider = new ChangesetFileListProvider(
            statusCache,
            projectManager);
        final FilterButton filterButton = new FilterButton(ButtonKeys.MODIFIED_FILES_NAME.getKey(), fileListProvider, treeView);

        final CMStatusCacheListener cacheListener = new CMStatusCacheListener() {
            public void update() {
                updateModifiedFileCount(filterButton, statusCache);
            }
        };
        statusCache.addListener(cacheListener);
        fDisposables.add(new Disposable() {
            public void dispose() {
                statusCache.removeListener(cacheListener);
            }
        });
        // Called after the cache listener is registered, so the initial count is set even if the
        // cache never fires.
        updateModifiedFileCount(filterButton, statusCache);
        return filterButton;
    }

    /**
     * Reads the changeset size on the executor and hands it to the event thread. For example, a
     * changeset of 3 files makes the label end in " (3)".
     */
    private void updateModifiedFileCount(final FilterButton toggleButton, final CmStatusCache statusCache) {
        fExecutor.execute(new Runnable() {
            public void run() {
                final int size = statusCache.getChangeset().size();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        toggleButton.displayCount(size);
                    }
                });
            }
        });
    }

    /**
     * Removes the project and status-cache listeners added while the buttons were built, so they
     * stop updating this widget.
     */
    public void dispose() {
        for (Disposable disposable : fDisposables) {
            disposable.dispose();
        }
    }

    public JComponent getComponent() {
        return fRoot;
    }
}
