/*
 * Keeps only a chosen set of files in each project, together with the folders that lie between
 * those files and the project root. filter walks every project that the hierarchy reports as
 * referenced and calls modify on each one. modify widens the keep set with ancestor folders, then
 * asks the project manager to remove every project file outside that set in a single call. The
 * hierarchy object itself is returned as it was given.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * {@link ExportFilter} that only keeps specified files and their parent folders.
 *
 */
public class FileExportFilter extends ExportFilterImpl {

    private final Collection<File> fFilesToKeep;

    public FileExportFilter(final Collection<File> filesToKeep) {
        fFilesToKeep = new ArrayList<>(filesToKeep);
    }

    /**
     * Collects the ancestor folders of each file that lies under the project root, stopping just
     * before the root itself; the root, and files outside it, add nothing. Example: root /p and
     * file /p/a/b/c.m add /p/a/b and /p/a. Each collected folder came from a walk that ran all the
     * way to the root, so a file whose direct parent is already present needs no walk of its own.
     */
    private static Collection<File> getAllParentFoldersUpToRoot(final Collection<File> filesToKeep,
                                                                final File projectRoot) {
        final Collection<File> parents = new HashSet<>();
        for (final File file : filesToKeep) {
            if (!file.equals(projectRoot) && isParent(projectRoot, file)) {
                File parent = file.getParentFile();
                if (parents.contains(parent)) {
                    // if already added, all parents have already been added.
                    continue;
                }
                while (!parent.equals(projectRoot)) {
                    parents.add(parent);
                    parent = parent.getParentFile();
                }
            }
        }
        return parents;
    }

    /**
     * Removes all files from the project manager that is not in {@link #fFilesToKeep} or its parent folders.
     *
     * @param projectManager {@inheritDoc}
     */
    @Override
    public void modify(final ProjectManager projectManager) throws ProjectException {
        // Works on a copy because modify runs once per referenced project, and fFilesToKeep must
        // stay as given for each later call.
        final Collection<File> filesToKeep = new ArrayList<>(fFilesToKeep);
        filesToKeep.addAll(getAllParentFoldersUpToRoot(filesToKeep, projectManager.getProjectRoot()));

        // A set drops duplicate entries and keeps the removeAll lookups fast.
        final Collection<File> filesToRemove = new HashSet<>(projectManager.getProjectFiles());
        filesToRemove.removeAll(filesToKeep);
        projectManager.remove(filesToRemove);
    }

    @Override
    public ProjectHierarchy filter(final ProjectHierarchy existing) throws ProjectException {
        for (final ProjectManager manager : existing.getAllReferencedProjects()) {
            modify(manager);
        }

        return existing;
    }

    /**
     * An IOException counts as "not under the root", so that file contributes no parent folders.
     */
    private static boolean isParent(final File parent, final File child) {
        try {
            return FileUtil.isParent(parent, child);
        }
        catch (IOException e) {
            return false;
        }
    }
}
