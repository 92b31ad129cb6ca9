/*
 * Entry point definition for shutdown entry points, with no registered extensions. Executing it
 * runs MATLAB's close command on the file's absolute path once MATLAB is idle, then reports
 * success. The running text names the file and the action text names the entry point type, both
 * taken from resources.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.actions.BasicEntryPointRunnable;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Arrays;

public class DefaultClose extends EntryPointCommandDefinition
{

    public DefaultClose()
    {
        super(Arrays.asList(EMPTY_STRING_ARRAY), Arrays.asList(EntryPointType.SHUTDOWN));
    }

    @Override
    public String getRunningDescription(File entryPoint)
    {
        return SlProjectResources.getString("entryPoint.status.closing", entryPoint.getAbsoluteFile());
    }

    @Override
    public String actionName()
    {
        // Short label for the action, separate from the longer type-specific description below.
        return SlProjectResources.getString("entryPoint.status.close");
    }

    @Override
    public String getActionDescription(EntryPointType entryPointType)
    {
        return SlProjectResources.getString("entryPoint.status.close.action", entryPointType.getDisplayString());
    }

    @Override
    public EntryPointResult execute(File entryPoint, ProjectManagementSet projectManagementSet) throws ProjectException
    {
        // Blocks the caller until the command has been run through BasicEntryPointRunnable.
        CurrentMatlab.invokeAndWaitWhenMatlabIdle(new BasicEntryPointRunnable("close", entryPoint));
        return new SuccessfulResult();
    }

}
