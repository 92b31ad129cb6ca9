/*
 * Wraps a file label so that setData on a referenced project always throws the read-only
 * exception; other calls stay with the inherited decorator.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

public class ReferencedProjectFileLabelFacadeDecorator extends FileLabelFacadeDecorator
{
    public ReferencedProjectFileLabelFacadeDecorator(FileLabelFacade fileLabelFacade)
    {
        super(fileLabelFacade);
    }

    @Override
    public void setData(Object data) throws MatlabAPIException
    {
        throw new ReferencedProjectIsReadOnlyException();
    }
}
