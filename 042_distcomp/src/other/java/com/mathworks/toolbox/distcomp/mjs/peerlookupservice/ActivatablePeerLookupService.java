package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.util.UnicastAccessor;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.activation.ActivationID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;

import net.jini.export.ProxyAccessor;

/**
 * The ActivatablePeerLookupService wraps a PeerLookupService so that it can be
 * activated by the Service Starter. It ensures sure that it is initialized in
 * the correct way with the correct arguments, and delegates down to the underlying
 * PeerLookupService. It is passed in a list of Strings which tell it how to
 * initialize itself.
 */
public final class ActivatablePeerLookupService implements ProxyAccessor {

    private final PeerLookupService fPeerLookupService;

    /**
     * Activatable constructor
     * @param id ActivationID
     * @param object MarshalledObject containing the list of Strings in the form of:
     * [ KEY_1, VALUE_1, KEY_2, VALUE_2, etc, VALUE_N ]
     * @throws ClassNotFoundException If an exact class-name match is not found in the String
     * @throws com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor.InitializeServerSocketChannelException
     *
     * @throws IOException If unmarshalling sub-objects fails
     */
    public ActivatablePeerLookupService( final ActivationID id, final MarshalledObject object )
            throws ClassNotFoundException,
            AbstractPeerAcceptor.InitializeServerSocketChannelException,
            IOException {
        // The marshalled object must be a String[] at runtime. A plain Object[] holding strings
        // passes the first cast but fails the second with ClassCastException. The activation ID is
        // not used.
        final Object[] arrayItem = (Object[]) object.get();
        final String[] arrayString = (String[]) arrayItem;
        fPeerLookupService = createFromArguments( arrayString );
    }

    /**
     * Parses the given arguments and creates a PeerLookupService with the appropriate setup.
     * The given array of strings is interpretted as key-value pairs, since activation allows
     * parameter passing only in the form of a serializable object, in this case an array of strings.
     *
     * @param args The arguments to be parsed
     * @return The PeerLookupService instance created.
     * @throws DistcompException
     * @throws AbstractPeerAcceptor.InitializeServerSocketChannelException
     */
    private static PeerLookupService createFromArguments( final String[] args )
            throws DistcompException,
            AbstractPeerAcceptor.InitializeServerSocketChannelException {
        final LookupServiceArguments arguments = new LookupServiceArguments( args );

        // This applies the LOGLEVEL argument and replaces the ALL level that Log sets when it is
        // first loaded.
        Log.LOGGER.setLevel( arguments.LogLevel );
        Log.LOGGER.addHandler( new ConsoleHandler() );

        // Hostname, port and lookup URL are still required when disabled, because argument parsing
        // rejects their absence before this check runs.
        if( !arguments.IsEnabled ) {
            return new PeerLookupService();
        }
        else {
            final AcceptorSecurityDescription securityDescription;
            // SECURE defaults to true, so SSL is used unless the arguments turn it off explicitly.
            if( arguments.IsSecureLookup ) {
                final boolean willSendToClients = false;
                final SSLContext sslContext = SharedSecret.getInstance().createServerSSLContext();
                securityDescription = new AcceptorSSLSecurityDescription( sslContext, willSendToClients, null );
            }
            else {
                securityDescription = new AcceptorPlainSecurityDescription();
            }
            final UnicastAccessor unicastAccessor = new UnicastAccessor( arguments.LookupURL );
            final PeerLookupService peerLookupService =
                    new PeerLookupService(
                            arguments.HostName,
                            arguments.Port,
                            arguments.Backlog,
                            securityDescription,
                            unicastAccessor );
            Log.LOGGER.info( "Created " + peerLookupService );
            return peerLookupService;
        }
    }


    /**
     * Returns a proxy exporting this service. Dummy export, just to satisfy interface and allow
     * this service to be started.
     *
     * @return a proxy which can be used to access this service
     */
    public Object getProxy() {
        // Each call returns a new proxy that holds no reference to the service and is not
        // exported.
        return new NullProxy();
    }

    /** Null object representation of the proxy interface.*/
    private static class NullProxy implements Remote, Serializable {
        //Empty
    }

    /**
     * Parsed from alternating key/value strings. Keys match case-insensitively, a repeated key
     * keeps its last value, and an unknown key throws IllegalArgumentException.
     */
    private static class LookupServiceArguments {
        private String HostName = null;
        private Integer Port = null;
        private String LookupURL = null;
        /**
         * These defaults apply when a key is absent: secure, disabled, backlog 10, log level ZERO.
         */
        private boolean IsSecureLookup = true;
        private boolean IsEnabled = false;
        private int Backlog = 10;
        private Level LogLevel = DistcompLevel.ZERO;

        private LookupServiceArguments( final String[] args ) {
            // The array must have even length. A trailing key with no value throws
            // ArrayIndexOutOfBoundsException at args[i + 1].
            for( int i = 0; i < args.length; i += 2 ) {

                final String isArg = args[i];
                final String value = args[i + 1];

                if( isArg.equalsIgnoreCase( "ENABLED" ) ) {
                    // Boolean.parseBoolean is true only for "true" in any case, so "yes" or "1"
                    // disable the service.
                    IsEnabled = Boolean.parseBoolean( value );
                }
                else if( isArg.equalsIgnoreCase( "HOSTNAME" ) ) {
                    HostName = value;
                }
                else if( isArg.equalsIgnoreCase( "PORT" ) ) {
                    // A non-numeric port, backlog or log level throws NumberFormatException, which
                    // is not wrapped.
                    Port = Integer.parseInt( value );
                }
                else if( isArg.equalsIgnoreCase( "LOOKUPURL" ) ) {
                    LookupURL = value;
                }
                else if( isArg.equalsIgnoreCase( "BACKLOG" ) ) {
                    Backlog = Integer.parseInt( value );
                }
                else if( isArg.equalsIgnoreCase( "SECURE" ) ) {
                    // As with ENABLED, SECURE=yes parses as false and turns SSL off.
                    IsSecureLookup = Boolean.parseBoolean( value );
                }
                else if( isArg.equalsIgnoreCase( "LOGLEVEL" ) ) {
                    LogLevel = DistcompLevel.getLevelFromValue( Integer.parseInt( value ) );
                }
                else {
                    throw new IllegalArgumentException( "Unknown argument: " + isArg );
                }
            }
            // This is checked after the loop, so the keys may come in any order.
            if( HostName == null || Port == null || LookupURL == null ) {
                throw new IllegalArgumentException( "Must specify hostname, port and lookup URL" );
            }
        }
    }
}
