/*
 * Sends a shell command either to the local machine or to a peer host over the PeerSC protocol.
 * sendAndRun first checks the caller's parameters against the full peer-or-local set, then reads
 * RESTRICT (default ANY) and hands the call to that Restrict constant. JUST_LOCAL and JUST_PEER
 * each build a map for their own sender's parameter set and run the command. JUST_PEER first adds
 * USERDOMAIN as LOCAL_ENVIRONMENT when none was given. ANY chooses between the two by testing
 * whether the target host is localhost, and wraps socket failures in a host-specific exception.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.ScRemoteErrorCode;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.LocalShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.ShellParameter;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.net.SocketException;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A {@linkplain ShellCommandSender} that runs shell commands either locally
 * or on a peer Windows host through the {@link PeerSCShellSender PeerSC peer
 * protocol}.
 *
 */
public final class PeerOrLocalShellSender
    implements ShellCommandSender
{
    /**
     * Each constant carries its own dispatch strategy. The sender fields are created once, when
     * the enum is initialised, and are then shared by every call in the JVM.
     */
    public enum Restrict
    {
        JUST_LOCAL() {
            private final LocalShellSender fLocalShellSender =
                new LocalShellSender();

            @Override
            /* package */ ShellFuture sendAndRun(
                ShellCommand command,
                String toHost,
                ParameterMap parameters)
                throws DispatchException
            {
                // The local sender is given a map built from its own parameter set, not the
                // caller's map, which was checked against the wider peer-or-local set containing
                // RESTRICT and PORT.
                final ParameterMap localParameters =
                    parameters.createCopyRetaining(
                        fLocalShellSender.getParameterSet());

                return fLocalShellSender.sendAndRun(
                    command, localParameters);
            }
        },

        JUST_PEER() {
            private final PeerSCShellSender fPeerSCShellSender =
                new PeerSCShellSender();

            @Override
            /* package */ ShellFuture sendAndRun(
                ShellCommand command,
                String toHost,
                ParameterMap parameters)
                throws DispatchException
            {
                // Built the same way as the local case, but from the peer sender's parameter set.
                // The LOCAL_ENVIRONMENT default below is written into this map.
                final ParameterMap peerParameters =
                    parameters.createCopyRetaining(
                        fPeerSCShellSender.getParameterSet());

                // Default to using USERDOMAIN of the current environment if
                // LOCAL_ENVIRONMENT is not specified.
                if (peerParameters.get(
                        ShellParameter.LOCAL_ENVIRONMENT) == null)
                {
                    Log.LOGGER.info(
                        "LOCAL_ENVIRONMENT was not specified - using " +
                        "USERDOMAIN from current environment.");

                    // On hosts where USERDOMAIN is not set, getenv returns null, and the peer
                    // sender then runs with no LOCAL_ENVIRONMENT at all.
                    final String userDomain =
                        System.getenv("USERDOMAIN");

                    if (userDomain != null) {
                        // Only USERDOMAIN is passed on, not the whole process environment. The
                        // LinkedHashMap keeps entries in the order they were put.
                        final LinkedHashMap<String, String> localEnvMap =
                            new LinkedHashMap<String, String>();
                        
                        localEnvMap.put("USERDOMAIN", userDomain);

                        final Environment localEnv =
                            new Environment(localEnvMap, false);

                        peerParameters.put(
                            ShellParameter.LOCAL_ENVIRONMENT,
                                localEnv);
                    }
                }

                return fPeerSCShellSender.sendAndRun(
                    command, toHost, peerParameters);
            }
        },

        /**
         * ANY owns no sender of its own. It routes through JUST_LOCAL or JUST_PEER, so their
         * single sender instances are reused.
         */
        ANY() {
            @Override
            /* package */ ShellFuture sendAndRun(
                ShellCommand command,
                String toHost,
                ParameterMap parameters)
                throws DispatchException
            {
                try {
                    // The choice rests only on the host name. For example, a host for which
                    // isLocalhost returns true goes to the local sender even when PORT was
                    // supplied.
                    if (LocalShellSender.isLocalhost(toHost)) {
                        return JUST_LOCAL.sendAndRun(
                            command, toHost, parameters);
                    } else {
                        return JUST_PEER.sendAndRun(
                            command, toHost, parameters);
                    }
                } catch (SocketException e) {
                    // A SocketException raised in this block is reported under the
                    // PeerOrLocalShell error code, with the target host as the message argument.
                    throw new ProtocolDispatchPeerOrLocalShellException(
                                    toHost, e);
                }
            }
        };

        /* package */ abstract ShellFuture sendAndRun(
            ShellCommand command,
            String toHost,
            ParameterMap parameters)
        throws DispatchException;
    }

    /**
     * A protocol-prefixed peer-or-local shell exception.
     */
    private static final class ProtocolDispatchPeerOrLocalShellException
        extends ProtocolDispatchException
    {
        /**
         * Kept only so that getMessageArguments can fill the host into the PeerOrLocalShell
         * message.
         */
        private final String fHostname;
        
        /* package */ ProtocolDispatchPeerOrLocalShellException(
            String hostname, SocketException e)
        {
            super(ScRemoteErrorCode.PeerOrLocalShell, e);

            fHostname = hostname;
        }
        
        @Override
        protected Object[] getMessageArguments() {
            // The array has exactly one element, the host name, so the message text can use a
            // single argument.
            return new Object[] { fHostname };
        }
    }

    /**
     * A {@linkplain ParameterImpl parameter} to specifies the acceptable origin
     * of the shell command.
     */
    public static class PeerOrLocalParameter<V>
        extends ParameterImpl<V>
    {
        /**
         * RESTRICT is the only key, so RESTRICT below is the only instance of this parameter type.
         */
        private enum Key
            implements Parameter.PersistentKey { RESTRICT }

        /**
         * If {@linkplain Restrict#JUST_LOCAL}, the command is always run
         * locally.  If {@linkplain Restrict#JUST_PEER}, the command is always
         * sent through the peer protocol.  If unspecified, the choice depends
         * on whether the host is {@code localhost}.
         */
        public static final Parameter<Restrict> RESTRICT =
            new PeerOrLocalParameter<Restrict>(
                Key.RESTRICT, false, false, Restrict.class, Restrict.ANY);

        /**
         * The constructor is private, which means new instances can only be made inside this
         * class.
         */
        private PeerOrLocalParameter(
            Parameter.PersistentKey key,
            boolean variable,
            boolean sticky,
            Class<V> clazz,
            V defaultValue)
        {
            super(key, variable, sticky, clazz, defaultValue);
        }

        /**
         * Always returns the declaring class's simple name, whatever type V is.
         */
        protected String getSimpleName() {
            return PeerOrLocalParameter.class.getSimpleName();
        }
    }

    /**
     * The parameter set for the peer-or-local shell protocol.
     */
    public static final ParameterSet PEER_OR_LOCAL_PARAMETER_SET =
        new ParameterSet(PeerOrLocalParameter.RESTRICT,
                         PeerSCShellSender.PeerSCParameter.PORT,
                         PathUtils.MatlabRootParameter.MATLAB_ROOT,
                         LocalShellSender.LocalParameter.COMMAND,
                         LocalShellSender.LocalParameter.FLAG,
                         LocalShellSender.LocalParameter.DIRECTORY,
                         ShellParameter.LOCAL_ENVIRONMENT);

        /**
         * This is the same set that sendAndRun checks against. A parameter outside it is rejected
         * before any Restrict branch runs.
         */
        public ParameterSet getParameterSet() {
            return PEER_OR_LOCAL_PARAMETER_SET;
        }

        public Set<Parameter<?>> getParameters() {
            return PEER_OR_LOCAL_PARAMETER_SET.getParameters();
        }

        /**
         * Neither branch takes a credential through this sender. Both credential accessors below
         * therefore return null.
         */
        public boolean hasCredential() {
            return false;
        }

        public CredentialParameter getCredentialParameter() {
            return null;
        }

        public CredentialDescription getDefaultCredentialDescription() {
            return null;
        }

        /**
         * The protocol name is "winsc-shell" and the protocol type is "winsc". These are the
         * strings callers see from getProtocolName and getProtocolType.
         */
        private static final String PROTOCOL_NAME =
            "winsc-shell";

        @Override
        public String getProtocolName() {
            return PROTOCOL_NAME;
        }

        private static final String PROTOCOL_TYPE =
            "winsc";

        @Override
        public String getProtocolType() {
            return PROTOCOL_TYPE;
        }

        public Class<? extends Command> getCommandClass() {
            return ShellCommand.class;
        }

        public ShellFuture sendAndRun(
            ShellCommand command,
            String toHost,
            ParameterMap parameters)
            throws DispatchException
        {
            // Validation uses the full set. Narrowing to the local or peer sender's parameter set
            // happens later, inside the chosen Restrict constant.
            parameters.checkParameters(PEER_OR_LOCAL_PARAMETER_SET.getParameters());

            // The unmodified caller map is passed to the Restrict constant. A RESTRICT left unset
            // falls back to its default of ANY, which then routes by host.
            return parameters.getOrSuggest(PeerOrLocalParameter.RESTRICT)
                             .sendAndRun(command, toHost, parameters);
        }

        public Future execute(
            Command command,
            String toHost,
            ParameterMap parameters)
            throws DispatchException
        {
            // The cast means that any Command which is not a ShellCommand fails with a
            // ClassCastException before anything is dispatched.
            return sendAndRun((ShellCommand)command, toHost, parameters);
        }
}
