/*
 * Builds an MdceShellCommand from a parameter map plus free arguments. It resolves the MATLAB root
 * from the MATLAB_ROOT parameter through PathUtils.findMatlabRoot and passes the free arguments
 * through as the mdce command line. The command is built for whichever platform was last set,
 * defaulting to the local one. A root that cannot be found is rethrown as
 * CommandCreationMdceException, keeping the original as its cause.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.cli.CommandCreationErrorCode;
import com.mathworks.toolbox.distcomp.remote.cli.CommandCreationException;
import com.mathworks.toolbox.distcomp.remote.cli.CommandFactory;
import com.mathworks.toolbox.distcomp.remote.util.MatlabRootUnknownException;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.List;

/**
 * Class used to create an MdceShellCommand.
 */
public class MdceShellCommandFactory implements CommandFactory<MdceShellCommand> {

    private static final String MDCE_COMMAND_TYPE = "mdce";

    private static final ParameterSet COMMAND_PARAMETERS = new ParameterSet(
                                                                            PathUtils.MatlabRootParameter.MATLAB_ROOT);
    /**
     * Per-instance state that starts as the local platform, so createCommand works even if
     * setRemotePlatform is never called; set it before createCommand to target another platform.
     */
    private PathUtils.Platform fRemotePlatform = PathUtils.Platform.getLocal();

    @Override
    public MdceShellCommand createCommand(ParameterMap parameters, List<String> nonParametrizedArgs)
        throws CommandCreationMdceException {
        try {

            Logger.LOGGER.finest("MATLAB_ROOT property is "
                                 + parameters.get(PathUtils.MatlabRootParameter.MATLAB_ROOT));

            // The free arguments follow the mdce executable path and -noprompt, with any QE
            // arguments appended last. For example, ["-version"] on a non-Windows platform yields
            // the root's toolbox/distcomp/bin/mdce path, then -noprompt, then -version.
            return MdceShellCommand.createMdceShellCommand(PathUtils.findMatlabRoot(parameters.get(PathUtils.MatlabRootParameter.MATLAB_ROOT)),
                                                           nonParametrizedArgs,
                                                           fRemotePlatform);

        } catch (MatlabRootUnknownException e) {
            throw new CommandCreationMdceException(e);
        }
    }

    @Override
    public Class<MdceShellCommand> getCommandClass() {
        return MdceShellCommand.class;
    }

    @Override
    public String getCommandType() {
        return MDCE_COMMAND_TYPE;
    }

    @Override
    public ParameterSet getParameterSet() {
        return COMMAND_PARAMETERS;
    }

    @Override
    public void setRemotePlatform(final PathUtils.Platform remotePlatform) {
        fRemotePlatform = remotePlatform;
    }

    /*
     * Subclass of CommandCreationException used to report an unknown MATLAB root while trying to form the
     * ShellCommand
     */
    private static final class CommandCreationMdceException extends CommandCreationException {

        private static final Object[] OBJECTS = new Object[] {};

        /**
         * The text comes from the MdceCommandCreation code alone, with no message arguments, and
         * the root lookup failure is kept as the cause.
         */
        CommandCreationMdceException(MatlabRootUnknownException cause) {
            super(CommandCreationErrorCode.MdceCommandCreation, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }

    }
}
