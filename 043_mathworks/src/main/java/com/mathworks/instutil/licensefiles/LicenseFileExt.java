package com.mathworks.instutil.licensefiles;

/**
 * The file name endings of licence files.
 */
enum LicenseFileExt {
    LIC(".lic"),
    DAT(".dat");

    private final String ext;

    LicenseFileExt(String ext) {
        this.ext = ext;
    }

    String getExt() {
        return ext;
    }
}
