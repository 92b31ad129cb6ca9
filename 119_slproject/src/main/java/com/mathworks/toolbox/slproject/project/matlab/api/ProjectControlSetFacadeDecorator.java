/*
 * Forwards every ProjectControlSetFacade call to the wrapped delegate unchanged, so a subclass can
 * override only the calls whose behaviour it changes.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.cmlink.util.labels.CMReadableLabel;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

import java.util.Collection;

public class ProjectControlSetFacadeDecorator implements ProjectControlSetFacade {
    private final ProjectControlSetFacade fDelegate;

    /**
     * The delegate must be non-null: it is stored unchecked, and a null one surfaces as
     * NullPointerException on the first forwarded call.
     */
    public ProjectControlSetFacadeDecorator(final ProjectControlSetFacade delegate) {
        fDelegate = delegate;
    }

    public ProjectControlSet getProjectControlSet() {
        return fDelegate.getProjectControlSet();
    }

    public ProjectManagerFacade getProjectManager() {
        return fDelegate.getProjectManager();
    }

    public CMStatusCacheFacade getCMStatusCache() throws MatlabAPIException {
        return fDelegate.getCMStatusCache();
    }

    public boolean hasStartupErrors() throws MatlabAPIException {
        return fDelegate.hasStartupErrors();
    }

    public Collection<CMReadableLabel> getGenericLabels() throws MatlabAPIException {
        return fDelegate.getGenericLabels();
    }

    public void close() throws MatlabAPIException {
        fDelegate.close();
    }

    public WorkingFolderRunnerFacade getWorkingFolderRunner() throws MatlabAPIException {
        return fDelegate.getWorkingFolderRunner();
    }
}
