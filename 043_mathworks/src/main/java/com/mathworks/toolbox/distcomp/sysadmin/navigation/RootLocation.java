package com.mathworks.toolbox.distcomp.sysadmin.navigation;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.PersistenceManager;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The RootLocation is the location from which other BrowseLocations are
 * originated. All BrowseLocations must have an ancestor RootLocation. The
 * RootLocation provides access to the NavigationManager, the child locations
 * to navigate to, and also the top-most frame to be presented dialogs against.
 */
public class RootLocation extends BrowseLocation<BrowseLocation> {

    /**
     * Null until setCluster(), which rejects null, so once set it is never null again.
     */
    private ClusterData fCluster;
    
    private final OverviewLocation fOverviewLocation = new OverviewLocation(this);
    private final EditClusterLocation fEditLocation = new EditClusterLocation(this);
    private final LoadClusterLocation fLoadLocation = new LoadClusterLocation(this);
    private final TestRunLocation fTestRunLocation = new TestRunLocation(this);
    private final TestResultsLocation fTestResultsLocation = new TestResultsLocation(this);
    /**
     * This order is the navigation and list order: Overview, Load, Edit, TestRun, TestResults.
     * EditClusterLocation's veto therefore offers LoadClusterLocation.
     */
    private final BrowseLocation[] fChildren = new BrowseLocation[]{fOverviewLocation, fLoadLocation, fEditLocation, fTestRunLocation, fTestResultsLocation};
    private final ChangeListener fClusterChangeListener;
    
    // The top frame
    private final Frame fTopFrame;
    private final NavigationManager fNavigationManager;
    private final RootLocationTestRunner fTestRunner;
    
    private final PersistenceManager fPersistenceManager = new PersistenceManager();
    /**
     * Created on first use by getNewClusterEventListeners(); the constructor already registers a
     * listener through it.
     */
    private ArrayList<ChangeListener> fChangeListeners;

    public RootLocation(final Frame topFrame,
                        final NavigationManager navigationManager,
                        final RootLocationTestRunner testRunner) {
        // A null parent marks the root; getRootLocation() and getCluster() are overridden so no
        // parent walk happens.
        super(null);
        fTopFrame = topFrame;
        fNavigationManager = navigationManager;
        fTestRunner = testRunner;
        
        //
        // Handle the changes in the cluster properties
        //
        fClusterChangeListener = new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                // Any state change of the current cluster persists the session.
                saveSession();
            }
        };
        
        //
        // The browse cancellables are cleared when a new cluster is set.
        //
        this.getRootLocation().addNewClusterListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                // Every setCluster(), even with the same object, discards the cancellables of all
                // locations recursively.
                clearBrowseCancellables();
            }
        });
    }

    /**
     * Run the tests.
     * Return true if successful
     */
    public boolean runTests() {

        return fTestRunner.runTests(this);
    }
    
    /*
     * 
     * Methods from BrowseLocation 
     * 
     */
    
    public String getDisplayName() {
        // The root is never shown or browsed to.
        return null;
    }

    public BrowseLocation[] getChildren() {
        // Returns a copy so callers cannot reorder the navigation array.
        final BrowseLocation[] children = new BrowseLocation[fChildren.length];
        System.arraycopy(fChildren, 0, children, 0, fChildren.length);
        return children;
    }
    
    public int getChildrenCount() {
        return fChildren.length;
    }

    public RootLocation getRootLocation() {
        return this;
    }

    public ClusterData getCluster() {
        return fCluster;
    }
    
    protected BrowseVeto doValidate() {
        return null;
    }
    
    public EditClusterLocation getEditLocation() {
        return fEditLocation;
    }
    
    public LoadClusterLocation getLoadLocation() {
        return fLoadLocation;
    }
    
    public TestRunLocation getTestRunLocation() {
        return fTestRunLocation;
    }
    
    public TestResultsLocation getTestResultsLocation() {
        return fTestResultsLocation;
    }

    public OverviewLocation getOverviewLocation() {
        return fOverviewLocation;
    }

    public Frame getTopFrame() {
        return fTopFrame;
    }

    public NavigationManager getNavigationManager() {
        return fNavigationManager;
    }
    
    /**
     * This method allows a cluster to be set on all the locations managed by
     * this root location. This method should only be called from within the
     * swing event dispatch thread.
     * @param cluster the new cluster, must be non-null
     */
    public void setCluster(final ClusterData cluster) {
        if (cluster == null) {
            throw new IllegalArgumentException("Cannot set cluster to null.");
        }
        // Only do additional clean-up if a cluster was set already. The session
        // is saved even with the same cluster object.
        if (fCluster != null) {
            // Stop reacting to property changes of the previous cluster
            fCluster.removeStateChangeListener(fClusterChangeListener);
        }
        fCluster = cluster;
        // Only the current cluster's changes trigger saves; the session is saved before
        // new-cluster listeners run.
        fCluster.addStateChangeListener(fClusterChangeListener);
        saveSession();
        
        // Notify listeners of the cluster being changed.
        fireNewClusterEvent();
    }   
    
    public void addNewClusterListener(final ChangeListener listener) {
        getNewClusterEventListeners().add(listener);
    }

    public void removeNewClusterListener(final ChangeListener listener) {
        getNewClusterEventListeners().remove(listener);
    }

    /**
     * Fires an event to the listeners because a new cluster has been used.
     */
    private void fireNewClusterEvent() {
        final ChangeEvent event = new ChangeEvent(this);
        //
        // Fires an event to the other window components.
        //
        for (ChangeListener listener : getNewClusterEventListeners()) {
            listener.stateChanged(event);
        }
    }

    /**
     * Stores any changes to the cluster in the session.
     */
    private void saveSession() {
        try {
            // A failure is logged and reported in a dialog but not rethrown, so setCluster() still
            // fires its event.
            fPersistenceManager.saveSession(fCluster);
        } catch (PersistenceManager.PersistenceException e) {
            PackageInfo.LOGGER.log(Level.WARNING, "Problem while saving session data", e);

            // Warn the user
            final String messageHTML = "<html>" + sRes.getString("dialog.error.session_save.message") + "</html>";
            MJOptionPane.showMessageDialog(
                fTopFrame,
                messageHTML,
                sRes.getString("dialog.error.session_save.title"),
                javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Never returns null.
     */
    private ArrayList<ChangeListener> getNewClusterEventListeners() {
        if (fChangeListeners == null) {
            fChangeListeners = new ArrayList<ChangeListener>();
        }
        return fChangeListeners;
    }
    
}
