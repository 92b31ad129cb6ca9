/*
 * Entry point definition for startup and basic entry points, with no registered extensions.
 * Executing it runs MATLAB's open command on the file's absolute path once MATLAB is idle, then
 * reports success. MasterEntryPointCommandDefinitionProvider also returns a new instance of this
 * class when no registered definition matches a file.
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

public class DefaultOpen extends EntryPointCommandDefinition
{

    public DefaultOpen()
    {
        // SHUTDOWN is left to DefaultClose and BATCH_JOB to BatchJob, which register those types.
        super(Arrays.asList(EMPTY_STRING_ARRAY), Arrays.asList(EntryPointType.STARTUP,
                                                               EntryPointType.BASIC));
    }

    @Override
    public String getRunningDescription(File entryPoint)
    {
        return SlProjectResources.getString("entryPoint.status.opening", entryPoint.getAbsoluteFile());
    }

    @Override
    public String actionName()
    {
        return SlProjectResources.getString("entryPoint.status.open");
    }

    @Override
    public String getActionDescription(EntryPointType entryPointType)
    {
        // The given type's display string is inserted, so one resource text serves both startup
        // and basic entry points.
        return SlProjectResources.getString("entryPoint.status.open.action", entryPointType.getDisplayString());
    }

    @Override
    public EntryPointResult execute(File entryPoint, ProjectManagementSet projectManagementSet) throws ProjectException
    {
        // Waits until the command has run before returning success.
        CurrentMatlab.invokeAndWaitWhenMatlabIdle(new BasicEntryPointRunnable("open", entryPoint));
        return new SuccessfulResult();
    }

}
