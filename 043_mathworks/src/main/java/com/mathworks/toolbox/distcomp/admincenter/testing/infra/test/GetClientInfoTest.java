/*
 * Gathers client host information by running GetClientInfo on a hostname it receives as a Hostname
 * consumer. It then republishes what the run found as a Hostname and AddressList provider.
 * onTestComplete replaces the incoming hostname with the one in the result and stores the result's
 * address list, so later consumers see the run's values rather than the input.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.AddressList;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.net.InetAddress;
import java.util.Collection;

public class GetClientInfoTest extends Test<GetClientInfoResult> implements
        Hostname.Consumer, Hostname.Provider, AddressList.Provider {

    public GetClientInfoTest(Node source, Node target, TestCategory category) {
        super(source, target, category);
    }

    @Override
    public RunnableTest<GetClientInfoResult> createRunnableTest()
            throws UnsetAttributeException {

        if (fHostname == null) {
            throw new UnsetAttributeException("fHostname was still null");
        }

        return new GetClientInfo(fHostname);
    }

    public String getDescription() {
        return "GetClientInfo Test";
    }

    private String fHostname = null;

    public void setHostname(String hostname) throws IllegalArgumentException {
        if (hostname == null) {
            throw getIllegalArgumentException(this, "Hostname was null.");
        }
        fHostname = hostname;
    }

    /**
     * Stays null until onTestComplete runs, so getAddressList returns null before then.
     */
    private Collection<InetAddress> fAddressList = null;

    @Override
    public String getHostname() {
        return fHostname;
    }

    @Override
    public Collection<InetAddress> getAddressList() {
        return fAddressList;
    }

    @Override
    public void onTestComplete(GetClientInfoResult result) {
        // Overwrites the consumed hostname, so a later createRunnableTest would use the result's
        // hostname.
        fHostname = result.getHostname();
        fAddressList = result.getAddressList();
    }

}
