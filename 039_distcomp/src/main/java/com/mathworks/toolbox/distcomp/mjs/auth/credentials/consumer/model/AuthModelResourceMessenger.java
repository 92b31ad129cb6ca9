/*
 * Carries a resource-bundle key plus format parameters for the auth model, with no default text:
 * getDefaultMessage returns null.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities.ResourceBundleMessenger;

import java.util.Arrays;

public class AuthModelResourceMessenger implements ResourceBundleMessenger
{
    private final Object fKey;
    private final Object[] fParams;
    
    public AuthModelResourceMessenger(Object resourceKey, Object... params)
    {
        fKey = resourceKey;
        // The array is copied here and again in getParams, so neither the caller's array nor a
        // returned one can change the stored parameters; the elements themselves are shared.
        fParams = Arrays.copyOf(params, params.length);
    }

    public Object getResourceKey()
    {
        return fKey;
    }

    public Object[] getParams()
    {
        return Arrays.copyOf(fParams, fParams.length);
    }

    public String getDefaultMessage()
    {
        return null;
    }
}
