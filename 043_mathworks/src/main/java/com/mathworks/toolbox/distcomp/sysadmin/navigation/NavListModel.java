package com.mathworks.toolbox.distcomp.sysadmin.navigation;

import javax.swing.AbstractListModel;

/**
 * A list model for use with the NavigationList class. This class is not intended
 * for use outside of that class.
 */
@SuppressWarnings("serial")
class NavListModel extends AbstractListModel {
    
    private final RootLocation fRootLocation;
    
    /**
     * Constructs a new list model from the root location.
     * 
     * @param rootLocation a non-null root location with children.
     */
    public NavListModel(final RootLocation rootLocation) {
        if (rootLocation == null) {
            throw new IllegalArgumentException("rootLocation must be non-null.");
        }
        // getBrowseLocationAt() starts from the first child, so a childless root would fail there.
        if (rootLocation.getChildrenCount() == 0) {
            throw new IllegalArgumentException("rootLocation must have children.");
        }
        fRootLocation = rootLocation;
    }
    
    public int getSize() {
        return getSize(fRootLocation);
    }
    
    public Object getElementAt(final int index) {
        return getBrowseLocationAt(index);
    }
    
    private BrowseLocation getBrowseLocationAt(final int index) {
        int casualIndex = 0;
        // Index 0 is the root's first child; index n takes n getNext() steps, so index 3 is
        // reached after three steps.
        BrowseLocation location = fRootLocation.getChildren()[0];
        while (casualIndex++ < index) {
            location = location.getNext();
        }
        return location;
    }
    
    /**
     * Counts all descendants but not the location itself; a root with five childless children
     * gives 5.
     */
    private int getSize(final BrowseLocation location) {
        int count = location.getChildrenCount();
        if (count > 0) {
            final BrowseLocation[] children = location.getChildren();
            for (final BrowseLocation child : children) {
                count += getSize(child);
            }
        }
        return count;
    }
}
