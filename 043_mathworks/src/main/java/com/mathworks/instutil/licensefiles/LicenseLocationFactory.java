package com.mathworks.instutil.licensefiles;

/**
 * Makes the licence file location of each kind of licence.
 */
public interface LicenseLocationFactory {

    LicenseFileLocation getMachineLicenseLocation(String nMatlabRoot, String nNumber, String nXXXXXNumber);

    LicenseFileLocation getNetworkClientLicenseLocation(String nMatlabRoot);

    LicenseFileLocation getNetworkServerLicenseLocation(String nMatlabRoot);

    LicenseFileLocation getStandaloneTSURLicenseLocation(String nMatlabRoot, String nRelNumber, String nIeid);

    LicenseFileLocation getUserLicenseLocation(String nativeLibPath, String nNumber, String nXXXXXNumber);

    LicenseFileLocation getOtherUserLicenseLocation(String nativeLibPath, String nNumber, String nXXXXXNumber);
}
