package com.mathworks.toolbox.distcomp.sysadmin.navigation;

import java.util.EventListener;

/**
 * Interface for listening to navigation of BrowseLocation objects.
 */
public interface NavigationListener extends EventListener {
    
    /**
     * Notify listeners when the BrowseLocation has navigated to a new location.
     */
    public void locationChanged(NavigationEvent e);
    
}
