/*
 * Declares a factory contract for building commands of type C from a parameter map and argument
 * list, which also reports its parameter set, type string and command class.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.List;

public interface CommandFactory<C extends Command> {
    ParameterSet getParameterSet();

    /**
     * Creation failures are reported by throwing I18nCommandCreationException.
     */
    C createCommand(final ParameterMap parameters, final List<String> arguments) throws I18nCommandCreationException;

    String getCommandType();

    Class<C> getCommandClass();


    void setRemotePlatform(final PathUtils.Platform platform);
}
