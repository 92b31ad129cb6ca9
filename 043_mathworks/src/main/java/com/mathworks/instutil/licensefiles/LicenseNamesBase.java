package com.mathworks.instutil.licensefiles;

/**
 * Base of the locations whose file name is built from the licence number and the second number:
 * "license_" + number + "_" + second number + ".lic".
 */
abstract class LicenseNamesBase implements LicenseFileLocation {

    private static final String NAME_PREFIX = "license";

    private final String fNumber;
    private final String fXXXXXNumber;

    LicenseNamesBase(String nNumber, String nXXXXXNumber) {
        fNumber = nNumber;
        fXXXXXNumber = nXXXXXNumber;
    }

    public String getLicenseName() {
        return NAME_PREFIX + "_" + fNumber + "_" + fXXXXXNumber + LicenseFileExt.LIC.getExt();
    }
}
