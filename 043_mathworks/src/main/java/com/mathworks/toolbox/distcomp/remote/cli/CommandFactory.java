package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.List;
import java.util.Set;

/**
 * A <tt>CommandFactory</tt> object is used to convert an array of <tt>String</tt> options into a <tt>Command</tt>
 * object.
 */
public interface CommandFactory<C extends Command> {

    /**
     * Returns the command type.
     */
    public String getCommandType();

    /**
     * Returns the <tt>Command</tt> class.
     */
    public Class<C> getCommandClass();

    /**
     * Returns the set of <tt>Parameter</tt>s applicable to the given command.
     */
    public Set<Parameter<?>> getParameters();

    /**
     * Sets the remote platform for the remote command.
     * 
     * @param platform the remote platform.
     */
    public void setRemotePlatform(PathUtils.Platform platform);

    /**
     * Creates a <tt>Command</tt> object from the given <tt>ParameterMap</tt> and list of command line arguments.
     * <p>
     * Specifically, the <tt>ParameterMap</tt> is mapped to a list of <tt>String</tt>s corresponding to the command
     * line option flags that the command accepts. This list is concatenated onto <tt>commandLineArgs</tt> before being
     * parsed to build this <tt>Command</tt>.
     * 
     * @param paramMap the <tt>ParameterMap</tt> mapping <tt>Parameter</tt>s to their current values.
     * 
     * @param commandLineArgs the <tt>List</tt> of command line arguments that do not map directly to <tt>Parameter</tt>
     *        objects.
     */
    public C createCommand(ParameterMap paramMap, List<String> commandLineArgs) throws CommandCreationException;
}
