/*
 * Serializable base carrying an array of listener info for subclasses. The no-argument constructor
 * leaves the array null; the other constructor and the setter store the given array itself,
 * uncopied, and the getter returns that same reference.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public abstract class DistcompListenableInfo implements Serializable
{
    protected DistcompListenableInfo()
    {
    }

    protected DistcompListenableInfo(final ListenerInfo[] listenerInfo)
    {
        fListenerInfo = listenerInfo;
    }

    public ListenerInfo[] getListenerInfo()
    {
        return fListenerInfo;
    }

    public void setListenerInfo(final ListenerInfo[] listenerInfo)
    {
        fListenerInfo = listenerInfo;
    }

    protected ListenerInfo[] fListenerInfo;
}
