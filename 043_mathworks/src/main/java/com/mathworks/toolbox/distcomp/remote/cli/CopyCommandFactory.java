/*
 * Builds copy commands for the command-line tool under the type name copy. It declares four
 * parameters, a local path, a remote path and the two direction flags, which the parser extracts
 * into a ParameterMap; createCommand turns that map into a CopyCommandImpl that rejects a missing
 * path and a missing or doubled direction. A second, static createCommand derives a new command
 * from an existing one by appending a suffix to its local path.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/*package*/class CopyCommandFactory implements CommandFactory<CopyCommand> {
    private static final String COPY_COMMAND_TYPE = "copy";

    /**
     * LinkedHashSet keeps the declared order, so the parser extracts these flags in that order;
     * the wrapper stops callers of getParameters from changing the shared set.
     */
    private static final Set<Parameter<?>> COMMAND_PARAMETERS;

    static {
        final Set<Parameter<?>> parameters = new LinkedHashSet<Parameter<?>>();
        parameters.add(CopyParameter.LOCAL_FILE);
        parameters.add(CopyParameter.REMOTE_FILE);
        parameters.add(CopyParameter.FROM_REMOTE);
        parameters.add(CopyParameter.TO_REMOTE);
        COMMAND_PARAMETERS = Collections.unmodifiableSet(parameters);
    }

    @Override
    public CopyCommand createCommand(final ParameterMap parameters, final List<String> remainingArguments) throws CommandCreationException {
        // Any leftover arguments are ignored; all input comes from the map.
        return new CopyCommandImpl(parameters);
    }

    /**
     * @param command previous command to copy (includes direction)
     * @param lastKnownGoodFile suffix appended to the local file path of the command
     * @return new command with same attributes but a possibly different local file
     */
    public static CopyCommand createCommand(final CopyCommand command, final String lastKnownGoodFile) {
        // Example: a command with local file "data" and suffix "_1" yields local path "data_1"
        // with the same remote path and direction.
        return new CopyCommandImpl(command.getLocalFile() + lastKnownGoodFile,
                                   command.getRemoteFile(),
                                   command.getDirection());
    }

    @Override
    public Class<CopyCommand> getCommandClass() {
        return CopyCommand.class;
    }

    @Override
    public String getCommandType() {
        return COPY_COMMAND_TYPE;
    }

    @Override
    public Set<Parameter<?>> getParameters() {
        return COMMAND_PARAMETERS;
    }

    /**
     * Remote paths are passed through unchanged, so neither the platform type nor the separator
     * the parser chose has any effect here.
     */
    @Override
    public void setRemotePlatform(final PathUtils.Platform platform) {
        // Do nothing
    }

    private static class CopyCommandImpl implements CopyCommand {
        private String fLocal;
        private String fRemote;
        private Direction fDirection;

        public CopyCommandImpl(final String local, final String remote, final Direction direction) {
            fLocal = local;
            fRemote = remote;
            fDirection = direction;
        }

        /**
         * Both paths must be present, and exactly one direction flag must be set.
         */
        public CopyCommandImpl(final ParameterMap parameters) throws CommandCreationException {
            fLocal = parameters.get(CopyParameter.LOCAL_FILE);
            if (fLocal == null) {
                throw new CommandCreationException("Local file or directory missing.");
            }

            fRemote = parameters.get(CopyParameter.REMOTE_FILE);
            if (fRemote == null) {
                throw new CommandCreationException("Remote file or directory missing.");
            }

            // Example: with both the to and from flags the to branch matches first and then
            // throws; with neither flag the last else throws.
            if (parameters.containsKey(CopyParameter.TO_REMOTE)) {
                fDirection = Direction.COPY_TO_REMOTE;
                if (parameters.containsKey(CopyParameter.FROM_REMOTE)) {
                    throw new CommandCreationException("Only one copy direction (-from or -to) can be specified.");
                }
            } else if (parameters.containsKey(CopyParameter.FROM_REMOTE)) {
                fDirection = Direction.COPY_FROM_REMOTE;
            } else {
                throw new CommandCreationException("Copy direction (-from or -to) not specified.");
            }
        }

        @Override
        public Direction getDirection() {
            return fDirection;
        }

        @Override
        public File getLocalFile() {
            // A new File is built on each call from the stored path string.
            return new File(fLocal);
        }

        @Override
        public String getRemoteFile() {
            return fRemote;
        }
    }

    /**
     * The boolean argument marks the two path parameters; the direction flags carry a Boolean that
     * is TRUE whenever the flag is present.
     */
    private static class CopyParameter<V> extends ParameterImpl<V> {
        private CopyParameter(final PersistentKey key, final boolean filePath, final Class<V> type) {
            super(key, filePath, type);
        }

        private enum Key implements PersistentKey {
            LOCAL_FILE, REMOTE_FILE, FROM_REMOTE, TO_REMOTE;
        }

        public static final Parameter<String> LOCAL_FILE = new CopyParameter<String>(Key.LOCAL_FILE,
                                                                                     true,
                                                                                     String.class);

        public static final Parameter<String> REMOTE_FILE = new CopyParameter<String>(Key.REMOTE_FILE,
                                                                                      true,
                                                                                      String.class);

        public static final Parameter<Boolean> FROM_REMOTE = new CopyParameter<Boolean>(Key.FROM_REMOTE,
                                                                                        false,
                                                                                        Boolean.class);

        public static final Parameter<Boolean> TO_REMOTE = new CopyParameter<Boolean>(Key.TO_REMOTE,
                                                                                      false,
                                                                                      Boolean.class);
    }
}
