/*
 * Wraps dependency extension failures as a ProjectException, either reusing the cause's message or
 * looking up a localised message by resource key.
 */
package com.mathworks.toolbox.slproject.extensions.dependency;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

public class DependencyExtensionException extends ProjectException
{
    public DependencyExtensionException(Throwable cause)
    {
        // The cause's own message is used and no key is passed.
        super(cause.getMessage(), cause, null);
    }

    public DependencyExtensionException(String msg,
                                        Throwable cause)
    {
        super(DependencyResources.getString(msg),
              cause,
              msg);
    }

    public DependencyExtensionException(String msg,
                                        Throwable cause,
                                        String... args)
    {
        // The cast spreads the strings as separate format arguments rather than one array
        // argument; the key itself is kept as the third value.
        super(DependencyResources.getString(msg, (Object[])args),
              cause,
              msg);
    }
}
