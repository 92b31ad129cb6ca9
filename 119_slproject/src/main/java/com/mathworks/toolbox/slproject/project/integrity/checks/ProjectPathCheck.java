/*
 * Finds folders on the MATLAB path that lie inside the project but have no matching project path
 * reference, and offers to add them. runCheck compares the resolved path entries with the
 * canonical reference locations and stores the difference, sorted, as fixable files. shouldFix
 * asks the user, and fix turns each stored folder into a reference relative to the project root.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileSorter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.PerformActionOnFilesRequestDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

public class ProjectPathCheck extends AbstractProjectCheck {
    private final ProjectManager fProjectManager;

    public ProjectPathCheck(final ProjectManager projectManager) {
        fProjectManager = projectManager;
    }

    public boolean runCheck() throws ProjectException {
        // Path entries outside the project map to null, so only entries whose resolved folder
        // belongs to the project are kept.
        final Collection<File> filesInPath = ListTransformer.transform(MatlabPath.getPathEntries(), new Transformer<MatlabPath.PathEntry, File, ProjectException>() {
            public File transform(final MatlabPath.PathEntry pathEntry) throws ProjectException {
                final File currentlyResolvedPath = pathEntry.getCurrentlyResolvedPath();
                return fProjectManager.isFileInProject(currentlyResolvedPath) ? currentlyResolvedPath : null;
            }
        });

        final Collection<File> referenceFiles = ListTransformer.transform(fProjectManager.getProjectPathManager().getReferences(), new SafeTransformer<FolderReference, File>() {
            public File transform(final FolderReference ref) {
                try {
                    // Canonicalizing lets a reference match a path entry that names the same
                    // folder differently. If it fails, the raw location is used, which matches
                    // only an identical File.
                    return ref.getLocation().getCanonicalFile();
                } catch (IOException e) {
                    return ref.getLocation();
                }
            }
        });

        // Copying into a set drops duplicate path entries before the references are subtracted.
        // For example, entries A, B, B with reference A leave just B.
        final Collection<File> filesNotReferenced = new HashSet<File>(filesInPath);
        filesNotReferenced.removeAll(referenceFiles);

        // Sorting gives the dialog and fix a stable ascending order.
        setFixableFiles(FileSorter.ascendingSort(filesNotReferenced));

        return filesNotReferenced.isEmpty();
    }

    public boolean shouldFix(final Component parent) throws ProjectException {
        // The dialog is created and shown on the calling thread.
        final PerformActionOnFilesRequestDialog request = new PerformActionOnFilesRequestDialog(SlProjectResources.getString("checks.path.title"), parent);

        request.setFixableFiles(SlProjectResources.getString("checks.path.explanation"), getFixableFiles(), fProjectManager.getProjectRoot());
        request.setQuery(SlProjectResources.getString("checks.path.question"));

        final boolean shouldFixFiles = request.askUserForPermissionToActOnFiles();
        request.dispose();
        return shouldFixFiles;
    }

    @Override
    public void fix() throws ProjectException {
        final RelativeFolderReferenceFactory referenceFactory = new RelativeFolderReferenceFactory();
        final File root = fProjectManager.getProjectRoot();
        // Every reference is built relative to the project root before any is added, and all of
        // them are then passed in one addReferences call.
        final Collection<FolderReference> references = ListTransformer.transform(getFixableFiles(), new Transformer<File, FolderReference, ProjectException>() {
            public FolderReference transform(final File toReference) throws ProjectException {
                return referenceFactory.createFor(toReference, root);
            }
        });

        fProjectManager.getProjectPathManager().addReferences(references);
    }

    public String getDescription() {
        return SlProjectResources.getString("checks.path.description");
    }

    public String getID() {
        return "Project:Checks:ProjectPath";
    }

    public boolean isApplicable() {
        return true;
    }
}
