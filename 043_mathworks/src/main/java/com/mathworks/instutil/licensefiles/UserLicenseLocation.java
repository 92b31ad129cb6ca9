package com.mathworks.instutil.licensefiles;

import java.io.File;

class UserLicenseLocation extends LicenseNamesBase {

    private final String fNativeLibPath;

    /**
     * The location of the user license file.
     * Uses native code to try and find it.
     * @param nNativeLibPath  The location of the native lib we must get the information from.
     * @param nNumber         Passed on to the base class for the license name.
     * @param nXXXXXNumber    Passed on to the base class for the license name.
     */
    public UserLicenseLocation(String nNativeLibPath, String nNumber, String nXXXXXNumber) {
        super(nNumber,nXXXXXNumber);

        fNativeLibPath = nNativeLibPath;
    }

    /**
     * The native library is loaded again on every call. Throwable is caught, so a missing library
     * leaves "". One trailing separator is removed to match the other locations, which end without
     * one.
     */
    public String getLicenseLocation() {
        String location = "";
        try {
            LicenseUtil lu = new LicenseUtil(fNativeLibPath);
            location = lu.getUserLicensePath();
            if (location.endsWith(File.separator))
            {
                location = location.substring(0, location.length()-1);
            }
        } catch (Throwable e) {
            //Gracefully handle absence of library, we can't help you anyway.
        }
        return location;
    }
}
