package com.mathworks.instutil.licensefiles;

import java.io.File;

class MachineLicenseLocation extends LicenseNamesBase {

    private final String fMatlabRoot;

    /**
     * The location corresponds to a license file which uses 'matlabroot'/licenses as the location to write the license.
     * @param nMatlabRoot     The root location of this MATLAB installation.
     * @param nNumber         Passed on to the base class for the license name.
     * @param nXXXXXNumber    Passed on to the base class for the license name.
     */
    public MachineLicenseLocation(String nMatlabRoot, String nNumber, String nXXXXXNumber) {
        super(nNumber,nXXXXXNumber);

        // The root keeps exactly one trailing separator, so "/opt/m" and "/opt/m/" both give
        // "/opt/m/licenses". The result has no trailing separator.
        if (nMatlabRoot.endsWith(File.separator)) fMatlabRoot = nMatlabRoot;
        else fMatlabRoot = nMatlabRoot + File.separator;
    }

    public String getLicenseLocation() {
        return fMatlabRoot + "licenses";
    }
}
