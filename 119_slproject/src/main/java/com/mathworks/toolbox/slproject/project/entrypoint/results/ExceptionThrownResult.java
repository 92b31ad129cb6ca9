/*
 * Entry point result that always reports FAILURE and carries the ProjectException it was built
 * with, returned by getFailure.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.results;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResultType;

public class ExceptionThrownResult implements EntryPointResult {
    private final ProjectException fFailure;

    /**
     * The exception is stored without a null check, so getFailure can return null.
     */
    public ExceptionThrownResult(ProjectException failure) {
        fFailure = failure;
    }


    @Override
    public EntryPointResultType getResultType() {
        return EntryPointResultType.FAILURE;
    }

    @Override
    public ProjectException getFailure() {
        return fFailure;
    }
}
