package com.mathworks.instutil.licensefiles;

import java.util.Properties;

/**
 * Wraps another location. Directory and name are overridden independently, so either property can
 * be set without the other. Properties are read once, in the constructor.
 */
final class OverrideableLicenseFileLocation implements LicenseFileLocation {

    // Properties needed to override a location
    static final String INSTALL_LICENSE_FILE_DIR = "installLicenseFileDir";
    static final String INSTALL_LICENSE_FILE_NAME = "installLicenseFileName";

    private final LicenseFileLocation  fOrigin;
    private final String fOverrideDir, fOverrideName;

    OverrideableLicenseFileLocation(LicenseFileLocation nOrigin, Properties nProps){
        fOrigin = nOrigin;

        String dir = processProperty(INSTALL_LICENSE_FILE_DIR, nProps);
        fOverrideDir = dir;
        String name = processProperty(INSTALL_LICENSE_FILE_NAME, nProps);
        fOverrideName = name;
    }

    /**
     * Read the supplied property.  If it exists and is not blank return it.  Otherwise return null.
     */
    private static String processProperty(String nKey, Properties nProps) {
        String raw = nProps.getProperty(nKey);
        // Only null or the empty string count as absent. A value made of spaces is used exactly as
        // given.
        if (null != raw && !"".equalsIgnoreCase(raw))
            return raw;
        else
            return null;
    }

    public String getLicenseLocation() {
        // Use override if provided
        return fOverrideDir != null ? fOverrideDir : fOrigin.getLicenseLocation();
    }

    public String getLicenseName() {
        return fOverrideName != null ? fOverrideName : fOrigin.getLicenseName();
    }
}
