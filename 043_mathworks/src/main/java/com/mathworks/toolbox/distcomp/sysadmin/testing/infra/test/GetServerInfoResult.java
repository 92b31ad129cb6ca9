/*
 * Holds the server hostname and address list gathered by GetServerInfo; both stay null until their
 * setters run, and each getter returns the stored reference unchanged.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import java.net.InetAddress;
import java.util.Collection;

/**
 * Returned from the GetServerInfoTest.
 */
class GetServerInfoResult extends Result
{
    public String getHostname()
    {
        return fHostname;
    }
    
    public void setHostname(String hostname)
    {
        fHostname = hostname;
    }
    
    public Collection<InetAddress> getAddressList()
    {
        return fAddressList;
    }
    
    public void setAddressList(Collection<InetAddress> addrs)
    {
        fAddressList = addrs;
    }
    
    private String fHostname = null;
    private Collection<InetAddress> fAddressList = null;
}
