package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.sections;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuChildMenuProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * Action provider to create a CM top-level context menu item, that contains the various actions
 * that show comparisons between the working tree and the base version, or a tagged version.
 */
public class CompareMenuSection extends CMActionProvider implements FileMenuChildMenuProvider {

    /**
     * This string is passed to the superclass as the section's identifier.
     */
    public static final String RESOURCE_ID = "explorer.menu.cm.compareMenuSection";

    public CompareMenuSection(CmStatusCache cache, ProjectManager projectManager, ViewContext context) {
        super(RESOURCE_ID, cache, projectManager, context);
    }

    // The top-level menu item is always visible regardless of the file selection.
    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        // This returns true for every entry, null included, so the submenu exists even when none
        // of its child actions apply.
        return true;
    }

    @Override
    public ActionComponentProvider getActionComponentProvider() {
        return new ActionComponentProvider() {
            @Override
            public JComponent getComponent(ActionInput input) {
                // A new, empty menu is built on every call. The child items are not added here.
                // The component name is the provider's key, which keeps this menu distinct from
                // the other sections.
                JMenu menu = new MJMenu(CompareMenuSection.this.getTitle());
                menu.setName(CompareMenuSection.this.getKey());
                return menu;
            }
        };
    }

}
