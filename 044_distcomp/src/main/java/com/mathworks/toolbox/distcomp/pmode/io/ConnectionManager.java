package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.HandShakeException;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.io.IOException;
import java.util.UUID;

/**
 * The ConnectionManager class provides a unified interface for establishing
 * Connections between a client and its labs.  ConnectionManager has
 * several important roles:<br>
 * 1.	It allows a lab to obtain a ConnectInfo in order to advertise its
 * 		existence.<br>
 * 2.	It allows a lab to obtain a connection to any other peer in the
 * 		application.<br>
 * 3.	It allows the client to obtain a ConnectInfo in order to advertise
 * 		existence to the labs<br>
 * 4.	It allows a client to obtain a connection to any given lab.<br>
 * 
 * <p>It does this by wrapping one of several MatlabPoolConnectionManager
 * implementations, chosen by the builder methods.
 */

public final class ConnectionManager
{
	/**
	 * Acts as a holder for returning the Connection and number of labs.
	 */
	public static final class ConnectionAndNumberOfLabs
	{
		private final Connection fConnection;
		private final int fNumberOfLabs;
		
		ConnectionAndNumberOfLabs(Connection connection, int numberOfLabs)
		{
			fConnection = connection;
			fNumberOfLabs = numberOfLabs;
		}
		
		public Connection getConnection()
		{
			return fConnection;
		}
		
		public int getNumberOfLabs()
		{
			return fNumberOfLabs;
		}
	}

	/**
	 * Holds any Throwable that was trapped during ConnectionManager
	 * construction.  The time to check to see if this occurred is before
	 * returning to MATLAB.  Note that given the nature of an Acceptor,
	 * the lack of this Throwable does not ensure that the acceptor is
	 * waiting for a connection.
	 */
	private static Throwable fThrowable = null;
	
	/**
	 * The internal ConnectionManager that is used to fill the functionality
	 * of ConnectionManager.
	 */
	private final MatlabPoolConnectionManager fConnectionManager;

	/**
	 * Constructor is private so that only builders can construct the class.
	 */
	private ConnectionManager(MatlabPoolConnectionManager connectionManager)
		throws IOException
	{
		fConnectionManager = connectionManager;
	}

	public ConnectInfo getInfoToConnect()
	{
		return fConnectionManager.getInfoToConnect();
	}
	
	public void registerAllLabConnectInfos(ConnectInfo[] connectInfos)
	{
		fConnectionManager.registerAllLabConnectInfos(connectInfos);
	}
	
	public void registerAllLabConnectInfos(ConnectInfo connectInfos)
	{
		fConnectionManager.registerAllLabConnectInfos(connectInfos);
	}
	
	private ProcessInstance registerClientConnectInfo(ConnectInfo connectInfos)
	{
		return fConnectionManager.registerClientConnectInfo(connectInfos);
	}
	
	public Connection activelyConnectTo(ProcessInstance processInstance, int maxInsanity)
		throws IOException
	{
		// fThrowable is static and shared by every ConnectionManager, so it is cleared at the
		// start of each call. After this call, hasTrappedThrowable() reports only what this call
		// trapped.
		fThrowable = null;
		try
		{
			return fConnectionManager.activelyConnectTo(processInstance, maxInsanity);
		}
		catch (IOException ioe)
		{
			// The failure is recorded before it is rethrown, so MATLAB can query it even if the
			// exception does not reach it. Only IOException and RuntimeException are recorded; an
			// Error passes through and leaves fThrowable null.
			handleTrappedThrowable(ioe);
			throw ioe;
		}
		catch (RuntimeException re)
		{
			handleTrappedThrowable(re);
			throw re;
		}
	}

	public ConnectionAndNumberOfLabs activelyAccept()
	{
		return fConnectionManager.activelyAccept();
	}

	public static ConnectionManager buildLabConnManager(int labIndex, int numLabs,
														String thisComputer, int initBasePort, int rangePort,
														ConnectInfo clientConnectInfo, boolean clientGroupUUIDHasValue)
		throws IOException
	{
		// Cleared here as well, so a failure left over from an earlier build is not reported for
		// this one.
		fThrowable = null;
		try
		{
			MatlabPoolConnectionManager connectionManager;
			PackageInfo.LOGGER.log(DistcompLevel.SIX, "buildLabConnManager clientConnectInfo is " + clientConnectInfo);
			// The lab shares the client's group UUID.
			UUID groupUUID = clientConnectInfo.getGroupUUID();
			// Each lab gets a fresh process UUID, while the group UUID comes from the client and
			// is shared by all peers.
			UUID processUUID = UUID.randomUUID();

			MatlabPoolPeerInstance thisLabInstance = new MatlabPoolPeerInstance(groupUUID, processUUID, ProcessInstance.getLabInstance(labIndex), numLabs);

			// The type of the client's ConnectInfo is checked first, so a brokered client always
			// gets a brokered connector, whatever clientGroupUUIDHasValue says. The flag only
			// chooses between the other two.
			if (clientConnectInfo instanceof ConnectInfo.BrokeredSocketConnectInfo)
			{
				// The final 10 is the backlog, which the connector stores and passes on each
				// connect.
				connectionManager = new MatlabPoolBrokeredConnector(
					thisLabInstance,
					thisComputer,
					clientConnectInfo.getGroupUUID(),
					10);
			}
			else if (clientGroupUUIDHasValue)
			{
				connectionManager = new MatlabPoolSocketConnector(thisLabInstance, clientConnectInfo.getGroupUUID());
			}
			else
			{
				connectionManager = new MatlabPoolClassicConnectionManager(
					thisComputer,
					ProcessInstance.getLabInstance(labIndex),
					initBasePort,
					initBasePort,
					rangePort,
					clientConnectInfo.getGroupUUID());
			}
			ConnectionManager returnedMne = new ConnectionManager(connectionManager);
			// Need to register the ConnectInfo for the client
			returnedMne.registerClientConnectInfo(clientConnectInfo);
			return returnedMne;
		}
		catch (IOException ioe)
		{
			handleTrappedThrowable(ioe);
			throw ioe;
		}
		catch (RuntimeException re)
		{
			handleTrappedThrowable(re);
			throw re;
		}
	}

