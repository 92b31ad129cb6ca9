/*
 * Entry point definition that removes the project's folders from the MATLAB path. It registers no
 * extensions or types, and its texts and path icon are fixed. Executing it ignores the file and
 * runs TearDownPath directly on the calling thread, returning success unless an exception is
 * thrown.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.path.ProjectPathIconSupport;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.actions.TearDownPath;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Arrays;

import javax.swing.Icon;

public class ClearPath extends EntryPointCommandDefinition
{

    public ClearPath()
    {
        super(Arrays.asList(EMPTY_STRING_ARRAY), Arrays.asList(EMPTY_ENTRY_POINT_ARRAY));
    }

    @Override
    public String getRunningDescription(File entryPoint)
    {
        // The entry point file is not used; every call gives the same status text.
        return SlProjectResources.getString("entryPoint.status.path.clear");
    }

    @Override
    public String getActionDescription(EntryPointType entryPointType)
    {
        return SlProjectResources.getString("entryPoint.status.path.clear.action");
    }

    @Override
    public EntryPointResult execute(File entryPoint, ProjectManagementSet projectManagementSet) throws ProjectException
    {
        // Unlike the open and close definitions, this does not go through CurrentMatlab; a
        // ProjectException from the teardown propagates to the caller.
        new TearDownPath(projectManagementSet.getProjectManager()).run();
        return new SuccessfulResult();
    }

    @Override
    public String getDescription(File metadataFile, EntryPoint entryPoint)
    {
        // Shares the action-description text, so the description and the action label read the
        // same.
        return SlProjectResources.getString("entryPoint.status.path.clear.action");
    }

    @Override
    public Icon getIcon()
    {
        return ProjectPathIconSupport.PATH_ICON;
    }

}
