/*
 * Supplies a hostname fixed at construction through Hostname.Provider; as an InitializerTest it
 * builds no runnable test, so the value never changes.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;

/**
 * An InitializerTest that provides a hostname. 
 */
public class HostnameInitializerTest extends InitializerTest implements Hostname.Provider
{
    public HostnameInitializerTest(String hostname)
    {
        this.fHostname = hostname;
    }
    
    public String getHostname()
    {
        return fHostname;
    }
    
    private String fHostname = null;
}
