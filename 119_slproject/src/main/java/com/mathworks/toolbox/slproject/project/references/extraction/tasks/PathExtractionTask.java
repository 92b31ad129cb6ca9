/*
 * Moves source path entries for folders under an extracted root onto the target project's path.
 * planExtraction must run first: it keeps each source path reference whose location lies under the
 * extraction root, storing both the folder locations and the references themselves. extract maps
 * those folders into the target, adds references relative to the target root to its path, then
 * removes the planned references from the source path.
 */
package com.mathworks.toolbox.slproject.project.references.extraction.tasks;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.extraction.RootTransformer;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation of {@link com.mathworks.toolbox.slproject.project.references.extraction.ExtractionTask
 * ExtractionTask} that attempts to add the extracted folder to the target project's path
 * if the source project included extracted folders in its path.
 */
public class PathExtractionTask extends OptionalExtractionTask {
    private final ProjectManager fSourceProject;
    private final Collection<File> fFoldersToAddToThePath = new ArrayList<File>();
    /**
     * These are the exact reference objects taken from the source path manager, handed back to it
     * for removal in extract.
     */
    private final Collection<FolderReference> fExistingReferencesToRemove = new ArrayList<FolderReference>();

    /**
     * Creates a new {@code PathExtractionTask}.
     *
     * @param project  the source project
     */
    public PathExtractionTask(ProjectManager project) {
        fSourceProject = project;
    }

    /** {@inheritDoc} */
    public String getDescription() {
        return SlProjectResources.getString("referenceExtractor.task.path");
    }

    @Override
    public String getProgressMessage() {
        return SlProjectResources.getString("referenceExtractor.task.progress.path");
    }

    /** {@inheritDoc} */
    public void planExtraction(final File extractionRoot) throws ProjectException {
        final FolderReferenceManager pathManager = fSourceProject.getProjectPathManager();
        try {
            final Collection<FolderReference> referencesToExtract = ListTransformer.transform(pathManager.getReferences(), new Transformer<FolderReference, FolderReference, IOException>() {
                public FolderReference transform(FolderReference folderReference) throws IOException {
                    // The transformer returns the reference itself when FileUtil.isParent reports
                    // its location as lying under the extraction root, and null otherwise.
                    return FileUtil.isParent(extractionRoot, folderReference.getLocation()) ? folderReference : null;
                }
            });

            // transform into a collection of folders
            fFoldersToAddToThePath.addAll(ListTransformer.transform(referencesToExtract, new Transformer<FolderReference, File, ProjectException>() {
                public File transform(FolderReference folderReference) throws ProjectException {
                    return folderReference.getLocation();
                }
            }));

            // Both lists are filled from the same selection and grow across calls, so the folders
            // added to the target match the references removed from the source.
            fExistingReferencesToRemove.addAll(referencesToExtract);
        } catch (IOException e) {
            // An IOException from FileUtil.isParent is rethrown wrapped in a CoreProjectException,
            // so callers see only ProjectException.
            throw new CoreProjectException(e);
        }
    }

    /** {@inheritDoc} */
    public void extract(ProjectManager targetProject, RootTransformer rootTransformer) throws ProjectException {
        final File theNewProjectRoot = targetProject.getProjectRoot();

        // Each planned folder is rewritten by the RootTransformer to its location in the target.
        final Collection<File> newPaths = ListTransformer.transform(fFoldersToAddToThePath, rootTransformer);
        final Collection<FolderReference> references = ListTransformer.transform(newPaths, new Transformer<File, FolderReference, ProjectException>() {
            public FolderReference transform(File newFolderLocation) throws ProjectException {
                // Each reference is made relative to the target project root read above, not to
                // the source root.
                return new RelativeFolderReferenceFactory().createFor(newFolderLocation, theNewProjectRoot);
            }
        });
        final FolderReferenceManager newProjectPathManager = targetProject.getProjectPathManager();
        newProjectPathManager.addReferences(references);

        // Source path entries are removed only after the target references are added. If adding
        // throws, this line is not reached and the source path keeps them.
        fSourceProject.getProjectPathManager().removeReferences(fExistingReferencesToRemove);
    }
}
