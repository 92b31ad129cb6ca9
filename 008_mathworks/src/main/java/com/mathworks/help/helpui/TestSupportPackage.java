/*
 * Lists support packages by their path relative to the documentation root and their display name;
 * SPTEST1 is the only entry.
 */
package com.mathworks.help.helpui;

public enum TestSupportPackage {
    SPTEST1("supportpkg/qesupportpkg", "Support Package for QESupportPackage");

    private final String iPathFromDocRoot;
    private final String iLegalName;

    TestSupportPackage(String pathFromDocRoot, String legalName) {
        iPathFromDocRoot = pathFromDocRoot;
        iLegalName = legalName;
    }

    public String getPathFromDocRoot() {
        return iPathFromDocRoot;
    }

    public String getLegalName() {
        return iLegalName;
    }
}
