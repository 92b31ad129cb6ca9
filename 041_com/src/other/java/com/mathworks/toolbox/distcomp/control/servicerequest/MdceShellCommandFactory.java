/*
 * Builds MdceShellCommand objects for a command-line layer by resolving the MATLAB root from the
 * supplied parameters and joining it with the caller's arguments and the current target platform.
 * If the root cannot be resolved, the failure is wrapped in a command-creation exception with a
 * fixed message. The target platform starts as the local one, and each createCommand call uses
 * whatever setRemotePlatform last stored.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.cli.CommandCreationException;
import com.mathworks.toolbox.distcomp.remote.cli.CommandFactory;
import com.mathworks.toolbox.distcomp.remote.util.MatlabRootUnknownException;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.List;

public class MdceShellCommandFactory implements CommandFactory< MdceShellCommand > {

    private static final String MDCE_COMMAND_TYPE = "mjs";
    /**
     * MATLAB_ROOT is the only parameter this factory declares, and it is the one createCommand
     * reads.
     */
    private static final ParameterSet COMMAND_PARAMETERS =
        new ParameterSet( PathUtils.MatlabRootParameter.MATLAB_ROOT );
    /**
     * Set setRemotePlatform before createCommand when the command must target a different
     * platform's separator and executable name.
     */
    private PathUtils.Platform fRemotePlatform = PathUtils.Platform.getLocal();

    @Override
    public MdceShellCommand createCommand( ParameterMap parameters, List<String> arguments ) 
        throws CommandCreationException {
        
        try {
            Logger.LOGGER.finest( "MATLAB_ROOT property is " + parameters.get( PathUtils.MatlabRootParameter.MATLAB_ROOT ) );
            // A MatlabRootUnknownException from findMatlabRoot goes to the catch below.
            return MdceShellCommand.createMdceShellCommand( PathUtils.findMatlabRoot( parameters.get( PathUtils.MatlabRootParameter.MATLAB_ROOT ) ), arguments, fRemotePlatform );
        } catch ( MatlabRootUnknownException e ) {
            // Wrapping keeps the declared contract: callers handle only CommandCreationException,
            // with the original cause kept.
            throw new CommandCreationMdceException( e );
        }
    }

    @Override
    public Class< MdceShellCommand > getCommandClass() {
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
    public void setRemotePlatform( PathUtils.Platform remotePlatform ) {
        fRemotePlatform = remotePlatform;
    }

    private static final class CommandCreationMdceException extends CommandCreationException {
        CommandCreationMdceException( final MatlabRootUnknownException cause ) {
            super( cause );
        }
        
        /**
         * Both message getters return the same message ID, so the plain and localized messages
         * match.
         */
        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.MjsCommandCreation();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.MjsCommandCreation();
        }
        
    }
}
