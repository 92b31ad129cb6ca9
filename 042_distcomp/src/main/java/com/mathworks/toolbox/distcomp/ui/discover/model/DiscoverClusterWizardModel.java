package com.mathworks.toolbox.distcomp.ui.discover.model;

import com.mathworks.toolbox.distcomp.ui.discover.DiscoverClusterData;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;

import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Data model for the DiscoverClusterWizard
 * 
 */
public final class DiscoverClusterWizardModel extends PropertyChangeSupportAdaptor {
    
    /** The list of discovered clusters */
    private final List<DiscoverClusterData> fDiscoveredClusterList =
        new Vector<DiscoverClusterData>();
    
    /** The data for the currently selected cluster */
    private DiscoverClusterData fSelectedCluster = null;
    
    /** The name of the profile created from the selected cluster */
    private String fCreatedProfileName;
    
    /** Is the profile created from the selected cluster the default profile ? */
    private boolean fCreatedProfileAsDefault;
    
    /** Should we discover cloud clusters */
    private boolean fDiscoverCloud;
    
    /** Should we discover network clusters */
    private boolean fDiscoverNetwork;
    
    /** Flag which is TRUE when the discovery is running but the user selects Stop: need to 
     *  handle it slightly differently to the discovery completing in a normal way. */
    private final AtomicBoolean fHasUserStoppedDiscovery;
    
    // Property keys
    public static final String SELECTED_CLUSTER_CHANGED = "SelectedCluster";
    public static final String SET_AS_DEFAULT_PROPERTY_CHANGED = "SetAsDefault";
    public static final String PROFILE_NAME_CHANGED = "ProfileName";
    public static final String CLUSTER_LIST_CHANGED = "ClusterList";
    public static final String DISCOVER_CLOUD_CHANGED = "DiscoverCloud";
    public static final String DISCOVER_NETWORK_CHANGED = "DiscoverNetwork";
    public static final String DISCOVERY_STARTED = "DiscoveryStarted";
    public static final String DISCOVERY_DONE = "DiscoveryDone";
    
    /**
     * Constructor, the initial state is determined here
     */
    public DiscoverClusterWizardModel() {
        // These starting values must stay in step with reset(): cloud discovery off, network
        // discovery on, and a created profile becomes the default.
        fDiscoverCloud = false;
        fDiscoverNetwork = true;
        fCreatedProfileName = null;
        fCreatedProfileAsDefault = true;
        fHasUserStoppedDiscovery = new AtomicBoolean(false);
    }
    
    /**
     * Resets the state of the model back to its initial state,
     * including the discover cloud/network settings
     */
    public void reset() {
        // The list, selected cluster and profile name are cleared without calling their setters,
        // so no CLUSTER_LIST_CHANGED, SELECTED_CLUSTER_CHANGED or PROFILE_NAME_CHANGED event
        // fires. Listeners hear only the default flag and discover settings.
        fDiscoveredClusterList.clear();
        fSelectedCluster = null;
        fCreatedProfileName = null;
        setCreatedProfileAsDefault(true);
        
        setDiscoverCloud(false);
        setDiscoverNetwork(true);
        
        // Clears the stop flag so the next discovery run is not treated as stopped by the user.
        fHasUserStoppedDiscovery.set(false);
    }
    
    public String getCreatedProfileName() {
        return fCreatedProfileName;
    }
    
    public void setCreatedProfileName(final String createdProfileName) {
        final String oldName = fCreatedProfileName;
        fCreatedProfileName = createdProfileName;
        firePropertyChange(PROFILE_NAME_CHANGED, oldName, fCreatedProfileName);
    }
    
    public boolean isCreatedProfileAsDefault() {
        return fCreatedProfileAsDefault;
    }
    
    public void setCreatedProfileAsDefault(boolean createdProfileAsDefault) {
        final boolean oldCreatedProfileAsDefault = fCreatedProfileAsDefault;
        fCreatedProfileAsDefault = createdProfileAsDefault;
        firePropertyChange(SET_AS_DEFAULT_PROPERTY_CHANGED, oldCreatedProfileAsDefault,
            fCreatedProfileAsDefault);
    }
    
    /**
     * Return the unmodifiable list of discovered clusters. Clients should use addCluster
     * to add a new cluster.
     * @return The <b>unmodifiable</b> discovered cluster list 
     */
    public List<DiscoverClusterData> getDiscoveredClusters() {
        // This is a read-only view of the live list, not a copy, so clusters added later by
        // addCluster show through it.
        return Collections.unmodifiableList(fDiscoveredClusterList);
    }
    
    /**
     * Adds a cluster to the model.
     * @param clusterModel The cluster to add
     */
    public void addCluster(DiscoverClusterData clusterModel) {
        // Passes null as the old value and only the added cluster as the new value, so each call
        // reports one cluster rather than the whole list.
        fDiscoveredClusterList.add(clusterModel);
        //
        // Trigger update
        //
        firePropertyChange(CLUSTER_LIST_CHANGED, null, clusterModel);
    }
    
    /** Let the client code know the discovery process is started */
    public void discoveryStarted() {
        // Old and new values always differ, so every call is a separate notice rather than a
        // stored state.
        firePropertyChange(DISCOVERY_STARTED, false, true);
    }
    
    /** Let the client code know the discovery process is done */
    public void discoveryDone() {
        firePropertyChange(DISCOVERY_DONE, false, true);
    }
    
    /**
     * @return TRUE if the user has stopped the discovery process
     */
    public boolean hasUserCancelled() {
        return fHasUserStoppedDiscovery.get();
    }
    
    /**
     * If the user hits the 'stop' button
     * @param userHasCancelled
     */
    public void setUserCancelled(final boolean userHasCancelled) {
        // Atomic so a value set on one thread is seen by a reader on another without extra
        // locking.
        fHasUserStoppedDiscovery.set(userHasCancelled);
    }
    
    public DiscoverClusterData getSelectedCluster() {
        return fSelectedCluster;
    }
    
    public void setSelectedCluster(DiscoverClusterData selectedCluster) {
        final DiscoverClusterData oldCluster = fSelectedCluster;
        fSelectedCluster = selectedCluster;
        firePropertyChange(SELECTED_CLUSTER_CHANGED, oldCluster, fSelectedCluster);
    }
    
    /**
     * @return TRUE if the user wants to discover clusters in the cloud
     */
    public boolean isDiscoverCloud() {
        return fDiscoverCloud;
    }
    
    public void setDiscoverCloud(boolean discoverCloud) {
        fDiscoverCloud = discoverCloud;
        // Unlike the other setters, the old value is passed as null, so listeners cannot tell
        // whether the value actually changed.
        firePropertyChange(DISCOVER_CLOUD_CHANGED, null, fDiscoverCloud);
    }
    
    /**
     * @return TRUE if the user wants to discover clusters on the network
     */
    public boolean isDiscoverNetwork() {
        return fDiscoverNetwork;
    }
    
    /**
     * @param discoverNetwork the discoverNetwork to set
     */
    public void setDiscoverNetwork(boolean discoverNetwork) {
        fDiscoverNetwork = discoverNetwork;
        firePropertyChange(DISCOVER_NETWORK_CHANGED, null, fDiscoverNetwork);
    }
}
