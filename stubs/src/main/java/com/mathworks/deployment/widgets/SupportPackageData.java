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

    public String getName() {
        return fName;
    }

    public boolean getEnabled() {
        return fEnabled;
    }
}
