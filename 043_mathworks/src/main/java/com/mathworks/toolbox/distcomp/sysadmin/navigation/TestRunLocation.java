/*
 * Navigation location for starting a test run under the root location. Validation throws without a
 * cluster and vetoes browsing when the cluster has no nodes or no scheduler node.
 */
package com.mathworks.toolbox.distcomp.sysadmin.navigation;

import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;

public class TestRunLocation extends BrowseLocation<RootLocation> {

    public TestRunLocation(RootLocation root) {
        super(root);
    }

    @Override
    public String getDisplayName() {
        return sRes.getString("location.name.TestRun");
    }

    @Override
    public BrowseVeto doValidate() {
        final ClusterData cluster = getCluster();
        if (cluster == null) {
            throw new IllegalStateException("Cluster must be non-null.");
        }
        // The empty-cluster check runs first, so a cluster with zero nodes gets that message and
        // never reaches the scheduler check.
        if (cluster.getNodeCount() == 0) {
            return new BrowseVeto(sRes.getString("browseveto.emptycluster"),
                                  getPrevious());
        } else if (cluster.getSchedulerNode() == null) {
            return new BrowseVeto(sRes.getString("browseveto.nosecheduler"),
                                  getPrevious());
        }
        
        return null;
    }
}
