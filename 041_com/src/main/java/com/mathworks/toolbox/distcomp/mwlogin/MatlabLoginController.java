/*
 * The single enum instance keeps the registered logout listeners and, on logoutComplete, calls
 * each one in the order it was added. A listener added twice is called twice.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum MatlabLoginController
{
    INSTANCE;

    /**
     * Copy-on-write lets listeners be added or removed while a notification loop runs; the loop
     * keeps the snapshot it started with.
     */
    private final List<MATLABLogoutListener> fLogoutListeners = new CopyOnWriteArrayList<MATLABLogoutListener>();

    public void addLogoutListener( MATLABLogoutListener logout )
    {
        fLogoutListeners.add( logout );
    }

    public void removeLogoutListener( MATLABLogoutListener logout )
    {
        fLogoutListeners.remove( logout );
    }

    public void logoutComplete()
    {
        for ( MATLABLogoutListener logout : fLogoutListeners )
        {
            logout.notifyLogoutComplete();
        }
    }
}
