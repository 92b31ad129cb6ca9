package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredActiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.io.IOException;
import java.util.UUID;

/**
 * MatlabPoolBrokeredAcceptor is the MatlabPool connection manager that accepts
 * connections through a broker, using a {@link BrokeredActiveAcceptor}.  It
 * provides a ConnectInfo for peers to connect to and builds a {@link Connection}
 * for each accepted peer.  Connecting and registering ConnectInfos are not
 * supported.
 * 
 * Also see {@link ConnectionManager}, which is the interface through which this object is used.
 */
final class MatlabPoolBrokeredAcceptor extends MatlabPoolConnectionManager
{
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return "MatlabPoolBrokeredAcceptor{" +
			  	", fBrokeredActiveAcceptor=" + fBrokeredActiveAcceptor +
			   ", fLocalPeer=" + fLocalPeer +
			   ", fGroupUUID=" + fGroupUUID +
			   '}';
	}

	/** The instance doing the brokered connections and handshake. */
	private final BrokeredActiveAcceptor fBrokeredActiveAcceptor;

	/** The MatlabPoolPeerInstance for this MATLAB. */
	private MatlabPoolPeerInstance fLocalPeer;

	/** The groupUUID shared with all peers. */
	private final UUID fGroupUUID;

	/**
	 * Builds a new MatlabPoolBrokeredAcceptor
	 *
	 * @param localPeer	The PeerInstance for this MATLAB (lab or client)
	 * @param groupUUID The universe ID to be shared with all peers
	 * @param brokerServerSocketConnectInfo Pointing to the broker server
	 * @param ssAcceptInfo the serverSocket accept info
	 * @throws java.io.IOException If the BrokeredActiveAcceptor could not be created
	 */
	MatlabPoolBrokeredAcceptor(MatlabPoolPeerInstance localPeer, UUID groupUUID,
							   ConnectInfo.ServerSocketConnectInfo brokerServerSocketConnectInfo, AcceptInfo.ServerSocketAcceptInfo ssAcceptInfo)
			throws IOException
	{
		fLocalPeer = localPeer;
		fGroupUUID = groupUUID;
		try {
			// The security description is taken from the broker's ConnectInfo, so a null
			// brokerServerSocketConnectInfo fails here with a NullPointerException.
			fBrokeredActiveAcceptor = new BrokeredActiveAcceptor(localPeer, groupUUID,
					 brokerServerSocketConnectInfo, 100, 10000, brokerServerSocketConnectInfo.getSecurityDescription(),
					 ssAcceptInfo);
		} catch (CouldNotStartException cnse) {
			// This is wrapped as an IOException so the failure matches the constructor's throws
			// clause and is trapped by the ConnectionManager builder.
			throw new IOException("Could not create BrokeredActiveAcceptor.", cnse);
		}
		
		PackageInfo.LOGGER.log(DistcompLevel.THREE, "ConnectionManager ("+fGroupUUID+") constructed.");
	}

	/**
	 * Returns the ConnectInfo that peers use to connect to this acceptor.
	 *
	 * @return ConnectInfo of the underlying BrokeredActiveAcceptor.
	 */
	public ConnectInfo getInfoToConnect()
	{
		return fBrokeredActiveAcceptor.getInfoToConnect();
	}

	/**
	 * Not supported by the acceptor.
	 *
	 * @param connectInfo The labs' ConnectInfos
	 */
	public void registerAllLabConnectInfos(ConnectInfo[] connectInfo)
	{
		throw new UnsupportedOperationException("Shouldn't need this.");
	}

	/**
	 * Not supported by the acceptor.
	 *
	 * @param connectInfo The lab's ConnectInfo
	 */
	public void registerAllLabConnectInfos(ConnectInfo connectInfo)
	{
		// This delegates to the array overload, so it throws UnsupportedOperationException too.
		registerAllLabConnectInfos(new ConnectInfo[]{connectInfo});
	}

	/**
	 * Not supported by the acceptor.
	 *
	 * @param connectInfo The client ConnectInfo
	 * @return never returns normally
	 */
	public ProcessInstance registerClientConnectInfo(ConnectInfo connectInfo)
	{
		throw new UnsupportedOperationException("Shouldn't need this.");
	}

	/**
	 * Not supported by an acceptor.
	 *
	 * @param processInstanceName A ProcessInstance identifying the peer to connect to
	 * @param maxInsanity Unused
	 * @return never returns normally
	 * @throws IOException       Declared by the base class
	 */
	public Connection activelyConnectTo(ProcessInstance processInstanceName, int maxInsanity)
			throws IOException
	{
		throw new UnsupportedOperationException("Connecting not supported from an acceptor");
	}

	/**
	 * This will use the underlying BrokeredActiveAcceptor to accept a connection.
	 *
	 * @return an instance of the ConnectionAndNumberOfLabs who has been constructed correctly, or null.
	 */
	public ConnectionManager.ConnectionAndNumberOfLabs activelyAccept()
	{
		try
		{
			Connection connection = fBrokeredActiveAcceptor.activelyAccept();
			// A null from the underlying acceptor is passed on unchanged, so callers must handle
			// null.
			if (connection == null) return null;
			// The cast expects the handshake to yield a MatlabPoolPeerInstance. Any other type
			// throws ClassCastException, which the IOException handler below does not catch.
			MatlabPoolPeerInstance remoteInstance = (MatlabPoolPeerInstance) connection.getRemoteInstance();
			// The lab count is read from the remote peer instance before the connection is
			// switched below.
			int numberOfLabs = remoteInstance.getNumberOfLabs();
			connection.switchToMatlabPoolProcessInstance();
			return new ConnectionManager.ConnectionAndNumberOfLabs( connection, numberOfLabs );
		}
		// If we get an exception we will have to return null
		catch (IOException ioe)
		{
			// Only IOException becomes a null result; runtime exceptions reach the caller.
			PackageInfo.LOGGER.log(DistcompLevel.THREE, "activelyAccept() caught "+ioe.getMessage(), ioe);
			return null;
		}
	}

	/**
	 * Closes the underlying BrokeredActiveAcceptor.
	 */
	public void close()
	{
		fBrokeredActiveAcceptor.close();
	}
}
