package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Serializable holder for listener entries. The array is copied on the way in and out, but the
 * ListenerInfo elements themselves are shared. Null stays null.
 */
public abstract class DistcompListenableInfo implements Serializable {

    private static final long serialVersionUID = 3096135949957613120L;

    /**
     * The callback information. Needed to reset callback
     * information that is set to a work item.
     */
    protected ListenerInfo[] fListenerInfo;

    /**
     * Do not allow the null constructor to be called, because it
     * is used only to satisfy the serialization
     */
    protected DistcompListenableInfo() { }

    protected DistcompListenableInfo( ListenerInfo[] listenerInfo ) {
        fListenerInfo = (listenerInfo == null ) ? null : Arrays.copyOf( listenerInfo, listenerInfo.length);
    }

    public ListenerInfo[] getListenerInfo() {
        return ( fListenerInfo == null) ? null : Arrays.copyOf( fListenerInfo, fListenerInfo.length);
    }

    public void setListenerInfo( ListenerInfo[] listenerInfo ) {
        fListenerInfo = (listenerInfo == null ) ? null : Arrays.copyOf( listenerInfo, listenerInfo.length);
    }

}
