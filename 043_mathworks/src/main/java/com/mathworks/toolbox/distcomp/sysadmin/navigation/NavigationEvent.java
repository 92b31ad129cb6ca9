package com.mathworks.toolbox.distcomp.sysadmin.navigation;

import java.util.EventObject;

/**
 * Event that represents a navigation in the BrowseLocation hierarchy.
 */
public class NavigationEvent extends EventObject {

    private final BrowseLocation fLocation;

    public NavigationEvent(final Object source, final BrowseLocation location) {
        super(source);
        // NavigationManager always passes its current location here, which is unchanged after a
        // veto or cancel.
        fLocation = location;
    }

    public BrowseLocation getLocation() {
        return fLocation;
    }
}
