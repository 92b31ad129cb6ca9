/*
 * Holds the result of comparing two project snapshots, split into seven sections: files, path,
 * references, labels, shortcuts, working folders and initialization files. generateFor runs each
 * compare method of the given comparator once, inside the constructor, and keeps the returned
 * sections. Later getter calls therefore never go back to the comparator. areProjectsIdentical
 * then checks that no section records any path.
 */
package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectSnapshotComparator;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;

public class ImmutableProjectComparison implements ProjectComparison
{
    private final ProjectComparisonSection<String> fFiles;
    private final ProjectComparisonSection<String> fPath;
    private final ProjectComparisonSection<Unique> fReferences;
    private final ProjectComparisonSection<Unique> fLabels;
    private final ProjectComparisonSection<Unique> fShortcuts;
    private final ProjectComparisonSection<Unique> fWorkingFolders;
    private final ProjectComparisonSection<Unique> fInitializationFiles;

    /**
     * The comparator is asked in a fixed order. If any compare method throws ProjectException, no
     * object is built and that exception reaches the caller of generateFor.
     */
    private ImmutableProjectComparison(ProjectSnapshotComparator comparator) throws ProjectException
    {
        fFiles = comparator.compareFiles();
        fPath = comparator.comparePath();
        fReferences = comparator.compareReferences();
        fLabels = comparator.compareLabels();
        fShortcuts = comparator.compareShortcuts();
        fWorkingFolders = comparator.compareWorkingFolders();
        fInitializationFiles = comparator.compareInitializationFiles();
    }

    @Override
    public ProjectComparisonSection<String> getFiles()
    {
        return fFiles;
    }

    @Override
    public ProjectComparisonSection<String> getPath()
    {
        return fPath;
    }

    @Override
    public ProjectComparisonSection<Unique> getReferences()
    {
        return fReferences;
    }

    @Override
    public ProjectComparisonSection<Unique> getLabels()
    {
        return fLabels;
    }

    @Override
    public ProjectComparisonSection<Unique> getShortcuts()
    {
        return fShortcuts;
    }

    @Override
    public ProjectComparisonSection<Unique> getInitializationFiles()
    {
        return fInitializationFiles;
    }

    @Override
    public ProjectComparisonSection<Unique> getWorkingFolders()
    {
        return fWorkingFolders;
    }

    public static ImmutableProjectComparison generateFor(ProjectSnapshotComparator comparator) throws ProjectException
    {
        return new ImmutableProjectComparison(comparator);
    }

    /**
     * Returns true only when each of the seven sections has an empty path collection in its
     * property registry. A single recorded path in any section makes the result false.
     */
    public boolean areProjectsIdentical() throws ProjectException
    {
        return anyEntriesIn(fFiles, fPath, fReferences, fLabels, fShortcuts, fWorkingFolders, fInitializationFiles);
    }

    /**
     * Stops at the first section that holds a path and returns false. When no sections are passed
     * it returns true.
     */
    private static boolean anyEntriesIn(ProjectComparisonSection<?>... sections)
    {
        for(ProjectComparisonSection<?> section : sections)
        {
            if(!section.getPropertyRegistry().getPaths().isEmpty()) return false;
        }

        return true;
    }
}
