package com.mathworks.toolbox.slproject.project.filtering.filters;

import com.mathworks.toolbox.cmlinkutils.filtering.filters.AlwaysTrueFilter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

/**
 * A filter that passes all files.
 */
public class AllFilesFilter extends AlwaysTrueFilter<File, ProjectManager, ProjectException> {
}
