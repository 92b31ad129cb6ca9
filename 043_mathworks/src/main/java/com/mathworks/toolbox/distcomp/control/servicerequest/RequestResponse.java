/*
 * Holds the outcome of a request: a success flag and a throwable. The success flag is fixed once
 * constructed, since its setter is private, while setThrowable can replace the throwable later.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import java.io.Serializable;

/**
 * Representation of a response to any sort of generic request.
 */
public class RequestResponse implements Serializable
{
    private Throwable fThrowable;
    private boolean fSuccess;

    public RequestResponse( boolean pSuccess, Throwable pT )
    {
        setSuccess( pSuccess );
        setThrowable( pT );
    }

    public boolean wasSuccessful()
    {
        return fSuccess;
    }

    private void setSuccess( boolean success )
    {
        fSuccess = success;
    }

    public Throwable getThrowable()
    {
        return fThrowable;
    }

    public void setThrowable( Throwable throwable )
    {
        fThrowable = throwable;
    }
}
