/*
 * One step of an extraction: ProjectExtractor calls planExtraction on every enabled task first,
 * then extract on each with the new project and a path mapping.
 */
package com.mathworks.toolbox.slproject.project.references.extraction;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

public interface ExtractionTask {
    void planExtraction(File subFolder) throws ProjectException;

    void extract(ProjectManager projectManager, RootTransformer rootTransformer) throws ProjectException;

    boolean isOptional();

    String getDescription();

    String getProgressMessage();
}
