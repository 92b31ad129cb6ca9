/*
 * Test wrapper that takes a hostname as a Hostname.Consumer, runs GetClientInfo with it, and then
 * serves as a Hostname.Provider and AddressList.Provider for other tests. The hostname must be set
 * before createRunnableTest, which otherwise throws UnsetAttributeException. When the run
 * completes, onTestComplete copies the hostname and address list out of the result, so
 * getAddressList returns null until then.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.AddressList;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.net.InetAddress;
import java.util.Collection;

/**
 * Returns DNS hostname and ip address for this client.
 */
public class GetClientInfoTest extends Test<GetClientInfoResult> implements  Hostname.Consumer,
                                                                            Hostname.Provider,
                                                                            AddressList.Provider
{
    /**
     * Creates a Test
     * @param localNode the Node to run this Test on
     * @param remoteNode the remote Node for this Test 
     * @param category the TestCategory that will cleanup after this test
     */
    public GetClientInfoTest(Node localNode, Node remoteNode, TestCategory category)
    {
        super(localNode, remoteNode, category);
    }

    public RunnableTest createRunnableTest() throws UnsetAttributeException
    {
        if(fHostname == null)
        {
            throw new UnsetAttributeException("fHostname was still null");
        }

        return new GetClientInfo(fHostname);
    }
    
    public String getDescription()
    {
        return new String("GetClientInfo Test");
    }

    private String fHostname = null;
    /**
     * Rejects null, which is also the unset marker that createRunnableTest checks for.
     */
    public void setHostname(String hostname) throws IllegalArgumentException
    {
        if(hostname == null)
        {
            throw getIllegalArgumentException(this, "Hostname was null.");
        }
        fHostname = hostname;
    }

    /**
     * Before the run this returns the hostname consumed through setHostname; afterwards it returns
     * the one copied from the result.
     */
    public String getHostname()
    {
        return fHostname;
    }
    
    private Collection<InetAddress> fAddressList = null;
    public Collection<InetAddress> getAddressList()
    {
        return fAddressList;
    }

    public void onTestComplete(GetClientInfoResult result)
    {
        // Both fields are overwritten with whatever the result holds, so a null in the result
        // replaces the earlier value.
        fHostname = result.getHostname();
        fAddressList = result.getAddressList();
    }
}
