/*
 * Defines the cluster-editing step, titled from the resource bundle, whose validation refuses
 * entry while no cluster is set.
 */
package com.mathworks.toolbox.distcomp.sysadmin.navigation;

public class EditClusterLocation extends BrowseLocation<RootLocation> {

    public EditClusterLocation(final RootLocation parent) {
        super(parent);
    }

    public String getDisplayName() {
        return sRes.getString("location.name.EditCluster");
    }

    protected BrowseVeto doValidate() {
        if (getCluster() == null) {
            // The veto's alternate is getPrevious(), which in RootLocation's order is the load
            // step.
            return new BrowseVeto(sRes.getString("browseveto.nocluster"), getPrevious());
        } else {
            return null;
        }
    }

}
