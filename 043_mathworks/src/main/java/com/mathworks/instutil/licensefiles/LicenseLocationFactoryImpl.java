package com.mathworks.instutil.licensefiles;

/**
 * Makes the plain locations; a licence for another user is found the same way as one for this user.
 */
public final class LicenseLocationFactoryImpl implements LicenseLocationFactory {

    public LicenseFileLocation getMachineLicenseLocation(String nMatlabRoot, String nNumber, String nXXXXXNumber) {
        return new MachineLicenseLocation(nMatlabRoot, nNumber, nXXXXXNumber);
    }

    public LicenseFileLocation getNetworkClientLicenseLocation(String nMatlabRoot) {
        return new NetworkClientLicenseLocation(nMatlabRoot);
    }

    public LicenseFileLocation getNetworkServerLicenseLocation(String nMatlabRoot) {
        return new NetworkServerLicenseLocation(nMatlabRoot);
    }

    public LicenseFileLocation getStandaloneTSURLicenseLocation(String nMatlabRoot, String nRelNumber, String nIeid) {
        return new StandaloneTSURLicenseLocation(nMatlabRoot, nRelNumber, nIeid);
    }

    public LicenseFileLocation getUserLicenseLocation(String nativeLibPath, String nNumber, String nXXXXXNumber) {
        return new UserLicenseLocation(nativeLibPath, nNumber, nXXXXXNumber);
    }

    public LicenseFileLocation getOtherUserLicenseLocation(String nativeLibPath, String nNumber, String nXXXXXNumber) {
        return new UserLicenseLocation(nativeLibPath, nNumber, nXXXXXNumber);
    }
}
