/*
 * Base for explorer action providers whose items belong in the Tools menu section; subclasses
 * supply only their label resource ID and project context.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.tools;

import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.AbstractActionProvider;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

public abstract class ToolsActionProvider extends AbstractActionProvider {

    /**
     * Every subclass passes this same instance through the constructor, so all of them land in one
     * section.
     */
    public static final MenuSection MENU_SECTION = new MenuSection("TOOLS");


    protected ToolsActionProvider(String menuLabelResourceID, ProjectManagementSet projectSet, ViewContext viewContext) {
        super(MENU_SECTION, menuLabelResourceID, projectSet, viewContext);
    }
}
