package com.mathworks.instutil.licensefiles;

import java.io.File;

class NetworkClientLicenseLocation implements LicenseFileLocation {

    private final String fMatlabRoot;
    private static final String NETWORK_CLIENT_NAME = "network.lic";

    /**
     * Network client license file.  Called network.lic and put in matlabroot/licenses.
     * @param nMatlabRoot     The root location of this MATLAB installation.
     */
    public NetworkClientLicenseLocation(String nMatlabRoot) {

        // A separator is added only when absent, so "/opt/m" and "/opt/m/" both give
        // "/opt/m/licenses". nMatlabRoot must not be null.
        if (nMatlabRoot.endsWith(File.separator)) fMatlabRoot = nMatlabRoot;
        else fMatlabRoot = nMatlabRoot + File.separator;
    }

    public String getLicenseLocation() {
        return fMatlabRoot + "licenses";
    }

    public String getLicenseName() {
        return NETWORK_CLIENT_NAME;
    }

}
