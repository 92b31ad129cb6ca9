package com.mathworks.toolbox.coder.model;

import java.io.File;
import java.util.Set;

/**
 * The test files included in and excluded from a build action.
 */
public interface TestFileSubset {

    /**
     * @return a set of the included test files for a given action
     */
    public Set<File> getFiles();

    /**
     * @return a set of the excluded test files for a given action
     */
    public Set<File> getExcludedFiles();

    /**
     * Toggles whether the given test file is included.
     *
     * @param testFile the test file to toggle
     */
    void toggleIncluded(File testFile);

}
