package com.mathworks.installer;

/**
 * Whether the licence manager runs as a service. The run makes the page when it is first shown; a new run starts without it.
 */
final class LicenseServicePanel {

    private static LicenseServicePanel instance;

    private LicenseServicePanel() {
    }

    static synchronized void resetInstance() {
        instance = null;
    }
}
