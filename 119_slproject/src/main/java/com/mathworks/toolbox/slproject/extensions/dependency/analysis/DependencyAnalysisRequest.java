/*
 * Describes one dependency analysis: files to analyze, files to exclude, roots, and the boolean
 * value of each analysis option.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

import java.io.File;
import java.util.Collection;

public interface DependencyAnalysisRequest {

	Collection<File> getFiles();

	Collection<File> getExcludedFiles();

    Collection<File> getRoots();

	boolean getOption(DependencyAnalysisOption option);

	Collection<DependencyAnalysisOption> getOptions();
}
