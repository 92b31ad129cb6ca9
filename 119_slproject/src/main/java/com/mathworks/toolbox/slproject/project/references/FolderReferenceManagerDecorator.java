/*
 * Wraps another reference manager and forwards each of the five operations unchanged to it,
 * returning its result and letting its exceptions pass through. A subclass can override single
 * methods to add behaviour around the forwarded call, while the rest keep delegating.
 */
package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

/**
 * A {@link FolderReferenceManager} that delegates to a wrapped {@link FolderReferenceManager}.
 * 
 */
public class FolderReferenceManagerDecorator<T extends FolderReference> implements FolderReferenceManager<T> {

    /**
     * Set once in the constructor and never replaced, so every call on this decorator reaches the
     * same wrapped manager.
     */
    private final FolderReferenceManager<T> fDelegate;

    public FolderReferenceManagerDecorator(FolderReferenceManager<T> delegate) {
        fDelegate = delegate;
    }

    @Override
    public Collection<T> getReferences() throws ProjectException {
        return fDelegate.getReferences();
    }

    @Override
    public void addReferences(Collection<T> references) throws ProjectException {
        fDelegate.addReferences(references);
    }

    @Override
    public void removeReferences(Collection<T> references) throws ProjectException {
        fDelegate.removeReferences(references);
    }

    @Override
    public T getRootReferenceFor(File file) throws ProjectException {
        return fDelegate.getRootReferenceFor(file);
    }

    @Override
    public boolean isReference(File location) throws ProjectException {
        return fDelegate.isReference(location);
    }

}
