package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Responsible for receiving incoming connection attempts and creating a {@link Connection}.
 *
 * See/use {@link AbstractPeerAcceptor} in order to discover the local address etc for listening.
 */
public final class PeerPassiveAcceptor extends AbstractPeerAcceptor
{

    ///////////////////////
    // PUBLIC INTERFACE //
    /////////////////////

    /**
     * This is how the user finds out about new connections to this acceptor. Note that implementations of ConnectionHandler should not
     * block the thread for long periods of time.
     */
    public static interface ConnectionHandler
    {
        public void newConnection(Connection conn);
    }

    ////////////////
    // FIELDS   //
    //////////////
    private final AsyncSelector fAsyncSelector;


    ////////////////
    // METHODS   //
    //////////////


    /**
     * @param localHostname the "localhost", or local Hostname (name of this MATLAB worker / client).
     * @param instance - The local Instance or peer accepting connections (not the peer at the remote end of the connection).
     * @throws CouldNotCreateAsyncSelectorException if an {@link AsyncSelector} could not be created.
     */
    public PeerPassiveAcceptor( final String localHostname, final Instance instance, final ServerSocketAcceptInfo info )
        throws InitializeServerSocketChannelException
    {
        super(localHostname, instance, info);
        try {
            // fAsyncSelector is final, so the catch must throw. The IOException becomes
            // CouldNotCreateAsyncSelectorException, a subtype of the declared
            // InitializeServerSocketChannelException.
            fAsyncSelector = new AsyncSelector( 5000, 0 );
        } catch (final IOException e) {
            throw new CouldNotCreateAsyncSelectorException(localHostname, instance, e);
        }
        PackageInfo.LOGGER.log( DistcompLevel.THREE, "PeerPassiveAcceptor (" + instance + ") constructed." );
    }


    /**
     * Start asynchronously accepting incoming connection requests from peers.
     *
     * For each incoming connection attempt create a connection and give it to the handler. The handler may reject the connection
     * simply by closing it - otherwise it may keep it open.
     *
     * @param connectionHandler An implementation of {@link ConnectionHandler} which is responsible for doing something with a new
     *                          peer connection.
     */
    public void startAccepting( final ConnectionHandler connectionHandler )
    {
        // newConnection is called directly inside handleAccept, so a slow handler delays whatever
        // thread dispatches accepts.
        fAsyncSelector.register( getServerSocketChannel(), SelectionKey.OP_ACCEPT, new AsyncSelector.SelectHandler()
        {
            public void handleAccept( final SocketChannel channel )
            {
                try {
                    final Connection conn = PeerPassiveAcceptor.this.createConnection( channel );
                    connectionHandler.newConnection( conn );
                } catch ( final PeerMessagingException e ) {
                    // A channel that failed to become a Connection is closed so it does not stay
                    // open. A close failure is only logged.
                    PackageInfo.LOGGER.log( DistcompLevel.ONE, "PeerMessagingException while creating the connection - closing socket "
                        + "channel " + channel, e );
                    try {
                        channel.close();
                    } catch ( IOException exc ) {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "IOException while closing socket channel " + channel, exc);
                    }
                }
            }
        } );
    }

    /**
     * Closes the <code>AsyncSelector</code> and anything closed by super.
     */
    @Override
    public void close()
    {
        // A failure closing the selector is only logged, so super.close() always runs.
        try {
            fAsyncSelector.close();
        } catch ( final IOException e ) {
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "IOException closing AsyncSelector", e );
        }
        super.close();
    }


    /**
     * A string representation describing the local peer instance and its server socket channel.
     */
    @Override
    public String toString()
    {
        return "[PassivePeerAcceptor for: " + this.getLocalPeerInstance() +  " with ServerSocketChannel: " +
            this.getServerSocketChannel() + "]";
    }


    ////////////////
    // EXCEPTIONS //
    //////////////

    public static final class CouldNotCreateAsyncSelectorException extends InitializeServerSocketChannelException
    {
        private CouldNotCreateAsyncSelectorException(final String localHostname, final Instance localPeerInstance, final IOException cause)
        {
            super(AbstractPeerAcceptorErrorCode.CouldNotCreateAsyncSelectorException, localHostname, localPeerInstance, cause);
        }

        @Override
        protected Object[] getMessageArguments()
        {
            // Only hostname and instance go into the message; unlike the connector exceptions, the
            // cause's text is left out.
            return new Object[]{ getLocalHostname(), getLocalPeerInstance()};
        }
    }
}
