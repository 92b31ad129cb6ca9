package com.mathworks.mlservices;

/*
 * Stand-in for the host's licence service com.mathworks.mlservices.MLLicenseChecker (not in any
 * part). The licence gate stays in force: this stand-in refuses every licence.
 */
public class MLLicenseChecker {
    public static boolean hasLicense(String product) {
        return false;
    }
}
