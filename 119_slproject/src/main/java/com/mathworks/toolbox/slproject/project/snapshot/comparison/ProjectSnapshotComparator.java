/*
 * Runs the comparison between two snapshots of one project. It offers one method per aspect:
 * files, project path, references, labels, shortcuts, initialization files and working folders.
 * Each method wraps a difference provider built over the shared ProjectDiff in an
 * ImmutableProjectComparisonSection. The section runs the comparison as soon as it is constructed.
 * Nothing is cached, so each call repeats the full comparison and can throw ProjectException.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.snapshot.RootUniquePath;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ImmutableProjectComparisonSection;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.InitializationFileDifferences;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.LabelDefinitionDifferences;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectFileDifferences;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectPathDifferences;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectReferenceDifferences;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ShortcutDifferences;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.WorkingFolderDifferences;
import com.mathworks.toolbox.slproject.project.snapshot.file.IsDir;
import com.mathworks.toolbox.slproject.project.snapshot.file.StringPathEntry;

import java.io.File;

public class ProjectSnapshotComparator {

    private final ProjectDiff fProjectDiff;

    public ProjectSnapshotComparator(ProjectSnapshot projectSnapshotBefore,
                                     ProjectSnapshot projectSnapshotAfter,
                                     File projectRoot) {
        // A single ProjectDiff is shared by every provider this comparator builds, so all sections
        // compare the same pair of snapshots.
        fProjectDiff = new ProjectDiff(projectSnapshotBefore, projectSnapshotAfter, projectRoot);
    }

    /**
     * File differences are keyed by relative path strings, so their tree hangs under a directory
     * entry with an empty path.
     */
    public ProjectComparisonSection<String> compareFiles() throws ProjectException {
        return new ImmutableProjectComparisonSection<String>(new ProjectFileDifferences(fProjectDiff), createRootPath());
    }

    /**
     * Builds a new root each time: an empty path marked as a directory with IsDir, which makes it
     * the parent of every relative path in the tree.
     */
    private static PathEntry<String> createRootPath() {
        return new StringPathEntry("", new IsDir());
    }

    /**
     * Project path differences also use String keys and therefore the same empty-path root as the
     * file comparison.
     */
    public ProjectComparisonSection<String> comparePath() throws ProjectException {
        return new ImmutableProjectComparisonSection<String>(new ProjectPathDifferences(fProjectDiff), createRootPath());
    }

    /**
     * References, labels, shortcuts, initialization files and working folders use Unique keys, so
     * their trees share the RootUniquePath singleton as root.
     */
    public ProjectComparisonSection<Unique> compareReferences() throws ProjectException {
        return new ImmutableProjectComparisonSection<Unique>(new ProjectReferenceDifferences(fProjectDiff), RootUniquePath.getInstance());
    }

    public ProjectComparisonSection<Unique> compareLabels() throws ProjectException {
        return new ImmutableProjectComparisonSection<Unique>(new LabelDefinitionDifferences(fProjectDiff), RootUniquePath.getInstance());
    }

    public ProjectComparisonSection<Unique> compareShortcuts() throws ProjectException {
        return new ImmutableProjectComparisonSection<Unique>(new ShortcutDifferences(fProjectDiff), RootUniquePath.getInstance());
    }

    public ProjectComparisonSection<Unique> compareInitializationFiles() throws ProjectException {
        return new ImmutableProjectComparisonSection<Unique>(new InitializationFileDifferences(fProjectDiff), RootUniquePath.getInstance());
    }

    public ProjectComparisonSection<Unique> compareWorkingFolders() throws ProjectException {
        return new ImmutableProjectComparisonSection<Unique>(new WorkingFolderDifferences(fProjectDiff), RootUniquePath.getInstance());
    }

}
