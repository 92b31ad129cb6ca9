package com.mathworks.toolbox.slproject.project.filtering.filters;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

/**
 * Validates that the specified file is contained within the project root folder of the specified project before
 * applying the subclass specific test.
 */
public abstract class IsInProjectRootFilter implements Filter<File, ProjectManager, ProjectException> {
    /**
     * Indicates if this filter is applicable for the specified input.
     *
     * @param input     the input to evaluate
     * @param condition the data to use in evaluation
     */
    @Override
    public boolean isApplicable(final File input, final ProjectManager condition) throws ProjectException {
        // Files within the project root are assessed with accept; files outside the project root are never included.
        return condition.isFileContainedWithinProjectRoot(input) && accept(input, condition);
    }

    /**
     * Returns whether a filter should be applied, under the assumption that it is in scope.
     *
     * @param f the file to test
     * @param condition the data
     * @return true if it passes, false otherwise
     */
    protected abstract boolean accept(final File f, final ProjectManager condition) throws ProjectException;
}
