/*
 * Builds port-forwarding tunnel commands from parsed command-line parameters. TunnelParameter
 * defines the direction, both port numbers and both bind addresses, and COMMAND_PARAMETERS hands
 * them to the parser. createCommand reads the filled ParameterMap back: it requires both ports and
 * falls back to suggested values for the direction and the two addresses. The direction string
 * then picks a forward or a reverse tunnel. Each failure is reported through a dedicated exception
 * tied to a CommandCreationErrorCode.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.ForwardTunnelCommand;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ReverseTunnelCommand;
import com.mathworks.toolbox.distcomp.remote.TunnelCommand;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.List;

/**
 * A factory for TunnelCommands.
 * 
 */
class TunnelCommandFactory implements CommandFactory<TunnelCommand> {

    /**
     * The string used to identify this command type.
     */
    private static final String TUNNEL_COMMAND_TYPE = "tunnel";

    /**
     * Parameters for this command.
     * 
     */
    private static class TunnelParameter<V> extends ParameterImpl<V> {

        /**
         * Keys for the parameters in this class.
         */
        private enum Key implements Parameter.PersistentKey {
            DIRECTION,
            LOCAL_PORT,
            LOCAL_BIND_ADDRESS,
            REMOTE_PORT,
            REMOTE_BIND_ADDRESS
        }

        /**
         * Direction is not prompted for and suggests TunnelCommand.FORWARD. A command line without
         * a direction therefore yields a forward tunnel, through getOrSuggest in createCommand.
         */
        public static final Parameter<String> DIRECTION = new TunnelParameter<String>(
                Key.DIRECTION, false, String.class, TunnelCommand.FORWARD);

        /**
         * Both ports have promptFor true and no suggested value. createCommand treats a missing
         * port as an error rather than defaulting it.
         */
        public static final Parameter<Integer> LOCAL_PORT = new TunnelParameter<Integer>(
                Key.LOCAL_PORT, true, Integer.class);

        /**
         * Both bind addresses use the five-argument constructor with promptFor and forceSuggested
         * false and a suggested value of localhost. getOrSuggest supplies localhost when no
         * address was given.
         */
        public static final Parameter<String> LOCAL_BIND_ADDRESS = new TunnelParameter<String>(
                Key.LOCAL_BIND_ADDRESS, false, false, String.class, "localhost");

        public static final Parameter<Integer> REMOTE_PORT = new TunnelParameter<Integer>(
                Key.REMOTE_PORT, true, Integer.class);

        public static final Parameter<String> REMOTE_BIND_ADDRESS = new TunnelParameter<String>(
                Key.REMOTE_BIND_ADDRESS, false, false, String.class, "localhost");

        private TunnelParameter(
                final Parameter.PersistentKey key, final boolean promptFor,
                final Class<V> valueClass, final V suggestedValue) {
            super(key, promptFor, valueClass, suggestedValue);
        }

        private TunnelParameter(
                final Parameter.PersistentKey key,
                final boolean promptFor, final boolean forceSuggested,
                final Class<V> valueClass, final V suggestedValue) {
            super(key, promptFor, forceSuggested, valueClass, suggestedValue);
        }

        private TunnelParameter(final PersistentKey key,
                final boolean promptFor,
                final Class<V> valueClass) {
            super(key, promptFor, valueClass);
        }
        
        @Override
        protected String getSimpleName() {
            return TunnelParameter.class.getSimpleName();
        }
    }

    /**
     * The parameters required to instantiate the TunnelCommand instances
     * accepted by this factory.
     */
    private static final ParameterSet COMMAND_PARAMETERS = new ParameterSet(
            TunnelParameter.DIRECTION, TunnelParameter.LOCAL_PORT,
            TunnelParameter.LOCAL_BIND_ADDRESS, TunnelParameter.REMOTE_PORT,
            TunnelParameter.REMOTE_BIND_ADDRESS);

