package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.cmlinkutils.types.Switchable;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectFileTable;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.prefilters.FileViewSelectorWidget;
import com.mathworks.toolbox.slproject.project.GUI.util.SeparatorBorder;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.MinimizableEnclosure;
import com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol.TreeControlPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol.TreeControlPanelBuilder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.instance.panels.FileMetadataPanelMinimizedPref;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Confined to the EDT, like the selection listener and switchables it drives.
 */
@ThreadCheck(access = OnlyEDT.class)
public class FileInfoEnclosure implements Disposable, ComponentBuilder {

    //Constants
    private static final int CLEARANCE = 75;

    //Fields
    private final MinimizableEnclosure fMinimizableEnclosure;
    private final Collection<Disposable> fDisposables = new ArrayList<Disposable>();
    /**
     * Switchables are updated in insertion order: the header first, then the data panel.
     */
    private final Collection<Switchable<FileSystemEntry>> fSwitchables = new ArrayList<Switchable<FileSystemEntry>>();
    private final GroupingTableSelectionListener<FileSystemEntry> fSelectionListener;

    /**
     * <p>Create the file information enclosure.</p>
     *
     * @param projectManager
     * @param projectHierarchyTreeView
     * @param pmSet
     */
    @ThreadCheck(access = OnlyEDT.class)
    private FileInfoEnclosure(ProjectManager projectManager, ProjectHierarchyTreeView projectHierarchyTreeView, ProjectManagementSet pmSet) {
        // Create the local components.
        FileInfoPanel dataPanel = new FileInfoPanel(projectManager, projectHierarchyTreeView);
        FileInfoHeader header = new FileInfoHeader(projectManager, projectHierarchyTreeView.getProjectFileTable());
        TreeControlPanel headerPanel = createControlPanelForProject(projectManager, projectHierarchyTreeView, pmSet);
        // Minimum height is CLEARANCE (75) so the control panel keeps room for its controls.
        headerPanel.setMinimumSize(new Dimension(-1, CLEARANCE));
        headerPanel.setBorder(new SeparatorBorder());

        // Add them to an enclosure.
        fMinimizableEnclosure = new MinimizableEnclosure(headerPanel, dataPanel, header, new FileMetadataPanelMinimizedPref(pmSet.getProjectInstancePreferenceStorage()));

        // Add them to the switchables so they can be set.
        fSwitchables.add(header);
        fSwitchables.add(dataPanel);
        
        // Listen to the selections.
        this.fSelectionListener = new GroupingTableSelectionListener<FileSystemEntry>() {
            @Override
            public void valueChanged(List<FileSystemEntry> selectedItems) {
                final FileSystemEntry selectedFileDescription;
                // A null or empty selection maps to null, which each switchable treats as "no file
                // selected".
                if ((selectedItems == null) || (selectedItems.isEmpty())) {
                    // There is no file selected.
                    selectedFileDescription = null;
                } else {
                    // With several rows selected, only the first one is described.
                    selectedFileDescription = selectedItems.get(0);
                }
                // Every switchable gets the same entry, so the header and the data panel stay in
                // step.
                for (Switchable<FileSystemEntry> delegate : fSwitchables) {
                    delegate.switchTo(selectedFileDescription);
                }
            }
        };
    }

    /**
     * <p>Create a file information enclosure for the given project.</p>
     * @param projectManager
     * @param projectHierarchyTreeView
     * @param pmSet
     * @return
     */
    public static FileInfoEnclosure provideFor(ProjectManager projectManager, ProjectHierarchyTreeView projectHierarchyTreeView, ProjectManagementSet pmSet) {
        // The constructor only builds components. Listeners are attached in sync afterwards, so
        // this object is fully constructed before the table and the project manager can call back
        // into it.
        FileInfoEnclosure returnObject = new FileInfoEnclosure(projectManager, projectHierarchyTreeView, pmSet);
        returnObject.sync(projectManager, projectHierarchyTreeView.getProjectFileTable());
        return returnObject;
    }

    /**
     * <p>Deal with updating the file information viewer.</p>
     * @param projectManager
     * @param fileTable
     */
    private void sync(final ProjectManager projectManager, final ProjectFileTable fileTable) {
        // Plug the selection listener into the file table.
        fileTable.addClearableSelectionListener(fSelectionListener);
        fDisposables.add(new Disposable() {
            @Override
            public void dispose() {
                fileTable.removeClearableSelectionListener(fSelectionListener);
            }
        });

        // When the file list changes, re-apply the current selection so that the file information
        // gets updated.
        final AbstractProjectEventsListener projectListener = new AbstractProjectEventsListener() {
            // The calling thread of this event is not fixed here, while FileInfoHeader.switchTo
            // must run on the EDT, so the re-apply is posted there.
            @Override
            public void fileListUpdated(Collection<File> files) {
                // Selections have changed, the current selection may need to be syncronised.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The selection is read when the task runs, not when the event arrives, so
                        // the latest selection is used. The header skips a file it already shows,
                        // so this mainly refreshes the data panel.
                        fSelectionListener.valueChanged(fileTable.getSelectedItems());
                    }
                });
            }
        };
        projectManager.addListener(projectListener);
        fDisposables.add(new Disposable() {
            @Override
            public void dispose() {
                projectManager.removeListener(projectListener);
            }
        });
    }

    /**
     * <p>Create a FileSystemEntry TreeControlPanel with proper tree view, filter, and search widgets
     * connected and suitable for use in a Project Manager UI hierarchy tree view.</p>
     * @param projectManager
     * @param treeView
     * @param pmSet
     */
    private static TreeControlPanel createControlPanelForProject(ProjectManager projectManager, ProjectHierarchyTreeView treeView, ProjectManagementSet pmSet) {
        final TreeControlPanelBuilder builder = new TreeControlPanelBuilder(treeView);
        // prepend places the view selector ahead of the controls added below.
        builder.prepend(new FileViewSelectorWidget(treeView, pmSet));

        // Controls appear in the order of this chain.
        return builder.addFilterControl(projectManager)
                .addTreeViewControl(treeView)
                .addActionControl()
                .addSearchPanel()
                .create();
    }

    @Override
    public void dispose() {
        for (Disposable disposable : fDisposables) {
            disposable.dispose();
        }
    }

    @Override
    public JComponent getComponent() {
        return this.fMinimizableEnclosure.getComponent();
    }
}
