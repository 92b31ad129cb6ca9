/*
 * Gives each file entry its entry point's group name for table display, with a localized no-group
 * label when the entry point has no group.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class EntryPointGroupConverter extends EntryPointPropertyConverter {

    private static final String NO_GROUP_NAME = SlProjectResources.getString("Tab.SimulinkProjectShortcuts.NoGroupName");

    public EntryPointGroupConverter(ProjectManager projectManager) {
        super(projectManager);
    }

    @Override
    protected String getProperty(EntryPoint entryPoint, File file) throws ProjectException {
        // A file that is not an entry point gets an empty string, which keeps it apart from an
        // entry point that merely lacks a group.
        if(entryPoint == null)
            return "";

        if(entryPoint.getGroup() == null)
            return NO_GROUP_NAME;

        return entryPoint.getGroup().getName();
    }
}
