/*
 * Outcome of running one entry point command: a result type and any failure.
 */
package com.mathworks.toolbox.slproject.project.entrypoint;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public interface EntryPointResult
{
    EntryPointResultType getResultType();
    
    ProjectException getFailure();
}
