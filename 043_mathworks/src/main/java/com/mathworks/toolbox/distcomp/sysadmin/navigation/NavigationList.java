package com.mathworks.toolbox.distcomp.sysadmin.navigation;

import com.mathworks.mwswing.MJList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list of BrowseLocations which lists all BrowseLocations in the hierarchy in
 * a single-level list. These BrowseLocations are provided by the RootLocation.
 * The list reflects changes in the currently visible BrowseLocation using the
 * NavigationManager, and provides handling of the selected BrowseLocation.
 */
@SuppressWarnings("serial")
public class NavigationList extends MJList {
    
    // Tracks whether this component is reflecting changes to its selection
    // initiated by the NavigationManager. Used so that NavigationEvents are not
    // re-fired during this period.
    private boolean fIsAdjusting = false;

    /**
     * NavListModel rejects a null or childless root.
     */
    public NavigationList(final RootLocation location) {
        super(new NavListModel(location));
        
        // Update font
        this.setFont(getFont().deriveFont(16.0f));
        
        //
        // Track user navigation in the list
        //
        addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                // Skips intermediate selection changes and those made by setSelectedValue() below,
                // so a system-driven update does not trigger another browseTo().
                if (e.getValueIsAdjusting() || fIsAdjusting) {
                    return;
                }
                final BrowseLocation browseLocation = (BrowseLocation) getSelectedValue();
                if (browseLocation != null) {
                    // Ask to navigate to change the current page
                    browseLocation.browseTo(NavigationList.this);
                }
            }
        });
        
        //
        // After a navigation event, reflect the user navigation in the list: that
        // is update the current page shown, if necessary. This works correctly
        // by looking up in the list model of this menu.
        //
        location.getNavigationManager().addNavigationListener(new NavigationListener() {
            public void locationChanged(final NavigationEvent e) {
                if (NavigationList.this == e.getSource()) {
                    // The location has been changed by the user. We don't need to
                    // update the menus
                    return;
                }
                //
                // The location has been changed by the system, we need to change -adjust- the
                // menu below
                //
                fIsAdjusting = true;                
                // true scrolls the list so the selected location is visible.
                setSelectedValue(e.getLocation(), true);
                fIsAdjusting = false;
            }
        });
    }
}
