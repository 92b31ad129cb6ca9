package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

/**
 * Writes a project archive to a target: a file for the archive formats, a serializer for
 * {@link ProjectArchiver}.
 */
public interface Archiver<T> {
    void archive(T target) throws ProjectException;
}
