/*
 * Consumes a hostname and turns it into a PingToServerSocketHost runnable. The hostname must be
 * set before createRunnableTest is called, and completion stores nothing back.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

public class PingToServerSocketHostTest 
	extends Test<PingToServerSocketHostResult> implements Hostname.Consumer{
	
	private TestCommandAdaptor<PingToServerSocketHostResult> fTCA;

	/**
	 * Constructor.
	 */
	public PingToServerSocketHostTest(Node sourceNode, Node destNode, TestCategory category) {
		super(sourceNode, destNode, category);
	}

	/**
	 * @throws UnsetAttributeException if fHostname is not set.
	 */
	@Override
	public RunnableTest createRunnableTest() throws UnsetAttributeException {
		// Fails early rather than building a runnable that would probe a null host.
		if (fHostname == null) {
			throw new UnsetAttributeException("fHostname was still null");
		}
		return new PingToServerSocketHost(fHostname);
	}

	@Override
	public String getDescription() {
		return new String ("PingServerSocketHost Test");
	}
	
	private String fHostname = null;
	
	/**
	 * @throws IllegalArgumentException if hostname is null.
	 */
	public void setHostname(String hostname) throws IllegalArgumentException {
		// Because null is refused here, the check in createRunnableTest fires only when
		// setHostname was never called.
		if (hostname == null) {
			throw getIllegalArgumentException(this, "Hostname was null.");
		} else {
			fHostname = hostname;
		}
	}
	
	/**
	 * Nothing is taken from the ping result, so dependent tests get no data from it.
	 */
	public void onTestComplete(PingToServerSocketHostResult result) {
	}
}
