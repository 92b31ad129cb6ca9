/*
 * Removes the project's folders from the MATLAB path. The constructor builds a
 * ProjectPathSynchronizer for the project, and run() asks it to remove the project path, letting
 * any ProjectException propagate.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.actions;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.path.ProjectPathSynchronizer;

public class TearDownPath implements ExceptionThrowingRunnable
{

    private final ProjectPathSynchronizer fProjectPathSynchronizer;

    public TearDownPath(ProjectManager projectManager)
    {
        fProjectPathSynchronizer = new ProjectPathSynchronizer(projectManager);
    }



    public void run() throws ProjectException
    {
        fProjectPathSynchronizer.removeProjectPathFromMatlabPath();
    }

}
