/*
 * Factory registered under the type "tunnel": it declares no parameters, ignores the remote
 * platform, and createCommand returns a TunnelCommand that discards both the parsed parameters and
 * the remaining arguments.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.TunnelCommand;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;

class TunnelCommandFactory implements CommandFactory<TunnelCommand>
{
    private static final String TUNNEL_COMMAND_TYPE = "tunnel";
    
    public TunnelCommand createCommand(ParameterMap params, List<String> rest)
    {
        return new TunnelCommandImpl(rest);
    }

    public Class<TunnelCommand> getCommandClass()
    {
        return TunnelCommand.class;
    }

    public String getCommandType()
    {
        return TUNNEL_COMMAND_TYPE;
    }

    public Set<Parameter<?>> getParameters()
    {
        // An empty set means the help output adds no tunnel-specific options.
        return Collections.emptySet();
    }

    public void setRemotePlatform(PathUtils.Platform remotePlatform)
    {
        // Nothing to do.
    }

    private static class TunnelCommandImpl implements TunnelCommand
    {
        /**
         * The argument list is accepted but not stored, so each TunnelCommand built here carries
         * no state.
         */
        public TunnelCommandImpl(List<String> params)
        {
            // Nothing to do.
        }
    }
}