	public static ConnectionManager buildLabConnManager(int labIndex, int numLabs,
														String hostName, int basePort, int rangePort, ConnectInfo clientConnectInfo)
		throws IOException
	{
		// With the flag false, a non-brokered client ConnectInfo takes the classic path.
		return buildLabConnManager(labIndex, numLabs, hostName, basePort, rangePort, clientConnectInfo, false);
	}

	public static ConnectionManager buildClientConnManager(String hostName, int port, int maxRetry,
														   ConnectInfo.ServerSocketConnectInfo ssConnectInfo,
														   AcceptInfo.ServerSocketAcceptInfo ssAcceptInfo,
														   boolean clientGroupUUIDHasValue)
		throws IOException
	{
		// port is passed as both port and range. For example, port 27370 also becomes range 27370.
		return buildClientConnManager(hostName, port, port, maxRetry, ssConnectInfo, ssAcceptInfo, clientGroupUUIDHasValue);
	}
		
	public static ConnectionManager buildClientConnManager(String hostName, int port, int range, int maxRetry,
														   ConnectInfo.ServerSocketConnectInfo ssConnectInfo,
														   AcceptInfo.ServerSocketAcceptInfo ssAcceptInfo,
														   boolean clientGroupUUIDHasValue)
		throws IOException
	{
		fThrowable = null;
		try
		{
			MatlabPoolConnectionManager connectionManager;
			// The client creates the group UUID; labs later read it from the client's ConnectInfo.
			UUID groupUUID = UUID.randomUUID();
			UUID processUUID = UUID.randomUUID();
			// The client passes -1 as its number of labs.
			MatlabPoolPeerInstance thisLabInstance = new MatlabPoolPeerInstance(groupUUID, processUUID, ProcessInstance.getClientInstance(), -1);
			// A non-null broker ConnectInfo selects the brokered acceptor, whatever the flag says.
			if (ssConnectInfo != null)
			{
				PackageInfo.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager brokerServerSocketConnectInfo is " + ssConnectInfo);
				connectionManager = new MatlabPoolBrokeredAcceptor(
					thisLabInstance,
					groupUUID,
					ssConnectInfo,
					ssAcceptInfo);
			}
			else if (clientGroupUUIDHasValue)
			{
				PackageInfo.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager using new code path");
				connectionManager = new MatlabPoolServerSocketAcceptor(hostName, thisLabInstance, port, range, maxRetry, groupUUID);
			}
			else
			{
				PackageInfo.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager using classic code path");
				connectionManager = new MatlabPoolClassicConnectionManager(
					hostName,
					ProcessInstance.getClientInstance(),
					port,
					range,
					maxRetry,
					groupUUID);
			}
			return new ConnectionManager(connectionManager);
		}
		catch (IOException ioe)
		{
			handleTrappedThrowable(ioe);
			throw ioe;
		}
		catch (RuntimeException re)
		{
			handleTrappedThrowable(re);
			throw re;
		}
	}
	
	public static ConnectionManager buildClientConnManager(String hostName, int port, int range, 
			boolean clientGroupUUIDHasValue)
			throws IOException
	{
		return buildClientConnManager(hostName, port, port, range, null, null, clientGroupUUIDHasValue);
	}

	public static ConnectionManager buildClientConnManager(String hostName, int port, int range, int maxRetry,
			boolean clientGroupUUIDHasValue)
			throws IOException
	{
		return buildClientConnManager(hostName, port, range, maxRetry, null, null, clientGroupUUIDHasValue);
	}

	private static void handleTrappedThrowable(Throwable throwable)
	{
		// Overwrites any earlier trapped throwable, so only the latest one is kept.
		fThrowable = throwable;
		PackageInfo.LOGGER.log(DistcompLevel.TWO, "Trapped Throwable before returning to Matlab.", throwable);
	}
	
	public static boolean hasTrappedThrowable()
	{
		return fThrowable != null;
	}
	
	public static boolean hasTrappedHandshakeException()
	{
		if (hasTrappedThrowable())
		{
			// Only the type of the stored throwable is checked, not its cause chain.
			return fThrowable instanceof HandShakeException;
		}
		else
		{
			return false;
		}
	}
	
	public static Throwable getTrappedThrowable()
	{
		return fThrowable;
	}
	
	public void close()
	{
		fConnectionManager.close();
	}

	/*
	 * (non-Javadoc) @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return "ConnectionManager{" +
			   "fConnectionManager=" + fConnectionManager +
			   '}';
	}
}
