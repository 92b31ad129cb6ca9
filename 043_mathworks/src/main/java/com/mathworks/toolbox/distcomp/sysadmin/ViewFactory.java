/*
 * Maps a browse location to its view pane, choosing the concrete view by the runtime type of the
 * location. There is a view for each of overview, cluster editing, cluster loading, test running
 * and test results. Anything else gets a placeholder that shows a centred "not available" label.
 * Every pane is created and then initialised in the public entry point.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.BrowseLocation;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.EditClusterLocation;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.LoadClusterLocation;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.OverviewLocation;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.TestResultsLocation;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.TestRunLocation;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Factory class for view pane components
 */
class ViewFactory {

    //===============================================================================================
    // Public methods

    //-----------------------------------------------------------------------------------------------
    /**
     * Create a view component for the supplied user location definition
     */
    public BrowseViewPane createView(BrowseLocation userLocation) {
        // doCreateView only constructs the pane; init is called here, so every pane this method
        // returns has already been initialised.
        BrowseViewPane viewPane = doCreateView(userLocation);
        viewPane.init();
        return viewPane;
    }

    //===============================================================================================
    // Private methods

    //-----------------------------------------------------------------------------------------------
    // Internal factory method.
    private BrowseViewPane doCreateView(BrowseLocation userLocation) {

        // The first instanceof test that matches wins, so a location that extends two of these
        // types gets the view of the earlier branch.
        if (userLocation instanceof OverviewLocation) {

            // Overview
            return new OverviewView((OverviewLocation)userLocation);

        } else if (userLocation instanceof EditClusterLocation) {

            // Cluster editing
            return new EditClusterView((EditClusterLocation)userLocation);

        } else if (userLocation instanceof LoadClusterLocation) {

            // Cluster loading
            return new LoadClusterView((LoadClusterLocation)userLocation);

        } else if (userLocation instanceof TestRunLocation) {

            // Test execution
            return new TestRunView((TestRunLocation)userLocation);

        } else if (userLocation instanceof TestResultsLocation) {

            // Test results
            return new TestResultsView((TestResultsLocation)userLocation);

        } else {

            // Dummy component for unrecognised view defintions
            return createDummyView(userLocation);
        }
    }

    //-----------------------------------------------------------------------------------------------
    // Create a placeholder view component that only shows a "not available" label.
    private BrowseViewPane createDummyView(BrowseLocation userLocation) {

        // An anonymous subclass that overrides only the main panel; all other behaviour comes from
        // BrowseViewPane.
        BrowseViewPane browseViewPane = new BrowseViewPane<BrowseLocation>(userLocation) {

            @Override
            protected MJPanel createMainPanel() {

                // Main panel - vertical box layout
                MJPanel mainPanel = new MJPanel();
                // A vertical box lets the glue above and below the label share the spare height.
                mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

                // Label
                MJLabel label = new MJLabel("View Component Not Available for \"" + getBrowseLocation() + "\"");
                // CENTER alignment centres the text horizontally inside the label.
                label.setHorizontalAlignment(MJLabel.CENTER);
                // deriveFont with a float changes only the size, to 20 points, and keeps the
                // style.
                label.setFont(label.getFont().deriveFont(20f));

                // Vertically centralise label
                mainPanel.add(Box.createVerticalGlue());
                mainPanel.add(label);
                mainPanel.add(Box.createVerticalGlue());

                // Equal glue on both sides keeps the label centred vertically.
                return mainPanel;
            }
        };

        // The pane is returned uninitialised; createView calls init on it.
        return browseViewPane;
    }
}
