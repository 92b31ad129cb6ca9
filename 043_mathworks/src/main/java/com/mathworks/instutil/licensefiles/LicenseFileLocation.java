package com.mathworks.instutil.licensefiles;

/**
 * Where a licence file of one kind goes: its folder and its file name.
 */
public interface LicenseFileLocation {

    String getLicenseLocation();

    String getLicenseName();
}
