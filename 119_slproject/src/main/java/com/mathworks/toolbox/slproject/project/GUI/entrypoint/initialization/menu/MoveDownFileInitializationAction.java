/*
 * Menu action that moves each selected command one place down the list by passing direction +1 to
 * MoveFileInitializationAction. Its label is looked up from resources by its ID.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu;

import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class MoveDownFileInitializationAction extends MoveFileInitializationAction {

    public MoveDownFileInitializationAction(EntryPointCommandSpecification specification, EntryPointType type) {
        super(specification, 1, type);
    }

    public String getName() {
        return SlProjectResources.getString(getID());
    }

    public String getID() {
        return "startup.ui.manager.list.menu.move.down";
    }

}
