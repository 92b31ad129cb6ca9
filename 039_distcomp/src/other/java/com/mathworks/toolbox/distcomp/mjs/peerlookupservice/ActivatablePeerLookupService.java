package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.distcomp.mjs.service.UnicastAccessor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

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
 * The bootstrap for the peer lookup service
 */
public final class ActivatablePeerLookupService implements ProxyAccessor {
    /** The actual peer lookup service that we use */
    private final PeerLookupService fPeerLookupService;

    /**
     * Create an activatable peer lookup service.
     * Called by the activation daemon
     * @param id not used
     * @param arguments the marshalled arguments, a String[]
     * @throws ClassNotFoundException if the arguments aren't what was expected
     * @throws AbstractPeerAcceptor.InitializeServerSocketChannelException Thrown if an exception occurred creating the SSLContext.
     * @throws IOException
     */
    public ActivatablePeerLookupService(final ActivationID id,
                                        final MarshalledObject arguments)
            throws ClassNotFoundException,
            AbstractPeerAcceptor.InitializeServerSocketChannelException, IOException {
        // Throws ClassCastException if the marshalled value is not a String array. The activation
        // id is ignored.
        final String[] args = (String[]) arguments.get();
        fPeerLookupService = createFromArguments(args);
    }

    private static PeerLookupService createFromArguments(final String[] arguments)
            throws DistcompException, AbstractPeerAcceptor.InitializeServerSocketChannelException {
        final LookupServiceArguments lookupServiceArguments = new LookupServiceArguments(arguments);

        // Initialize the logging
        final ConsoleHandler consoleHandler = new ConsoleHandler();
        // Logging is set up before the enabled check, so a disabled service still logs at the
        // requested level.
        RootLog.init();
        RootLog.LOG.setLevel(lookupServiceArguments.LogLevel);
        RootLog.LOG.addHandler(consoleHandler);

        // If the peer lookup service is not enabled then create and return a no op implementation.
        if (!lookupServiceArguments.IsEnabled) {
            // Returned when ENABLED is absent or not "true"; none of the other arguments are used
            // in that case.
            return new PeerLookupService();
        }

        // If secure lookup is requested then use SSL.
        final AcceptorSecurityDescription acceptorSecurityDescription;
        if (lookupServiceArguments.IsSecureLookup) {
            // Passed as the second constructor argument of AcceptorSSLSecurityDescription.
            final boolean noClientAuth = false;
            // Secure mode is the default. It needs the shared secret to build the server SSL
            // context, and a failure there aborts activation.
            final SSLContext sslContext = SharedSecret.getInstance().createServerSSLContext();
            acceptorSecurityDescription = new AcceptorSSLSecurityDescription(sslContext, noClientAuth, null);
        } else {
            acceptorSecurityDescription = new AcceptorPlainSecurityDescription();
        }

        final UnicastAccessor accessor = new UnicastAccessor(lookupServiceArguments.LookupURL);

        final PeerLookupService lookupService = new PeerLookupService(lookupServiceArguments.HostName,
                lookupServiceArguments.Port, lookupServiceArguments.Backlog, acceptorSecurityDescription, accessor);

        Log.LOGGER.info("Created " + lookupService);
        return lookupService;
    }

    /*
     * Gets an activation proxy for this activatable peer lookup service.
     * @return the proxy accessor
     */
    @Override
    public Object getProxy() {
        // A new empty proxy on each call; it has no methods and only satisfies ProxyAccessor.
        return new NullProxy();
    }

    /**
     * A dummy remote class used as a proxy to use when activating.
     */
    private static class NullProxy implements Remote, Serializable {
        /**
         * Keep this stable so serialized proxies still deserialize across peers.
         */
        private static final long serialVersionUID = 6362263903217529195L;
    }

    /**
     * Stores the command line arguments passed to the activatable peer lookup service
     */
    private static class LookupServiceArguments {
        /**
         * Null marks a required argument that has not yet been given; Port is an Integer for the
         * same reason.
         */
        private String HostName = null;
        private Integer Port = null;
        private String LookupURL = null;
        private boolean IsSecureLookup = true;
        private boolean IsEnabled = false;
        /**
         * Used when no BACKLOG argument is given.
         */
        private int Backlog = 10;
        private Level LogLevel = DistcompLevel.ZERO;

        /**
         * Create from command line arguments.
         *
         * @param arguments Array of name/value pairs, each name (such as "PORT") followed by its value.
         */
        private LookupServiceArguments(final String[] arguments) {
            // Arguments come in name/value pairs. An odd-length array fails on the missing value
            // with ArrayIndexOutOfBoundsException.
            for (int i = 0; i < arguments.length; i += 2) {
                final String name = arguments[i];
                final String value = arguments[i + 1];

                // Names match case-insensitively, and a repeated name overwrites the earlier
                // value.
                if (name.equalsIgnoreCase("ENABLED")) {
                    // Boolean.parseBoolean yields false for anything other than "true" in any
                    // case, including null.
                    IsEnabled = Boolean.parseBoolean(value);
                } else if (name.equalsIgnoreCase("HOSTNAME")) {
                    HostName = value;
                } else if (name.equalsIgnoreCase("PORT")) {
                    // A non-numeric value throws NumberFormatException.
                    Port = Integer.parseInt(value);
                } else if (name.equalsIgnoreCase("LOOKUPURL")) {
                    LookupURL = value;
                } else if (name.equalsIgnoreCase("BACKLOG")) {
                    Backlog = Integer.parseInt(value);
                } else if (name.equalsIgnoreCase("SECURE")) {
                    IsSecureLookup = Boolean.parseBoolean(value);
                } else if (name.equalsIgnoreCase("LOGLEVEL")) {
                    LogLevel = DistcompLevel.getLevelFromValue(Integer.parseInt(value));
                } else {
                    // An unknown name fails activation instead of being ignored.
                    throw new IllegalArgumentException("Unknown argument: " + name);
                }
            }

            // Check all the required fields were specified.
            if (HostName == null || Port == null || LookupURL == null) {
                throw new IllegalArgumentException("Must specify hostname, port and lookup URL");
            }
        }
    }
}
