/*
 * Builds copy commands for the "copy" command type from a parsed parameter map. The local and
 * remote file names must be non-blank, and the transfer direction is chosen by which of the two
 * direction keys is present. The four copy parameters form one fixed ParameterSet that is shared
 * by every call. Each validation failure throws its own private CommandCreationException subclass,
 * which carries a message ID. A static helper derives a new single-file copy from an existing one
 * by appending a suffix to the local path, keeping the direction and remote file.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;
import java.util.List;

/**
 * Factory class for creating CopySingleFileCommand objects from parameter lists.
 */
class CopyCommandFactory implements CommandFactory<CopyCommand> {
    /**
     * Returned by getCommandType as the name of the command type this factory builds.
     */
    private static final String COPY_COMMAND_TYPE = "copy";

    /**
     * Parameters for the Copy command type.
     */
    private static class CopyParameter<V> extends ParameterImpl<V> {
        private static final long serialVersionUID = -5968178415045170635L;

        /**
         * One persistent key per public parameter constant below; each constant wraps exactly one
         * of these.
         */
        private static enum Key implements Parameter.PersistentKey {
            LOCAL_FILE, REMOTE_FILE, FROM_REMOTE, TO_REMOTE
        }

        /**
         * The second constructor argument marks both file parameters as required and both
         * direction flags as optional.
         */
        public static final Parameter<String> LOCAL_FILE =
            new CopyParameter<String>(Key.LOCAL_FILE, true, String.class);

        public static final Parameter<String> REMOTE_FILE =
            new CopyParameter<String>(Key.REMOTE_FILE, true, String.class);

        /**
         * createCommand only checks whether a direction key is present, never its Boolean value,
         * so FROM_REMOTE set to false still selects the from-remote direction.
         */
        public static final Parameter<Boolean> FROM_REMOTE =
            new CopyParameter<Boolean>(Key.FROM_REMOTE, false, Boolean.class);

        public static final Parameter<Boolean> TO_REMOTE =
            new CopyParameter<Boolean>(Key.TO_REMOTE, false, Boolean.class);

        private CopyParameter(final Parameter.PersistentKey key, final boolean required,
                              final Class<V> valueClass) {
            super(key, required, valueClass);
        }

        /**
         * All four constants report the nested class's simple name, not a per-parameter name.
         */
        @Override
        protected String getSimpleName() {
            return CopyParameter.class.getSimpleName();
        }
    }

