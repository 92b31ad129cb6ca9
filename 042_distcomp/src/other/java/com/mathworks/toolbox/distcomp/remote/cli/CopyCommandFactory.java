/*
 * Builds copy commands from parsed command-line parameters. The local and remote file paths are
 * required, and the two direction flags choose between copying to or from the remote host.
 * CopyParameter defines the four parameters and their keys, and COMMAND_PARAMETERS exposes them to
 * the parser through getParameterSet. createCommand reads them back from the filled ParameterMap.
 * A static overload derives a new command with a suffixed local path, and each failure case throws
 * its own exception, tied to a distinct error code with no message arguments.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;
import java.util.List;

/**
 * A factory for CopyCommands.
 * 
 */
class CopyCommandFactory implements CommandFactory<CopyCommand> {

    /**
     * The string used to identify this command type.
     */
    private static final String COPY_COMMAND_TYPE = "copy";

    /**
     * Parameters for this command.
     * 
     */
    private static class CopyParameter<V> extends ParameterImpl<V> {
        
        /** 
         * Keys for the parameters in this class. 
         */
        private enum Key implements Parameter.PersistentKey {
            LOCAL_FILE,
            REMOTE_FILE,
            FROM_REMOTE,
            TO_REMOTE
        }
        
        /**
         * The two file paths are built with promptFor set to true, unlike the two Boolean
         * direction flags below, which pass false.
         */
        public static final Parameter<String> LOCAL_FILE = 
                new CopyParameter<String>(Key.LOCAL_FILE, true, String.class);
        
        public static final Parameter<String> REMOTE_FILE = 
                new CopyParameter<String>(Key.REMOTE_FILE, true, String.class);

        public static final Parameter<Boolean> FROM_REMOTE =
                new CopyParameter<Boolean>(Key.FROM_REMOTE, false, Boolean.class);
        
        public static final Parameter<Boolean> TO_REMOTE =
                new CopyParameter<Boolean>(Key.TO_REMOTE, false, Boolean.class);

        private CopyParameter(final PersistentKey key,
                final boolean promptFor,
                final Class<V> valueClass) {
            super(key, promptFor, valueClass);
        }
        
        @Override
        protected String getSimpleName() {
            return CopyParameter.class.getSimpleName();
        }
    }

    /**
     * The parameters required to instantiate the CopyCommand instances
     * accepted by this factory.
     */
    private static final ParameterSet COMMAND_PARAMETERS = 
            new ParameterSet(CopyParameter.LOCAL_FILE, 
                             CopyParameter.REMOTE_FILE,
                             CopyParameter.FROM_REMOTE,
                             CopyParameter.TO_REMOTE);

    /**
     * {@inheritDoc}
     */
    public CopyCommand createCommand(final ParameterMap parameterMap,
            final List<String> remainingArguments) 
            throws CommandCreationException {

        // The local path is checked before the remote path, so when both are absent only the
        // local-file error is reported.
        final String localFileProperty = parameterMap.get(CopyParameter.LOCAL_FILE);
        if (localFileProperty == null) {
            throw new CommandCreationLocalFileException();
        }
        final File localFile = new File(localFileProperty);
        final String remoteFile = parameterMap.get(CopyParameter.REMOTE_FILE);
        if (remoteFile == null) {
            throw new CommandCreationRemoteFileException();
        }
        // The direction comes only from which flag keys are present, not from their Boolean
        // values. TO_REMOTE alone gives a CopyToRemoteCommand and FROM_REMOTE alone gives a
        // CopyFromRemoteCommand. Both together throw the multiple-direction error, and neither
        // throws the no-direction error.
        if (parameterMap.containsKey(CopyParameter.TO_REMOTE)) {
            if (parameterMap.containsKey(CopyParameter.FROM_REMOTE)) {
                // Sending and receiving is unsupported
                throw new CommandCreationMultipleDirectionException();
            } else {
                return new CopyToRemoteCommand(localFile, remoteFile);
            }
        } else if (parameterMap.containsKey(CopyParameter.FROM_REMOTE)) {
            return new CopyFromRemoteCommand(localFile, remoteFile);
        } else {
            throw new CommandCreationNoDirectionException();
        }
    }
    
    /**
     * Returns a CopyCommand based on another, copied command, but with
     * an updated local file path given by the suffix.
     * @param c a copy command to base the new command on
     * @param suffix a suffix to append to the local file
     * @return the new copy command
     */
    public static CopyCommand createCommand(final CopyCommand c, final String suffix) {
        // The suffix is appended to the local path's string form as plain text, with no separator.
        // For example, local file data/out.mat with suffix .1 becomes data/out.mat.1. The remote
        // path is reused unchanged.
        final File localFile = new File(c.getLocalFile().toString() + suffix);
        if (c instanceof CopyToRemoteCommand) {
            return new CopyToRemoteCommand(localFile, c.getRemoteFile());
        } else if (c instanceof CopyFromRemoteCommand) {
            return new CopyFromRemoteCommand(localFile, c.getRemoteFile());
        } else {
            // The direction can only be recovered from the concrete class, so any CopyCommand
            // subtype other than the two handled here is rejected.
            throw new UnsupportedOperationException("command is an unsupported "
                    + c.getClass() + " not a " + CopyToRemoteCommand.class + " or a "
                    + CopyFromRemoteCommand.class);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public Class<CopyCommand> getCommandClass() {
        return CopyCommand.class;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getCommandType() {
        return COPY_COMMAND_TYPE;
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
        // There are no platform specific factors in copy commands.
    }
    
    /**
     * Each of these four exception classes ties one failure of createCommand to its own
     * CommandCreationErrorCode. The empty array means the message is formatted with no arguments,
     * and it is shared because it never changes.
     */
    private static final class CommandCreationLocalFileException extends CommandCreationException {

        private static final Object[] OBJECTS = new Object[] { };

        CommandCreationLocalFileException() {
            super(CommandCreationErrorCode.CopyCommandFactoryLocalFile);
        }

        @Override
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }

    private static final class CommandCreationRemoteFileException extends CommandCreationException {

        private static final Object[] OBJECTS = new Object[] {};

        CommandCreationRemoteFileException() {
            super(CommandCreationErrorCode.CopyCommandFactoryRemoteFile);
        }

        @Override
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }

    private static final class CommandCreationMultipleDirectionException extends CommandCreationException {

        private static final Object[] OBJECTS = new Object[] {};

        CommandCreationMultipleDirectionException() {
            super(CommandCreationErrorCode.CopyCommandFactoryMultipleDirection);
        }

        @Override
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }

    private static final class CommandCreationNoDirectionException extends CommandCreationException {

        private static final Object[] OBJECTS = new Object[] {};

        CommandCreationNoDirectionException() {
            super(CommandCreationErrorCode.CopyCommandFactoryNoDirection);
        }

        @Override
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }
}
