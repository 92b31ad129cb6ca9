/*
 * Sends an MDCSCommand over the "control" protocol by handing it to CommandSender with a port and
 * socket timeout taken from a ParameterMap, then wraps the returned result in an MDCSFuture. The
 * generic execute entry point casts the command and delegates to sendAndRun. The descriptor
 * methods report the two parameters it reads, its protocol name and type, and that it needs no
 * credential. registerProtocol ties this class to MDCSCommand in the ProtocolRegistrar.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.ProtocolRegistrar;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A sender that sends {@link MDCSCommand}s to a remote host using
 * {@link CommandSender}.
 */
public final class ControlSender implements MDCSCommandSender {
    private static final String PROTOCOL_NAME = "control";
    private static final String PROTOCOL_TYPE = "control";
    /**
     * Insertion-ordered set of the parameters sendAndRun reads, wrapped as unmodifiable so the
     * shared static set cannot be altered through getParameters.
     */
    private static final Set<Parameter<?>> PARAMETERS;

    static {
        final LinkedHashSet<Parameter<?>> parameters = new LinkedHashSet<Parameter<?>>();
        parameters.add(MDCSParameter.REMOTE_COMMAND_PORT);
        parameters.add(MDCSParameter.SOCKET_TIMEOUT_SECS);
        PARAMETERS = Collections.unmodifiableSet(parameters);
    }
    
    public MDCSFuture sendAndRun(final MDCSCommand command,
                                 final String remoteAddress,
                                 final ParameterMap parameters)
    throws MDCSDispatchException {
        assert remoteAddress != null;
        assert parameters != null;
        // The port and timeout are read through getOrSuggest and unboxed with intValue before
        // anything is sent.
        final int remoteCommandPort = parameters
            .getOrSuggest(MDCSParameter.REMOTE_COMMAND_PORT).intValue();
        final int socketTimeoutSecs = parameters
            .getOrSuggest(MDCSParameter.SOCKET_TIMEOUT_SECS).intValue();
        
        try {
            return new MDCSFuture(CommandSender.sendAndRunCommand(command,
                                                                  remoteAddress,
                                                                  remoteCommandPort,
                                                                  socketTimeoutSecs));
        } catch (Exception e) {
            throw new MDCSDispatchException(e);
        }
    }

    public Future execute( final Command command,
                           final String remoteAddress,
                           final ParameterMap parameters )
        throws DispatchException
    {
        // A command that is not an MDCSCommand fails here with ClassCastException rather than a
        // dispatch exception.
        return sendAndRun( (MDCSCommand) command, remoteAddress, parameters );
    }
    
    public Set<Parameter<?>> getParameters() {
        return PARAMETERS;
    }

    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    public Class<? extends Command> getCommandClass() {
        return MDCSCommand.class;
    }
    
    /**
     * No credential is used, so both credential accessors below return null.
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
     * Registers this protocol with the {@link ProtocolRegistrar}.
     */
    public static void registerProtocol() {
        ProtocolRegistrar.registerProtocol(MDCSCommand.class,
                                           ControlSender.class);
    }
}
