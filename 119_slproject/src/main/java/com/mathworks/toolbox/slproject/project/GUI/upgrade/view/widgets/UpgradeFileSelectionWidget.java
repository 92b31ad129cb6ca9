/*
 * Builds a panel that puts a description label above a file tree in which the user picks which
 * upgradable project files to upgrade. It also answers questions about that pick using the
 * project's dependency graph. The constructor fills the tree with the upgradable files that are
 * also project files, minus the project root. It then preselects the upgrade manager's current
 * selection and expands every node. getSelectedFiles is the source for both hierarchy methods,
 * which walk the graph downstream from the selection and keep only upgradable files.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.BasicFilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.project.GUI.widgets.FileSelectionWidget;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Builds its component once in the constructor; the getters can then be called at any time to read
 * the current tree state.
 */
public class UpgradeFileSelectionWidget implements ComponentBuilder
{
    private final JPanel fPanel;
    private final UpgradeManager fUpgradeManager;
    private final DependencyManager fDependencyManager;
    private final FileSelectionWidget fSelectionWidget;

    public UpgradeFileSelectionWidget(UpgradeManager upgradeManager, ProjectManagementSet projectManagementSet)
    {
        fUpgradeManager = upgradeManager;

        // Only the manager is kept; each hierarchy method asks it for the graph again, so each
        // call uses whatever graph the manager holds at that moment.
        fDependencyManager = projectManagementSet.getExtension(DependencyExtension.class).getDependencyManager();

        // getSelectableFiles runs while fSelectionWidget is still unassigned, which is why it
        // cannot give the exception handler a parent component.
        fSelectionWidget = new FileSelectionWidget(projectManagementSet.getProjectManager(), getSelectableFiles(upgradeManager, projectManagementSet.getProjectManager()), new BasicFilterContainer());
        fSelectionWidget.setName("upgrade.widget.options.fileSelection");
        fSelectionWidget.setSelectedFiles(upgradeManager.getSelectedFiles());
        fSelectionWidget.expandAll();
        fSelectionWidget.getComponent().setBorder(null);

        fPanel = new MJPanel();
        final GroupLayout groupLayout = new GroupLayout(fPanel);
        fPanel.setLayout(groupLayout);
        groupLayout.setAutoCreateGaps(true);

        final MJLabel description = UpgradeWidgetUtils.createLabel("project.upgrade.options.fileSelection.description");

        // The parallel horizontal group aligns the label and the tree on the same left edge, and
        // the sequential vertical group places the label above the tree.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup()
                .addComponent(description)
                .addComponent(fSelectionWidget.getComponent())
        );

        groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
                .addComponent(description)
                .addComponent(fSelectionWidget.getComponent())
        );

        fPanel.setBorder(null);
    }

    public JComponent getComponent()
    {
        return fPanel;
    }

    public Collection<File> getSelectedFiles()
    {
        final Collection<File> result;
        // A disabled tree is treated as "everything": the caller gets the manager's full
        // upgradable list rather than what the tree shows as ticked.
        if (fSelectionWidget.isEnabled()) {
            // The transformer returns null for any directory and the file itself otherwise,
            // because only files are upgraded and folder nodes can be ticked in the tree.
            result = new ArrayList<File>(filterDirectories(fSelectionWidget.getSelectedFiles()));
        } else {
            result = fUpgradeManager.getUpgradableFiles();
        }
        return result;
    }

    /**
     * Returns true when some upgradable file reachable downstream of the selection is not itself
     * selected. For example, if A is selected, A depends on B, and B is upgradable but unticked,
     * then the downstream set narrows to {B}, {A} does not contain it, and the result is true.
     */
    public boolean isFullHierarchyNotIncluded()
    {
        DependencyGraph graph = fDependencyManager.getDependencyGraph();

        final Collection selectedFiles = GraphUtils.getVertices(graph, getSelectedFiles());
        Collection allDownstream = GraphUtils.getAllDownstreamVertices(graph, selectedFiles);
        // Narrowing to upgradable vertices keeps non-upgradable dependencies from making the
        // hierarchy look incomplete.
        allDownstream.retainAll(GraphUtils.getVertices(graph, fUpgradeManager.getUpgradableFiles()));

        return selectedFiles.containsAll(allDownstream) == false;
    }

    /**
     * Maps the selection to graph vertices, collects everything downstream, converts back to
     * files, and keeps only those the upgrade manager lists as upgradable.
     */
    public Collection<File> getFullHierarchyOfSelection()
    {
        DependencyGraph graph = fDependencyManager.getDependencyGraph();

        final Collection selectedFiles = GraphUtils.getVertices(graph, getSelectedFiles());

        final Collection allDownstream = GraphUtils.getAllDownstreamVertices(graph, selectedFiles);

        final Collection<File> files = GraphUtils.getFiles(allDownstream);
        files.retainAll(fUpgradeManager.getUpgradableFiles());

        return files;
    }

    private Collection<File> getSelectableFiles(UpgradeManager upgradeManager, ProjectManager projectManager)
    {
        // The upgradable list is narrowed in place. If reading the project files fails, the error
        // is reported and the list is left unnarrowed, but the root is still removed below.
        final Collection<File> filesToUpgrade = upgradeManager.getUpgradableFiles();
        try {
            filesToUpgrade.retainAll(projectManager.getProjectFiles());
        } catch (ProjectException e) {
            // The selection widget is not built yet, so there is no parent component
            ProjectExceptionHandler.handle(e, null);
        }

        // The project root is removed so it is never offered as a selectable file.
        filesToUpgrade.remove(projectManager.getProjectRoot());
        return filesToUpgrade;
    }

    private static Collection<File> filterDirectories(Collection<File> collection)
    {
        return ListTransformer.transform(collection, new SafeTransformer<File, File>()
        {
            @Override
            public File transform(final File file)
            {
                return file.isDirectory() ? null : file;
            }
        });
    }
}
