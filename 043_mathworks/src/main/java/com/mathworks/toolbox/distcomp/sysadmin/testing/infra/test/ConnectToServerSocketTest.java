/*
 * Test wrapper that takes a hostname and port through its Consumer setters and builds a
 * ConnectToServerSocket runnable that connects there, sends a message and checks the echo.
 * createRunnableTest refuses to build it until both are set. onTestComplete keeps nothing from the
 * result.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Port;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

/**
 * Connects to a service on a known hostname and port, sends a test message
 * and checks that the same message comes back.
 */
public class ConnectToServerSocketTest extends Test<ConnectToServerSocketResult> implements  Hostname.Consumer,
																															Port.Consumer
{
	public ConnectToServerSocketTest(Node localNode, Node remoteNode, TestCategory category)
	{
		super(localNode, remoteNode, category);
	}

	public RunnableTest createRunnableTest() throws UnsetAttributeException
	{
		// The port is checked before the hostname, so with neither set the exception names fPort.
		if (fPort == null)
		{
			throw new UnsetAttributeException("fPort was still null");

		}
		if (fHostname == null)
		{
			throw new UnsetAttributeException("fHostname was still null");
		}
		return new ConnectToServerSocket(fHostname, fPort);
	}

	public String getDescription()
	{
		if (fPort == null)
		{
			return new String("ConnectToServerSocket Test");
		}
		else
		{
			// With port 8080 this reads "ConnectToServerSocket Test (remote port 8080)".
			return new String("ConnectToServerSocket Test (remote port " + fPort + ")");
		}
	}

	private Integer fPort = null;
	public void setPort(Integer port) throws IllegalArgumentException
	{
		// Zero is accepted; only values below zero are rejected.
		if(port.intValue() < 0)
		{
			throw getIllegalArgumentException(this, "Port was negative, but must be >= 0.");
		}
		fPort = port;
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

	/**
	 * This test implements no Provider interface, so nothing from the result needs keeping.
	 */
	public void onTestComplete(ConnectToServerSocketResult result)
	{
	}
}
