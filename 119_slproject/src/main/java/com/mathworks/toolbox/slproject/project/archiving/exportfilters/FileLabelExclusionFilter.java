package com.mathworks.toolbox.slproject.project.archiving.exportfilters;

import com.mathworks.toolbox.shared.computils.collections.ListFilter;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

/**
 * Export filter for file labels of the project.
 * 
 * Files with labels which have an ID included in {@link #fLabelIDs} are removed from the project.
 *
 */
public class FileLabelExclusionFilter extends ExportFilterImpl {
    private final Collection<String> fLabelIDs;

    public FileLabelExclusionFilter(final Collection<String> labelIDs) {
        // Copied into a set so that later changes by the caller have no effect, and label lookups
        // are by hash.
        fLabelIDs = new HashSet<>(labelIDs);
    }

    /**
     * Removes all files from {@link ProjectManager} marked by the excluded labels in {@link #fLabelIDs}.
     *
     * @inheritDoc
     */
    @Override
    public void modify(final ProjectManager projectManager) throws ProjectException {
        // Files are collected first and then removed in one call after the scan.
        final Collection<File> filesToRemove =
            ListTransformer.transform(projectManager.getProjectFiles(), new ListFilter<File, ProjectException>() {
                @Override
                public boolean accept(final File file) throws ProjectException {
                    return shouldRemove(file, projectManager);
                }
            });
        projectManager.remove(filesToRemove);
    }

    /**
     * One matching label is enough. A file with no labels, or with only other labels, is kept.
     */
    private boolean shouldRemove(final File file, final ProjectManager projectManager) throws ProjectException {
        for (final FileLabel label : projectManager.getLabels(file)) {
            if (fLabelIDs.contains(label.getUUID())) {
                return true;
            }
        }
        return false;
    }
}
