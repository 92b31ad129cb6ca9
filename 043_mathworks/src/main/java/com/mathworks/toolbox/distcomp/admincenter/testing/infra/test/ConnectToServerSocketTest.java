/*
 * Runs the socket echo check against one host and port by passing both values to a
 * ConnectToServerSocket runnable. The port and hostname come in through the Port and Hostname
 * consumer setters and must both be set before createRunnableTest. The description adds the remote
 * port once it is known, and completion keeps nothing.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Port;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

public class ConnectToServerSocketTest extends
        Test<ConnectToServerSocketResult> implements Hostname.Consumer,
        Port.Consumer {

    public ConnectToServerSocketTest(Node source, Node target,
            TestCategory category) {
        super(source, target, category);
    }

    @Override
    public RunnableTest<ConnectToServerSocketResult> createRunnableTest()
            throws UnsetAttributeException {
        // Port is checked before hostname, so when both are missing the port error is the one
        // reported.
        if (fPort == null) {
            throw new UnsetAttributeException("fPort was still null");
        }
        if (fHostname == null) {
            throw new UnsetAttributeException("fHostname was still null");
        }
        return new ConnectToServerSocket(fHostname, fPort);

    }

    public String getDescription() {
        if (fPort == null) {
            return "ConnectToServerSocket Test";
        }
        return "ConnectToServerSocket Test (remote port " + fPort + ")";
    }

    @Override
    public void onTestComplete(ConnectToServerSocketResult result) {
    }

    private Integer fPort = null;

    @Override
    public void setPort(Integer port) throws IllegalArgumentException {
        // Negative ports are rejected; values of 0 and up are stored.
        if (port < 0) {
            throw getIllegalArgumentException(this,
                    "Port was negative, but must be >= 0.");
        }
        fPort = port;
    }

    private String fHostname = null;

    @Override
    public void setHostname(String hostname) throws IllegalArgumentException {
        // A null hostname is rejected, so createRunnableTest can rely on a non-null value once
        // this has been called.
        if (hostname == null) {
            throw getIllegalArgumentException(this, "Hostname was null.");
        }
        fHostname = hostname;
    }
}
