package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;

/**
 * Generates instances of {@link FolderReference} based on a parameter.
 *
 * @param <T> the type of the {@link FolderReference} to generate.
 */
public interface FolderReferenceFactory <T extends FolderReference> {

    /**
     * May throw ProjectException when no reference can be made for the location.
     */
    T createFor(File location, File relativeTo) throws ProjectException;
}
