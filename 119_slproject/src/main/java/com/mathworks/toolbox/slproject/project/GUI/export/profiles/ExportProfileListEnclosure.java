/*
 * Builds the profile list panel, with the list in the centre and a toolbar of add and remove
 * buttons below it. The buttons come from a selection-dependent factory bound to the list, so
 * their enabled state follows what is selected in it. They use the same add and remove menu item
 * classes that the list offers in its context menu.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.icon.IconUtil;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection.NodeSelectionDependentButtonFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.ContentsPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.menu.AddExportProfileMenu;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.menu.RemoveExportProfileMenu;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ExportProfileListEnclosure implements ComponentBuilder {
    private final MJPanel fRoot = new MJPanel(new BorderLayout());

    public ExportProfileListEnclosure(ExportProfileListWidget list, ViewContext viewContext, ExportProfileManager exportProfileManager) {
        fRoot.add(list.getComponent(), BorderLayout.CENTER);

        // The gap between buttons is scaled for the screen resolution.
        JPanel buttonToolbar = new ContentsPanel(ResolutionUtils.scaleSize(5));

        NodeSelectionDependentButtonFactory enablementListener = NodeSelectionDependentButtonFactory.createInstance(list, viewContext);

        // Each menu item is turned into a button and given an icon in place of its text.
        buttonToolbar.add(IconUtil.iconify(enablementListener.createButtonFor(new AddExportProfileMenu(viewContext, exportProfileManager)), SlProjectIcons.getIcon("icon.references.add")));
        buttonToolbar.add(IconUtil.iconify(enablementListener.createButtonFor(new RemoveExportProfileMenu(exportProfileManager)), SlProjectIcons.getIcon("icon.references.remove")));

        // Refresh runs once after both buttons exist, so their initial enabled state matches the
        // current selection before any selection change occurs.
        enablementListener.refresh();

        fRoot.add(buttonToolbar, BorderLayout.SOUTH);
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}
