/*
 * Reports an attempt to change a referenced project by passing one fixed message identifier to its
 * base class.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

public class ReferencedProjectIsReadOnlyException extends MatlabAPIMatlabException
{
    public ReferencedProjectIsReadOnlyException()
    {
        super("MATLAB:project:api:ReadOnlyReferencedProject");
    }
}
