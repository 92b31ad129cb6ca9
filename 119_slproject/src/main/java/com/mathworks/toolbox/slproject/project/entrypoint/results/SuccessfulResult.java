/*
 * Entry point result with type SUCCESS and no failure. getFailure returns null here, as it does in
 * WarningResult, so only getResultType tells these two apart.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.results;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResultType;

public class SuccessfulResult implements EntryPointResult {
    @Override
    public EntryPointResultType getResultType() {
        return EntryPointResultType.SUCCESS;
    }

    @Override
    public ProjectException getFailure() {
        return null;
    }
}
