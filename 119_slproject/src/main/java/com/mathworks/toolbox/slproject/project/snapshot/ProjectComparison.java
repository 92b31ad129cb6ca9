/*
 * Read-only view of a project comparison in seven sections. Files and path are keyed by String,
 * while references, labels, shortcuts, initialization files and working folders are keyed by
 * Unique.
 */
package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;

public interface ProjectComparison
{
    public ProjectComparisonSection<String> getFiles();

    public ProjectComparisonSection<String> getPath();

    public ProjectComparisonSection<Unique> getReferences();

    public ProjectComparisonSection<Unique> getLabels();

    public ProjectComparisonSection<Unique> getShortcuts();

    public ProjectComparisonSection<Unique> getInitializationFiles();

    public ProjectComparisonSection<Unique> getWorkingFolders();
}
