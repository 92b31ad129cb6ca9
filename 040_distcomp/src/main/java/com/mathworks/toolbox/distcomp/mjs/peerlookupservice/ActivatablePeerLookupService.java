/*
 * Starts a peer lookup service from a string array of name/value arguments, using the constructor
 * signature that RMI activation calls. The constructor unmarshals the arguments, parses them,
 * initialises the message system and logging, and keeps the resulting PeerLookupService for the
 * life of this object. If the service is not enabled, a PeerLookupService is built with no
 * arguments. Otherwise it is built listening on the given host, port and backlog, using SSL or
 * plain security, with a UnicastAccessor for the lookup URL. getProxy hands out an empty remote
 * stub rather than a reference to the service.
 */
package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.fl.i18n.XMLMessageSystem;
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

public final class ActivatablePeerLookupService implements ProxyAccessor {

    private static final String MATLABROOT_PROPERTY = "com.mathworks.toolbox.distcomp.matlabroot";

    /** The underlying PeerLookupService. */
    private final PeerLookupService fPeerLookupService;

    /**
     * Construct a new PeerLookupService.
     * @param id  The id for this service.
     * @param data  Command-line argument data. This will be an array of type String[].
     */
    public ActivatablePeerLookupService(ActivationID id, MarshalledObject data) throws ClassNotFoundException, AbstractPeerAcceptor.InitializeServerSocketChannelException, IOException {
        // data.get() deserializes the marshalled value, and the cast fails unless it is a
        // String[].
        fPeerLookupService = createFromArguments((String[]) data.get());
    }

    private static PeerLookupService createFromArguments(String[] args) throws DistcompException, AbstractPeerAcceptor.InitializeServerSocketChannelException {
        // Arguments are parsed before any logging setup, so bad arguments throw
        // IllegalArgumentException before the message system or log is touched.
        LookupServiceArguments lookupServiceArguments = new LookupServiceArguments(args);
        
        XMLMessageSystem.initializeXMLMessageSystem(System.getProperty(MATLABROOT_PROPERTY));
        ConsoleHandler ch = new ConsoleHandler();
        RootLog.init();
        // The level comes from LOGLEVEL and defaults to DistcompLevel.ZERO. Each call adds a
        // further ConsoleHandler to the root log.
        RootLog.LOG.setLevel(lookupServiceArguments.LogLevel);
        RootLog.LOG.addHandler(ch);

        // ENABLED defaults to false, and Boolean.parseBoolean treats anything other than a
        // case-insensitive "true" as false. Logging is still configured in the disabled case.
        if(!lookupServiceArguments.IsEnabled) {
            return new PeerLookupService();
        }

        AcceptorSecurityDescription securityDescription;
        // SECURE defaults to true, so SSL is used unless it is explicitly set to false. Client
        // authentication is not required.
        if(lookupServiceArguments.IsSecureLookup) {
            final boolean mustClientAuth = false;
            final SSLContext context = SharedSecret.getInstance().createServerSSLContext();
            securityDescription = new AcceptorSSLSecurityDescription(context, mustClientAuth, null);
        } else {
            securityDescription = new AcceptorPlainSecurityDescription();
        }

        final UnicastAccessor accessor = new UnicastAccessor(lookupServiceArguments.LookupURL);
        // Port is unboxed here, which cannot throw because the argument parser rejects a null
        // port. Backlog defaults to 10.
        final PeerLookupService peerLookupService = new PeerLookupService(lookupServiceArguments.HostName, lookupServiceArguments.Port, lookupServiceArguments.Backlog, securityDescription, accessor);
        Log.LOGGER.info("Created " + peerLookupService);
        return peerLookupService;
    }

    /**
     * @return the stub for this PeerLookupService.
     */
    public Object getProxy() {
        // Each call returns a new stub with no fields.
        return new NullProxy();
    }

    /**
     * Used solely as a stub for the LookupService.
     */
    private static class NullProxy implements Remote, Serializable {
        private static final long serialVersionUID = 6362263903217529195L;
    }
    
    private static class LookupServiceArguments {

        private String HostName;
        private Integer Port;
        private String LookupURL;
        private boolean IsSecureLookup;
        private boolean IsEnabled;
        private int Backlog;
        private Level LogLevel;

        private LookupServiceArguments(String[] args) {
            HostName = null;
            Port = null;
            LookupURL = null;
            IsSecureLookup = true;
            IsEnabled = false;
            Backlog = 10;
            LogLevel = DistcompLevel.ZERO;

            // The array is read as name/value pairs, so {"PORT","27350"} sets Port to 27350. An
            // odd-length array makes args[i+1] throw ArrayIndexOutOfBoundsException. A repeated
            // name keeps its last value.
            for(int i = 0; i < args.length; i += 2) {
                final String cmd = args[i];
                final String value = args[i+1];
                if(cmd.equalsIgnoreCase("ENABLED")) {
                    IsEnabled = Boolean.parseBoolean(value);
                } else if(cmd.equalsIgnoreCase("HOSTNAME")) {
                    HostName = value;
                } else if(cmd.equalsIgnoreCase("PORT")) {
                    // A non-numeric value throws NumberFormatException, and so does a non-numeric
                    // BACKLOG or LOGLEVEL.
                    Port = Integer.parseInt(value);
                } else if(cmd.equalsIgnoreCase("LOOKUPURL")) {
                    LookupURL = value;
                } else if(cmd.equalsIgnoreCase("BACKLOG")) {
                    Backlog = Integer.parseInt(value);
                } else if(cmd.equalsIgnoreCase("SECURE")) {
                    IsSecureLookup = Boolean.parseBoolean(value);
                } else if(cmd.equalsIgnoreCase("LOGLEVEL")) {
                    LogLevel = DistcompLevel.getLevelFromValue(Integer.parseInt(value));
                } else {
                    // Names are matched case-insensitively, and any unrecognised name rejects the
                    // whole argument list.
                    throw new IllegalArgumentException("Unknown argument: " + cmd);
                }
            }
            // Only HOSTNAME, PORT and LOOKUPURL have no defaults, and all three are required even
            // when the service is disabled.
            if(HostName == null || Port == null || LookupURL == null) {
                throw new IllegalArgumentException("Must specify hostname, port and lookup URL");
            }
        }
    }

}
