package com.mathworks.toolbox.slproject.project.references.extraction.tasks;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.references.extraction.RootTransformer;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.types.RelativeProjectReferenceFactory;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collections;

/**
 * Implementation of {@link com.mathworks.toolbox.slproject.project.references.extraction.ExtractionTask
 * ExtractionTask} that constructs a project reference to the extracted project.
 */
public class ReferenceExtractedProjectTask extends MandatoryExtractionTask {
    private final ProjectManager fSourceProject;
    /**
     * Being volatile, a factory set from another thread is visible to extract. Without a call to
     * setReferenceCreationFactory, references are created relative.
     */
    private volatile FolderReferenceFactory<ProjectReference> fFolderReferenceFactory = new RelativeProjectReferenceFactory();

    /**
     * Creates a new {@code ReferenceExtractedProjectTask}
     *
     * @param sourceProject the source project
     */
    public ReferenceExtractedProjectTask(ProjectManager sourceProject) {
        fSourceProject = sourceProject;
    }

    @Override
    public String getProgressMessage() {
        return SlProjectResources.getString("referenceExtractor.task.progress.constructReference");
    }

    /** Not used by this task. */
    public void planExtraction(File folderToExtract) throws ProjectException {
        // purposefully left blank
    }

    /** {@inheritDoc} */
    public void extract(ProjectManager targetProject, RootTransformer rootTransformer) throws ProjectException {
        // The new reference goes into the source project and points at the target root, built
        // relative to the source root. This works without any planning, and rootTransformer is not
        // used.
        fSourceProject.getProjectReferenceManager().addReferences( Collections.singleton( fFolderReferenceFactory.createFor( targetProject.getProjectRoot(), fSourceProject.getProjectRoot() ) ) );
    }

    /**
     * Changes the factory used when creating the {@link ProjectReference} that will be added to the source project.
     *
     * @param factory the factory to use
     * @see #getReferenceCreationFactory()
     */
    public void setReferenceCreationFactory( FolderReferenceFactory<ProjectReference> factory ) {
        // The factory is stored without a null check. A null factory only fails later, when
        // extract calls createFor.
        fFolderReferenceFactory = factory;
    }

    /**
     * Gets the factory used to create the {@link ProjectReference} that will be added to the source project.
     *
     * @see #setReferenceCreationFactory(com.mathworks.toolbox.slproject.project.references.FolderReferenceFactory)
     */
    public FolderReferenceFactory<ProjectReference> getReferenceCreationFactory() {
        return fFolderReferenceFactory;
    }
}
