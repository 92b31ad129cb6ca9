/*
 * Exception for a path entry that is already present, passing the file to the base exception with
 * a resource key.
 */
package com.mathworks.toolbox.slproject.project.path.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

import java.io.File;

public class DuplicatePathEntryException extends CoreProjectException
{
    public DuplicatePathEntryException(File path)
    {
        super("reference.path.exception.duplicate", path);
    }
}
