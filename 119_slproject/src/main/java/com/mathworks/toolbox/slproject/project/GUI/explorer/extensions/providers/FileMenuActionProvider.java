package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers;

import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

/**
 * Provider for all menu actions in the project extension to the file explorer.
 */
public abstract class FileMenuActionProvider extends AbstractActionProvider
{
    /** Configuration of the Project menu section. */
    public static final MenuSection MENU_SECTION = new MenuSection( "PROJECT" );

    /**
     * Constructor for all actions in the Project menu section.
     *
     * @param id the programmatic identifier for the new {@code Action}
     * @param projectManagementSet the corresponding GUI object, as defined by MVC pattern.
     * @param context the GUI context, if there is any.
     */
    protected FileMenuActionProvider(
    		String id,
            ProjectManagementSet projectManagementSet,
    		ViewContext context )
    {
        // Every subclass shares the single PROJECT section, and the id also selects the resource
        // string used as the menu label.
        super( MENU_SECTION, id, projectManagementSet, context );
    }
}
