/*
 * Defines the overview step, the first child in RootLocation's order, titled from the resource
 * bundle and never vetoing navigation.
 */
package com.mathworks.toolbox.distcomp.sysadmin.navigation;

public class OverviewLocation extends BrowseLocation<RootLocation> {

    public OverviewLocation(final RootLocation parent) {
        super(parent);
    }

    public String getDisplayName() {
        return sRes.getString("location.name.Overview");
    }

    protected BrowseVeto doValidate() {
        return null;
    }
}
