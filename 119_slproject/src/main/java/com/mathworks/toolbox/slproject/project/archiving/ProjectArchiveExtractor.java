package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

/**
 * Unpacks one project archive into a folder.
 */
public interface ProjectArchiveExtractor {
    /**
     * Extracts the archive into destination and returns the root of the top-level project.
     */
    File extract(File destination) throws ProjectException;

    /**
     * Returns the roots of the projects that the archive holds once extracted into destination.
     */
    Collection<File> findProjectRoots(File destination) throws ProjectException;
}
