package com.mathworks.deployment.widgets;

import java.util.zip.DataFormatException;

/** Stand-in for the host deployment framework's support package record (SupportPackageData): a support package a
 * project names, as its setting keeps it ({@code name|version|enabled}). Called members only. */
public class SupportPackageData {
    private final String fName;
    private final boolean fEnabled;

    public SupportPackageData(String packInfo) throws DataFormatException {
        String[] fields = packInfo.split("\\|");
        if (fields.length != 3 || fields[0].isEmpty()) {
            throw new DataFormatException(packInfo);
        }
        fName = fields[0];
        fEnabled = Boolean.parseBoolean(fields[2]);
    }

    private final java.util.List<SupportPackageThirdPartyData> fThirdParty =
            new java.util.ArrayList<SupportPackageThirdPartyData>();

    /** A support package as the file analysis reports it: its name, version, base product and whether it is on. */
    public SupportPackageData(String name, String version, String baseProduct, boolean enabled) {
        fName = name;
        fEnabled = enabled;
    }

    /** Software of another maker that the package needs installed. */
    public void addThirdPartyDependency(SupportPackageThirdPartyData dependency) {
        fThirdParty.add(dependency);
    }

    public String getName() {
        return fName;
    }

    public boolean getEnabled() {
        return fEnabled;
    }
}
