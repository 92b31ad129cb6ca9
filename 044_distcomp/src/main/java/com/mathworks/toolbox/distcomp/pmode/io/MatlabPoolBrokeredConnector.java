package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * MatlabPoolBrokeredConnector is the MatlabPool connection manager that connects
 * to other processes through a broker.  After the ConnectInfos of the labs and
 * the client have been registered, the ConnectionManager can tell it to connect
 * to a process using the ConnectInfo associated with that ProcessInstance.
 * Accepting is not supported.
 * <p>
 * Also see {@link ConnectionManager} which is the interface through which this object is used.
 */

final class MatlabPoolBrokeredConnector extends MatlabPoolConnectionManager
{
	/** The brokered connector that does the work of connecting using a brokered server */
	private final BrokeredConnector fBrokeredConnector;

	/** The hostname for this MATLAB, passed to the brokered connector */
	private final String fHostname;

	/** The PeerInstance for this lab or client. */
	private final MatlabPoolPeerInstance fLocalPeer;

	/** The Map which relates the ProcessInstance of the lab or client to the ConnectInfo */
	private Map<ProcessInstance, ConnectInfo> fProcessInstancesToConnectInfos;

	/** The backlog passed to the brokered connector */
	private final int fBacklog;
	
	/** The groupUUID to be shared between all peers in this universe. */
	private final UUID fGroupUUID;

	/**
	 * Creates a new instance of MatlabPoolBrokeredConnector.
	 *
	 * @param localPeer This lab's peer instance
	 * @param hostname The hostname that we are on
	 * @param groupUUID The groupUUID
	 * @param backlog The number of connections we allow to queue
	 */
	MatlabPoolBrokeredConnector(MatlabPoolPeerInstance localPeer, String hostname, UUID groupUUID, int backlog)
		throws IOException
	{
		fLocalPeer = localPeer;
		fGroupUUID = groupUUID;
		fHostname = hostname;
		fBacklog = backlog;

		fBrokeredConnector = new BrokeredConnector();

		// Lookups rely on ProcessInstance.getLabInstance and getClientInstance returning keys
		// equal to those stored here.
		fProcessInstancesToConnectInfos = new HashMap<ProcessInstance, ConnectInfo>();

		PackageInfo.LOGGER.log(DistcompLevel.THREE, "ConnectionManager (" + fGroupUUID + ") constructed.");
	}

	/**
	 * Not supported by a connector.
	 *
	 * @return never returns normally
	 */
	public ConnectInfo getInfoToConnect()
	{
		throw new UnsupportedOperationException("connectors don't do this");
	}

	/**
	 * Registers the ConnectInfos of the labs; element i belongs to lab i+1.
	 * Labs that already have a ConnectInfo keep it.
	 *
	 * @param connectInfos The Labs' ConnectInfos
	 */
	public void registerAllLabConnectInfos(ConnectInfo[] connectInfos)
	{
		// A null array throws NullPointerException, and an empty array changes nothing.
		int length = connectInfos.length;

		for (int i = 0; i < length; i++)
		{
			// Lab indices start at 1, so element 0 belongs to lab 1. For example, four infos fill
			// labs 1 to 4.
			ProcessInstance instance = ProcessInstance.getLabInstance(i+1);

			// The first registration for a lab wins, and later calls never replace it. Null
			// elements are stored as they are.
			if (!fProcessInstancesToConnectInfos.containsKey(instance))
			{
				fProcessInstancesToConnectInfos.put(instance, connectInfos[i]);
			}
		}
	}

	/**
	 * Registers a single ConnectInfo as the one of lab 1.
	 *
	 * @param connectInfo The Lab's ConnectInfo
	 */
	public void registerAllLabConnectInfos(ConnectInfo connectInfo)
	{
		registerAllLabConnectInfos(new ConnectInfo[]{connectInfo});
	}

