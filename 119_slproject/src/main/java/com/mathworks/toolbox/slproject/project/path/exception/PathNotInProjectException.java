package com.mathworks.toolbox.slproject.project.path.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;

public class PathNotInProjectException extends CoreProjectException
{
    public PathNotInProjectException()
    {
        super("reference.path.exception.notInProject");
    }

    /**
     * Throws unless the absolute path of location is, or lies beneath, the absolute path of projectRoot, so
     * the root itself passes.
     */
    public static void assertLocationInProject(final File location, final File projectRoot) throws ProjectException
    {
        if (!location.toPath().toAbsolutePath().startsWith(projectRoot.toPath().toAbsolutePath())) {
            throw new PathNotInProjectException();
        }
    }
}
