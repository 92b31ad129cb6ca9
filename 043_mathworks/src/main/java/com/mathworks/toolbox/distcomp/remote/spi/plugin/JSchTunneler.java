package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.TunnelCommand;
import com.mathworks.toolbox.distcomp.remote.TunnelFuture;
import com.mathworks.toolbox.distcomp.remote.spi.Tunneler;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * <code>{@link Tunneler}</code> logic for JSch-driven port tunneling,
 * in the {@link Direction#FORWARD forward} or
 * {@link Direction#REVERSE reverse} direction.
 */
public final class JSchTunneler
    implements Tunneler {
    /** The substring used to identify this protocol, "jschtunnel". */
    private static final String PROTOCOL_NAME = "jschtunnel";
    private static final String PROTOCOL_TYPE = "sshtunnel";

    /**
     * The set holds the four shared SSH parameters plus the five tunnel parameters, in order. It
     * is read-only so it can be handed out directly.
     */
    private static final Set<Parameter<?>> PARAMETERS;
    static {
        final Set<Parameter<?>> params = new LinkedHashSet<Parameter<?>>();
        params.add(JSchParameter.JSCH_CREDENTIAL);
        params.add(JSchParameter.STRICT_HOST_KEY_CHECKING);
        params.add(JSchParameter.KNOWN_HOSTS);
        params.add(JSchParameter.PORT);
        params.add(JSchTunnelerParameter.DIRECTION);
        params.add(JSchTunnelerParameter.BIND_ADDRESS);
        params.add(JSchTunnelerParameter.LOCAL_PORT);
        params.add(JSchTunnelerParameter.HOST_PORT);
        params.add(JSchTunnelerParameter.HOST);
        PARAMETERS = Collections.unmodifiableSet(params);
    }


    /**
     * Values of the {@link JSchTunnelerParameter#DIRECTION} parameter.
     */
    public enum Direction {
        /** Port forwarding (ssh -L) */
        FORWARD( "forward"),
        /** Reverse Port forwarding (ssh -R) */
        REVERSE( "reverse");

        /**
         * Command-line specific value for this {@code Direction}, saved
         * rather than recomputed.
         */
        private final String fCommandLineString;

        /**
         * Private constructor saves {@code nameIn} in the {@link #fCommandLineString} field.
         */
        private Direction(String nameIn) {
            fCommandLineString = nameIn;
        }

        /**
         * @return a non-null string fit for a Commandline.
         */
        public String getCommandLineString() {
            return fCommandLineString;
        }

        /**
         * @return a {@link Direction} object that matches the command-line string
         * given in {@code input}, or null if none is found.
         */
        public static Direction forString(String input) {
            // input must not be null, since equals is called on it. Matching is case-sensitive, so
            // "Forward" yields null.
            if (input.equals(FORWARD.fCommandLineString)) {
                return FORWARD;
            }
            if (input.equals(REVERSE.fCommandLineString)) {
                return REVERSE;
            }
            return null;
        }
    }

    /**
     * Specific and useful Tunneler {@link Parameter} definitions for JSch
     * implementations.
     */
    public static class JSchTunnelerParameter<V>
        extends ParameterImpl<V> {
        
        private static enum Key
            implements Parameter.PersistentKey {
            DIRECTION,
            LOCAL_PORT,
            BIND_ADDRESS,
            HOST_PORT,
            HOST;
        }

        /**
         * Protocol parameter: forwarding {@link Direction Direction}, forward
         * or reverse. Value can be read from public static fields
         * in {@link Direction}.
         */
        public static final Parameter<String> DIRECTION =
            new JSchTunnelerParameter<String>(Key.DIRECTION, false,
                                              String.class,
                                              Direction.FORWARD.getCommandLineString());
    
        /**
         * Protocol parameter: the local port of the tunnel.
         */
        public static final Parameter<Integer> LOCAL_PORT =
            new JSchTunnelerParameter<Integer>(Key.LOCAL_PORT, true,
                                               Integer.class);
        
        /**
         * Protocol parameter: the hostname to which the local port will
         * be bound, when accepting traffic on a remote system via reverse
         * forwarding (typically by binding to the
         * loopback address, "{@code localhost}", if accessible.
         */
        public static final Parameter<String> BIND_ADDRESS =
            new JSchTunnelerParameter<String>(Key.BIND_ADDRESS, false, false,
                                              String.class, "localhost");
    
        /**
         * Protocol parameter: the port from which an ip host will be forwarded.
         */
        public static final Parameter<Integer> HOST_PORT =
            new JSchTunnelerParameter<Integer>(Key.HOST_PORT, true,
                                               Integer.class);
        
        /**
         * Protocol parameter: the ip host from which to forward a port
         */
        public static final Parameter<String> HOST =
            new JSchTunnelerParameter<String>(Key.HOST, true,
                                              String.class);

        
        /**
         * Private constructor: all fields appear in {@link Parameter}.
         */
        private JSchTunnelerParameter(final PersistentKey key,
                                      final boolean required,
                                      final boolean suggestable,
                                      final Class<V> valueType,
                                      final V defaultValue) {
            // Used only by BIND_ADDRESS, which is optional, not suggestable, and defaults to
            // "localhost".
            super(key, required, suggestable, valueType, defaultValue);
        }

        /**
         * Private constructor with a default value.
         */
        private JSchTunnelerParameter(final PersistentKey key,
                                      final boolean required,
                                      final Class<V> valueType,
                                      final V defaultValue) {
            // Used by DIRECTION: optional, with a default of "forward".
            super(key, required, valueType, defaultValue);
        }

        /**
         * Private constructor without a default value.
         */
        private JSchTunnelerParameter(final PersistentKey key,
                                      final boolean required,
                                      final Class<V> valueType) {
            // Used by the required parameters that have no default: LOCAL_PORT, HOST_PORT and
            // HOST.
            super(key, required, valueType);
        }
    }

    /**
     * @return a {@link Set} of {@link Parameter} instances that is never null.
     */
    public Set<Parameter<?>> getParameters() {
        return PARAMETERS;
    }

    /**
     * @return a non-null string representing the protocol handled by the
     * instance.
     */
    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    /**
     * @return a non-null string representing the type of Protocol
     */
    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    @Override
    public Class<? extends Command> getCommandClass() {
        return TunnelCommand.class;
    }

    /**
     * Attempt to tunnel the given {@code host}'s ports.
     * <p>
     *
     * @param command not <code>null</code>: this is ignored for this protocol
     * @param host not <code>null</code>
     * @param params not <code>null</code>, must match
     * {@link #getParameters()} exactly.
     * @return a {@link TunnelFuture} object for the {@code
     * TunnelCommand} tunnel, never <code>null</code>
     * @throws DispatchException if the {@code TunnelCommand} could
     * not be dispatched.
     */
    public TunnelFuture openTunnel(final TunnelCommand command,
                                   String host,
                                   final ParameterMap params)
        throws DispatchException {

        // Validates the map before any value is read.
        params.checkParameters(PARAMETERS);
        
        // A missing direction keeps FORWARD, but an unknown string is rejected rather than
        // defaulted. For example, "reverse" gives REVERSE, while "REVERSE" throws.
        final String directionString =
            params.get(JSchTunnelerParameter.DIRECTION);
        Direction direction = Direction.FORWARD;
        if (null != directionString) {
            direction = Direction.forString(directionString);
            if (null == direction) {
                throw new ProtocolDispatchException("Did not recognize " + directionString + " as "
                                                    + Direction.FORWARD.getCommandLineString() + " or "
                                                    + Direction.REVERSE.getCommandLineString());
            }
        }

        // BIND_ADDRESS is optional with a "localhost" default, so it is read through getOrSuggest
        // rather than get.
        final String boundHost = params.getOrSuggest(JSchTunnelerParameter.BIND_ADDRESS);
        // Both ports are declared required, and intValue is applied without a null check.
        final int boundPort = params.get(JSchTunnelerParameter.LOCAL_PORT).intValue();

        final String connectedHost = params.get(JSchTunnelerParameter.HOST);
        final int connectedPort =
            params.get(JSchTunnelerParameter.HOST_PORT).intValue();

        try {
            // Each factory below connects this session itself and disconnects it if creation
            // fails.
            final Session session = JSchProtocolHelper.createJSchSession(host, params);

            String logIDString;
            TunnelFuture future;

            // Switch to appropriate implementation of TunnelFuture
            if (direction == Direction.FORWARD) {
                // For example, host "gw", port 8080 and target "db:5432" give "gw port 8080
                // forwarded to db:5432".
                logIDString = host + " port " + boundPort + " forwarded to "
                              + connectedHost + ":" + connectedPort;
                future = JSchForwardTunnelFuture.createJSchForwardTunnelFuture(session, boundHost, boundPort,
                                                                               connectedHost, connectedPort, logIDString);
            } else if (direction == Direction.REVERSE) {
                logIDString = host + " port " + boundPort + " reverse-forwarded from " 
                              + connectedHost + ":" + connectedPort;
                future = JSchReverseTunnelFuture.createJSchReverseTunnelFuture(session, boundHost, boundPort,
                                                                               connectedHost, connectedPort, logIDString);
            } else {
                // Reached only if Direction gains a constant that is not handled here.
                throw new IllegalStateException("Someone added a new element to Direction without updating this code.");
            }
            Logger.LOGGER.fine(logIDString + ": started");
            return future;
        } catch (JSchException ex) {
            // A JSchException from session creation or from either factory is wrapped. A
            // ProtocolDispatchException from a factory propagates unchanged.
            throw new ProtocolDispatchException("Could not open tunnel", ex);
        }
    }

    /**
     * Casts the {@code Command} to {@code TunnelCommand} and delegates
     * to {@link #openTunnel}.
     */
    public Future execute(Command command, String host, ParameterMap params) throws DispatchException {
        // Any Command other than TunnelCommand fails here with ClassCastException.
        return openTunnel((TunnelCommand)command, host, params);
    }

    @Override
    public boolean hasCredential() {
        return JSchParameter.hasCredential();
    }

    @Override
    public CredentialParameter getCredentialParameter() {
        return JSchParameter.getCredentialParameter();
    }

    @Override
    public CredentialDescription getDefaultCredentialDescription() {
        return JSchParameter.getDefaultCredentialDescription();
    }

}
