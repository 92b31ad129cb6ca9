/*
 * Signals that no unicast lookup service answered at a URL, and supplies the URL, host part,
 * canonical name and IP address as arguments for the UnicastServiceNotFound message.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.util.AccessorException;

/**
 * The exception thrown when a unicast lookup service cannot be found.
 */
public final class UnicastServiceNotFoundException extends AccessorException
{
    private final String[] fMessageArgs;

    UnicastServiceNotFoundException(final String url, final String hostname,
                                    final String fqdn, final String ipAddress)
    {
        super(ServiceAccessorErrorCode.UnicastServiceNotFound);
        // Array order is the message argument order: url, hostname, fqdn, ipAddress.
        fMessageArgs = new String[] { url, hostname, fqdn, ipAddress };
    }

    @Override
    protected String[] getMessageArguments()
    {
        return fMessageArgs;
    }
}
