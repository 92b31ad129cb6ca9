/*
 * Entry point definition for batch-job entry points. It registers no file extensions and only the
 * BATCH_JOB type. Executing it runs MATLAB's open command on the file once MATLAB is idle, then
 * reports success.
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

public class BatchJob extends EntryPointCommandDefinition
{

    public BatchJob()
    {
        super(Arrays.asList(EMPTY_STRING_ARRAY), Arrays.asList(EntryPointType.BATCH_JOB));
    }

    @Override
    public String getRunningDescription(File entryPoint)
    {
        // The running status names the file by its absolute path.
        return SlProjectResources.getString("entryPoint.status.running", entryPoint.getAbsoluteFile());
    }

    @Override
    public String getActionDescription(EntryPointType entryPointType)
    {
        // Ignores its argument and always returns the batch-job display string, whatever type is
        // asked about.
        return EntryPointType.BATCH_JOB.getDisplayString();
    }

    @Override
    public EntryPointResult execute(File entryPoint, ProjectManagementSet projectManagementSet) throws ProjectException
    {
        // Same command as DefaultOpen; only the registered type and the descriptions differ.
        CurrentMatlab.invokeAndWaitWhenMatlabIdle(new BasicEntryPointRunnable("open", entryPoint));
        return new SuccessfulResult();
    }

}
