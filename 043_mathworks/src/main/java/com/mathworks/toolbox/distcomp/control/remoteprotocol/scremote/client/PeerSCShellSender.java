/*
 * Registers the "peer-sc-shell" protocol, of type "peer-sc", as a ShellCommandSender that needs no
 * credential. It accepts a fixed set of six parameters: its own PORT, the MATLAB root, and the
 * local command, flag, directory and environment parameters. execute() casts the command to
 * ShellCommand and hands it to sendAndRun. sendAndRun checks the caller's ParameterMap against
 * that set, then delegates to PeerSCShellFuture, which claims a session lease, sends the command
 * and returns once the remote side has confirmed the start.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.LocalShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.ShellParameter;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.Set;

/**
 * 
 * The ShellCommandSender that manages a socket command started by the PmodeEnvironment.
 *
 */
public final class PeerSCShellSender implements ShellCommandSender {
    
    /**
     * Values returned unchanged by getProtocolName() and getProtocolType().
     */
    private static final String PROTOCOL_NAME = "peer-sc-shell";
    private static final String PROTOCOL_TYPE = "peer-sc";
    
    /**
     * Typed parameter holding the TCP port the remote execution service is started on and
     * connected to.
     */
    public static class PeerSCParameter<V> extends ParameterImpl<V> {
        private static enum Key implements Parameter.PersistentKey { PORT }

        /**
         * Default for PORT, obtained from PortConfig with 27350 passed as its argument; it is
         * computed once, when the class is initialised.
         */
        private static final int SUGGESTED_PORT = PortConfig.getRemoteExecutionPort(27350);
        public static final Parameter<Integer> PORT = new PeerSCParameter<Integer>(Key.PORT,
                false, false, Integer.class, SUGGESTED_PORT);

        private PeerSCParameter(Parameter.PersistentKey persistentKey, boolean typeInferred,
                boolean valueInferred, Class<V> valueClass, V defaultValue) {
            super(persistentKey, typeInferred, valueInferred, valueClass, defaultValue);
        }

        protected String getSimpleName() {
            return PeerSCParameter.class.getSimpleName();
        }
    }
    
    /**
     * The only parameters this sender accepts; it is returned by getParameterSet() and
     * getParameters(), and sendAndRun checks every incoming map against it.
     */
    public static final ParameterSet PEER_SC_PARAMETER_SET =
        new ParameterSet(PeerSCParameter.PORT,
                PathUtils.MatlabRootParameter.MATLAB_ROOT,
                LocalShellSender.LocalParameter.COMMAND,
                LocalShellSender.LocalParameter.FLAG,
                LocalShellSender.LocalParameter.DIRECTORY,
                ShellParameter.LOCAL_ENVIRONMENT);

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender#getParameterSet()
     */
    public ParameterSet getParameterSet() {
        return PEER_SC_PARAMETER_SET;
    }

    public Set<Parameter<?>> getParameters() {
        return PEER_SC_PARAMETER_SET.getParameters();
    }

    /**
     * No credential is used, so the two credential accessors below return null.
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

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender#getProtocolName()
     */
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender#getProtocolType()
     */
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.spi.CommandSender#getCommandClass()
     */
    public Class<? extends Command> getCommandClass() {
        return ShellCommand.class;
    }

    public PeerSCShellFuture sendAndRun(ShellCommand command, String hostname, ParameterMap parameterMap)
         throws DispatchException {
        // The map is checked before any lease is claimed or message sent, so a bad map fails
        // without touching the network.
        parameterMap.checkParameters(PEER_SC_PARAMETER_SET.getParameters());
        // Blocks until the remote side confirms the start or reports a dispatch failure.
        return PeerSCShellFuture.createPeerSCShellFuture(command, hostname, parameterMap);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.spi.CommandSender#execute(com.mathworks.toolbox.distcomp.remote.Command, java.lang.String, com.mathworks.toolbox.distcomp.remote.ParameterMap)
     */
    public Future execute(Command command, String hostname, ParameterMap parameterMap)
            throws DispatchException {
        // The cast matches getCommandClass(); passing any other Command type throws
        // ClassCastException.
        return sendAndRun((ShellCommand) command, hostname, parameterMap);
    }
}
