/*
 * Runs GetServerInfo, which takes no input, and then serves the hostname and address list from its
 * result to other tests as a Hostname and AddressList provider.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.AddressList;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.net.InetAddress;
import java.util.Collection;

public class GetServerInfoTest extends Test<GetServerInfoResult> implements
Hostname.Provider, AddressList.Provider {

	public GetServerInfoTest(Node source, Node target, TestCategory category) {
		super(source, target, category);
	}

	@Override
	public RunnableTest<GetServerInfoResult> createRunnableTest() throws UnsetAttributeException
	{
	    // No attribute has to be set first, so this never throws UnsetAttributeException despite
	    // the declaration.
	    return new GetServerInfo();
	}

	public String getDescription() {
		return "GetServerInfo Test";
	}

	/**
	 * Both fields stay null until onTestComplete copies them from the result, so any provider call
	 * made earlier returns null.
	 */
	private String fHostname = null;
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
    public void onTestComplete(GetServerInfoResult result) {
        fHostname = result.getHostname();
        fAddressList = result.getAddressList();
    }

}
