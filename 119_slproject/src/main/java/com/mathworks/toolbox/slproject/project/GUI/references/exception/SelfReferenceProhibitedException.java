/*
 * Project exception created with the fixed key "reference.exception.self" and no other state.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

public class SelfReferenceProhibitedException extends CoreProjectException
{
    public SelfReferenceProhibitedException()
    {
        super("reference.exception.self");
    }
}