    /**
     * {@inheritDoc}
     */
    public TunnelCommand createCommand(final ParameterMap parameterMap,
            final List<String> remainingArguments)
            throws CommandCreationException {

        // The direction is read first but validated only after both ports are found. A missing
        // port is therefore reported even when the direction is also invalid. Example: direction
        // REVERSE with local port 8080, remote port 9090 and no addresses gives a
        // ReverseTunnelCommand bound to localhost on both ends.
        final String direction = parameterMap
                .getOrSuggest(TunnelParameter.DIRECTION);

        if (parameterMap.containsKey(TunnelParameter.LOCAL_PORT)) {

            // intValue unboxes the stored Integer. It is reached only after containsKey has
            // confirmed the key is present.
            final int localPort = parameterMap.get(TunnelParameter.LOCAL_PORT)
                    .intValue();
            final String localBindAddress = parameterMap
                    .getOrSuggest(TunnelParameter.LOCAL_BIND_ADDRESS);

            if (parameterMap.containsKey(TunnelParameter.REMOTE_PORT)) {

                final int remotePort = parameterMap.get(
                        TunnelParameter.REMOTE_PORT).intValue();
                final String remoteBindAddress = parameterMap
                        .getOrSuggest(TunnelParameter.REMOTE_BIND_ADDRESS);

                // String.equals makes the comparison exact and case-sensitive against the two
                // constants. Any other spelling falls through to the direction error, which
                // carries the rejected string.
                if (TunnelCommand.FORWARD.equals(direction)) {
                    return new ForwardTunnelCommand(localPort, localBindAddress,
                            remotePort, remoteBindAddress);
                } else if (TunnelCommand.REVERSE.equals(direction)) {
                    return new ReverseTunnelCommand(localPort, localBindAddress,
                            remotePort, remoteBindAddress);
                } else {
                    throw new CommandCreationDirectionException(direction);
                }
            } else {
                throw new CommandCreationRemotePortException();
            }
        } else {
            throw new CommandCreationLocalPortException();
        }
    }

    /**
     * {@inheritDoc}
     */
    public Class<TunnelCommand> getCommandClass() {
        return TunnelCommand.class;
    }

    /**
     * {@inheritDoc}
     */
    public String getCommandType() {
        return TUNNEL_COMMAND_TYPE;
    }

    /**
     * {@inheritDoc}
     */
    public ParameterSet getParameterSet() {
        return COMMAND_PARAMETERS;
    }

    /**
     * {@inheritDoc}
     */
    public void setRemotePlatform(final PathUtils.Platform remotePlatform) {
        // There are no platform specific factors in tunnel commands.
    }

    private static final class CommandCreationDirectionException extends
            CommandCreationException {

        private final String fDirection;

        CommandCreationDirectionException(final String direction) {
            super(CommandCreationErrorCode.TunnelCommandFactoryDirection);
            this.fDirection = direction;
        }

        @Override
        protected Object[] getMessageArguments() {
            // The arguments are the two accepted directions followed by the rejected one, in that
            // order, so the message can list the choices beside the bad value.
            return new Object[] { TunnelCommand.FORWARD, TunnelCommand.REVERSE,
                    fDirection };
        }
    }

    /**
     * The local-port and remote-port exceptions carry no message arguments, so each class reuses a
     * single empty array.
     */
    private static final class CommandCreationLocalPortException extends
            CommandCreationException {

        private static final Object[] OBJECTS = new Object[] {};

        CommandCreationLocalPortException() {
            super(CommandCreationErrorCode.TunnelCommandFactoryLocalPort);
        }

        @Override
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }

    private static final class CommandCreationRemotePortException extends
            CommandCreationException {

        private static final Object[] OBJECTS = new Object[] {};

        CommandCreationRemotePortException() {
            super(CommandCreationErrorCode.TunnelCommandFactoryRemotePort);
        }

        @Override
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }
}
