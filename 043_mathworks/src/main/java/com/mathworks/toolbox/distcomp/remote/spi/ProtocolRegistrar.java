package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;

/**
 * Utility class used to register protocol implementations so that users of the
 * {@link RemoteExecutor} interface can find protocol implementations. Registering a
 * protocol implementation allows users of {@link RemoteExecutor} to choose between the
 * various protocol implementations that are available.
 */
public final class ProtocolRegistrar {

    /**
     * Registers the provided protocol provider.
     * 
     * @param implType the command class handled by the registered implementation.
     * @param protocolProvider the <code>Class</code> that can be used to construct a
     *        <code>Protocol</code> instance of the given type.
     */
    public static void registerProtocol(final Class<? extends Command> implType,
            final Class<? extends Protocol> protocolProvider) {
        // Registers with the provider from ProtocolProvider.getInstance(). UserPrompt uses the
        // same call to list and look up protocol types.
        ProtocolProvider provider = ProtocolProvider.getInstance();
        provider.registerProtocol(implType, protocolProvider);
    }
}
