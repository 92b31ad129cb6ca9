/*
 * Defines the BASIC entry point command for MATLAB code files. On execution it passes the file and
 * the project manager to a MatlabFileEntryPointRunnable naming runMATLABCodeInBase and hands that
 * runnable to CurrentMatlab to run when MATLAB is idle. Because it reports itself as MATLAB code,
 * EntryPointCommandComparator orders its commands ahead of definitions that report false.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.actions.MatlabFileEntryPointRunnable;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Arrays;

public class RunMFileAsTabShortcut extends EntryPointCommandDefinition {

    public RunMFileAsTabShortcut() {
        // Accepts the m, mlx, p and mlapp extensions, the same list as the startup definition; the
        // shutdown definition omits mlapp.
        super(Arrays.asList("m", "mlx", "p", "mlapp"), Arrays.asList(EntryPointType.BASIC)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public String getRunningDescription(final File file) {
        // Formats the file's absolute path into the running message; file must not be null.
        return SlProjectResources.getString("entryPoint.status.running", file.getAbsoluteFile()); //$NON-NLS-1$
    }

    public String getActionDescription(EntryPointType type) {
        return SlProjectResources.getString("entryPoint.status.run.action", type.getDisplayString()); //$NON-NLS-1$
    }

    public EntryPointResult execute(final File file, final ProjectManagementSet projectManagementSet) throws ProjectException {

        // Run the script.
        CurrentMatlab.invokeAndWaitWhenMatlabIdle(new MatlabFileEntryPointRunnable("matlab.internal.project.util.runMATLABCodeInBase", file, projectManagementSet.getProjectManager())); //$NON-NLS-1$

        // Reached only after the invoke call returns normally; a thrown ProjectException skips the
        // success result.
        return new SuccessfulResult();
    }
    
    @Override
    public boolean isMatlabCodeDefinition() {
        return true;
    }
}
