/*
 * Signals that the host part of a lookup URL could not be resolved, and keeps the resolution
 * failure as the cause.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.util.AccessorException;

public final class UnresolvableLookupURLException extends AccessorException
{
    private final String fUrl;
    private final String fHostname;

    public UnresolvableLookupURLException(final String url, final String hostname, final Exception e)
    {
        super(ServiceAccessorErrorCode.UnresolvableLookupURL, e);
        fUrl = url;
        fHostname = hostname;
    }

    @Override
    protected String[] getMessageArguments()
    {
        // A new array is built on each call, with the URL first and the host second.
        return new String[] { fUrl, fHostname };
    }
}
