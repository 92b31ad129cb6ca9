/*
 * Shows the detail view for whichever export profile is selected. It switches between a centred
 * placeholder label when nothing is selected and an ExportProfileWidget built for the chosen
 * profile. A SwitchableView holds the current view, and each setSelection call replaces it with a
 * newly created view. getComponent and dispose both go to the switchable view.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.SwitchableView;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile.ExportProfileWidget;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.EventBroadcastingExportSavableProfileManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class SelectedExportProfileWidget implements DisposableComponent {

    private static final String NAME = "SelectedExportProfileWidget";

    private final SwitchableView fSwitchableView;

    private final ProjectManager fProjectManager;
    private final ViewContext fViewContext;

    private final EventBroadcastingExportSavableProfileManager fProfileManager;

    public SelectedExportProfileWidget(
            ProjectManager projectManager,
            EventBroadcastingExportSavableProfileManager profileManager,
            ViewContext vc) {
        fProjectManager     = projectManager;
        fProfileManager     = profileManager;
        fViewContext        = vc;

        fSwitchableView = new SwitchableView();
        fSwitchableView.getComponent().setName(NAME);

        // The widget starts with the placeholder, so it shows a message before any selection is
        // made.
        fSwitchableView.setCurrentView(new NoSelectionView());
    }

    /**
     * Null shows the placeholder. Any non-null profile builds a fresh editor, even when the same
     * profile is selected again.
     */
    public void setSelection(ExportProfile profile) {

        if (profile == null) {
            fSwitchableView.setCurrentView(new NoSelectionView());
        }
        else {
            // The editor receives the same profile manager, project manager and view context on
            // every selection.
            fSwitchableView.setCurrentView(ExportProfileWidget.create(
                    profile,
                    fProfileManager,
                    fProjectManager,
                    fViewContext));
        }
    }

    @Override
    public JComponent getComponent() {
        return fSwitchableView.getComponent();
    }

    @Override
    public void dispose() {
        // Disposal is passed to the switchable view, which holds the current view.
        fSwitchableView.dispose();
    }

    /**
     * This view is static and holds no state of the outer widget, only a centred label with the
     * localized "nothing selected" text.
     */
    private static class NoSelectionView implements DisposableComponent {

        private final JComponent fRoot = new MJLabel(
                SlProjectResources.getString("export.profile.ui.profile.view.nonSelected"),
                SwingConstants.CENTER);

        @Override
        public JComponent getComponent() { return fRoot; }

        @Override
        public void dispose() { }
    }
}
