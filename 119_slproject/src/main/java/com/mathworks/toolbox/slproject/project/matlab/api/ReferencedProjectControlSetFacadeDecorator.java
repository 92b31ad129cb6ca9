/*
 * Adapts a project control set for a referenced project. The project manager and CM status cache
 * it hands out are wrapped in their referenced-project decorators. Closing is forbidden with a
 * dedicated exception, and the working folder runner comes from a separate referenced-project
 * class rather than from the wrapped set.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.matlab.api.exception.DirectReferenceCloseForbiddenException;

public class ReferencedProjectControlSetFacadeDecorator extends ProjectControlSetFacadeDecorator
{
    public ReferencedProjectControlSetFacadeDecorator(final ProjectControlSetFacade projectControlSetFacade)
    {
        super(projectControlSetFacade);
    }

    @Override
    public ProjectManagerFacade getProjectManager()
    {
        return new ReferencedProjectProjectManagerFacadeDecorator(super.getProjectManager());
    }

    @Override
    public CMStatusCacheFacade getCMStatusCache() throws MatlabAPIException
    {
        return new ReferencedProjectCMStatusCacheFacadeDecorator(super.getCMStatusCache());
    }

    @Override
    public void close() throws MatlabAPIException
    {
        // Closing a reference directly is reported with its own exception, not the read-only one.
        throw new DirectReferenceCloseForbiddenException();
    }

    @Override
    public WorkingFolderRunnerFacade getWorkingFolderRunner() throws MatlabAPIException
    {
        // The wrapped set is not consulted here, and a new runner is built on every call.
        return new ReferenceProjectWorkingFolderRunnerFacade();
    }
}
