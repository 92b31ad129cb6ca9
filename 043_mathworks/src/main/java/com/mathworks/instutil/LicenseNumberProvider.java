package com.mathworks.instutil;

/**
 * Holds the licence number that the user enters in the installer.
 */
public interface LicenseNumberProvider {

    String getLicenseNumber();

    void setLicenseNumber(String licenseNumber);
}
