/*
 * Test wrapper that collects a hostname and a port through its Consumer setters and only then
 * builds a CheckServices runnable from them. createRunnableTest throws UnsetAttributeException
 * while either value is missing, and getDescription shows the port once it is set. It provides
 * nothing to other tests, so onTestComplete ignores the result.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Port;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

public class CheckServicesTest extends Test<CheckServicesResult> implements Hostname.Consumer,
                                                                            Port.Consumer
{
    public CheckServicesTest(Node localNode, Node remoteNode, TestCategory category)
    {
        super(localNode, remoteNode, category);
    }

    public RunnableTest createRunnableTest() throws UnsetAttributeException
    {
        // Both values must have come through the setters before the runnable is built; the
        // hostname is checked first.
        if(fHostname == null)
        {
            throw new UnsetAttributeException("fHostname was still null");
        }

        if(fPort == null)
        {
            throw new UnsetAttributeException("fPort was still null");
        }

        return new CheckServices(fHostname, fPort);
    }
    
    public String getDescription()
    {
        if(fPort != null)
        {
            // For a port of 8080 this gives "CheckServices Test (on port 8080)".
            return new String("CheckServices Test (on port " + fPort + ")");
        }
        else
        {
            return new String("CheckServices Test");
        }
    }

    private String fHostname = null;
    public void setHostname(String hostname) throws IllegalArgumentException
    {
        if(hostname == null)
        {
            throw getIllegalArgumentException(this, "Hostname was null.");
        }
        fHostname = hostname;
    }

    private Integer fPort = null;
    public void setPort(Integer port) throws IllegalArgumentException
    {
        // A null port is rejected with the same message as a negative one; zero passes.
        if(port == null || port.intValue() < 0)
        {
            throw getIllegalArgumentException(this, "Port was negative, but must be >= 0.");
        }
        fPort = port;
    }

    public void onTestComplete(CheckServicesResult result)
    {
        // Do nothing, we don't produce any data that other tests could use..
    }
}
