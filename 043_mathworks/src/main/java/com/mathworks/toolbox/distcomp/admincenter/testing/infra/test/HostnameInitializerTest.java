/*
 * Provides a fixed hostname, supplied at construction, to hostname consumers without running
 * anything, because its initializer base creates no runnable.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;

public class HostnameInitializerTest extends InitializerTest implements
        Hostname.Provider {

    public HostnameInitializerTest(String hostname) {
        fHostname = hostname;

    }

    private String fHostname = null;

    public String getHostname() {
        return fHostname;
    }

}