	/**
	 * Registers the ConnectInfo of the client.  If MDCE_OVERRIDE_CLIENT_HOST is set,
	 * a server socket ConnectInfo is rebuilt to use that hostname.
	 * <p>
	 * <b>It is very important to understand that this method will overwrite a valid
	 * ConnectInfo for pmode Client if there already exists one.</b>
	 *
	 * @param connectInfo The client connectInfo
	 * @return The ProcessInstance added to the map of Client
	 */
	public ProcessInstance registerClientConnectInfo(ConnectInfo connectInfo)
	{
		ProcessInstance instance = ProcessInstance.getClientInstance();
		// The environment is read on every call, so the override applies to each registration
		// separately.
		String overrideClientHostname = System.getenv("MDCE_OVERRIDE_CLIENT_HOST");
		// The override needs a non-empty value, a ServerSocketConnectInfo and an
		// InetSocketAddress. In every other case the ConnectInfo is stored unchanged.
		if (overrideClientHostname != null && overrideClientHostname.length() > 0 && connectInfo instanceof ConnectInfo.ServerSocketConnectInfo && ((ConnectInfo.ServerSocketConnectInfo) connectInfo).getSocketAddress() instanceof InetSocketAddress)
		{
			InetSocketAddress oldSocketAddress = ((ConnectInfo.ServerSocketConnectInfo) connectInfo).getSocketAddress();
			PackageInfo.LOGGER.log(DistcompLevel.THREE, "Using overriding client hostname: "+overrideClientHostname+ " to override "+oldSocketAddress);
			// Only the host is replaced and the port is kept. For example, oldhost:5000 becomes
			// overridehost:5000.
			InetSocketAddress socketAddress = new InetSocketAddress(overrideClientHostname, oldSocketAddress.getPort());
			// The rebuilt ConnectInfo keeps the group UUID but gets a new PlainSecurityDescription
			// in place of the original one.
			PlainSecurityDescription description = new PlainSecurityDescription();
			connectInfo = new ConnectInfo.ServerSocketConnectInfo(socketAddress, connectInfo.getGroupUUID(), description);
			// Unlike lab registration, this overwrites any existing client entry.
			fProcessInstancesToConnectInfos.put(instance, connectInfo);
		}
		else
		{
			fProcessInstancesToConnectInfos.put(instance, connectInfo);
		}

		return instance;
	}

	/**
	 * Connects to the given process through the broker, using the registered
	 * ConnectInfo of that process.
	 *
	 * @param processInstance A ProcessInstance identifying the process which we want to connect to
	 * @param maxInsanity     Unused
	 * @return The Connection, or null if no address is registered or the connection could not be started.
	 * @throws IOException If the connection fails.
	 */
	public Connection activelyConnectTo(ProcessInstance processInstance, int maxInsanity)
		throws IOException
	{
		if (!fProcessInstancesToConnectInfos.containsKey(processInstance))
		{
			// With assertions enabled an unknown process raises AssertionError; otherwise the
			// caller gets null.
			assert (false) : "No address for: "+processInstance;
			return null;
		}

		ConnectInfo connectInfo = fProcessInstancesToConnectInfos.get(processInstance);

		// Only brokered ConnectInfos can be used. Any other registered type, including the
		// ServerSocketConnectInfo rebuilt above, is rejected below.
		if (connectInfo instanceof ConnectInfo.BrokeredSocketConnectInfo)
		{
			ConnectInfo.BrokeredSocketConnectInfo brokeredSocketConnectInfo = (ConnectInfo.BrokeredSocketConnectInfo) connectInfo;

			try {
				Connection connection = fBrokeredConnector.activelyConnectTo(brokeredSocketConnectInfo, fHostname,
								fLocalPeer, fBacklog, 100, 10000, 100, 10000);
				// The connection is switched before it is returned, so callers only ever see the
				// switched connection.
				connection.switchToMatlabPoolProcessInstance();
				return connection;
			} catch (CouldNotStartException cnse) {
				// Only CouldNotStartException becomes null; an IOException from the connector
				// propagates.
				PackageInfo.LOGGER.log(DistcompLevel.THREE, "Could connect due to ", cnse);
				return null;
			}
		}
		else
		{
			// A null value registered for this process reaches this line, and getClass() then
			// throws NullPointerException.
			throw new IllegalArgumentException("Does not understand how to connect using a " +
												connectInfo.getClass());
		}
	}

	/**
	 * Not supported by a connector.
	 */
	public ConnectionManager.ConnectionAndNumberOfLabs activelyAccept()
	{
		throw new UnsupportedOperationException("connectors don't do this");
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * <p>In this implementation, this will be a no-op because, as a
	 * connector, there is nothing to close.  Connections it created
	 * need to be closed explicitly.
	 */
	public void close()
	{
		// Nothing to do.
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		return "MatlabPoolBrokeredConnector{" +
			   ", fBrokeredConnector=" + fBrokeredConnector +
			   ", fLocalPeer=" + fLocalPeer +
			   ", fProcessInstancesToConnectInfos.size()=" + fProcessInstancesToConnectInfos.size() +
			   ", fGroupUUID=" + fGroupUUID +
			   '}';
	}
}
