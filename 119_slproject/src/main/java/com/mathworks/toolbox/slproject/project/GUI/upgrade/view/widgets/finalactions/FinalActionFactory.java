package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.finalactions;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.FinalAction;

import java.util.Collection;

import javax.swing.JComponent;

/* Creates the UI for the final actions of the types it supports */
public interface FinalActionFactory {

    /**
     * Title shown above the group of actions of this type.
     */
    String getTitle(Class<?> actionType);

    /**
     * DelegateActionFactory calls create only for types where this returns true.
     */
    boolean canCreate(Class<?> actionType);

    <T extends FinalAction<?>> JComponent create(Collection<T> actions, ProjectManagementSet frProjectMgSet);

}
