/*
 * Builds the project view node that shows the current change set: a tree of modified files in a
 * minimizable enclosure, a pre-commit action panel, and a commit button bar along the bottom. The
 * constructor assembles every widget once and stores the finished panel in fRoot, which
 * getComponent returns. The tree view and the tree control panel are handed to addDisposable so
 * they are tied to this node's lifetime. The pre-commit panel listens to the project's CM status
 * cache and enables the dependency analysis button only while the change set is non-empty.
 */
package com.mathworks.toolbox.slproject.project.GUI.fileviews;

import com.mathworks.cmlink.management.cache.CMStatusCacheListener;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.factories.ChangeSetTreeViewFactory;
import com.mathworks.toolbox.slproject.project.GUI.projectui.AbstractProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ImmutableProjectViewNodePath;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.util.SeparatorBorder;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectActionPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectShadedPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.CommitChangesetButton;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.DependencyAnalysisButton;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.ProjectCMStateFixingButton;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneLabel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.MinimizableEnclosure;
import com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol.TreeControlPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol.TreeControlPanelBuilder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.instance.panels.ModifiedFilesPanelMinimizedPref;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ModifiedFilesView extends AbstractProjectViewNode
{
    /**
     * Root panel built once in the constructor; getComponent returns this same instance on every
     * call.
     */
    private final JComponent fRoot;

    /**
     * Minimum height of the commit bar: 24 pixels, scaled by ResolutionUtils for the display
     * resolution.
     */
    private static final int BAR_HEIGHT = ResolutionUtils.scaleSize(24);

    public ModifiedFilesView(ProjectManagementSet projectDatabase,
                             final ProjectUI projectUI)
        throws ProjectException
    {
        // Read from the project instance preference storage and passed to the enclosure, which is
        // given it as its minimized-state preference.
        ModifiedFilesPanelMinimizedPref minPref
            = new ModifiedFilesPanelMinimizedPref(projectDatabase.getProjectInstancePreferenceStorage());

        ProjectManager projectManager = projectDatabase.getProjectManager();

        final ProjectHierarchyTreeView treeView
            = ChangeSetTreeViewFactory.create(projectDatabase);
        // Registered with the node so the tree view is disposed along with it.
        addDisposable(treeView);
        treeView.setVisible(true);

        TreeControlPanel treePanel
            = TreeControlPanelBuilder.createDefaultTreeControlPanel(treeView,
                                                                    projectManager,
                                                                    projectDatabase.getUndoable());
        treePanel.setBorder(new SeparatorBorder());
        addDisposable(treePanel);

        JComponent preCommitPanel = new ProjectShadedPanel(new BorderLayout());
        preCommitPanel.setBorder(new SeparatorBorder());
        preCommitPanel.add(createPreCommitActionPanel(projectDatabase,
                                                      projectUI),
                           BorderLayout.CENTER);

        JLabel treeLabel = new CFTSplitPaneLabel();
        treeLabel.setText(SlProjectResources.getString("explorer.changeset.precommit.label"));
        // Only the 75 pixel minimum height matters here; the width is given as -1.
        treePanel.setMinimumSize(new Dimension(-1, 75));
        MinimizableEnclosure changeSetEnclosure
            = new MinimizableEnclosure(treePanel, preCommitPanel, treeLabel, minPref);
        changeSetEnclosure.setEnforcePreferredSize(true);
        changeSetEnclosure.restore();

        // The commit button works from the project root, the shared CM status cache and the
        // project's interactor.
        CommitChangesetButton commitChangeSetButton
            = new CommitChangesetButton(projectManager.getProjectRoot(),
                                        projectDatabase.getProjectCMStatusCache(),
                                        projectDatabase.getInteractor());

        JPanel commitPanel = new MJPanel(new BorderLayout());
        // EAST pins the commit button to the right end of the bar.
        commitPanel.add(commitChangeSetButton.getComponent(), BorderLayout.EAST);
        commitPanel.setMinimumSize(new Dimension(-1, BAR_HEIGHT));

        // The change set enclosure fills the center and the commit bar stays at the bottom at its
        // own height.
        fRoot = new MJPanel(new BorderLayout());
        fRoot.add(changeSetEnclosure.getComponent(), BorderLayout.CENTER);
        fRoot.add(commitPanel, BorderLayout.SOUTH);
    }

    /**
     * Builds the pre-commit actions: a CM state fixing button and a dependency analysis button,
     * each added with a description string. It also subscribes to the status cache so the
     * dependency analysis button follows the change set's contents.
     */
    private static JComponent createPreCommitActionPanel(final ProjectManagementSet projectDatabase,
                                                         final ProjectUI projectUI)
    {
        final ProjectActionPanel actionPanel
            = new ProjectActionPanel(projectDatabase.getInteractor().getCMMonitorDispatcher());

        JComponent fixButton
            = new ProjectCMStateFixingButton(projectUI).getComponent();
        final JComponent diaButton
            = new DependencyAnalysisButton(projectDatabase).getComponent();

        actionPanel.addAction(fixButton, SlProjectResources.getString("ui.button.cm.fix.description"));
        actionPanel.addAction(diaButton, SlProjectResources.getString("explorer.changeset.dependencyAnalysis.description"));

        final CmStatusCache cmStatusCache = projectDatabase.getProjectCMStatusCache();
        // On each cache update the change set is checked again. For example, an empty change set
        // gives showButton false, and the button is disabled.
        cmStatusCache.addListener(new CMStatusCacheListener() {
            public void update() {
                // The flag is computed before the hop to the event thread, so the Runnable uses
                // the value seen at this update.
                final boolean showButton = !cmStatusCache.getChangeset().isEmpty();

                // Swing components should be changed on the event dispatch thread, and update can
                // be called from another thread, so the enable is posted with invokeLater.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        diaButton.setEnabled(showButton);
                    }
                });
            }
        });

        JComponent component = actionPanel.getComponent();
        // White background for the action panel's component.
        component.setBackground(Color.WHITE);

        return component;
    }

    public JComponent getComponent()
    {
        return fRoot;
    }

    public ProjectViewNode.Path getPath()
    {
        // A new path object is built on each call, labelled with the localized change set string.
        return new ImmutableProjectViewNodePath(SlProjectResources.getString("interface.project.changeset"));
    }

    public String getDefaultToolStripTab()
    {
        // Names the tool strip tab used by default while this node is shown.
        return "SimulinkProject";
    }

    public Icon getIcon()
    {
        return SlProjectIcons.getIcon("icon.tree.node.file.changeset");
    }
}
