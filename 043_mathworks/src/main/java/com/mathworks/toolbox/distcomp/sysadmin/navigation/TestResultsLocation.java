/*
 * Navigation location for test results under the root location. Validation requires a cluster and
 * refuses to browse while the cluster has no test results container.
 */
package com.mathworks.toolbox.distcomp.sysadmin.navigation;

public class TestResultsLocation extends BrowseLocation<RootLocation> {

    public TestResultsLocation(RootLocation root) {
        super(root);
    }

    @Override
    public String getDisplayName() {
        return sRes.getString("location.name.TestResults");
    }

    @Override
    public BrowseVeto doValidate() {
        if (getCluster() == null) {
            throw new IllegalStateException("Cluster must be non-null.");
        }
        if (getCluster().getTestResultsContainer() == null) {
            // The veto carries the message together with the location returned by getPrevious().
            return new BrowseVeto(sRes.getString("browseveto.noresults"),
                                  getPrevious());
        }

        return null;
    }
}
