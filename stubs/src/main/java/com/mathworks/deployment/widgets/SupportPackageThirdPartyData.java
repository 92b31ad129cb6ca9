package com.mathworks.deployment.widgets;

/* Stand-in for the host's deployment framework (not in any part): software of another maker that a support package
 * needs: its name, where to get it and its licence. */
public class SupportPackageThirdPartyData {
    private final String fName;
    private final String fUrl;
    private final String fLicense;

    public SupportPackageThirdPartyData(String name, String url, String license) {
        fName = name;
        fUrl = url;
        fLicense = license;
    }
}
