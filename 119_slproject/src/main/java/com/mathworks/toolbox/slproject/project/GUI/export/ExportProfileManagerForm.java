/*
 * Builds the export-profile manager window: a split pane with the profile list on the left and the
 * selected profile's settings on the right, above a strip holding a progress panel and the
 * OK/Cancel/Apply buttons. Every widget gets the same
 * EventBroadcastingExportSavableProfileManager, which wraps the project's export profile manager
 * and whose needsSave, save and discard calls drive the buttons, the close check and the project
 * listener. Selecting nodes in the list pushes the first selected profile into the settings
 * widget. A project listener calls discard when the project's profiles change, dispose() removes
 * that listener and runs the close callback, and canClose() asks before closing with unsaved
 * state.
 */
package com.mathworks.toolbox.slproject.project.GUI.export;

import com.google.common.collect.ImmutableMap;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.progress.TypeFilteringProgressController;
import com.mathworks.toolbox.shared.computils.progress.widgets.ProgressOverviewPanel;
import com.mathworks.toolbox.shared.computils.widgets.NarrowSplitPane;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.ExportProfileListEnclosure;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.ExportProfileListWidget;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.SelectedExportProfileWidget;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.EventBroadcastingExportSavableProfileManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.SavableExportProfileManager;
import com.mathworks.toolbox.slproject.project.managers.ProgressDispatchingProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ExportProfileManagerForm implements VetoableShareExtensionForm {
    private static final String NAME = "ExportProfileManager";

	private final JPanel fRoot = new MJPanel();
    private final ExportProfileListWidget fExportProfileListWidget;
    private final SelectedExportProfileWidget fSelectedExportProfileWidget;
    private final ProgressOverviewPanel fProgressOverviewPanel;
    private final ExportProfileListEnclosure fListEnclosure;
    private final ProfileManagerOkApplyCancelControl fApplyCloseControl;

    private final ProjectEventsListener fListener;
    private final ProjectManager fProjectManager;
    /**
     * The same instance handed to the buttons, list, enclosure and settings widget; canClose
     * queries it and the project listener resets it.
     */
    private final EventBroadcastingExportSavableProfileManager fProfileManager;
    private final ShareExtensionWindowManager fFormManager;
    private final Runnable fOnCLose;

    public ExportProfileManagerForm(
        final ShareExtensionWindowManager formManager,
        final ProjectManagementSet controlSet,
        Runnable onClose
    ) {
        fRoot.setName(NAME);
        fOnCLose = onClose;
        fProjectManager = controlSet.getProjectManager();

        // Two layers: a savable wrapper over the project's export profile manager, then a
        // broadcasting wrapper over that, which accepts change listeners such as the button
        // control's.
        final SavableExportProfileManager rawProfileManager =
                new SavableExportProfileManager(fProjectManager.getExportProfileManager());
        final EventBroadcastingExportSavableProfileManager profileManager =
                new EventBroadcastingExportSavableProfileManager(rawProfileManager);

        fApplyCloseControl = new ProfileManagerOkApplyCancelControl(formManager, profileManager);
        fExportProfileListWidget = ExportProfileListWidget.create(profileManager, formManager);
        fSelectedExportProfileWidget = new SelectedExportProfileWidget(fProjectManager, profileManager, formManager);
        // List selection drives the right-hand settings pane; see createListener for how multiple
        // selected nodes are resolved.
        final HierarchicalNodeTreeView.SelectionListener<ProjectException> exportListener = createListener();
        fExportProfileListWidget.addListener(exportListener);

        fListEnclosure = new ExportProfileListEnclosure(fExportProfileListWidget, formManager, profileManager);
        // The progress panel shows only tasks of the export-profile task type, filtered out of the
        // project's shared progress controller.
        fProgressOverviewPanel =
                ProgressOverviewPanel.newInstance(
                        new TypeFilteringProgressController(
                                new ProgressDispatchingProjectManager.ExportProfileProgressTaskType(),
                                controlSet.getProgressController()));
        fProfileManager = profileManager;
        fFormManager = formManager;
        // Layout runs only after every widget field is assigned, because layoutUI and
        // createBottomPanel read them.
        layoutUI();
        // The listener is added last, after fProfileManager and fFormManager are set, because its
        // callbacks use both; dispose removes it again.
        fListener = new ProjectExportEventListener();
        fProjectManager.addListener(fListener);
    }

    private void layoutUI() {
        // A minimum width of 10 lets the divider squeeze the list nearly shut instead of stopping
        // at the list's own minimum size.
        fListEnclosure.getComponent().setMinimumSize(new Dimension(10, 0));
        final Component profileWidgetsPanel = fSelectedExportProfileWidget.getComponent();
        final JSplitPane splitPane =
            new NarrowSplitPane(JSplitPane.HORIZONTAL_SPLIT, fListEnclosure.getComponent(), profileWidgetsPanel);
        // Sets the divider as a fraction of the split pane's current width; e.g. a 1000-pixel-wide
        // pane puts it at 200.
        splitPane.setDividerLocation(.20d);
        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);

        final Component bottomPanel = createBottomPanel();
        // The split pane and the bottom strip share the full width and are stacked vertically,
        // split pane on top.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addComponent(splitPane)
                        .addComponent(bottomPanel));
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(splitPane)
                        .addComponent(bottomPanel));
        splitPane.setBorder(BorderFactory.createEmptyBorder());
    }

    private Component createBottomPanel() {
        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);

        panel.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(fProgressOverviewPanel.getComponent())
                        .addComponent(fApplyCloseControl.getComponent()));
        // Both bottom components are held at their preferred height, so the strip does not grow
        // vertically.
        layout.setVerticalGroup(
                layout.createParallelGroup()
                        .addComponent(fProgressOverviewPanel.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fApplyCloseControl.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        // A one-pixel gray line on the top edge only separates the button strip from the split
        // pane.
        panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        return panel;
    }

    /**
     * Any change to the project's set of profiles, or to a single profile, calls discard on the
     * shared wrapper, dropping its in-memory state. A ProjectException from discard goes to the
     * window manager's handler rather than back into the project's event dispatch.
     */
    private class ProjectExportEventListener extends AbstractProjectEventsListener {
        @Override
        public void exportProfilesChanged() {
            wipeInMemoryRepresentation();
        }

        @Override
        public void exportProfileChanged(ExportProfile profile) {
            wipeInMemoryRepresentation();
        }

        private void wipeInMemoryRepresentation() {
            try {
                fProfileManager.discard();
            } catch (ProjectException e) {
                fFormManager.handle(e);
            }
        }
    }

    private HierarchicalNodeTreeView.SelectionListener<ProjectException> createListener() {
        return new HierarchicalNodeTreeView.SelectionListener<ProjectException>() {
            // Nodes are checked in the order given and the first whose contents is an
            // ExportProfile wins; e.g. a folder node followed by profile P shows P. If none
            // qualifies, including an empty selection, the settings pane is cleared with null.
            public void nodeSelected(Iterable<HierarchicalNode<?, ProjectException>> hierarchicalNodes) {
                // This will update the right-hand column with the settings
                // for the first selected profile.
                for (HierarchicalNode<?, ProjectException> node : hierarchicalNodes) {
                    if (node.getContents() instanceof ExportProfile) {
                        fSelectedExportProfileWidget.setSelection((ExportProfile) node.getContents());
                        return;
                    }
                }
                fSelectedExportProfileWidget.setSelection(null);
            }
        };
    }

    @Override
    public JComponent getComponent() { return fRoot; }

    /**
     * Unregisters the project listener so profile changes no longer call discard on this form,
     * disposes the three widgets, then runs the close callback last, which is a no-op when the
     * extension was built without one.
     */
    @Override
    public void dispose() {
        fProjectManager.removeListener(fListener);
        fProgressOverviewPanel.dispose();
        fExportProfileListWidget.dispose();
        fSelectedExportProfileWidget.dispose();
        fOnCLose.run();
    }

    /**
     * Returns true at once when nothing needs saving. Otherwise it shows a warning dialog and
     * returns the Boolean mapped to the pressed button: OK gives true, so the window closes
     * without saving, and Cancel gives false, so it stays open.
     */
    @Override
    public boolean canClose() {
        if (!fProfileManager.needsSave()) {
            return true;
        }

        final ImmutableMap<String, Boolean> buttons = ImmutableMap.of(
                SlProjectResources.getString("ui.button.ok"), true,
                SlProjectResources.getString("ui.button.cancel"), false
        );
        final Boolean shouldClose =
                HTMLMessageDialog.showDialog(
                        SlProjectResources.getString("export.profile.unsavedChanges.title"),
                        SlProjectResources.getString("export.profile.unsavedChanges.description"),
                        HTMLMessageDialog.Type.WARNING,
                        buttons, true, getComponent());
        return shouldClose;
    }
}
