package com.mathworks.installer;

/**
 * The pages' view of the installation's licence ({@link licenseUtil}).
 */
final class LicenseUtilAdapter implements LicenseUtilIntf {

    public void setFIKstr(String fik) {
        licenseUtil.setFIKstr(fik);
    }

    public boolean processFIK(InvalidFIKHandler invalidFIKHandler) {
        return licenseUtil.processFIK(invalidFIKHandler);
    }

    public boolean isStudent() {
        return licenseUtil.isStudent();
    }

    public void processStudent() {
        licenseUtil.processStudent();
    }

    public boolean isNetwork() {
        return licenseUtil.isNetwork();
    }
}
