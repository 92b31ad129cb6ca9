/*
 * Exposes a set of test files, which are excluded, and per-file toggling.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import java.io.File;
import java.util.Set;

public interface TestFileSubset {
    void toggleIncluded(File f);
    Set<File> getExcludedFiles();
    Set<File> getFiles();
}
