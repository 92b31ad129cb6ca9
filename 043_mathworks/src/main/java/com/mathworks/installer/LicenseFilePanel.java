package com.mathworks.installer;

/**
 * A network licence's licence file: where the licence manager reads it. The run makes the page when it is first shown; a new run starts without it.
 */
final class LicenseFilePanel {

    private static LicenseFilePanel instance;

    private LicenseFilePanel() {
    }

    static synchronized void resetInstance() {
        instance = null;
    }
}
