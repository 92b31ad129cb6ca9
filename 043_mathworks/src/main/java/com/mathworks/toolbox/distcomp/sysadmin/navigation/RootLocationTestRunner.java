package com.mathworks.toolbox.distcomp.sysadmin.navigation;

/**
 * Testing a RootLocation requires a lot of services.
 * This class offers an interface to perform the testing.
 *
 */
public interface RootLocationTestRunner {

    /**
     * RootLocation.runTests() passes itself and returns this result; true means success.
     */
    public boolean runTests(final RootLocation rootLocation);
}
