package com.mathworks.toolbox.distcomp.spf;

import java.util.Objects;

/**
 * A class representing a callback for an SPF API call. It remembers which
 * remote endpoint this instance was created from, and can fire it as a method
 * with some data to the client that requested the callback.
 */
public class SPFCallback
{
    private final RemoteService fService;
    private final String fCallbackID;

    /**
     * Create a new SPFCallback instance for a given service with given
     * id of a remote method.
     * @param service service the callback is associated with
     * @param id string representation of ID, required when the callback is
     * fired.
     */
    public SPFCallback(final RemoteService service, final String id)
    {
        fService = service;
        fCallbackID = id;
    }

    /**
     * Get the ID of this callback for SPF purposes.
     *
     * @return the string representation of the ID
     */
    public String getID()
    {
        return fCallbackID;
    }

    /**
     * Fire the remote method associated with this callback.
     *
     * @param data the data to fire the callback with
     */
    public void fire(byte[] data)
    {
        fService.fireCallback(fCallbackID, data);
    }

    @Override
    public boolean equals(final Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        final SPFCallback that = (SPFCallback) o;
        return Objects.equals(fCallbackID, that.fCallbackID);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(fCallbackID);
    }
}
