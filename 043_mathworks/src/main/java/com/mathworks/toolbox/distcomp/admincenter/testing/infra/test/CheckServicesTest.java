/*
 * Runs a service status check on one host and port by handing both values to a CheckServices
 * runnable. The values arrive through the Hostname and Port consumer setters, which must both have
 * been called before createRunnableTest. The description includes the port once it is set, and
 * completion keeps nothing.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Port;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

public class CheckServicesTest extends Test<CheckServicesResult> implements
        Hostname.Consumer, Port.Consumer {

    public CheckServicesTest(Node source, Node target, TestCategory category) {
        super(source, target, category);
    }

    @Override
    public RunnableTest<CheckServicesResult> createRunnableTest()
            throws UnsetAttributeException {
        // Refuses to build the runnable while either value is unset, so the failure surfaces here
        // rather than inside the status call.
        if (fHostname == null) {
            throw new UnsetAttributeException("fHostname was still null");
        }
        if (fPort == null) {
            throw new UnsetAttributeException("fPort was still null");
        }
        return new CheckServices(fHostname, fPort);
    }

    public String getDescription() {
        if (fPort != null) {
            return "CheckServices Test (on port " + fPort + ")";
        }
        return "CheckServices Test";
    }

    @Override
    public void onTestComplete(CheckServicesResult result) {
    }

    private String fHostname = null;

    @Override
    public void setHostname(String hostname) throws IllegalArgumentException {
        if (hostname == null) {
            throw getIllegalArgumentException(this, "Hostname was null.");
        }
        fHostname = hostname;

    }

    private Integer fPort = null;

    @Override
    public void setPort(Integer port) throws IllegalArgumentException {
        // Null is rejected along with negative ports, so only values of 0 and up are stored.
        if ((port == null) || (port < 0)) {
            throw getIllegalArgumentException(this,
                    "Port was negative, but must be >= 0.");
        }
        fPort = port;
    }

}
