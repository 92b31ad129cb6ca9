package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.util.Collection;

import javax.swing.Action;

/**
 * Factory used to instantiate the tools available to the user.
 *
 * @see ProjectUI
 */
public interface ProjectToolFactory {
    /**
     * Property key for the category of an action.
     */
    public String CATEGORY = "Category";

    /**
     * Property key used to specify whether an action is a favorite by default.
     */
    public String IS_FAVORITE_BY_DEFAULT = "Favorite";

    /**
     * Property key used to indicate relative priorities of actions.
     */
    public String PRIORITY = "Priority";

    /**
     * Implementations must provide this. The UI overload below falls back to it and ignores the
     * UI.
     */
    public Collection<Action> create(ProjectManagementSet managementSet);

    /**
     * Create new project actions for the given {@link ProjectUI}.
     *
     * @param managementSet the management data set for the project to which the tools belong.
     * @param ui the project UI.
     *
     * @return the collection of actions.
     */
    default public Collection<Action> create(ProjectManagementSet managementSet, ProjectUI ui) {
        // The default ignores the UI, so factories whose actions need it must override this
        // overload.
        return create(managementSet);
    }
}
