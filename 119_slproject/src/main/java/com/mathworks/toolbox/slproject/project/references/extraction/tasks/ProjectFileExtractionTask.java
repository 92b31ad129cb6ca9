package com.mathworks.toolbox.slproject.project.references.extraction.tasks;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.extraction.RootTransformer;
import com.mathworks.toolbox.slproject.project.references.extraction.SpecifiedParentFileSelector;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation of {@link com.mathworks.toolbox.slproject.project.references.extraction.ExtractionTask
 * ExtractionTask} that extracts project files (i.e., files directly managed by the project, rather
 * than just located in a project folder) from the source project.
 */
public class ProjectFileExtractionTask extends MandatoryExtractionTask {
    private final Collection<File> fFilesToAdd = new ArrayList<File>();
    private final ProjectManager fSourceProject;

    /**
     * Creates a new {@code ProjectFileExtractionTask}.
     *
     * @param project  the source project
     */
    public ProjectFileExtractionTask(ProjectManager project) {
        fSourceProject = project;
    }

    @Override
    public String getProgressMessage() {
        return SlProjectResources.getString("referenceExtractor.task.progress.extractFiles");
    }

    /** {@inheritDoc} */
    public void planExtraction(File folderToExtract) throws ProjectException {
        // Selects source project files for folderToExtract. Calls append, so repeated planning
        // adds the same files again.
        fFilesToAdd.addAll(ListTransformer.transform(fSourceProject.getProjectFiles(), new SpecifiedParentFileSelector(folderToExtract)));
    }

    /** {@inheritDoc} */
    public void extract(ProjectManager targetProject, RootTransformer rootTransformer) throws ProjectException {
        // Only the mapped paths are passed to the target. This task does nothing with the source
        // project's own file list.
        targetProject.add(ListTransformer.transform(fFilesToAdd, rootTransformer));
    }
}
