/*
 * Defines the cluster-loading step, titled from the resource bundle; its own validation never
 * vetoes, so entry always depends only on earlier steps.
 */
package com.mathworks.toolbox.distcomp.sysadmin.navigation;

public class LoadClusterLocation extends BrowseLocation<RootLocation> {

    public LoadClusterLocation(final RootLocation parent) {
        super(parent);
    }

    public String getDisplayName() {
        return sRes.getString("location.name.LoadCluster");
    }
    
    protected BrowseVeto doValidate() {
        return null;
    }

}
