/*
 * Entry point result of type WARNING that carries an arbitrary payload of type T instead of an
 * exception. getFailure always returns null, and callers read the payload through getContent.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.results;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResultType;

public class WarningResult<T> implements EntryPointResult {
    private final T fContent;

    /**
     * The parameter is named failure, but it is kept as the content and never reported by
     * getFailure.
     */
    public WarningResult(T failure) {
        fContent = failure;
    }


    @Override
    public EntryPointResultType getResultType() {
        return EntryPointResultType.WARNING;
    }

    @Override
    public ProjectException getFailure() {
        return null;
    }

    public T getContent() {
        return fContent;
    }
}