    /**
     * A single static instance, so getParameterSet hands every caller the same set.
     */
    private static final ParameterSet COMMAND_PARAMETERS =
        new ParameterSet(CopyParameter.LOCAL_FILE, CopyParameter.REMOTE_FILE,
                         CopyParameter.FROM_REMOTE, CopyParameter.TO_REMOTE);

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.cli.CommandFactory#setRemotePlatform(
     *  com.mathworks.toolbox.distcomp.remote.util.PathUtils.Platform)
     */
    @Override
    public void setRemotePlatform(final PathUtils.Platform remotePlatform) {
    }

    /**
     * Example: LOCAL_FILE "out.mat", REMOTE_FILE "/tmp/out.mat" and only TO_REMOTE present yields
     * a CopySingleFileToRemoteCommand. With both direction keys present it throws the
     * multiple-direction exception, and with neither it throws the no-direction exception.
     */
    @Override
    public CopyCommand createCommand(final ParameterMap parameterMap,
                                     final List<String> unparsedArguments)
    throws CommandCreationException {
        final String localFile = parameterMap.get(CopyParameter.LOCAL_FILE);
        // trim() makes whitespace-only names such as "   " count as missing. The local file is
        // checked before the remote file, so when both are missing the local-file error is the one
        // reported.
        if (null == localFile || localFile.trim().isEmpty()) {
            throw new CommandCreationLocalFileException();
        }

        // The File is built from the untrimmed string, so surrounding spaces in a valid name are
        // kept in the path.
        final File file = new File(localFile);

        final String remoteFile = parameterMap.get(CopyParameter.REMOTE_FILE);
        if (null == remoteFile || remoteFile.trim().isEmpty()) {
            throw new CommandCreationRemoteFileException();
        }

        // The conflict check sits inside the TO_REMOTE branch, because that is the only path where
        // both keys can be seen together before a command is returned.
        if (parameterMap.containsKey(CopyParameter.TO_REMOTE)) {
            if (parameterMap.containsKey(CopyParameter.FROM_REMOTE)) {
                throw new CommandCreationMultipleDirectionException();
            }

            return new CopySingleFileToRemoteCommand(file, remoteFile);
        }

        if (parameterMap.containsKey(CopyParameter.FROM_REMOTE)) {
            return new CopySingleFileFromRemoteCommand(file, remoteFile);
        }

        // Reached only when neither direction key is present in the map.
        throw new CommandCreationNoDirectionException();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.cli.CommandFactory#getCommandClass()
     */
    @Override
    public Class<CopyCommand> getCommandClass() {
        return CopyCommand.class;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.remote.cli.CommandFactory#getCommandType()
     */
    @Override
    public String getCommandType() {
        return COPY_COMMAND_TYPE;
    }

    @Override
    public ParameterSet getParameterSet() {
        return COMMAND_PARAMETERS;
    }

    /**
     * Create a CopySingleFileCommand from an existing one, appending a string to the local file.
     * @param copyCommand the command to copy
     * @param suffix the string appended to the local file
     * @return the new command with the same direction and remote file
     */
    public static CopyCommand createCommand(final CopySingleFileCommand copyCommand,
                                            final String suffix) {
        // The suffix is appended to the path's string form; for example, local file "data.mat"
        // with suffix ".part1" becomes "data.mat.part1".
        final File file = new File(copyCommand.getLocalFile().toString() + suffix);
        // The runtime subclass decides the direction. Any other CopySingleFileCommand subtype
        // falls through to UnsupportedOperationException.
        if (copyCommand instanceof CopySingleFileToRemoteCommand) {
            return new CopySingleFileToRemoteCommand(file, copyCommand.getRemoteFile());
        } else if (copyCommand instanceof CopySingleFileFromRemoteCommand) {
            return new CopySingleFileFromRemoteCommand(file, copyCommand.getRemoteFile());
        } else {
            throw new UnsupportedOperationException("command is an unsupported "
                                                    + copyCommand.getClass()
                                                    + " not a "
                                                    + CopySingleFileToRemoteCommand.class
                                                    + " or a "
                                                    + CopySingleFileFromRemoteCommand.class);
        }
    }

    /**
     * The message ID is created per instance, and the same ID is returned for both the plain and
     * the localized message.
     */
    private static final class CommandCreationLocalFileException
        extends CommandCreationException {
        private final BaseMsgID fBaseMsgID;

        CommandCreationLocalFileException() {
            fBaseMsgID = new remote.CopyCommandFactoryLocalFile();
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Thrown when REMOTE_FILE is absent or blank; it mirrors the local-file exception with its own
     * message ID.
     */
    private static final class CommandCreationRemoteFileException
        extends CommandCreationException {
        private final BaseMsgID fBaseMsgID;

        CommandCreationRemoteFileException() {
            fBaseMsgID = new remote.CopyCommandFactoryRemoteFile();
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Thrown when TO_REMOTE and FROM_REMOTE are both present in the parameter map.
     */
    private static final class CommandCreationMultipleDirectionException
        extends CommandCreationException {
        private final BaseMsgID fBaseMsgID;

        CommandCreationMultipleDirectionException() {
            fBaseMsgID = new remote.CopyCommandFactoryMultipleDirection();
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Thrown when neither direction key is present, so no copy direction can be chosen.
     */
    private static final class CommandCreationNoDirectionException
        extends CommandCreationException {
        private final BaseMsgID fBaseMsgID;

        CommandCreationNoDirectionException() {
            fBaseMsgID = new remote.CopyCommandFactoryNoDirection();
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
