/*
 * Stacks a shortcut group palette, wrapped in its list controls enclosure, above a standard footer
 * that takes the close action and a progress controller. The palette fills the width and any extra
 * height, while the footer keeps its preferred height at the bottom. dispose releases the palette
 * and the footer.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.projectui.StandardOverlayFooterPanel;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.ShortcutGroupListControlsEnclosure;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.ShortcutGroupPalette;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class EntryPointManagementWidget implements DisposableComponent
{
    private final JPanel fRoot;
    private final StandardOverlayFooterPanel fFooterPanel;
    private final ShortcutGroupPalette fShortcutGroupPalette;

    public EntryPointManagementWidget(final ProjectManager projectManager,
                                      ProgressController progressController,
                                      Runnable onClose)
    {
        fRoot = new MJPanel();
        fRoot.setName("ShortcutManagementRoot");

        // The footer receives the close action and the progress controller passed to this widget.
        fFooterPanel = new StandardOverlayFooterPanel(onClose, progressController);

        fShortcutGroupPalette = ShortcutGroupPalette.create(projectManager);

        ShortcutGroupListControlsEnclosure widget
            = new ShortcutGroupListControlsEnclosure(fShortcutGroupPalette, projectManager);
        // The separator border sits on the list enclosure to divide it from the footer below.
        widget.getComponent().setBorder(UIConstants.FOOTER_SEPARATOR);

        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        // Both parts share one column, so each spans the panel's full width.
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addComponent(widget.getComponent())
            .addComponent(fFooterPanel.getComponent()));

        // The list enclosure takes any extra height; the footer is pinned to its preferred height.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(widget.getComponent())
            .addComponent(fFooterPanel.getComponent(),
                          GroupLayout.PREFERRED_SIZE,
                          GroupLayout.PREFERRED_SIZE,
                          GroupLayout.PREFERRED_SIZE));
    }

    public void dispose()
    {
        fShortcutGroupPalette.dispose();
        fFooterPanel.dispose();
    }

    public JComponent getComponent()
    {
        return fRoot;
    }
}
