/*
 * MJSException subtype that carries only a caller-supplied message and adds no fields or
 * behaviour.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

public class NullRemoteInputStreamFactoryException extends MJSException
{
    public NullRemoteInputStreamFactoryException(String message)
    {
        super(message);
    }
}
