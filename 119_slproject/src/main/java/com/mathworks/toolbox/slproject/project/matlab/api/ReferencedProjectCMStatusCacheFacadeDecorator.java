package com.mathworks.toolbox.slproject.project.matlab.api;

/**
 * Specialization of {@link CMStatusCacheFacadeDecorator} that throws exceptions on
 * calls that shouldn't work against opened reference projects
 */
public class ReferencedProjectCMStatusCacheFacadeDecorator extends CMStatusCacheFacadeDecorator {
    public ReferencedProjectCMStatusCacheFacadeDecorator(final CMStatusCacheFacade delegate) {
        super(delegate);
    }

    /**
     * Only refresh is overridden. It always throws and never reaches the delegate.
     */
    public void refresh() throws MatlabAPIException {
        throw new ReferencedProjectIsReadOnlyException();
    }
}
