package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies the host with to run a command.
 * 
 * @see ProtocolProvider
 */
public final class Host {

    private final String fHostname;
    private final Map<Class<? extends Command>, Protocol> fProtocolByCommand;
    private final Map<Protocol, ParameterMap> fDefaultParameterMapByProtocol;

    public Host(final String hostname, final Map<Class<? extends Command>, Protocol> protocolByCommand,
            final Map<Protocol, ParameterMap> defaultParameterMapByProtocol) {
        assert hostname != null;
        assert protocolByCommand != null;
        assert defaultParameterMapByProtocol != null;
        fHostname = hostname;
        // Both maps are copied, so later changes made by the caller do not alter this host.
        fProtocolByCommand = new HashMap<Class<? extends Command>, Protocol>(protocolByCommand);
        fDefaultParameterMapByProtocol = new HashMap<Protocol, ParameterMap>(defaultParameterMapByProtocol);
    }

    /**
     * With no protocols registered, getProtocolForCommand returns null for every command type.
     */
    public Host(final String hostname) {
        this(hostname,
                new HashMap<Class<? extends Command>, Protocol>(),
                new HashMap<Protocol, ParameterMap>());
    }
    
    public String getHostname() {
        return fHostname;
    }

    Protocol getProtocolForCommand(final Class<? extends Command> commandType) {
        // Exact class lookup, so a subtype of a registered command type does not match.
        return fProtocolByCommand.get(commandType);
    }

    /**
     * Returns the default parameter values registered for the given protocol.
     * 
     * @param command the command to be executed.
     * @param protocol specifics of how the command should be run.
     * @return parameters to be set by default, or an empty parameter map if none.
     */
    ParameterMap getDefaultParameterMapForCommand(
            final Command command,
            final Protocol protocol) {
        // Returns the registered map itself, so a caller's changes persist in this host. When none
        // is registered, a fresh empty map is returned on each call.
        ParameterMap defaults = fDefaultParameterMapByProtocol.get(protocol);
        if (defaults == null) {
            defaults = new ParameterMap();
        }
        return defaults;
    }
}
