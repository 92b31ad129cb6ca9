package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.AddressList;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.net.InetAddress;
import java.util.Collection;

/**
 * Returns DNS hostname and ip address for this server.
 */
public class GetServerInfoTest extends Test<GetServerInfoResult> implements  Hostname.Provider,
                                                                            AddressList.Provider
{
    /**
     * Creates a Test
     * @param localNode the Node to run this Test on
     * @param remoteNode the remote Node for this Test 
     * @param category the TestCategory that will cleanup after this test
     */
    public GetServerInfoTest(Node localNode, Node remoteNode, TestCategory category)
    {
        super(localNode, remoteNode, category);
    }

    /**
     * No inputs are needed, so the declared UnsetAttributeException is never thrown here.
     */
    public RunnableTest createRunnableTest() throws UnsetAttributeException
    {
        return new GetServerInfo();
    }
    
    public String getDescription()
    {
        return new String("GetServerInfo Test");
    }

    private String fHostname = null;
    /**
     * Null until onTestComplete has copied it from a result.
     */
    public String getHostname()
    {
        return fHostname;
    }
    
    private Collection<InetAddress> fAddressList = null;
    /**
     * Null until onTestComplete has copied it from a result.
     */
    public Collection<InetAddress> getAddressList()
    {
        return fAddressList;
    }

    public void onTestComplete(GetServerInfoResult result)
    {
        // Both provided values are overwritten with whatever the result holds.
        fHostname = result.getHostname();
        fAddressList = result.getAddressList();
    }
}
