package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

/**
 * Provides read and write access to a collection of {@link FolderReference} instances.
 *
 * @param <T> the type of the {@link FolderReference} instances managed.
 */
public interface FolderReferenceManager<T extends FolderReference> {
    /**
     * Returns all the FolderReference instances managed
     */
    Collection<T> getReferences() throws ProjectException;

    /**
     * Adds a collection of FolderReference instances to the list of references
     *
     * @param references the references to add.
     */
    void addReferences(Collection<T> references) throws ProjectException;

    /**
     * Removes a collection of existing FolderReference instances from the list of references
     *
     * @param references the references to remove.
     */
    void removeReferences(Collection<T> references) throws ProjectException;

    /**
     * In the caching implementation this is true only for an exact canonical key, not for files
     * inside a reference.
     */
    boolean isReference(File file) throws ProjectException;

    /**
     * In the caching implementation this returns null when neither the file nor a root above its
     * parent matches.
     */
    T getRootReferenceFor(File file) throws ProjectException;
}
