/*
 * Dispatches an MDCSCommand to a remote host over the "control" protocol. sendAndRun reads the
 * command port and the key-store path from the parameter map, wraps the path in a shared-secret
 * provider, and hands everything to CommandSender. Any exception from that call is rethrown as an
 * MDCSDispatchException that names the command and the host. The generic execute entry point casts
 * to MDCSCommand and delegates to sendAndRun, and registerProtocol binds MDCSCommand to this class
 * in the protocol registry.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.spi.ProtocolRegistrar;

public final class ControlSender implements MDCSCommandSender {

	/** Our protocol name. */private static final String PROTOCOL_NAME = "control";
	/** Our protocol type. */private static final String PROTOCOL_TYPE = "control";
	/** The parameters that we accept. */
    private static final ParameterSet PARAMETERS = new ParameterSet( MDCSParameter.REMOTE_COMMAND_PORT_PARAM,
                                                                     MDCSParameter.SOCKET_TIMEOUT_SECS_PARAM,
                                                                     MDCSParameter.SCRIPT_SECRET_PATH_PARAM );
    
    /**
     * {@inheritDoc}
     */
	public MDCSFuture sendAndRun( MDCSCommand command,
                               String       hostname,
                               ParameterMap parameters )
        throws MDCSDispatchException
    {
        // These asserts act only when assertions are enabled. Without them, a null parameter map
        // fails with a NullPointerException at the first getOrSuggest call instead.
        assert hostname   != null;
        assert parameters != null;
        
        // Get port to send to.
        final int port                   = parameters.getOrSuggest( MDCSParameter.REMOTE_COMMAND_PORT_PARAM )
                                                      .intValue();

        // Get the location of the key store that contains the shared secret
        final String keyStorePath        = parameters.getOrSuggest( MDCSParameter.SCRIPT_SECRET_PATH_PARAM );

        // Catching Exception turns every failure from sending, checked or unchecked, into the
        // single dispatch error type that callers of this protocol handle.
        try {
            return new MDCSFuture( CommandSender.sendAndRunCommand( command,
                    hostname,
                    port,
                    new PathSharedSecretProvider( keyStorePath ) ) );
        } catch( Exception ex ) {
            throw new MDCSDispatchException( command,
                    hostname,
                    ex );
        }
    }
    
    /**
     * Adapts SharedSecretProvider to a fixed key-store path, taken from the parameter map at send
     * time; the base class is what uses that path.
     */
    private static final class PathSharedSecretProvider extends SharedSecretProvider {

        private final String fKeyStorePath;

        PathSharedSecretProvider( String keyStorePath ) {
            fKeyStorePath = keyStorePath;
        }
        
        @Override
        String getKeyStorePath() {
            return fKeyStorePath;
        }
        
    }
    
    /**
     * {@inheritDoc}
     */
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    /**
     * {@inheritDoc}
     */
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }
    
    /**
     * {@inheritDoc}
     */
    public ParameterSet getParameterSet() {
        return PARAMETERS;
    }
    
    /**
     * {@inheritDoc}
     */
    public Class<? extends Command> getCommandClass() {
        return MDCSCommand.class;
    }
    
    /**
     * {@inheritDoc}
     */
    public Future execute( Command      command,
                           String       hostname,
                           ParameterMap parameters )
        throws DispatchException
    {
        // The unchecked cast throws ClassCastException for any other Command type;
        // registerProtocol binds this sender to MDCSCommand only.
        return sendAndRun( ( MDCSCommand )command, hostname, parameters );
    }
    
    /**
     * Register this protocol.
     */
    @SuppressWarnings("unchecked")
    public static void registerProtocol() {
        ProtocolRegistrar.registerProtocol( MDCSCommand.class,
                                            ControlSender.class );
    }
}
