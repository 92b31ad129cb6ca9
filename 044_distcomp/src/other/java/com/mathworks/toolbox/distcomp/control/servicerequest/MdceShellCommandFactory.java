/*
 * Turns a parameter map and an argument list into mdce shell commands. createCommand looks up the
 * MATLAB root with PathUtils.findMatlabRoot, then passes it, the arguments and the current remote
 * platform to MdceShellCommand, which puts the executable path and the no-prompt flag in front.
 * The platform defaults to the local one unless setRemotePlatform is called first.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.cli.CommandCreationException;
import com.mathworks.toolbox.distcomp.remote.cli.CommandFactory;
import com.mathworks.toolbox.distcomp.remote.util.MatlabRootUnknownException;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.List;

/**
 * A <code>CommandFactory</code> for creating <code>MdceShellCommand</code>
 * instances.
 */
public class MdceShellCommandFactory implements CommandFactory<MdceShellCommand> {

    /** The command type handled by this factory. */
    private static final String MDCE_COMMAND_TYPE = "mdce";

    /** Only support for MATLAB root parameter. */
    private static final ParameterSet COMMAND_PARAMETERS = new ParameterSet(PathUtils.MatlabRootParameter.MATLAB_ROOT);

    /**
     * Read on each createCommand call, so setRemotePlatform affects only commands created after
     * it.
     */
    private PathUtils.Platform fRemotePlatform = PathUtils.Platform.getLocal(); // defaults to the local platform

    @Override
    public MdceShellCommand createCommand(final ParameterMap props, final List<String> arguments) throws CommandCreationException {
        try {
            Logger.LOGGER.finest("MATLAB_ROOT property is " + props.get(PathUtils.MatlabRootParameter.MATLAB_ROOT));
            return MdceShellCommand.createMdceShellCommand(PathUtils.findMatlabRoot(props.get(PathUtils.MatlabRootParameter.MATLAB_ROOT)), arguments, fRemotePlatform);
        } catch (final MatlabRootUnknownException e) {
            // An unknown MATLAB root reaches callers as CommandCreationException, with the
            // original exception kept as its cause.
            throw new CommandCreationException(e);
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
        // The MATLAB root is the only parameter declared here, and it is the only value
        // createCommand reads from the map.
        return COMMAND_PARAMETERS;
    }

    @Override
    public void setRemotePlatform(PathUtils.Platform remotePlatform) {
        this.fRemotePlatform = remotePlatform;
    }

}
