/*
 * Carries a prohibition message, passing the same string as both arguments of the base exception.
 */
package com.mathworks.toolbox.slproject.project.path.prohibitions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public class ProhibitedPathException extends ProjectException
{
    public ProhibitedPathException(String message)
    {
        super(message, message);
    }
}
