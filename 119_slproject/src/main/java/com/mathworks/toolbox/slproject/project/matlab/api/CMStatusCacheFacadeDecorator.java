/*
 * Forwards every CMStatusCacheFacade call unchanged to a wrapped delegate, returning its results
 * and passing on its exceptions. Because each method only forwards, a subclass can override a
 * single query to change that one behaviour and keep plain forwarding for the rest.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;

public class CMStatusCacheFacadeDecorator implements CMStatusCacheFacade {

    /**
     * Set once in the constructor and never null-checked, so a null delegate fails with
     * NullPointerException only when a method is first called.
     */
    private final CMStatusCacheFacade fDelegate;

    public CMStatusCacheFacadeDecorator(CMStatusCacheFacade delegate) {
        fDelegate = delegate;
    }

    @Override
    public Collection<File> getChangeset() throws MatlabAPIException {
        return fDelegate.getChangeset();
    }

    @Override
    public void refresh() throws MatlabAPIException {
        fDelegate.refresh();
    }

    @Override
    public InternalFileState getFileState(File queriedFile) throws MatlabAPIException {
        return fDelegate.getFileState(queriedFile);
    }

    @Override
    public Revision getRevision(File queriedFile) throws MatlabAPIException {
        return fDelegate.getRevision(queriedFile);
    }

    @Override
    public boolean usingCM() throws MatlabAPIException {
        return fDelegate.usingCM();
    }

    @Override
    public String getRepositorySpecifier(File queriedFile) throws MatlabAPIException {
        return fDelegate.getRepositorySpecifier(queriedFile);
    }

    @Override
    public String getSystemName() throws MatlabAPIException {
        return fDelegate.getSystemName();
    }
}
