/*
 * Factory registered under the type "shell": createCommand ignores the parsed parameters and wraps
 * the remaining command-line words as the command to run, while the factory declares no parameters
 * of its own and ignores the remote platform.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class ShellCommandFactory implements CommandFactory<ShellCommand>
{
    private static final String SHELL_COMMAND_TYPE = "shell";
    
    public ShellCommand createCommand(ParameterMap params, List<String> rest)
    {
        return new ShellCommandImpl(rest);
    }

    public Class<ShellCommand> getCommandClass()
    {
        return ShellCommand.class;
    }

    public String getCommandType()
    {
        return SHELL_COMMAND_TYPE;
    }
    
    public Set<Parameter<?>> getParameters()
    {  
        // An empty set means the help output lists no shell-specific options.
        return Collections.emptySet();
    }

    private static class ShellCommandImpl implements ShellCommand
    {
        private List<String> fCommand;

        public ShellCommandImpl(List<String> cmd)
        {
            // Copying means later changes to the caller's list do not alter the stored command,
            // but getCommand hands out this copy itself, so callers can still modify it.
            fCommand = new LinkedList<String>(cmd);
        }

        public List<String> getCommand()
        {
            return fCommand;
        }
    };

    public void setRemotePlatform(PathUtils.Platform remotePlatform)
    {
        // Not used.
    }
}
