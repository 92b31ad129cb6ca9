package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.BrowseLocation;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.NavigationEvent;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.NavigationListener;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.RootLocation;

import java.awt.CardLayout;
import java.util.HashSet;

import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main view pane - contains the different views for different
 * locations.
 * 
 */
class MainViewPane extends MJPanel {

    /** Locations for which a view has already been created. */
    private final HashSet<BrowseLocation> fLocations =
        new HashSet<BrowseLocation>();
    
    /** Card layout for changing views. */
    private final CardLayout fCardLayout = new CardLayout();
    
    /** View factory. */
    private final ViewFactory fViewFactory = new ViewFactory();
    
    /**
     * Creates a new MainViewPane.
     * 
     * @param  rootLocation  Root location.
     */
    public MainViewPane(final RootLocation rootLocation) {
        // CardLayout shows exactly one location's view at a time.
        setLayout(fCardLayout);
        
        rootLocation.getNavigationManager().addNavigationListener(
            new NavigationListener() {

                public void locationChanged(final NavigationEvent e) {
                    viewLocation(e.getLocation());
                }
            }
        );
        rootLocation.addNewClusterListener(
            new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Forgetting all locations forces a new view to be created on the next visit
                    // to each one after a cluster change.
                    fLocations.clear();
                    MainViewPane.this.removeAll();
                }
            }    
        );
        setBorder(new EmptyBorder(3, 6, 3, 3));
    }

    /**
     * Navigates this view to the given location.
     * @param  location  Location.
     */
    private void viewLocation(final BrowseLocation location) {
        // Views are created lazily, only on the first visit to a location. Later visits reuse the
        // existing card.
        if (!fLocations.contains(location)) {
            add(fViewFactory.createView(location), getCardName(location));
            fLocations.add(location);
        }
        fCardLayout.show(this, getCardName(location));
    }
    
    /**
     * Gets the card name for a given location.
     * 
     * @param  location  Location.
     */
    private static String getCardName(final BrowseLocation location) {
        // Card names come from object identity, not equals. A location equal to a known one but a
        // different object would get a different card name.
        return "" + System.identityHashCode(location);
    }
}
