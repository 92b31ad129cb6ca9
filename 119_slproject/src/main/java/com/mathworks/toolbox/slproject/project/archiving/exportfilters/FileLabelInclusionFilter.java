/*
 * Removes from a project every file that carries none of the given label IDs, but keeps labelled
 * files along with each folder between them and the project root. modify checks the labels of each
 * project file through hasIncludedLabel and builds the keep set with getFileAndParentFolders. It
 * then removes everything else in one call. With an empty ID set nothing is kept, so every project
 * file is removed.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Export filter that includes files which have specific labels. All files that don't have a label included in the
 * {@link #fLabelIDs} are removed.
 *
 */
public class FileLabelInclusionFilter extends ExportFilterImpl {
    private final Collection<String> fLabelIDs;

    public FileLabelInclusionFilter(final Collection<String> labelIDs) {
        fLabelIDs = new HashSet<>(labelIDs);
    }

    /**
     * Removes all files except for files with the included labels and their parent folders.
     *
     * @param projectManager {@inheritDoc}
     */
    @Override
    public void modify(final ProjectManager projectManager) throws ProjectException {
        final File projectRoot = projectManager.getProjectRoot();
        // A private copy lets removeAll trim the list in place without changing the manager's own
        // collection.
        final Collection<File> projectFiles = new HashSet<>(projectManager.getProjectFiles());
        final Collection<File> filesToKeep = new HashSet<>();

        for (final File file : projectFiles) {
            if (hasIncludedLabel(file, projectManager)) {
                filesToKeep.addAll(getFileAndParentFolders(file, projectRoot));
            }
        }
        projectFiles.removeAll(filesToKeep);
        projectManager.remove(projectFiles);
    }

    private boolean hasIncludedLabel(final File file, final ProjectManager projectManager) throws ProjectException {
        for (final FileLabel label : projectManager.getLabels(file)) {
            if (fLabelIDs.contains(label.getUUID())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: root /p and file /p/a/x.m give [/p/a/x.m, /p/a]. The null check ends the walk at
     * the top of the file system when the file is not under the root, and in that case the whole
     * chain is returned.
     */
    private static Collection<File> getFileAndParentFolders(final File file, final File projectRoot) {
        Collection<File> result = new ArrayList<>();
        File current = file;
        while (current != null && !current.equals(projectRoot)) {
            result.add(current);
            current = current.getParentFile();
        }
        return result;
    }
}
